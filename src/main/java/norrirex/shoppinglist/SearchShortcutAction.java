/*
 * Enter-key action of the search field: clicking the search button runs that button's own
 * listeners, so Enter searches exactly as a mouse click does.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

class SearchShortcutAction extends AbstractAction {

  private final JButton button;
  private final ShoppingPanel panel;

  SearchShortcutAction (ShoppingPanel panel, JButton button) {
    this.panel = panel;
    this.button = button;
  }

  public void actionPerformed (ActionEvent e) {
    button.doClick ();
  }
}
