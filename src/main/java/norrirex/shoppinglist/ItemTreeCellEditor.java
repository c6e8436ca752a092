package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;

/** 
 * Common editor for all kinds of nodes.
 *
 */
public class ItemTreeCellEditor implements TreeCellEditor {
	
	
	/**
	 * Listeners to be notified when editing stops or cancels.
	 */
	private Vector listeners;
	
	
	/** 
	 * Edits an item.
	 */
	private IngredientEditPanel itemEditor;
		
	
	/** 
	 * Edits a category.
	 */
	private GroupRow categoryEditor;
	
	
	/**
	 * Edits the template's name.
	 */
	private TemplateNamePanel templateEditor;
	
	
	/**
	 * Fired to the listeners when needed
	 */
	private ChangeEvent changeEvent;
	
	
	/**
	 * Tree whose nodes are edited.
	 */
	private JTree tree;
	
	
	/**
	 * Model recording the editions.
	 */
	private UndoableTreeModel model;
	
	
	/**
	 * What is the object to be replaced after edition? This is useful to retrieve it later.
	 */
	private Object editingNode;
	
	
	/**
	 * Copy of the node before edition, used to know whether anything changed.
	 */
	private Object originalNode;
	
	
	/**
	 * Set when an edited item of a collapsed category is no longer bought, so that
	 * the category gets expanded.
	 */
	private boolean reorderPending = false;

		
	/* Highlight color of the editors. */
	public static final Color highlightColor = Color.blue;
	
	
	/**
	 * Builds a Tree cell editor that can handle all sorts of node renderers.
	 * @param tree the tree whose nodes are edited.
	 */
	public ItemTreeCellEditor(JTree tree) {
		
		this.tree = tree;
		// The tree's model must be an UndoableTreeModel; any other model fails this cast. It is
		// read once, so a later setModel on the tree is not followed.
		model = (UndoableTreeModel)this.tree.getModel();

		/* Creates editors sized like the cell renderers. */
		int width = Integer.parseInt(ShoppingList.getSetting("windowWidth"));
		int indent = ((BasicTreeUI)tree.getUI()).getRightChildIndent()+
			((BasicTreeUI)tree.getUI()).getLeftChildIndent();
		itemEditor = new IngredientEditPanel("", "", false, width-3*indent, true, true, highlightColor, false);
		categoryEditor = new GroupRow("", false, 5, width-2*indent, true, true, highlightColor, false);
		templateEditor = new TemplateNamePanel("", "", width-indent, true, true, highlightColor);
		listeners = new Vector();
		changeEvent = new ChangeEvent(this);
	}
		
	
	/**
	 * Sets up an editor for a given node.
	 * @param	tree the tree containing the node to be edited.
	 * @param	value	the value for value which the editor is to be retrieved.
	 * @param	isSelected	whether the cell containing the node will be selected.
	 * @param	expanded	whether the node is currently expanded.
	 * @param	leaf	whether the node is a leaf.
	 * @param	row	the row index of the node being edited.
	 * @return	a fitting editor component. 
	 */
	public Component getTreeCellEditorComponent(
		JTree tree,
		Object value,
		boolean isSelected,
		boolean expanded,
		boolean leaf,
		int row)
	{
		// editingNode is the live node written by getCellEditorValue; originalNode is a clone used
		// by commitEdit to detect changes.
		editingNode = value;
		
		/* Display of an item. */
		if (value instanceof ItemNode) {
			
			originalNode = ((ItemNode)value).clone();
			itemEditor.loadItem(((ItemNode)value));
			itemEditor.setSwatchOpaque(true);
			return itemEditor;

		/* Display of a category. */
		} else if (value instanceof ItemList) {
			
			originalNode = ((ItemList)value).clone();
			categoryEditor.loadFrom((ItemList)value);
			categoryEditor.setSwatchOpaque(true);
			return categoryEditor;
		
		/* Display of a recipe. */
		} else {
	
			// Any value that is neither an item nor a category is cast to ShoppingListNode; other
			// types throw ClassCastException.
			originalNode = ((ShoppingListNode)value).clone();
			templateEditor.readFrom((ShoppingListNode)value);
			templateEditor.setBlockOpaque(true);
			return templateEditor;
		}
	}

	
	/**
	 * Adds a listener notified when editing stops or cancels.
 	 * @param	l a listener to be added. 
	 */
	public void addCellEditorListener(CellEditorListener l) {
		
		listeners.addElement(l);
	}

	
	/**
	 * Stops listening on an event source.
	 * @param l the listener to be removed.
	 */
	public void removeCellEditorListener(CellEditorListener l) {
		
		listeners.remove(l);
	}

	
	/**
	 * Commits any edition to the history.
	 */
	private void commitEdit() {
		
		/* If any edition, commits to history. */
		if (!editingNode.equals(originalNode)) {
						
			// Groups the item edit and the category expansion, so one undo reverts both.
			if (reorderPending) model.beginGroup();
			
			model.recordContentChange(
				(MutableTreeNode)editingNode,
				(MutableTreeNode)originalNode);
				
			if(reorderPending) {
				
				/* Expand it for convenience. */
				ItemList parent = (ItemList)((ItemNode)editingNode).getParent();
				// The clone is taken before expanding, so the record holds both the before and the
				// after state.
				ItemList parentBefore = (ItemList)parent.clone();
				parent.setCollapsed(false);
				model.recordContentChange(parent, parentBefore);
				model.nodeChanged(parent);
				
				/* Only once. */
				reorderPending = false;
				
				model.endGroup();
			}
		}
	}
	
	
	/**
	 * Sends the canceled action to all registered listeners.
	 */
	public void cancelCellEditing() {
		
		// Listeners are told first, then any change is committed, just as in stopCellEditing.
		Enumeration list = listeners.elements();
		while (list.hasMoreElements())
			((CellEditorListener)list.nextElement()).editingCanceled(changeEvent);

		/* Commits any change made during the edition. */
		commitEdit();
	}

	
	/**
	 * Returns the edited value, after writing the editor's content into it.
	 * @return the edited node.
	 */
	public Object getCellEditorValue() {
		
		/* One can compare to originalNode to find if any actual change has been done. */
		if (editingNode instanceof ItemNode) {
			
			ItemNode item = (ItemNode)editingNode;
			// Read before saving, to detect a change from bought to not bought.
			boolean wasBought = item.isBought();
			itemEditor.saveItem(item);
			
			// The parent of an item is assumed to be an ItemList.
			if (wasBought && !item.isBought() &&
				((ItemList)item.getParent()).isCollapsed())
			{
				// Consumed and cleared by the next commitEdit.
				reorderPending = true;
			}
		} else if (editingNode instanceof ItemList) {
					
			categoryEditor.saveTo((ItemList)editingNode);
		} else {	
					
			templateEditor.writeTo((ShoppingListNode)editingNode);
		}
		
		return editingNode;
	}

	
	/**
	 * The cell is always editable.
	 * @param	anEvent	an action trigerring the test. 
	 * @return	always true.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		
		return true;
	}

	
	/**
	 * The cell is always to be selected.
	 * @param	anEvent	an action trigerring the test. 
	 * @return always true.
	 */
	public boolean shouldSelectCell(EventObject anEvent) {
		
		return true;
	}

	
	/**
	 * Stops editing, sends all correct ChangeEvents to the listeners and returns true.
	 * @return	true.
	 * @see		CellEditorListener
	 */
	public boolean stopCellEditing() {
		
		Enumeration list = listeners.elements();
		while (list.hasMoreElements())
			((CellEditorListener)list.nextElement()).editingStopped(changeEvent);

		/* Commits any change made during the edition. */
		commitEdit();
		
		return true;
	}
	
	
	/**
	 * Switches the compact state of the item and category editors.
	 * @param compact whether the editors are compact.
	 */
	 public void setCompact(boolean compact)
	 {
	 	// Compact mode hides the main part of the item editor and the main check box of the
	 	// category editor.
	 	itemEditor.setMainHidden(compact);
	 	categoryEditor.setMainCheckHidden(compact);
	 }
}
