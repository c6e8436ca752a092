/*
 * Save command for the menu, popup and toolbar, with mnemonic S and accelerator menu-shortcut+S;
 * Save As adds Shift to the same key. The panel ends list editing before saving.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class SaveAction extends IconAction {

  private final ShoppingPanel panel;

  public SaveAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("saveItem"),
           "save.gif",
           ShoppingList.getString ("saveTip"),
           new Integer (KeyEvent.VK_S),
           KeyStroke.getKeyStroke (KeyEvent.VK_S, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.saveFile ();
  }
}
