/*
 * Declares one callback, update(), for implementers to run when asked to refresh.
 */
package norrirex.shoppinglist;

public interface Refreshable {
	
	void update();

}
