package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Moves one or more selected recipe entries down the entry list.
 */

class MoveDownAction extends RecipeAction {
	
	/**
	 * Kept here because the base class field is private.
	 */
	private final RecipeManagerDialog dialog;
	/**
	 * Creates action for recipe manager which can move one or more selected recipe entries one position down in entry list. 
	 * @param dialog recipe window in which button is added
	 */
	public MoveDownAction(RecipeManagerDialog dialog) {
		// The accelerator, menu shortcut modifier plus Down, matches bindKeyboardShortcuts.
		// Mnemonic D is also used by the delete button on the view card.
		super(
			dialog, 
			ShoppingList.getString("moveRecipeItemDownItem"), 
			dialog.loadIcon("down.gif"),
			ShoppingList.getString("moveRecipeItemDownTip"), 
			KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
			),
			KeyEvent.VK_D
		);
		this.dialog = dialog;
	}
	/**
	 * Moves one or more selected recipe entries one position down in entry list.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.moveItemDown();
	}
}

/**
 * Menu+Down here has to match the moveDown binding installed on the tree.
 */
class TreeMoveDownAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public TreeMoveDownAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("moveDownItem"),
				"down.gif",
				ShoppingList.getString("moveDownTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				KeyEvent.VK_O);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.moveDown();
	}
	
}
