/*
 * Bound to menu-shortcut+Shift+K anywhere in the panel's window; the panel asks for confirmation,
 * renumbers duplicate list and item ids, then exits.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetPreferencesAction extends AbstractAction {

  private final ShoppingPanel panel;

  ResetPreferencesAction (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.resetPreferences ();
  }
}
