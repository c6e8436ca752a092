/*
 * Action that copies the selected tree node to the clipboard by calling the pane's copySelection;
 * its accelerator is the menu shortcut plus Shift plus C, and its mnemonic is C.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class CopyAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public CopyAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("copyItem"),
				"copy.gif",
				ShoppingList.getString("copyTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK),
				KeyEvent.VK_C);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.copySelection();
	}
	
}
