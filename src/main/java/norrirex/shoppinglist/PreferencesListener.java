/*
 * Tools-menu Preferences, added only off Mac OS X; it opens the preferences dialog on pane index
 * 0, as the Mac handler does.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreferencesListener implements ActionListener {

  private final ShoppingPanel panel;

  PreferencesListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.showPreferences (0);
  }
}
