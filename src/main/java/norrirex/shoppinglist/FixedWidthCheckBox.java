/*
 * Check box whose minimum, preferred and maximum widths all equal the constructor width, while
 * each height still comes from the superclass.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JCheckBox;

public class FixedWidthCheckBox extends JCheckBox {
    // Class that causes a check box to ignore horizontally stretching.
    
    private int width;
    
    public FixedWidthCheckBox(String text, int width) {
        super(text);
        this.width = width;
    }
    
    /**
     * Returning the same width for all three sizes stops layouts that honour minimum and maximum
     * from narrowing the box as well as widening it.
     */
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
