/*
 * Base for the panel's icon actions: the name labels menu items, the icon is a 30-pixel image
 * loaded through the panel, and the tip becomes the tooltip. The longer constructor adds the menu
 * mnemonic and accelerator; subclasses supply actionPerformed.
 */
package norrirex.shoppinglist;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

abstract class IconAction extends AbstractAction {

  private final ShoppingPanel panel;

  public IconAction (ShoppingPanel panel, String txt, String iconName, String tip) {
    super (txt, ShoppingPanel.loadIconFor (panel, iconName));
    this.panel = panel;
    putValue (SHORT_DESCRIPTION, tip);
  }

  public IconAction (ShoppingPanel panel, String txt, String iconName, String tip,
                     Integer mnemonic, KeyStroke accelerator) {
    super (txt, ShoppingPanel.loadIconFor (panel, iconName));
    this.panel = panel;
    putValue (SHORT_DESCRIPTION, tip);
    putValue (MNEMONIC_KEY, mnemonic);
    putValue (ACCELERATOR_KEY, accelerator);
  }
}
