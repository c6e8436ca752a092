/*
 * Shows a two-row form with right-aligned prompts beside a recipient field and a subject field,
 * both filled from the emailTo and emailSubject settings. The getters return the text the fields
 * hold when called, not the settings.
 */
package norrirex.shoppinglist;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class EmailPanel extends GridPanel
{
	private JTextField emailToField;
	private JTextField subjectField;

	public EmailPanel()
	{
		buildLayout();
	}

	private void buildLayout()
	{
		// Each label is placed on the current row before the field's call post-increments it, so a
		// prompt and its field share a row.
		int row = 0;
		addComponent(new JLabel(ShoppingList.getString("toPrompt"), JLabel.RIGHT),
								0, row, 1, 1,
								5, 5,
								0, 1,
								1);
		emailToField = new JTextField(ShoppingList.getSetting("emailTo"));
		addComponent(emailToField,
								1, row++, 1, 1,
								5, 5,
								1, 0,
								2);
		addComponent(new JLabel(ShoppingList.getString("subjectPrompt"), JLabel.RIGHT),
								0, row, 1, 1,
								5, 5,
								0, 1,
								1);
		subjectField = new JTextField(ShoppingList.getSetting("emailSubject"));
		addComponent(subjectField,
								1, row++, 1, 1,
								5, 5,
								1, 0,
								2);
	}

	public String getEmailTo()
	{
		return emailToField.getText();
	}

	public String getSubject()
	{
		return subjectField.getText();
	}
}
