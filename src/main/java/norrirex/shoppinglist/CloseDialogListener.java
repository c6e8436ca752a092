/*
 * Disposes the dialog passed at construction; the preview adds one of these beside the Print and
 * Send listeners, so those buttons also close the preview.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class CloseDialogListener implements ActionListener {

  JDialog dlg;
  private final ShoppingPanel panel;

  CloseDialogListener (ShoppingPanel panel, JDialog dlg) {
    this.panel = panel;
    this.dlg = dlg;
  }

  public void actionPerformed (ActionEvent e) {
    dlg.dispose ();
  }
}
