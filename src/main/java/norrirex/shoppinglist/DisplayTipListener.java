/*
 * Help-menu item that shows the next tip; the panel creates the tip dialog on first use and reuses
 * it.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisplayTipListener implements ActionListener {

  private final ShoppingPanel panel;

  DisplayTipListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.displayTip ();
  }
}
