/*
 * Tools-menu Show All, bound to menu-shortcut+plus; it expands the editor tree in edit mode,
 * otherwise the list pane's tree.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowAllListener implements ActionListener {

  private final ShoppingPanel panel;

  ShowAllListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
      panel.showAll ();
  }
}
