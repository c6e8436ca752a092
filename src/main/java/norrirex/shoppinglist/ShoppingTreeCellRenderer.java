/*
 * Renders shopping tree rows through three shared views chosen by node type: item nodes, item
 * lists and, for any other value, ShoppingListNode notes. Item rows are striped by their index
 * among the parent's children, and selection is passed separately to the item view.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class ShoppingTreeCellRenderer implements TreeCellRenderer {
    private SelectableView nodeRenderer;
    private ItemHandler groupRenderer;
    private TextTarget textRenderer;
    private boolean alternateRow;

    public ShoppingTreeCellRenderer(SelectableView nodeRenderer, ItemHandler groupRenderer, TextTarget textRenderer) {
        this.alternateRow = true;
        this.nodeRenderer = nodeRenderer;
        this.groupRenderer = groupRenderer;
        this.textRenderer = textRenderer;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof ItemNode) {
            nodeRenderer.showNode((ItemNode) value);
            TreeNode parent = ((TreeNode) value).getParent();
            int childIndex = tree.getModel().getIndexOfChild(parent, value);
            // Even child indexes count as alternate rows. For example, indexes 0 and 2 give true
            // and index 1 gives false. A child missing from the model yields -1, and -1 % 2 is -1,
            // so false.
            alternateRow = childIndex % 2 == 0;
            nodeRenderer.setOpaqueIfCustom(alternateRow);
            nodeRenderer.setOpaqueIfDefault(selected);
            return (Component) nodeRenderer;
        } else if (value instanceof ItemList) {
            groupRenderer.handleItem((ItemList) value);
            alternateRow = true;
            return (Component) groupRenderer;
        } else {
            // Any value that is not an ItemNode or ItemList is treated as a ShoppingListNode
            // and shows its note. Other types fail the cast.
            ShoppingListNode comment = (ShoppingListNode) value;
            textRenderer.setText(comment.getNote());
            return (Component) textRenderer;
        }
    }
}
