/*
 * Shows an item's title in a fixed-width right-aligned label beside wrapped, read-only detail
 * text, both styled from the textColor and textFont settings. The constructor places this panel in
 * its own JWindow, and close disposes that window. As a ListItemView, setItem fills both fields,
 * while highlighting and saving do nothing.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;

	public class ItemTooltip extends GridPanel implements ListItemView {
		private JLabel titleLabel;
		private JTextArea detailArea;
		private int width;
		private JWindow window;
		
		public ItemTooltip(String quantity, String name, String details, int width) {
			this.width = width;
			setOpaque(false);
			detailArea = createTextArea(formatDetail(quantity, details));
			titleLabel = new FixedWidthLabel(name, JLabel.RIGHT, 130);
			Color textColor = Color.decode(ShoppingList.getSetting("textColor"));
			Font textFont = DesktopUtils.createFont(ShoppingList.getSetting("textFontFamily"), Integer.parseInt(ShoppingList.getSetting("textFontStyle")), Integer.parseInt(ShoppingList.getSetting("textFontSize")));
			detailArea.setFont(textFont);
			detailArea.setForeground(textColor);
			titleLabel.setFont(textFont);
			titleLabel.setForeground(textColor);
			addComponentWithAnchor(titleLabel, 0, 0, 1, 1, 5, 0, 0.0, 0.0, 0, 11);
			addComponent(detailArea, 1, 0, 1, 1, 5, 0, 1.0, 0.0, 1);
			window = new JWindow();
			window.getContentPane().add(this);
			// Packing lays the panel out at its fixed width; the height is then set to 500 so that
			// only the width limits the wrapping.
			window.pack();
			// resize height so only the width is constraining
			// resize a lot to omit height constraint
			window.setSize(window.getSize().width, 500);
		}
		
		/**
		 * The width passed to the constructor overrides the layout's width, so the text area wraps
		 * at that width, while the height still comes from the layout.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(width, super.getPreferredSize().height);
		}		

		private JTextArea createTextArea(String text) {
			JTextArea buffer = new JTextArea(text);
			buffer.setEditable(false);
			buffer.setLineWrap(true);
			buffer.setOpaque(false);
			buffer.setWrapStyleWord(true);
			return buffer;
		}

		/**
		 * The detail area gets the category followed by the notes, and the title label gets the
		 * quantity text.
		 */
		public void setItem(ListItem item) {
			setDetails(item.getCategory(), item.getNotes());
			setTitle(item.getQuantityText());
		}

		public void setHighlighted(boolean highlighted) {
			// nothing to do
		}

		public void save(ListItem item) {
		}

		public void setDetails(String quantity, String details) {
			detailArea.setText(formatDetail(quantity, details));
		}

		
		// formats item quantity and notes as 
		// CereaX (quick and easy)
		// where details are put in parentheses after the quantity
		public String formatDetail(String quantity, String details) {
			// Quantity "2 kg" with details "fresh" gives "2 kg (fresh)"; empty details give just
			// "2 kg". Null details throw a NullPointerException.
			return details.equals("") ? quantity : quantity + " (" + details + ")";
		}
		
		public void setTitle(String title) {
			titleLabel.setText(title);
		}

		public void close() {
			window.dispose();
		}
		
	}
