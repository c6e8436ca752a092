package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Removes selected recipe entries from entry list.
 */

class RemoveItemAction extends RecipeAction {
	
	/**
	 * Kept here because the base class field is private.
	 */
	private final RecipeManagerDialog dialog;
	/**
	 * Creates action for recipe manager window which can remove one or more selected entries.
	 * @param dialog recipe manager window
	 */
	public RemoveItemAction(RecipeManagerDialog dialog) {
		// The accelerator, menu shortcut modifier plus Backspace, is the same stroke bound in
		// bindKeyboardShortcuts. Both must change together.
		super
		(
			dialog, 
			ShoppingList.getString("removeRecipeItemItem"), 
			dialog.loadIcon("delete.gif"),
			ShoppingList.getString("removeRecipeItemTip"), 
			KeyStroke.getKeyStroke(
				KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
			),
			KeyEvent.VK_R
		);
		this.dialog = dialog;
	}
	/**
	 * Delete one or more selected entries.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.removeItemFromRecipe();
	}
}
