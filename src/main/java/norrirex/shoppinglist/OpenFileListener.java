/*
 * File-menu Open: the panel ends list editing, then lets the list pane confirm and open a file.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenFileListener implements ActionListener {

  private final ShoppingPanel panel;

  OpenFileListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.openFile ();
  }
}
