/*
 * Edits the shopping tree's three node kinds with one shared editor each: ItemNode rows, ItemList
 * headers and ShoppingListNode notes. Editor widths come from the windowWidth setting minus the
 * tree's child indents. getCellEditorValue copies the edit into the node and records its parent.
 * Stop and cancel notify listeners, then call finishEditing, which sends model events. An item
 * first edited inside a collapsed group of an index-mapped model is flagged, and finishEditing
 * reports it removed from view instead of changed.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellEditor;

public class ShoppingTreeCellEditor implements TreeCellEditor {
    private Vector listeners;
    /**
     * The parent of the last item saved by getCellEditorValue, which finishEditing reports as
     * changed.
     */
    private ItemList editingParent;
    private IngredientRow nodeEditor;
    private NodeLabelPanel groupEditor;
    private ScrollingCommentPanel commentEditor;
    private ChangeEvent changeEvent;
    private JTree tree;
    private Object editingValue;
    /**
     * Set when getCellEditorValue flags an item in a collapsed group. finishEditing handles it
     * once and clears it.
     */
    private boolean nodeAdded;

    public ShoppingTreeCellEditor(JTree tree) {
        this.tree = tree;
        int rowWidth = Integer.parseInt(ShoppingList.getSetting("windowWidth"));
        // One indent step is the left plus right child indent. For example, with windowWidth 600
        // and indents 7 and 13, items get 540, notes 580 and headers 560. windowWidth must parse
        // as an integer, or construction throws.
        int horizontalInset = ((BasicTreeUI) this.tree.getUI()).getRightChildIndent() + ((BasicTreeUI) this.tree.getUI()).getLeftChildIndent();
        nodeEditor = new IngredientRow(false, " ", " ", rowWidth - 3 * horizontalInset, true);
        commentEditor = new ScrollingCommentPanel("", rowWidth - horizontalInset, true);
        groupEditor = new NodeLabelPanel("", true, 5, rowWidth - 2 * horizontalInset);
        listeners = new Vector();
        changeEvent = new ChangeEvent(this);
        nodeAdded = false;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        editingValue = value;

        if (value instanceof ItemNode) {
            nodeEditor.showNode((ItemNode) value);
            return nodeEditor;
        } else if (value instanceof ItemList) {
            groupEditor.handleItem((ItemList) value);
            return groupEditor;
        } else {
            ShoppingListNode comment = (ShoppingListNode) value;
            commentEditor.setText(comment.getNote());
            return commentEditor;
        }
    }

    public void addCellEditorListener(CellEditorListener l) {
        listeners.addElement(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listeners.remove(l);
    }

    private void finishEditing() {
        UndoableTreeModel treeModel = (UndoableTreeModel) tree.getModel();
        // Moves keyboard focus up out of the editor before any model event fires.
        tree.transferFocusUpCycle();

        if (nodeAdded) {
            ItemNode node = (ItemNode) editingValue;
            ItemList parent = (ItemList) node.getParent();
            ShoppingListNode r = (ShoppingListNode) parent.getParent();
            // Indexes are read while the item is still flagged. The group's index is read again
            // after the flag is cleared, and -1 is treated as the group no longer being a visible
            // child.
            int itemIndex = treeModel.getIndexOfChild(parent, node);
            int groupIndex = treeModel.getIndexOfChild(r, parent);
            node.setEdited(false);

            // the whole group left the view, otherwise only the item did
            if (treeModel.getIndexOfChild(r, parent) == -1) {
                treeModel.nodesWereRemoved(r, new int[]{groupIndex}, new Object[]{parent});
            } else {
                treeModel.nodesWereRemoved(parent, new int[]{itemIndex}, new Object[]{node});
                treeModel.nodeChanged(editingParent);
            }

            nodeAdded = false;
        } else {
            // Notes and headers reach this branch too. editingParent then still holds the parent
            // of the last item saved, if any.
            treeModel.nodeChanged(editingParent);
        }
    }

    /**
     * Cancel runs the same finishEditing as stop, so the parent row is refreshed either way.
     */
    public void cancelCellEditing() {
        Enumeration e = listeners.elements();

        while (e.hasMoreElements()) {
            CellEditorListener l = (CellEditorListener) e.nextElement();
            l.editingCanceled(changeEvent);
        }

        finishEditing();
    }

    public Object getCellEditorValue() {
        // Saving happens here rather than in stopCellEditing. The tree's stop listener reads this
        // value before finishEditing runs.
        if (editingValue instanceof ItemNode) {
            ItemNode node = (ItemNode) editingValue;
            UndoableTreeModel treeModel = (UndoableTreeModel) tree.getModel();
            ItemList parent = (ItemList) node.getParent();
            nodeEditor.saveToItem(node);

            // Flags the item only on its first edit while its group is collapsed in an
            // index-mapped model. An already flagged item does not set nodeAdded again.
            if (treeModel.isIndexMapped() && parent.isCollapsed() && !node.isEdited()) {
                node.setEdited(true);
                nodeAdded = true;
            }

            editingParent = parent;
        } else if (editingValue instanceof ShoppingListNode) {
            ShoppingListNode comment = (ShoppingListNode) editingValue;
            comment.setNote(commentEditor.getText());
        }

        return editingValue;
    }

    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) e;

            // Requires a single click with exactly the left-button mask. Modified clicks, double
            // clicks and keyboard events never start editing.
            if ((mouseEvent.getClickCount() == 1) && (mouseEvent.getModifiers() == InputEvent.BUTTON1_MASK)) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldSelectCell(EventObject e) {
        // Returning false for a group header tells the tree not to select that row when editing
        // it.
        if (editingValue instanceof ItemList) {
            return false;
        }

        return true;
    }

    public boolean stopCellEditing() {
        Enumeration e = listeners.elements();

        while (e.hasMoreElements()) {
            CellEditorListener l = (CellEditorListener) e.nextElement();
            l.editingStopped(changeEvent);
        }

        finishEditing();
        return true;
    }
}
