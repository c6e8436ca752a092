/*
 * Shows a modal warning dialog titled with the application name, either with the standard OK
 * button or with one caller-supplied button label.
 */
package norrirex.shoppinglist;

import javax.swing.JOptionPane;

/**
 * Modal warning shown at start (trial over, trial version).
 */
public class ErrorDialog {

	public static void showError(String message) {
		JOptionPane.showMessageDialog(null, message, ShoppingList.appName, JOptionPane.WARNING_MESSAGE);
	}

	public static void showError(String message, String buttonLabel) {
		// The one-element options array makes the label both the only button and the initial
		// choice; which button closed the dialog is ignored.
		JOptionPane.showOptionDialog(null, message, ShoppingList.appName, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, new String[] {buttonLabel}, buttonLabel);
	}
}
