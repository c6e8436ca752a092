/*
 * Tools-menu list toggle: reads the panel's longListMode to pick the other view; the called method
 * flips the flag and swaps the item's text for the next click.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleListListener implements ActionListener {

  private final ShoppingPanel panel;

  ToggleListListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    if (ShoppingPanel.isLongList (panel)) {
      panel.showShortList ();
    } else {
      panel.showLongList ();
    }
  }
}
