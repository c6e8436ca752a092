/*
 * Toolbar Quit button; the panel exits only after the editor and list pane agree to close.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuitButtonListener implements ActionListener {

  private final ShoppingPanel panel;

  QuitButtonListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.quit ();
  }
}
