/*
 * Holds one group's saved expanded flag until restoreItemStates applies it to the group with the
 * same id.
 */
package norrirex.shoppinglist;

class GroupState {
    
    boolean expanded;
    private final ShoppingListFile owner;

    public GroupState(ShoppingListFile file, boolean isExpanded) {
        owner = file;
        expanded = isExpanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

}
