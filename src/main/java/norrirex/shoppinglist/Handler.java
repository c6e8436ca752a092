package norrirex.shoppinglist;

/**
 * Receives Recipe objects from other classes
 */
public interface Handler
{
	/**
	 * Receives a Recipe handed over by another class.
	 */
	public void handle(Recipe recipe);
}
