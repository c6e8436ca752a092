/*
 * Edits one ListItem as a row of three text fields. Quantity text goes in a right-aligned field
 * 130 wide, category in a field 200 wide, and notes in a field that takes the remaining width.
 * setItem copies the item into the fields, and save writes them back, so edits reach the item only
 * when save is called.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ItemRowPanel extends GridPanel implements ListItemView {

    private JTextField labelField;
    private JTextField valueField;
    /**
     * The field names do not match their content: nameField holds the category, labelField the
     * quantity text and valueField the notes.
     */
    private JTextField nameField;
    private int width;

    /**
     * width sets only the preferred width. The value field alone has horizontal weight, so it
     * absorbs any difference.
     */
    public ItemRowPanel(String name, String label, String value, int width) {
        this.width = width;
        setOpaque(false);
        nameField = new FixedWidthTextField(name, 200);
        labelField = new FixedWidthTextField(label, 130);
        labelField.setHorizontalAlignment(SwingConstants.RIGHT);
        valueField = new JTextField(value);
        addComponent(labelField, 0, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
        addComponent(nameField, 1, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
        addComponent(valueField, 2, 0, 1, 1, 4, 0, 1.0, 0.0, GridBagConstraints.BOTH);
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, super.getPreferredSize().height);
    }

    public void setItem(ListItem item) {
        setNameText(item.getCategory());
        setLabelText(item.getQuantityText());
        setValueText(item.getNotes());
    }

    /**
     * Has no effect, so an editor's highlight request leaves this row's appearance unchanged.
     */
    public void setHighlighted(boolean highlighted) {
    }

    public void save(ListItem item) {
        item.setCategory(getNameText());
        item.setQuantityText(getLabelText());
        item.setNotes(getValueText());
    }

    public String getNameText() {
        return nameField.getText();
    }

    public void setNameText(String string) {
        nameField.setText(string);
    }

    public String getLabelText() {
        return labelField.getText();
    }

    public void setLabelText(String string) {
        labelField.setText(string);
    }

    public String getValueText() {
        return valueField.getText();
    }

    public void setValueText(String string) {
        valueField.setText(string);
    }
}
