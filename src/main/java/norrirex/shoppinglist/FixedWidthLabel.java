package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * This class is a custom JLabel created so that we can have labels with a fixed minimum, preferred, 
 * and maximum size.
 */
public class FixedWidthLabel extends JLabel {
	/**
	 * Used as the minimum, preferred and maximum width alike. Only the height comes from JLabel,
	 * so layouts cannot resize the label horizontally.
	 */
	private int width;
	
	public FixedWidthLabel(String text, int align, int width) {
		super(text, align);
		this.width = width;
	}
	
	public FixedWidthLabel(String text, int width) {
		super(text);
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
