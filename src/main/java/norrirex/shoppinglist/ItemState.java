/*
 * Holds an item's saved checked flag and note until restoreItemStates copies them to the item with
 * the matching id.
 */
package norrirex.shoppinglist;

class ItemState {
    
    boolean checked;
    String  note;
    private final ShoppingListFile owner;

    public ItemState(ShoppingListFile file, boolean isChecked, String savedNote) {
        owner = file;
        checked = isChecked;
        note = savedNote;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getNote() {
        return note;
    }

}
