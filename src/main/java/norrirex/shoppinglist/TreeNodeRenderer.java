/*
 * Renders JTree cells whose DefaultMutableTreeNode holds a CategoryNode by loading that node into
 * one shared NodeLabelPanel. Any other node, such as the root, gets a fresh label reading ROOT.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class TreeNodeRenderer implements TreeCellRenderer {
	private NodeLabelPanel renderer;
	
	public TreeNodeRenderer(Vector usedIcons) {
		renderer = new NodeLabelPanel(usedIcons);
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {		
		// Every value must be a DefaultMutableTreeNode, or this cast throws ClassCastException.
		Object node = ((DefaultMutableTreeNode)value).getUserObject();
		
		if (node instanceof CategoryNode) {
			renderer.setNode((CategoryNode)node);
		} else {
			return new JLabel("ROOT");
		}
		
		return renderer;
	}
}
