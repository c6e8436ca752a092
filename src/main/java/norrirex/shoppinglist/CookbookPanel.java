/*
 * Builds the cookbook screen: a split pane with the recipe list on the left and two tabs on the
 * right, one for the selected recipe's text and one for its ingredients, under a tool bar of
 * recipe actions and a category or chapter selector. A change in the list selection sets
 * currentRecipe, and updateRecipeView loads it through loadSelectedRecipe and shows it.
 * refreshSelection instead clears currentRecipe and shows the cookbook's cover recipe, or an empty
 * view if there is none. The flags noSelection and recipeSelected record which of these states the
 * tabs are in, and updateControls enables buttons and menus from currentRecipe and the cookbook's
 * lock state. The other public methods carry out toolbar and menu commands: printing through the
 * inner RecipePrinter, emailing, uploading to a recipe database, scaling, and creating, locking,
 * exporting, opening and copying between cookbooks.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

// cookbook panel displaying the recipe list and the recipe current selected in it
public class CookbookPanel extends JPanel implements RecipeView2, CookbookUpdateListener {
	
	/**
	 * Lists categories or chapters, depending on the cookbook's index mode. A null or empty item
	 * means no filter, and its action listener re-filters the list through refreshRecipes.
	 */
	private JComboBox categoryBox;
	private JButton addButton;
	private JButton editButton;
	private JButton printButton;
	private JButton deleteButton;
	private JButton newButton;
	private JButton shareButton;
	private JButton searchButton;
	private JButton showAllButton;
	private JButton helpButton;
	private JButton sendButton;
	private JButton quitButton;
	private JButton buyNowButton;
	private JButton getRecipesButton;
	private JButton viewButton;
	private JTextField searchField;
	private JSplitPane splitPane;
	private RecipeList recipeList;
	private JLabel categoryLabel;
	/**
	 * The open cookbook. It is assigned only in buildUi; openCookbook later reloads this same
	 * object in place, so the listeners attached to it in buildUi and buildToolBar stay attached
	 * for the panel's lifetime.
	 */
	private RecipeSettings cookbook;
	private RecipeView recipePanel;
	private RecipePanel ingredientsPanel;
	/**
	 * Data source handed to RecipeList, to cookbook opening and to recipe scaling; setSettings
	 * replaces it and forwards it to the cookbook.
	 */
	private DataSource settings;
	private MainWindow mainWindow;
	
	/**
	 * Recipe that the action buttons and menus work on. refreshSelection sets it to null, which
	 * disables those controls through updateControls. With several rows selected it holds whatever
	 * the list's getSelectedRecipe returns.
	 */
	protected Recipe currentRecipe = null;
	/**
	 * Paired with recipeSelected to say what the tabs show. Both are false once a list recipe is
	 * loaded; noSelection is true when the view is empty, and recipeSelected is true when the
	 * cover recipe is shown. refreshPanels and updateRecipeView branch on them.
	 */
	private boolean noSelection = true;
	private boolean recipeSelected = false;
	
	/**
	 * Page format kept across print jobs. It is null until setupPrinterPage fills it, and
	 * printRecipes calls that method first while it is still null.
	 */
	private PageFormat pageFormat = null;
	/**
	 * Starting folder for the cookbook file dialogs. It begins at the user's home directory and
	 * then follows the last folder chosen in exportCookbook or openCookbookFile.
	 */
	private String lastDirectory = System.getProperty("user.home");

	/**
	 * Prints several recipes as one continuous job. The job asks for global page numbers 0, 1, 2
	 * and so on. This class maps each one to a page of the current recipe by subtracting
	 * pageOffset, and moves to the next recipe when the current one runs out of pages.
	 */
	class RecipePrinter implements Pageable, Printable {
		
		PageFormat pageFormat;			// page format
		RecipeView recipePanel;			// component used to display the recipes
		/**
		 * Index into recipes of the recipe being printed, not a page number. -1 means print has
		 * not been called yet, so the first call builds the view for recipe 0.
		 */
		int pageIndex = -1;				// index of the recipe being printed
		/**
		 * Global page index at which the current recipe's first page falls. For example, if recipe
		 * 0 has 3 pages, recipe 1 gets offset 3 and global page 4 becomes its page 1.
		 */
		int pageOffset = -1;				// page offset for current recipe
		Recipe[] recipes;					// list of recipes to be printed
		/**
		 * False when this printer loaded the current recipe itself, so it unloads the recipe again
		 * on moving on. Recipes the user already had in memory stay loaded.
		 */
		boolean recipesLoaded = true;		// whether or not the current recipe was already loaded in memory
		/**
		 * Passed to every RecipeView the printer builds.
		 */
		boolean printImages;
		
		public RecipePrinter(Recipe[] recipes, PageFormat pageFormat, boolean printImages) {
			this.recipes = recipes;
			this.pageFormat = pageFormat;
			this.printImages = printImages;
		}
		
		// remove link to panel
		public void release() {
			if (recipePanel != null) {
				recipePanel.closePrintWindow();
				recipePanel = null;
			}
		}
		
		public int getNumberOfPages() {
			// The page count is left open, so the job learns where the document ends only when
			// print returns NO_SUCH_PAGE.
			return UNKNOWN_NUMBER_OF_PAGES;
		}
		
		public PageFormat getPageFormat(int pageIndex) {
			// Returns the format given to the constructor whatever the index, so every recipe
			// shares one layout.
			return pageFormat;
		}
		
		public Printable getPrintable(int pageIndex) {
			// The same object prints every page, keeping its progress across calls in the fields
			// above.
			return this;
		}
		
		/**
		 * Renders global page pageIndex. The first call sets up a view for recipe 0; later calls
		 * reuse the current view until it reports NO_SUCH_PAGE, then move through the recipes.
		 * Each new recipe gets a fresh view whose numbering restarts at the current global index.
		 * Example: recipes of 2 and 3 pages give global pages 0-1 from the first and 2-4 from the
		 * second, and page 5 returns NO_SUCH_PAGE. The recipe index only moves forward, so pages
		 * are expected to be asked for in rising order.
		 */
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			
			// initial call for the first page
			if (this.pageIndex == -1) {
				this.pageIndex = 0;
				// An IOException from load is ignored, and printing goes on with this recipe as it
				// stands.
				recipesLoaded = recipes[this.pageIndex].isLoaded();
				if (!recipesLoaded)
					try {recipes[this.pageIndex].load();} catch(IOException e) {}
				// The view is built with the printer's own page format, so its pagination matches
				// the pages the job requests.
				recipePanel = new RecipeView(this.pageFormat, printImages);
				recipePanel.setRecipe(recipes[0]);
				recipePanel.refresh();
				recipePanel.resetPageIndex();
				// Offset 0 makes global page numbers start at the first recipe's first page.
				pageOffset = 0;
			}
			
			// call print method with page index equal to global page index minus page offset
			int result = recipePanel.print(graphics, pageFormat, pageIndex-pageOffset);
			
			// go to the next recipes as long as the page does not exist
			while (result == NO_SUCH_PAGE) {
				// Unloads the finished recipe only if this printer loaded it.
				if (!recipesLoaded) recipes[this.pageIndex].unload();
				this.pageIndex++;
				// Past the last recipe, the end of the document is reported and the job stops
				// asking.
				if (this.pageIndex >= recipes.length) return NO_SUCH_PAGE;
				recipesLoaded = recipes[this.pageIndex].isLoaded();
				if (!recipesLoaded)
					try {recipes[this.pageIndex].load();} catch(IOException e) {}
				recipePanel = new RecipeView(this.pageFormat, printImages);
				recipePanel.setRecipe(recipes[this.pageIndex]);
				recipePanel.refresh();
				recipePanel.resetPageIndex();
				// The new recipe's first page takes this global index, so the print call below
				// asks the view for its page 0; if that recipe prints nothing, the loop moves on
				// again.
				pageOffset = pageIndex;
				result = recipePanel.print(graphics, pageFormat, pageIndex-pageOffset);
			}
			// Reached only after some recipe printed the requested page.
			return PAGE_EXISTS;
		}
		
	}

	// returns preferred size of panel, which is constrained by the viewport
	public Dimension getPreferredSize() {
		// All three size methods return the viewport's visible extent, so the panel always matches
		// the visible area rather than growing past it.
		return mainWindow.getViewport().getExtentSize();
	}
	
	// returns minimum size of panel, which is constrained by the viewport
	public Dimension getMinimumSize() {
		// Same extent as the preferred size, so layout managers cannot shrink the panel below the
		// viewport.
		return mainWindow.getViewport().getExtentSize();
	}
	
	// returns maximum size of panel, which is constrained by the viewport
	public Dimension getMaximumSize() {
		// Same extent again, so the panel cannot be stretched beyond the viewport either.
		return mainWindow.getViewport().getExtentSize();
	}
	
	// builds the panel
	private void buildUi() {
		
		// The cookbook must be open before RecipeList and buildToolBar run, because both read from
		// it. The tool bar field exists only after buildToolBar, so the add below it depends on
		// that call coming first.
		setLayout(new BorderLayout());
		
		// display cookbook and recipe in a split pane
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// A resize weight of 0 gives all extra width to the tabs on the right, so the list keeps
		// its divider position when the window grows.
		splitPane.setResizeWeight(0.0);
		splitPane.setDividerSize(1);
		add(splitPane, BorderLayout.CENTER);
		
		// load previously opened cookbook
		try {
			// A non-empty cookbookAtStart property names the cookbook to reopen. When it is empty
			// or null, or opening it throws, the default cookbook is opened instead.
			String cookbookAtStart = ShoppingList.getProperty("cookbookAtStart");
			if (cookbookAtStart != null && !cookbookAtStart.equals(""))
				cookbook = (RecipeSettings) RecipeSettings.openCookbook(this.settings, cookbookAtStart);
			else
				cookbook = (RecipeSettings) RecipeSettings.openDefaultCookbook(this.settings);
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback after any failure to open the named cookbook; an exception thrown here is
			// not caught.
			cookbook = (RecipeSettings) RecipeSettings.openDefaultCookbook(this.settings);
		}
		// Registers this panel as a CookbookUpdateListener through a static method on
		// RecipeSettings, not on the cookbook instance.
		RecipeSettings.addUpdateListener(this);
		
		// build recipe list
		recipeList = new RecipeList(this.settings, cookbook, false, false);
		// Multiple selection lets print, email, copy, move, delete and add-category act on several
		// recipes at once. updateSelectionMode narrows it to single selection when the cookbook
		// has an active index.
		recipeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		recipeList.addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e) {
				// A double click opens the clicked row's recipe in its own window. locationToIndex
				// returns -1 for an empty list, and that case is skipped.
				if (e.getClickCount() >= 2) {
					int idx = recipeList.locationToIndex(e.getPoint());
					if (idx >= 0) openRecipeWindow((Recipe) recipeList.getModel().getElementAt(idx));
				}
			}
			
		});
		recipeList.addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				// An empty selection falls back to the cover recipe through refreshSelection.
				// Otherwise the selected recipe becomes current and is loaded. Only a single
				// selection is scrolled into view, so extending a multiple selection does not make
				// the list jump.
				if (recipeList.isSelectionEmpty())
					refreshSelection();
				else {
					currentRecipe = recipeList.getSelectedRecipe();
					if (recipeList.getSelectedIndices().length == 1) recipeList.ensureIndexIsVisible(recipeList.getSelectedIndex());
					updateRecipeView();
				}
			}
			
		});
		
		// Gives the cookbook to the main window and registers this panel as one of the cookbook's
		// recipe views.
		mainWindow.setCookbook(cookbook);
		cookbook.addRecipeView(this);
		
		JScrollPane pane = new JScrollPane(recipeList);
		// The divider starts at 200 pixels, and with resize weight 0 the list keeps that width.
		splitPane.setDividerLocation(200);
		splitPane.setLeftComponent(pane);
		
		// build tool bar and recipe panel
		buildToolBar();
		add(toolBar, BorderLayout.NORTH);
		
		// Tab 0 holds the recipe text and tab 1 the ingredients; showRecipe,
		// isIngredientsTabSelected, refreshSelection and updateRecipeView all rely on these
		// indices.
		tabbedPane = new JTabbedPane();
		tabbedPane.setBackground(ShoppingList.getBackgroundColor());
		tabbedPane.setOpaque(true);
		recipePanel = new RecipeView(false);
		ingredientsPanel = new RecipePanel();
		tabbedPane.addTab(ShoppingList.getString("recipeTab"), recipePanel);
		tabbedPane.addTab(ShoppingList.getString("ingredientsTab"), ingredientsPanel);
		tabbedPane.addChangeListener(new ChangeListener() {
			//this calls updateControls() whenever the tabbed pane selection changes
			public void stateChanged(ChangeEvent e) {
				updateControls();
			}
		});
		splitPane.setRightComponent(tabbedPane);
		
	}
	
	/**
	 * Both are created in buildUi and are null before it runs.
	 */
	private JToolBar toolBar = null;
	private JTabbedPane tabbedPane = null;
	
	private void buildToolBar() {
		
		// Builds the buttons in a fixed order and connects the category box to the cookbook's
		// category, chapter and index-mode notifications. It reads categories from the cookbook,
		// so the cookbook field must already be set.
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getBackgroundColor());
		
		// category combo box
		categoryBox = new RecipeCategoryCombo(this.cookbook.getCategories(), 110);
		categoryBox.setMaximumRowCount(20);
		categoryBox.setBackground(ShoppingList.getBackgroundColor());
		categoryBox.getEditor().getEditorComponent().setBackground(Color.WHITE);
		categoryBox.setEditable(false);
		categoryBox.setRenderer(new BasicComboBoxRenderer() {
			
			// Draws a null or empty item with the localized all-categories text, while the model
			// keeps the empty string that isCategorySelected and deleteRecipes check for.
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)  {
		        if (value != null && !value.toString().equals(""))
		            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		        return super.getListCellRendererComponent(list, ShoppingList.getString("allCategories"), index, isSelected, cellHasFocus);
			}
			
			});
		
		// When categories change in category mode, the model is rebuilt and the previous selection
		// is restored by value. In chapter mode the box lists chapters, so category changes are
		// ignored.
		cookbook.addCategoryListener(new Refreshable() {
			public void update() {
				if (!cookbook.isChapterMode()) {
					Object selectedItem = categoryBox.getSelectedItem();
					categoryBox.setModel(new DefaultComboBoxModel(cookbook.getCategories()));
					categoryBox.setSelectedItem(selectedItem);
				}
			}
		});
		// In chapter mode, a change to the chapters rebuilds the box from the chapter list and
		// selects the cookbook's current chapter index.
		cookbook.addChapterListener(new RecipeListChangeListener() {
			public void chaptersChanged() {
				if (cookbook.isChapterMode()) {
					categoryBox.setModel(new DefaultComboBoxModel(cookbook.getChapters()));
					categoryBox.setSelectedIndex(cookbook.getChapterIndex());
				}
			}
		});
		// Switching between chapter mode and category mode swaps the label text, the box contents
		// and the index panel's mode (1 for chapters, 0 for categories), then selects the empty
		// entry.
		cookbook.addIndexModeListener(new ChapterChangeListener() {
			public void indexModeChanged() {
				if (cookbook.isChapterMode()) {
					mainWindow.getIndexPanel().setIndexMode(1);
					categoryLabel.setText(ShoppingList.getString("recipeChapterPrompt"));
					categoryBox.setModel(new DefaultComboBoxModel(cookbook.getChapters()));
					categoryBox.setSelectedItem("");
				} else {
					mainWindow.getIndexPanel().setIndexMode(0);
					categoryLabel.setText(ShoppingList.getString("recipeCategoryPrompt"));
					categoryBox.setModel(new DefaultComboBoxModel(cookbook.getCategories()));
					categoryBox.setSelectedItem("");
				}
			}
		});
		
		// Every action event from the box re-filters the list through refreshRecipes, which
		// selects by index in chapter mode and by item in category mode.
		categoryBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				refreshRecipes();
			}
			
		});
		// Caps the panel's maximum width at its preferred width, so the tool bar cannot stretch
		// the category area across spare space.
		GridPanel2 categoryBoxPanel = new GridPanel2() {
			public Dimension getMaximumSize() {
				return new Dimension(getPreferredSize().width, super.getMaximumSize().height);
			}
		};
		categoryBoxPanel.setOpaque(false);
		categoryLabel = new JLabel(ShoppingList.getString("recipeCategoryPrompt"));
		categoryBoxPanel.addComponent(categoryLabel, 0, 1, 1, 1,  0, 0, 0,0, 0., 0.,  GridBagConstraints.NONE);
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		categoryBoxPanel.addComponent(panel, 1, 0, 1, 1, 0,0, 0., 1.,  GridBagConstraints.VERTICAL);
		categoryBoxPanel.addComponent(categoryBox, 1, 1, 1, 1,  0, 0, 0.,0., GridBagConstraints.NONE);
		panel = new JPanel();
		panel.setOpaque(false);
		categoryBoxPanel.addComponent(panel, 1, 2, 1, 1, 0,0, 0., 1.,  GridBagConstraints.VERTICAL);
		toolBar.add(categoryBoxPanel);
		
		// add button
		addButton = StringUtil2.createButton(StringUtil2.loadIcon("add.png"),
				ShoppingList.getString("addIngredientsRecipeButtonText"), ShoppingList.getString("addIngredientsTip"), 'A');
		// Adds the checked ingredients of the current recipe to the shopping list.
		addButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				addIngredientsToList();			}
			
		});
		toolBar.add(addButton);
		
		viewButton = StringUtil2.createButton(StringUtil2.loadIcon("preview.png"),
				ShoppingList.getString("viewRecipeButtonText"), ShoppingList.getString("viewRecipeTip"), 'L');
		// Opens the current recipe in a separate window.
		viewButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				viewRecipe();
			}
			
		});
		toolBar.add(viewButton);
		
		// print button
		printButton = StringUtil2.createButton(StringUtil2.loadIcon("print.png"),
				ShoppingList.getString("printRecipeButtonText"), ShoppingList.getString("printRecipeTip"), 'P');
		// Prints the selected recipes, or only the current one.
		printButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				printSelectedRecipes();
			}
			
		});
		toolBar.add(printButton);

		// send recipe button
		sendButton = StringUtil2.createButton(StringUtil2.loadIcon("send.png"),
				ShoppingList.getString("sendRecipeButtonText"), ShoppingList.getString("sendRecipeTip"), 'D');
		sendButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				emailSelectedRecipes();
			}
			
		});
		toolBar.add(sendButton);
		
		// upload recipe button
		shareButton = StringUtil2.createButton(StringUtil2.loadIcon("share.png"),
				ShoppingList.getString("shareRecipeButtonText"), ShoppingList.getString("shareRecipeTip"));
		shareButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				uploadRecipe();
			}
			
		});
		toolBar.add(shareButton);
		
		toolBar.addSeparator();
		
		// edit button
		editButton = StringUtil2.createButton(StringUtil2.loadIcon("edit.png"),
				ShoppingList.getString("editRecipeButtonText"), ShoppingList.getString("editRecipeTip"), 'E');
		editButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				editRecipe();
			}
			
		});
		toolBar.add(editButton);
		
		// new button
		newButton = StringUtil2.createButton(StringUtil2.loadIcon("new.png"),
				ShoppingList.getString("newRecipeButtonText"), ShoppingList.getString("newRecipeTip"), 'N');
		newButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				newRecipe();
			}
			
		});
		toolBar.add(newButton);
		getRecipesButton = StringUtil2.createButton(StringUtil2.loadIcon("searchWorld.png"),
				ShoppingList.getString("getRecipesButtonText"), ShoppingList.getString("getRecipesTip"), 'R');
		getRecipesButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				openRecipeWebsite();
			}
			
		});
		toolBar.add(getRecipesButton);
		
		// delete button
		deleteButton = StringUtil2.createButton(StringUtil2.loadIcon("delete.png"),
				ShoppingList.getString("deleteRecipeButtonText"), ShoppingList.getString("deleteRecipeTip"), 'D');
		deleteButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				deleteRecipes();
			}
			
		});
		toolBar.add(deleteButton);
		
		// search recipe field
		toolBar.add(new JLabel(ShoppingList.getString("searchRecipePrompt")));
		// The maximum size is capped at the preferred size, so the tool bar keeps the field at a
		// fixed width. Enter in it clicks the search button through the key bindings below.
		searchField = new NumberField("", 60) {
			public Dimension getMaximumSize()  {
				return getPreferredSize();
			}
		};
		toolBar.add(searchField);
		
		// search button
		searchButton = new JButton(new ImageIcon(
				Toolkit.getDefaultToolkit().getImage(
						ShoppingList.appPath + "Images" + File.separator + "search.png").getScaledInstance(25, 25, 0)));
		// Unlike the other buttons, this icon is loaded straight from the Images folder under
		// appPath and scaled to 25 by 25, and the button is drawn without border or background.
		searchButton.setToolTipText(ShoppingList.getString("searchRecipeTip"));
		searchButton.setContentAreaFilled(false);
		searchButton.setBorderPainted(false);
		searchButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				searchRecipes();
			}
			
		});
		toolBar.add(searchButton);
		// Binding Enter to doClick runs the same listener as a mouse click, so both ways of
		// searching go through searchRecipes.
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
		searchField.getInputMap().put(key, "search");
		searchField.getActionMap().put("search", new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				searchButton.doClick();
			}
			
		});
		
		// show all button
		showAllButton = StringUtil2.createButton(StringUtil2.loadIcon("showAll.png"),
				ShoppingList.getString("showAllRecipeButtonText"), ShoppingList.getString("showAllRecipesTip"), 'S');
		showAllButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				showAllRecipes();
			}
			
		});
		// Hidden until enableShowAll makes it visible; disableShowAll hides it again.
		showAllButton.setVisible(false);
		toolBar.add(showAllButton);
		
		toolBar.addSeparator();
		
		// help button
		helpButton = StringUtil2.createButton(StringUtil2.loadIcon("help.png"),
				ShoppingList.getString("helpRecipeButtonText"), ShoppingList.getString("helpRecipeTip"), 'H');
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainWindow.showHelp();
			}
		});
		toolBar.add(helpButton);
		
		// The quit button is added only when the mrj.version system property is set.
		if (System.getProperty("mrj.version")!=null) {
			// quit button
			quitButton = StringUtil2.createButton(StringUtil2.loadIcon("quit.png"),
					ShoppingList.getString("quitButtonTextMac"), ShoppingList.getString("quitTipMac"), 'X');
			quitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mainWindow.getActions().quit();
				}
			});
			toolBar.add(quitButton);
		}
		
		// buy now button
		if (!ShoppingList.isRegistered()) {
			// The purchase button is added only while the program is not registered.
			buyNowButton = StringUtil2.createButton(StringUtil2.loadIcon("buyNow.png"),
					ShoppingList.getString("buyNowButtonText"), ShoppingList.getString("buyNowTip"));
			buyNowButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					PurchaseHandler.openPurchasePage();
				}
				
			});
			toolBar.add(buyNowButton);
		}
		
		// A transparent filler panel is added after every button as the tool bar's last item.
		GridPanel2 gridPanel2 = new GridPanel2();
		gridPanel2.setOpaque(false);
		panel = new JPanel();
		panel.setOpaque(false);
		gridPanel2.addComponent(panel, 0, 0, 1, 1, 0,0, 1., 1.,  GridBagConstraints.BOTH);
		toolBar.add(gridPanel2);
	
	}
	
	// enable/disable control depending on whether a recipe is selected
	protected void updateControls() {
		
		// Controls are enabled exactly when currentRecipe is non-null; setControlsEnabled then
		// narrows that for placeholder recipes and locked cookbooks.
		if (currentRecipe == null) {
			setControlsEnabled(false);
		} else
			setControlsEnabled(true);
		
	}
	
	// enable/disable buttons
	protected void setControlsEnabled(boolean enabled) {
		
		// The new button depends only on the lock state, so it stays usable with no recipe
		// selected. The other buttons first take the flag; then a placeholder recipe disables add,
		// view, edit, print and send, and a locked cookbook disables edit and delete. Example: a
		// placeholder in a locked cookbook leaves every one of these buttons disabled, including
		// new.
		newButton.setEnabled(!cookbook.isLocked());
		
		addButton.setEnabled(enabled);
		viewButton.setEnabled(enabled);
		editButton.setEnabled(enabled);
		printButton.setEnabled(enabled);
		sendButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		
		if (enabled) {
			if (currentRecipe.isPlaceholder()) {
				addButton.setEnabled(false);
				viewButton.setEnabled(false);
				editButton.setEnabled(false);
				printButton.setEnabled(false);
				sendButton.setEnabled(false);
			}
			if (cookbook.isLocked()) {
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
			if (!currentRecipe.isShared()) {
			}
		}
		
		// The main window's menus mirror the same state. Passing true requires a non-null
		// currentRecipe, which updateControls guarantees. Without a recipe, the recipe-specific
		// flags are sent as false while the cookbook flags still come from the cookbook.
		if (enabled)
			mainWindow.updateMenus(true, isIngredientsTabSelected(), currentRecipe.hasNutritionInfo(), isCategorySelected(), currentRecipe.isPlaceholder(), currentRecipe.isShared(), cookbook.isDefault(),
					cookbook.isLocked(), cookbook.isFiltered(), cookbook.isChapterMode());
		else
			mainWindow.updateMenus(false, false, false, isCategorySelected(), false, false, cookbook.isDefault(), cookbook.isLocked(), cookbook.isFiltered(),
					cookbook.isChapterMode());
		
	}

	// whether or not a category is selected
	public boolean isCategorySelected() {
		// True when the box holds a real category or chapter; a null item and the empty
		// all-categories entry both count as none.
		return categoryBox.getSelectedItem() != null && !categoryBox.getSelectedItem().equals("");
	}
	
	// get settings
	public DataSource getSettings() {
		return settings;
	}
	
	// set settings, refresh the window
	public void setSettings(DataSource settings) {
		// After the data source is swapped, the view is rebuilt from the current list selection.
		// An empty selection shows the cover recipe; otherwise the selected recipe is reloaded and
		// shown.
		this.settings = settings;
		cookbook.setSettings(settings);
		if (recipeList.isSelectionEmpty())
			refreshSelection();
		else {
			currentRecipe = recipeList.getSelectedRecipe();
			updateRecipeView();
		}
	}
	
	// activate the show all button
	public void enableShowAll() {
		// Clears the list selection first, so the cover view replaces any recipe shown, then
		// reveals the show-all button. revalidate and repaint make the tool bar lay out again once
		// the button becomes visible.
		recipeList.setSelectedIndices(new int[0]);
		refreshSelection();
		showAllButton.setVisible(true);
		toolBar.revalidate();
		toolBar.repaint();
	}
	
	// hide the show all button
	public void disableShowAll() {
		// revalidate and repaint let the tool bar close the gap left by the hidden button.
		showAllButton.setVisible(false);
		toolBar.revalidate();
		toolBar.repaint();
	}
	
	// load selected recipe in memory
	public void loadSelectedRecipe() throws IOException {
		// Loads the recipe from storage only if it is not already in memory, prepares its
		// ingredients, then hands the same object to both tabs. currentRecipe must be non-null. If
		// load throws, both tabs keep their previous recipe.
		if (!currentRecipe.isLoaded())
			currentRecipe.load();
		currentRecipe.prepareIngredients();
		recipePanel.setRecipe(currentRecipe);
		ingredientsPanel.setRecipe(currentRecipe);
	}
	
	// get current recipe
	public Recipe getSelectedRecipe() {
		return currentRecipe;
	}
	
	// get an array of the currently selected recipes
	public Recipe[] getSelectedRecipes() {
		// Every selected row, in the list's order; may be empty.
		return recipeList.getSelectedRecipes();
	}
	
	// reload the recipes of the database
	public void refreshRecipes() {
		// Re-filters the cookbook by the box's current entry: by chapter index in chapter mode,
		// otherwise by the single selected category string. The current recipe is then reselected
		// if there is one; if not, the selection is cleared and the cover recipe shown.
		if (cookbook.isChapterMode())
			cookbook.selectChapter(categoryBox.getSelectedIndex());
		else
			cookbook.selectCategories(new String[] {(String) categoryBox.getSelectedItem()});
		
		if (currentRecipe != null)
			recipeList.selectRecipe(currentRecipe);
		else {
			recipeList.clearSelection();
			refreshSelection();
		}
		
		updateControls();
	}
	
	// set the selected item in the category combo box
	public void setCategory(String category) {
		// Trims before selecting, so spaces around the name do not stop it from matching an item;
		// a null category throws.
		categoryBox.setSelectedItem(category.trim());
	}
	
	// update the two panels
	public void refreshPanels() {
		// Nothing is refreshed while the view is empty. With the cover recipe shown, only the
		// recipe tab refreshes, because refreshSelection cleared the ingredients tab; with a list
		// recipe both tabs update.
		if (noSelection) return;
		if (recipeSelected)
			recipePanel.refresh();
		else {
			recipePanel.refresh();
			ingredientsPanel.updateView();
		}
	}
	
	// add ingredients of the selected recipes to the shopping list
	public void addIngredientsToList() {

		// Ends any edit in progress first, so the last change counts in the checked-items test and
		// in the save. If no ingredient is checked, a warning is shown and nothing happens.
		// Otherwise the ingredients panel saves and the main window's shopping list is refreshed
		// before the confirmation message.
		ingredientsPanel.stopEditing();
		if (!currentRecipe.hasCheckedItems()) {
			JOptionPane.showMessageDialog(this,
					ShoppingList.getString("recipeNoItemCheckedWarning"));
			return;
		}
		ingredientsPanel.saveRecipe();
		mainWindow.refreshShoppingList();
		
		JOptionPane.showMessageDialog(this, ShoppingList.getString("ingredientsAddedWarning"));
		
	}
	
	// print selected recipes
	public void printSelectedRecipes() {
		// With one row selected or none, only currentRecipe is printed; images are never printed
		// from here.
		Recipe[] recipes = getSelectedRecipes();
		if (recipes.length <= 1) recipes = new Recipe[] {currentRecipe};
		printRecipes(recipes, false);
	}
	
	// print recipes
	public void printRecipes(Recipe[] recipes, boolean printImages) {
		
		// The page format is set up on the first print only, and printing goes on only if a format
		// exists afterwards. The job starts only when the user confirms the print dialog. A
		// PrinterException shows an error message, and the printer is released afterwards to close
		// its view window.
		PrinterJob job = PrinterJob.getPrinterJob();
		if (pageFormat == null) setupPrinterPage();
		if (pageFormat != null) {
			
			// start printing
			RecipePrinter printer = null;
			try {
				printer = new RecipePrinter(recipes, pageFormat, printImages);
				job.setPageable(printer);
				if (job.printDialog()) job.print();
			} catch (PrinterException e) {
				JOptionPane.showMessageDialog(this,
						ShoppingList.getString("printErrorMss"));
			}
			
			// remove links
			if (printer != null) printer.release();
			
		}
		
	}
	
	// show recipe info
	public void showRecipeInfo() {
		// Opens a nutrition window for the current recipe, owned by the main frame.
		new NutritionWindow(currentRecipe, ShoppingList.getMainFrame());
	}
	
	// open a window for the selected recipe
	public void viewRecipe() {
		openRecipeWindow(currentRecipe);
	}
	
	public void openRecipeWindow(final Recipe selectedRecipe) {
		// Runs later on the event thread, so the double-click handler returns before the copy is
		// built. The copy is scaled at the recipe's base servings and yield, then set to the
		// current scaled servings and yield, and gets the cookbook, unit conversion and a refresh
		// before the window opens on it. An IOException only prints a stack trace.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					Recipe recipe = selectedRecipe.scale(settings, false, 0, false, selectedRecipe.getServings(), selectedRecipe.getYield(), ShoppingList.getProperty("useSubstitutionsWhenScaled").equals("true"));
					// set old yield and portions to keep the recipe unchanged
					recipe.setScaling(selectedRecipe.getScaledServings(), selectedRecipe.getScaledYield());
					recipe.setCookbook(cookbook);
					recipe.convertUnits();
					recipe.refresh();
					new RecipeWindow(CookbookPanel.this, recipe);
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// open edit window for selected recipe
	public void editRecipe() {
		// Opens the editor on the current recipe, with the category list and whether the
		// ingredients tab is showing. The last argument is false here and true in newRecipe.
		mainWindow.editRecipe(currentRecipe, cookbook.getCategories(), isIngredientsTabSelected(),
				false);
	}
	
	public RecipeActions getRecipeActions() {
		return mainWindow.getActions();
	}
	
	// open the recipe links page in the default web browser
	public void openRecipeWebsite() {
		StringWriter writer = new StringWriter();
		StringWriter errorWriter = new StringWriter();
		// An error is shown only when opening the browser fails and something was written to the
		// error writer; a failure with empty error output shows nothing.
		if (!StringUtil2.openBrowser(ShoppingList.getProperty("recipeLinksURL"), writer, errorWriter)  &&
				!errorWriter.toString().equals("")) {
			System.err.println("Get recipes: error opening browser");
			System.err.println(errorWriter.toString());
			JOptionPane.showMessageDialog(null, ShoppingList.getString("errorOpeningBrowserMss"));
		}
	}
	
	// add a new recipe using the wizard
	public void newRecipe() {
		try {
			// The list creates the recipe, and this can throw MaxRecipesException. With the wizard
			// preference set to true, the wizard fills the recipe in first; its errors are printed
			// and the flow goes on. The recipe is then loaded into both tabs, opened in the editor
			// and shown on the recipe tab.
			currentRecipe = recipeList.createRecipe();
			if (ShoppingList.getProperty("useRecipeEditorWizard").equals("true")) {
				try {
					RecipeWizard wizard = new RecipeWizard(currentRecipe, ShoppingList.getMainFrame());
					wizard.show();
					wizard.dispose();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			loadSelectedRecipe();
			mainWindow.editRecipe(currentRecipe, cookbook.getCategories(),
					false, true);
			tabbedPane.setSelectedIndex(0);
			updateControls();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					ShoppingList.getString("newRecipeFailedWarning"));
		} catch (MaxRecipesException e) {
			ErrorDialog.showError(ShoppingList.getString("maxUnregisteredRecNbReachedWarning"));
		}
	}
	
	public void scaleRecipe() {
		// Asks in a dialog for a title and new quantities, then imports a scaled copy into this
		// cookbook under that title and shows it. Recipes with zero servings are scaled by yield
		// only; otherwise both the number of persons and the portion size are asked.
		GridPanel2 mainPanel = new GridPanel2();
		GridPanel2 titlePanel = new GridPanel2();
		final JTextField titleField = new NumberField(currentRecipe.getTitle(), 300);
		titlePanel.addComponent(new JLabel(ShoppingList.getString("recipeTitlePrompt")), 0, 0, 1, 1, 5, 0, 0., 0., GridBagConstraints.HORIZONTAL);
		titlePanel.addComponent(titleField, 1, 0, 1, 1, 5, 0, 1., 0., GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(titlePanel, 0, 0, 1, 1, 0, 5, 1., 0., GridBagConstraints.HORIZONTAL);
		
		GridPanel2 quantityPanel = new GridPanel2();
		final JTextField yieldField = new NumberField(String.valueOf(currentRecipe.getScaledYield()), 60);
		yieldField.setInputVerifier(new NumberVerifier(true));
		// Servings are floored for display; for example 4.5 scaled servings shows as 4.0, since
		// String.valueOf prints a double.
		final JTextField portionField = new NumberField(String.valueOf(Math.floor(currentRecipe.getScaledServings())), 60);
		portionField.setInputVerifier(new NumberVerifier(true));
		
		if (currentRecipe.getServings() == 0) {
			quantityPanel.addComponent(new JLabel(ShoppingList.getString("yieldPrompt")), 0, 0, 1, 1, 5, 0, 0., 0., 
					GridBagConstraints.HORIZONTAL);
			quantityPanel.addComponent(yieldField, 1, 0, 1, 1, 5, 0, 0., 0., GridBagConstraints.NONE);
			quantityPanel.addComponent(new JLabel(currentRecipe.getYieldUnit()), 2, 0, 1, 1, 5, 0, 1., 0., 
					GridBagConstraints.HORIZONTAL);
		} else {
			quantityPanel.addComponent(new JLabel(ShoppingList.getString("nbPersonsPrompt")), 0, 0, 1, 1, 5, 0, 0, 0, 0., 0., 
					GridBagConstraints.HORIZONTAL);
			quantityPanel.addComponent(portionField, 1, 0, 1, 1, 0, 10, 0, 0, 0., 0., GridBagConstraints.NONE);
			quantityPanel.addComponent(new JLabel(ShoppingList.getString("portionSizePrompt")), 2, 0, 1, 1, 10, 0, 0, 0, 0., 0., 
					GridBagConstraints.HORIZONTAL);
			quantityPanel.addComponent(yieldField, 3, 0, 1, 1, 0, 0, 0., 0., GridBagConstraints.NONE);
			quantityPanel.addComponent(new JLabel(currentRecipe.getYieldUnit()), 4, 0, 1, 1, 0, 5, 0, 0, 1., 0., 
					GridBagConstraints.HORIZONTAL);
		}
		
	mainPanel.addComponent(quantityPanel, 0, 1, 1, 1, 0, 5, 1., 0., GridBagConstraints.HORIZONTAL);
	// Cancelling or closing the dialog leaves everything unchanged.
	if (JOptionPane.showConfirmDialog(null, mainPanel, null, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
		return;
	
    // Portions are floored to an int, and 0 or unparsable input falls back to the current scaled
    // servings. Example: entering 6.7 gives 6; entering 0 when 4.5 servings are scaled gives 4.
    int portions = 0;
    try {
		portions = (int) Math.floor(Double.parseDouble(portionField.getText()));
		if (portions == 0) portions = (int) Math.floor(currentRecipe.getScaledServings());
    } catch (NumberFormatException e) {
    	portions = (int) Math.floor(currentRecipe.getScaledServings());
    }
    // Unparsable yield input falls back to the current scaled yield; unlike portions, 0 is kept as
    // typed.
    double yield = 0.0;
    try {
		yield = Double.parseDouble(yieldField.getText());
    } catch (NumberFormatException e) {
    	yield = currentRecipe.getScaledYield();
    }
	
	try {
		// The scaling options come from preferences; weightUnitConversionTypeWhenScaled has to
		// hold an integer for Integer.parseInt.
		boolean convertVolumeToWeight = ShoppingList.getProperty("convertVolumeToWeightUnitsWhenScaled").equals("true");
		int weightConversionType = Integer.parseInt(ShoppingList.getProperty("weightUnitConversionTypeWhenScaled"));
		boolean scaleRecipeText = ShoppingList.getProperty("scaleRecipeText").equals("true");
		boolean useSubs = ShoppingList.getProperty("useSubstitutionsWhenScaled").equals("true");
		// importRecipes takes a Vector, so the single scaled recipe is wrapped in one. The copy is
		// scaled against the source recipe's own settings, not the panel's data source.
		Vector recipesToImport = new Vector();
		Recipe recipe = currentRecipe.scale(currentRecipe.getSettings(), convertVolumeToWeight, weightConversionType, scaleRecipeText, portions, yield, useSubs);
		recipe.setTitle(titleField.getText());
		recipesToImport.add(recipe);
		cookbook.importRecipes(recipesToImport);
		// Shows the new copy on the recipe tab, selecting it in the list by its cookbook index.
		showRecipe(recipe, false);
	} catch (IOException e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(this,
			ShoppingList.getString("newRecipeFailedWarning"));
	} catch (MaxRecipesException e) {
		ErrorDialog.showError(ShoppingList.getString("maxUnregisteredRecNbReachedWarning"));
		}
	}
	
	// delete selected recipes
	public void deleteRecipes() {
		// Several selected rows are all deleted; with one or none, currentRecipe is deleted. While
		// a category filter is active, the prompt adds the localized note about deletion from all
		// categories. After a successful delete the view falls back to the cover recipe and the
		// list is re-filtered.
		Recipe[] recipes = recipeList.getSelectedRecipes();
		// confirm and delete
		if (recipes.length > 1) {
			String fromAllCategories = "";
			if (categoryBox.getSelectedItem() != null && !categoryBox.getSelectedItem().equals("")) {
				fromAllCategories = ShoppingList.getString("deleteRecipesFromAllCategoriesWarning");
			}
			if (JOptionPane.showConfirmDialog(this,
					ShoppingList.getString("confirmDeleteSelectedRecipesMss1") + fromAllCategories +
					ShoppingList.getString("confirmDeleteSelectedRecipesMss2"), "",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				if (getCookbook().deleteRecipes(recipes)) {
					refreshSelection();
					refreshRecipes();
				} else
					JOptionPane
							.showMessageDialog(
									this,
									ShoppingList
											.getString("deleteSelectedRecipesFailedWarning"));
			}
		} else {
			String fromAllCategories = "";
			if (categoryBox.getSelectedItem() != null && !categoryBox.getSelectedItem().equals("")) {
				fromAllCategories = ShoppingList.getString("deleteRecipeFromAllCategoriesWarning");
			}
			if (JOptionPane.showConfirmDialog(this,
					ShoppingList.getString("confirmDeleteRecipeMss1") + currentRecipe.getTitle() +
					ShoppingList.getString("confirmDeleteRecipeMss2") + fromAllCategories +
					ShoppingList.getString("confirmDeleteRecipeMss3"), "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				if (getCookbook().deleteRecipe(currentRecipe)) {
					refreshSelection();
					refreshRecipes();
				} else
					JOptionPane.showMessageDialog(this,
							ShoppingList.getString("deleteRecipeFailedWarning"));
			}
		}
	}
	
	
	// reset the current cookbook index
	public void resetCookbookIndex() {
		// After confirmation the index is reset, and the mode is chosen as in openCookbook:
		// chapter mode only when chapters exist and the cookbook prefers it. The cover view and
		// the list are then refreshed.
		if (JOptionPane.showConfirmDialog(null, ShoppingList.getString("confirmResetCurrentCookbookIndexMss")
				, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			getCookbook().resetIndex();
			// go to chapter mode if the cookbook has chapters and prefers it
			if (cookbook.getChapterCount() > 0 && cookbook.isChapterModePreferred()) {
				cookbook.setIndexMode(1);
			} else {
				cookbook.setIndexMode(0);
			}
			refreshSelection(); refreshRecipes();
		}
	}
	
	// search recipes
	public void searchRecipes() {
		// A false result from the cookbook's search only shows a no-result message.
		if (!cookbook.search(searchField.getText())) {
			JOptionPane.showMessageDialog(this, ShoppingList.getString("searchRecipeNoResultWarning"));
		}
	}
	
	// show all recipes
	public void showAllRecipes() {
		// The selected recipe objects are saved before the filter is cleared, because their row
		// indices change once all recipes return. Each is then looked up by its new index and
		// reselected, and the current recipe is scrolled into view.
		Recipe[] selectedRecipes = getSelectedRecipes();
		cookbook.showAll();
		int[] selectedIndices = new int[selectedRecipes.length];
		for (int i=0; i < selectedIndices.length; i++)
			selectedIndices[i] = cookbook.indexOf(selectedRecipes[i]);
		recipeList.setSelectedIndices(selectedIndices);
		recipeList.ensureIndexIsVisible(cookbook.indexOf(currentRecipe));
	}
	
	// upload selected recipe to database
	public void uploadRecipe() {
		
		// Uploads the current recipe in steps. It makes sure login data exists, asks the server
		// whether its terms were accepted (showing them and posting acceptance if not), and lets
		// the user fill in the upload form. It then exports the recipe as scx text, posts it, and
		// on success stores the server's file name in the recipe. Any exception shows a
		// connection-failure message. The returns inside the try leave before mainWindow.refresh.
		try {
			// get email/password if necessary
			if (ShoppingList.getProperty("DBemail") == null)
				new LoginDialog(true);
			// upload recipe if email and password could be retrieved
			if (ShoppingList.getProperty("DBemail") != null) {
				// login info authentication variables
				String email = ShoppingList.getProperty("DBemail");
				// The login fields are URL-encoded once into loginInfo, which every request below
				// reuses; the value sent as pss is the DBpasswordHash property.
				String pss = ShoppingList.getProperty("DBpasswordHash");
				String loginInfo = "email=" + URLEncoder.encode(email, "UTF-8") + "&" + "pss="
						+ URLEncoder.encode(pss, "UTF-8");
				
				// post request
				WebRequest currentRequest = new WebRequest();
				// The server answers with a status word. FAILED, INCORRECT and SQL_ERROR show a
				// message and stop; NO means the terms are not yet accepted. Any other answer goes
				// straight on to the upload form.
				String wResult = currentRequest.post(ServerConfig.getDatabaseUrl(),
						"action=" + URLEncoder.encode("isTermsAccepted", "UTF-8") + "&" + loginInfo);
				// analyse result
				if ("FAILED".equals(wResult)) {
					// something went wrong => abort
					currentRequest.showError();
					return;
				} else if ("INCORRECT".equals(wResult)) {
					JOptionPane.showMessageDialog(this,
							ShoppingList.getString("incorrectLoginInfoWarning") + "\n" +
							ShoppingList.getString("changeLoginInfoWarning"));
					return;
				} else if ("SQL_ERROR".equals(wResult)) {
					JOptionPane.showMessageDialog(this, ShoppingList.getString("SQLErrorWarning"));
					return;
				} else if ("NO".equals(wResult)) {
					// show Recipes DB terms
					JScrollPane bodyPanel = new JScrollPane(new JLabel("<HTML><DIV style=\"width:400px\">"
							+ currentRequest.getText("http://www.recipes.example/DBTerms.txt")));
					bodyPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					bodyPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	
					// The options map to YES for agree, NO for disagree and CANCEL for cancel.
					// Only agreement continues; disagreeing also explains that the terms must be
					// accepted, and cancelling or closing returns quietly.
					int response = JOptionPane.showOptionDialog(this, bodyPanel,
							ShoppingList.getString("messageFromServerTitle"), JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.PLAIN_MESSAGE, null, new String[] {
									ShoppingList.getString("IAgreeOption"),
									ShoppingList.getString("IDisagreeOption"),
									ShoppingList.getString("cancelOption") }, ShoppingList.getString("IAgreeOption"));
					// user accepted terms
					if (response == JOptionPane.YES_OPTION) {
						// attempt to update user table
						wResult = currentRequest.post(ServerConfig.getDatabaseUrl(),
								"action=" + URLEncoder.encode("acceptTerms", "UTF-8") + "&" + loginInfo);
						// After acceptance is posted, FAILED and SQL_ERROR stop the upload, while
						// INCORRECT shows its warning and the flow goes on to the upload form.
						if ("FAILED".equals(wResult)) {
							// something went wrong => abort
							currentRequest.showError();
							return;
						} else if ("INCORRECT".equals(wResult)) {
							JOptionPane.showMessageDialog(this,
									ShoppingList.getString("incorrectLoginInfoWarning") + "\n"
											+ ShoppingList.getString("changeLoginInfoWarning"));
						}
						if ("SQL_ERROR".equals(wResult)) {
							JOptionPane.showMessageDialog(this, ShoppingList.getString("SQLErrorWarning"));
							return;
						}
						// user disagreed or canceled
					} else {
						if (response == JOptionPane.NO_OPTION) {
							JOptionPane.showMessageDialog(this,
									ShoppingList.getString("mustAcceptDBTermsMss"));
							return;
						}
						return;
					}
				}
				
				// The recipe has to be in memory for the upload form and the exporter.
				if (!currentRecipe.isLoaded())
					currentRecipe.load();
				UploadDialog form = new UploadDialog(currentRecipe, cookbook.isDefault());
				if (JOptionPane.showConfirmDialog(this, form,
						currentRecipe.getTitle(), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
					// create scx file
					Recipe[] rList = {currentRecipe};
					// set recipe title to new title
					String oldTitle = currentRecipe.getExportTitle();
					currentRecipe.setExportTitle(form.getRecipeTitle());
					String scxData = new ScxExporter(rList, cookbook.getAuthor(), false)
							.export();
					// reset recipe title to former title
					currentRecipe.setExportTitle(oldTitle);
					
					// build request string
					String isUpdate = "&isUpdate=false";
					// The form's isUpdate choice is sent as isUpdate=true or isUpdate=false.
					if (form.isUpdate())
						isUpdate = "&isUpdate=true";
					String request = loginInfo + "&recipe="
							+ URLEncoder.encode(scxData, "UTF-8") + "&"
							+ form.getParameters() + isUpdate;
					// The registration number is added to the request only when the program is
					// registered.
					if (ShoppingList.isRegistered())
						request += "&regNum="
							+ URLEncoder.encode(ShoppingList.getProperty("registrationNumber"), "UTF-8");
					
					// The recipe and form parameters go in one form-encoded post with action
					// uploadRecipe.
					wResult = currentRequest.post(ServerConfig.getDatabaseUrl(),
								"action=" + URLEncoder.encode("uploadRecipe", "UTF-8") + "&" + request);
					
					// warn and exit if post request failed
					if ("FAILED".equals(wResult)) {
						currentRequest.showError();
						return;
					} else if ("INCORRECT".equals(wResult))
						JOptionPane.showMessageDialog(this,
								ShoppingList.getString("incorrectLoginInfoWarning") + "\n"
										+ ShoppingList.getString("changeLoginInfoWarning"));
					else if ("SQL_ERROR".equals(wResult)) {
						JOptionPane.showMessageDialog(this, ShoppingList.getString("SQLErrorWarning"));
						return;
					} else if ("ERROR".equals(wResult)) {
						JOptionPane.showMessageDialog(this,
								ShoppingList.getString("uploadRecipeErrorWarning") + currentRequest.getResponseBody());
						return;
					} else if (wResult.equals("SUCCESSFUL")) {
						// analyse answer which has the following format: file name, message
						String message = currentRequest.getResponseBody();
						// On SUCCESSFUL, the first line of the body is taken as the file name for
						// the recipe and the second as a message for the user. The file name is
						// stored in the recipe and the recipe is saved.
						BufferedReader rd = new BufferedReader(
								new StringReader(message));
						String fileName = rd.readLine();
						message = rd.readLine();
						rd.close();
						// set file name in current recipe and overwrite recipe
						currentRecipe.setFileName(fileName);
						currentRecipe.save();
						// message to user
						JOptionPane
								.showMessageDialog(
										this,
										ShoppingList.getString("recipeUploadSuccessfulMss1") + message +
										ShoppingList.getString("recipeUploadSuccessfulMss2"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					ShoppingList.getString("internetConnectionFailedMss"));
		}
		mainWindow.refresh();
	}
	
	// email selected recipes
	public void emailSelectedRecipes() {
		// With one row selected or none, only currentRecipe is sent.
		Recipe[] recipes = getSelectedRecipes();
		if (recipes.length <= 1) recipes = new Recipe[] {currentRecipe};
		emailRecipes(recipes);
	}
		
	// send recipe by email. The recipe can be in HTML or text format (for clients
	// not interpreting HTML code).
	public void emailRecipes(Recipe[] recipes) {
		
		// get SMTP server address and username, ask user for them if they are not
		// available.
		boolean sendCanceled = false;
		// Loops until an SMTP server is set or the user gives up. Yes opens the settings through
		// editSettings(5) and checks again, unless that call returns false. No warns that mail
		// cannot be sent without setup. Cancel or closing the dialog stops without a message.
		if (ShoppingList.getProperty("SMTPServer").equals("")) {
			while (ShoppingList.getProperty("SMTPServer").equals("") && !sendCanceled) {
				int option = JOptionPane.showConfirmDialog(
						this,
						ShoppingList.getString("initialiseSMTPQuestion"),
						ShoppingList.getString("initialiseSMTPTitle"),
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (option == JOptionPane.YES_OPTION) {
					if (!mainWindow.getActions().editSettings(5))
						sendCanceled = true;
				} else if (option == JOptionPane.NO_OPTION) {
					JOptionPane.showMessageDialog(
							this,
							ShoppingList
									.getString("cannotSendEmailWithoutInitWarning"),
							ShoppingList
									.getString("cannotSendEmailWithoutInitTitle"),
							JOptionPane.WARNING_MESSAGE);
					sendCanceled = true;
				} else
					sendCanceled = true;
			}
		}
		
		if (!sendCanceled) {
			try {
				// ask user for recipient addresses and other email info
				EmailForm form = new EmailForm();
				// The subject defaults to the recipe's title for a single recipe and to a generic
				// localized subject for several; the user can change it in the form.
				if (recipes.length == 1)
					form.setSubject(recipes[0].getTitle());
				else
					form.setSubject(ShoppingList.getString("recipeEmailSubject"));
				if (JOptionPane.showOptionDialog(this, form,
						ShoppingList.getString("sendRecipesEmailTitle"), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE, null, 
						new String[]{ShoppingList.getString("sendButton"), ShoppingList.getString("cancelButton")},
						ShoppingList.getString("sendButton")) == JOptionPane.OK_OPTION) {
					// construct recipe text
					if (form.isHtml()) {
						HtmlRecipeWriter formatter = new HtmlRecipeWriter(recipes,
								cookbook.getAuthor(),
								StringUtil2.replace(form.getMessage(), '\n', "<BR>") + "<P>");
						Mailer.send(form.getRecipients(),
								form.getSubject(),
								formatter.toHtml(), true);
					} else {
						Mailer.send(form.getRecipients(), form.getSubject(),
								form.getMessage() + "\n" +
								new RecipeExporter(recipes,
										cookbook.getAuthor(),
										Integer.parseInt(ShoppingList.getProperty("emailWidth")),
										true, ShoppingList.getProperty("centerPlainTextRecipes").equals("true")).export(),
								false);
					}
				}
			} catch (AddressException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,
						ShoppingList.getString("addressSyntaxErrorMss"));
			} catch (MessagingException e) {
				e.printStackTrace();
				// When the Java specification version is 1.3, a messaging failure is reported as
				// an encoding problem; on other versions it is reported as a general sending
				// error.
				if (System.getProperty("java.specification.version").equals(
						"1.3"))
					JOptionPane
							.showMessageDialog(
									this,
									ShoppingList
											.getString("unsupportedEncodingErrorMss"));
				else
					JOptionPane.showMessageDialog(this,
							ShoppingList.getString("errorDuringSendingMss"));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,
						ShoppingList.getString("errorDuringSendingMss"));
			}
		}
		
	}
	
	// setup the page format for printing, based on the system page format and
	// the preferences information
	public void setupPrinterPage() {
		// Starts from the saved format or the system's default page. It sets the imageable area
		// from the four margin preferences, then lets the user adjust it in the page dialog.
		// Example: 612 by 792 paper with every margin set to 36 gives an imageable area of 540 by
		// 720 starting at (36, 36).
		PrinterJob job = PrinterJob.getPrinterJob();
		
		// if page format not set, use the system page format
		if (pageFormat == null)
			pageFormat = job.defaultPage();
		
		// set margins
		double topPageMargin = Double.parseDouble(ShoppingList.getProperty("marginTop"));
		double bottomPageMargin = Double.parseDouble(ShoppingList.getProperty("marginBottom"));
		double leftPageMargin = Double.parseDouble(ShoppingList.getProperty("marginLeft"));
		double rightPageMargin = Double.parseDouble(ShoppingList.getProperty("marginRight"));
		
		Paper paper = pageFormat.getPaper();
		paper.setImageableArea(leftPageMargin, topPageMargin, paper.getWidth()
				- leftPageMargin - rightPageMargin, paper.getHeight()
				- topPageMargin - bottomPageMargin);
		
		// PageFormat.getPaper returns a copy, so the edited paper has to be set back for the
		// margins to apply.
		pageFormat.setPaper(paper);
		
		// open page format dialog
		pageFormat = job.pageDialog(pageFormat);
		
	}
	
	// rename selected category
	public void renameCategory() {
		
		// Works only on a real category, and a cancelled prompt does nothing. An empty or blank
		// new name asks to remove the category instead. After a rename or removal the box selects
		// the new name or the all-categories entry. On IOException the cookbook is reverted and
		// its index reset, and the list selection is cleared.
		String category = (String) categoryBox.getSelectedItem();
		
		if (!category.equals("")) {
			// ask for new category name or removal
			String newCategory = JOptionPane
					.showInputDialog(
							this,
							ShoppingList.getString("renameCategoryPrompt1") + category + 
							ShoppingList.getString("renameCategoryPrompt2"));
			if (newCategory != null) {
				try {
					if (newCategory.trim().equals("")) {
						if (JOptionPane
								.showConfirmDialog(
										this,
										ShoppingList.getString("removeCategoryConfirmMss1") + category + 
										ShoppingList.getString("removeCategoryConfirmMss2")) == JOptionPane.YES_OPTION) {
							getCookbook().removeCategory(category);
							setCategory("");
						}
					} else {
						getCookbook().renameCategory(category, newCategory);
						setCategory(newCategory);
					}
				} catch (IOException e) {
					getCookbook().revert();
					JOptionPane.showMessageDialog(this,
							ShoppingList.getString("renameCategoryFailedWarning"));
					getCookbook().resetIndex();
					recipeList.clearSelection();
				}
			}
		}
	}
	
	// add category to selected recipes
	public void addCategory() {
		// Applies to every selected recipe, or to currentRecipe when exactly one row is selected;
		// with no rows selected the empty array is passed on. A blank name shows an error; any
		// other name needs confirmation. On IOException the cookbook is reverted and its index
		// reset, and the list selection is cleared.
		Recipe[] recipes = getSelectedRecipes();
		if (recipes.length == 1) recipes = new Recipe[] {currentRecipe};
		// ask for new category name and check that it's not empty
		String category = JOptionPane.showInputDialog(this,
				ShoppingList.getString("addCategoryPrompt"));
		if (category != null) {
			try {
				if (category.trim().equals("")) {
					StringUtil2.showMessage(ShoppingList.getString("addEmptyCategoryNameErrorMss"));
				} else {
					if (JOptionPane.showConfirmDialog(this, 
							ShoppingList.getString("addCategoryConfirmMss1") + category + 
							ShoppingList.getString("addCategoryConfirmMss2")) == JOptionPane.YES_OPTION) {
						getCookbook().addCategory(recipes, category);
					}
				}
			} catch (IOException e) {
				getCookbook().revert();
				JOptionPane.showMessageDialog(this,
						ShoppingList.getString("addCategoryFailedWarning"));
				getCookbook().resetIndex();
				recipeList.clearSelection();
			}
		}
		
	}
	
	// show the preferences window
	public void showPreferences() {
		mainWindow.getActions().editSettings(0);
	}
	
	// get current cookbook name
	public String getCookbookName() {
		return cookbook.getName();
	}
	
	/**
	 * Shows the password dialog again and again until the two entries match, then returns the
	 * filled dialog. It returns null as soon as the user cancels or closes it. A mismatch shows a
	 * message and shows the same panel again.
	 */
	private PasswordDialog askPassword(String message) {
		PasswordDialog panel = new PasswordDialog();
		int response = JOptionPane.OK_OPTION;
		while (response == JOptionPane.OK_OPTION) {
			response = JOptionPane.showConfirmDialog(null, panel, message, JOptionPane.OK_CANCEL_OPTION);
			if (response == JOptionPane.OK_OPTION) {
				// check that password and reentered password are the same: if they
				// are not, return to password panel
				if (panel.passwordsMatch()) {
					return panel;
				} else {
					JOptionPane.showMessageDialog(null, ShoppingList.getString("cookbookPasswordInputIncorrectMss"));
				}
			}
		}
		return null;
	}
	
	// encrypt and lock selected cookbook with a password
	public void lockCookbook() {
		
		// confirm locking
		if (JOptionPane.showConfirmDialog(null, new JLabel("<HTML><DIV style=\"width:400px\">" + ShoppingList.getString("lockCookbookConfirmMss")), "",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		
		// ask password
		PasswordDialog panel = askPassword(ShoppingList.getString("lockCookbookTitle1") +
				cookbook.getDisplayName() + ShoppingList.getString("lockCookbookTitle2"));
		// After confirmation, the cookbook is locked with the new password and hint. The cookbook
		// menu and controls then reflect the lock, which disables new, edit and delete.
		if (panel != null) {
			try {
				cookbook.lock(panel.getPassword(), panel.getHint());
				mainWindow.updateCookbookMenu();
				updateControls();
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, ShoppingList.getString("errorLockingCookbookMss"));
			}
		}
		
	}
	
	// export current cookbook to a .scb file
	public void exportCookbook() {
		// Exports to a .scb file. A locked cookbook is exported with its existing lock, so only
		// its current password is asked, and that password's hashCode is passed, or -1 when it has
		// no password. An unlocked cookbook is asked for a new password and hint for the exported
		// copy. A false result from the export is reported as a wrong password.
		FileChooser chooser = new FileChooser(new Frame(), "", lastDirectory, cookbook.getName() + ".scb", ".scb");
		if (chooser.showSaveDialog()) {
			lastDirectory = chooser.getDirectory();
			try {
				if (cookbook.isLocked()) {
					int previousPassword = -1;
					if (cookbook.hasPassword()) {
						// ask for password and save key if user doesn't cancel
						String password = JOptionPane.showInputDialog(null,
								ShoppingList.getString("cookbookPasswordPrompt"));
						if (password == null) return;
						previousPassword = password.hashCode();
					}
					// export locked cookbook
					if (!cookbook.exportCookbook(previousPassword, chooser.getSelectedPath()))
						JOptionPane.showMessageDialog(null, ShoppingList.getString("wrongPasswordCookbookMss"));
				} else {
					PasswordDialog panel = askPassword(ShoppingList.getString("exportCookbookTitle1") +
											cookbook.getDisplayName() + ShoppingList.getString("exportCookbookTitle2"));
					if (panel != null) {
						if (!cookbook.exportCookbook(-1, chooser.getSelectedPath(), panel.getPassword(), panel.getHint())) {
							JOptionPane.showMessageDialog(null, ShoppingList.getString("wrongPasswordCookbookMss"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, ShoppingList.getString("errorSavingCookbookMss"));
			}
		}
	}
	
	// unlock the current cookbook by giving the right password
	public void unlockCookbook() {
		
		// -1 is passed when the cookbook has no password, and cancelling the prompt abandons the
		// unlock. The menu and controls refresh even after a wrong password.
		int previousPassword = -1;
		boolean proceed = true;
		
		if (cookbook.hasPassword()) {
			// ask for password and save key if user doesn't cancel
			String password = JOptionPane.showInputDialog(null,
					ShoppingList.getString("cookbookPasswordPrompt"));
			if (password == null) proceed = false;
			else
				previousPassword = password.hashCode();
		}
		
		if (proceed) {
			try {
				if (!cookbook.unlock(previousPassword))
					JOptionPane.showMessageDialog(null, ShoppingList.getString("wrongPasswordCookbookMss"));
				mainWindow.updateCookbookMenu();
				updateControls();
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, ShoppingList.getString("errorUnlockingCookbookMss"));
			}
		}
		
	}
	
	// show cookbook information
	public void showCookbookInformation() {
		// Shows the cookbook's comment read-only in a wrapping, scrolling area of 10 rows by 50
		// columns.
		GridPanel2 panel = new GridPanel2();
		final JTextArea comment = new JTextArea(cookbook.getComment(),
				10, 50);
		comment.setEditable(false);
		comment.setLineWrap(true);
		comment.setWrapStyleWord(true);
		panel.addComponent(new JScrollPane(comment), 0, 0, 1, 1,
	            5, 5, 1., 1., GridBagConstraints.BOTH);
		JOptionPane.showMessageDialog(null, panel,
				ShoppingList.getString("cookbookInformationTitle"), JOptionPane.PLAIN_MESSAGE, null);
	}
	
	// edit cookbook information
	public void editCookbookInformation() {
		// display cookbook info panel in a popup window
		GridPanel2 panel = new GridPanel2();
		// The comment and author are saved only when the user presses OK. The view refreshes only
		// when no list recipe is shown, that is, while the view is empty or shows the cover
		// recipe.
		final JTextArea comment = new JTextArea(cookbook.getComment(),
				10, 50);
		comment.setEditable(true);
		comment.setLineWrap(true);
		comment.setWrapStyleWord(true);
		final JTextField author = new JTextField(cookbook.getAuthor(), 50);
		panel.addComponent(new JLabel(ShoppingList.getString("inputCookbookCommentPrompt")), 0, 0, 1, 1,
	            5, 5, 0., 0., GridBagConstraints.BOTH);
		panel.addComponent(new JScrollPane(comment), 0, 1, 1, 1,
	            5, 5, 1., 1., GridBagConstraints.BOTH);
		panel.addComponent(new JLabel(ShoppingList.getString("inputCookbookAuthorPrompt")), 0, 2, 1, 1,
	            5, 5, 0., 0., GridBagConstraints.BOTH);
		panel.addComponent(author, 0, 3, 1, 1,
	            5, 5, 1., 1., GridBagConstraints.BOTH);
		if (JOptionPane.showConfirmDialog(null, panel, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			try {
				cookbook.setInformation(comment.getText(), author.getText());
			} catch (IOException e) {
				StringUtil2.showMessage(ShoppingList.getString("errorSavingCookbookInfoMss"));
			}
		}
		if (noSelection || recipeSelected) refreshSelection();
	}
	
	// create a new cookbook
	public void createCookbook() {
		
		// The cookbook's createCookbook returns the name that openCookbook then loads into this
		// same cookbook object; a cancelled prompt does nothing.
		String cooksBook;
		
		// input new cookbook name
		cooksBook = JOptionPane.showInputDialog(
				null,
				ShoppingList.getString("inputCookbookNamePrompt"));
		if (cooksBook != null) {
			
			try {
				
				// create the cookbook and open it
				openCookbook(cookbook.createCookbook(cooksBook));
				
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						ShoppingList.getString("errorCreatingCookbookMss"));
			}
			
		}
		
	}
	
	// delete selected cookbook
	public void deleteCookbook() {
		
		// confirmation dialog
		String message;
		// Aliases get a different confirmation text from real cookbooks. The path is read before
		// delete so that, if deletion fails, the user can be told which files to remove by hand.
		// Either way, the view, the list and the menu are refreshed from whatever the cookbook
		// holds afterwards.
		if (cookbook.isAlias()) {
			message = ShoppingList.getString("confirmationDeleteAliasMss1") + cookbook.getDisplayName() +
					  ShoppingList.getString("confirmationDeleteAliasMss2");
		} else {
			message = ShoppingList.getString("confirmationDeleteCookbookMss1") + cookbook.getDisplayName() +
					ShoppingList.getString("confirmationDeleteCookbookMss2");
		}
		if (StringUtil2.confirm(null, message)) {
			
			String oldCookbook = cookbook.getPath();
			if (!cookbook.delete())
				StringUtil2.showMessage(ShoppingList.getString("deleteByHandCookbookMss1") + oldCookbook +
						ShoppingList.getString("deleteByHandCookbookMss2"));
			
			refreshSelection();
			refreshRecipes();
			
			mainWindow.updateCookbookMenu();
			
		}
		
	}
	
	// rename cookbook
	public void renameCookbook() {
		
		// The name prompt is prefilled with the current display name; a cancelled prompt does
		// nothing.
		String cooksBook;
		
		// input new cookbook name
		cooksBook = JOptionPane.showInputDialog(
				null,
				ShoppingList.getString("inputCookbookNamePrompt"), cookbook.getDisplayName());
		if (cooksBook != null) {
			
			try {
				
				// rename cookbook and refresh index
				cookbook.rename(cooksBook);
				mainWindow.updateCookbookMenu();
				
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						ShoppingList.getString("errorRenamingCookbookMss"));
			}
			
		}
		
	}
	
	// clear the current cookbook
	public void clearCookbook() {
		// Clearing also returns the cookbook to category mode (index mode 0) before the menu and
		// controls update.
		cookbook.clear();
		cookbook.setIndexMode(0);
		
		mainWindow.updateCookbookMenu();
		updateControls();
	}
	
	// open a cookbook
	public void openCookbook(String cooksBook) {
		
		// Loads into the same cookbook object and picks chapter mode only if chapters exist and
		// are preferred. It then refreshes the cover view, the list and the menu. A failure to
		// resolve an alias gets its own message, and the menu is updated on every outcome.
		try {
			cookbook.load(cooksBook);
			// go to chapter mode if the cookbook has chapters and prefers it
			if (cookbook.getChapterCount() > 0 && cookbook.isChapterModePreferred()) {
				cookbook.setIndexMode(1);
			} else {
				cookbook.setIndexMode(0);
			}
			refreshSelection();
			refreshRecipes();
			mainWindow.updateCookbookMenu();
		} catch (AliasNotResolvedException e) {
			JOptionPane.showMessageDialog(null, ShoppingList.getString("cannotResolveAliasCookbookMss"));
			mainWindow.updateCookbookMenu();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, ShoppingList.getString("errorOpeningCookbookMss"));
			mainWindow.updateCookbookMenu();
		}
		
	}
	
	// open a cookbook, or create an alias for a cookbook on the hard drive
	public void openCookbookFile() {
		
		// show file dialog
		FileChooser chooser = new FileChooser(new Frame(), "", lastDirectory, null, ".scb");
		if (chooser.showOpenDialog()) {
			lastDirectory = chooser.getDirectory();
			// Strips the .scb suffix to get the cookbook name; for example dinner.scb gives
			// dinner, so the chosen name must end in that suffix. Files in the cookbook folder
			// under the working directory are opened by name; files anywhere else are opened
			// through an alias.
			String cookbookName = chooser.getFileName().substring(0, chooser.getFileName().length() - ".scb".length());
			File cooksBook = new File(chooser.getDirectory(), chooser.getFileName());
			
			// open cookbook from the cookbook folder, or create an alias for it
			if (cooksBook.getParentFile().equals(new File(System.getProperty("user.dir"), RecipeSettings.cookbookFolder))) {
				openCookbook(cookbookName);
			} else {
				openCookbookFromFile(cooksBook);
			}
			
		}
		
	}
	
	protected void openCookbookFromFile(File file) {
		try {
			// The alias is created for the file and then opened by the name createAlias returns.
			openCookbook(cookbook.createAlias(file));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, ShoppingList.getString("errorCreatingCookbookAlias"));
			mainWindow.updateCookbookMenu();
		}
	}
	
	// copy selected recipes to a cookbook
	public void copyRecipesToCookbook(String cooksBook) {
		
		// Picks the target cookbook. With a name, it is the named cookbook, or this cookbook when
		// the name matches its own. Without a name, it is the default cookbook, or this cookbook
		// when its own name is null. Recipes are imported one by one, without storing, inside a
		// progress task, and the target is saved once at the end. After a failure the target is
		// still saved, so recipes copied before it are kept; if that save fails, the target is
		// reverted.
		Food settings = null;
		
		try {
			// get selected recipes
			Recipe[] recipes = getSelectedRecipes();
			if (recipes.length == 1) recipes = new Recipe[] {currentRecipe};
			final Recipe[] recipesToCopy = recipes;
			// load cookbook settings
			if (cooksBook != null) {
				if (cooksBook.equals(cookbook.getName()))
					settings = this.cookbook;
				else	
					settings = RecipeSettings.openCookbook(this.settings, cooksBook);
			} else {
				if (this.cookbook.getName() != null) {
					settings = RecipeSettings.openDefaultCookbook(this.settings);
				} else
					settings = this.cookbook;
			}
			final Food targetFood = settings;
			// save recipes and display progress bar
			RecipeCopyTask task = new RecipeCopyTask(recipes.length) {
				
				public String getCurrentName() {
					// currentIndex is -1 before the first recipe is processed, and then no name is
					// shown.
					if (currentIndex != -1) return recipesToCopy[currentIndex].getTitle(); else return null;
				}

				public boolean process(int recipeIndex) throws Exception {
					Recipe recipe = recipesToCopy[recipeIndex];
					// import recipe without storing it
					targetFood.importRecipe(recipe.getFile(), false);
					return true;
				}
				
			};
			new TaskRunner(task, "").execute();
			// TaskRunner reports failures through the task, so the stored error is rethrown here
			// to reach the catch blocks below.
			if (task.hasFailed()) throw task.getError();
			settings.save();
		} catch (MaxRecipesException e) {
			if (settings != null) {
				try {
					settings.save();
				} catch (IOException e1) {
					settings.revert();
					e.printStackTrace();
				}
			}
			ErrorDialog.showError(ShoppingList.getString("maxUnregisteredRecNbReachedWarning"));
		} catch (AliasNotResolvedException e) {
			JOptionPane.showMessageDialog(null, ShoppingList.getString("cannotResolveAliasCookbookMss"));
			mainWindow.updateCookbookMenu();
		} catch (Exception e) {
			if (settings != null) {
				try {
					settings.save();
				} catch (IOException e1) {
					settings.revert();
					e.printStackTrace();
				}
			}
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, ShoppingList.getString("errorCopyingRecipesCookbookMss"));
		}
	
	}
	
	// copy selected recipes to a cookbook
	public void copySelectedRecipes() {
		copyRecipesToCookbook(null);
	}
	
	// move selected recipes to a cookbook
	public void moveRecipesToCookbook(String cooksBook) {
		
		// The target is chosen as in copyRecipesToCookbook, except that moving into this cookbook,
		// or having no name while this cookbook's name is null, returns at once. Each recipe is
		// imported into the target and then removed from this cookbook without saving. Both
		// indexes are saved after the loop, and a save that fails is reverted with a warning.
		Food settings = null;
		
		try {
			// get selected recipes
			Recipe[] recipes = getSelectedRecipes();
			if (recipes.length == 1) recipes = new Recipe[] {currentRecipe};
			final Recipe[] recipesToMove = recipes;
			// load cookbook settings
			if (cooksBook != null) {
				if (cooksBook.equals(cookbook.getName())) return;
				settings = RecipeSettings.openCookbook(this.settings, cooksBook);
			} else {
				if (this.cookbook.getName() != null) {
					settings = RecipeSettings.openDefaultCookbook(this.settings);
				} else
					return;
			}
			final Food targetFood = settings;
			// save recipes and display progress bar
			RecipeCopyTask task = new RecipeCopyTask(recipes.length) {
				
				public String getCurrentName() {
					if (currentIndex != -1) return recipesToMove[currentIndex].getTitle(); else return null;
				}

				public boolean process(int recipeIndex) throws Exception {
					Recipe recipe = recipesToMove[recipeIndex];
					// import recipe without storing it
					targetFood.importRecipe(recipe.getFile(), false);
					// remove recipe from current cookbook
					Recipe[] recipes = { recipe };
					cookbook.removeRecipes(recipes, false);
					return true;
				}
				
			};
			new TaskRunner(task, "").execute();
			if (task.hasFailed()) throw task.getError();
			// save target cookbook and current cookbook
			try {
				settings.save();
			} catch (IOException e) {
				settings.revert();
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, ShoppingList.getString("recipeIndexSaveFailedWarning"));
			}
			// This cookbook is saved separately only when it is a different object from the
			// target.
			if (settings != cookbook) {
				try {
					cookbook.save();
				} catch (IOException e) {
					cookbook.revert();
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, ShoppingList.getString("recipeIndexSaveFailedWarning"));
				}
			}
		} catch (MaxRecipesException e) {
			if (settings != null) {
				try {
					settings.save();
					if (settings != cookbook)
						cookbook.save();
				} catch (IOException e1) {
					settings.revert();
					cookbook.revert();
					e.printStackTrace();
				}
			}
			ErrorDialog.showError(ShoppingList.getString("maxUnregisteredRecNbReachedWarning"));
		} catch (AliasNotResolvedException e) {
			JOptionPane.showMessageDialog(null, ShoppingList.getString("cannotResolveAliasCookbookMss"));
			mainWindow.updateCookbookMenu();
		} catch (Exception e) {
			if (settings != null) {
				try {
					settings.save();
					if (settings != cookbook)
						cookbook.save();
				} catch (IOException e1) {
					settings.revert();
					cookbook.revert();
					e.printStackTrace();
				}
			}
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, ShoppingList.getString("errorMovingRecipesCookbookMss"));
		}
		// refresh selection and recipes
		refreshSelection();
		// Runs after success or failure, so the cover view and the re-filtered list no longer show
		// moved recipes; the early returns skip it.
		refreshRecipes();
	
	}
	
	// move selected recipes to a cookbook
	public void moveSelectedRecipes() {
		moveRecipesToCookbook(null);
	}
	
	// toggle index mode of current cookbook
	public void toggleIndexMode() {
		// Index mode 0 is category mode and 1 is chapter mode.
		if (cookbook.isChapterMode())
			cookbook.setIndexMode(0);
		else
			cookbook.setIndexMode(1);
	}
	
	/**
	 * @return Returns the cookbook.
	 */
	protected RecipeSettings getCookbook() {
		return cookbook;
	}
	
	protected void refreshSelection() {
		// Shows the cookbook's cover recipe on the recipe tab, or clears both tabs when there is
		// none, and sets the state flags to match. currentRecipe is cleared in both cases, so the
		// recipe actions turn off even while a cover recipe is shown.
		Recipe recipe = cookbook.getCoverRecipe();
		if (recipe == null) {
			recipePanel.clearView();
			ingredientsPanel.clearView();
			recipeSelected = false;
			noSelection = true;
		} else {
			recipePanel.setRecipe(recipe);
			ingredientsPanel.clearView();
			tabbedPane.setSelectedIndex(0);
			recipeSelected = true;
			noSelection = false;
		}
		currentRecipe = null;
		refreshPanels();
		updateControls();
	}

	public void showRecipe(Recipe recipe, boolean ingredientsTab) {
		// Selects the tab first, then the recipe's row by its cookbook index. Setting
		// currentRecipe and calling updateRecipeView afterwards loads the recipe and selects the
		// recipe tab if the empty or cover view was showing.
		if (ingredientsTab)
			tabbedPane.setSelectedIndex(1);
		else
			tabbedPane.setSelectedIndex(0);
		recipeList.setSelectedIndex(cookbook.indexOf(recipe));
		currentRecipe = recipe;
		updateRecipeView();
	}
	
	// load the current recipe and show it
	public void updateRecipeView() {
		// Coming from the empty or cover view, this forces the recipe tab and marks a list recipe
		// as shown; otherwise the tab the user chose is kept. If reading fails, a message is shown
		// and the flags and controls stay as they were.
		try {
			loadSelectedRecipe();
			//since a recipe was selected, make sure the recipe tab is selected 
			//instead of the ingredients tab
			if ((this.noSelection || this.recipeSelected)) {
				tabbedPane.setSelectedIndex(0);
				this.noSelection = false;
				this.recipeSelected = false;
			}

			//repaint current component
			if (tabbedPane.getSelectedIndex() == 0)
				recipePanel.repaint();
			else
				ingredientsPanel.repaint();
			refreshPanels();
			updateControls();
			recipePanel.scrollToTop();
		} catch (IOException e2) {
			JOptionPane.showMessageDialog(this, ShoppingList.getString("readRecipeFailedWarning"));
		}
	}
	
	public boolean isIngredientsTabSelected() {
		// Tab 1 is the ingredients tab added in buildUi.
		return tabbedPane.getSelectedIndex() == 1;
	}
	
	public void updateSelectionMode() {
		// Updates the main window's selection actions first. Then an active index other than -1
		// limits the list to single selection, while -1 allows multiple intervals.
		mainWindow.getActions().updateSelectionActions();
		if (cookbook.getActiveIndex() != -1)
			recipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		else
			recipeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	/**
	 * Initially constructs CookbookPanel
	 * 
	 * @param mainWindow
	 * @param settings
	 */
	public CookbookPanel(MainWindow mainWindow, DataSource settings) {
		// mainWindow and settings must be assigned before buildUi, which reads both while building
		// the panel.
		this.mainWindow = mainWindow;
		this.settings = settings;
		buildUi();
	}

}
