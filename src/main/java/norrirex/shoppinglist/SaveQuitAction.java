package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Saves recipe and switches to view mode.
 */

class SaveQuitAction extends RecipeAction {
	
	/**
	 * Kept here because the base class field is private.
	 */
	private final RecipeManagerDialog dialog;
	/**
	 * Creates save and quit button and menu item in recipe manager. The button
	 * allows user to save modified contents upon ending recipe edit mode.
	 * @param dialog recipe window where user defines and edits recipes
	 */
	public SaveQuitAction(RecipeManagerDialog dialog) {
		// Mnemonic K is also used by the close button on the view card.
		super(
			dialog, 
			ShoppingList.getString("saveQuitEditRecipeItem"), 
			dialog.loadIcon("view.gif"),
			ShoppingList.getString("saveQuitEditRecipeTip"), 
			KeyEvent.VK_K
		);
		this.dialog = dialog;
	}
	/**
	 * Save changes to recipe and switch to view mode.
	 */
	public void actionPerformed(ActionEvent e) {
		// If saving fails, the dialog stays in edit mode.
		dialog.saveAndQuitEdit();
	}
}
