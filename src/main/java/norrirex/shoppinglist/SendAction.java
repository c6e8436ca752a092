/*
 * Send by Email command for the menu, popup and toolbar, with mnemonic D and accelerator
 * menu-shortcut+D; the panel first makes sure an SMTP server is configured.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class SendAction extends IconAction {

  private final ShoppingPanel panel;

  public SendAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("sendItem"),
           "send.gif",
           ShoppingList.getString ("sendTip"),
           new Integer (KeyEvent.VK_D),
           KeyStroke.getKeyStroke (KeyEvent.VK_D, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.sendEmail ();
  }
}
