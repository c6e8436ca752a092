/*
 * Options form that loads the current settings into radio buttons, a check box and text fields
 * when built. When save is called, it writes them back through setSetting and then saveSettings.
 * Widgets are placed top to bottom by a running row counter, with blank labels as spacers.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class OptionsPanel extends SavablePanel {
	private JTextField commentTitleField, nbPersonsField;
	private JRadioButton showAllButton, noCommentButton, commentTopButton,
		commentBottomButton;
	private JCheckBox displayTipCheckBox;
	
	public OptionsPanel() {
		buildLayout();
	}
	
	private void buildLayout() {
		// Incremented after each placed row. Components that share a row use the current value
		// without incrementing it.
		int row = 0;
		
		addComponent(new JLabel(" "), 0, row++, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		addComponent(new JLabel(" "), 0, row++, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		
		showAllButton = new JRadioButton(ShoppingList.getString("showAllByDefaultButton"));
		JRadioButton hideAllButton = new JRadioButton(ShoppingList.getString("hideAllByDefaultButton"));
		// Only the exact string "true" selects show-all; any other value selects hide-all.
		if (ShoppingList.getSetting("showAllByDefault").equals("true"))
			showAllButton.setSelected(true);
		else
			hideAllButton.setSelected(true);
		ButtonGroup showHideGroup = new ButtonGroup();
		showHideGroup.add(showAllButton);
		showHideGroup.add(hideAllButton);
		
		// Spanning two columns with fill NONE and anchor WEST keeps each button at its own size
		// against the left edge.
		addComponentWithAnchor(showAllButton, 0, row++, 2, 1, 5, 5, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		addComponentWithAnchor(hideAllButton, 0, row++, 2, 1, 5, 5, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		addComponent(new JLabel(" "), 0, row++, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		
		displayTipCheckBox = new JCheckBox(ShoppingList.getString("displayTipAtStartCheckBox"));
		if (ShoppingList.getSetting("displayTipAtStart").equals("true"))
			displayTipCheckBox.setSelected(true);
		else
			displayTipCheckBox.setSelected(false);
		addComponentWithAnchor(displayTipCheckBox, 0, row++, 2, 1, 5, 5, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		
		addComponent(new JLabel(" "), 0, row++, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		
		noCommentButton = new JRadioButton(ShoppingList.getString("noCommentButton"));
		commentTopButton = new JRadioButton(ShoppingList.getString("commentAtTopButton"));
		commentBottomButton = new JRadioButton(ShoppingList.getString("commentAtBottomButton"));
		commentTitleField = new JTextField(ShoppingList.getSetting("commentTitle"), 20);
		// The top or bottom placement is read only when isComment is "true". Otherwise no-comment
		// is selected and the title field starts disabled.
		if (ShoppingList.getSetting("isComment").equals("true")) {
			if (ShoppingList.getSetting("isCommentTop").equals("true"))
				commentTopButton.setSelected(true);
			else
				commentBottomButton.setSelected(true);
		}
		else {
			noCommentButton.setSelected(true);
			commentTitleField.setEnabled(false);
		}
		ButtonGroup commentGroup = new ButtonGroup();
		commentGroup.add(noCommentButton);
		commentGroup.add(commentTopButton);
		commentGroup.add(commentBottomButton);
		// Each comment option attaches a ToggleEnabledListener on the title field, given false for
		// no comment and true for either placement.
		noCommentButton.addActionListener(new ToggleEnabledListener(commentTitleField, false));
		commentTopButton.addActionListener(new ToggleEnabledListener(commentTitleField, true));
		commentBottomButton.addActionListener(new ToggleEnabledListener(commentTitleField, true));
		
		addComponentWithAnchor(new JLabel(ShoppingList.getString("displayCommentPrompt"), JLabel.RIGHT), 0, row++, 2, 1, 5, 5, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		addComponentWithAnchor(noCommentButton, 0, row++, 2, 1, 5, 5, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		addComponentWithAnchor(commentTopButton, 0, row++, 2, 1, 5, 5, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		addComponentWithAnchor(commentBottomButton, 0, row++, 2, 1, 5, 5, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		// The label and the title field share one row, in columns 0 and 1, so row is incremented
		// only after the field.
		addComponent(new JLabel(ShoppingList.getString("commentTitlePrompt"), JLabel.RIGHT), 0, row, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL); 
		addComponent(commentTitleField, 1, row++, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		
		addComponent(new JLabel(""), 0, row++, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		// Field pinned to width 60 and given a NumberFieldVerifier; save applies its own parse
		// check as well.
		nbPersonsField = new FixedWidthTextField(ShoppingList.getSetting("defaultNbPersons"), 60);
		nbPersonsField.setInputVerifier(new NumberFieldVerifier());
		Box box = new Box(BoxLayout.X_AXIS);
		box.add(new JLabel (ShoppingList.getString("nbPersonsForRecipesPrompt")));
		box.add(Box.createHorizontalStrut(5));
		box.add(nbPersonsField);
		box.add(Box.createHorizontalGlue());
		addComponent(box, 0, row++, 2, 1, 5, 5, 0, 0, GridBagConstraints.BOTH);
		
		// This final spacer is the only component here with weightY 1, so it takes all extra
		// height and keeps the rows above packed at the top.
		addComponent(new JLabel(" "), 0, row++, 1, 1, 5, 5, 1, 1, GridBagConstraints.HORIZONTAL);
	}
	
	public void save() {
		if (showAllButton.isSelected())
			ShoppingList.setSetting("showAllByDefault", "true");
		else
			ShoppingList.setSetting("showAllByDefault", "false");
		
		if (displayTipCheckBox.isSelected())
			ShoppingList.setSetting("displayTipAtStart", "true");
		else
			ShoppingList.setSetting("displayTipAtStart", "false");
		
		// With no comment chosen, only isComment is written, so the stored title and the
		// top/bottom choice keep their old values.
		if (noCommentButton.isSelected())
			ShoppingList.setSetting("isComment", "false");
		else {
			ShoppingList.setSetting("isComment", "true");
			ShoppingList.setSetting("commentTitle", commentTitleField.getText());
			if (commentTopButton.isSelected())
				ShoppingList.setSetting("isCommentTop", "true");
			else
				ShoppingList.setSetting("isCommentTop", "false");
		}
		
		// Text that Double.parseDouble rejects, such as "abc" or an empty field, leaves
		// defaultNbPersons unchanged. "2.5" is stored exactly as typed.
		try {
				// This is to make sure we only save numbers as default nb. of persons
				Double.parseDouble(nbPersonsField.getText());
				ShoppingList.setSetting("defaultNbPersons", nbPersonsField.getText());
		}
		catch (NumberFormatException ne) {
			// Do nothing
		}
		
		// Persists once, after all the settings above are set, even when the person count was
		// rejected.
		ShoppingList.saveSettings();
	}
}
