package norrirex.shoppinglist;

import java.awt.Color;

	/**
	 * One item found in a shopping list or recipe.
	 */
	public class ListItem {
		/** The color of the selected & checked items. */
		public static final Color highlightColor = Color.red;
		/**
		 * Null when the ID is not found in the catalog, which is when missing is true.
		 */
		private ItemNode product;
		private int productId;
		private String category;
		private String quantityText;
		private String notes;
		private String unit;
		private double price;
		private double amount;
		private boolean checked;
		private boolean initiallyChecked;
		private Recipe list;
		private String displayName;
		private String fullName;
		// product was removed from catalog and can't be found by ID
		private boolean missing = false;
		
		/**
		 * Creates a new item associated with a certain list.
		 * The new item will be a copy of the product given and will set all fields and its checkbox to checked.
		 *
		 * @param list the list where this item appears.
		 * @param product the product which corresponds to the new item.
		 */
		public ListItem(Recipe list, ItemNode product) {
			this.list = list;
			this.product = product;
			// Fields are copied from the product: category gets its name, and the names and notes
			// get its comment. Quantity text is "1", and amount and price are 1.0.
			productId = product.getId();
			unit = "";
			quantityText = "1";
			category = product.getName();
			amount = 1.0;
			price = 1.0;
			String comment = product.getComment();
			fullName = comment;
			displayName = comment;
			notes = comment;
			checked = true;
			initiallyChecked = true;
		}
		
		/**
		 * Creates an item with given parameters.
		 * The product is reconstructed from product ID and list catalog.
		 * If the product can't be found then 'missing' is set to true.
		 *
		 * @param list the list where this item appears.
		 * @param productId the product ID of the product which corresponds to the new item.
		 * @param amount the quantity of the product.
		 * @param unit the unit in which quantity is measured.
		 * @param fullName the product name.
		 * @param checked true if item is initially checked.
		 * @param quantityText The string version of the quantity.
		 */
		public ListItem(Recipe list, int productId, double amount, String unit, String fullName, boolean checked, String category, String quantityText, String notes) {
			this.list = list;
			// The productId is kept even when the lookup fails. The item still saves, and
			// setProduct can relink it later.
			product = list.getCatalog().findItemById(productId);
			if (product == null) {
				missing = true;
			}
			this.productId = productId;
			this.amount = amount;
			// The same value serves as both amount and price. save writes getPrice and load passes
			// it back as amount, so after a load amount equals price.
			price = amount;
			this.unit = unit;
			this.checked = checked;
			initiallyChecked = checked;
			this.fullName = fullName;
			displayName = fullName;
			this.category = category;
			this.quantityText = quantityText;
			this.notes = notes;
		}
		
		/**
		 * Returns true if the referenced product could not be found in the catalog.
		 *
		 * @return A flag.
		 */
		public boolean isMissing() {
			return missing;
		}
		
		/**
		 * Sets the product for this item to given product.
		 * 'missing' flag is set to false.
		 *
		 * @param product the new product for this item.
		 */
		public void setProduct(ItemNode product) {
			// product must be non-null. Setting it clears missing.
			this.product = product;
			productId = product.getId();
			missing = false;
		}
		
		/**
		 * Returns null if product could not be found (isMissing() == true)
		 * Otherwise returns the product corresponding to this item.
		 *
		 * @return A product.
		 */
		public ItemNode getProduct() {
			return product;
		}
		
		/**
		 * Returns the product ID.
		 *
		 * @return A product ID.
		 */
		public int getProductId() {
			return productId;
		}

		public void setCategory(String category) {
			this.category = category;
		}
		
		public String getCategory() {
			return category;
		}

		public void setNotes(String notes) {
			this.notes = notes;
		}
		
		public String getNotes() {
			return notes;
		}
		
		/**
		 * Sets the quantity text to given value.
		 *
		 * @param quantity the new quantity string.
		 */
		public void setQuantityText(String quantity) {
			quantityText = quantity;
		}
		
		/**
		 * Returns the quantity string displayed in item.
		 * 
		 * @return Quantity string displayed in item.
		 */
		public String getQuantityText() {
			return quantityText;
		}
		
		/**
		 * Sets the new price for this item.
		 *
		 * @param price the new price to set.
		 */
		public void setPrice(double price) {
			this.price = price;
		}

		/**
		 * Returns the item price.
		 *
		 * @return the item price.
		 */
		public double getPrice() {
			return price;
		}
		
		/**
		 * Sets the quantity of this product to amount. Amount can be any numeric value.
		 *
		 * @param amount quantity of item.
		 */
		public void setAmount(double amount) {
			this.amount = amount;
		}
		
		/**
		 * Returns the quantity of this item.
		 *
		 * @return amount quantity of item.
		 */
		public double getAmount() {
			return amount;
		}
		
		/**
		 * Sets the unit name for this item.
		 *
		 * @param unit Unit name.
		 */
		public void setUnit(String unit) {
			this.unit = unit;
		}

		/**
		 * Returns unit for item's quantity.
		 *
		 * @return unit name.
		 */
		public String getUnit() {
			return unit;
		}

		/**
		 * Sets the checked state for this item.
		 *
		 * @param checked the checked state.
		 */
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		/**
		 * Returns the checked state for this item.
		 *
		 * @return a flag.
		 */
		public boolean isChecked() {
			return checked;
		}
		
		public void setInitiallyChecked(boolean initiallyChecked) {
			this.initiallyChecked = initiallyChecked;
		}

		/**
		 * Returns the initial checked state for this item.
		 *
		 * @return a flag.
		 */
		public boolean isInitiallyChecked() {
			return initiallyChecked;
		}
		
		/**
		 * Sets the display name and sets the full name to the same value.
		 *
		 * @param displayName The new display name value.
		 */
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
			// fullName follows displayName here. setFullName changes only fullName.
			fullName = displayName;
		}

		/**
		 * Retrieves the display name.
		 *
		 * @return The displayed name.
		 */
		public String getDisplayName() {
			return displayName;
		}
		
		/**
		 * Sets the full product name.
		 *
		 * @param productName The full product name.
		 */
		public void setFullName(String productName) {
			fullName = productName;
		}
		
		/**
		 * Returns the full product name for this item.
		 *
		 * @return The full product name for this item.
		 */
		public String getFullName() {
			return fullName;
		}

		/**
		 * Returns the description for this product which includes
		 * quantity in units and the full item name.
		 *
		 * @return The description for this product.
		 */
		public String getDescription() {
			String amountDescription;
			// Example with name "salt": amount 0 and unit "pinch" gives "pinch salt". Amount 2.5
			// and unit "kg" gives "2.5 kg salt", and amount 3 with no unit gives "3 salt". Amount
			// 0 with no unit gives just "salt".
			if (amount == 0.0) {
				amountDescription = unit;
			} else {
				if (unit.equals("")) {
					// Requires a non-null list, whose locale format sets the decimal separator.
					amountDescription = list.getQuantityFormat().format(amount);
				} else {
					amountDescription = list.getQuantityFormat().format(amount) + " " + unit;
				}
			}
			return amountDescription.equals("") ? fullName : amountDescription + " " + fullName;
		}
	}
