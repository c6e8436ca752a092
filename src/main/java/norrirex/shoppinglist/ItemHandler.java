package norrirex.shoppinglist;

/**
 * An interface for classes that operate on category nodes.
 */
public interface ItemHandler {
	/**
	 * Takes a ItemList, not an ItemNode, despite the interface and parameter names.
	 */
	public void handleItem(ItemList item);
}
