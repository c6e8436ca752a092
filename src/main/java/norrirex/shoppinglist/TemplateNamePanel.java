/*
 * A row showing an editable template name beside a narrow colour block and a prompt label.
 * readFrom and writeTo copy the name between a ShoppingListNode and the field. The block's
 * opacity, set through setBlockOpaque, is the panel's selection feedback.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class TemplateNamePanel extends GridPanel {

    private JTextField nameField;
    private ColorPanel colorBlock;
    private int width;

    public TemplateNamePanel(String text, String tip, int width, boolean showTip, boolean opaque, Color color) {
        setOpaque(false);
        this.width = width;
        colorBlock = new ColorPanel(5, color);
        setBlockOpaque(opaque);
        nameField = new FixedWidthTextField(text, 150);
        // showTip decides whether the field can take focus. The tooltip is set regardless.
        nameField.setFocusable(showTip);
        nameField.setToolTipText(ShoppingList.getString("templateNameTip"));
        addComponent(colorBlock, 0, 0, 1, 2, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
        addComponentWithAnchor(new JLabel(ShoppingList.getString("templateNamePrompt")), 1, 0, 1, 1, 3, 3, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        addComponentWithAnchor(nameField, 2, 0, 1, 1, 3, 3, 1.0, 1.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
    }

    public void readFrom(ShoppingListNode node) {
        setName(node.getName());
    }

    public void writeTo(ShoppingListNode node) {
        node.setName(getName());
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, super.getPreferredSize().height);
    }

    /**
     * Overrides Component.getName and setName, so the component's name property becomes the text
     * field's content.
     */
    public String getName() {
        return nameField.getText();
    }

    public void setName(String string) {
        nameField.setText(string);
    }

    public void setBlockOpaque(boolean flag) {
        colorBlock.setOpaque(flag);
    }
}
