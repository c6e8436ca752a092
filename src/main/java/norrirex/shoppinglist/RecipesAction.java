/*
 * Recipes command for the menu, popup and toolbar, with mnemonic R and accelerator
 * menu-shortcut+R; the panel greys out its menus while the recipe manager runs, then refreshes the
 * list.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class RecipesAction extends IconAction {

  private final ShoppingPanel panel;

  public RecipesAction (ShoppingPanel panel) {
    super (panel,
           ShoppingList.getString ("recipeItem"),
           "recipe.gif",
           ShoppingList.getString ("recipeTip"),
           new Integer (KeyEvent.VK_R),
           KeyStroke.getKeyStroke (KeyEvent.VK_R, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    this.panel = panel;
  }

  public void actionPerformed (ActionEvent e) {
    panel.recipes ();
  }
}
