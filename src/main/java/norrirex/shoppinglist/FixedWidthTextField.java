/*
 * A text field whose minimum, preferred and maximum sizes all report the fixed width given at
 * construction, keeping the superclass's height. Layouts that honour these sizes therefore neither
 * stretch nor shrink it horizontally.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JTextField;

public class FixedWidthTextField extends JTextField {
    private int width;

    public FixedWidthTextField(String text, int width) {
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
