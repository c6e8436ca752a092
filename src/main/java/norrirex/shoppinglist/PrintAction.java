/*
 * Print command for the menu, popup and toolbar, with mnemonic P and accelerator menu-shortcut+P;
 * the panel asks for page setup on first use, then opens the print dialog.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class PrintAction extends IconAction {

  private final ShoppingPanel panel;

  public PrintAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("printItem"),
           "print.gif",
           ShoppingList.getString ("printTip"),
           new Integer (KeyEvent.VK_P),
           KeyStroke.getKeyStroke (KeyEvent.VK_P, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.print ();
  }
}
