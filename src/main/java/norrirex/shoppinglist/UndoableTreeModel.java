/*
 * Tree model that records its own edits for undo and redo, and can show JTree only the visible
 * children of list nodes. Each insert, remove, content change or mapping change records its
 * inverse TreeEdit. New edits go onto the undo stack, or the redo stack while undoing, and can be
 * bundled into a group. undo and redo pop and apply those inverses through the same model methods,
 * which record the next inverse in turn. When index mapping is on, the child accessors translate
 * between the visible indices JTree uses and real child indices through ItemList and
 * ShoppingListNode. The model also listens to the tree's expansion events to keep each ItemList's
 * showAll flag in step, and re-applies showAll after reloads and change events.
 */
package norrirex.shoppinglist;

import java.util.Stack;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class UndoableTreeModel extends DefaultTreeModel implements TreeExpansionListener {   
    private JTree tree;
    private boolean indexMapped = true;   // if false, getChild, getChildCount and
                                          // getIndexOfChild work as in super
    private BoundedStack undoStack = null;
    /**
     * Both stacks stay null until resetStacks is called; until then nothing is recorded, and undo,
     * redo and the counts must not be used.
     */
    private BoundedStack redoStack = null;
    /**
     * Non-null while a group is open; edits recorded meanwhile are collected here and later undone
     * or redone as one unit.
     */
    private Stack pendingGroup = null;
    /**
     * undoing and redoing decide which stack receives newly recorded inverses and whether the redo
     * stack is cleared.
     */
    private boolean undoing = false;
    private boolean redoing = false;
    /**
     * True while syncNodeExpansion drives the tree, so the expansion listener does not write the
     * tree's state back into showAll.
     */
    private boolean syncingExpansion = false;
    
    /**
     * Constructor with root node.
     *
     * @param tree   The JTree of which this model has been assigned to.
     * @param root   The root of the tree.
     */
    public UndoableTreeModel(JTree tree, TreeNode root) {
        super(root);
        this.tree = tree;
        // Registering here means user expand and collapse actions update showAll from then on.
        tree.addTreeExpansionListener(this);
    }
    
    /**
     * Each stack is created with a bound of 10, and any group still open is discarded.
     */
    protected void resetStacks() {
        this.undoStack = new BoundedStack(10);
        this.redoStack = new BoundedStack(10);
        pendingGroup = null;
    }

    public int undoCount() {
        return undoStack.size();
    }
    
    
    public int redoCount() {
        return redoStack.size();
    }
    
    
    /**
     * A group must be closed with endGroup before another begins; a second beginGroup replaces the
     * open group and drops its edits.
     */
    protected void beginGroup() {
        pendingGroup = new Stack();
    }
    
    
    /**
     * Routing matches recordChange: during an undo the group goes onto the redo stack. Otherwise
     * it goes onto the undo stack, and an ordinary edit also empties the redo stack. A group is
     * pushed even if no edit was recorded into it.
     */
    protected void endGroup() {
        if (undoing)
            redoStack.push(pendingGroup);
        else {
            undoStack.push(pendingGroup);
            if (!redoing && !redoStack.empty())
                redoStack.removeAllElements();
        }
        pendingGroup = null;
    }
    
    
    public void recordContentChange(MutableTreeNode node, MutableTreeNode oldContent) {
        recordChange(TreeEdit.createContentChange(node, oldContent));
    }
    
    
    //====================================================================//
    // Undo/redo operations
    //====================================================================//
    
    protected void recordChange(TreeEdit edit) {
        // Nothing is recorded before resetStacks has created the stacks.
        if (undoStack != null) {
            if (pendingGroup != null)
                pendingGroup.push(edit);
            else {
                if (undoing)
                    redoStack.push(edit);
                else {
                    undoStack.push(edit);
                    // A fresh edit makes the redo history invalid, but an edit made while redoing
                    // must keep it so that further redos remain possible.
                    if (!redoing && !redoStack.empty())
                        redoStack.removeAllElements();
                }
            }
        }
    }
    
    
    /**
     * Undoes the last set of operations previously recorded.
     */
    public void undo() {
        // Call only when undoCount() is positive.
        Object command = undoStack.pop();
        // Set before applying so that each applied change records its own inverse onto the redo
        // stack instead of the undo stack.
        undoing = true;
        if (command instanceof Stack) {
            // Edits in a group are popped last-first, and their inverses are gathered into a new
            // group. If a group holds e1 then e2, undo applies e2 then e1, collecting r2 then r1.
            // Redo later pops r1 first, so the original order is restored. Popping empties the
            // stored group, which is used up.
            beginGroup();
            while (!((Stack) command).empty())
                applyChange((TreeEdit) ((Stack) command).pop());
            endGroup();
        } else
            applyChange((TreeEdit) command);
        undoing = false;
    }
    
    /**
     * Redoes the next set of operations undone with undo.
     */
    public void redo() {
        // Same scheme in the other direction; redoing keeps endGroup and recordChange from
        // clearing the rest of the redo stack while inverses go to the undo stack.
        Object command = redoStack.pop();
        redoing = true;
        if (command instanceof Stack) {
            beginGroup();
            while (!((Stack) command).empty())
                applyChange((TreeEdit) ((Stack) command).pop());
            endGroup();
        } else
            applyChange((TreeEdit) command);
        redoing = false;
    }
    
    /**
     * Dispatches on the edit's type code to the model operation that reverses a change; each of
     * these records a new inverse itself. Unknown codes are ignored.
     */
    protected void applyChange(TreeEdit change) {
        switch (change.getType()) {
        case 1:
            // setIndexMapped also records the opposite flag and reloads the tree.
            setIndexMapped(change.isFlag());
            break;
        case 2:
            removeNodeFromParent(change.getFirstNode());
            break;
        case 3:
            insertNodeInto(change.getFirstNode(), change.getSecondNode(), change.getIndex());
            break;
        case 4:
            replaceUserObject(change.getFirstNode(), change.getThirdNode());
            break;
        default:
        }
    }
    
    /**
     * Only ItemList nodes carry a showAll flag; events caused by syncNodeExpansion are skipped
     * through syncingExpansion.
     */
    public void treeCollapsed(TreeExpansionEvent event) {
        if (!syncingExpansion && event.getPath().getLastPathComponent() instanceof ItemList)
            ((ItemList) event.getPath().getLastPathComponent()).setShowAll(false);
    }
    
    
    
    /**
     * Updates a category node's showAll property when it's expanded.
     */
    public void treeExpanded(TreeExpansionEvent event) {
        if (!syncingExpansion && event.getPath().getLastPathComponent() instanceof ItemList)
            ((ItemList) event.getPath().getLastPathComponent()).setShowAll(true);
    }
    
    
    //====================================================================//
    // Tree expansion
    //====================================================================//
    
    
    /**
     * Synchronizes the expanded states of all child category nodes to their
     * corresponding showAll properties.
     */
    public void syncAllExpansion() {
        // getChildCount and getChild use mapped indices here, so with mapping on only visible
        // groups are synced. Children of a ShoppingListNode are taken to be ItemLists.
        if (root instanceof ShoppingListNode) {
            for (int i = 0; i < getChildCount(root); i++)
                syncNodeExpansion((ItemList) getChild(root, i));
        } else if (root instanceof ItemList)
            syncNodeExpansion((ItemList) root);
    }
    
    /**
     * The flag is raised around expandPath and collapsePath because JTree fires expansion events
     * to this listener during those calls.
     */
    public void syncNodeExpansion(ItemList node) {
        syncingExpansion = true;
        if (node.isShowAll())
            tree.expandPath(new TreePath(getPathToRoot(node)));
        else
            tree.collapsePath(new TreePath(getPathToRoot(node)));
        syncingExpansion = false;
    }
    
    //====================================================================//
    // Events
    //====================================================================//
    
    public void nodeChanged(TreeNode node) {
        TreeNode parent;
        int index;
        
        // The root has no parent to report through, so it and null go to the default handling;
        // other nodes are reported by index within their parent.
        if (node == null || node == root || node instanceof ShoppingListNode)
            super.nodeChanged(node);
        else {
            parent = node.getParent();
            index = parent.getIndex(node);
            // JTree sees mapped indices, so the real index is turned into a visible one before the
            // event is fired.
            if (indexMapped) {
                if (parent instanceof ItemList)
                    index = ((ItemList) parent).childToVisibleIndex(index);
                else if (parent instanceof ShoppingListNode)
                    index = ((ShoppingListNode) parent).getVisibleIndex(index);
            }
            nodesChanged(parent, new int[]{index});
        }
    }
    
    /**
     * When mapping is on, childIndices are visible indices, and getChild maps them back to the
     * groups to re-sync.
     */
    public void nodesChanged(TreeNode parent, int[] childIndices) {
        super.nodesChanged(parent, childIndices);
        if (parent instanceof ShoppingListNode) {
            for (int i = 0; i < childIndices.length; i++)
                syncNodeExpansion((ItemList) getChild(parent, childIndices[i]));
        }
    }
    
    
    /**
     * After a structural change the tree's expansion of that subtree is re-applied from showAll,
     * for every visible group under a ShoppingListNode or for a single ItemList.
     */
    public void nodeStructureChanged(TreeNode node) {
        super.nodeStructureChanged(node);
        if (node instanceof ShoppingListNode)
            syncAllExpansion();
        else if (node instanceof ItemList)
            syncNodeExpansion((ItemList) node);
    }
    
    
    /**
     * Override of DefaultTreeModel.nodesWereInserted to ensure every new child
     * category gets expanded if its showAll property is true.
     */
    public void nodesWereInserted(TreeNode parent, int[] childIndices) {
        // Only groups directly under a ShoppingListNode are synced, so a newly inserted group
        // opens or closes according to its showAll flag.
        super.nodesWereInserted(parent, childIndices);
        if (parent instanceof ShoppingListNode) {
            for (int i = 0; i < childIndices.length; i++)
                syncNodeExpansion((ItemList) getChild(parent, childIndices[i]));
        }
    }
    
    
    /**
     * Override of DefaultTreeModel.reload to restore states of category nodes
     * after a structural JTree revalidation.
     */
    public void reload() {
        // Rebuilding the whole tree resets expansion, so showAll is re-applied to each visible
        // group afterwards.
        super.reload();
        syncAllExpansion();
    }
    
    
    /**
     * Override of DefaultTreeModel.reload to restore states of category nodes
     * after a structural JTree revalidation.
     */
    public void reload(TreeNode node) {
        super.reload(node);
        if (node instanceof ShoppingListNode)
            syncAllExpansion();
        else if (node instanceof ItemList)
            syncNodeExpansion((ItemList) node);
    }
    
    //====================================================================//
    // Index-mapping functions
    //====================================================================//
    
    public boolean isIndexMapped() {
        return indexMapped;
    }
    
    
    /**
     * Sets the use of visible indices for getChild, getChildCount and
     * getIndexOfChild.
     */
    public void setIndexMapped(boolean mapIndexes) {
        // The inverse stores the old flag before it changes, so undo restores the previous mode. A
        // full reload is needed because every mapped count and index seen by JTree changes at
        // once.
        recordChange(TreeEdit.createFlagChange(indexMapped));
        indexMapped = mapIndexes;
        reload();  // make tree reflect visible children
    }
    
    
    /**
     * Gets the child at the given index, mapping a visible index to the
     * actual child index when index mapping is on.
     */
    public Object getChild(Object parent, int index) {
        // For example, if visibleToChildIndex maps visible index 1 to real index 2, the third real
        // child is returned.
        if (indexMapped) {
            if (parent instanceof ItemList)
                return super.getChild(parent, ((ItemList) parent).visibleToChildIndex(index));
            else if (parent instanceof ShoppingListNode)
                return super.getChild(parent, ((ShoppingListNode) parent).getGroupIndexAt(index));
        }
        return super.getChild(parent, index);
    }
    
    
    /**
     * Gets the child count, counting only visible children when index
     * mapping is on.
     */
    public int getChildCount(Object parent) {
        // Only ItemList and ShoppingListNode parents are mapped; any other parent reports its real
        // child count.
        if (indexMapped) {
            if (parent instanceof ItemList)
                return ((ItemList) parent).countVisible();
            else if (parent instanceof ShoppingListNode)
                return ((ShoppingListNode) parent).countVisibleGroups();
        }
        return super.getChildCount(parent);
    }
    
    
    /**
     * Gets the index of a child, mapped to its visible index when index
     * mapping is on.
     */
    public int getIndexOfChild(Object parent, Object child) {
        int index = super.getIndexOfChild(parent, child);
        
        if (indexMapped) {
            if (parent instanceof ItemList)
                return ((ItemList) parent).childToVisibleIndex(index);
            else if (parent instanceof ShoppingListNode)
                return ((ShoppingListNode) parent).getVisibleIndex(index);
            else
                return index;
        } else
            return index;
    }
    
    //====================================================================//
    // Tree operations
    //====================================================================//
    
    /**
     * Override of DefaultTreeModel.insertNodeInto to record the operation.
     */
    public void insertNodeInto(MutableTreeNode child, MutableTreeNode parent, int index) {
        // index is in the caller's terms, visible when mapping is on. The recorded inverse simply
        // removes the child again. The new child is placed right after the real position of the
        // visible child before it. If a is visible and x hidden in [a, x, b], inserting at visible
        // 1 puts it at real index 1, giving [a, new, x, b].
        int adjustedIndex;
        recordChange(TreeEdit.createRemoveChange(child));
        if (indexMapped) {
            if (index == 0)
                adjustedIndex = 0;
            else {
                if (parent instanceof ItemList)
                    adjustedIndex = ((ItemList) parent).visibleToChildIndex(index - 1) + 1;
                else if (parent instanceof ShoppingListNode)
                    adjustedIndex = ((ShoppingListNode) parent).getGroupIndexAt(index - 1) + 1;
                else
                    adjustedIndex = index;
            }
        } else
            adjustedIndex = index;
        parent.insert(child, adjustedIndex);
        nodesWereInserted(parent, new int[]{index});
    }
    
    
    /**
     * Overridden to record changes.
     */
    public void removeNodeFromParent(MutableTreeNode node) {
        // The real index is used for the actual removal. The visible index goes into the recorded
        // inverse and the event, because insertNodeInto and JTree both work with visible indices.
        MutableTreeNode parent = (MutableTreeNode) node.getParent();
        int index = parent.getIndex(node);
        int adjustedIndex;
        
        if (indexMapped) {
            if (parent instanceof ItemList)
                adjustedIndex = ((ItemList) parent).childToVisibleIndex(index);
            else if (parent instanceof ShoppingListNode)
                adjustedIndex = ((ShoppingListNode) parent).getVisibleIndex(index);
            else
                adjustedIndex = index;
        } else
            adjustedIndex = index;
        // Recorded before removal, while the node's parent and position are still known.
        recordChange(TreeEdit.createInsertChange(node, parent, adjustedIndex));
        parent.remove(index);
        nodesWereRemoved(parent, new int[]{adjustedIndex}, new Object[]{node});
    }
    
    /**
     * A clone of the node is taken before its user object is replaced, so the recorded content
     * change holds the earlier state. Only the three listed node types are cloned; changes to
     * other nodes are applied but not recorded.
     */
    protected void replaceUserObject(MutableTreeNode node, MutableTreeNode userObject) {
        MutableTreeNode undoNode = null;
        if (node instanceof ItemNode)
            undoNode = (MutableTreeNode) ((ItemNode) node).clone();
        else if (node instanceof ItemList)
            undoNode = (MutableTreeNode) ((ItemList) node).clone();
        else if (node instanceof ShoppingListNode)
            undoNode = (MutableTreeNode) ((ShoppingListNode) node).clone();
       
        node.setUserObject(userObject);
        if (undoNode != null)
            recordContentChange(node, undoNode);
        // Fires the change through the mapped nodeChanged, so the row is refreshed at its visible
        // index.
        nodeChanged(node);
    }
}
