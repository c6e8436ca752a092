/*
 * Drives the running program through its preferences, printing, tips, help, about, quit and reset
 * paths. One program started in start() is shared by every test through the static frame. The
 * tests run in name order, so each one begins in the state the previous one left. The prefixes a_
 * to i_ set that order, and both b_ tests sort by the letter after "a". The i_ test must stay last
 * because it ends the program through the exit trap.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Preferences, preview and print, tips, help, about, quit and reset, from the running program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreferencesPrintHelpTest {
	static JFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = Gui.startProgram();
		// Chosen once for the whole class, so every test works on the list this leaves showing.
		Gui.menu(frame, "Long list");
	}

	static Properties savedSettings() {
		// Reads the stored preferences through a new PreferencesStore rather than the running
		// program's getSetting, so the asserts check what OK or the reset left stored.
		return new PreferencesStore(new Properties());
	}

	/** The list's printable, as Print builds it. */
	static PrintableListPane printable(PageFormat format) {
		// A one-slot array, because the lambda run by onEdt cannot assign a local variable.
		PrintableListPane[] printable = new PrintableListPane[1];
		ShoppingListPane pane = Gui.find(ShoppingListPane.class, p -> true);
		// createPrintable runs on the event thread, the same way the Print action builds it.
		Gui.onEdt(() -> printable[0] = pane.createPrintable(format));
		return printable[0];
	}

	static JTextField textSizeField(FontSettingsPanel fonts) {
		// Takes the third JTextField in Gui.all's depth-first order, so any change to the font
		// panel's layout order moves which field this returns.
		return (JTextField) Gui.all(fonts).stream().filter(c -> c instanceof JTextField).skip(2).findFirst().get();
	}

	@Test
	public void a_preferencesOkSavesAndCancelKeeps() {
		Gui.menu(frame, "Preferences...");
		PreferencesPane pane = Gui.find(PreferencesPane.class, p -> true);
		// The test treats the first checkbox as the tips-at-start option, which is why
		// displayTipAtStart must read "false" after OK.
		JCheckBox tips = Gui.within(pane, JCheckBox.class).get(0);
		Gui.onEdt(() -> tips.setSelected(false));
		// Tab 1 holds the FontSettingsPanel, and find waits until that panel is showing.
		Gui.onEdt(() -> pane.setSelectedIndex(1));
		FontSettingsPanel fonts = Gui.find(FontSettingsPanel.class, p -> true);
		Gui.onEdt(() -> textSizeField(fonts).setText("16"));
		Gui.onEdt(() -> pane.setSelectedIndex(2));
		// Tab 2 has a combo box listing the encodings; more than one entry shows that it was
		// filled.
		assertTrue(Gui.within(pane, javax.swing.JComboBox.class).get(0).getItemCount() > 1); // the encodings
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(pane), "OK");
		assertEquals("false", savedSettings().getProperty("displayTipAtStart"));
		assertEquals("16", savedSettings().getProperty("textFontSize"));

		Gui.menu(frame, "Preferences...");
		PreferencesPane again = Gui.find(PreferencesPane.class, p -> true);
		Gui.onEdt(() -> Gui.within(again, JCheckBox.class).get(0).setSelected(true));
		// The box was ticked again but then cancelled, so the setting must still be "false".
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(again), "Cancel");
		assertEquals("false", ShoppingList.getSetting("displayTipAtStart"));
	}

	@Test
	public void b_aBadFontSizeIsRefused() {
		FontSettingsPanel fonts = new FontSettingsPanel();
		JTextField size = textSizeField(fonts);
		size.setText("large");
		assertFalse(size.getInputVerifier().verify(size));
		size.setText("14");
		assertTrue(size.getInputVerifier().verify(size));
	}

	@Test
	public void b_aFontPickRefreshesAndABadSizeIsNotKept() {
		Gui.menu(frame, "Preferences...");
		PreferencesPane pane = Gui.find(PreferencesPane.class, p -> true);
		Gui.onEdt(() -> pane.setSelectedIndex(1));
		FontSettingsPanel fonts = Gui.find(FontSettingsPanel.class, p -> true);
		JComboBox<?> family = Gui.within(fonts, JComboBox.class).get(0);
		// Switches to whichever of the first two families is not selected: from index 0 it goes to
		// 1, otherwise to 0. This way the pick always changes.
		Gui.onEdt(() -> family.setSelectedIndex(family.getSelectedIndex() == 0 ? 1 : 0));
		JTextField size = textSizeField(fonts);
		// Focus is given first and settle drains its events, so the action event below reaches a
		// focused field.
		Gui.onEdt(size::requestFocusInWindow);
		Gui.settle();
		String former = size.getText();
		Gui.onEdt(() -> size.setText("abc"));
		// Fires the field's action as Enter would; the non-number "abc" is expected to be replaced
		// by the former size.
		Gui.onEdt(size::postActionEvent);
		assertEquals(former, size.getText());
		// a size that is not a number, then OK: the former size stays saved
		Gui.onEdt(() -> size.setText("xyz"));
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(pane), "OK");
		assertEquals(former, ShoppingList.getSetting("textFontSize"));
	}

	@Test
	public void c_previewShowsTheCheckedItems() throws Exception {
		ShoppingListNode root = (ShoppingListNode) Gui.listTree().getModel().getRoot();
		// Checks the first item of the first two groups, so the preview shows exactly those two
		// groups.
		root.getGroup(0).getItem(0).setEdited(true);
		root.getGroup(1).getItem(0).setEdited(true);
		Gui.menu(frame, "Preview");
		PrintableListPane preview = Gui.find(PrintableListPane.class, p -> true);
		Gui.settle();
		Gui.screenshot("preview");
		javax.swing.JTree printed = Gui.within(preview, javax.swing.JTree.class).get(0);
		assertEquals(2, printed.getModel().getChildCount(printed.getModel().getRoot())); // the groups with checked items
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(preview), "Close");

		// without the note, the title alone stands above the list: the last row is printed too
		ShoppingList.setSetting("isComment", "false");
		PageFormat format = new PageFormat();
		PrintableListPane printable = printable(format);
		javax.swing.JTree tree = (javax.swing.JTree) Gui.all(printable).stream().filter(c -> c instanceof javax.swing.JTree).findFirst().get();
		// The page image matches the default PageFormat's 612 by 792 point paper, one pixel per
		// point.
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, printable.print(page.getGraphics(), format, 0));
		java.awt.Rectangle last = tree.getRowBounds(tree.getRowCount() - 1);
		// The row's top on the page is the imageable Y, plus the tree's Y inside the printable,
		// plus the row's Y inside the tree. For instance, with an imageable Y of 72, a tree Y of
		// 40 and a row Y of 300, the top is 412.
		int top = (int) format.getImageableY() + tree.getY() + last.y;
		boolean inked = false;
		for (int y = top; y < top + last.height; y++) {
			for (int x = (int) format.getImageableX(); x < format.getImageableX() + format.getImageableWidth(); x++) {
				// getRGB on a TYPE_INT_RGB image returns opaque white as 0xFFFFFFFF, so any other
				// value in the row's band counts as ink.
				inked |= page.getRGB(x, y) != 0xFFFFFFFF;
			}
		}
		assertTrue(inked);
				printable.disposeMeasureWindow();
		// Puts the note setting back for the tests that follow.
		ShoppingList.setSetting("isComment", "true");
	}

	@Test
	public void d_longListsArePrintedOnSeveralPages() throws Exception {
		ShoppingListNode root = (ShoppingListNode) Gui.listTree().getModel().getRoot();
		// Checks every item so that the printed list is as long as it can be.
		for (int g = 0; g < root.getGroupCount(); g++) {
			for (int i = 0; i < root.getGroup(g).countItems(); i++) {
				root.getGroup(g).getItem(i).setEdited(true);
			}
		}
		PageFormat small = new PageFormat();
		java.awt.print.Paper paper = new java.awt.print.Paper();
		paper.setSize(300, 300);
		// Uses a square page with a 260-point printable area and 20-point margins, so the checked
		// list overflows onto more than one page.
		paper.setImageableArea(20, 20, 260, 260);
		small.setPaper(paper);
		PrintableListPane printable = printable(small);
		int pages = printable.getNumberOfPages();
		assertTrue(pages > 1);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int p = 0; p < pages; p++) {
			assertEquals(Printable.PAGE_EXISTS, printable.print(image.getGraphics(), small, p));
		}
		// The page index equal to the page count is the first page past the end.
		assertEquals(Printable.NO_SUCH_PAGE, printable.print(image.getGraphics(), small, pages));
		printable.disposeMeasureWindow();
	}

	@Test
	public void e_tipOfTheDay() {
		int before = Integer.parseInt(ShoppingList.getSetting("nextTipNumber"));
		Gui.menu(frame, "Tip of the day");
		JTextComponent tip = Gui.find(JTextComponent.class, t -> t.getText().endsWith(".") && !t.isEditable());
		String first = tip.getText();
		Gui.click("Next tip");
		JTextComponent next = Gui.find(JTextComponent.class, t -> t.getText().endsWith(".") && !t.isEditable());
		assertNotEquals(first, next.getText());
		Gui.click("Close");
		// The tip shown when the dialog opened and the one shown by Next tip each advance the
		// counter, hence the plus two.
		assertEquals(before + 2, Integer.parseInt(ShoppingList.getSetting("nextTipNumber")));

		// past the last tip, as after the tips file got shorter: the first tip comes again
		ShoppingList.setSetting("nextTipNumber", "1000");
		Thread tipThread = new Thread(() -> { // off the event thread, which a looping start would hold
			try {
				new TipDialog(frame).showNextTip();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		tipThread.setDaemon(true);
		tipThread.start();
		// Waits for the first tip, whose text starts with "Check an item", after the counter of
		// 1000 ran past the end.
		Gui.find(JTextComponent.class, t -> t.getText().startsWith("Check an item") && !t.isEditable());
		Gui.click("Close");
		assertEquals("1", ShoppingList.getSetting("nextTipNumber"));
	}

	@Test
	public void f_helpPagesAndLinks() throws Exception {
		Gui.menu(frame, "Help");
		// The predicate fails while the page is still loading, and matches turns that failure into
		// "no match", so this waits for a loaded page.
		JEditorPane help = Gui.find(JEditorPane.class, p -> p.getText().contains("Shopping list"));
		Gui.onEdt(() -> {
			try {
				// Resolves the sibling page against the URL of the current page, so it loads from
				// the same help folder.
				help.setPage(help.getPage().toURI().resolve("tempHelpFrame.html").toURL());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		Gui.find(JEditorPane.class, p -> p.getText().contains("Template editor"));
		Gui.menu(frame, "To get started");
		Gui.find(JEditorPane.class, p -> p.getText().contains("To get started"));
		javax.swing.SwingUtilities.getWindowAncestor(help).dispose();
	}

	@Test
	public void g_aboutShowsTheTrial() {
		Gui.menu(frame, "About");
		Gui.message("Trial version");
		// Hides the About window directly rather than through a button.
		Gui.onEdt(() -> ShoppingList.versionInfo.setVisible(false));
	}

	@Test
	public void h_quitAsksToSaveTheListAndTheTemplate() {
		ShoppingListPane list = Gui.find(ShoppingListPane.class, p -> true);
		// Marking the list modified makes Quit ask; Cancel must keep the frame open.
		Gui.onEdt(() -> list.setModified(true));
		Gui.menu(frame, "Quit");
		Gui.answer("The list was modified. Save it?", "Cancel");
		assertTrue(frame.isShowing());
		Gui.menu(frame, "Edit template");
		ShoppingTreePane editor = Gui.find(ShoppingTreePane.class, p -> true);
		Gui.onEdt(() -> editor.setModified(true));
		// Posts the same event as the window's close button, this time with the template editor
		// open and modified.
		javax.swing.SwingUtilities.invokeLater(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		Gui.answer("The template was modified. Save it?", "Cancel");
		assertTrue(frame.isShowing());
		Gui.click("Cancel"); // leave the editor
	}

	@Test
	public void i_resetPreferencesRenumbersAndEnds() {
		ShoppingPanel panel = Gui.find(ShoppingPanel.class, p -> true);
		// Posted with invokeLater so that the confirmation dialogs the action opens do not block
		// the test thread that answers them.
		javax.swing.SwingUtilities.invokeLater(() -> panel.getActionMap().get("resetPreferences").actionPerformed(null));
		Gui.answer("Reset the preferences?", "Yes");
		Gui.answer("The list was modified. Save it?", "No");
		Gui.answer("The preferences were reset.", "OK");
		Gui.settle();
		// The reset ends the program; trapExit records status 0 instead of letting the JVM stop.
		assertEquals(Integer.valueOf(0), Gui.exitStatus.get());
		assertEquals("1", savedSettings().getProperty("templateIds"));
	}
}
