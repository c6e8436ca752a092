package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * The <code>FontSizedPanel</code> is a special panel which has a size equal 
 * to the ascent of a character in a given font, so that content placed beside it 
 * may be centered vertically at all font sizes. It is drawn as a white square 
 * with a lowered bevel border.
 */
public class FontSizedPanel extends JPanel {
	private FontMetrics metrics = null; 
	private int offset; 
	private int leading;
	/** the size of the component (being a square, it is a single integer). */
	private int size;

	public FontSizedPanel(Font myFont){
		super();

		// The overridden setFont below already computes the metrics. The steps after this repeat
		// that work.
		setFont(myFont);
		setOpaque(true);
		setBackground(Color.white);
    	// Both bevel colours come from the textColor setting. Color.decode throws
    	// NumberFormatException if the value is malformed.
    	setBorder(BorderFactory.createBevelBorder(
    			BevelBorder.LOWERED, Color.decode(
    					ShoppingList.getSetting("textColor")), Color.decode( //$NON-NLS-1$
    					ShoppingList.getSetting("textColor")))); //$NON-NLS-1$
	    	
		// An off-screen image provides a Graphics2D, so the metrics are available before the panel
		// is displayed.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// creates a compatible image of arbitrary size, to get font metrics from its graphics
		Graphics2D graphics = ge.createGraphics(ge.getDefaultScreenDevice()
				.getDefaultConfiguration().createCompatibleImage(100, 100));
		graphics.setFont(myFont);
		metrics = graphics.getFontMetrics();
		graphics.dispose();
		offset = 0;
		leading = metrics.getLeading();
	
		// The square side is one less than the font ascent, so an ascent of 13 gives a 12 by 12
		// panel.
		size = metrics.getAscent()-1;
	}
	
	public void setFont(Font f){
		super.setFont(f);

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		
		Graphics2D graphics = ge.createGraphics(ge.getDefaultScreenDevice()
				.getDefaultConfiguration().createCompatibleImage(100, 100));
		graphics.setFont(f);
		metrics = graphics.getFontMetrics();
		graphics.dispose();
		offset = 0;
		leading = metrics.getLeading();

		size = metrics.getAscent()-1;
	}
	
	/**
	 * @return the size of the panel, identical in width and height
	 */
	public Dimension getMinimumSize(){		
		// Minimum, preferred and maximum sizes are equal, so layouts cannot stretch the square.
		return new Dimension(size, size);
	}
	
	public Dimension getPreferredSize(){
		return getMinimumSize();
	}
	
	public Dimension getMaximumSize(){
		return new Dimension(size, size);
	}
}
