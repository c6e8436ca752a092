/*
 * Edit Template command for the menu, popup and toolbar, with mnemonic E and accelerator
 * menu-shortcut+E; it switches the panel to its template-edit card, and the panel disables this
 * action until editing ends.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class EditTemplateAction extends IconAction {

  private final ShoppingPanel panel;

  public EditTemplateAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("editTemplateItem"),
           "edit.gif",
           ShoppingList.getString ("editTemplateTip"),
           new Integer (KeyEvent.VK_E),
           KeyStroke.getKeyStroke (KeyEvent.VK_E, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.editTemplate ();
  }
}
