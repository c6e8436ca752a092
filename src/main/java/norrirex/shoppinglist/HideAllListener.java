/*
 * Tools-menu Hide All: the panel collapses the template editor's tree in edit mode and the list
 * pane's tree otherwise.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideAllListener implements ActionListener {

  private final ShoppingPanel panel;

  HideAllListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
      panel.hideAll ();
  }
}
