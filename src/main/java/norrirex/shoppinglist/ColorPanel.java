/*
 * Plain opaque panel filled with one background colour. Its minimum, preferred and maximum widths
 * are all pinned to the width given at construction, while the heights come from JPanel.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class ColorPanel extends JPanel {
	int width;
	
	public ColorPanel(int width, Color bgColor) {
		super();
		setBackground(bgColor);
		setOpaque(true);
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
