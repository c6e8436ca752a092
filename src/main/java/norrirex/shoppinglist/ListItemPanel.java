package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JTextArea;
import javax.swing.JWindow;

/**
 * One row that shows an item's name and saved comment.
 */
public class ListItemPanel extends GridPanel implements SelectableView {

    private int       width;
    private JTextArea titleArea;
    private JTextArea detailArea;
    /**
     * Color.decode throws NumberFormatException if the setting is not a number.
     */
    private Color     selectedColor = Color.decode(ShoppingList.getSetting("backgroundLineColor"));
    private Color     normalColor   = Color.white;

    /**
     * @param title1    the item name
     * @param title2    the item comment
     */
    public ListItemPanel(String title1, String title2, int width) {
        super();
        this.width = width;

        // Only the detail area has horizontal weight 1.0, so it takes all extra width. The title
        // and the column 0 panel keep their preferred width.
        titleArea = new WidthTextArea(title1, 130, true);
        titleArea.setOpaque(false);
        detailArea = createTextArea(title2);
        detailArea.setOpaque(false);
        Color color = Color.decode(ShoppingList.getSetting("textColor"));
        Font font = DesktopUtils.createFont(ShoppingList.getSetting("textFontFamily"), 
                                           Integer.parseInt(ShoppingList.getSetting("textFontStyle")), 
                                           Integer.parseInt(ShoppingList.getSetting("textFontSize")));

        titleArea.setFont(font);
        titleArea.setForeground(color);
        detailArea.setFont(font);
        detailArea.setForeground(color);

        addComponentWithAnchor(new FontSizedPanel(font), 0, 0, 1, 1, 3, 3, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.NORTH);
        addComponentWithAnchor(titleArea,                1, 0, 1, 1, 3, 3, 0.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH);
        addComponentWithAnchor(detailArea,               4, 0, 1, 1, 3, 3, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH);

        // lay the panel out once in a hidden window of fixed height
        JWindow window = new JWindow();
        // Adding the panel to the window gives it a parent, so pack can compute its size. Adding
        // the panel to another container later takes it out of this window.
        window.getContentPane().add(this);
        window.pack();
        window.setSize(window.getSize().width, 500);
        // The sizes stay with the panel; the window's native resources are released.
        window.dispose();
    }

    private JTextArea createTextArea(String text) {
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        return textArea;
    }

    public Dimension getPreferredSize() {
        // Width is fixed by the constructor argument; only the height follows the layout.
        return new Dimension(width, super.getPreferredSize().height);
    }

    //
    // interface methods SelectableView
    //

    public void showNode(ItemNode item) {
        setTitle(item.getName());
        // Shows the saved comment, not any unsaved edit.
        setDetail(item.getSavedComment());
    }

    public void setTitle(String title) {
        titleArea.setText(title);
    }

    public void setDetail(String detail) {
        detailArea.setText(detail);
    }

    /**
     * Sets selected status to indicate a unsaved comment.
     *
     * @param isCustom  <code>true</code> sets a colored background,  <code>false</code> sets the normal background
     */
    public void setOpaqueIfCustom(boolean isCustom) {
        if (isCustom) {
            this.setBackground(selectedColor);
        }
        else {
            this.setBackground(normalColor);
        }
    }

    /**
     * Does nothing.
     *
     * @param isMarked  ignored
     */
    public void setOpaqueIfDefault(boolean isMarked) {
        // do nothing		
    }

}
