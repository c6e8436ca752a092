/*
 * Forwards an About menu click to the panel's showAbout, which ends list editing and shows the
 * shared version window.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutListener implements ActionListener {

  private final ShoppingPanel panel;

  AboutListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.showAbout ();
  }
}
