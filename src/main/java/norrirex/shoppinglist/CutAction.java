/*
 * Action that cuts the selected node by calling the pane's cutSelection, which removes it and puts
 * it on the clipboard; accelerator is menu shortcut plus Shift plus X, mnemonic T.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class CutAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public CutAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("cutItem"),
				"cut.gif",
				ShoppingList.getString("cutTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK),
				KeyEvent.VK_T);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.cutSelection();
	}
	
}
