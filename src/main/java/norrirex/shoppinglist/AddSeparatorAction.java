package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Adds blank line for user to type in either a section title or a note about step.
 */

class AddSeparatorAction extends RecipeAction {
	
	/**
	 * Kept here because the base class field is private.
	 */
	private final RecipeManagerDialog dialog;
	
	/**
	 * Creates action for recipe window button which adds title or "note" to recipe.
	 * @param dialog recipe window in which this button lies
	 */
	public AddSeparatorAction(RecipeManagerDialog dialog) {
		// Label, icon and tooltip come from resources. The mnemonic is T.
		super
		(
			dialog, 
			ShoppingList.getString("addSeparatorItem"), 
			dialog.loadIcon("addSeparator.gif"),
			ShoppingList.getString("addSeparatorTip"), 
			KeyEvent.VK_T
		);
		this.dialog = dialog;
	}
	/**
	 * Adds empty line where user can type in either a section title or a note about step.
	 */
	public void actionPerformed(ActionEvent e) {
		// Adds an empty line for a title or note in the ingredients editor.
		dialog.addSeparatorToRecipe();
	}
}
