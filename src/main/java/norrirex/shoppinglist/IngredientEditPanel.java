/*
 * A row editor that shows an item's name and comment in gray text fields, a main-item check box
 * and a color swatch, with its width pinned to the constructor value. loadItem copies an ItemNode
 * into the widgets and saveItem writes them back, so a caller loads, lets the user edit, then
 * saves to the same node. The check box is the inverse of the node's bought flag in both
 * directions, so a load followed by an unchanged save leaves that flag as it was.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/** 
 * A row panel for editing an item's name, default comment and main flag.
 */
public class IngredientEditPanel extends GridPanel {
	private JTextField nameField;
	private JTextField commentField;
	private JCheckBox mainCheckBox;
	private ColorPanel swatch;
	private int width;
	private Color fieldBackground=new Color(230,230,230);
	private Color plainBackground=Color.white;

	/**
	 * The enabled flag only controls whether the fields and check box take focus; whether the name
	 * can be edited is set later by loadItem. notMain is inverted, so false shows a checked box.
	 */
	public IngredientEditPanel(String ingredientName, String comment, boolean notMain, int width, boolean enabled, boolean isCustom, Color color, boolean mainHidden) { 
		super();
		setOpaque(false);
		this.width = width;

		swatch =  new ColorPanel(5, color);
		setSwatchOpaque(isCustom);
		
	    nameField = new FixedWidthTextField(ingredientName,200);
		nameField.setFocusable(enabled);
	    nameField.setToolTipText(ShoppingList.getString("itemTextFieldTip"));
	    nameField.setOpaque(true);	    
	    nameField.setBackground(fieldBackground);
		
		commentField = new JTextField(comment);
		commentField.setFocusable(enabled);
	    commentField.setToolTipText(ShoppingList.getString("defaultCommentTextFieldTip"));
	    commentField.setOpaque(true);
	    commentField.setBackground(fieldBackground);

	    mainCheckBox = new FixedWidthCheckBox("",40);
	    mainCheckBox.setSelected(!notMain);
		mainCheckBox.setFocusable(enabled);
	    mainCheckBox.setToolTipText(ShoppingList.getString("isMainCheckBoxTip"));
	    mainCheckBox.setOpaque(true);
	    mainCheckBox.setBackground(fieldBackground);
	    mainCheckBox.setVisible(!mainHidden);
	    
		addComponentWithAnchor(swatch, 0, 0, 1, 1, 0, 0, 0.0, 0.0, 1, GridBagConstraints.NORTH);
		addComponentWithAnchor(nameField, 1, 0, 1, 1, 0, 0, 0.0, 0.0, 0, GridBagConstraints.NORTH);
		addComponentWithAnchor(commentField, 2, 0, 1, 1, 0, 0, 1.0, 1.0, 2, GridBagConstraints.NORTH);
		addComponentWithAnchor(mainCheckBox, 5, 0, 1, 1, 0, 0, 0.0, 0.0, 1, GridBagConstraints.NORTH);
	}
	
	public void loadItem(ItemNode product) {
		//check if product is a custom or predefined product
		if (product.getId()<100000) {
			nameField.setEditable(false);
		}
		else {
			nameField.setEditable(true);
		}
		setItemName(product.getName());
		setComment(product.getComment()); 
		setMainChecked(!product.isBought());
	}
	
	public void saveItem(ItemNode product) {
		product.setName(getItemName());
		product.setComment(getComment());
		product.setBought(!isMainChecked());
	}

    /**
     * Width is fixed by the constructor; only the height comes from the grid layout.
     */
    public Dimension getPreferredSize() {
		return new Dimension(width, super.getPreferredSize().height);
	}

	// ------------------------------ bean get/set ------------------------------ 

	public boolean isMainChecked() {
		return mainCheckBox.isSelected();
	}

	public void setMainChecked(boolean isMain) {
		mainCheckBox.setSelected(isMain);
	}

	public String getItemName() {
		return nameField.getText();
	}

	public void setItemName(String itemName) {
		nameField.setText(itemName);
	}

	public String getComment() {
		return commentField.getText();
	}

	public void setComment(String comment) {
		commentField.setText(comment);
	}
	
	public void setSwatchOpaque(boolean isCustom) {
		swatch.setOpaque(isCustom);
	}

	/**
	 * Revalidate so the layout gives up or restores the check box's space after its visibility
	 * changes.
	 */
	public void setMainHidden(boolean hidden) {
		mainCheckBox.setVisible(!hidden);
		revalidate();
	}
}
