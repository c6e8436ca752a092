/*
 * A fixed-size Swing Icon whose fill color can still change after construction. setColor only
 * stores the new value, and paintIcon reads it each time Swing paints, so the owning component
 * must be repainted to show the change.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

// icon drawing a filled color box with a black outline
    class ColorSwatchIcon implements Icon {
        ColorSwatchIcon (int w, int h, Color c) {
        	width = w;
        	height = h;
            color = c;
        }
        public void setColor (Color c) {
        	color = c;
        }
        public Color getColor () {
        	return color;
        }
        public int getIconHeight() { return height; }
        public int getIconWidth() { return width; }
        public void paintIcon (Component c, Graphics g, int x, int y) {
            Color currentColor = g.getColor();
            g.setColor(color);
            g.fillRect(x, y, width, height);
            g.setColor(Color.black);
            // drawRect covers one pixel more than its width and height, so subtracting 1 keeps the
            // outline inside the bounds the icon reports.
            g.drawRect(x, y, width - 1, height - 1);
            // Restores the caller's color so later painting with the same Graphics is unaffected.
            g.setColor(currentColor);
        }
        int height;
        int width;
        Color color;
    }
