/*
 * File-menu Quit, present only off Mac OS X; it shares the panel's quit path with the toolbar
 * button.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuitListener implements ActionListener {

  private final ShoppingPanel panel;

  QuitListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.quit ();
  }
}
