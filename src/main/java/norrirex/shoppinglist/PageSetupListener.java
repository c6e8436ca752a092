/*
 * File-menu Page Setup: the panel keeps the chosen page format and reuses it in later print runs.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PageSetupListener implements ActionListener {

  private final ShoppingPanel panel;

  PageSetupListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.pageSetup ();
  }
}
