package norrirex.shoppinglist;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * This is a custom JComboBox created so that we can have fixed minimum, 
 * preferred and maximum sizes.
 */
public class FixedWidthComboBox extends JComboBox {
	/**
	 * Fixed for all three sizes. Only the height follows JComboBox's own computation.
	 */
	private int width;
	
	public FixedWidthComboBox(Vector items, int width) {
		super(items);
		this.width = width;
	}
	
	public Dimension getMinimumSize() {
		return new Dimension(width, super.getMinimumSize().height);
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(width, super.getPreferredSize().height);
	}
	
	public Dimension getMaximumSize() {
		return new Dimension(width, super.getMaximumSize().height);
	}
}
