/*
 * Action, mnemonic L, that discards the template edits by calling the pane's saveSnapshot, which
 * puts back the copy taken when editing began and notifies the pane's listeners.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

class QuitCancelAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public QuitCancelAction(ShoppingTreePane tree)
	{
		super(tree, ShoppingList.getString("quitCancelItem"), "quitCancel.gif",
				ShoppingList.getString("quitCancelTip"), KeyEvent.VK_L);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		this.pane.saveSnapshot();
	}
	
}
