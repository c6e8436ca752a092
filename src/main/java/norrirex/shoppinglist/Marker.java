/*
 * Declares an empty interface that has no methods or constants.
 */
package norrirex.shoppinglist;

public interface Marker {
}
