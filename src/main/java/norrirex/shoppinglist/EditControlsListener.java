package norrirex.shoppinglist;

/**
 * Told by RecipeEditor when a selection changes, so the edit controls can follow.
 */
public interface EditControlsListener {

	/** The selection in the recipe's entry list changed. */
	void refreshControls();

	/** The selection in the product browser changed: an item can be added or not. */
	void setAddItemEnabled(boolean b);
}
