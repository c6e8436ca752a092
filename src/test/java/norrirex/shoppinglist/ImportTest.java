package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** First run, "Import": the template and recipes of a previous folder. */
public class ImportTest {
	static File previous = new File("previous").getAbsoluteFile();

	/** A previous folder: a 2.3 template with two groups, and two recipes saved by Recipe. */
	@BeforeClass
	public static void previousFolder() throws Exception {
		Gui.freshWorkFolder();
		Gui.delete(previous.toPath());
		new File(previous, "Templates").mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(previous, "Templates/T1.snctem")))) {
			out.writeUTF("Version 2.3");
			out.writeUTF("REGISTERED");
			out.writeUTF("My template");
			out.writeUTF("");
			out.writeInt(2);
			String[][] groups = {{"Drinks", "Water", "Juice"}, {"Snacks", "Chips", "Nuts"}};
			int id = 100001; // ids that a new item or group of the previous folder took
			for (int g = 0; g < 2; g++) {
				out.writeInt(2);
				out.writeInt(100001 + g);
				out.writeUTF(groups[g][0]);
				out.writeBoolean(false);
				for (int i = 1; i <= 2; i++) {
					out.writeInt(id++);
					out.writeUTF(groups[g][i]);
					out.writeUTF("");
					out.writeBoolean(false);
				}
			}
		}
		ShoppingListNode catalog = new ShoppingListNode(1, "My template", "");
		File recipes = new File(previous, "Recipes/R1");
		recipes.mkdirs();
		String[] names = {"Party", "Picnic"};
		for (int r = 0; r < 2; r++) {
			Recipe recipe = new Recipe(catalog, names[r], new File(recipes, "R10000" + (r + 1) + ".sncrec"));
			recipe.getItems().add(new StringBuffer("Buy early"));
			recipe.getItems().add(new StringBuffer("Keep cool"));
			recipe.save();
		}
		// one already here, which the import keeps
		File here = new File("Recipes/R1/R100002.sncrec");
		here.getParentFile().mkdirs();
		Files.copy(new File(recipes, "R100001.sncrec").toPath(), here.toPath());
	}

	static void chooseFolder(String prompt, File folder) {
		java.awt.Window w = Gui.message(prompt);
		JTextField field = Gui.within((java.awt.Container) w, JTextField.class).get(0);
		Gui.onEdt(() -> field.setText(folder.getPath()));
		Gui.click((java.awt.Container) w, "OK");
	}

	@Test
	public void importTheTemplateAndRecipesOfAPreviousFolder() throws Exception {
		Gui.trapExit();
		ShoppingList.main(new String[0]);
		Gui.click("Not yet");
		Gui.answer("days left.", "OK");
		Gui.click("Import");
		chooseFolder("Choose the folder of the previous version", new File("Images").getAbsoluteFile());
		chooseFolder("That folder holds no template", previous);
		Gui.answer("1 recipes were imported.", "OK");
		Gui.click("Close"); // the tip
		ShoppingListNode root = (ShoppingListNode) Gui.listTree().getModel().getRoot();
		assertEquals("My template", root.getName());
		assertEquals("Drinks", root.getGroup(0).getName());
		assertEquals("Nuts", root.getGroup(1).getItem(1).getName());

		JFrame frame = (JFrame) javax.swing.SwingUtilities.getWindowAncestor(Gui.listTree());
		Gui.menu(frame, "Recipes...");
		RecipeListView list = Gui.find(RecipeListView.class, l -> true);
		assertEquals(2, list.getModel().getSize());
		// R100002 was already here: its name is the one of the recipe copied before
		assertEquals("Party", list.getModel().getElementAt(0));
		assertTrue(new File("Recipes/R1/R100001.sncrec").exists());

		// after the import, new recipes, items and groups take ids above the imported ones
		RecipeManagerDialog dialog = Gui.find(RecipeManagerDialog.class, d -> true);
		Gui.click(dialog, "New");
		RecipeManagerTest.titleAndPersons("Soup", "2");
		Gui.click(dialog, "Save");
		assertEquals(3, list.getModel().getSize());
		assertEquals(3, new File("Recipes/R1").list((folder, name) -> name.endsWith(".sncrec")).length); // none overwritten
		assertTrue(new ItemNode(null, "Kiwis", "", false).getId() > 100004);
		assertTrue(new ItemList(root, "Fruit", false).getListId() > 100002);
	}
}
