/*
 * A transparent label built with width 200 that shows the name of each item list it is given.
 */
package norrirex.shoppinglist;

public class NodeTitleLabel extends FixedWidthLabel implements ItemHandler {
    public NodeTitleLabel(String string) {
        super(string, 200);
        setOpaque(false);
    }

    public void handleItem(ItemList node) {
        setText(node.getName());
    }
}
