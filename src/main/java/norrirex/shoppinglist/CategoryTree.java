/*
 * Shows a Vector of categories as an editable JTree on a CategoryTreeModel, with the root hidden
 * and every top-level category kept expanded. The tree listens to its own model, so any insert,
 * removal, change or restructure re-runs expandCategories. As a ChangeListener it ends any edit in
 * progress.
 */
package norrirex.shoppinglist;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public class CategoryTree extends JTree implements ChangeListener, TreeModelListener {
	
	CategoryTreeModel model;
	NodeRenderer renderer;
	CategoryCellEditor editor;
	
	public CategoryTree(Vector data, boolean addCondition, int options) {
		super();
		
		model = new CategoryTreeModel(data, addCondition);
		setModel(model);
		model.addTreeModelListener(this);
		
		// A row height of 0 makes JTree ask the renderer for each row's height, so rows can differ
		// in size.
		setRowHeight(0);
		setEditable(true);
		/* This is so that we get rid of the edited field when the user changes node selection */
		setInvokesStopCellEditing(true);

		renderer = new NodeRenderer(options);
		editor = new CategoryCellEditor(options);

		setCellRenderer(renderer);
		
		setCellEditor(editor);
		
		setRootVisible(false);
		setShowsRootHandles(false);
		expandCategories();
		editor.setTree(this);
	}
	
	public void expandCategories() {
		// Each path has two elements, the root Vector and one of its children, so only the first
		// level below the hidden root is expanded.
		Object root[] = new Object[2];
		
		root[0] = (Vector)model.getRoot();
		
		for (int i=0; i<((Vector)model.getRoot()).size(); i++) {
			root[1] = ((Vector)model.getRoot()).elementAt(i);
			expandPath(new TreePath(root));
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		transferFocusUpCycle();
		stopEditing();
	}
	
	// TreeModelListener interface
	public void treeNodesChanged(TreeModelEvent e) {
		expandCategories();
	}
	
	public void treeNodesInserted(TreeModelEvent e) {
		expandCategories();
	}
	
	public void treeNodesRemoved(TreeModelEvent e) {
		expandCategories();
	}
	
	public void treeStructureChanged(TreeModelEvent e) {
		expandCategories();
	}
}
