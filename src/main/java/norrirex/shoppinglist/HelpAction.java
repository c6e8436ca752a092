/*
 * Help command for the menu, popup and toolbar, with no mnemonic or accelerator; the page it opens
 * depends on the panel's mode, giving template-editing help while the editor card is shown.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class HelpAction extends IconAction {

  private final ShoppingPanel panel;

  public HelpAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("helpItem"),
           "help.gif",
           ShoppingList.getString ("helpTip"));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    if (ShoppingPanel.isEditMode (panel)) {
      panel.showHelp ("tempHelpFrame.html");
    } else {
      panel.showHelp ("helpFrame.html");
    }
  }
}
