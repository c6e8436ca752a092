/*
 * Shows a title label above a read-only, word-wrapped text area that holds a description joined
 * with nutrition text. Its width is fixed at the constructor's width minus the current indent.
 * showRecipe fills both parts from an Ingredient and uses scaled texts when the panel was built as
 * scaled. The constructor puts the panel in a JWindow, packs it, and sets the window height to 500
 * while keeping the packed width.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;

public class RecipeTextPanel extends GridPanel2 implements TextDisplay {

	private JLabel titleLabel;
	private JTextArea textArea;
	private int width;
	private int indent = 0;
	private JWindow window;
	private boolean scaled;

	public RecipeTextPanel(String description, String title, String nutrition, int width, boolean scaled) {

		super();
		this.width = width;
		this.scaled = scaled;

		setOpaque(false);

		textArea = createTextArea(joinText(description, nutrition));
		titleLabel = new WrappedLabel(title, 4, 200);

		// The text colour preference must be a string Color.decode accepts, or decode throws
		// NumberFormatException.
		Color foreground = Color.decode(ShoppingList.getPreference("textColor"));
		Font font = ShoppingList.getTextFont();

		textArea.setFont(font);
		textArea.setForeground(foreground);
		titleLabel.setFont(font);
		titleLabel.setForeground(foreground);

		addComponent(titleLabel, 0, 0, 1, 1, 5, 0, 0.0D, 0.0D, 0, 11);
		addComponent(textArea, 1, 0, 1, 1, 5, 0, 1.0D, 1.0D, 2, 11);

		window = new JWindow();
		window.getContentPane().add(this);
		window.pack();
		window.setSize(window.getSize().width, 500);

	}

	public void setSpacing(int spacing) {
	}

	/**
	 * Minimum and preferred sizes both take the height from super.getPreferredSize. The width is
	 * width minus indent, so width 300 and indent 20 give 280.
	 */
	public Dimension getMinimumSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(width - indent, size.height);
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(width - indent, size.height);
	}

	/**
	 * Unlike the two methods above, the height here comes from super.getMaximumSize.
	 */
	public Dimension getMaximumSize() {
		Dimension size = super.getMaximumSize();
		return new Dimension(width - indent, size.height);
	}

	/**
	 * Only the stored value changes. Nothing is revalidated, so the new width applies at the next
	 * layout.
	 */
	public void setIndent(int indent) {
		this.indent = indent;
	}

	private JTextArea createTextArea(String text) {

		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setOpaque(false);
		textArea.setWrapStyleWord(true);

		return textArea;
	}

	/**
	 * The preferences are read on every call, and the weight conversion type must parse as an int.
	 * The body uses scaled text only when the panel is scaled and scaleRecipeText is "true". The
	 * title uses scaled text whenever the panel is scaled.
	 */
	public void showRecipe(Ingredient recipe) {

		boolean displayOriginal = ShoppingList.getPreference("displayOriginalQuantitiesWhenScaled").equals("true");
		boolean convertToWeight = ShoppingList.getPreference("convertVolumeToWeightUnitsWhenScaled").equals("true");
		int weightConversionType = Integer.parseInt(ShoppingList.getPreference("weightUnitConversionTypeWhenScaled"));

		if (scaled && ShoppingList.getPreference("scaleRecipeText").equals("true"))
			setBodyText(recipe.getName(), recipe.getScaledComment(displayOriginal, weightConversionType));
		else
			setBodyText(recipe.getName(), recipe.getComment());

		if (scaled)
			setTitle(recipe.getScaledQuantityText(displayOriginal, convertToWeight, weightConversionType));
		else
			setTitle(recipe.getQuantityText());
	}

	public void setHighlighted(boolean selected) {
	}

	public void showExtras(Ingredient recipe) {
	}

	public void setBodyText(String description, String nutrition) {
		textArea.setText(joinText(description, nutrition));
	}

	/**
	 * An empty nutrition string returns the description unchanged. Otherwise the two are joined
	 * with " -- ". Nutrition must not be null, because equals is called on it.
	 */
	public String joinText(String description, String nutrition) {

		if (nutrition.equals(""))
			return description;
		else
			return new StringBuffer().append(description).append(" -- ").append(nutrition).toString();
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * Disposing the window releases the window that holds this panel.
	 */
	public void close() {
		window.dispose();
	}
}
