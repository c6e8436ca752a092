/*
 * Action, with mnemonic G and no accelerator, that adds a new empty group through the pane's
 * insertGroup and opens it for editing.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

class InsertGroupAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public InsertGroupAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("insertGroupItem"),
				"insertGroup.gif",
				ShoppingList.getString("insertGroupTip"),
				KeyEvent.VK_G);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.insertGroup();
	}
	
}
