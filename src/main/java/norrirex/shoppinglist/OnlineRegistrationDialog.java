/*
 * Modal form that collects a first name, last name, e-mail address and a wants-information choice
 * for online registration, prefilled from settings. The constructor builds and shows the dialog.
 * Because the dialog is modal, the constructor returns only after a button listener has set the
 * confirmed flag and disposed the dialog; callers then read isConfirmed and the getters. Closing
 * the window from its frame does nothing, so the dialog is left through its buttons.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This dialog is used to obtain the user's name and e-mail address for
 * online registration.
 */
public class OnlineRegistrationDialog extends JDialog {
  private JTextField firstNameField, lastNameField, emailField;
  private JCheckBox infoCheckBox;
  /**
   * Stays false unless the OK listener sets it after validation passes; Cancel also sets it to
   * false explicitly.
   */
  private boolean confirmed = false;

  public OnlineRegistrationDialog(JFrame parent) {
    super(parent, ShoppingList.getString("onlineRegistrationTitle"), true);
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    buildUi();
  }

  private void buildUi() {
    GridPanel panel = new GridPanel();
    firstNameField = new JTextField();
    lastNameField = new JTextField();
    emailField = new JTextField(ShoppingList.getSetting("emailFrom"));

    String name = ShoppingList.getSetting("registrationName");
    // The stored name is split at its first space: "Ann Marie Smith" gives first name "Ann" and
    // last name "Marie Smith". A name with no space goes wholly into the last-name field.
    if (name.indexOf(" ") == -1) // If there isn't a space in the name,
      lastNameField.setText(name); // assume it's the last name
    else {
      firstNameField.setText(name.substring(0, name.indexOf(" ")));
      lastNameField
        .setText(name.substring(name.indexOf(" ") + 1, name.length()));
    }

    infoCheckBox = new JCheckBox(
      ShoppingList.getString("regWanstInfoPrompt"),
      true
    );

    GridPanel buttonPanel = new GridPanel();
    JButton cancelButton = new JButton(ShoppingList.getString("cancelButton"));
    cancelButton.addActionListener(new CancelButtonListener(this));

    JButton okButton = new JButton(ShoppingList.getString("OKButton"));
    okButton.addActionListener(new OkButtonListener(this));

    // Both buttons sit in one row with equal weight and fill NONE, so extra width is shared
    // between their cells while each button keeps its own size, Cancel left of OK.
    buttonPanel
      .addComponent(cancelButton, 0, 0, 1, 1, 0, 0, 1, 1, GridBagConstraints.NONE);
    buttonPanel
      .addComponent(okButton, 1, 0, 1, 1, 0, 0, 1, 1, GridBagConstraints.NONE);

    // Prompts go in column 0 with weight 0 and fields in column 1 with weight 1, so widening the
    // dialog stretches only the fields.
    panel
      .addComponent(
        new JLabel(ShoppingList.getString("regFirstNamePrompt")),
        0,
        0,
        1,
        1,
        5,
        5,
        0,
        0,
        GridBagConstraints.HORIZONTAL
      );
    panel
      .addComponent(
        firstNameField,
        1,
        0,
        1,
        1,
        5,
        5,
        1,
        0,
        GridBagConstraints.HORIZONTAL
      );
    panel
      .addComponent(
        new JLabel(ShoppingList.getString("regLastNamePrompt")),
        0,
        1,
        1,
        1,
        5,
        5,
        0,
        0,
        GridBagConstraints.HORIZONTAL
      );
    panel
      .addComponent(
        lastNameField,
        1,
        1,
        1,
        1,
        5,
        5,
        1,
        0,
        GridBagConstraints.HORIZONTAL
      );
    panel
      .addComponent(
        new JLabel(ShoppingList.getString("regEmailPrompt")),
        0,
        2,
        1,
        1,
        5,
        5,
        0,
        0,
        GridBagConstraints.HORIZONTAL
      );
    panel
      .addComponent(
        emailField,
        1,
        2,
        1,
        1,
        5,
        5,
        1,
        0,
        GridBagConstraints.HORIZONTAL
      );
    panel
      .addComponent(
        infoCheckBox,
        0,
        3,
        2,
        1,
        5,
        5,
        0,
        0,
        GridBagConstraints.HORIZONTAL
      );
    panel
      .addComponent(buttonPanel, 0, 4, 2, 1, 10, 10, 0, 1, GridBagConstraints.BOTH);

    getContentPane().add(panel);
    pack();
    pack();

    // Centres the dialog on the point from getScreenCenter using the packed size. This has to come
    // after pack, because the dialog has no size before then.
    Point center = ShoppingList.getScreenCenter();
    setLocation(
      center.x - getSize().width / 2,
      center.y - getSize().height / 2
    );
    // Blocks here until the dialog is disposed, because the dialog was created modal.
    show();
  }

  /**
   * Checks the first name, then the last name, then whether the e-mail contains '@'. It returns
   * the warning for the first failure only; later checks are not reached.
   */
  protected String validateInput() {
    String errorMessage = "";

    if (firstNameField.getText().equals("")) {
      errorMessage = errorMessage + ShoppingList
        .getString("regEmptyFirstNameWarning");
    }
    else if (lastNameField.getText().equals("")) {
      errorMessage = errorMessage + ShoppingList
        .getString("regEmptyLastNameWarning");
    }
    else if (emailField.getText().indexOf('@') == -1) {
      errorMessage = errorMessage + ShoppingList
        .getString("regInvalidEmailWarning");
    }

    return errorMessage; // An empty string denotes valid input
  }

  public String getFirstName() {
    return firstNameField.getText();
  }

  public String getLastName() {
    return lastNameField.getText();
  }

  public String getEmail() {
    return emailField.getText();
  }

  public boolean isInfoRequested() {
    return infoCheckBox.isSelected();
  }

  /**
   * Returns true if user clicked Ok, false if user clicked Cancel.
   */
  public boolean isConfirmed() {
    return this.confirmed;
  }

  /**
   * Static so that the two button listeners can set the private flag. It returns the value it was
   * given.
   */
  static boolean setConfirmed(OnlineRegistrationDialog dialog, boolean confirmed) {
    dialog.confirmed = confirmed;
    return confirmed;
  }
}
