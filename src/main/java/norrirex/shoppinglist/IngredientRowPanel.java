/*
 * Edits one list item as a single grid row: a colour swatch, a check box carrying the item's
 * label, a quantity field, an editable unit combo box and a note field, left to right. setItem
 * copies a ListItem into these widgets and save writes them back. Quantities are formatted and
 * parsed with the default locale's NumberFormat, with up to three fraction digits. The last
 * quantity set is kept as a fallback for unparseable input. save rewrites an item's quantity text
 * only while it still equals the text the old price and unit would have produced, and its notes
 * only while they equal its display name. Text typed by hand into either is therefore kept.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class IngredientRowPanel extends GridPanel implements ListItemView {
    /**
     * Unit names come from the "units" resource bundle for the default locale and are read once
     * for the class.
     */
    private static final ResourceBundle unitBundle =
    ResourceBundle.getBundle("units", Locale.getDefault());
    
    private ColorPanel colorSwatch;
    private JCheckBox selectedBox;
    private JComboBox unitCombo;
    private JTextField quantityField;
    private JTextField noteField;
    private NumberFormat numberFormat;
    /**
     * Last value given to the constructor or setQuantity; getQuantity returns it when the field
     * cannot be parsed.
     */
    private double quantity;
    /**
     * Foreground captured before any highlighting, so setItem can restore it for items that are
     * not missing.
     */
    private Color defaultColor;
    private int width;
    
    public IngredientRowPanel(String itemName, double amount, String unit,
    String note, boolean checked, Color color, int prefWidth) {
        this.width = prefWidth;
        setOpaque(false);
        // Locale-dependent: 1.5 may show as "1,5", and with at most three fraction digits 0.33333
        // shows as "0.333".
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(3);
        
        colorSwatch = new ColorPanel(5, color);
        // Name, quantity and unit columns get fixed widths of 200, 60 and 90, so these columns are
        // equally wide in every row.
        selectedBox = new FixedWidthCheckBox(itemName, 200);
        defaultColor = selectedBox.getForeground();
        selectedBox.setSelected(checked);
        
        this.quantity = amount;
        // Here a zero amount is shown as "0", whereas setQuantity shows zero as an empty field.
        quantityField = new FixedWidthTextField(numberFormat.format(quantity), 60);
        quantityField.setHorizontalAlignment(JTextField.RIGHT);
        quantityField.setInputVerifier(new NumberVerifier());
        
        unitCombo = new FixedWidthComboBox(unitNames(), 90);
        // Editable, so units not in the bundle can be typed; getUnit reads the editor text rather
        // than the selected item for that reason.
        unitCombo.setEditable(true);
        unitCombo.setFocusable(true);
        
        noteField = new JTextField(note);
        
        addComponent(colorSwatch, 0, 0, 1, 1, 0,
        0, 0.0, 0.0, 1);
        addComponent(selectedBox, 1, 0, 1, 1, 0,
        0, 0.0, 0.0, 1);
        addComponent(quantityField, 2, 0, 1, 1, 0,
        0, 0.0, 0.0, 1);
        addComponent(unitCombo, 3, 0, 1, 1, 0,
        0, 0.0, 0.0, 1);
        addComponent(noteField, 4, 0, 1, 1, 0,
        0, 1.0, 0.0, 1);
    }
    
    /*
     * Overridden to set the preferred width of the data row to width.
     */
    public Dimension getPreferredSize() {
        return new Dimension(width, super.getPreferredSize().height);
    }
    
    /**
     * Collects the bundle's values, not its keys, and sorts them in natural String order, so
     * ordering is case-sensitive and duplicate values are kept.
     */
    private Vector unitNames() {
        Vector unitNames = new Vector();
        Enumeration units = unitBundle.getKeys();
        String key;
        
        while (units.hasMoreElements()) {
            key = (String) units.nextElement();
            unitNames.add(unitBundle.getString(key));
        }
        Collections.sort(unitNames);
        return unitNames;
    }
    
    /**
     * Missing items are drawn in the highlight colour and labelled with their category, because
     * they have no product name to show.
     */
    public void setItem(ListItem item) {
        if (item.isMissing())
            setTextColor(ListItem.highlightColor);
        else
            setTextColor(defaultColor);
        // for missing items, the category is shown instead of the product name
        if (item.isMissing())
            setLabelText(item.getCategory());
        else
            setLabelText(item.getProduct().getName());
        setUnit(item.getUnit());
        setChecked(item.isInitiallyChecked());
        // The quantity field is filled from the item's price; save writes the field back into both
        // amount and price.
        setQuantity(item.getPrice());
        setNote(item.getDisplayName());
    }
    
    public void setHighlighted(boolean highlighted) {
        colorSwatch.setOpaque(highlighted);
    }
    
    /**
     * Order matters here: the old quantity text must be built from the item's price and unit
     * before they are overwritten. For example, with price 2 and unit "kg" the old text is "2 kg".
     * If the item's quantity text is "2 kg" and the row now holds 3 and "lb", it becomes "3 lb"; a
     * hand-written text such as "two kilos" is left alone. With price 0, the old text is just the
     * unit.
     */
    public void save(ListItem item) {
        String oldQuantityText, newQuantityText;
        item.setInitiallyChecked(isChecked());
        item.setChecked(isChecked());
        if (item.getPrice() == 0.0)
            oldQuantityText = item.getUnit();
        else if (item.getUnit().equals(""))
            oldQuantityText = numberFormat.format(item.getPrice());
        else
            oldQuantityText = numberFormat.format(item.getPrice()) + " "
            + item.getUnit();
        item.setAmount(getQuantity());
        item.setPrice(getQuantity());
        item.setUnit(getUnit());
        // This check runs after the price and unit are updated but compares against the text saved
        // from before, so only generated quantity texts follow the new values.
        if (item.getQuantityText().equals(oldQuantityText)) {
            if (getQuantity() == 0.0)
                newQuantityText = getUnit();
            else if (getUnit().equals(""))
                newQuantityText = numberFormat.format(getQuantity());
            else
                newQuantityText = numberFormat.format(getQuantity()) + " "
                + getUnit();
            item.setQuantityText(newQuantityText);
        }
        // The compare must come before setDisplayName overwrites the display name; notes that
        // differed from it are treated as the user's own and kept.
        if (item.getNotes().equals(item.getDisplayName()))
            item.setNotes(getNote());
        item.setDisplayName(getNote());
    }
    
    
    //
    //  Data member functions.
    //
    
    public void setTextColor(Color assignedColor) {
        // The swatch is left out; its highlight is shown through opacity in setHighlighted
        // instead.
        selectedBox.setForeground(assignedColor);
        quantityField.setForeground(assignedColor);
        unitCombo.setForeground(assignedColor);
        noteField.setForeground(assignedColor);
    }
    
    public void setLabelText(String newLabelText) {
        selectedBox.setText(newLabelText);
    }
    
    public boolean isChecked() {
        return selectedBox.isSelected();
    }
    
    
    /**
     * @param isChecked true to check off the item.
     */
    public void setChecked(boolean isChecked) {
        selectedBox.setSelected(isChecked);
    }
    
    /**
     * An empty field reads as 0.0, matching setQuantity, which shows zero as an empty field.
     * Parsing takes the leading number and ignores trailing text, so "2abc" reads as 2.
     */
    public double getQuantity() {
        if (quantityField.getText().equals(""))
            return 0.0;
        // On a parse error the field is restored to the last good quantity and selected, and that
        // value is returned.
        try {
            return numberFormat.parse(quantityField.getText()).doubleValue();
        } catch (ParseException e) {
            // errors should never occur because inputVerifier prevents it
            setQuantity(quantity);    // assign old quantity back to field
            quantityField.selectAll();
            return quantity;
        }
    }
    
    /**
     * Zero is shown as an empty field so that getQuantity reads it back as 0.0.
     */
    public void setQuantity(double quantity) {
        this.quantity = quantity;
        if (quantity == 0.0)
            quantityField.setText("");
        else
            quantityField.setText(numberFormat.format(quantity));
    }
    
    public String getUnit() {
        return (String) unitCombo.getEditor().getItem();
    }
    
    /**
     * Both the selection and the editor are set, because an editable combo box's editor can hold
     * text that is not in the list, and getUnit reads the editor.
     */
    public void setUnit(String unit) {
        unitCombo.setSelectedItem(unit);
        unitCombo.getEditor().setItem(unit);
    }
    
    public String getNote() {
        return noteField.getText();
    }
    
    public void setNote(String notes) {
        noteField.setText(notes);
    }
}
