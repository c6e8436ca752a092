package norrirex.shoppinglist;

import javax.swing.SwingConstants;

/**
 * Transparent fixed-width label.
 *
 */
 public class NarrowLabel extends FixedWidthLabel implements TextTarget {
		
	/**
	 * Builds a transparent label.
	 * @param text text initially displayed.
	 */
	 public NarrowLabel(String text) {
	 	
	 	// Fixed width of 200 pixels, centred text.
	 	super(text, SwingConstants.CENTER, 200);
	 	setOpaque(false);
	 }

}
