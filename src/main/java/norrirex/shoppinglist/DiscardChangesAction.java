package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Used in recipe manager, reverts to last saved version of recipe, without
 * saving any changes made by user since last save.
 */

class DiscardChangesAction extends RecipeAction {
	
	/**
	 * Kept here because the base class field is private.
	 */
	private final RecipeManagerDialog dialog;
	/**
	 * Creates button and menu item to discard any changes made by user to recipe being edit,
	 * and switch to view mode.
	 * @param dialog recipe window where user views and edits recipes and their ingredients lists.
	 */
	public DiscardChangesAction(RecipeManagerDialog dialog) {
		// The mnemonic is C. Triggering this discards all unsaved edits to the recipe without
		// asking.
		super
		(
			dialog, 
			ShoppingList.getString("revertToSavedQuitEditRecipeItem"), 
			dialog.loadIcon("discardChanges.gif"),
			ShoppingList.getString("revertToSavedQuitEditRecipeTip"), 
			KeyEvent.VK_C
		);
		this.dialog = dialog;
	}
	/**
	 * Reverts to last save version of recipe being edit and quits edit mode.
	 */
	public void actionPerformed(ActionEvent e) {
		// Always ends on the view card, even for a recipe with missing products.
		dialog.discardChanges();
	}
}
