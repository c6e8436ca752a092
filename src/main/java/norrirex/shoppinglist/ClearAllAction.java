/*
 * Clear All command shared by the Edit menu, the popup and the toolbar, with mnemonic A and
 * accelerator menu-shortcut+K; invoking it calls the panel's clearAll. Adding Shift to that key
 * triggers the preferences reset instead.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class ClearAllAction extends IconAction {

  private final ShoppingPanel panel;

  public ClearAllAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("clearAllItem"),
           "clear.gif",
           ShoppingList.getString ("clearAllTip"),
           new Integer (KeyEvent.VK_A),
           KeyStroke.getKeyStroke (KeyEvent.VK_K, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.clearAll ();
  }
}
