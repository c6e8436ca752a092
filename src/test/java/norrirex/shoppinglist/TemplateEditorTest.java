/*
 * Tests the template editor of a running program, which starts once for the class. The tests run
 * in name order and share the template's state. a opens the editor; b and c go on editing the same
 * template; d leaves with Done, which saves the template under id "1"; e opens the editor again
 * and leaves with Cancel. The helpers find the editor pane and select or rename nodes on the event
 * thread.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The template editor (Tools > Edit template) of the running program, and the template file. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TemplateEditorTest {
	static JFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = Gui.startProgram();
		// The long list puts every group and item into the tree model, so the editor works on the
		// whole template.
		Gui.menu(frame, "Long list"); // every group and item shows, in the editor too
	}

	static ShoppingTreePane editor() {
		return Gui.find(ShoppingTreePane.class, p -> true);
	}

	static ShoppingListNode root() {
		return (ShoppingListNode) editor().treeModel.getRoot();
	}

	static JTree tree() {
		// Picks the tree whose model is the editor's, not the list tree.
		return Gui.find(JTree.class, t -> t.getModel() == editor().treeModel);
	}

	static void select(Object node) {
		ShoppingTreePane editor = editor();
		JTree tree = tree();
		Gui.onEdt(() -> tree.setSelectionPath(new TreePath(editor.treeModel.getPathToRoot((javax.swing.tree.TreeNode) node))));
	}

	/** Edits the name in place, in the row's first text field. */
	static void rename(Object node, String name) {
		select(node);
		JTree tree = tree();
		Gui.onEdt(() -> {
			// Starts editing, sets the text and stops editing in one event-thread task, so the
			// edit is committed before any other event runs.
			tree.startEditingAtPath(tree.getSelectionPath());
			for (java.awt.Component c : Gui.all(tree)) {
				if (c instanceof JTextField) {
					((JTextField) c).setText(name);
					// Only the first text field is set; that field holds the name.
					break;
				}
			}
			tree.stopEditing();
		});
	}

	/**
	 * Joins the item names with commas, e.g. "Bread,Bagels".
	 */
	static String names(ItemList group) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < group.countItems(); i++) {
			b.append(i == 0 ? "" : ",").append(group.getItem(i).getName());
		}
		return b.toString();
	}

	static void open() {
		Gui.menu(frame, "Edit template");
		assertTrue(frame.getTitle().contains("Default template"));
	}

	@Test
	public void a_insertRenameDeleteItemsAndGroups() {
		open();
		ItemList bakery = root().getGroup(2);
		select(bakery.getItem(0));
		// "Item" inserts after the selected item: with Bread at index 0 selected, the new item
		// lands at index 1, where it is renamed Bagels.
		Gui.click("Item");
		rename(bakery.getItem(1), "Bagels");
		select(bakery.getItem(1));
		Gui.click("Item");
		rename(bakery.getItem(2), "Croissants");
		assertEquals("Bread,Bagels,Croissants,Rolls,Flour,Sugar", names(bakery));
		select(bakery);
		// With a group selected, "Group" inserts a new group after it, at index 3.
		Gui.click("Group");
		ItemList added = root().getGroup(3);
		rename(added, "Frozen food");
		assertEquals("Frozen food", root().getGroup(3).getName());
		select(bakery.getItem(3));
		// Deletes Rolls, the item at index 3.
		Gui.click("Delete");
		assertEquals("Bread,Bagels,Croissants,Flour,Sugar", names(bakery));
	}

	@Test
	public void b_moveCutCopyPaste() {
		ItemList bakery = root().getGroup(2);
		select(bakery.getItem(0));
		Gui.click("Down");
		assertEquals("Bagels,Bread,Croissants,Flour,Sugar", names(bakery));
		Gui.click("Up");
		assertEquals("Bread,Bagels,Croissants,Flour,Sugar", names(bakery));
		select(bakery.getItem(4));
		Gui.click("Copy");
		select(root().getGroup(3));
		// Pasting onto a selected group appends the item to that group.
		Gui.click("Paste");
		assertEquals("Sugar", names(root().getGroup(3)));
		select(bakery.getItem(1));
		Gui.click("Cut");
		assertEquals("Bread,Croissants,Flour,Sugar", names(bakery));
		select(root().getGroup(3).getItem(0));
		// Pasting onto a selected item puts the item after it.
		Gui.click("Paste");
		assertEquals("Sugar,Bagels", names(root().getGroup(3)));
		// a group too
		select(root().getGroup(3));
		Gui.click("Copy");
		select(root().getGroup(4));
		// The group copy lands after the selected group 4, at index 5, with its items.
		Gui.click("Paste");
		assertEquals("Frozen food", root().getGroup(5).getName());
		assertEquals("Sugar,Bagels", names(root().getGroup(5)));
	}

	@Test
	public void c_undoRedoEachKindOfEdit() {
		int groups = root().getGroupCount();
		// The last edit in b was the group paste, so this undo removes one group.
		Gui.click("Undo"); // an insert
		assertEquals(groups - 1, root().getGroupCount());
		Gui.click("Redo");
		assertEquals(groups, root().getGroupCount());
		ItemList bakery = root().getGroup(2);
		select(bakery.getItem(0));
		Gui.click("Down"); // a move
		Gui.click("Undo");
		assertEquals("Bread,Croissants,Flour,Sugar", names(bakery));
		Gui.click("Redo");
		assertEquals("Croissants,Bread,Flour,Sugar", names(bakery));
		// Undoes the move again, so that the item order is back to the one asserted at 588.
		Gui.click("Undo");
		select(bakery.getItem(3));
		Gui.click("Delete"); // a removal
		Gui.click("Undo");
		assertEquals("Bread,Croissants,Flour,Sugar", names(bakery));
		rename(bakery.getItem(2), "Rye flour"); // a change
		Gui.click("Undo");
		assertEquals("Flour", bakery.getItem(2).getName());
		Gui.click("Redo");
		assertEquals("Rye flour", bakery.getItem(2).getName());
		// Leaves the rename undone, so the template is saved with Flour.
		Gui.click("Undo");
	}

	@Test
	public void d_saveAndLeaveKeepsEveryItemInTheFile() throws Exception {
		// Done saves the template and goes back to the list.
		Gui.click("Done");
		assertTrue(frame.getTitle().endsWith("Untitled.snc"));
		// Reads the template back from its file, under id "1".
		TemplateStore saved = TemplateStore.openTemplate("1");
		assertNotNull(saved);
		ShoppingListNode t = saved.getTemplate();
		assertEquals("Bread,Croissants,Flour,Sugar", names(t.getGroup(2)));
		// Lemons and Garlic (no main items) and the collapsed Household group are kept
		assertEquals("Apples,Bananas,Oranges,Lemons,Tomatoes,Potatoes,Onions,Carrots,Lettuce,Garlic", names(t.getGroup(0)));
		assertEquals(4, t.getGroup(7).countItems());
		assertTrue(t.getGroup(7).isCollapsed());
	}

	@Test
	public void e_cancelPutsTheTemplateBack() {
		open();
		// a new run starts with an empty history
		assertFalse(Gui.button("Undo").isEnabled());
		select(root().getGroup(0).getItem(0));
		// the popup menu of the tree
		JTree tree = tree();
		java.awt.Rectangle row = tree.getPathBounds(tree.getSelectionPath());
		// A right press with the popup-trigger flag set, sent on the event thread, opens the
		// tree's popup menu.
		Gui.onEdt(() -> tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, row.x + 20, row.y + 5, 1, true,
				java.awt.event.MouseEvent.BUTTON3)));
		javax.swing.JPopupMenu popup = Gui.find(javax.swing.JPopupMenu.class, p -> true);
		Gui.click(popup, "Delete");
		assertEquals("Bananas", root().getGroup(0).getItem(0).getName());
		Gui.click("Cancel");
		// After Cancel, the list still starts with Apples, so the deletion was not kept.
		assertEquals("Apples", ((ShoppingListNode) Gui.listTree().getModel().getRoot()).getGroup(0).getItem(0).getName());
	}
}
