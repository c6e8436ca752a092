package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Root of a template tree whose children are ItemList groups. It never has a parent, so the
 * parent setters do nothing and getParent returns null.
 */
public class ShoppingListNode implements MutableTreeNode {

    /**
     * Parsed once when the class loads. A setting that is not an integer makes the class fail to
     * initialise.
     */
    private static int	 	maxTemplateId = Integer.parseInt(ShoppingList.getSetting("maxTemplateId"));
    private int 			id;
    private String  		name;
    private String 			label;
    private String			note;
    private Vector		    groups;

    /**
     * Constructor for the template object
     *
     * @param id
     * @param name
     * @param label
     */
    public ShoppingListNode(int id, String name, String label) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.note = "";
        groups = new Vector();
    }

    /**
     * Returns the list item belonging to the given id
     *
     * @param itemId the unique list item id
     *
     * @return the list item
     */
    public ItemNode findItemById(int itemId) {
        // Linear scan over every item of every group. Returns the first item with a matching id,
        // or null if none matches.
        ItemNode item;
        ItemList group;

        for (int groupIndex = 0; groupIndex < this.getGroupCount(); groupIndex++) {
            group = this.getGroup(groupIndex);
            for (int itemIndex = 0; itemIndex < group.countItems(); itemIndex++) {
                item = group.getItem(itemIndex);
                if (item.getId() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    //
    // interface methods from TreeNode
    //

    public boolean getAllowsChildren() {
        return true;
    }

    public int getChildCount() {
        return groups.size();
    }

    public boolean isLeaf() {
        return false;
    }

    public TreeNode getParent() {
        return null;
    }


    public Enumeration children() {
        // The enumeration reads the live group vector, so changes made while enumerating show
        // through.
        return groups.elements();
    }

    public TreeNode getChildAt(int childIndex) {
        return (TreeNode) groups.elementAt(childIndex);
    }

    public int getIndex(TreeNode node) {
        return groups.indexOf(node);
    }

    /**
     * Inserts a new tree node on the given index.
     * 
     * @param	newChild	the new child node
     * @param	newIndex	the index where the insertion is done
     */
    public void insert(MutableTreeNode newChild, int newIndex) {
        // newIndex must lie between 0 and getChildCount(), otherwise Vector throws. The parent is
        // set after the insert so the child points back to this node.
        groups.add(newIndex, newChild);
        newChild.setParent(this);
    }

    /**
     * Removes the items child.
     * 
     * @param	child	the child node
     */
    public void remove(MutableTreeNode child) {
        // Removes the first equal entry. removeFromParent is called on the child even when it was
        // not in the list.
        groups.remove(child);
        child.removeFromParent();
    }

    /**
     * Removes the group with the given index.
     *
     * @param indexInChildArray the index of the group
     */
    public void remove(int indexInChildArray) {
        // The child is fetched before the index is removed, because the later entries shift down
        // afterwards.
        MutableTreeNode child = (MutableTreeNode) this.getChildAt(indexInChildArray);
        groups.remove(indexInChildArray);
        child.removeFromParent();
    }

    public void removeFromParent() {
        // do nothing
    }

    public void setParent(MutableTreeNode newParent) {
        // do nothing
    }

    public void setUserObject(Object userObject) {
        // Copies only id, name, label and note from another template; the groups stay unchanged.
        // Any other argument type throws ClassCastException.
        ShoppingListNode template = (ShoppingListNode) userObject;
        this.id = template.getId();
        this.name = template.getName();
        this.label = template.getLabel();
        this.note = template.getNote();
    }


    /**
     * Clears the note and reverts all items in all groups.
     */
    public void reset() {
        // Clears the note and reverts every item. Groups and items themselves are kept.
        this.setNote("");
        for (int groupIndex = 0; groupIndex < this.getGroupCount(); groupIndex++) {
            for (int itemIndex = 0; itemIndex < this.getGroup(groupIndex).countItems(); itemIndex++) {
                this.getGroup(groupIndex).getItem(itemIndex).revert();
            }
        }
    }


    // other methods

    /**
     * Creates and adds a new item group to the template.
     *
     * @param listId    the unique id
     * @param label     the group label
     * @param showAll   flag to indicate if group is expanded
     */
    public void addGroup(int listId, String label, boolean showAll) {
        // Appended last, so the new group's position is getGroupCount() - 1. That position, not
        // the group's list id, is what addItem and getGroup take as listId.
        ItemList group = new ItemList(this, listId, label, showAll);
        this.groups.addElement(group);
    }

    /**
     * Adds an item to a group with the given id in the template.
     *
     * @param listId    the id of the group
     * @param itemId	the id of the item
     * @param text      the item name
     * @param note      the item note
     * @param edited    flag to indicate if item is edited
     */
    public void addItemWithId(int listId, int itemId, String text, String note, boolean edited) {
        ((ItemList) groups.elementAt(listId)).addItemAt(itemId, text, note, edited);
    }

    /**
     * Adds an item to a group in the template.
     *
     * @param listId    the id of the group
     * @param text      the item name
     * @param note      the item note
     * @param edited    flag to indicate if item is edited
     */
    public void addItem(int listId, String text, String note, boolean edited) {
        ((ItemList) groups.elementAt(listId)).addItem(text, note, edited);
    }

    /**
     * Returns the number of groups.
     *
     * @return the number of groups
     */
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Returns the group with the given list id.
     *
     * @param listId    the list id
     *
     * @return the group
     */
    public ItemList getGroup(int listId) {
        // listId is used as a position from 0 to getGroupCount() - 1. Out-of-range values throw
        // ArrayIndexOutOfBoundsException.
        return (ItemList)(groups.elementAt(listId));
    }

    /**
     * Returns the unique id of the template.
     *
     * @return the unique id
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the name of the template.
     *
     * @return the name of the template.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the template.
     *
     * @param name  the name of the template
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the date label.
     *
     * @return the date label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the note of the template.
     *
     * @return the note of the template
     */
    public String getNote() {
        return note;
    }

    /**
     * Sets the note of the template.
     *
     * @param note  the note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Creates a deep copy if itself.
     * 
     * @return the cloned object
     */
    public Object deepCopy() {
        // Groups are copied in order through ItemList.deepCopy. insert sets each copy's parent
        // to the new template, so positions and parents match the original.
        ShoppingListNode t = new ShoppingListNode(this.id, this.name, this.label);
        t.setNote(this.note);
        ItemList g;
        for (int i = 0; i < this.groups.size(); i++) {
            g = (ItemList) groups.get(i);
            t.insert((MutableTreeNode) g.deepCopy(), i);
        }
        return t;
    }

    /**
     * Creates a clone if itself.
     *
     * @return the cloned object
     */
    public Object clone() {
        // Copies only the header fields; the copy has no groups.
        ShoppingListNode t = new ShoppingListNode(this.id, this.name, this.label);
        t.setNote(this.note);
        return t;
    }

    /**
     * Implementation of the <emp>equals()</emp> method.
     * 
     * @param obj	the object that is compared
     * 
     * @return	<code>true</code> if the objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object obj) {
        // Compares id, name, label and note only, never the groups. name, label and note of this
        // node must be non-null.
        if (obj instanceof ShoppingListNode) {
            ShoppingListNode t = (ShoppingListNode) obj;
            return (this.id == t.getId() && this.name.equals(t.getName()) && 
                    this.label.equals(t.getLabel()) && this.note.equals(t.getNote()) );
        }
        return false;
    }

    // a group is visible when it is not collapsed or has checked items
    public int countVisibleGroups() {
        int visibleGroups = 0;
        Enumeration enumeration = groups.elements();
        while (enumeration.hasMoreElements()) {
            ItemList group = (ItemList) enumeration.nextElement();
            // A group counts as visible when it is expanded or has at least one checked item.
            if ((! group.isCollapsed()) || (group.countChecked() > 0)) {
                visibleGroups++;
            }
        }
        return visibleGroups;
    }

    // maps an index among the visible groups to the index among all groups
    public int getGroupIndexAt(int showIndex) {
        // Example with groups [visible, hidden, visible] and showIndex 1: the loop ends after
        // position 2 and returns 2. A negative showIndex, or no groups, gives -1. A showIndex past
        // the last visible group gives the last position.
        int groupIndex = -1;
        Enumeration enumeration = groups.elements();
        while (enumeration.hasMoreElements() && (showIndex >= 0)) {
            groupIndex++;
            ItemList group = (ItemList) enumeration.nextElement();
            if ((! group.isCollapsed()) || (group.countChecked() > 0)) {
                showIndex--;
            }
        }
        return groupIndex;
    }

    // maps an index among all groups to the index among the visible groups, -1 if not visible
    public int getVisibleIndex(int groupIndex) {
        // Inverse of getGroupIndexAt. With [visible, hidden, visible], position 2 maps to 1 and
        // position 1 maps to -1. Positions past the end throw.
        int visibleGroup = -1;
        if (groupIndex > -1) {
            ItemList group = (ItemList) groups.get(groupIndex);
            if ((! group.isCollapsed()) || (group.countChecked() > 0)) {
                ItemList showGroup;
                for (int i = 0; i <= groupIndex; i++) {
                    showGroup = (ItemList) groups.get(i);
                    if ((! showGroup.isCollapsed()) || (showGroup.countChecked() > 0)) {
                        visibleGroup++;
                    }
                }
            }
        }
        return visibleGroup;
    }

    /**
     * A group counts as marked when it has at least one checked item.
     */
    public int countMarkedGroups() {
        int markedGroups = 0;
        Enumeration enumeration = groups.elements();
        while (enumeration.hasMoreElements()) {
            ItemList group = (ItemList) enumeration.nextElement();
            if (group.countChecked() > 0) {
                markedGroups++;
            }
        }
        return markedGroups;
    }

    public int getMarkedIndexAt(int markedIndex) {
        // Same mapping as getGroupIndexAt, counting only marked groups. With [marked, unmarked,
        // marked], markedIndex 1 returns 2.
        int groupIndex = -1;
        Enumeration enumeration = groups.elements();
        while (enumeration.hasMoreElements() && (markedIndex >= 0)) {
            groupIndex++;
            ItemList group = (ItemList) enumeration.nextElement();
            if (group.countChecked() > 0) {
                markedIndex--;
            }
        }
        return groupIndex;
    }

    public int getMarkedIndex(int groupIndex) {
        // Inverse of getMarkedIndexAt. It returns -1 for an unmarked group or for a negative
        // position.
        int markedIndex = -1;
        if (groupIndex > -1) {
            ItemList group = (ItemList) groups.get(groupIndex);
            if (group.countChecked() > 0) {
                for (int i = 0; i <= groupIndex; i++) {
                    if (((ItemList) groups.get(i)).countChecked() > 0) {
                        markedIndex++;
                    }
                }
            }
        }
        return markedIndex;
    }

}
