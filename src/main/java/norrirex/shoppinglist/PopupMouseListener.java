/*
 * Shows the pane's popup menu at the pointer, relative to the clicked component, on a press the
 * platform reports as a popup trigger.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseListener extends MouseAdapter
{
	private final ShoppingTreePane pane;
	
	PopupMouseListener(ShoppingTreePane tree)
	{
		super();
		this.pane = tree;
	}
	
	public void mousePressed(MouseEvent me)
	{
		if(me.isPopupTrigger())
			pane.popupMenu.show((Component) me.getSource(), me.getX(), me.getY());
	}
}
