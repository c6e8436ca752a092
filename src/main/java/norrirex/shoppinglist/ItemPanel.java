/*
 * Shows one list item as a single grid row: a checkbox with the name, a right-aligned number
 * field, a unit label and a stretching comment field. setItem copies a ListItem into these
 * widgets, and save copies the checkbox, number and comment back into an item. The number field
 * shows zero as empty text and formats and parses through one locale number format.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel to edit a single ListItem
 */
public class ItemPanel extends GridPanel implements ListItemView
{
	private JCheckBox checkBox;
	private JLabel label;
	private JTextField priceField;
	private JTextField commentField;
	/**
	 * Formats in the default locale with up to three decimals and none forced, so 2.0 shows as 2
	 * and 1.23456 as 1.235.
	 */
	private NumberFormat numberFormat;
	private Color foreground;
	private int width;
	/**
	 * Last value given to the constructor or setPrice; getPrice falls back to it when the field's
	 * text cannot be parsed.
	 */
	private double price;

	/**
	 * Creates a new ItemPanel with the given item values and the text for the label
	 */ 
	public ItemPanel(String name, double price, String labelText, String comment, boolean selected, int width)
	{
		this.width = width;
		setOpaque(false);

		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);

		checkBox = new FixedWidthCheckBox(name, 200);
		checkBox.setSelected(selected);
		// Kept before any recoloring so setItem can restore the default color once an item is
		// no longer missing.
		foreground = checkBox.getForeground();
	
		this.price = price;
		priceField = new FixedWidthTextField(numberFormat.format(price), 60);
		priceField.setHorizontalAlignment(JTextField.RIGHT);
		priceField.setInputVerifier(new NumberVerifier());
		if (price == 0)
			priceField.setText("");

		label = new FixedWidthLabel(labelText, 70);

		commentField = new JTextField(comment);

		addComponent(checkBox, 0, 0, 1, 1,
								0, 0,
								0, 0, 1);
		addComponent(priceField, 1, 0, 1, 1,
								0, 0,
								0, 0, 1);
		addComponent(label, 2, 0, 1, 1,
								0, 0,
								0, 0, 1);
		addComponent(commentField, 3, 0, 1, 1,
								0, 0,
								1, 0, 1);
	}

	/**
	 * The width comes from the constructor so rows line up whatever their contents; only the
	 * height follows the layout.
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(width, super.getPreferredSize().height);
	}

	public void setItem(ListItem item)
	{
		// A missing item is drawn in the item's highlight color and labeled with its category
		// instead of a product name; any other item gets the saved default color back.
		if (item.isMissing())
			setTextColor(item.highlightColor);
		else
			setTextColor(foreground);
		if (item.isMissing())
			setItemName(item.getCategory());
		else
			setItemName(item.getProduct().getName());
		setLabelText(item.getUnit());
		setSelected(item.isChecked());
		// The price field carries the item's amount; save writes it back with setAmount.
		setPrice(item.getAmount());
		setComment(item.getFullName());
	}

	public void setHighlighted(boolean highlighted)
	{
	}

	public void save(ListItem item)
	{
		item.setChecked(isSelected());
		item.setAmount(getPrice());
		item.setFullName(getComment());
	}

	public void setTextColor(Color color)
	{
		checkBox.setForeground(color);
		priceField.setForeground(color);
		label.setForeground(color);
		commentField.setForeground(color);
	}

	public void setItemName(String name)
	{
		checkBox.setText(name);
	}

	public boolean isSelected()
	{
		return checkBox.isSelected();
	}

	public void setSelected(boolean selected)
	{
		checkBox.setSelected(selected);
	}

	public double getPrice()
	{
		// Empty text reads as 0. NumberFormat.parse reads the leading number and ignores the rest,
		// so "2.5kg" gives 2.5 in an English locale. Text with no leading number restores the last
		// value, selects it for retyping and returns it.
		if (!priceField.getText().equals(""))
		{
			try
			{
				return numberFormat.parse(priceField.getText()).doubleValue();
			}
			catch (ParseException ex)
			{
				setPrice(price);
				priceField.selectAll();
				return price;
			}
		}
		else
			return 0;
	}

	public void setPrice(double price)
	{
		this.price = price;
		if (price == 0)
			priceField.setText("");
		else
			priceField.setText(numberFormat.format(price));
	}

	public void setLabelText(String text)
	{
		label.setText(text);
	}

	public String getComment()
	{
		return commentField.getText();
	}

	public void setComment(String comment)
	{
		commentField.setText(comment);
	}
}
