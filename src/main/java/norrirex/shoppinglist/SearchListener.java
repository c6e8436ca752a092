/*
 * Search button handler; Enter in the search field clicks the same button, so both paths reach the
 * panel's search.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchListener implements ActionListener {

  private final ShoppingPanel panel;

  SearchListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.search ();
  }
}
