package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * The cell renderer for user note nodes and item nodes.
 */
public class ItemCellRenderer implements TreeCellRenderer {
	private ListItemView itemRenderer;
	private PopupPanel textRenderer;
	
	public ItemCellRenderer(ListItemView itemRenderer, PopupPanel textRenderer) {
		super();
		this.itemRenderer = itemRenderer;
		this.textRenderer = textRenderer;
	}

	/**
	 * The two panels passed in are shared by every cell, so each call must set their text, item
	 * and selection again, or the previous row's values would show. Only the root gets a new label
	 * on each call.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded,
			boolean leaf, int row,
			boolean hasFocus) {
		String comment;
		
		// Get the user object from the tree node
		Object userData = ((DefaultMutableTreeNode)value).getUserObject();
		if(userData instanceof StringBuffer) { // User note node in open tree
			comment = ((StringBuffer)userData).toString();
			textRenderer.setText(comment);
			return textRenderer;
		}
		else if(userData instanceof ListItem) { // Item node in open tree
			ListItem item = (ListItem)userData;
			itemRenderer.setItem(item);
			itemRenderer.setHighlighted(selected);
			return (Component)itemRenderer;
		}
		else { // Top node in open tree
			return new JLabel("ROOT");
		}
	}
}
