package norrirex.shoppinglist;

/**
 * Transparent category title label built with width 200.
 */
public class NodeTitleLabel extends FixedWidthLabel implements ItemHandler {
    public NodeTitleLabel(String string) {
        super(string, 200);
        setOpaque(false);
    }

    public void handleItem(CategoryNode node) {
        setText(node.getTitle());
    }
}
