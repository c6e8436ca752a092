package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Menu+Down here has to match the moveDown binding installed on the tree.
 */
class MoveDownAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public MoveDownAction(ShoppingTreePane tree)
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
