/*
 * Drives the running program's list through its menus and the list tree, the way a user would. The
 * program starts once for the class. The tests run in name order, and each one inherits the
 * checked items, notes, view mode and file left by the tests before it. item() addresses groups
 * and items by their index in the full list, whatever the view. edit() and search() perform the
 * user's actions, and the assertions then read the nodes and the tree model.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shopping list's jobs, through the menus of the running program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShoppingListTest {
	/**
	 * Main window shared by every test, set once in start().
	 */
	static JFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = Gui.startProgram();
		// Begins in the long list, where the tree model is not index-mapped and shows every group.
		Gui.menu(frame, "Long list");
	}

	static ShoppingListNode root() {
		return (ShoppingListNode) Gui.listTree().getModel().getRoot();
	}

	/**
	 * Indexes the full list through the nodes, not the tree's visible rows, so it stays valid in
	 * the short list.
	 */
	static ItemNode item(int group, int index) {
		return root().getGroup(group).getItem(index);
	}

	/** Clicks an item's check box in the list, as a user does, and types its note. */
	static void edit(ItemNode item, boolean checked, String note) {
		JTree tree = Gui.listTree();
		// A one-slot array lets the event-thread lambda hand the row bounds back to the test
		// thread.
		java.awt.Rectangle[] r = new java.awt.Rectangle[1];
		Gui.onEdt(() -> {
			TreePath path = new TreePath(((UndoableTreeModel) tree.getModel()).getPathToRoot(item));
			tree.scrollPathToVisible(path);
			r[0] = tree.getPathBounds(path);
		});
		if (item.isEdited() != checked) {
			// Clicks 14 pixels into the row, at half its height, where the check box sits. The
			// click is made only when the state differs, so asking for the current state changes
			// nothing.
			Gui.clickAt(tree, r[0].x + 14, r[0].y + r[0].height / 2);
		}
		if (note != null) {
			Gui.onEdt(() -> {
				// Types the note into whatever text field of the tree is showing, which is the
				// open cell editor.
				for (java.awt.Component c : Gui.all(tree)) {
					if (c instanceof JTextField && c.isShowing()) {
						((JTextField) c).setText(note);
					}
				}
			});
		}
		// Ends editing so that the typed note is committed to the item.
		Gui.onEdt(() -> tree.stopEditing());
	}

	@Test
	public void a_checkItemsAndNotes() {
		edit(item(0, 0), true, "6 red ones");
		edit(item(1, 0), true, null);
		assertTrue(item(0, 0).isEdited());
		assertEquals("6 red ones", item(0, 0).getSavedComment());
		assertTrue(item(1, 0).isEdited());
		edit(item(1, 0), false, null);
		assertFalse(item(1, 0).isEdited());
	}

	@Test
	public void b_shortListShowsOnlyCheckedItemsAndMainOnes() {
		Gui.menu(frame, "Short list");
		JTree tree = Gui.listTree();
		UndoableTreeModel model = (UndoableTreeModel) tree.getModel();
		// In the short list the model maps the visible indexes onto the full list.
		assertTrue(model.isIndexMapped());
		// Meat and fish is no main group and has nothing checked: it is not shown.
		assertEquals(root().countVisibleGroups(), model.getChildCount(root()));
		assertEquals(3, model.getChildCount(root()));
		// Lemons are no main item: hidden in the short list.
		assertEquals(root().getGroup(0).countVisible(), model.getChildCount(root().getGroup(0)));
		assertEquals(8, model.getChildCount(root().getGroup(0)));
		Gui.menu(frame, "Long list");
		assertFalse(model.isIndexMapped());
		// Back in the long list, all six groups are children of the root again.
		assertEquals(6, model.getChildCount(root()));
	}

	@Test
	public void c_showAllAndHideAll() {
		JTree tree = Gui.listTree();
		Gui.menu(frame, "Hide all");
		assertFalse(root().getGroup(1).isShowAll());
		assertEquals(7, tree.getRowCount()); // the note and the groups
		Gui.menu(frame, "Show all");
		assertTrue(root().getGroup(1).isShowAll());
		// With every group expanded, the rows far exceed the seven from Hide all.
		assertTrue(tree.getRowCount() > 30);
	}

	static ShoppingListPane pane() {
		return Gui.find(ShoppingListPane.class, p -> true);
	}

	static JTextField searchField() {
		return Gui.find(SearchField.class, f -> true);
	}

	static void search(String text) {
		JTextField field = searchField();
		Gui.onEdt(() -> field.setText(text));
		// The search action is run later on the event thread, because it can open a modal dialog
		// that would otherwise block the test thread.
		javax.swing.SwingUtilities.invokeLater(() -> field.getActionMap().get("search").actionPerformed(null));
		Gui.settle();
	}

	static Object selected() {
		TreePath path = Gui.listTree().getSelectionPath();
		return path == null ? null : path.getLastPathComponent();
	}

	@Test
	public void d_clearAllLeavesNoStaleRowsAndMarksTheList() {
		ItemNode ham = root().getGroup(3).getItem(2);
		// Checks the ham in the Meat and fish group, which is not a main group, so the short list
		// has to show that group.
		edit(ham, true, null);
		Gui.menu(frame, "Short list");
		UndoableTreeModel model = (UndoableTreeModel) Gui.listTree().getModel();
		assertEquals(4, model.getChildCount(root())); // Meat and fish shows for its checked ham
		// Clears the modified flag first, so that the later assertion proves Clear all set it.
		Gui.onEdt(() -> pane().setModified(false));
		Gui.click("Clear all");
		assertEquals(0, root().getGroup(0).countChecked() + root().getGroup(3).countChecked());
		assertEquals(3, model.getChildCount(root()));
		JTree tree = Gui.listTree();
		// The expected row count starts at 1 for the row above the groups. Each visible group then
		// adds one row for itself plus its visible children. A tree that still shows rows removed
		// by Clear all would not match this count.
		int rows = 1;
		for (int g = 0; g < model.getChildCount(root()); g++) {
			rows += 1 + model.getChildCount(model.getChild(root(), g));
		}
		assertEquals(rows, tree.getRowCount());
		assertTrue(pane().modified);
		Gui.menu(frame, "Long list");
	}

	@Test
	public void e_search() {
		search("bananas");
		assertEquals("Bananas", ((ItemNode) selected()).getName());
		search("zzz");
		Gui.answer("No item found.", "OK");
		// In the short list, a hidden item is offered in the long list.
		Gui.menu(frame, "Short list");
		search("lemons");
		// Answering Yes leaves the short list, so the hidden Lemons can be selected.
		Gui.answer("Search the long list?", "Yes");
		assertFalse(pane().isFiltered());
		assertEquals("Lemons", ((ItemNode) selected()).getName());
	}

	@Test
	public void f_newOpenSaveAs() throws Exception {
		// Saves into the Data folder under the working directory.
		File file = new File(new File(System.getProperty("user.dir"), "Data"), "week.snc");
		file.getParentFile().mkdirs();
		edit(item(0, 1), true, "ripe");
		Gui.menu(frame, "Save as...");
		Gui.chooseFile(file);
		assertTrue(file.exists());
		assertEquals(ShoppingList.appName + " - week.snc", frame.getTitle());
		assertFalse(pane().modified);

		edit(item(0, 2), true, null);
		Gui.menu(frame, "New");
		// New asks about the unsaved check; answering No discards it and clears the list.
		Gui.answer("The list was modified. Save it?", "No");
		assertFalse(item(0, 1).isEdited());
		assertTrue(frame.getTitle().endsWith("Untitled.snc"));

		Gui.menu(frame, "Open...");
		Gui.chooseFile(file);
		assertTrue(item(0, 1).isEdited());
		assertEquals("ripe", item(0, 1).getSavedComment());
		// Item (0, 2) was checked only after the save, so the reopened file has it unchecked.
		assertFalse(item(0, 2).isEdited());
		assertEquals(ShoppingList.appName + " - week.snc", frame.getTitle());

		edit(item(0, 2), true, null);
		Gui.menu(frame, "Save");
		assertFalse(pane().modified);
	}

	@Test
	public void g_copyAndPasteInTextFields() {
		JTextField field = searchField();
		Gui.onEdt(() -> field.setText("milk"));
		// Clicks the field so that it has the focus the Copy, Paste and Cut menu items act on.
		Gui.clickAt(field, 5, 5);
		Gui.onEdt(() -> field.selectAll());
		Gui.menu(frame, "Copy");
		Gui.onEdt(() -> field.setText(""));
		Gui.menu(frame, "Paste");
		assertEquals("milk", field.getText());
		Gui.onEdt(() -> field.selectAll());
		Gui.menu(frame, "Cut");
		assertEquals("", field.getText());
	}
}
