package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Has no accelerator; reached only through the menu, the toolbar or the mnemonic.
 */
class InsertItemAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public InsertItemAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("insertItemItem"),
				"insertItem.gif",
				ShoppingList.getString("insertItemTip"),
				KeyEvent.VK_I);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.insertItem();
	}
	
}
