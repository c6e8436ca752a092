/*
 * Action that inserts the clipboard's item or group through the pane's pasteSelection; the pane
 * enables it only after it has put something there itself. Accelerator: menu shortcut plus Shift
 * plus V; mnemonic P.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class PasteAction extends BaseAction
{
	private final ShoppingTreePane pane;
	
	public PasteAction(ShoppingTreePane tree)
	{
		super(tree,
				ShoppingList.getString("pasteItem"),
				"paste.gif",
				ShoppingList.getString("pasteTip"),
				KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK),
				KeyEvent.VK_P);
		
		this.pane = tree;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pane.pasteSelection();
	}
	
}
