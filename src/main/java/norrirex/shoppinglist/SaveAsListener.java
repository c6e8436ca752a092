/*
 * File-menu Save As, bound to menu-shortcut+Shift+S; the list pane picks the new file after
 * editing ends.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveAsListener implements ActionListener {

  private final ShoppingPanel panel;

  SaveAsListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.saveAs ();
  }
}
