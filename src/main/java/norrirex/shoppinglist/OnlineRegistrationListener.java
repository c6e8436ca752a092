/*
 * Help-menu online registration; passing false makes the cancel and failure messages advise manual
 * registration rather than registering again.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OnlineRegistrationListener implements ActionListener {

  private final ShoppingPanel panel;

  OnlineRegistrationListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.registerOnline (false);
  }
}
