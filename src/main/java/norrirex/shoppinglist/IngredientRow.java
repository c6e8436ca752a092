/*
 * A selectable row whose check box carries the ingredient name and whose comment field can be used
 * only while the box is checked. Each check box change enables or disables the comment and then
 * notifies every registered ChangeListener with one shared ChangeEvent. showNode copies an
 * ItemNode's edited flag, name and saved comment into the row, and saveToItem writes them back the
 * same way.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A row composed of a color swatch, a check box for item selection showing the ingredient name, and an optional comment
 * associated to the ingredient.
 */
public class IngredientRow extends GridPanel implements ItemListener, SelectableView {
	public static final Color selectionColor = Color.blue;
	private JCheckBox checkBox;
	private JTextField commentField;
	private ColorPanel swatch;
	/**
	 * Registered ChangeListeners, called in list order by fireStateChanged.
	 */
	private Vector listeners;
	/**
	 * Created once with this row as its source and reused for every notification.
	 */
	private ChangeEvent changeEvent;
	private int width;

	public IngredientRow(boolean checked, String ingredientName, String comment, int width, boolean enabled) { 
		super();
		setOpaque(false);
		this.width = width;

		listeners = new Vector();
		changeEvent = new ChangeEvent(this);

		swatch =  new ColorPanel(5, selectionColor);
		setOpaqueIfDefault(checked);
		checkBox = new FixedWidthCheckBox(ingredientName, 200);
		checkBox.setSelected(checked);
		checkBox.setFocusable(enabled);
		checkBox.addItemListener(this);
		
		commentField = new JTextField(comment);
		// The comment starts enabled only for a checked row, the same rule that itemStateChanged
		// keeps afterwards.
		commentField.setEnabled(checked);
		commentField.setFocusable(enabled);

		addComponentWithAnchor(swatch, 0, 0, 1, 1, 0, 0, 0.0, 0.0, 1, GridBagConstraints.NORTH);
		addComponentWithAnchor(checkBox, 1, 0, 1, 1, 0, 0, 0.0, 0.0, 1, GridBagConstraints.NORTH);
		addComponentWithAnchor(commentField, 2, 0, 1, 1, 0, 0, 1.0, 1.0, 1, GridBagConstraints.NORTH);
	}
	
	protected void fireStateChanged() {
		for (Enumeration iter = listeners.elements() ; iter.hasMoreElements() ; ) {
            ((ChangeListener) iter.nextElement()).stateChanged(changeEvent);
        }
	}

	/**
	 *  When item is no more checked, text box (comment) becomes disabled
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange()==ItemEvent.SELECTED) {
			commentField.setEnabled(true);
			// Focusing the comment and selecting all its text on check lets the user type straight
			// over the old comment.
			commentField.requestFocus();
			commentField.selectAll();
		}
		else {
			commentField.setEnabled(false);
		}
		// Listeners hear both checks and unchecks, after the comment state has already been
		// updated.
		fireStateChanged();
	}	
	
	public void showNode(ItemNode product) {
		boolean state = product.isEdited();
		// setSelected fires an ItemEvent only when the state actually changes, which runs
		// itemStateChanged and may move focus to the comment; the explicit setCommentEnabled below
		// covers the case where the state is unchanged and no event fires.
		setChecked(state);
		setItemName(product.getName()); 
		setComment(product.getSavedComment());
		setCommentEnabled(state);
	}
	
	public void saveToItem(ItemNode product) {
		product.setEdited(isChecked());
		// The name is read back from the check box label, since the row has no separate name
		// field.
		product.setName(getItemName());
		product.setSavedComment(getComment());
	}

	public void setCommentEnabled(boolean enabled) {
		commentField.setEnabled(enabled);
	}

    public Dimension getPreferredSize() {
		return new Dimension( width , super.getPreferredSize().height);
	}

	// ------------------------------ bean get/set ------------------------------ 

	public boolean isChecked() {
		return checkBox.isSelected();
	}

	public void setChecked(boolean checked) {
		checkBox.setSelected(checked);
	}

	public String getItemName() {
		return checkBox.getText();
	}

	public void setItemName(String itemName) {
		checkBox.setText(itemName);
	}

	public String getComment() {
		return commentField.getText();
	}

	public void setComment(String comment) {
		commentField.setText(comment);
	}
	
	public void setOpaqueIfCustom(boolean opaque) {
	}

	public void setOpaqueIfDefault(boolean opaque) {
		swatch.setOpaque(opaque);
	}
}
