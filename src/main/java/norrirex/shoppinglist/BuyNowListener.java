/*
 * Handles the toolbar Buy Now button by calling the static BuyNowAction.openUpgradePage.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BuyNowListener implements ActionListener {

  private final ShoppingPanel panel;

  BuyNowListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
      BuyNowAction.openUpgradePage ();
  }
}
