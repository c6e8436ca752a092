package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Adds blank entry where user can type in ingredient name, quantity and unit.
 */

class AddItemAction extends RecipeAction {
	
	/**
	 * Kept here because the base class field is private.
	 */
	private final RecipeManagerDialog dialog;
	
	/**
	 * Creates an "add blank entry" button in recipe manager.
	 * @param dialog recipe manager window in which this button is added
	 */
	public AddItemAction(RecipeManagerDialog dialog) {
		// The mnemonic is I. The dialog enables this action only while the ingredients editor has
		// an item selected.
		super
		(
			dialog, 
			ShoppingList.getString("addRecipeItemItem"), 
			dialog.loadIcon("addItem.gif"),
			ShoppingList.getString("addRecipeItemTip"), 
			KeyEvent.VK_I
		);
		this.dialog = dialog;
	}

	/**
	 * Inserts blank recipe item, for product and quantities to be filled in by user.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.addItemToRecipe();
	}
}
