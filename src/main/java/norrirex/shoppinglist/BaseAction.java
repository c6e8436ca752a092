/*
 * Base for the pane's Swing actions: each constructor fills in the name, an icon loaded through
 * the owning pane, the tooltip and the mnemonic, and the first one also an accelerator key.
 * Subclasses supply only actionPerformed.
 */
package norrirex.shoppinglist;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

abstract class BaseAction extends AbstractAction
{
	private final ShoppingTreePane pane;
	
	public BaseAction(ShoppingTreePane tree, String name, String smallIcon,
			String shortDescription, KeyStroke accelerator, int mnemonic)
	{
		super(name, ShoppingTreePane.loadIconFrom(tree, smallIcon));
		this.pane = tree;
		
		this.putValue(Action.SHORT_DESCRIPTION, shortDescription);
		this.putValue(Action.ACCELERATOR_KEY, accelerator);
		// MNEMONIC_KEY expects an Integer key code, hence the boxing.
		this.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
	}
	
	/**
	 * Same as the constructor above, but ACCELERATOR_KEY is left unset.
	 */
	public BaseAction(ShoppingTreePane tree, String name, String smallIcon,
			String shortDescription, int mnemonic)
	{
		super(name, ShoppingTreePane.loadIconFrom(tree, smallIcon));
		this.pane = tree;
		
		this.putValue(Action.SHORT_DESCRIPTION, shortDescription);
		this.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
	}
}
