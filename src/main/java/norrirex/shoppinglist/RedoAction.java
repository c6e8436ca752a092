/*
 * Action that calls the pane's redo, which closes any open cell editor, redoes on the undoable
 * model and refreshes which actions are enabled; accelerator menu shortcut plus Shift plus Z,
 * mnemonic R.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class RedoAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public RedoAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("redoItem"),
				"redo.gif",
				ShoppingList.getString("redoTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK),
				KeyEvent.VK_R);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.redo();
	}
	
}
