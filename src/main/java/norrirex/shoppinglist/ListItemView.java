package norrirex.shoppinglist;

/**
 * A row component that shows a recipe list item in a tree: filled from the item, highlighted
 * while selected or edited, and writing the edits back.
 */
public interface ListItemView {

	public void setItem(ListItem item);

	public void save(ListItem item);

	public void setHighlighted(boolean highlighted);
}
