package norrirex.shoppinglist;

/**
 * Receives ShoppingListFile2 objects from other classes
 */
public interface Handler
{
	/**
	 * Receives a ShoppingListFile2 handed over by another class.
	 */
	public void handle(ShoppingListFile2 e);
}
