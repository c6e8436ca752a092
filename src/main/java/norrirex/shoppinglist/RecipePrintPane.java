package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;

/**
 * Scrollable recipe view that can also be printed page by page.
 */
public class RecipePrintPane extends JScrollPane implements Printable {
	
	/**
	 * Recipe displayed in the viewer.
	 */
	private Recipe recipe;
	
	
	/**
	 * Name of the recipe.
	 */
	private JLabel titleLabel;
	
	
	/**
	 * Comments of the recipe.
	 */
	private JTextArea notesArea;
	
	
	/**
	 * Displays the list of ingredients.
	 */
	private JTree tree;

	
	/**
	 * Number of persons.
	 */
	private JLabel subtitleLabel;
	
	
	/** 
	 * The panel contents.
	 */
	private GridPanel panel;
	
	
	/**
	 * Displays the items and the tooltips.
	 */
	private ItemCellRenderer renderer;
	
	
	/**
	 * Item component used by the renderer.
	 */
	private ItemTooltip itemView;
	
	
	/**
	 * Preferred width.
	 */
	private int width;
	
	
	/**
	 * Format to be used by the print job.
	 */
	private PageFormat pageFormat;
		
	
	/** 
	 * Window that will support panel when it prints.
	 */
	private JWindow printWindow = null;
		
	
	/**
	 * Index of the page currently laid out, -1 before a print job starts.
	 */
	private int pageIndex;
	
	
	/**
	 * Vertical offset of the page currently printed.
	 */
	private int pageOffset;
		
	/**
	 * Height for the current vertical slice.
	 */
	private int sliceHeight;
	
	
	/**
	 * Width available for printing.
	 */
	private int printWidth;
	
	
	/**
	 * Height available for printing.
	 */
	private int printHeight;
	
	
	/**
	 * Font used by the low-level components.
	 */
	private Font textFont;
	
		
	/**
	 * Builds a recipe viewer embedded in a scrollable pane for interactive
	 * use.
	 * @param width preferred width, in pixels.
	 */
	public RecipePrintPane(int width) {
		
		this.width = width;
		initComponents();
	}
	
	
	/**
	 * Builds a recipe viewer embedded in a scrollable pane for printing.
	 * @param pageFormat the format used to print the recipe.
	 */
	public RecipePrintPane(PageFormat pageFormat) {
		
		this.pageFormat = pageFormat;
		// Components are sized from the floored imageable width, so the printed layout matches the
		// page width and not the screen.
		this.width = (int)Math.floor(pageFormat.getImageableWidth());
		initComponents();
		// Marks the pane as not yet laid out for printing, so the first print call sets it up.
		resetPage();
	}
	
		
	/**
	 * Builds the pane and its components.
	 */
	private void initComponents() {
		
		/* Panel */
		panel = new GridPanel();
		panel.setBackground(Color.white);
		
		/* Display. */
		Color textColor = Color.decode(ShoppingList.getSetting("textColor"));
		textFont = 
			DesktopUtils.createFont(
				ShoppingList.getSetting("textFontFamily"),
				Integer.parseInt(ShoppingList.getSetting("textFontStyle")),
				Integer.parseInt(ShoppingList.getSetting("textFontSize")));
		Font titleFont =
			DesktopUtils.createFont(
				ShoppingList.getSetting("titleFontFamily"),
				Integer.parseInt(ShoppingList.getSetting("titleFontStyle")),
				Integer.parseInt(ShoppingList.getSetting("titleFontSize")));

		/* Recipe name. */
		titleLabel = new FixedWidthLabel("", SwingConstants.CENTER, width-20);
		titleLabel.setFont(titleFont);
		titleLabel.setForeground(textColor);
		
		/* Subtitle. */
		subtitleLabel = new FixedWidthLabel("", SwingConstants.RIGHT, width-20);
		subtitleLabel.setFont(textFont);
		subtitleLabel.setForeground(textColor);
		
		/* Item list. */
		tree = new JTree();
		// A row height of zero makes JTree ask the renderer for each row's height, so items of
		// different heights fit.
		tree.setRowHeight(0);
		tree.setOpaque(false);
		tree.setRootVisible(false);
		if (itemView != null) itemView.close();
		// Item rows are narrowed by three indent widths to fit under the tree's nesting. For
		// example, width 500 and indents summing to 18 give rows 446 wide.
		int indent = ((BasicTreeUI)tree.getUI()).getRightChildIndent()+
			((BasicTreeUI)tree.getUI()).getLeftChildIndent();
		itemView = new ItemTooltip("", "", "", width-3*indent);
		renderer = 
			new ItemCellRenderer(
				itemView,
				new StyledPanel("", width-3*indent, false));
		tree.setCellRenderer(renderer);

		/* Notes. */
		notesArea = new WidthTextArea("", width-20, true);
		notesArea.setFont(textFont);
		notesArea.setForeground(textColor);
		notesArea.setEditable(false);
		notesArea.setOpaque(false);
		notesArea.setLineWrap(true);
		notesArea.setWrapStyleWord(true);
				
		/* Adds components. */		
		panel.addComponent(titleLabel, 0, 0, 1, 1, 0, 4, 0, 0, 0);
		panel.addComponent(subtitleLabel, 0, 1, 1, 1, 0, 4, 0, 0, 0);
		panel.addComponentWithAnchor(tree, 0, 2, 1, 1, 0, 4, 0, 0, 0, GridBagConstraints.WEST);
		panel.addComponentWithAnchor(notesArea, 0, 3, 1, 1, 0, 4, 0, 1, 0, GridBagConstraints.NORTH);
		
		setViewportView(panel);
	}
	
	
	/**
	 * Generates the subtitle with the number of persons of the recipe.
	 * @return the computed subtitle. 
	 */
	protected String buildSummary() {
		
			// Needs a non-null recipe; refresh only calls this after checking. A count of 0 or 1
			// takes the singular ending, anything above 1 the plural.
			String head = "<HTML><I>" + ShoppingList.getString("nbPersonRecipeStart") + recipe.getColumnCount();
			if (recipe.getColumnCount() > 1)
				return head + ShoppingList.getString("nbPersonRecipePlur") + "</I></HTML>";
			else
				return head + ShoppingList.getString("nbPersonRecipeSing") + "</I></HTML>";

	}
	
	
	/** 
	 * Sets the recipe to display, performs the displayed information update.
	 * @param recipe the recipe to set.
	 */
	public void setRecipe(Recipe recipe) {
		
		this.recipe = recipe;
		refresh();
	}
	
	
	/** 
	 * Updates the displayed information from the recipe.
	 */
	protected void refresh() {
		
		// With a null recipe nothing is updated, so the previous contents stay on screen.
		if (recipe != null) {
		
			/* Title. */
			titleLabel.setText(recipe.getName());
			
			/* Subtitle. */
			subtitleLabel.setText(buildSummary());
				
			/* Items. */
			tree.setModel(new DefaultTreeModel(new VectorTreeNode(recipe.getItems())));
	
			/* Notes. */	
			notesArea.setText(recipe.getComments());
		}
	}
	
	
	/**
	 * Indicates that a new print job is starting, so that the next printed
	 * page lays out the view again from the top.
	 */
	protected void resetPage() {
		
		// -1 tells print to lay out the window again and restart from offset 0.
		pageIndex = -1;
	}
		
	
	/**
	 * Computes the height of the current page slice, cutting before a text line
	 * of the notes or before a row of the item tree when the page ends inside them.
	 * @param g the graphics to use for measuring text height, if needed.
	 */
	private void computePageBreak(Graphics2D g) {
		
		/* If short of the bottom, can say it's all that there is. */
		if (pageOffset+printHeight > panel.getSize().height) {
			
			// Last page: the slice is whatever remains. For example, panel height 1000 and offset
			// 900 give a slice of 100.
			sliceHeight = panel.getSize().height-pageOffset;
			return;
		}

		/* Does the page end inside the notes? If so, cuts on a text line. */
		int notesTop = 
			notesArea.getLocation().y;
		// The page bottom falls below the top of the notes, which run to the end of the panel.
		if (pageOffset+printHeight > notesTop) {
			
			Font oldFont = g.getFont();
			g.setFont(textFont);
			int lineHeight = g.getFontMetrics().getHeight();
			
			// The page starts inside the notes, so the slice is a whole number of lines. For
			// example, printHeight 700 and lineHeight 16 give 700 - 12 = 688.
			if (pageOffset > notesTop) {
				
				sliceHeight =
					printHeight-printHeight%lineHeight;
			} else {
				// The page starts above the notes, so only the part inside the notes is trimmed to
				// whole lines. For example, offset 0, printHeight 700, notesTop 500 and lineHeight
				// 16 overlap by 200; 200 % 16 = 8, giving a slice of 692.
				sliceHeight = 
					printHeight-
					(pageOffset + printHeight - notesTop)%lineHeight;
					
			}
			
			// Restores the caller's font, since this graphics object is drawn on afterwards.
			g.setFont(oldFont);
			return;
		}

		/* Does the page end inside the item tree? If so, cuts at the top of
		 * the nearest row. */
		int treeTop = tree.getLocation().y;
		// The bottom must fall strictly inside the tree; a bottom exactly on an edge needs no cut.
		if (pageOffset + printHeight > treeTop && 
			pageOffset + printHeight < treeTop + tree.getSize().height){
			
			// The slice ends at the top of the row closest to the page bottom, so that row starts
			// on the next page.
			int rowNumber = 
				tree.getClosestRowForLocation(0, pageOffset + printHeight - treeTop);
			sliceHeight = 
				treeTop + tree.getRowBounds(rowNumber).y - pageOffset;
			return;
		}
	
		/* Otherwise, the full height is used. */
		sliceHeight = printHeight;
	}
		
	
	/**
	 * Writes in a printing context (typically, a printer), one vertical slice
	 * of the view per page.
	 * @param	g the context into which the page is drawn.
	 * @param	pf the size and orientation of the page being drawn.
	 * @param	pageNumber the zero based index of the page to be drawn.
	 * @return	PAGE_EXISTS if the page is rendered successfully, or NO_SUCH_PAGE
	 * 			if pageNumber is greater than the last page.
	 * @exception	PrinterException
	 */
	public int print(Graphics g, PageFormat pf, int pageNumber)
	  throws PrinterException {
	  	
	  	// Leaves a 5-pixel margin inside the imageable area on every side, hence the 10 taken off
	  	// each dimension.
	  	Graphics2D g2 = (Graphics2D)g;
	  	g2.translate(pf.getImageableX()+5, pf.getImageableY()+5);
	  	printWidth = (int)Math.floor(pf.getImageableWidth())-10;  	
	  	printHeight = (int)Math.floor(pf.getImageableHeight())-10;

	  	/* Performed once. */  	  	
	  	if (printWindow == null) {
	  		  			  			  		
	  		/* Creating the window. */
	  		panel.setBackground(Color.white);
			// A window gives the panel a real container to lay out in without being shown. It is
			// built once and reused by later print jobs.
			printWindow = new JWindow();
			printWindow.getContentPane().add(this, BorderLayout.CENTER);
			printWindow.pack();
		}
		
		if (pageIndex == -1) {
		
			/* Lays out the window at the printable size. */
			setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			printWindow.setSize(printWidth, printHeight);
			// Creates the native peer so validate can lay out an undisplayed window.
			printWindow.addNotify();
			printWindow.validate();
			
			/* Initiates a new print job. */
			pageIndex = 0;
			pageOffset = 0;
			getViewport().setViewPosition(new Point(0, pageOffset));
			
			computePageBreak(g2);
		}
		
		/* Moves to the next page slice. */
		if (pageNumber > pageIndex) {
			
			/* Performs the scrolling. */
			pageOffset += sliceHeight;			
			computePageBreak(g2);
			printWindow.setSize(printWidth, sliceHeight);
			printWindow.validate();
			// Does not scroll past the end; the check below then reports that there is no page.
			if (pageOffset < panel.getSize().height)
				getViewport().setViewPosition(new Point(0, pageOffset));
	
			pageIndex++;
		}

		// Once the offset reaches the panel height, there are no more pages and the job ends.
		if (panel.getSize().height <= pageOffset) {
			return NO_SUCH_PAGE;
		} else {
			
			/* Changes the viewport coordinates. */
			g2.translate(0, -pageOffset);
			
			/* Blanks the page. */
			g2.setColor(Color.white);
			// Coordinates are still relative to the margin, hence the -5 and the +10 size; the
			// page starts at pageOffset.
			g2.fillRect(-5, pageOffset-5, printWidth+10, printHeight+10);
			g2.setColor(Color.black);
			
			/* Clip it and print. */
			g2.setClip(new Rectangle(0, pageOffset, printWidth, sliceHeight));
			panel.printAll(g2);
			
			/* Blanks everything which is below the cut. */
			g2.setClip(new Rectangle(-5, pageOffset-5, printWidth+10, printHeight+10+printHeight));
			g2.setColor(Color.white);
			// Covers the space under a shortened slice, which would otherwise be left with a
			// partial row or line.
			g2.fillRect(-5, pageOffset+sliceHeight, printWidth+10, printHeight+10);
			g2.setColor(Color.black);
			
			/* Draw a border. */
			g2.drawRect(-5, pageOffset-5, printWidth+9, printHeight+9);
						
			return PAGE_EXISTS;
		}
	}
	
}
