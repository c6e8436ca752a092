/*
 * Cancel handler for the registration dialog. It records that the user did not confirm, then
 * disposes the dialog, which ends its modal wait.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
  private final OnlineRegistrationDialog dialog;

  CancelButtonListener(OnlineRegistrationDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    OnlineRegistrationDialog.setConfirmed(dialog, false);
    dialog.dispose();
  }
}
