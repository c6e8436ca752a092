package norrirex.shoppinglist;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base class of Shop'NCook recipe manager button and menu item actions.
 */

abstract class RecipeAction extends AbstractAction {
	
	/**
	 * Private, so subclasses cannot reach it and keep their own reference.
	 */
	private final RecipeManagerDialog dialog;
	/**
	 * @param dialog recipe manager window
	 * @param name action name
	 * @param icon action icon
	 * @param tooltip short description
	 * @param mnemonic mnemonic key
	 */
	public RecipeAction(RecipeManagerDialog dialog, String name, ImageIcon icon, String tooltip, int mnemonic) {
		// Used for actions with no accelerator. MNEMONIC_KEY needs an Integer, hence the boxing.
		super(name, icon);
		this.dialog = dialog;
		putValue(SHORT_DESCRIPTION, tooltip);
		putValue(MNEMONIC_KEY, new Integer(mnemonic));
	}
	/**
	 * @param dialog recipe manager window
	 * @param name action name
	 * @param icon action icon
	 * @param tooltip short description
	 * @param accelerator accelerator key
	 * @param mnemonic mnemonic key
	 */
	public RecipeAction(RecipeManagerDialog dialog, String name, ImageIcon icon, String tooltip, KeyStroke accelerator, int mnemonic) {
		super(name, icon);
		this.dialog = dialog;
		putValue(SHORT_DESCRIPTION, tooltip);
		// Menu items built from this action show the accelerator. The ingredients editor binds the
		// same strokes itself.
		putValue(ACCELERATOR_KEY, accelerator);
		putValue(MNEMONIC_KEY, new Integer(mnemonic));
	}
}
