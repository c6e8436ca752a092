/*
 * Displays an IngredientGroup as a titled table above a read-only notes area, both inside a white
 * GridPanel2 that fills this scroll pane, and prints that same layout page by page. Once setItems
 * has been called, each resize rebuilds the view from scratch through rebuild and buildTable.
 * refresh reuses the built table and notes area and reloads fonts and colour only when the
 * settings changed. Row heights come from font metrics cached by loadFonts. Printing moves the
 * pane into an offscreen window and walks down the layout in slices chosen by computePageBreak.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultCaret;

public class ItemListPane extends JScrollPane implements Printable {
	
	private IngredientGroup items = null;
	private JTable table = null;
	private JTextArea notesArea = null;
	private GridPanel2 layout = null;
	/**
	 * Width of the viewport when the table was last built; it is left unchanged while widthLocked
	 * is set.
	 */
	private int tableWidth = 0;
	
	/* Item rows are 1.5 times this height */
	private int rowFontHeight = 0;
	/* Section rows are twice this height */
	private int headerFontHeight = 0;
	
	private JWindow printWindow = null;
	/**
	 * -1 means no print job is in progress; otherwise it is the page index that pageOffset and
	 * pageSlice currently describe.
	 */
	private int printPage = -1;
	/**
	 * pageOffset is the y position in the layout where the current printed page starts, and
	 * pageSlice is how many pixels of layout that page shows.
	 */
	private int pageOffset;
	private int pageSlice;
	/**
	 * Imageable page size minus a 5-pixel margin on each side.
	 */
	private int printWidth;
	private int printHeight;
	
	private Font itemFont = null;
	private Font headerFont = null;
	private Font sectionFont = null;
	private Font notesFont = null;
	private Color textColor = null;
	
	private boolean widthLocked = false;
	
	public ItemListPane() {
		super();
		
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Nothing is built until items are set; the old view is detached and a new one is
				// built for the new size.
				if (items != null) {
					detachViewport();
					rebuild();
				}
			}
		});
	}
	
	public void resetView() {
		if (notesArea != null) notesArea.setCaret(new DefaultCaret());
		
		getVerticalScrollBar().setValue(0);
	}
	
	/* Requires components to have been setup */
	private void buildTable() {
		if (!widthLocked) {
			tableWidth = getViewport().getExtentSize().width;
		}
		
		setBackground(Color.WHITE);
		setOpaque(true);
		
		table = new JTable();
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		// An empty group gets an empty title instead of its name.
		table.setModel(new ItemTableModel(items.size() == 0 ? "" : items.getName(), items, false, null));
		table.setRowSelectionAllowed(false);
		
		table.setDefaultRenderer(String.class, new TableCellRenderer() {
			JLabel label = new JLabel("",JLabel.CENTER) {
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + extraHeight);
				}
				public Dimension getMinimumSize() {
					return new Dimension(super.getMinimumSize().width, super.getMinimumSize().height + extraHeight);
				}
			};
			// Instance initialisers run in declaration order, so headerCell is already set when
			// the block below reads it: body cells are bottom-aligned, header cells are not.
			boolean headerCell = false;
			int extraHeight = 0;
			
			{
				if (!headerCell) label.setVerticalAlignment(SwingConstants.BOTTOM);
			}
			
			public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				label.setText(new StringBuffer().append("<HTML><CENTER>").append((String)value).append("</CENTER>").toString());
				label.setForeground(textColor);
				
				// Only header cells get 35 extra pixels of height. Section rows are told apart by
				// the row's element in items, so table rows must follow the group's order.
				if (headerCell) {
					label.setFont(headerFont);
					extraHeight = 35;
				} else if (items.elementAt(row) instanceof SectionRow) {
					label.setFont(sectionFont);
				} else {
					label.setFont(itemFont);
				}
				
				return label;
			}
		});
		
		JTableHeader tblHeader = table.getTableHeader();
		// The header uses an identical renderer with headerCell true, so header text gets
		// headerFont, is not bottom-aligned and is 35 pixels taller.
		tblHeader.setDefaultRenderer(new TableCellRenderer() {
			JLabel label = new JLabel("",JLabel.CENTER) {
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + extraHeight);
				}
				public Dimension getMinimumSize() {
					return new Dimension(super.getMinimumSize().width, super.getMinimumSize().height + extraHeight);
				}
			};
			boolean headerCell = true;
			int extraHeight = 0;
			
			{
				if (!headerCell) label.setVerticalAlignment(SwingConstants.BOTTOM);
			}
			
			public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				label.setText(new StringBuffer().append("<HTML><CENTER>").append((String)value).append("</CENTER>").toString());
				label.setForeground(textColor);
				
				if (headerCell) {
					label.setFont(headerFont);
					extraHeight = 35;
				} else if (items.elementAt(row) instanceof SectionRow) {
					label.setFont(sectionFont);
				} else {
					label.setFont(itemFont);
				}
				
				return label;
			}
		});
		tblHeader.setBackground(Color.WHITE);
		tblHeader.setBorder(BorderFactory.createEmptyBorder());
		
		// Fonts and metrics are loaded before row heights are set, because updateRowHeights uses
		// the cached font heights.
		if (settingsChanged()) loadFonts();
		updateRowHeights();

		notesArea = new JTextArea("");
		notesArea.setFont(notesFont);
		notesArea.setEditable(false);
		notesArea.setLineWrap(true);
		notesArea.setWrapStyleWord(true);
		updateNotes();
		
		layout = new GridPanel2();
		layout.setBackground(Color.WHITE);
		layout.setOpaque(true);
		layout.addComponent(table.getTableHeader(), 0,0, 1,1, 5, 5, 1.0,0.0, 1);
		layout.addComponent(table, 0,1, 1,1, 5, 5, 1.0,0.0, 1);
		layout.addComponent(notesArea, 0,2, 1,1, 5, 5, 1.0,1.0, 1);
		
		setViewportView(layout);
		resetView();
	}

	private void loadFonts() {
		textColor = Color.decode(ShoppingList.getSetting("textColor"));
		itemFont = ShoppingList.getItemFont();
		headerFont = ShoppingList.getHeaderFont();
		sectionFont = ShoppingList.getSectionFont();
		notesFont = ShoppingList.getNotesFont();
		
		// getGraphics is null while the pane is not displayable, so a packed throwaway JWindow
		// supplies a Graphics for the font metrics and is then disposed.
		if (getGraphics() == null) {
			JWindow win = new JWindow();
			win.pack();
			rowFontHeight = win.getGraphics().getFontMetrics(itemFont).getHeight();
			headerFontHeight = win.getGraphics().getFontMetrics(sectionFont).getHeight();
			win.dispose();
		} else {
			rowFontHeight = getGraphics().getFontMetrics(itemFont).getHeight();
			headerFontHeight = getGraphics().getFontMetrics(sectionFont).getHeight();
		}
	}
	
	private boolean settingsChanged() {
		boolean changed = false;
		
		// A field that is still null, as before the first load, counts as changed, so the first
		// call always returns true.
		if (textColor == null || !textColor.equals(Color.decode(ShoppingList.getSetting("textColor")))) changed = true;
		
		if (itemFont == null || !itemFont.equals(ShoppingList.getItemFont())) changed = true;
		if (headerFont == null || !headerFont.equals(ShoppingList.getHeaderFont())) changed = true;
		if (sectionFont == null || !sectionFont.equals(ShoppingList.getSectionFont())) changed = true;
		if (notesFont == null || !notesFont.equals(ShoppingList.getNotesFont())) changed = true;
		
		return changed;
	}
	
	public void setItems(IngredientGroup items) {
		this.items = items;
	}
	
	protected void rebuild() {
		buildTable();
	}
	
	protected void refresh() {
		// Only the notes area needs its font reset here; the table renderers read the font fields
		// each time they render a cell.
		if (settingsChanged()) {
			loadFonts();
			notesArea.setFont(notesFont);
		}
		
		((ItemTableModel) table.getModel()).setTitle(items.size() == 0 ? "" : items.getName());
		((ItemTableModel) table.getModel()).fireTableDataChanged();
		
		updateRowHeights();
		updateNotes();
		resetView();
	}
	
	public void updateNotes() {
		String notes = "";
		
		// Notes are filled only when the displayNutrInMenus setting is exactly "true"; otherwise
		// the area is cleared.
		if (ShoppingList.getSetting("displayNutrInMenus").equals("true")) notes += items.translateFor(1, "\n");
		
		notesArea.setText(notes);
	}
	
	protected void updateRowHeights() {
		for (int r=0; r<items.size(); r++) {
			if (items.elementAt(r) instanceof SectionRow) {
				// Example: a section font 18 pixels high gives a 36-pixel row, and an item font 16
				// pixels high gives a 24-pixel row.
				table.setRowHeight(r, 2 * headerFontHeight);
			} else {
				table.setRowHeight(r, (int)(1.5 * rowFontHeight));
			}
		}
	}
	
	protected void detachViewport() {
		setViewportView(null);
	}
	
	private void computePageBreak(Graphics2D g2) {
		// Cases are tested top-down: end of layout, then a cut inside the notes area below the
		// table, then a cut inside the table. For example, layout height 1000, pageOffset 800 and
		// printHeight 300 give a last slice of 200.
		if (pageOffset + printHeight > layout.getSize().height) {
			pageSlice = layout.getSize().height - pageOffset;
		} else if (pageOffset + printHeight > notesArea.getLocation().y) {
			Font origFont = g2.getFont();
			g2.setFont(notesArea.getFont());
			int lineHeight = g2.getFontMetrics().getHeight();
			g2.setFont(origFont);
			
			if (pageOffset > notesArea.getLocation().y) {
				// The page starts inside the notes, so only whole lines are kept: printHeight 700
				// and lineHeight 16 give 700 - 12 = 688.
				pageSlice = printHeight - printHeight % lineHeight;
			} else {
				// The page starts above the notes, so the partial line at the bottom is dropped:
				// notes at y 500, pageOffset 0, printHeight 700 and lineHeight 16 give 700 - 200 %
				// 16 = 692.
				pageSlice = printHeight - (pageOffset + printHeight - notesArea.getLocation().y) % lineHeight;
			}
		} else if (pageOffset + printHeight > table.getLocation().y && pageOffset + printHeight < table.getLocation().y + table.getSize().height) {
			// The row under the cut point moves to the next page because the slice ends at that
			// row's top. With the table at y 40, a row starting at 648 and pageOffset 0, the slice
			// is 688.
			int row = table.rowAtPoint(new Point(0, pageOffset + printHeight - table.getLocation().y));
			pageSlice = table.getLocation().y + table.getCellRect(row, 0, true).y - pageOffset;
		} else {
			// Otherwise the cut lies outside the table and notes spans, and the full page height
			// is used.
			pageSlice = printHeight;
		}
	}
	
	/*--------------------------------------------
	  Methods required to implement Printable
	--------------------------------------------*/
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(5 + pf.getImageableX(), 5 + pf.getImageableY());
		
		printWidth = (int)Math.floor(pf.getImageableWidth()) - 10;
		printHeight = (int)Math.floor(pf.getImageableHeight()) - 10;
		
		// Adding the pane to an offscreen window, once, gives it a parent that can be laid out and
		// painted off screen; AWT also removes it from any container it was in.
		if (printWindow == null) {
			layout.setBackground(Color.white);
			printWindow = new JWindow();
			printWindow.getContentPane().add(this, BorderLayout.CENTER);
			printWindow.pack();
		}
		
		// At the start of a job the scrollbars are turned off so the viewport shows only layout
		// content. addNotify plus validate then lay the window out at page size before the first
		// slice is measured.
		if (printPage == -1) {
			setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			setHorizontalScrollBarPolicy(ItemListPane.HORIZONTAL_SCROLLBAR_NEVER);
			
			printWindow.setSize(printWidth, printHeight);
			
			printWindow.addNotify();
			printWindow.validate();
			
			printPage = 0;
			pageOffset = 0;
			
			getViewport().setViewPosition(new Point(0, pageOffset));
			
			/* Slice of the first page */
			computePageBreak(g2);
		}
		
		// The print system can call print several times for one page index, so the offset advances
		// only when a higher index arrives. The window is then resized to the new slice and the
		// viewport scrolled to it.
		if (pageIndex >  printPage) {
			pageOffset += pageSlice;
			
			computePageBreak(g2);
			printWindow.setSize(printWidth, pageSlice);
			printWindow.validate();
			
			if (pageOffset < layout.getSize().height) getViewport().setViewPosition(new Point(0, pageOffset));
			
			printPage++;
		}
		
		if (layout.getSize().height <= pageOffset) {
			// The job is over: the next one starts again from the first page.
			printPage = -1;
			return NO_SUCH_PAGE;
		}
		
		// Shifting by -pageOffset lets the layout paint in its own coordinates while only the
		// current slice lands on the page.
		g2.translate(0, -pageOffset);
		
		g2.setColor(Color.white);
		g2.fillRect(-5, -5, printWidth + 10, printHeight + 10);
		
		g2.setColor(Color.black);
		// Clipping to the slice keeps the row or notes line cut by computePageBreak off this page.
		g2.setClip(new Rectangle(0, pageOffset, printWidth, pageSlice));
		layout.printAll(g2);
		
		g2.setClip(new Rectangle(-5, pageOffset - 5, printWidth + 10, printHeight + 10 + printHeight));
		
		/* Blank out what lies below this page's slice */
		g2.setColor(Color.white);
		g2.fillRect(-5, pageOffset + pageSlice, printWidth + 10, printHeight + 10);
		
		g2.setColor(Color.black);
		g2.drawRect(-5, pageOffset - 5, printWidth + 9, printHeight + 9);
		
		return Printable.PAGE_EXISTS;
	}
}
