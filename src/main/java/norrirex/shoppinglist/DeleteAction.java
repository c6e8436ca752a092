/*
 * Action that removes the selected node through the pane's deleteSelection, with no clipboard
 * involved; accelerator is the menu shortcut plus Backspace and the mnemonic is D.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class DeleteAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public DeleteAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("deleteItem"),
				"delete.gif",
				ShoppingList.getString("deleteTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				KeyEvent.VK_D);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.deleteSelection();
	}
	
}
