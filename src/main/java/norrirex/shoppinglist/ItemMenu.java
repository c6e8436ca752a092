/*
 * Turns three menu items on or off from selection flags, and shopping mode disables them all.
 */
package norrirex.shoppinglist;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ItemMenu extends JMenu {
    private JMenuItem primaryItem;
    private JMenuItem secondaryItem;
    private JMenuItem tertiaryItem;

    protected void setItemsEnabled(boolean single, boolean multi, boolean legit, boolean fresh, boolean flagged, boolean shopping) {
        primaryItem.setEnabled(single && fresh);
        tertiaryItem.setEnabled(multi && flagged);
        secondaryItem.setEnabled(single && fresh);
        // Checked last so that shopping mode overrides whatever the flags above enabled.
        if (shopping) {
            primaryItem.setEnabled(false);
            secondaryItem.setEnabled(false);
            tertiaryItem.setEnabled(false);
        }
    }

}
