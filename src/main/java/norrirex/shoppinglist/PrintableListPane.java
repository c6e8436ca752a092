package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class shows a tree of shopping list objects under a title in a scroll pane, and prints it,
 * placing page breaks between the rows of the tree.
 */
public class PrintableListPane extends JScrollPane implements Pageable, Printable {
    private ShoppingListNode book;
    private JTree tree;
    private JPanel headerPanel; // may be null
    private Box titleBox;
    private boolean done;
    private int titleHeight, footerHeight;
    private int treeHeight;
    private int printWidth, printHeight;
    /**
     * The page tables are null until the first print or page-count call and are then computed
     * once. Later changes to the tree are not reflected.
     */
    private int[] pageStarts = null;
    private int[] pageHeights = null;
    private PageFormat pageFormat;
    private JWindow measureWindow; // this window is used for measuring.
    private GridPanel contentPanel;
    private boolean separateHeader;
    
    public PrintableListPane(JTree t, PageFormat pageFormat, JPanel header, boolean separateHeader){
        super();
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
        setBackground(Color.white);

        this.tree = t;
        book = (ShoppingListNode)t.getModel().getRoot();
        this.pageFormat = pageFormat;
        this.headerPanel = header;
		this.separateHeader = separateHeader; // information on placement of header
        buildLayout();
    }

    /**
     * @return the pane's preferred size, using a height derived from the window height if no
     * page format has been supplied to the constructor
     */
    public Dimension getPreferredSize(){
    	// With no page format the pane is an on-screen view, sized to the window height less 100.
    	if(pageFormat == null){
    		return new Dimension(super.getPreferredSize().width, 
    				Integer.parseInt(ShoppingList.getSetting("windowHeight")) - 100); //$NON-NLS-1$
    	}else{
    		return super.getPreferredSize();
		}
    }
    
    /**
     * Builds the title, header, tree and filler layout of the pane.
     */
    private void buildLayout(){
		int headerRow;

		// The tree is expanded before layout so that its measured height includes every child row.
		expandTree();
		
		// Row 1 places the header between the title (row 0) and the tree (row 2). Row 3 places it
		// after the tree as a footer. computePages relies on this order for titleHeight and
		// footerHeight.
		if(separateHeader){
			headerRow = 1;
		} else {
			headerRow = 3;
		}
		tree.setOpaque(false);
		titleBox = Box.createVerticalBox();
		titleBox.setOpaque(false);
		JLabel title = new JLabel(book.getName(), SwingConstants.CENTER);
	  	Color textColor = Color.decode(ShoppingList.getSetting("textColor")); //$NON-NLS-1$
		title.setFont(DesktopUtils.createFont(ShoppingList.getSetting("titleFontFamily"), //$NON-NLS-1$
					Integer.parseInt(ShoppingList.getSetting("titleFontStyle")), //$NON-NLS-1$
					Integer.parseInt(ShoppingList.getSetting("titleFontSize")))); //$NON-NLS-1$
	  	// for output
		title.setForeground(textColor); 
		title.setBackground(Color.white); 
		titleBox.add(Box.createVerticalStrut(20));
		titleBox.add(title);
		titleBox.add(Box.createVerticalStrut(10));
		// create panel and place its components
		contentPanel = new GridPanel();
		contentPanel.setBackground(Color.white);
		contentPanel.setOpaque(true);
		contentPanel.addComponent(titleBox, 0, 0, 1, 1, 0, 0, 0, 0, 
				0);
		if(headerPanel != null){
			contentPanel.addComponent(headerPanel, 0, headerRow, 1, 1, 0, 
					0, 1, 0, 1);
		}
		
		contentPanel.addComponent(tree, 0, 2, 1, 1, 0, 0, 1, 0, 
				1);
		// Filler
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		contentPanel.addComponent(filler, 0, 4, 1, 1, 0, 0, 0, 1, 
				1);
	
		setViewportView(contentPanel);
		getViewport().setBackground(Color.white);
		getViewport().setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
	    // make sure we are at the top of the scroll pane 
	    getViewport().setViewPosition(new Point(0, 0));
    }
    
    /**
     * Moves the content into an off-screen window to measure it, then computes
     * the page breaks so that no tree row is split between two pages.
     */
    private void computePages(){
        printWidth = (int) Math.floor(pageFormat.getImageableWidth());
        // 30 points at the bottom of each page are kept for the footer line.
        printHeight = (int) Math.floor(pageFormat.getImageableHeight()) - 30;

	    setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
	    setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
	    setBorder(BorderFactory.createEmptyBorder());
	    // The content is detached so it can go into the measuring window, since a component has
	    // only one parent. The pane no longer shows it after this.
	    setViewportView(null);
	    // make measurement window
        measureWindow = new JWindow();
        measureWindow.getContentPane().add(contentPanel, BorderLayout.CENTER);
        measureWindow.pack();

		if(headerPanel != null){
			headerPanel.invalidate();
		}
		contentPanel.invalidate();
        measureWindow.validate();
        // The second pack runs after invalidation so that the sizes reflect the revalidated
        // layout.
        measureWindow.pack();
		
        treeHeight = tree.getSize().height;
		if(headerPanel != null){
			if(separateHeader){
		        titleHeight = titleBox.getSize().height + headerPanel.getSize().height;
				footerHeight = 0;
			} else {
				titleHeight = titleBox.getSize().height;
				footerHeight = headerPanel.getSize().height;
			}
		}else{
			titleHeight = titleBox.getSize().height;
			footerHeight = 0;
		}
		
        // pageCountFor walks every break once just to size the arrays. The loop below walks them
        // again to fill in the values.
        pageStarts = new int[pageCountFor(printHeight)];
		
        pageHeights = new int[pageStarts.length];
        pageStarts[0] = 0;
        for(int i = 1; i < pageStarts.length; i++){
        	pageStarts[i] = nextPageBreak(pageStarts[i-1], printHeight);
        	pageHeights[i-1] = pageStarts[i] - pageStarts[i-1];
        }
        // The last page holds whatever remains of the total content height.
        pageHeights[pageStarts.length - 1] = titleHeight + treeHeight
        						+ footerHeight - pageStarts[pageStarts.length - 1];
    }
    
    /**
     * nextPageBreak sets done only once a start point is already past the end. pageNb therefore
     * begins at -1 to discount that extra step. For 1000 points of content and 400-point pages
     * with no cut rows, the starts are 0, 400 and 800, giving 3 pages.
     */
    private int pageCountFor(int pageHeight) {
      	done = false;
    	int pageNb = -1, startPoint = 0;
    	while (!done) {
    		startPoint = nextPageBreak(startPoint, pageHeight);
    		pageNb++;
    	}
        return pageNb;
    }

    /**
     * startPoint and the result are in content coordinates, where the title is followed by the
     * tree and then the footer. breakPoint is in tree coordinates.
     */
    private int nextPageBreak(int startPoint, int pageHeight) {
        TreePath treePath;
        Rectangle r;
        if (startPoint >= titleHeight + treeHeight + footerHeight) {
            done = true;
        }
        int breakPoint = startPoint - titleHeight + pageHeight;
        int nextBreakPoint = breakPoint + titleHeight;
        if (breakPoint < treeHeight) {
            // move the break to the top of a row cut by it
            treePath = tree.getClosestPathForLocation(0, breakPoint);
            r = tree.getPathBounds(treePath);
            if (r.y < breakPoint && r.y + r.height >= breakPoint) {
                // A cut row is moved whole to the next page. With titleHeight 50 and a row
                // spanning 340 to 360, a break at 350 becomes 390.
                nextBreakPoint = r.y + titleHeight;
            }
        } else if (breakPoint < treeHeight + footerHeight) {
            // A break inside the footer is moved to the tree's end, so the footer prints whole on
            // the next page.
            nextBreakPoint = treeHeight + titleHeight;
        }
        return nextBreakPoint;
    }

    /**
     * This method is required by the Printable interface. It prints one page.
     * @param g  the graphics component to be printed
     * @param pf the page format for printing
     * @param pageNb  the requested page
     * @throws PrinterException  --unused so far
     */
    public int print(Graphics g, PageFormat pf, int pageNb) throws PrinterException {
        if (pageStarts == null) {
            computePages();
        }
        if (pageNb >= pageStarts.length) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(pf.getImageableX(), pf.getImageableY());

        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, printWidth, printHeight+30);
        g2d.setColor(Color.black);
        
        // This shifts the content up so that this page's slice starts at the top, then clips
        // drawing to that slice.
        g2d.translate(0, -pageStarts[pageNb]);
        g2d.setClip(new Rectangle(0, pageStarts[pageNb], printWidth,
                pageHeights[pageNb]));
        contentPanel.printAll(g2d);
        g2d.setClip(new Rectangle(0, pageStarts[pageNb]
                + pageHeights[pageNb], printWidth, printHeight
                - pageHeights[pageNb] + 30 + printHeight));
        g2d.setColor(Color.white);
        g2d.fillRect(0, pageStarts[pageNb]+ pageHeights[pageNb],
                 printWidth, printHeight+30);
        
        g2d.setColor(Color.black);
        String footer = ShoppingList.appName + ", " + DateFormat.getDateInstance().format(new Date()) 
        					+ ", " + ShoppingList.getString("page") + String.valueOf(pageNb+1); //$NON-NLS-1$ //$NON-NLS-2$
		// The footer is set in 9-point italic.
		g2d.setFont(g2d.getFont().deriveFont(Font.ITALIC, 9));
		FontMetrics metrics = g2d.getFontMetrics();
		// The footer is right-aligned with its baseline raised by the descent, so it sits inside
		// the reserved 30-point strip.
		g2d.drawString(footer, printWidth - metrics.stringWidth(footer), pageStarts[pageNb] + 
				printHeight + 30 - metrics.getDescent());

        return PAGE_EXISTS;
    }
    
    public int getNumberOfPages() {
        if(pageStarts == null){
            computePages();
        }
        return pageStarts.length;
    }
    
    public PageFormat getPageFormat(int pageIndex) {
        // Every page uses the same format.
        return pageFormat;
    }

    public Printable getPrintable(int pageIndex) {
        return this;
    }

	/**
	 * Expand all children of root.
	 */
	private void expandTree(){
	    Object[] nodePath = new Object[2];
	    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
	    nodePath[0] = book;
	    for (int i = 0; i < model.getChildCount(book); i++) {
	        nodePath[1] = model.getChild(book, i);
	        tree.expandPath(new TreePath(nodePath));
	    }
	}
	
	/**
	 * Disposes of the measure window, if one has been created.
	 */
	public void disposeMeasureWindow(){
		// The window also holds contentPanel, so this should only be called once printing is
		// finished.
		if(measureWindow != null)
			measureWindow.dispose();
	}
}
