package norrirex.shoppinglist;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * An extension of the basic javax.swing.tree.DefaultTreeModel
 * that ignores unchecked items in shopping lists.
 * It can therefore be used for printing.
 *
 */
public class PrintTreeModel extends DefaultTreeModel {

	public PrintTreeModel(TreeNode root) {
		super(root);
	}
	/*
	 * Override methods to get children removing unchecked items.
	 */
	public Object getChild(Object parent, int index) {
		// A position among checked items or marked lists is mapped to the real child index before
		// the lookup. Other parents pass through unchanged.
		if(parent instanceof ItemList) {
			// Intercept item list calls to get only displayable items
			return super.getChild(parent, ((ItemList)parent).checkedToChildIndex(index));
		}
		else if(parent instanceof ShoppingListNode) {
			// Intercept node calls to get only non-empty lists
			return super.getChild(parent, ((ShoppingListNode)parent).getMarkedIndexAt(index));
		}
		else {
			return super.getChild(parent, index);
		}
	}

	public int getChildCount(Object parent) {
		if(parent instanceof ItemList) {
			// Intercept item list calls to get only displayable items
			return ((ItemList)parent).countChecked();
		}
		else if(parent instanceof ShoppingListNode) {
			// Intercept node calls to get only non-empty lists
			return ((ShoppingListNode)parent).countMarkedGroups();
		}
		else {
			return super.getChildCount(parent);
		}
	}

	public int getIndexOfChild(Object parent, Object child) {
		// The real index is taken first and then converted, so a child that is not shown gives -1,
		// the same as a missing child.
		int index = super.getIndexOfChild(parent, child);
		if(parent instanceof ItemList) {
			// Intercept item list calls to get only displayable items
			return ((ItemList)parent).childToCheckedIndex(index);
		}
		else if(parent instanceof ShoppingListNode) {
			// Intercept node calls to get only non-empty lists
			return ((ShoppingListNode)parent).getMarkedIndex(index);
		}
		else {
			return index;
		}
	}

}
