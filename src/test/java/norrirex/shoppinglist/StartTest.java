/*
 * Runs the program from main in a fresh work folder with exits trapped, and answers its dialogs in
 * turn: registration ("Not yet"), the days left, the default template and the tip of the day. It
 * then checks the list that results, the saved template file and the settings. Finally it closes
 * the window and expects exit status 0.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start from main, as a new user answers it: trial, default template, list, tip, close. */
public class StartTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Gui.freshWorkFolder();
		Gui.trapExit();
	}

	@Test
	public void firstStartWithDefaultTemplate() {
		// main returns once the start is scheduled, and the clicks below answer each dialog as it
		// appears.
		ShoppingList.main(new String[0]);
		Gui.click("Not yet");
		Gui.answer("30 days left.", "OK");
		Gui.click("Use default template");
		assertTrue(new File(TemplateStore.templatesDir, "T1.snctem").exists());
		Gui.click("Close"); // the tip of the day

		// Finds the list tree by the type of its root.
		JTree tree = Gui.find(JTree.class, t -> t.getModel().getRoot() instanceof ShoppingListNode);
		ShoppingListNode root = (ShoppingListNode) tree.getModel().getRoot();
		assertEquals("Fruit and vegetables", root.getGroup(0).getName());
		assertEquals("Apples", root.getGroup(0).getItem(0).getName());
		assertTrue(tree.getRowCount() > 6);
		assertEquals("1", ShoppingList.getSetting("templateIds"));
		assertEquals("false", ShoppingList.getSetting("isRegistered"));

		Frame frame = (Frame) javax.swing.SwingUtilities.getWindowAncestor(tree);
		// A window-closing event ends the program normally, with status 0.
		Gui.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertEquals(Integer.valueOf(0), Gui.exitStatus.get());
	}
}
