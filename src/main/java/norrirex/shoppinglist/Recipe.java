package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

	/**
	 * Saves information about a selection of products and quantities.
	 */
	public class Recipe implements Comparable {
		/** Marks the start of a product entry in the recipe file. */
		public static int productItemMarker = 0;
		/** Marks the start of a text or category entry in the recipe file. */
		public static int textItemMarker = 1;
		private ShoppingListNode catalog;
		private String name;
		private File file;
		private String comments = "";
		/**
		 * Holds ListItem for product entries and StringBuffer for text entries. save casts every
		 * non-ListItem to StringBuffer, so no other type may be added.
		 */
		private Vector items = new Vector();
		private int columnCount = 4;
		private boolean loaded = false;
		private boolean trialExpired = false;
		private boolean missingProducts = false;
		private NumberFormat quantityFormat;
		
		/**
		 * Constructs a new recipe associated with given catalog and file.
		 *
		 * @param catalog the catalog containing products.
		 * @param name the recipe name.
		 * @param recipeFile the file where the recipe is saved.
		 */
		public Recipe(ShoppingListNode catalog, String name, File recipeFile) {
			this.catalog = catalog;
			this.name = name;
			file = recipeFile;
			// The default-locale format sets the decimal separator. With 0 to 3 fraction digits,
			// 2.0 shows "2", 1.5 shows "1.5" and 0.12345 shows "0.123".
			quantityFormat = NumberFormat.getInstance();
			quantityFormat.setMinimumFractionDigits(0);
			quantityFormat.setMaximumFractionDigits(3);
		}

		/**
		 * Returns a format suitable for displaying quantity in the list items.
		 *
		 * @return A format for displaying quantities with up to 3 decimal
		 * 		   places.  Trailing zeros are removed.
		 */
		public NumberFormat getQuantityFormat() {
			return quantityFormat;
		}
	
		/**
		 * Returns the catalog holding products for this recipe.
		 *
		 * @return The catalog.
		 */
		public ShoppingListNode getCatalog() {
			return catalog;
		}
		
		/**
		 * Called by sort methods to compare two Lists (sorting by name).
		 *
		 * @param o The list to compare to.
		 */
		public int compareTo(Object o) throws ClassCastException {
			// The comparison ignores case, so "Soup" and "soup" compare as 0. A non-Recipe
			// argument throws ClassCastException.
			return name.toLowerCase().compareTo(((Recipe) o).getName().toLowerCase());
		}

		/**
		 * Clears the items in the list and sets the loaded flag to false.
		 */
		public void clear() {
			loaded = false;
			items.removeAllElements();
		}
		
		/**
		 * Reads the items for this list from the file. If the trial has expired
		 * the items are not read and a warning is shown instead.
		 */
		public void load() throws IOException {
			// The header is read in the order save writes it: version string, then registration
			// tag, then the body.
			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			String version = ois.readUTF();
			// If not registered, check if trial has expired
			String registration = ois.readUTF();
			// check trial period
			if (ShoppingList.getSetting("isRegistered").equals("false") && registration.startsWith("UNREGISTERED") && SerialKeyValidator.isExpired(Long.parseLong(registration.substring("UNREGISTERED".length(), registration.length())))) {
				trialExpired = true;
			} else {
				trialExpired = false;
			}
			// When the trial has expired, items are not read and loaded is left unchanged.
			if (!trialExpired) {
				// Only the exact "Version 2.2" string selects the old reader. Any other version is
				// read as 2.3.
				if (version.equals("Version 2.2")) {
					readItemsV22(ois);
				} else {
					readItemsV23(ois);
				}
				loaded = true;
			} else {
				JOptionPane.showMessageDialog(null, ShoppingList.getString("recipeTrialOverReadWarning"));
			}
			ois.close();
		}
		
		/**
		 * Each entry starts with an int marker. productItemMarker is followed by eight fields in
		 * save's write order, and any other marker by one UTF string. Entries are appended to
		 * items, so use clear() first to avoid duplicates.
		 */
		private void readItemsV23(ObjectInputStream ois) throws IOException {
			name = ois.readUTF();
			columnCount = ois.readInt();
			comments = ois.readUTF();
			// read items
			int count = ois.readInt();
			missingProducts = false;
			for (int i = 0; i < count; i++) {
				int itemType = ois.readInt();
				if (itemType == productItemMarker) {
					// Java evaluates arguments left to right, so the reads happen in exactly this
					// order and must match save.
					ListItem item = new ListItem(this, ois.readInt(), ois.readDouble(), ois.readUTF(), ois.readUTF(), ois.readBoolean(), ois.readUTF(), ois.readUTF(), ois.readUTF());
					items.add(item);
					if (item.isMissing())
						missingProducts = true;
				} else {
					StringBuffer text = new StringBuffer(ois.readUTF());
					items.add(text);
				}
			}
		}
		
		// old sl file
		private void readItemsV22(ObjectInputStream ois) throws IOException {
			// 2.2 files have no per-entry marker and hold only products. Their quantity was a
			// double plus a string, joined here, so 2.0 and "kg" become "2.0kg". Notes are empty.
			name = ois.readUTF();
			columnCount = ois.readInt();
			comments = ois.readUTF();
			// read items
			int count = ois.readInt();
			missingProducts = false;
			for (int i = 0; i < count; i++) {
				ListItem item = new ListItem(this, ois.readInt(), ois.readDouble(), ois.readUTF(), ois.readUTF(), ois.readBoolean(), ois.readUTF(), ois.readDouble() + ois.readUTF(), "");
				items.add(item);
				if (item.isMissing())
					missingProducts = true;
			}
		}
		
		/**
		 * Saves the list to the recipe file.
		 * Will not save recipe if trial has expired but shows a warning.
		 */
		public void save() throws IOException {
			// After the trial expires nothing is written and the existing file is left untouched.
			if (!trialExpired) {
				FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// Always writes the 2.3 layout, so a 2.2 file is upgraded on its next save.
				oos.writeUTF("Version 2.3");
				// output registration
				String registration;
				if (ShoppingList.getSetting("isRegistered").equals("true")) {
					registration = "REGISTERED";
				} else {
					// The trial date goes into the tag so load can check expiry from the file
					// alone.
					registration = "UNREGISTERED" + ShoppingList.getSetting("trialDate");
				}
				oos.writeUTF(registration);
				oos.writeUTF(name);
				oos.writeInt(columnCount);
				oos.writeUTF(comments);
				// load reads exactly this many entries, so the count must equal the entries
				// written below.
				oos.writeInt(items.size());
				missingProducts = false;
				for (int i = 0; i < items.size(); i++) {
					Object item = items.elementAt(i);
					if (item instanceof ListItem) {
						ListItem listItem = (ListItem) item;
						oos.writeInt(productItemMarker);
						oos.writeInt(listItem.getProductId());
						oos.writeDouble(listItem.getPrice());
						oos.writeUTF(listItem.getUnit());
						oos.writeUTF(listItem.getDisplayName());
						oos.writeBoolean(listItem.isChecked());
						oos.writeUTF(listItem.getCategory());
						oos.writeUTF(listItem.getQuantityText());
						oos.writeUTF(listItem.getNotes());
						if (listItem.isMissing())
							missingProducts = true;
					} else {
						// Any entry that is not a ListItem must be a StringBuffer, or the cast
						// throws with the file half written.
						StringBuffer text = (StringBuffer) item;
						oos.writeInt(textItemMarker);
						oos.writeUTF(text.toString());
					}
				}
				oos.flush();
				oos.close();
			} else {
				JOptionPane.showMessageDialog(null, ShoppingList.getString("recipeTrialOverSaveWarning"));
			}
		}
		
		/**
		 * Sets the recipe text comments.
		 *
		 * @param comments The text comments.
		 */
		public void setComments(String comments) {
			this.comments = comments;
		}
		
		/**
		 * Returns the recipe text comments.
		 *
		 * @return The recipe text comments.
		 */
		public String getComments() {
			return comments;
		}
		
		/**
		 * Sets the recipe name.
		 *
		 * @param name The name to set.
		 */
		public void setName(String name) {
			this.name = name;
		}
	
		/**
		 * Returns the recipe name.
		 *
		 * @return The name/
		 */
		public String getName() {
			return name;
		}
	
		/**
		 * Returns the file where the recipe is saved.
		 *
		 * @return The file.
		 */
		public File getFile() {
			return file;
		}
		
		/**
		 * Returns a list of items in this recipe.  Each item
		 * is either an instance of StringBuffer or ListItem depending
		 * on its type - text and category are represented as StringBuffer
		 * while product is represented by ListItem.
		 *
		 * @return The vector of items.
		 */
		public Vector getItems() {
			return items;
		}
	
		/**
		 * Sets the number of columns when the recipe is shown.
		 *
		 * @param columnCount The column count.
		 */
		public void setColumnCount(int columnCount) {
			this.columnCount = columnCount;
		}
	
		/**
		 * Returns the number of columns to use when showing
		 * this recipe.
		 *
		 * @return the number of columns.
		 */
		public int getColumnCount() {
			return columnCount;
		}
		
		/**
		 * Returns true if recipe is loaded in memory.
		 *
		 * @return true if recipe is loaded.
		 */
		public boolean isLoaded() {
			return loaded;
		}
		
		/**
		 * Returns true if the recipe has products which are missing from the catalog.
		 * @return true if missing products exist.
		 */
		public boolean hasMissingProducts() {
			return missingProducts;
		}
		
		public boolean isTrialExpired() {
			return trialExpired;
		}
		
	}
