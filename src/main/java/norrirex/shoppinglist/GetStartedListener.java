/*
 * Opens the help window on toGetStarted.html, read from the doc folder under the working
 * directory.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GetStartedListener implements ActionListener {

  private final ShoppingPanel panel;

  GetStartedListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.showHelp ("toGetStarted.html");
  }
}
