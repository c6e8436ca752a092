/*
 * Edit-menu Paste: forwards to the panel's pasteText, which pastes into the text component holding
 * permanent focus.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasteListener implements ActionListener {

  private final ShoppingPanel panel;

  PasteListener (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.pasteText ();
  }
}
