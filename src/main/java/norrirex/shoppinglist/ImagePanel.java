/*
 * Panel that loads an image file in its constructor and waits for the load to finish. It then
 * sizes itself to the image plus its insets and draws the image at the top-left corner inside
 * those insets.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

public class ImagePanel extends JPanel implements ImageObserver {
    protected Image image;

    public ImagePanel(String filename) {
        MediaTracker tracker;

        image = Toolkit.getDefaultToolkit().getImage(filename);
        tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        // Blocks until loading ends, successfully or not; an interruption is ignored, so the image
        // may still be incomplete when sizes are asked for.
        try {
            tracker.waitForAll();
        } catch (InterruptedException e) {
        }
    }

    public Dimension getMinimumSize() {
        // A width or height of -1 means the dimensions are not yet known, for example after a
        // failed load, so the panel falls back to its normal size. Otherwise, a 100x50 image with
        // 2-pixel insets on every side gives 100+2+2+1 by 50+2+2+1, that is 105x55.
        return image.getWidth(this) == -1 || image.getHeight(this) == -1 ?
            super.getMinimumSize() :
            new Dimension(image.getWidth(null) + getInsets().left
                + getInsets().right + 1,
                image.getHeight(null) + getInsets().bottom
                + getInsets().top + 1);
    }

    /**
     * Preferred size equals minimum size, so a layout gives the image exactly its own area.
     */
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    /**
     * Passing this as observer lets the panel be repainted as further image data arrives.
     */
    public void paint(Graphics g) {
        super.paint(g);
        g.drawImage(image, getInsets().left, getInsets().top, this);
    }
}
