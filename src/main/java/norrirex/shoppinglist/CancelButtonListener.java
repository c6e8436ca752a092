package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
  private final RegistrationDialog2 dialog;

  CancelButtonListener(RegistrationDialog2 dialog) {
    this.dialog = dialog;
  }

  /**
   * Always records a cancel and closes, with no validation.
   */
  public void actionPerformed(ActionEvent e) {
    RegistrationDialog2.setConfirmed(dialog, false);
    dialog.dispose();
  }
}
