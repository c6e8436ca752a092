/*
 * Send button inside the preview dialog; it calls the panel's sendEmail, while a second listener
 * closes the preview.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendButtonListener implements ActionListener {

  private final ShoppingPanel panel;

  SendButtonListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.sendEmail ();
  }
}
