package norrirex.shoppinglist;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JWindow;

	/**
	 * A text area of given width which is drawn with a line border
	 * and opaque when framed, or transparent with an empty border otherwise.
	 */
	public class PopupPanel extends WidthTextArea {
		
		/**
		 * Creates a panel with given explanation and width.
		 * If framed=true then a frame is drawn around the panel.
		 */
		public PopupPanel(String text, int width, boolean framed) {
			super(text, width, !framed);
			if (!framed) {
				setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
				setOpaque(false);
			} else {
				setBorder(BorderFactory.createLineBorder(Color.black));
				setOpaque(true);
			}
			// resize height so only the width is constraining
			JWindow tempWindow = new JWindow();
			tempWindow.getContentPane().add(this);
			tempWindow.pack();
			// resize a lot to omit height constraint
			tempWindow.setSize(tempWindow.getSize().width, 500);
			tempWindow.dispose();
		}
		
	}
