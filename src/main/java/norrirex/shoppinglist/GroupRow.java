package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

	/**
	 * This panel will show a name text field, a color swatch and a main
	 * check box associated with a group of items shown under it.
	 */
	public class GroupRow extends JPanel {
		private JTextField nameField;
		private JCheckBox mainCheckBox;
		private ColorPanel colorSwatch;
		private int width;
		
		/**
		 * Creates a group title panel with given name text and given
		 * distance from the panel above.
		 *
		 * @param name The group name.
		 * @param expanded True if this group is expanded initially.
		 * @param vGap The distance from the panel above in pixels.
		 * @param width The width of the panel.
		 * @param focusable True if text field can receive the focus.
		 * @param swatchOpaque Opaque swastch if true.
		 * @param color Swatch color.
		 * @param hideCheck If true then the main checkbox is not shown.
		 */
		public GroupRow(String name, boolean expanded, int vGap, int width, boolean focusable, boolean swatchOpaque, Color color, boolean hideCheck) {
			// Kept so getPreferredSize can fix the width.
			this.width = width;
			setOpaque(false);
			// horizontal component is color and name stuff
			GridPanel horizontal = new GridPanel();
			horizontal.setOpaque(false);
			// color
			colorSwatch = new ColorPanel(5, color);
			// Called only after colorSwatch exists, since it dereferences the field.
			setSwatchOpaque(swatchOpaque);
			horizontal.addComponent(colorSwatch, 0, 0, 1, 1, 0, 0, 0.0, 0.0, 1);
			// name text field
			nameField = new JTextField("");
			nameField.setFocusable(focusable);
			nameField.setToolTipText(ShoppingList.getString("groupTextFieldTip"));
			horizontal.addComponent(nameField, 1, 0, 1, 1, 0, 0, 1.0, 1.0, 1);
			// rightmost is main checkbox
			mainCheckBox = new FixedWidthCheckBox("", 40);
			mainCheckBox.setSelected(expanded);
			mainCheckBox.setOpaque(false);
			mainCheckBox.setFocusable(focusable);
			mainCheckBox.setToolTipText(ShoppingList.getString("isMainCheckBoxTip"));
			// A hidden checkbox keeps its selection, so saveTo still writes the collapsed state
			// from it.
			mainCheckBox.setVisible(!hideCheck);
			horizontal.addComponentWithAnchor(mainCheckBox, 2, 0, 1, 1, 0, 0, 0.0, 0.0, 1, 11);
			
			// set layout
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(Box.createVerticalStrut(vGap));
			add(horizontal);
		}
		
		/**
		 * Returns the preferred size of this row which has width=width set in constructor
		 * and height = preferred height.
		 *
		 * @return The size of this component.
		 */
		public Dimension getPreferredSize() {
			// Width stays fixed from the constructor. Height follows the content, which is the
			// strut plus the row.
			return new Dimension(width, super.getPreferredSize().height);
		}
		
		/**
		 * Fills in fields in this panel from information in 'group'.
		 *
		 * @param group the group to initialize from.
		 */
		public void loadFrom(ItemList group) {
			setText(group.getName());
			// Selected means not collapsed. saveTo writes the inverse back, so a load followed by
			// a save leaves the group unchanged.
			setMainSelected(!group.isCollapsed());
		}
		
		/**
		 * Saves the group information shown by this panel into 'group'.
		 *
		 * @param group the group to save to.
		 */
		public void saveTo(ItemList group) {
			group.setName(getText());
			group.setCollapsed(!isMainSelected());
		}
		
		/**
		 * Returns the string displayed in the group name text field.
		 *
		 * @return The text.
		 */
		public String getText() {
			return nameField.getText();
		}

		/**
		 * Sets the string displayed in the group name text field.
		 *
		 * @param text The text.
		 */
		public void setText(String text) {
			nameField.setText(text);
		}

		/**
		 * Returns true if the main check box is selected.
		 *
		 * @return true if selected.
		 */
		public boolean isMainSelected() {
			return mainCheckBox.isSelected();
		}
		
		/**
		 * Sets the selected state of the main check box.
		 *
		 * @param selected The selected state.
		 */
		public void setMainSelected(boolean selected) {
			mainCheckBox.setSelected(selected);
		}
		
		/**
		 * Draws the color swatch opaque or not.
		 *
		 * @param opaque True to draw opaque swatch.
		 */
		public void setSwatchOpaque(boolean opaque) {
			colorSwatch.setOpaque(opaque);
		}
		
		/**
		 * Hides or displays the main check box.
		 * @param hidden true to hide.
		 */
		public void setMainCheckHidden(boolean hidden) {
			mainCheckBox.setVisible(!hidden);
			// revalidate lets the layout respond to the visibility change.
			revalidate();
		}
	}
