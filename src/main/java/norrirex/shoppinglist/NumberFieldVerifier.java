/*
 * An input verifier for text fields that accepts text the default-locale number format can parse
 * and rewrites the field in that format. With rejectZero set, a zero value is refused after a
 * warning dialog.
 */
package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NumberFieldVerifier extends InputVerifier {
    private static NumberFormat numberFormat = NumberFormat.getInstance();
    private boolean rejectZero;

    public NumberFieldVerifier() {
        rejectZero = false;
    }

    public boolean verify(JComponent c) {
        JTextField field = (JTextField) c;

        try {
            // parse reads only a leading number, so "12abc" passes and becomes "12". A US-locale
            // "1234.56789" becomes "1,234.568". A non-numeric start returns false, and the tree
            // keeps focus in the field.
            Number number = numberFormat.parse(field.getText());
            double value = number.doubleValue();

            if (rejectZero && value == 0.0D) {
                JOptionPane.showMessageDialog(null, ShoppingList.getString("fieldCannotBeZeroMsg"));
                return false;
            } else {
                field.setText(numberFormat.format(value));
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
    }
}
