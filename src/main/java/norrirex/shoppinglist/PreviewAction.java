/*
 * Print Preview command for the menu, popup and toolbar, with mnemonic V and accelerator
 * menu-shortcut+L; the panel shows a modal preview dialog with Send, Print and Close buttons.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class PreviewAction extends IconAction {

  private final ShoppingPanel panel;

  public PreviewAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("previewItem"),
           "preview.gif",
           ShoppingList.getString ("previewTip"),
           new Integer (KeyEvent.VK_V),
           KeyStroke.getKeyStroke (KeyEvent.VK_L, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.preview ();
  }
}
