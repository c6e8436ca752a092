/*
 * Accepts empty text or any number the default-locale NumberFormat can parse, rewriting the field
 * into formatted form; for example, "1.50" becomes "1.5" where a period is the decimal mark.
 */
package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

	public class NumberVerifier extends InputVerifier {
		static private NumberFormat numberFormat = NumberFormat.getInstance();
		
		public boolean verify(JComponent input) {
			JTextField textField = (JTextField) input;
			if (textField.getText().equals("")) {
				return true;
			}
			try {
				double value = numberFormat.parse(textField.getText()).doubleValue();
				textField.setText(numberFormat.format(value));
				return true;
			} catch (ParseException pe) {
				return false;
			}
		}
	}
