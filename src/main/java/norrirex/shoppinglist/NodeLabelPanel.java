/*
 * Shows an item list's name as an HTML label below a vertical gap. The name is plain bold when the
 * list has a checked item and gray bold otherwise. Text and bold flag live in fields, and every
 * setter calls refresh, which rebuilds the markup from both, so they can change in any order.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NodeLabelPanel extends JPanel implements ItemHandler {

    private JLabel label;
    private boolean bold;
    private int topGap;
    private int width;
    private String text;

    /**
     * refresh only needs the label, so it can run before the layout and children are added. topGap
     * becomes a fixed strut above the label.
     */
    public NodeLabelPanel(String text, boolean bold, int topGap, int width) {
        this.bold = bold;
        this.text = text;
        this.topGap = topGap;
        this.width = width;
        setOpaque(false);
        label = new JLabel("");
        refresh();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(topGap));
        add(label);
    }

    public void refresh() {
        String formattedText;

        if (bold) {
            formattedText = boldHtml(text);
        } else {
            formattedText = grayHtml(text);
        }

        label.setText(formattedText);
    }

    private static String boldHtml(String text) {
        return new StringBuffer().append("<HTML><B>").append(text).append("</B></HTML>").toString();
    }

    /**
     * The non-bold state is still bold, only gray. For example, "Milk" becomes <HTML><FONT
     * COLOR='gray'><B>Milk</B></FONT></HTML>.
     */
    private static String grayHtml(String text) {
        return new StringBuffer().append("<HTML><FONT COLOR='gray'><B>").append(text).append("</B></FONT></HTML>").toString();
    }

    public void setLabelFont(Font font) {
        label.setFont(font);
    }

    public void setLabelColor(Color color) {
        label.setForeground(color);
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, super.getPreferredSize().height);
    }

    public void handleItem(ItemList node) {
        setCaption(node.getName());

        if (node.hasCheckedItem()) {
            setBold(true);
        } else {
            setBold(false);
        }
    }

    public void setCaption(String string) {
        text = string;
        refresh();
    }

    public void setBold(boolean flag) {
        bold = flag;
        refresh();
    }
}
