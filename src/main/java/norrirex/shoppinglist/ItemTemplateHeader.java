/*
 * Column header for the item template tree: a blank spacer as wide as the tree's indentation, then
 * the item, comment and main titles, all inside an inner grid whose preferred width follows the
 * tree. The main title can be hidden at construction or later through setMainColumnHidden.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The header showing the column titles in the item template table. It also works on visibility of the main? column.
 */
public class ItemTemplateHeader extends GridPanel {
	private Color headerColor = new Color(230,230,230);
	private Color columnBackground = Color.white;
	private JLabel isMainLabel;
	private JLabel blankLabel;
	private JLabel itemLabel;
	private JLabel commentLabel;
	private JTree tree;
	private int columnWidth;

	public ItemTemplateHeader(JTree tree, boolean mainColumnHidden, int columnWidth) {
		this.tree = tree;
		this.columnWidth = columnWidth;

		int index = 0;
		
		GridPanel grid = new GridPanel() {
			public Dimension getPreferredSize() {
				// Recomputed on every layout call; for example, a columnWidth of 300 and an indent
				// width of 45 give 340.
				return new Dimension(columnWidth + getIndentWidth() -5 , super.getPreferredSize().height);
			}
		};
		
		// The spacer's width is taken once here, so later indent changes in the tree do not resize
		// it.
		blankLabel = new FixedWidthLabel("", getIndentWidth());
		blankLabel.setOpaque(false);
		grid.addComponent(blankLabel, index++, 0, 1, 1, 0, 0, 0.0, 1.0, 1);

		itemLabel = new FixedWidthLabel(ShoppingList.getString("itemTemplateColumnTitle"), JLabel.CENTER, 200);
		itemLabel.setBackground(headerColor);
		itemLabel.setOpaque(true);
		grid.addComponent(itemLabel, index++, 0, 1, 1, 0, 0, 0.0, 1.0, 1);
		
		commentLabel = new JLabel(ShoppingList.getString("commentTemplateColumnTitle"), JLabel.CENTER);
		commentLabel.setBackground(columnBackground);
		commentLabel.setOpaque(true);
		grid.addComponent(commentLabel, index++, 0, 1, 1, 0, 0, 1.0, 1.0, 1);
		
		isMainLabel = new FixedWidthLabel(ShoppingList.getString("isMainTemplateColumnTitle"), JLabel.CENTER, 40);
		isMainLabel.setBackground(headerColor);
		isMainLabel.setOpaque(true);
		isMainLabel.setVisible(!mainColumnHidden);
		grid.addComponent(isMainLabel, index++, 0, 1, 1, 0, 0, 0.0, 1.0, 1);
		
		addComponent(grid, 0, 0, 1, 1, 0, 0, 0.0, 1.0, 0);
	}
	
	public void setMainColumnHidden(boolean mainColumnHidden) {
		isMainLabel.setVisible(!mainColumnHidden);
		revalidate();
	}
	
	private int getIndentWidth() {
		// Twice the sum of the right and left child indents plus 5; for example, indents of 13 and
		// 7 give 45. The tree's UI must be a BasicTreeUI, or the cast fails.
		return 2*(((BasicTreeUI) tree.getUI()).getRightChildIndent()+((BasicTreeUI) tree.getUI()).getLeftChildIndent())+5;
	}
	
}
