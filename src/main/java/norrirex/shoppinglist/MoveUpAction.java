package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Moves one or more selected recipe entries up the entry list.
 */

class MoveUpAction extends RecipeAction {
	
	/**
	 * Kept here because the base class field is private.
	 */
	private final RecipeManagerDialog dialog;
	
	/**
	 * Creates action for recipe manager which can move one or more selected recipe entries one position up in entry list. 
	 * @param dialog recipe window in which button is added
	 */
	public MoveUpAction(RecipeManagerDialog dialog) {
		// The accelerator, menu shortcut modifier plus Up, matches the binding in
		// bindKeyboardShortcuts. The dialog disables this action when the selection cannot move
		// up.
		super
		(
			dialog, 
			ShoppingList.getString("moveRecipeItemUpItem"), 
			dialog.loadIcon("up.gif"),
			ShoppingList.getString("moveRecipeItemUpTip"), 
			KeyStroke.getKeyStroke(
				KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
			),
			KeyEvent.VK_U
		);
		this.dialog = dialog;
	}
	/**
	 * Moves one or more selected recipe entries one position up in entry list.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.moveItemUp();
	}
}

/**
 * Menu+Up here has to match the moveUp binding installed on the tree.
 */
class TreeMoveUpAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public TreeMoveUpAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("moveUpItem"),
				"up.gif",
				ShoppingList.getString("moveUpTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				KeyEvent.VK_U);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.moveUp();
	}
	
}
