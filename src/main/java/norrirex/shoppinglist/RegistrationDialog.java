/*
 * A modal dialog that asks for a name and a registration number and reports which button closed
 * it. showDialog blocks while the dialog is open, then returns 0 for cancel or closing the window,
 * 1 for a successful register, or 2 for not yet. Register closes the dialog only when the name is
 * non-empty and the registration manager accepts the number; otherwise it warns and stays open.
 * The typed texts remain readable after closing.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class RegistrationDialog extends JDialog {

    private JTextField nameField;
    private JTextField registrationNumberField;
    private JButton cancelButton;
    private JButton registerButton;
    private JButton notYetButton;
    /**
     * Starts at 0, and a failed register never changes it, so closing the window reports the same
     * as cancel.
     */
    private int result = 0;
    private boolean disableNotYet;

    public RegistrationDialog(JFrame frame, boolean disableNotYet) {
        super(frame, ShoppingList.getString("registrationTitle"), true);
        // Disposing on close lets the window's close control end the modal show the same way the
        // buttons do.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.disableNotYet = disableNotYet;
        buildUi();
        pack();

        Point center = ShoppingList.getScreenCenter();
        // Centres the packed dialog on the reported screen centre. For example, a 400 by 200
        // dialog with centre (640, 400) is placed at (440, 300).
        setLocation(center.x - getSize().width / 2, center.y - getSize().height / 2);
    }

    private void buildUi() {
        GridPanel fieldsPanel = new GridPanel();
        nameField = new JTextField(30);
        registrationNumberField = new JTextField(30);
        cancelButton = new JButton(ShoppingList.getString("cancelButton"));
        cancelButton.setToolTipText(ShoppingList.getString("cancelRegistrationTip"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                result = 0;
                dispose();
            }
        });
        registerButton = new JButton(ShoppingList.getString("registerButton"));
        registerButton.setToolTipText(ShoppingList.getString("registerRegistrationTip"));
        registerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Only an exactly empty name is refused, so a name of spaces passes.
                if (nameField.getText().equals("")) {
                    JOptionPane.showMessageDialog(RegistrationDialog.this, ShoppingList.getString("noRegistrationNameWarning"));
                } else if (!ShoppingList.getRegistrationManager().isValid(registrationNumberField.getText())) {
                    JOptionPane.showMessageDialog(RegistrationDialog.this, ShoppingList.getString("registrationNumberInvalidWarning"));
                } else {
                    result = 1;
                    dispose();
                }
            }
        });
        notYetButton = new JButton(ShoppingList.getString("notYetButton"));
        notYetButton.setToolTipText(ShoppingList.getString("notYetRegistrationTip"));
        notYetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                result = 2;
                dispose();
            }
        });

        // When disabled, only cancel, a successful register or closing the window can end the
        // dialog.
        if (disableNotYet) {
            notYetButton.setEnabled(false);
        }

        fieldsPanel.addComponent(new JLabel(ShoppingList.getString("namePrompt")), 0, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
        fieldsPanel.addComponent(nameField, 1, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        fieldsPanel.addComponent(new JLabel(ShoppingList.getString("registrationNumberPrompt")), 0, 1, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
        fieldsPanel.addComponent(registrationNumberField, 1, 1, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);

        GridPanel gridPanel = new GridPanel();
        gridPanel.addComponent(fieldsPanel, 0, 0, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        gridPanel.addComponent(cancelButton, 0, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.NONE);
        gridPanel.addComponent(registerButton, 1, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.NONE);
        gridPanel.addComponent(notYetButton, 2, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.NONE);
        getContentPane().add(gridPanel);
    }

    /**
     * Overrides Component.getName, so asking this dialog for its component name returns the typed
     * name.
     */
    public String getName() {
        return nameField.getText();
    }

    public String getRegistrationNumber() {
        return registrationNumberField.getText();
    }

    public int showDialog() {
        // show() on a modal dialog blocks until dispose, so result is read only after a button or
        // the window close has ended it.
        show();
        return result;
    }
}
