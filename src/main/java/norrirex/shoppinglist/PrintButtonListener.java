/*
 * Print button inside the preview dialog; it calls the same panel print as the Print action, while
 * a second listener closes the preview.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintButtonListener implements ActionListener {

  private final ShoppingPanel panel;

  PrintButtonListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.print ();
  }
}
