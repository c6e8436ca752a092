/*
 * Edit-menu Cut: forwards to the panel's cutText, which cuts from whichever text component holds
 * permanent focus.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CutListener implements ActionListener {

  private final ShoppingPanel panel;

  CutListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.cutText ();
  }
}
