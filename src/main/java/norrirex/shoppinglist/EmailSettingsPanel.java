/*
 * Builds the outgoing mail settings form and writes it back to the application's settings. The
 * constructor lays out rows top to bottom on the parent's grid and seeds each field from
 * ShoppingList settings. save() later copies the fields back and persists them. Encoding choices
 * come from the "encoding" resource bundle, filtered to charsets this JVM supports. Parallel
 * arrays tie each combo index to its display text and charset name.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EmailSettingsPanel extends SavablePanel {

    /**
     * Loaded once for the default locale. A key ending in Loc names a charset, and the same prefix
     * ending in Item gives its display text.
     */
    protected static final ResourceBundle encodingBundle = ResourceBundle.getBundle("encoding", Locale.getDefault());

    private JTextField smtpServerField;
    private JTextField emailFromField;
    private JTextField emailToField;
    private JTextField emailSubjectField;
    private JTextField lineWidthField;
    private JRadioButton plainTextButton;
    private JRadioButton htmlButton;
    private JComboBox encodingCombo;
    /**
     * Sorted key prefixes, one per supported charset. Combo index i maps to encodingKeys[i - 1],
     * because index 0 is the default entry.
     */
    private Object[] encodingKeys;
    private String[] encodingItems;
    private String[] encodingLocales;

    /**
     * Next free grid row. A call that ends a row post-increments it, while components sharing a
     * row pass it unchanged.
     */
    private int gridRow;

    public EmailSettingsPanel() {
        buildLayout();
    }

    private void buildLayout() {
        gridRow = 0;
        addComponent(new JLabel(" "), 0, gridRow++, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        addServerFields();
        addComponent(new JLabel(" "), 0, gridRow++, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        addFormatFields();
        addComponent(new JLabel(" "), 0, gridRow++, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        addEncodingFields();
        // The last filler has vertical weight 1.0, so spare height collects below the form instead
        // of spreading the rows apart.
        addComponent(new JLabel(""), 0, gridRow++, 3, 1, 5, 5, 0.0, 1.0, GridBagConstraints.HORIZONTAL);
    }

    private void addServerFields() {
        addComponentWithAnchor(new JLabel(ShoppingList.getString("SMTPServeurPrompt"), SwingConstants.RIGHT), 0, gridRow, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        smtpServerField = new JTextField(ShoppingList.getSetting("SMTPServer"), 20);
        addComponent(smtpServerField, 1, gridRow++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        addComponentWithAnchor(new JLabel(ShoppingList.getString("fromPrompt"), SwingConstants.RIGHT), 0, gridRow, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        emailFromField = new JTextField(ShoppingList.getSetting("emailFrom"), 20);
        addComponent(emailFromField, 1, gridRow++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        addComponentWithAnchor(new JLabel(ShoppingList.getString("defaultToPrompt"), SwingConstants.RIGHT), 0, gridRow, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        emailToField = new JTextField(ShoppingList.getSetting("emailTo"), 20);
        addComponent(emailToField, 1, gridRow++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        addComponentWithAnchor(new JLabel(ShoppingList.getString("defaultSubjectPrompt"), SwingConstants.RIGHT), 0, gridRow, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        emailSubjectField = new JTextField(ShoppingList.getSetting("emailSubject"), 20);
        addComponent(emailSubjectField, 1, gridRow++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
    }

    private void addFormatFields() {
        addComponentWithAnchor(new JLabel(ShoppingList.getString("emailFormatPrompt"), SwingConstants.RIGHT), 0, gridRow, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);

        plainTextButton = new JRadioButton(ShoppingList.getString("plainTextButton"));
        htmlButton = new JRadioButton(ShoppingList.getString("HTMLButton"));
        lineWidthField = new JTextField(ShoppingList.getSetting("emailWidth"), 3);

        // Only an exact "HTML" setting selects HTML. Any other value selects plain text, and the
        // width field stays editable only in that case.
        if (ShoppingList.getSetting("emailFormat").equals("HTML")) {
            htmlButton.setSelected(true);
            lineWidthField.setEnabled(false);
        } else {
            plainTextButton.setSelected(true);
        }

        // Each format button gets a listener bound to the width field: false for HTML and true for
        // plain text, matching the initial state set above.
        htmlButton.addActionListener(new ToggleEnabledListener(lineWidthField, false));
        plainTextButton.addActionListener(new ToggleEnabledListener(lineWidthField, true));

        ButtonGroup group = new ButtonGroup();
        group.add(plainTextButton);
        group.add(htmlButton);

        addComponentWithAnchor(htmlButton, 1, gridRow++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        addComponentWithAnchor(plainTextButton, 1, gridRow, 2, 1, 5, 5, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        addComponent(new JLabel(ShoppingList.getString("lineLengthPrompt"), SwingConstants.RIGHT), 2, gridRow, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
        addComponentWithAnchor(lineWidthField, 3, gridRow++, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
    }

    private void addEncodingFields() {
        Vector vector = new Vector();
        Enumeration keys = encodingBundle.getKeys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            // Keeps keys ending in Loc whose value is a supported charset, then strips the suffix
            // so the prefix can be rejoined with Item or Loc.
            if (key.endsWith("Loc") && Charset.isSupported(encodingBundle.getString(key))) {
                vector.add(key.substring(0, key.length() - "Loc".length()));
            }
        }

        // Bundle key enumeration order is unspecified, so sorting gives the combo a stable
        // alphabetical order.
        Collections.sort(vector);
        encodingKeys = vector.toArray();
        // index 0 is reserved for the default encoding
        encodingItems = new String[encodingKeys.length + 1];
        encodingLocales = new String[encodingKeys.length + 1];

        int selectedIndex = 0;
        String encoding = ShoppingList.getSetting("encoding");

        // Fills slots 1 to n from the sorted prefixes. For example, with supported prefixes A and
        // B, slot 1 holds A's Item text and Loc charset, and slot 2 holds B's.
        for (int i = 1; i < encodingKeys.length + 1; i++) {
            String key = (String) encodingKeys[i - 1];
            encodingItems[i] = encodingBundle.getString(key + "Item");

            String locale = encodingBundle.getString(key + "Loc");
            encodingLocales[i] = locale;

            // Preselects the entry whose charset equals the stored setting. With no match, the
            // default entry at index 0 stays selected.
            if (encodingBundle.getString(key + "Loc").equals(encoding)) {
                selectedIndex = i;
            }
        }

        encodingItems[0] = ShoppingList.getString("defaultEncodingItem");
        encodingLocales[0] = ShoppingList.getString("defaultEncoding");
        encodingCombo = new JComboBox(encodingItems);
        encodingCombo.setSelectedIndex(selectedIndex);

        addComponentWithAnchor(new JLabel(ShoppingList.getString("chooseCharacterEncodingPrompt")), 0, gridRow++, 2, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        addComponentWithAnchor(encodingCombo, 0, gridRow++, 2, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.CENTER);
    }

    public void save() {
        ShoppingList.setSetting("SMTPServer", smtpServerField.getText());
        ShoppingList.setSetting("emailFrom", emailFromField.getText());
        ShoppingList.setSetting("emailTo", emailToField.getText());
        ShoppingList.setSetting("emailSubject", emailSubjectField.getText());

        // The width is only considered in plain mode. Saving in HTML mode leaves the stored width
        // as it was.
        if (htmlButton.isSelected()) {
            ShoppingList.setSetting("emailFormat", "HTML");
        } else {
            ShoppingList.setSetting("emailFormat", "plain");

            try {
                // The parse only validates, and the raw text is stored. So " 40" is rejected,
                // while "040" is kept as typed.
                Integer.parseInt(lineWidthField.getText());
                ShoppingList.setSetting("emailWidth", lineWidthField.getText());
            } catch (NumberFormatException e) {
                // keep the stored width when the text is not a number
            }
        }

        int index = encodingCombo.getSelectedIndex();

        // A chosen charset is stored by name. The default entry at index 0 removes the setting
        // instead of storing a name.
        if (index > 0) {
            ShoppingList.setSetting("encoding", encodingLocales[index]);
        } else {
            ShoppingList.removeSetting("encoding");
        }

        ShoppingList.saveSettings();
    }
}
