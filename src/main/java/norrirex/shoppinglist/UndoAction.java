/*
 * Action that calls the pane's undo, which closes any open editor, undoes on the model and
 * refreshes the enabled actions; accelerator is menu shortcut plus Z, mnemonic N.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class UndoAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public UndoAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("undoItem"),
				"undo.gif",
				ShoppingList.getString("undoTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				KeyEvent.VK_N);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.undo();
	}
	
}
