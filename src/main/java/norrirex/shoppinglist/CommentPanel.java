/*
 * Shows a titled block of wrapped comment text, styled from ShoppingList settings, whose width
 * stays at the value given to the constructor. The title bar, body area and bottom spacer are only
 * placed in the panel while the text is non-empty, both at construction and again in setText. The
 * panel's height comes from whatever children are currently laid out.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CommentPanel extends JPanel implements TextTarget {
  private NodeLabelPanel titleBar;
  private WidthTextArea bodyArea;
  private JLabel spacerLabel;
  /**
   * Construction width reported by both size overrides and passed to the title bar and body area,
   * so the panel is never stretched horizontally by its layout.
   */
  private int width;

  public CommentPanel(String comment, int prefWidth) {
    Color textColor;
    Font titleFont, bodyFont;

    this.width = prefWidth;
    setOpaque(false);
    setLayout(new BorderLayout());

    titleBar = new NodeLabelPanel(ShoppingList.getSetting("commentTitle"), true, 5, width);
    bodyArea = new WidthTextArea(comment, width, true);
    spacerLabel = new JLabel(" ");
    // An empty comment leaves the panel with no children, so it takes no vertical space until
    // setText gives it text.
    if (!comment.equals("")) {
      add(titleBar, BorderLayout.NORTH);
      add(bodyArea, BorderLayout.CENTER);
      add(new JLabel(" "), BorderLayout.SOUTH);
    }
    // The colour setting must be a string Color.decode accepts, and the style and size settings
    // must parse as integers, or construction throws NumberFormatException.
    textColor = Color.decode(ShoppingList.getSetting("textColor"));
    titleFont = DesktopUtils.createFont(ShoppingList.
        getSetting("subtitleFontFamily"),
        Integer.parseInt(ShoppingList.getSetting("subtitleFontStyle")),
        Integer.parseInt(ShoppingList.getSetting("subtitleFontSize")));
    bodyFont = DesktopUtils.createFont(ShoppingList.
        getSetting("textFontFamily"),
        Integer.parseInt(ShoppingList.getSetting("textFontStyle")),
        Integer.parseInt(ShoppingList.getSetting("textFontSize")));
    titleBar.setLabelFont(titleFont);
    titleBar.setLabelColor(textColor);
    bodyArea.setFont(bodyFont);
    bodyArea.setForeground(textColor);
  }

  /**
   * Minimum and preferred sizes share the preferred height of the current children, so a parent
   * layout cannot shrink the block below its text.
   */
  public Dimension getMinimumSize() {
    return new Dimension(width, super.getPreferredSize().height);
  }

  public Dimension getPreferredSize() {
    return new Dimension(width, super.getPreferredSize().height);
  }

  /**
   * The body text is updated even when empty so it is current if the panel is filled again later.
   */
  public void setText(String text) {
    bodyArea.setText(text);
    // Children are removed first so that going from empty to non-empty, or back, never leaves
    // stale or doubled components; revalidate and repaint then redo the layout of a panel that may
    // already be on screen.
    removeAll();
    if (!text.equals("")) {
      add(titleBar, BorderLayout.NORTH);
      add(bodyArea, BorderLayout.CENTER);
      add(spacerLabel, BorderLayout.SOUTH);
    }
    revalidate();
    repaint();
  }
}
