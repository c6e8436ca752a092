package norrirex.shoppinglist;

/**
 * An interface for classes that operate on category nodes.
 */
public interface ItemHandler {
	/**
	 * Takes the group (an ItemList) that the row shows.
	 */
	public void handleItem(ItemList group);
}
