/*
 * Receives a text string to display. The shopping tree renderer uses it to show a note.
 */
package norrirex.shoppinglist;

public interface TextTarget {
    void setText(String text);
}
