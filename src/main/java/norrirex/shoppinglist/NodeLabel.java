/*
 * Tree label, fixed at 200 pixels wide, that shows an ItemNode's name and starts transparent over
 * the application background colour. After setCustomColor, only setOpaqueIfCustom changes its
 * opacity; before it, only setOpaqueIfDefault does. This lets callers toggle the two kinds of
 * label separately.
 */
package norrirex.shoppinglist;

import java.awt.Color;

public class NodeLabel extends FixedWidthLabel implements SelectableView {
    // Class for providing text labels in Shop'NCook JTrees.

    private Color customColor = null;

    public NodeLabel(String text) {
        super(text, 200);
        setBackground(ShoppingList.backgroundColor);
        setOpaque(false);
    }

    public void showNode(ItemNode node) {
        setText(node.getName());
    }

    /**
     * Has no effect once a custom colour has been set.
     */
    public void setOpaqueIfDefault(boolean isOpaque) {
        if (customColor == null)
            setOpaque(isOpaque);
    }

    public void setOpaqueIfCustom(boolean isOpaque) {
        if (customColor != null)
            setOpaque(isOpaque);
    }

    /**
     * Also switches this label from the default group to the custom group for the two opacity
     * setters.
     */
    public void setCustomColor(Color custColor) {
        customColor = custColor;
        setBackground(customColor);
    }
}
