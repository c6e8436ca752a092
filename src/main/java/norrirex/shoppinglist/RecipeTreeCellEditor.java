/*
 * Edits tree nodes whose user object is either a StringBuffer comment or a ListItem, switching
 * between two shared editors. getTreeCellEditorComponent remembers the node and loads the matching
 * editor. getCellEditorValue writes the editor back into that same user object and returns the
 * node, so it must follow a component request. Editing starts only on a single plain left click.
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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

public class RecipeTreeCellEditor implements TreeCellEditor {
    /**
     * Registered CellEditorListeners, notified in registration order on stop and cancel.
     */
    protected Vector listeners;
    private ListItemView itemEditor;
    private PopupPanel textEditor;
    private ChangeEvent changeEvent;
    /**
     * The node from the last getTreeCellEditorComponent call, which getCellEditorValue reads back.
     */
    private Object editingNode;

    public RecipeTreeCellEditor(ListItemView itemEditor, PopupPanel textEditor) {
        this.itemEditor = itemEditor;
        this.textEditor = textEditor;
        listeners = new Vector();
        changeEvent = new ChangeEvent(this);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        editingNode = value;
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();

        if (userObject instanceof StringBuffer) {
            StringBuffer comment = (StringBuffer) userObject;
            textEditor.setText(comment.toString());
            return textEditor;
        } else {
            ListItem item = (ListItem) userObject;
            itemEditor.setItem(item);
            itemEditor.setHighlighted(true);
            return (Component) itemEditor;
        }
    }

    public void addCellEditorListener(CellEditorListener l) {
        listeners.addElement(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listeners.remove(l);
    }

    public void cancelCellEditing() {
        Enumeration e = listeners.elements();

        while (e.hasMoreElements()) {
            CellEditorListener l = (CellEditorListener) e.nextElement();
            l.editingCanceled(changeEvent);
        }
    }

    public Object getCellEditorValue() {
        Object userObject = ((DefaultMutableTreeNode) editingNode).getUserObject();

        if (userObject instanceof StringBuffer) {
            StringBuffer comment = (StringBuffer) userObject;
            // Replaces the buffer's contents in place, so the node keeps the same StringBuffer
            // instance.
            comment.replace(0, comment.length(), textEditor.getText());
        } else {
            ListItem item = (ListItem) userObject;
            itemEditor.save(item);
        }

        return editingNode;
    }

    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) e;

            // Modifiers must equal exactly BUTTON1_MASK. A click with Shift or Ctrl held, a double
            // click or any non-mouse event does not start editing.
            if ((mouseEvent.getClickCount() == 1) && (mouseEvent.getModifiers() == InputEvent.BUTTON1_MASK)) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    /**
     * Never refuses to stop. The tree's listener then calls getCellEditorValue, which does the
     * saving.
     */
    public boolean stopCellEditing() {
        Enumeration e = listeners.elements();

        while (e.hasMoreElements()) {
            CellEditorListener l = (CellEditorListener) e.nextElement();
            l.editingStopped(changeEvent);
        }

        return true;
    }
}
