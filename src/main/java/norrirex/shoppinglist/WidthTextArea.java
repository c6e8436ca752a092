/*
 * A text area whose minimum, preferred and maximum widths are all pinned to the constructor width
 * while the heights come from the superclass. With nobox set, it becomes read-only and wraps lines
 * at word boundaries.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 * Represents a JTextArea with a fixed width (the heigth may change). 
 */
public class WidthTextArea extends JTextArea {
	private int width;
	
	public WidthTextArea(String text, int width, boolean nobox) {
		super(text);
		this.width=width;
		if (nobox) {
			setEditable(false);
			setLineWrap(true);
			setWrapStyleWord(true);
		}
	}
	
	 public Dimension getMinimumSize() {
		 return new Dimension(width, super.getPreferredSize().height);
	}
	 
	 public Dimension getPreferredSize () {
		 return new Dimension(width, super.getPreferredSize().height);
	}
	 
	 public Dimension getMaximumSize () {
		 return new Dimension(width, super.getMaximumSize().height);
	}
}
