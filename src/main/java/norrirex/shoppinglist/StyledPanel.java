package norrirex.shoppinglist;

import java.awt.Color;

	/**
	 * Displays text with preferred text size, color and font.
	 */
	public class StyledPanel extends PopupPanel {
		
		/**
		 * Creates a panel with given explanation and width.
		 * If framed=true then a frame is drawn around the panel.
		 */
		public StyledPanel(String text, int width, boolean framed) {
			super(text, width, framed);
			// textColor must be a string Color.decode accepts, such as "#FF0000". Font style and
			// size must parse as ints, or NumberFormatException is thrown.
			Color textColor = Color.decode(ShoppingList.getSetting("textColor"));
			setFont(DesktopUtils.createFont(ShoppingList.getSetting("textFontFamily"), Integer.parseInt(ShoppingList.getSetting("textFontStyle")), Integer.parseInt(ShoppingList.getSetting("textFontSize"))));
			setForeground(textColor);
		}
		
	}
