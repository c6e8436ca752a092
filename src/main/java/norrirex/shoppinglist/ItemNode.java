package norrirex.shoppinglist;

import javax.swing.tree.MutableTreeNode;

/**
 * Defines the individual data for an ItemList
 */
public class ItemNode implements javax.swing.tree.MutableTreeNode
{
	/** Maximum ItemNode id */
	private static int maxItemId = Integer.parseInt(ShoppingList.getSetting("maxItemId"));

	/** Name of the item */
	private String name;
	/** Comment for the item */
	private String comment;
	/** Whether the item has been bought */
	private boolean bought;
	/** Parent of the node */
	private ItemList parent;

	private int id;
	private boolean edited;
	private String savedComment;

	/**
	 * Keeps the given id and does not advance the id counter.
	 */
	public ItemNode(ItemList parent, int id, String name, String comment, boolean bought)
	{
		this.parent = parent;
		this.id = id;
		this.name = name;
		this.comment = comment;
		this.bought = bought;
		this.savedComment = comment;
		edited = false;
	}

	/**
	 * Constructs a new ItemNode with a new id and the given parent, name, comment and bought state
	 */
	public ItemNode(ItemList parent, String name, String comment, boolean bought)
	{
		id = nextItemId();
		this.parent = parent;
		this.name = name;
		this.comment = comment;
		this.bought = bought;
		this.savedComment = comment;
		edited = false;
	}

	/**
	 * Advances the shared counter and saves the settings on every call, so ids stay unique across
	 * runs. The counter first catches up with the setting, which an import may have raised.
	 */
	private static int nextItemId()
	{
		maxItemId = Math.max(maxItemId, Integer.parseInt(ShoppingList.getSetting("maxItemId")));
		maxItemId++;
		ShoppingList.setSetting("maxItemId", String.valueOf(maxItemId));
		ShoppingList.saveSettings();
		return maxItemId;
	}	

	/**
	 * The copy gets a fresh id and no parent, so it never equals its source; clone keeps the id,
	 * saved comment and edited flag.
	 */
	public ItemNode duplicate()
	{
		return new ItemNode(null, name, comment, bought);
	}

	public Object clone()
	{
		ItemNode n = new ItemNode(null, id, name, comment, bought);
		n.setSavedComment(savedComment);
		n.setEdited(edited);
		return n;
	}
		
	public boolean equals(Object o)
	{
		if (o instanceof ItemNode)
		{
			ItemNode n = (ItemNode)o;
			// Comment may be null, but this node's name and saved comment must not be, or a
			// NullPointerException is thrown.
			return (id == n.getId() && name.equals(n.getName()) && (comment == null ? n.getComment() == null : comment.equals(n.getComment())) && bought == n.isBought() && savedComment.equals(n.getSavedComment()) && edited == n.isEdited());
		}
		else
			return false;
	}

	/** 
	 * Item nodes never have children
	 */
	public boolean getAllowsChildren()
	{
		return false;
	}
	
	public int getChildCount()
	{
		return 0;
	}

	public boolean isLeaf()
	{
		return true;
	}

	/** 
	 * Gets the parent of the node
	 */
	public javax.swing.tree.TreeNode getParent()
	{
		return parent;
	}

	/**
	 * A leaf: children() gives null, getChildAt null and getIndex -1, and insert and remove do
	 * nothing.
	 */
	public java.util.Enumeration children()
	{
		return null;
	}

	public javax.swing.tree.TreeNode getChildAt(int index)
	{
		return null;
	}

	public int getIndex(javax.swing.tree.TreeNode node)
	{
		return -1;
	}

	public void insert(MutableTreeNode node, int index)
	{
	}

	public void remove(MutableTreeNode node)
	{
	}

	public void remove(int index)
	{
	}

	public void removeFromParent()
	{
		parent = null;
	}

	public void setParent(MutableTreeNode newParent)
	{
		// The new parent must be an ItemList or null, or the cast throws.
		parent = (ItemList)newParent;
	}

	public void setUserObject(Object object)
	{
		// Copies every field of another ItemNode, id included, and leaves the parent unchanged;
		// any other object throws ClassCastException.
		ItemNode n = (ItemNode)object;
		id = n.getId();
		name = n.getName();
		comment = n.getComment();
		edited = n.isEdited();
		savedComment = n.getSavedComment();
		bought = n.isBought();
	}

	/** 
	 * Gets the name of the node
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the node name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/** 
	 * Gets the node comment
	 */
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Gets whether the node is marked as edited
	 */
	public boolean isEdited()
	{
		return edited;
	}

	/**
	 * Sets whether the node is marked as edited
	 */
	public void setEdited(boolean edited)
	{
		this.edited = edited;
	}

	/**
	 * Gets the node id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * Sets the id for the node
	 */
	protected void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Gets the saved comment
	 */
	public String getSavedComment()
	{
		return savedComment;
	}

	/**
	 * Sets the saved comment
	 */
	public void setSavedComment(String savedComment)
	{
		this.savedComment = savedComment;
	}

	/**
	 * Gets whether the node item has been bought
	 */
	public boolean isBought()
	{
		return bought;
	}

	/**
	 * Sets whether the item has been bought
	 */
	public void setBought(boolean bought)
	{
		this.bought = bought;
	}

	/**
	 * Clears the edited flag and resets the saved comment to the comment
	 */
	public void revert()
	{
		// The saved comment is what ListWriter prints, so it reflects the comment only as of
		// construction or the last revert.
		edited = false;
		savedComment = comment;
	}
}
