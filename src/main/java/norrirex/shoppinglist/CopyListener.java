/*
 * Edit-menu Copy: forwards to the panel's copyText, which copies from whichever text component
 * holds permanent focus.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyListener implements ActionListener {

  private final ShoppingPanel panel;

  CopyListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.copyText ();
  }
}
