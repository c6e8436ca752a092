/*
 * Lets the user set family, size and style for the title, subtitle and body text, plus a text
 * color and a line background color, starting from the stored ShoppingList settings. Any change to
 * a box, a size field or a color button calls refreshPreview, which builds fonts from the current
 * controls and reinstalls the cell renderer of a small sample tree. A separate FieldListener on
 * each size field puts back the earlier text when the entry does not parse as an int.
 * restoreDefaults resets only the controls, and save writes them back through
 * ShoppingList.setSetting before calling saveSettings.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

// Settings panel for the title, subtitle and text fonts and the print colors, with a live preview.
@SuppressWarnings("unchecked")
public class FontSettingsPanel extends SavablePanel {
	private JComboBox  titleFamilyBox;
	private JComboBox  subtitleFamilyBox;
	private JComboBox  textFamilyBox;
	private JTextField titleSizeField;
	private JTextField subtitleSizeField;
	private JTextField textSizeField;
	private JComboBox  titleStyleBox;
	private JComboBox  subtitleStyleBox;
	private JComboBox  textStyleBox;
	private JButton    textColorButton;
	private JButton    backgroundColorButton;
	private JButton    resetButton;
	private PreviewPanel      preview;

	public FontSettingsPanel () {
		super();
		// The preview must exist before buildLayout, because the listeners and the closing
		// refreshPreview call use it. refreshPreview can only run after buildLayout has created
		// the controls it reads.
		preview = new PreviewPanel();
		buildLayout();
	}

	private void buildLayout () {
		int y =0;
		String [] fontFamilies;

		// getAvailableFontFamilyNames() can throw on some installations; fall back to
		// collecting the families of getAllFonts(), skipping fonts whose family cannot be read.
		try {
			fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		} catch (Exception ex) {
			System.err.println("Exception in GraphicsEnvironment.getAvailableFontFamilyNames() caught.");
			try {
				Font [] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
				Vector<String> fontVector = new Vector<String>();
				for (int i = 0; i < allFonts.length; ++i) {
					try {
						if (!fontVector.contains(allFonts[i].getFamily())) {
							fontVector.add(allFonts[i].getFamily());
						}
					} catch (Exception ex2) { System.err.println("Exception in Font.getFamily() caught: not a valid font for Java. Will not be added.");
					}
				}
				// add the standard logical font families
				if (!fontVector.contains("Serif"))	
						fontVector.add("Serif");
				if (!fontVector.contains("SansSerif"))	
						fontVector.add("SansSerif");
				if (!fontVector.contains("Monospaced"))	
						fontVector.add("Monospaced");
				if (!fontVector.contains("Dialog"))	
						fontVector.add("Dialog");
				if (!fontVector.contains("DialogInput"))	
						fontVector.add("DialogInput");
				Collections.sort(fontVector);
				fontFamilies = new String [fontVector.size()];
				fontFamilies = fontVector.toArray(fontFamilies);
			} catch (Exception ex3) { System.err.println("Exception in GraphicsEnvironment.getAllFonts caught: some fonts are not valid in Java. Will add instead a limited number of standard fonts.");
				fontFamilies = new String[] {
					"Al Bayan",
					"American Typewriter",
					"Apple Chancery",
					"Apple LiGothic",
					"Apple LiSung",
					"AppleGothic",
					"AppleMyungjo",
					"Arial",
					"Arial Black",
					"Arial Narrow",
					"Arial Rounded MT Bold",
					"Baskerville",
					"Bastion",
					"Big Caslon",
					"Capitals",
					"Century Gothic",
					"Century Oldstyle",
					"Charcoal",
					"Charcoal CY",
					"Chicago",
					"Cochin",
					"Comic Sans MS",
					"Copperplate",
					"Copperplate Gothic Bold",
					"Copperplate Gothic Light",
					"Courier",
					"Courier CE",
					"Courier New",
					"Curlz MT",
					"Default",
					"Dialog",
					"DialogInput",
					"Didot",
					"Edwardian Script ITC",
					"Futura",
					"Gadget",
					"Geneva",
					"Geneva CE",
					"Geneva CY",
					"Georgia",
					"Gill Sans",
					"Helvetica",
					"Helvetica CY",
					"Helvetica Neue",
					"Herculanum",
					"Hoefler Text",
					"Impact",
					"Lucida Bright",
					"Lucida Grande",
					"Lucida Handwriting",
					"Lucida Sans",
					"Lucida Sans Typewriter",
					"Monaco",
					"Monaco CY",
					"Monospaced",
					"New York",
					"Nuptial Script",
					"Optima",
					"Palatino",
					"Papyrus",
					"Sand",
					"SansSerif",
					"Seoul",
					"Serif",
					"Skia",
					"Techno",
					"Textile",
					"Times",
					"Times CE",
					"Times CY",
					"Times New Roman",
					"Times OE",
					"Trebuchet MS",
					"Verdana",
					"Woodtype Ornaments",
					"Zapfino",
				};
			}
		}
		Vector fontList = new Vector();
		for (int i=0; i < fontFamilies.length; i++)				
		    fontList.add (fontFamilies [i]);
		// getSelectedIndex returns -1 when the selected item is not one of the listed families,
		// and the ShoppingList default family is tried then.
		titleFamilyBox = new JComboBox(fontList);
		titleFamilyBox.setSelectedItem(ShoppingList.getSetting("titleFontFamily"));
		if (titleFamilyBox.getSelectedIndex()==-1) titleFamilyBox.setSelectedItem(ShoppingList.titleFamily);
		subtitleFamilyBox = new JComboBox(fontList);
		subtitleFamilyBox.setSelectedItem(ShoppingList.getSetting("subtitleFontFamily"));
		if (subtitleFamilyBox.getSelectedIndex()==-1) subtitleFamilyBox.setSelectedItem(ShoppingList.subtitleFamily);
		textFamilyBox = new JComboBox(fontList);
		textFamilyBox.setSelectedItem(ShoppingList.getSetting("textFontFamily"));
		if (textFamilyBox.getSelectedIndex()==-1) textFamilyBox.setSelectedItem(ShoppingList.textFamily);
		
		// refreshPreview at the end of buildLayout passes this text to Integer.parseInt, so the
		// stored size must be an integer string.
		titleSizeField = new FixedWidthTextField(ShoppingList.getSetting("titleFontSize"), 50);
		titleSizeField.setInputVerifier(new NumberFieldVerifier());
		titleSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
		subtitleSizeField = new FixedWidthTextField(ShoppingList.getSetting("subtitleFontSize"), 50);
		subtitleSizeField.setInputVerifier(new NumberFieldVerifier());
		subtitleSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
		textSizeField = new FixedWidthTextField(ShoppingList.getSetting("textFontSize"), 50);
		textSizeField.setInputVerifier(new NumberFieldVerifier());
		textSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// The order here must match toStyle and toIndex: index 0 is plain, 1 is bold and 2 is
		// italic.
		String [] styleNames = new String[] {
			ShoppingList.getString("plainStyle"),
			ShoppingList.getString("boldStyle"),
			ShoppingList.getString("italicStyle"),
		}; 
		titleStyleBox = new JComboBox(styleNames);
		// Stored styles are Font constants. A stored "1" (Font.BOLD) goes through toIndex to index
		// 1, while a combined bold italic "3" falls back to index 0, plain.
		titleStyleBox.setSelectedIndex(toIndex(Integer.parseInt(ShoppingList.getSetting("titleFontStyle"))));
		subtitleStyleBox = new JComboBox(styleNames);
		subtitleStyleBox.setSelectedIndex(toIndex(Integer.parseInt(ShoppingList.getSetting("subtitleFontStyle"))));
		textStyleBox = new JComboBox(styleNames);
		textStyleBox.setSelectedIndex(toIndex(Integer.parseInt(ShoppingList.getSetting("textFontStyle"))));

		// save stores getRGB() as a signed decimal. Opaque black gives -16777216, which
		// Color.decode reads back through Integer.decode, keeping the low 24 bits, so it is black
		// again.
		textColorButton = new JButton(new ColorSwatchIcon(40, 20, Color.decode(ShoppingList.getSetting("textColor"))));
		// Without the content fill and border, the button shows only the swatch.
		textColorButton.setContentAreaFilled(false);
		textColorButton.setBorderPainted(false);
		// Both color buttons share this listener, which finds the button and its icon through the
		// event source.
		ActionListener colorListener = new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				JButton colorButton = (JButton) e.getSource();
				ColorSwatchIcon colorIcon = (ColorSwatchIcon) colorButton.getIcon();
				// showDialog returns null when the dialog is cancelled, and the old color is kept
				// then. The preview is refreshed in either case.
				Color newColor = JColorChooser.showDialog(colorButton, "", colorIcon.getColor());
				if (newColor != null) colorIcon.setColor(newColor);
				preview.refreshPreview();
			}
		};
		textColorButton.addActionListener(colorListener);
		backgroundColorButton = new JButton(new ColorSwatchIcon(40, 20, Color.decode(ShoppingList.getSetting("backgroundLineColor"))));
		backgroundColorButton.setContentAreaFilled(false);
		backgroundColorButton.setBorderPainted(false);
		backgroundColorButton.addActionListener(colorListener);
		
		resetButton = new JButton(ShoppingList.getString("resetToDefaultButton"));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { restoreDefaults(); }
		});
		
		ActionListener fieldListener = new ActionListener() {
			public void actionPerformed (ActionEvent e) { preview.refreshPreview(); }
		};
		titleFamilyBox.addActionListener(fieldListener);
		subtitleFamilyBox.addActionListener(fieldListener);
		textFamilyBox.addActionListener(fieldListener);
		// Each size field gets its own FieldListener, for focus and Enter, because lastValidText is
		// stored per listener instance. With a shared instance, one field could be reverted to
		// another field's text. The boxes share fieldListener, since their picks only refresh the
		// preview.
		FieldListener titleSizeListener = new FieldListener();
		titleSizeField.addFocusListener(titleSizeListener);
    	titleSizeField.addActionListener(titleSizeListener);
		FieldListener subtitleSizeListener = new FieldListener();
		subtitleSizeField.addFocusListener(subtitleSizeListener);
    	subtitleSizeField.addActionListener(subtitleSizeListener);
		FieldListener textSizeListener = new FieldListener();
		textSizeField.addFocusListener(textSizeListener);
    	textSizeField.addActionListener(textSizeListener);
    	titleStyleBox.addActionListener(fieldListener);
    	subtitleStyleBox.addActionListener(fieldListener);
    	textStyleBox.addActionListener(fieldListener);
    	
    	// Layout all these components	
		addComponent(new JLabel(" "), 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		addComponent(new JLabel(ShoppingList.getString("chooseFontPrompt")), 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		addComponent(new JLabel(ShoppingList.getString("titlePrompt")), 0, y, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		Box box = new Box(BoxLayout.X_AXIS);
		box.add(titleFamilyBox);
		box.add(Box.createHorizontalStrut(10));
		box.add(titleSizeField);
		box.add(Box.createHorizontalStrut(10));
		box.add(titleStyleBox);
		box.add(Box.createHorizontalGlue());
		addComponent(box, 1, y++, 2, 1, 5, 5, 1, 0, GridBagConstraints.BOTH);
		addComponent(new JLabel(ShoppingList.getString("subtitlePrompt")), 0, y, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		box = new Box(BoxLayout.X_AXIS);
		box.add(subtitleFamilyBox);
		box.add(Box.createHorizontalStrut(10));
		box.add(subtitleSizeField);
		box.add(Box.createHorizontalStrut(10));
		box.add(subtitleStyleBox);
		box.add(Box.createHorizontalGlue());
		addComponent(box, 1, y++, 2, 1, 5, 5, 1, 0, GridBagConstraints.BOTH);
		addComponent(new JLabel(ShoppingList.getString("textPrompt")), 0, y, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		box = new Box(BoxLayout.X_AXIS);
		box.add(textFamilyBox);
		box.add(Box.createHorizontalStrut(10));
		box.add(textSizeField);
		box.add(Box.createHorizontalStrut(10));
		box.add(textStyleBox);
		box.add(Box.createHorizontalGlue());
		addComponent(box, 1, y++, 2, 1, 5, 5, 1, 0, GridBagConstraints.BOTH);
		addComponent(new JLabel(ShoppingList.getString("previewPrintColorPrompt")), 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		box = new Box(BoxLayout.X_AXIS);
		box.add(new JLabel(ShoppingList.getString("textColorPrompt")));
		box.add(Box.createHorizontalStrut(10));
		box.add(textColorButton);
		box.add(Box.createHorizontalStrut(10));
		box.add(new JLabel(ShoppingList.getString("backgroundLineColorPrompt")));
		box.add(Box.createHorizontalStrut(10));
		box.add(backgroundColorButton);
		box.add(Box.createHorizontalGlue());
		addComponent(box, 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.BOTH);
		addComponent(resetButton, 0, y, 2, 1, 5, 5, 0, 0, GridBagConstraints.NONE);
		// the preview sits on the same row as the reset button
		addComponent(preview, 2, y++, 1, 1, 5, 5, 1, 1, GridBagConstraints.BOTH);
		addComponent(new JLabel(" "), 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);

		// Makes the preview show the stored settings before the user changes anything.
		preview.refreshPreview();
	}
	
	/**
	 * Turns a style box index into a Font constant. Any other index, including -1 when nothing is
	 * selected, gives PLAIN.
	 */
	private int toStyle(int i) {
		switch (i) {
		case 0: return Font.PLAIN;
		case 1: return Font.BOLD;
		case 2: return Font.ITALIC;
		}
		return Font.PLAIN; // default
	}
	/**
	 * The inverse of toStyle. Values it does not list, such as BOLD|ITALIC (3), map to index 0.
	 */
	private int toIndex(int style) {
		switch (style){
		case Font.PLAIN: return 0;
		case Font.BOLD: return 1;
		case Font.ITALIC: return 2;
		}
		return 0; // default
	}
	/**
	 * Only the controls change here, and nothing is stored until save runs. Selecting in the boxes
	 * fires fieldListener and refreshes the preview on the way, but setText on the size fields
	 * does not, so the last refresh is what picks up the new sizes and colors.
	 */
	private void restoreDefaults () {
		titleFamilyBox.setSelectedItem(ShoppingList.titleFamily);
		subtitleFamilyBox.setSelectedItem(ShoppingList.subtitleFamily);
		textFamilyBox.setSelectedItem(ShoppingList.textFamily);

		titleSizeField.setText(String.valueOf(ShoppingList.defaultTitleSize));
		subtitleSizeField.setText(String.valueOf(ShoppingList.defaultSubtitleSize));
		textSizeField.setText(String.valueOf(ShoppingList.defaultTextSize));

		// The defaults are a bold title and subtitle with plain body text.
		titleStyleBox.setSelectedIndex(toIndex(Font.BOLD));
		subtitleStyleBox.setSelectedIndex(toIndex(Font.BOLD));
		textStyleBox.setSelectedIndex(toIndex(Font.PLAIN));
		((ColorSwatchIcon) textColorButton.getIcon()).setColor(Color.black);
		// setColor only changes the icon's field, so the button has to be repainted to show the
		// new swatch.
		textColorButton.repaint();
		((ColorSwatchIcon) backgroundColorButton.getIcon()).setColor(ShoppingList.lineColor);
		backgroundColorButton.repaint();
		preview.refreshPreview();
	}
	/**
	 * Restores a size field to its text at focus gain if the text no longer parses as an int when
	 * the field loses the focus or Enter is pressed in it.
	 * Otherwise the next preview refresh or save would carry it.
	 */
	public class FieldListener implements ActionListener, FocusListener {
		/**
		 * Set only on focus gain, not after each valid Enter. If a field held "12" and the user
		 * enters "14", then "x", it goes back to "12".
		 */
		String lastValidText;
		public void actionPerformed (ActionEvent e) {
			// Enter checks the text as leaving the field does.
			focusLost(new FocusEvent((JTextField) e.getSource(), FocusEvent.FOCUS_LOST));
		}
		public void focusGained (FocusEvent e) {
			lastValidText = ((JTextField) e.getSource()).getText();
		}
		public void focusLost(FocusEvent e) {
			JTextField field = (JTextField) e.getSource();
			try {
				// Parsed only as a check. Integer.parseInt does not trim, so " 12" also fails and
				// is put back.
				Integer.parseInt(field.getText());
			} catch (NumberFormatException ex) {
				field.setText(lastValidText);
			}
			// Runs after any revert, so the parse inside refreshPreview sees an int.
			preview.refreshPreview();
		}
	}
	/**
	 * Shows a sample list, made of a title, one group as subtitle and three items, drawn with the
	 * renderer labels that refreshPreview restyles.
	 */
	private class PreviewPanel extends JPanel  {
		 JTree tree;
		 NodeLabel textLabel;
		 NodeTitleLabel subtitleLabel;
		 NarrowLabel titleLabel;

		public PreviewPanel () {
			super();
	    	setBackground(Color.white);
	    	setBorder(BorderFactory.createLineBorder(Color.black));
	    	ShoppingListNode root = new ShoppingListNode(0, "", "");
	    	root.setNote(ShoppingList.getString("sampleTitle"));
	    	root.addGroup(0, ShoppingList.getString("sampleSubtitle"), false);
	    	root.addItem(0, ShoppingList.getString("sampleText1"), "", false);
	    	root.addItem(0, ShoppingList.getString("sampleText2"), "", false);
	    	root.addItem(0, ShoppingList.getString("sampleText3"), "", false);
	    	
	    	tree = new JTree();
	    	// A row height of 0 makes JTree ask the renderer for each row's height, so rows grow
	    	// and shrink with the chosen font sizes.
	    	tree.setRowHeight(0);
	    	tree.setEditable(false);
	    	tree.setModel(new DefaultTreeModel(root));
	    	textLabel = new NodeLabel(" ");
	    	subtitleLabel = new NodeTitleLabel(" ");
			titleLabel = new NarrowLabel(" ");
	    	tree.setCellRenderer(new ShoppingTreeCellRenderer(textLabel, subtitleLabel, titleLabel));
	    	// A transparent tree lets the panel's white background show through.
	    	tree.setOpaque(false);
	    	add(tree);
	    	// Expands the path from the root to its first group so the three sample items are
	    	// visible.
	    	tree.expandPath(new TreePath(new Object[] {root, root.getGroup(0)}));
		}
		/**
		 * A fixed size keeps the layout steady whatever fonts are chosen.
		 */
		public Dimension getPreferredSize () {
			return new Dimension(200, 130);
		}
		/**
		 * Integer.parseInt throws on a size that is not an int, which is why each size field
		 * reverts bad text before calling here. The title and subtitle take the text color, and
		 * only textLabel also gets the background line color.
		 */
		public void refreshPreview () {
			Font titleFont = DesktopUtils.createFont((String) titleFamilyBox.getSelectedItem(), toStyle(titleStyleBox.getSelectedIndex()), Integer.parseInt(titleSizeField.getText()));
			titleLabel.setFont(titleFont);
			titleLabel.setForeground(((ColorSwatchIcon) textColorButton.getIcon()).getColor());

			Font subtitleFont = DesktopUtils.createFont((String) subtitleFamilyBox.getSelectedItem(), toStyle(subtitleStyleBox.getSelectedIndex()), Integer.parseInt(subtitleSizeField.getText()));
			subtitleLabel.setFont(subtitleFont);
			subtitleLabel.setForeground(((ColorSwatchIcon) textColorButton.getIcon()).getColor());

			Font textFont = DesktopUtils.createFont((String) textFamilyBox.getSelectedItem(), toStyle(textStyleBox.getSelectedIndex()), Integer.parseInt(textSizeField.getText()));
			textLabel.setFont(textFont);
			textLabel.setCustomColor(((ColorSwatchIcon) backgroundColorButton.getIcon()).getColor());
			textLabel.setForeground(((ColorSwatchIcon) textColorButton.getIcon()).getColor());
		
			// Installing a new renderer and calling treeDidChange makes the tree work out its row
			// bounds again for the new fonts.
			tree.setCellRenderer(new ShoppingTreeCellRenderer(textLabel, subtitleLabel, titleLabel));
			tree.treeDidChange();
		}
	}
	
	public void save () {
		ShoppingList.setSetting("titleFontFamily", (String) titleFamilyBox.getSelectedItem());
		ShoppingList.setSetting("subtitleFontFamily", (String) subtitleFamilyBox.getSelectedItem());
		ShoppingList.setSetting("textFontFamily", (String) textFamilyBox.getSelectedItem());
		// A size is stored only if it parses as an int, as the sizes are read with
		// Integer.parseInt. OK fires even while a size field's verifier holds the focus.
		JTextField[] sizeFields = {titleSizeField, subtitleSizeField, textSizeField};
		String[] sizeKeys = {"titleFontSize", "subtitleFontSize", "textFontSize"};
		for (int i = 0; i < sizeFields.length; i++) {
			try {
				Integer.parseInt(sizeFields[i].getText());
				ShoppingList.setSetting(sizeKeys[i], sizeFields[i].getText());
			} catch (NumberFormatException e) {
				// keep the stored size when the text is not a number
			}
		}
		// Styles are stored as Font constants, so bold is written as "1", and buildLayout reads
		// them back through toIndex.
		ShoppingList.setSetting("titleFontStyle", String.valueOf(toStyle(titleStyleBox.getSelectedIndex())));
		ShoppingList.setSetting("subtitleFontStyle", String.valueOf(toStyle(subtitleStyleBox.getSelectedIndex())));
		ShoppingList.setSetting("textFontStyle", String.valueOf(toStyle(textStyleBox.getSelectedIndex())));
		// getRGB includes the alpha byte, so an opaque color is stored as a negative decimal
		// number.
		ShoppingList.setSetting("textColor", String.valueOf(((ColorSwatchIcon) textColorButton.getIcon()).getColor().getRGB()));
		ShoppingList.setSetting("backgroundLineColor", String.valueOf(((ColorSwatchIcon) backgroundColorButton.getIcon()).getColor().getRGB()));
		// Runs after every setSetting call, so all the values are saved together.
		ShoppingList.saveSettings();	    	
	}

}
