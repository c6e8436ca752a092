/*
 * Works the recipe manager dialog of one running program through creating, viewing, searching,
 * editing, adding to the list, printing, deleting and a broken recipe index. start() opens the
 * dialog once and keeps it in a static field. The tests run in name order and depend on each
 * other: a_ creates the two recipes, Pancakes and Apple pie, that the later tests select by list
 * index. The helpers find the editor's two trees and its fields by model type and layout order.
 * They act on the event thread and then click the dialog's buttons.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The recipe manager (Tools > Recipes), as the running program opens it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecipeManagerTest {
	static JFrame frame;
	static RecipeManagerDialog dialog;

	@BeforeClass
	public static void start() throws Exception {
		Gui.freshWorkFolder();
		// Starts with no recipes, so the list holds only what a_ creates.
		Gui.delete(new File("Recipes").toPath()); // the folder is made when missing
		frame = Gui.startProgram();
		Gui.menu(frame, "Recipes...");
		dialog = Gui.find(RecipeManagerDialog.class, d -> true);
	}

	static RecipeListView list() {
		return Gui.find(RecipeListView.class, l -> true);
	}

	static RecipeListModel model() {
		return list().getItemModel();
	}

	/** The editor, on the ingredients tab of the edit card. */
	static RecipeEditor editor() {
		// The edit card's tabbed pane is the one whose second tab is a RecipeEditor; that tab is
		// selected first if it is not already.
		javax.swing.JTabbedPane tabs = Gui.find(javax.swing.JTabbedPane.class, t -> t.getComponentAt(1) instanceof RecipeEditor);
		if (tabs.getSelectedIndex() != 1) {
			Gui.onEdt(() -> tabs.setSelectedIndex(1));
		}
		return (RecipeEditor) tabs.getComponentAt(1);
	}

	static JTree productTree() {
		// The product tree is the one backed by UndoableTreeModel; entryTree takes the other tree.
		return Gui.within(editor(), JTree.class).stream().filter(t -> t.getModel() instanceof UndoableTreeModel).findFirst().get();
	}

	static JTree entryTree() {
		return Gui.within(editor(), JTree.class).stream().filter(t -> !(t.getModel() instanceof UndoableTreeModel)).findFirst().get();
	}

	static void addProduct(String name) {
		JTree tree = productTree();
		ShoppingListNode root = (ShoppingListNode) tree.getModel().getRoot();
		Gui.onEdt(() -> {
			for (int g = 0; g < root.getGroupCount(); g++) {
				for (int i = 0; i < root.getGroup(g).countItems(); i++) {
					ItemNode item = root.getGroup(g).getItem(i);
					if (item.getName().equals(name)) {
						// Selects the path root, group, item of each product with this name. With
						// several matches the last one stays selected, and with none the selection
						// is left as it was.
						tree.setSelectionPath(new TreePath(new Object[] {root, root.getGroup(g), item}));
					}
				}
			}
		});
		Gui.click(dialog, "Add item");
	}

	/** Types title and persons in the editor's fields. */
	static void titleAndPersons(String title, String persons) {
		// Title and persons are taken as the first two text fields in layout order.
		List<JTextField> fields = Gui.within(editor(), JTextField.class);
		Gui.onEdt(() -> {
			fields.get(0).setText(title);
			fields.get(1).setText(persons);
		});
	}

	/** Clicks an entry row to edit it in place and types its quantity. */
	static void quantity(int row, String quantity) {
		JTree tree = entryTree();
		java.awt.Rectangle r = tree.getRowBounds(row);
		// Clicks 5 pixels inside the row's right edge, at its vertical middle, to start editing in
		// place. For instance, row bounds x 20, width 100, y 36 and height 18 give the point (115,
		// 45).
		Gui.clickAt(tree, r.x + r.width - 5, r.y + r.height / 2);
		Gui.onEdt(() -> {
			for (JTextField f : Gui.within(tree, JTextField.class)) {
				// The quantity field is the editor field holding only digits, dots and commas; an
				// empty field matches too.
				if (f.getText().matches("[0-9.,]*")) {
					f.setText(quantity);
					f.postActionEvent();
					break;
				}
			}
			// Ends editing so that the typed value is committed to the entry.
			tree.stopEditing();
		});
	}

	static String entries(Recipe r) {
		StringBuilder b = new StringBuilder();
		for (Object o : r.getItems()) {
			// Lists product names and writes "text" for a text entry, as in "Milk,text,Eggs".
			b.append(b.length() == 0 ? "" : ",").append(o instanceof ListItem ? ((ListItem) o).getProduct().getName() : "text");
		}
		return b.toString();
	}

	static Recipe reload(Recipe r) throws Exception {
		// A second Recipe on the same file and catalog, filled by load, so the asserts see what
		// was saved on disk.
		Recipe copy = new Recipe(r.getCatalog(), "", r.getFile());
		copy.load();
		return copy;
	}

	@Test
	public void a_newRecipesAreSavedWithTitlePersonsAndQuantities() throws Exception {
		Gui.click(dialog, "New");
		titleAndPersons("Pancakes", "2");
		addProduct("Milk");
		addProduct("Eggs");
		// Row 0 is Milk, so the text added next goes right after it.
		quantity(0, "3");
		Gui.click(dialog, "Add text");
		Gui.click(dialog, "Save");
		Recipe pancakes = dialog.currentRecipe;
		assertEquals("Milk,text,Eggs", entries(pancakes)); // the text goes after the selected entry
		Recipe saved = reload(pancakes);
		assertEquals("Pancakes", saved.getName());
		assertEquals(2, saved.getColumnCount());
		assertEquals(3, saved.getItems().size());
		// The quantity 3 typed into row 0 reads back through getPrice.
		assertEquals(3.0, ((ListItem) saved.getItems().get(0)).getPrice(), 0.0);

		Gui.click(dialog, "New");
		titleAndPersons("Apple pie", "4");
		addProduct("Apples");
		addProduct("Butter");
		Gui.click(dialog, "Save");
		// sorted again: the saved recipe stays the selected one
		assertEquals(2, model().getSize());
		// After sorting, Apple pie comes first, and the selection follows the saved recipe.
		assertEquals("Apple pie", list().getSelectedValue());
		assertEquals("Apple pie", dialog.currentRecipe.getName());
	}

	@Test
	public void b_viewScalesToPersons() {
		// Index 1 is Pancakes in the sorted list.
		Gui.onEdt(() -> list().setSelectedIndex(1));
		assertEquals("Pancakes", dialog.currentRecipe.getName());
		RecipeResultPane pane = Gui.find(RecipeResultPane.class, p -> true);
		JTextField persons = Gui.within(pane, JTextField.class).get(0);
		Gui.onEdt(() -> persons.setText("4"));
		Gui.click(pane, "Calculate");
		// Pancakes is for 2 persons with 3 Milk, so 4 persons give 3 × 4 / 2 = 6.
		assertEquals(6.0, ((ListItem) dialog.currentRecipe.getItems().get(0)).getAmount(), 0.0);
	}

	@Test
	public void c_searchAndShowAll() {
		// The search field is the text field whose parent is the toolbar.
		JTextField field = Gui.within(dialog, JTextField.class).stream().filter(f -> f.getParent() instanceof javax.swing.JToolBar).findFirst().get();
		// "pan*" matches Pancakes only.
		Gui.onEdt(() -> field.setText("pan*"));
		Gui.click(dialog, "Search the recipes");
		assertEquals(1, model().getSize());
		Gui.onEdt(() -> field.setText("zzz"));
		Gui.click(dialog, "Search the recipes");
		Gui.answer("No recipe found.", "OK");
		Gui.click(dialog, "Show all");
		assertEquals(2, model().getSize());
	}

	@Test
	public void d_editEntriesCommentsAndDiscard() throws Exception {
		Gui.onEdt(() -> list().setSelectedIndex(1));
		Gui.click(dialog, "Edit");
		JTree entries = entryTree();
		Gui.onEdt(() -> entries.setSelectionRow(0));
		String before = entries(dialog.currentRecipe);
		Gui.click(dialog, "Down");
		String after = entries(dialog.currentRecipe);
		// Down moves the first entry to second place; Up then restores the order.
		assertEquals(before.split(",")[0], after.split(",")[1]);
		Gui.click(dialog, "Up");
		assertEquals(before, entries(dialog.currentRecipe));
		Gui.onEdt(() -> entryTree().setSelectionRow(2));
		// Row 2 is the last of the three entries, so two remain.
		Gui.click(dialog, "Remove");
		assertEquals(2, dialog.currentRecipe.getItems().size());
		// the comments, on the recipe tab of the edit card
		javax.swing.JTabbedPane tabs = Gui.find(javax.swing.JTabbedPane.class, t -> t.getComponentAt(0) instanceof RecipeCommentPanel);
		RecipeCommentPanel comments = (RecipeCommentPanel) tabs.getComponentAt(0);
		Gui.onEdt(() -> tabs.setSelectedComponent(comments));
		Gui.onEdt(() -> Gui.within(comments, javax.swing.JTextArea.class).get(0).setText("Rest the batter."));
		Gui.click(dialog, "Save");
		assertEquals("Rest the batter.", reload(dialog.currentRecipe).getComments());
		assertEquals(2, reload(dialog.currentRecipe).getItems().size());

		Gui.click(dialog, "Edit");
		titleAndPersons("Crepes", "2");
		// Discarding leaves the recipe's saved name unchanged.
		Gui.click(dialog, "Discard");
		assertEquals("Pancakes", dialog.currentRecipe.getName());
	}

	@Test
	public void e_removeNeedsASelectedEntry() {
		Gui.onEdt(() -> list().setSelectedIndex(0)); // Apple pie
		Gui.click(dialog, "Edit");
		Gui.onEdt(() -> entryTree().setSelectionRow(1));
		Gui.click(dialog, "Remove");
		Gui.onEdt(() -> entryTree().clearSelection());
		// Apple pie had two entries, so one is left.
		assertEquals(1, dialog.currentRecipe.getItems().size());
		// With no entry selected, Remove is disabled.
		assertFalse(Gui.within(dialog, javax.swing.JButton.class).stream().filter(b -> "Remove".equals(b.getText())).findFirst().get().isEnabled());
		// the entries' popup menu
		assertTrue(entryTree().getComponentPopupMenu().getComponentCount() > 5);
		Gui.click(dialog, "Save");
	}

	@Test
	public void f_addToTheShoppingListAndPrint() throws Exception {
		Gui.onEdt(() -> list().setSelectedIndex(1)); // Pancakes
		Gui.click(dialog, "Add to list");
		Gui.answer("added to the shopping list", "OK");
		ShoppingListNode catalog = dialog.currentRecipe.getCatalog();
		ItemNode milk = ((ListItem) dialog.currentRecipe.getItems().get(0)).getProduct();
		// Adding to the list marks each product as checked and ends its comment with the recipe
		// name in brackets.
		assertTrue(milk.isEdited());
		assertTrue(milk.getSavedComment().endsWith("(Pancakes)"));
		// The catalog's item with the same id is checked as well.
		assertTrue(catalog.findItemById(milk.getId()).isEdited());

		RecipePrintPane printable = new RecipePrintPane(new PageFormat());
		printable.setRecipe(dialog.currentRecipe);
		printable.resetPage();
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, printable.print(page.getGraphics(), new PageFormat(), 0));
	}

	@Test
	public void g_deleteWithConfirmation() {
		Gui.onEdt(() -> list().setSelectedIndex(0)); // Apple pie
		// The file is kept beforehand, because deleting changes the current recipe.
		File file = dialog.currentRecipe.getFile();
		Gui.click(dialog, "Delete");
		Gui.answer("Delete the recipe \"Apple pie", "No");
		assertTrue(file.exists());
		Gui.click(dialog, "Delete");
		Gui.answer("Delete the recipe \"Apple pie", "Yes");
		assertFalse(file.exists());
		assertEquals(1, model().getSize());
		assertEquals("Pancakes", model().getElementAt(0));
	}

	@Test
	public void h_helpAndClose() {
		Gui.click(dialog, "Help");
		assertTrue(Gui.find(JEditorPane.class, p -> p.getText().contains("Recipe manager")) != null);
		Gui.click(dialog, "Close");
		Gui.settle();
		assertFalse(dialog.isShowing());
		// The items added in f_ count as a list change, so Quit asks and Cancel keeps the frame
		// open.
		Gui.menu(frame, "Quit"); // the recipe's items added to the list count as a change
		Gui.answer("The list was modified. Save it?", "Cancel");
		assertTrue(frame.isShowing());
	}

	@Test
	public void i_anUnreadableRecipeListIsReported() throws Exception {
		Throwable[] uncaught = new Throwable[1];
		// Any exception that reaches a thread's top is recorded here; the test expects none.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
		for (File folder : new File("Recipes").listFiles()) {
			// Overwrites the index file in every recipe folder so that it cannot be read.
			java.nio.file.Files.writeString(new File(folder, RecipeListModel.INDEX_FILE_NAME).toPath(), "broken");
		}
		Gui.menu(frame, "Recipes...");
		Gui.answer("The recipe list could not be read.", "OK");
		Gui.settle();
		assertEquals(null, uncaught[0]);
		assertTrue(frame.isShowing());
	}
}
