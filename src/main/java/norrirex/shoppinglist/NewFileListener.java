/*
 * File-menu New: the panel ends list editing, then calls the list pane's confirmReload.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewFileListener implements ActionListener {

  private final ShoppingPanel panel;

  NewFileListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.newFile ();
  }
}
