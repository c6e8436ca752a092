/*
 * Renders tree rows by reusing three shared panels. Item nodes go to the ingredient panel, item
 * lists go to the group row, and every other value is cast to ShoppingListNode for the template
 * panel. Each call reloads the chosen panel from the value and makes its swatch or block opaque
 * only when the row is selected, so one panel instance paints many rows.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class CompositeTreeCellRenderer implements TreeCellRenderer {
    private IngredientEditPanel nodeView;
    private GroupRow groupView;
    private TemplateNamePanel templateView;

    public CompositeTreeCellRenderer(IngredientEditPanel nodeView, GroupRow groupView, TemplateNamePanel templateView) {
        this.nodeView = nodeView;
        this.groupView = groupView;
        this.templateView = templateView;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof ItemNode) {
            nodeView.loadItem((ItemNode) value);
            nodeView.setSwatchOpaque(isSelected);
            return nodeView;
        } else if (value instanceof ItemList) {
            groupView.loadFrom((ItemList) value);
            groupView.setSwatchOpaque(isSelected);
            return groupView;
        } else {
            // Any value that is not an ItemNode or ItemList is treated as a ShoppingListNode
            // and shown by its name.
            ShoppingListNode r = (ShoppingListNode) value;
            templateView.readFrom(r);
            templateView.setBlockOpaque(isSelected);
            return templateView;
        }
    }

    /**
     * Passes the same flag to the item panel and the group panel. The template panel is not
     * affected.
     */
    public void setAlternateRow(boolean flag) {
        nodeView.setMainHidden(flag);
        groupView.setMainCheckHidden(flag);
    }
}
