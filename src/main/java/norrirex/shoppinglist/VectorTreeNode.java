/*
 * Adds one leaf child per Vector element, in Vector order, with the element as its user object;
 * the root node itself holds no user object.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

	public class VectorTreeNode extends DefaultMutableTreeNode {
		
		public VectorTreeNode(Vector v) {
			Enumeration enumeration = v.elements();
			while(enumeration.hasMoreElements()){
				  Object element = enumeration.nextElement();
			
					  DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
					  add(node);
			}
		}
		
	}
