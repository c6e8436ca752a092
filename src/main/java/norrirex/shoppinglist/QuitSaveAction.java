/*
 * Action, mnemonic K, that writes the edited template through the pane's saveDocument, which
 * notifies the pane's listeners only when the save succeeds.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

class QuitSaveAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public QuitSaveAction(ShoppingTreePane tree)
	{
		super(tree, ShoppingList.getString("quitSaveItem"), "quitSave.gif",
				ShoppingList.getString("quitSaveTip"), KeyEvent.VK_K);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		this.pane.saveDocument();
	}
	
}
