package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Menu+Up here has to match the moveUp binding installed on the tree.
 */
class MoveUpAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public MoveUpAction(ShoppingTreePane tree)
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
