package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node containing a set of items.
 * Every item belongs to an item list.
 *
 */
public class ItemList implements MutableTreeNode {
	/*
	 * Object's variables.
	 */
	private static int maxListId;
	private ShoppingListNode category;
	private int listId;
	private String name;
	private Vector items;
	private boolean collapsed;
	private boolean showAll;
	
	static {
		// The counter starts from the saved setting. A non-numeric value makes class loading fail
		// with ExceptionInInitializerError.
		maxListId = Integer.parseInt(ShoppingList.getSetting("maxItemListId"));
	}

	/**
	 * Create an item list belonging to a certain category.
	 * The set of items is initially emply.
	 * The new list has a new unique ID
	 * @param category the ShoppingListNode parent of the new node.
	 * @param name
	 * @param collapsed if <code>true</code> the list is displayed collapsed.
	 */
	public ItemList(ShoppingListNode category, String name, boolean collapsed) {
		// Each call takes a fresh ID and rewrites the settings.
		listId = nextListId();
		this.category = category;
		this.name = name;
		this.collapsed = collapsed;
		showAll = ShoppingList.getSetting("showAllByDefault").equals("true");
		items = new Vector();
	}
	
	/**
	 * Create an item list belonging to a certain category.
	 * The set of items is initially emply.
	 * The new list will have the same ID as the listId parameter.
	 * For this reason, listId should come from an existing ItemList object!
	 * @param category the ShoppingListNode parent of the new node.
	 * @param listId the new node ID.
	 * @param name
	 * @param collapsed if <code>true</code> the list is displayed collapsed.
	 */
	public ItemList(ShoppingListNode category, int listId, String name, boolean collapsed) {
		this.category = category;
		this.listId = listId;
		this.name = name;
		this.collapsed = collapsed;
		showAll = ShoppingList.getSetting("showAllByDefault").equals("true");
		items = new Vector();
	}
	
	/**
	 * Private method to return the next available list ID.
	 * @return
	 */
	private static int nextListId() {
		// Increment maximum List ID, after catching up with the setting, which an import may have raised
		maxListId = Math.max(maxListId, Integer.parseInt(ShoppingList.getSetting("maxItemListId")));
		maxListId = maxListId + 1;
		ShoppingList.setSetting("maxItemListId", String.valueOf(maxListId));
		ShoppingList.saveSettings();
		return maxListId;
	}
	
	/**
	 * Duplicate this list, duplicating each of its items.
	 * A new list ID will be assigned.
	 * @return a new shallow copy.
	 */
	public ItemList copyShallow() {
		// The copy gets a new ID, and its showAll flag comes from the default setting, not from
		// this list. It points to the same category but is not inserted there.
		ItemList copy = new ItemList(category, name,collapsed);
		for (int i = 0; i < items.size(); i++) {
			copy.insert(((ItemNode)items.elementAt(i)).duplicate(), i);
		}
		return copy;
	}
	
	/**
	 * Return a deep copy of the invoking ItemList.
	 * This includes a direct parent reference.
	 * The copy will have the same unique ID.
	 */
	public Object deepCopy() {
		// Same ID and attributes, so equals returns true against this list. The items are cloned,
		// not shared.
		ItemList clone = new ItemList(category, listId, name, collapsed);
		clone.setShowAll(showAll);
		for (int i = 0; i < items.size(); i++) {
			clone.insert((MutableTreeNode)((ItemNode)items.get(i)).clone(), i);
		}
		return clone;
	}
	
	/**
	 * Return a shallow copy of the invoking ItemList.
	 * The new copy will not have a parent node.
	 * In addition, it will be created with no items.
	 * The copy has the same unique ID.
	 */
	public Object clone() {
		ItemList clone = new ItemList(null, listId, name, collapsed);
		clone.setShowAll(showAll);
		return clone;
	}
	
	/**
	 * Two ItemList objects are equal if all attributes are the same.
	 * @param o the object to compare with this one
	 * @return <code>true</code> if the objects attributes are the same;
	 * <code>false</code> otherwise.
	 */
	public boolean equals(Object o) {
		// Items and parent are not compared, so lists with different contents can be equal.
		if(o instanceof ItemList) {
			ItemList list = (ItemList)o;
			return (listId == list.getListId())
			&& name.equals(list.getName())
			&& (collapsed == list.isCollapsed())
			&& (showAll == list.isShowAll());
		}
		else {
			return false;
		}
	}

	/*
	 * Implement MutableTreeNode methods
	 */
	public boolean getAllowsChildren() {
		return true;
	}

	public int getChildCount() {
		return items.size();
	}

	public boolean isLeaf() {
		return false;
	}

	public TreeNode getParent() {
		return category;
	}

	public Enumeration children() {
		return items.elements();
	}

	public TreeNode getChildAt(int childIndex) {
		return (TreeNode)items.elementAt(childIndex);
	}

	/**
	 * Returns -1 when the node is not in this list.
	 */
	public int getIndex(TreeNode node) {
		return items.indexOf(node);
	}

	public void insert(MutableTreeNode child, int index) {
		// Throws ArrayIndexOutOfBoundsException when index is past the end. The child's parent is
		// set after it is in the vector.
		items.add(index, child);
		child.setParent(this);
	}

	public void remove(MutableTreeNode child) {
		// Only the first equal element is removed, and then the child's parent link is cleared.
		items.remove(child);
		child.removeFromParent();
	}

	public void remove(int index) {
		MutableTreeNode child = (MutableTreeNode)getChildAt(index);
		items.remove(index);
		child.removeFromParent();
	}

	public void removeFromParent() {
		category = null;
	}

	public void setParent(MutableTreeNode newParent) {
		category = (ShoppingListNode)newParent;
	}

	public void setUserObject(Object object) {
		// Copies ID, name and flags from another ItemList, keeping this list's items and parent.
		// Any other object type throws ClassCastException.
		ItemList otherList = (ItemList)object;
		listId = otherList.getListId();
		name = otherList.getName();
		collapsed = otherList.isCollapsed();
		showAll = otherList.isShowAll();
	}
	
	/**
	 * Add an item to the node.
	 * @param itemId
	 * @param name
	 * @param comment
	 * @param bought <code>true</code> if the item is bought.
	 */
	public void addItemAt(int itemId, String name, String comment, boolean bought) {
		// The item is appended at the end whatever its ID, and its parent is set by its
		// constructor.
		ItemNode item = new ItemNode(this, itemId, name, comment, bought);
		items.addElement(item);
	}
	
	/**
	 * Add an item, and assign a new ID to it.
	 * @param name
	 * @param comment
	 * @param bought <code>true</code> if the item is bought.
	 */
	public void addItem(String name, String comment, boolean bought) {
		ItemNode item = new ItemNode(this, name, comment, bought);
		items.addElement(item);
	}
	
	/**
	 * Return the number of items in this list.
	 * @return
	 */
	public int countItems() {
		return items.size();
	}
	
	/**
	 * Return this list's name.
	 * @return a String.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Change this list's name.
	 * @param String name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get an item node at a specified position in the list.
	 * @param index of the Item node.
	 */
	public ItemNode getItem(int index) {
		return (ItemNode)items.elementAt(index);
	}
	
	/**
	 * Set the state of the node expansion flag.
	 * @param collapsed
	 */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}
	
	/**
	 * Set the show all checked items flag.
	 * @param showAll
	 */
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}
	
	/**
	 * Change the list's unique ID.
	 * @param listId
	 */
	protected void setListId(int listId) {
		this.listId = listId;
	}
	
	/**
	 * Return this List's unique ID.
	 * @return an int.
	 */
	public int getListId() {
		return listId;
	}
	
	/**
	 * Return the list's expansion state.
	 * @return <code>true</code> if the list is collapsed;
	 * <code>false</code> otherwise.
	 */
	public boolean isCollapsed() {
		return collapsed;
	}
	
	/**
	 * Return the checked items display flags.
	 * @return <code>true</code> if all items are displayed;
	 * <code>false</code> if only unchecked items are displayed.
	 */
	public boolean isShowAll() {
		return showAll;
	}
	
	/**
	 * Checked if at least one item in this list is checked.
	 * @return <code>true</code> if a checked item is found;
	 * <code>false</code> otherwise.
	 */
	public boolean hasCheckedItem() {
		boolean checked = false;
		Enumeration e = items.elements();
		while (e.hasMoreElements() && !checked) {
			// An item counts as checked when isEdited is true; the loop stops at the first one.
			if (((ItemNode)e.nextElement()).isEdited()) {
				checked = true;
			}
		}
		return checked;
	}
	
	/**
	 * Count the number of displayed items in this list.
	 * @return the number of displayed items,
	 * i.e., the items that are edited, plus, when the list
	 * is not collapsed, the items that are not bought.
	 */
	public int countVisible() {
		int visible = 0;
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			ItemNode nextItem = (ItemNode)e.nextElement();
			// && binds before ||, so an item shows if it is edited, or if it is not bought and the
			// list is expanded. In a collapsed list only edited items show.
			if(!isCollapsed() && !nextItem.isBought() ||
					nextItem.isEdited()) {
				visible++;
			}
		}
		return visible;
	}
	
	/**
	 * Return the item index that corresponds to n position among the visible elements.
	 * Convert a position among visible items into the index of that item in the list.
	 * This is not the same as childIndex because some items in the list
	 * may be hidden.
	 * @param visibleIndex an index into the visible item in the tree
	 * @return The index, in the list, of the input visibleIndex'th visible
	 * item in the list.
	 */
	public int visibleToChildIndex(int visibleIndex) {
		// Walks until the requested visible item is passed. With visibility [shown, hidden,
		// shown], visibleIndex 1 gives 2. An empty list gives -1, and an index beyond the visible
		// count gives the last index.
		int itemPosition = -1;
		Enumeration e = items.elements();
		while (e.hasMoreElements() && visibleIndex >= 0) {
			itemPosition++;
			ItemNode nextItem = (ItemNode)e.nextElement();
			if (!isCollapsed() && !nextItem.isBought() ||
					nextItem.isEdited()) {
				visibleIndex--;
			}
		}
		return itemPosition;
	}

	/**
	 * Convert an index in the list into a position among the visible items.
	 * @param childIndex an index in the list
	 * @return the visible position, or -1 if the item is hidden.
	 */
	public int childToVisibleIndex(int childIndex) {
		// Returns -1 for a negative or hidden index, and an index past the end throws. The count
		// includes the item itself, so the first visible item gives 0.
		int visibleIndex = -1;
		if (childIndex > -1) {
			ItemNode item = (ItemNode)items.get(childIndex);
			if (!isCollapsed() && !item.isBought() ||
					item.isEdited()) {
				// Recalculate the visible index
				for (int position = 0; position <= childIndex; position++) {
					// Advance the visible index
					ItemNode previousItem = (ItemNode)items.get(position);
					if (!isCollapsed() && !previousItem.isBought() ||
							previousItem.isEdited()) {
						visibleIndex++;
					}
				}
			}
		}
		return visibleIndex;
	}
	
	/**
	 * Calculate the number of checked items.
	 * @return the number of items that are checked.
	 */
	public int countChecked() {
		int checked = 0;
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			if (((ItemNode)e.nextElement()).isEdited()) {
				checked++;
			}
		}
		return checked;
	}

	/**
	 * Return the item index that corresponds to the input position
	 * among the selected (checked) items.
	 * Convert a position among checked items into the index of that item in the list.
	 * This is not the same as childIndex because some items in the list
	 * may not be checked.
	 * @param markedIndex an index into the selected items
	 * @return The index, in the list, of the input
	 * selected item in the list.
	 */
	public int checkedToChildIndex(int markedIndex) {
		// Same walk as visibleToChildIndex, but counting only edited items.
		int itemPosition = -1;
		Enumeration e = items.elements();
		while (e.hasMoreElements() && markedIndex >= 0) {
			itemPosition++;
			ItemNode nextItem = (ItemNode)e.nextElement();
			if (nextItem.isEdited()) {
				markedIndex--;
			}
		}
		return itemPosition;
	}

	/**
	 * Convert an index in the list into a position among the checked items.
	 * @param childIndex an index in the list
	 * @return the checked position, or -1 if the item is not checked.
	 */
	public int childToCheckedIndex(int childIndex) {
		// Returns -1 unless the item at childIndex is edited.
		int markedIndex = -1;
		if (childIndex > -1) {
			ItemNode item = (ItemNode)items.get(childIndex);
			if (item.isEdited()) {
				// Recalculate the marked index
				for (int position = 0; position <= childIndex; position++) {
					// Advance the marked index
					ItemNode previousItem = (ItemNode)items.get(position);
					if (previousItem.isEdited()) {
						markedIndex++;
					}
				}
			}
		}
		return markedIndex;
	}
}
