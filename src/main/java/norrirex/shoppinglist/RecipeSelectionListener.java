package norrirex.shoppinglist;

/**
 * A facility for notifying listeners of changes in a recipe's selection status.
 */
public interface RecipeSelectionListener {
    /**
     * Notifies listeners that a list item has been added to the selection.
     * @param item the item whose status has passed to selected
     */
    public void onItemSelected(ListItem item);
    
    /**
     * Notifies listeners that a list item has been removed from the selection.
     * @param item the item whose status has passed to deselected
     */
    public void onItemDeselected(ListItem item);
    
    /**
     * Notifies listeners that a selection event that does not match one of
     * onItemSelected, onItemDeselected has occurred (e.g. mass selection or
     * restoration of selection saved to file).
     * @param selected    if true, the user may have added items to the selection, but has not
     * removed any
     */
    public void onSelectionChanged(boolean selected);
}
