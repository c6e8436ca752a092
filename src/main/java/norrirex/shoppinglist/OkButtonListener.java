/*
 * OK handler for the registration dialog. It closes the dialog as confirmed only when validation
 * returns an empty message; otherwise it shows the warning and leaves the dialog open.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class OkButtonListener implements ActionListener {
  private final OnlineRegistrationDialog dialog;

  OkButtonListener(OnlineRegistrationDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    String error = dialog.validateInput();
    if (error.equals(""))  // A blank message denotes that there was no error
    {
      OnlineRegistrationDialog.setConfirmed(dialog, true);
      dialog.dispose();
    }
    else {
      JOptionPane.showMessageDialog(dialog, error);
    }
  }
}
