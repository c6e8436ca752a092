/*
 * A Swing panel for browsing a recipe index. A lazily built list sits on the left, and a tabbed
 * view on the right shows the selected recipe and its ingredients. A toolbar of actions works on
 * the current or selected recipes: filtering by category, searching, adding checked ingredients to
 * the shopping list, opening a recipe in the cookbook, copying it into the cookbook, printing,
 * emailing, voting, deleting and showing nutrition. The currentRecipe field is set by list
 * selection and read by nearly every action, and setButtonsEnabled keeps the toolbar and main
 * frame actions in step with it. initRecipeList must run before any method that uses recipeList or
 * recipeIndex.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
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
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class RecipeActions extends JPanel implements RecipeView2 {
	private JToolBar toolBar = null;
	private JComboBox categoryCombo;
	private JButton addIngredientsButton;
	private JButton viewRecipeButton;
	private JButton printButton;
	private JButton nutritionButton;
	private JButton importButton;
	private JButton searchButton;
	private JButton showAllButton;
	private JButton helpButton;
	private JButton sendButton;
	private JButton deleteButton;
	private JButton buyNowButton;
	private JButton voteButton;
	private JButton quitButton;
	private JTextField searchField;
	private JSplitPane splitPane;
	private JTabbedPane tabbedPane = null;
	private RecipeList recipeList;
	private DataSource dataSource;
	private RecipeView recipePanel;
	private RecipePanel ingredientsPanel;
	private MainFrame mainFrame;
	private RecipeIndexManager recipeIndex;
	/**
	 * Set from the list selection, and null when nothing is selected. Most actions assume it is
	 * non-null, which is why their buttons are disabled while it is null.
	 */
	protected Recipe currentRecipe = null;
	/**
	 * True after the view was cleared. The next refreshRecipeView then switches to the recipe tab
	 * and resets the flag, so a newly chosen recipe always opens on its first tab.
	 */
	private boolean refreshNeeded;
	/**
	 * Guards the one-time construction in initRecipeList. The list, the index and the left split
	 * component exist only once this is true.
	 */
	private boolean initialised = false;
	/**
	 * Cached after the first page setup, so the page dialog is shown only when printRecipes finds
	 * it still null or configurePageSetup is called directly.
	 */
	private PageFormat pageFormat = null;
	
	public RecipeActions (MainFrame mainFrame, DataSource dataSource) {
		super();
		this.dataSource = dataSource;
		this.mainFrame = mainFrame;
		buildLayout();
	}	
	
	/**
	 * The preferred, minimum and maximum sizes all return the main frame viewport's visible
	 * extent, so the panel always exactly fills the visible area instead of scrolling.
	 */
	public Dimension getPreferredSize(){
		return mainFrame.getViewport().getExtentSize();
	}
	
	public Dimension getMinimumSize() {
		return mainFrame.getViewport().getExtentSize();
	}

	public Dimension getMaximumSize() {
		return mainFrame.getViewport().getExtentSize();
	}
	
	/**
	 * Builds only the right-hand tabbed view and the toolbar here. The split pane's left component
	 * is added later by initRecipeList.
	 */
	private void buildLayout() {
		setLayout(new BorderLayout());
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// A weight of 0.0 gives all extra width on resize to the right component, so the recipe
		// list keeps its divider position.
		splitPane.setResizeWeight(0.0);
		splitPane.setDividerSize(1);
		
		add(splitPane, BorderLayout.CENTER);
		initialised = false;
		
		buildToolBar();
		add(toolBar, BorderLayout.NORTH);

		tabbedPane = new JTabbedPane();
		tabbedPane.setBackground(ShoppingList.getBackgroundColor());
		tabbedPane.setOpaque(true);

		recipePanel = new RecipeView(false);
		ingredientsPanel = new RecipePanel();

		tabbedPane.addTab(ShoppingList.getMessage("recipeTab"), recipePanel);
		tabbedPane.addTab(ShoppingList.getMessage("ingredientsTab"), ingredientsPanel);

		// Switching tabs changes whether adding ingredients is allowed, so the button states are
		// recomputed on every tab change.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateButtonStates();
			}
		});

		refreshNeeded = true;
		splitPane.setRightComponent(tabbedPane);
	}

	private void buildToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getBackgroundColor());
    
	    // Starts with an empty model. initRecipeList replaces it with the index's categories once
	    // the index exists.
	    categoryCombo = new RecipeCategoryCombo(new Vector(), 110);
	    categoryCombo.setMaximumRowCount(20);
	    categoryCombo.setBackground(ShoppingList.getBackgroundColor());
	    categoryCombo.setEditable(false);
	    categoryCombo.setRenderer(new BasicComboBoxRenderer() {
	    	public Component getListCellRendererComponent(
	                JList list, Object value, int index,
	                boolean isSelected, boolean cellHasFocus) {
	    		// An empty-string item stands for "no category filter" and is drawn with the
	    		// localized all-categories label. All other items use their own text.
	    		if ("".equals(value))
	    			return super.getListCellRendererComponent(list, ShoppingList.getMessage("allCategories"),
	    					index, isSelected, cellHasFocus);
	    		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	    	}
	    });
	    // Each selection change, including programmatic ones from the select*Category methods and
	    // the model rebuild, reapplies the filter through filterByCategory.
	    categoryCombo.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		filterByCategory();
	    	}
	    });
	    
	    GridPanel2 categoryPanel = new GridPanel2(){
	    	// Caps the width at the preferred width so the toolbar does not stretch the category
	    	// block, while still allowing full height.
	    	public Dimension getMaximumSize() {
	    		return new Dimension(getPreferredSize().width, super.getMaximumSize().height);
	    	}
	    }; 

	    categoryPanel.setOpaque(false);
	    categoryPanel.addComponent(new JLabel(ShoppingList.getMessage("recipeCategoryPrompt")), 0, 1, 1, 1, 0, 0, 0, 0, 0.0, 0.0, 0);
	    JPanel panel = new JPanel();
	    panel.setOpaque(false);
	    categoryPanel.addComponent(panel, 1, 0, 1, 1, 0, 0, 0.0, 1.0, 3);
	    categoryPanel.addComponent(categoryCombo, 1, 1, 1, 1, 0, 0, 0.0, 0.0, 0);
	    JPanel panel2 = new JPanel();
	    panel2.setOpaque(false);
	    categoryPanel.addComponent(panel2, 1, 2, 1, 1, 0, 0, 0.0, 1.0, 3);

	    toolBar.add(categoryPanel);

		addIngredientsButton = StringUtil2.createButton(StringUtil2.loadIcon("add.png"), ShoppingList.getMessage("addIngredientsRecipeButtonText"),
				ShoppingList.getMessage("addIngredientsTip"), KeyEvent.VK_A);
		addIngredientsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addIngredientsToList();
			}
		});
		toolBar.add(addIngredientsButton);

		viewRecipeButton = StringUtil2.createButton(StringUtil2.loadIcon("preview.png"), ShoppingList.getMessage("viewRecipeButtonText"),
				ShoppingList.getMessage("viewRecipeTip"), KeyEvent.VK_L);
		viewRecipeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				viewRecipe();
			}
		});
		toolBar.add(viewRecipeButton);
		
		printButton = StringUtil2.createButton(StringUtil2.loadIcon("print.png"), ShoppingList.getMessage("printRecipeButtonText"),
				ShoppingList.getMessage("printRecipeTip"), KeyEvent.VK_P);
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				printSelectedRecipes();
			}
		});
		toolBar.add(printButton);

		sendButton = StringUtil2.createButton(StringUtil2.loadIcon("send.png"), ShoppingList.getMessage("sendRecipeButtonText"),
				ShoppingList.getMessage("sendRecipeTip"), KeyEvent.VK_D);
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sendRecipesByEmail();
			}
		});
		toolBar.add(sendButton);

		importButton = StringUtil2.createButton(StringUtil2.loadIcon("import.png"), ShoppingList.getMessage("saveDARecipeButtonText"),
				ShoppingList.getMessage("saveDARecipeTip"), KeyEvent.VK_S);
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				importRecipe();
			}
		});
		toolBar.add(importButton);
		
		deleteButton = StringUtil2.createButton(StringUtil2.loadIcon("delete.png"), ShoppingList.getMessage("deleteDARecipeButtonText"),
				ShoppingList.getMessage("deleteDARecipeTip"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteSelectedRecipes();
			}
		});
		toolBar.add(deleteButton);

		voteButton = StringUtil2.createButton(StringUtil2.loadIcon("love.png"), ShoppingList.getMessage("voteButtonText"),
				ShoppingList.getMessage("voteTip"));
			
		voteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				voteForRecipe();
			}
		});
		toolBar.add(voteButton);
		
		nutritionButton = StringUtil2.createButton(StringUtil2.loadIcon("nutrition.png"), ShoppingList.getMessage("nutritionRecipeButtonText"),
				ShoppingList.getMessage("nutritionRecipeTip"), KeyEvent.VK_F);
		nutritionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showNutrition();
			}
		});
		toolBar.add(nutritionButton);
		
		toolBar.add(new JLabel(ShoppingList.getMessage("searchRecipePrompt")));
		
		// Overriding the maximum size to the preferred size stops the toolbar layout from widening
		// the search field into the free space.
		searchField = new NumberField("", 60) {
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		};
		
		toolBar.add(searchField);
		
		searchButton = new JButton(new ImageIcon(Toolkit.getDefaultToolkit().getImage(ShoppingList.installDirectory+"Images"
				+File.separator+"search.png").getScaledInstance(25,25,0)));
		searchButton.setToolTipText(ShoppingList.getMessage("searchRecipeTip"));
		searchButton.setContentAreaFilled(false);
		searchButton.setBorderPainted(false);
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				searchRecipes();
			}
		});
		toolBar.add(searchButton);
		
		// Binds Enter in the search field to a click on the search button, so keyboard and mouse
		// searches both go through searchRecipes.
		KeyStroke strokeEnter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
		searchField.getInputMap().put(strokeEnter, "search");
		searchField.getActionMap().put("search", new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				searchButton.doClick();
			}
		});

		showAllButton = StringUtil2.createButton(StringUtil2.loadIcon("showAll.png"), ShoppingList.getMessage("showAllRecipeButtonText"),
				ShoppingList.getMessage("showAllRecipesTip"), KeyEvent.VK_S);
		showAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showAllRecipes();
			}
		});
		// Hidden by default. showAddMode reveals it and hideShowAllButton hides it again.
		showAllButton.setVisible(false);
		toolBar.add(showAllButton);
		
		toolBar.addSeparator();
		
		helpButton = StringUtil2.createButton(StringUtil2.loadIcon("help.png"), ShoppingList.getMessage("helpRecipeButtonText"),
				ShoppingList.getMessage("helpDirectAccessTip"), KeyEvent.VK_H);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mainFrame.showHelp();
			}
		});
		toolBar.add(helpButton);
		
		// The quit button label and tip differ only in their message keys, chosen by whether the
		// mrj.version system property is set.
		if (System.getProperty("mrj.version") == null)
			quitButton = StringUtil2.createButton(StringUtil2.loadIcon("quit.png"), ShoppingList.getMessage("quitButtonText"),
					ShoppingList.getMessage("quitTip"), KeyEvent.VK_X);
		else
			quitButton = StringUtil2.createButton(StringUtil2.loadIcon("quit.png"), ShoppingList.getMessage("quitButtonTextMac"),
					ShoppingList.getMessage("quitTipMac"), KeyEvent.VK_X);
		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mainFrame.getApplicationFrame().quit();
			}
		});
		toolBar.add(quitButton);
		
		// The buy-now button is added only when ShoppingList.isRegistered() returns false at
		// construction time. It is never added or removed afterwards.
		if (!ShoppingList.isRegistered()) {
			buyNowButton = StringUtil2.createButton(StringUtil2.loadIcon("buyNow.png"), ShoppingList.getMessage("buyNowButtonText"),
					ShoppingList.getMessage("buyNowTip"));
			buyNowButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					PurchaseHandler.buyNow();
				}
			});
			toolBar.add(buyNowButton);
		}
		
		GridPanel2 filler = new GridPanel2();
		filler.setOpaque(false);
	    JPanel panel3 = new JPanel();
	    panel3.setOpaque(false);
	    filler.addComponent(panel3, 0, 0, 1, 1, 0, 0, 1.0, 1.0, 1);
	    toolBar.add(filler);
	}
	
	/**
	 * All toolbar enabling derives from whether a current recipe exists. Callers invoke this after
	 * any change to selection, tab or index.
	 */
	protected void updateButtonStates(){
		setButtonsEnabled(currentRecipe != null);
	}
	
	/**
	 * First sets every recipe button to the same value, then narrows it. Adding ingredients needs
	 * the ingredients tab, nutrition needs the recipe to have nutrition info, and voting needs the
	 * DBemail property. The main frame gets the same three facts so its menu actions match. With
	 * enabled true, currentRecipe must be non-null, because hasNutritionInfo is called on it.
	 */
	protected void setButtonsEnabled(boolean enabled){
		addIngredientsButton.setEnabled(enabled);
		viewRecipeButton.setEnabled(enabled);
		importButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		printButton.setEnabled(enabled);
		sendButton.setEnabled(enabled);
		nutritionButton.setEnabled(enabled);
		voteButton.setEnabled(enabled);
		
		if (enabled){
			if (!isIngredientsTabSelected())
				addIngredientsButton.setEnabled(false);
			if (!currentRecipe.hasNutritionInfo())
				nutritionButton.setEnabled(false);
		}
		if (enabled)
			mainFrame.setRecipeActionsEnabled(enabled, isIngredientsTabSelected(), currentRecipe.hasNutritionInfo());
		else
			mainFrame.setRecipeActionsEnabled(false, false, false);
		
		// Checked last, so it overrides the enabled state set above whether or not a recipe is
		// selected.
		if (ShoppingList.getProperty("DBemail") == null)
			voteButton.setEnabled(false);
	}
	
	/**
	 * Before initRecipeList has run, only the field is stored. Afterwards the index is repointed,
	 * and the current recipe is re-read from the list selection and redisplayed, or cleared if
	 * nothing is selected.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		if (recipeIndex != null) {
			recipeIndex.setDataSource(dataSource);
			if (recipeList.isSelectionEmpty())
				clearCurrentRecipe();
			else {
				currentRecipe = recipeList.getSelectedRecipe();
				refreshRecipeView();
			}
		}
	}
	
	/**
	 * Passing an empty index array deselects everything. Clearing the current recipe then disables
	 * the recipe actions, and the show-all button becomes visible.
	 */
	public void showAddMode(){
		recipeList.setSelectedIndices(new int[0]);
		clearCurrentRecipe();
		showAllButton.setVisible(true);
		toolBar.revalidate();
		toolBar.repaint();
	}
	
	public void hideShowAllButton(){
		showAllButton.setVisible(false);
		toolBar.revalidate();
		toolBar.repaint();
	}
	
	/**
	 * Precondition: currentRecipe is non-null. The recipe is loaded only if not yet loaded, then
	 * prepared and handed to both tab views. An IOException from load propagates to
	 * refreshRecipeView, which reports it.
	 */
	public void loadSelectedRecipe() throws IOException {
		if (!currentRecipe.isLoaded())
			currentRecipe.load();
		currentRecipe.prepareForDisplay();
		recipePanel.setRecipe(currentRecipe);
		ingredientsPanel.setRecipe(currentRecipe);
	}

	public Recipe[] getSelectedRecipes() {
		return recipeList.getSelectedRecipes();
	}

	/**
	 * Combo items may be CategoryItem objects or plain strings, so the name is extracted either
	 * way. A null selection removes the filter, and any other value, including the empty
	 * all-categories string, becomes a one-element filter array. Afterwards the current recipe is
	 * reselected in the refiltered list if there is one. Otherwise the selection is cleared.
	 */
	public void filterByCategory() {
		Object obj = categoryCombo.getSelectedItem();
		String value = null;
		if (obj instanceof CategoryItem) {
			value = ((CategoryItem) obj).getName();
		} else {
			value = (String) obj;
		}
		if (value == null) {
			recipeIndex.setCategoryFilter((String[])null);
		} else {
			recipeIndex.setCategoryFilter(new String[]{ value });
		}
		if (currentRecipe != null) {
			recipeList.setSelectedRecipe(currentRecipe);
		} else
			recipeList.clearSelection();
		updateButtonStates();
	}
	
	/**
	 * Ends editing in the ingredients table before the check and save read the recipe. Nothing is
	 * saved or refreshed when no ingredient is checked, and the user is warned instead.
	 */
	public void addIngredientsToList() {
		ingredientsPanel.stopEditing();
		if (!currentRecipe.hasCheckedItems())
			JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("recipeNoItemCheckedWarning"));
		else {
			ingredientsPanel.saveRecipe();
			mainFrame.refreshShoppingList();
			JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("ingredientsAddedWarning"));
		}
	}

	/**
	 * Returns -1 before the recipe list has been created. initRecipeList treats a timestamp of -1
	 * as "no index yet" and offers a download.
	 */
	public long getIndexTimestamp() {
		if (recipeList != null)
			return recipeIndex.getLastUpdateTime();
		return -1;
	}

	/**
	 * The first call builds the index manager, the list and its listeners, sets the left split
	 * component, loads the categories into the combo and then checks the index. With no index it
	 * offers a download. Otherwise, if automatic checking is on, it offers an update once the
	 * index is old enough. Later calls skip all of that. Every call refreshes both tab views when
	 * a recipe is being shown and then recomputes the buttons.
	 */
	public void initRecipeList() {
		if (!initialised) {
			recipeIndex = (RecipeIndexManager) RecipeIndexManager.getInstance(dataSource);
			recipeList = new RecipeList(dataSource, recipeIndex, false, false);
			recipeList.addListSelectionListener(new ListSelectionListener() {
				// An empty selection clears the view. Otherwise the first selected recipe becomes
				// current, and the list scrolls to it only for a single selection.
				public void valueChanged(ListSelectionEvent arg0) {
				if (recipeList.isSelectionEmpty())
					clearCurrentRecipe();
				else {
					currentRecipe = recipeList.getSelectedRecipe();
					if (recipeList.getSelectedIndices().length == 1)
						recipeList.ensureIndexIsVisible(recipeList.getSelectedIndex());
					refreshRecipeView();
				}
				}
			});
			recipeList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
				// A double click opens the recipe under the pointer in the cookbook panel, the
				// same path the view button uses for the current recipe.
				if (evt.getClickCount() >= 2) {
					int index = recipeList.locationToIndex(evt.getPoint());
					addRecipe((Recipe) recipeList.getModel().getElementAt(index));
				}
				}
			});
			recipeIndex.setRecipeView(this);
			JScrollPane listScrollPane = new JScrollPane(recipeList);
			splitPane.setDividerLocation(200);
			splitPane.setLeftComponent(listScrollPane);
			initialised = true;
			Vector categories = recipeIndex.getCategories();
			if (categories != null) {
				categoryCombo.setModel(new DefaultComboBoxModel(categories));
			}
			// The category model is rebuilt whenever the index reports a change. The old selection
			// is restored so the active filter survives the rebuild.
			recipeIndex.setCategoryRefreshable(new Refreshable() {
				public void update() {
					Object oldSelect = categoryCombo.getSelectedItem();
					categoryCombo.setModel(new DefaultComboBoxModel(recipeIndex.getCategories()));
					categoryCombo.setSelectedItem(oldSelect);
				}
			});
			if (getIndexTimestamp() == -1) {
				if (JOptionPane.showConfirmDialog(this, ShoppingList.getMessage("downloadDARecipeIndexQuestion")) == JOptionPane.YES_OPTION) {
					recipeIndex.downloadIndex();
					if (categoryCombo.getItemCount() > 0)
						categoryCombo.setSelectedIndex(0);
				}
			} else if (ShoppingList.getProperty("checkIndexUpdateAutomatically").equals("true")) {
				int nbDays = Integer.parseInt(ShoppingList.getProperty("nbDaysCheckIndexUpdate"));
				// The update prompt fires once the index is older than nbDays days less one hour.
				// For example, nbDays 7 gives (7*24-1)*3600000 = 601,200,000 ms, which is 167
				// hours.
				if (getIndexTimestamp()+(nbDays*24-1)*3600000L < new Date().getTime()) {
					if (JOptionPane.showConfirmDialog(this, ShoppingList.getMessage("updateDARecipeIndexQuestion")) == JOptionPane.YES_OPTION) {
						updateRecipeIndex();
					}
				}
			}
		}
		// refreshNeeded is false only while a recipe is displayed, so the views are redrawn only
		// in that case.
		if (!refreshNeeded) {
			recipePanel.refresh();
			ingredientsPanel.updateView();
		}
		updateButtonStates();
	}
	
	public void viewRecipe(){
		addRecipe(currentRecipe);
	}

	public void addRecipe(Recipe recipe) {
		mainFrame.getApplicationFrame().getContentPanel().getCookbookPanel().showRecipe(recipe);
	}
	
	/**
	 * Zero or one selected recipes fall back to printing currentRecipe alone. For example, three
	 * selected recipes print all three in selection order.
	 */
	public void printSelectedRecipes(){
		Recipe[] recipes = getSelectedRecipes();
		if (recipes.length <= 1)
			recipes = new Recipe[]{currentRecipe};
		printRecipes(recipes, false);
	}

	/**
	 * The boolean is passed through as the printable's withImages flag. If the page setup dialog
	 * leaves pageFormat null, nothing is printed. The print dialog's cancel simply skips printing,
	 * and printer errors show a message.
	 */
	public void printRecipes(Recipe[] recipes, boolean recursion) {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
    	if (pageFormat == null)
    		configurePageSetup();
		if (pageFormat != null) {
			try {
				printerJob.setPageable(new RecipePrintable(recipes, pageFormat, recursion));
				if (printerJob.printDialog())
					printerJob.print();
			} catch (PrinterException pe) {
				JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("printErrorMss"));
			}
		}
	}
	
	public void showNutrition(){
		new NutritionWindow(currentRecipe, ShoppingList.getFrame());
	}
	
	/**
	 * The index applies the search and returns false when nothing matched, which is the only case
	 * with user feedback here.
	 */
	public void searchRecipes(){
		if (!recipeIndex.search(searchField.getText()))
			JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("searchRecipeNoResultWarning"));
	}
	
	/**
	 * Clears the selection after removing the search or filter, so no recipe stays current against
	 * the changed list.
	 */
	public void showAllRecipes(){
		recipeIndex.showAll();
		recipeList.clearSelection();
	}
	
	/**
	 * Copies the current recipe for the cookbook's database and lets the user confirm it in a
	 * dialog with a default category. On confirmation it adds the copy, selects the first recipe
	 * when nothing is selected, selects the chosen category and switches the application to tab 3.
	 * Hitting the recipe limit shows its own error, and any other exception shows a generic import
	 * failure.
	 */
	public void importRecipe(){
		try {
			CookbookPanel db = mainFrame.getApplicationFrame().getContentPanel().getCookbookPanel();
			Vector recipes = new Vector();
			recipes.add(currentRecipe.copyFor(db.getDatabase()));
			ImportRecipeDialog rid = new ImportRecipeDialog(new JFrame(),
					db, recipes, ShoppingList.getMessage("defaultDirectAccessCategory"));
			if (rid.isConfirmed()) {
				rid.applySelection();
				RecipeSettings settings = db.getRecipeSettings();
				settings.addRecipes(recipes);
				if (settings.hasNoSelection())
					settings.select(0);
				db.selectCategory(rid.getSelectedCategory());
				mainFrame.getApplicationFrame().showTab(3);
			}
		} catch (MaxRecipesException ure) {
			ErrorDialog.show(ShoppingList.getMessage("maxUnregisteredRecNbReachedWarning"));
		} catch (Exception exc){
			exc.printStackTrace();
			JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("importRecipeFailedMss"));
		}
	}
	
	/**
	 * Posts a form-encoded body, action=voteForRecipe&email=…&pss=…&recId=…, with every value
	 * URL-encoded in UTF-8. The current recipe is cast to OnlineRecipe to get its id. SUCCESSFUL,
	 * FAILED and ALREADY_VOTED only finish the request. INCORRECT and SQL_ERROR show a message,
	 * and any other reply is ignored. Any exception, from encoding, the cast or the request, shows
	 * the connection failure message.
	 */
	public void voteForRecipe() {
		WebRequest req = new WebRequest();
	    try {
	    	String rating = "email=" + URLEncoder.encode(ShoppingList.getProperty("DBemail"), "UTF-8")+"&"+
					"pss=" + URLEncoder.encode(ShoppingList.getProperty("DBpasswordHash"), "UTF-8")+"&"+
					"recId="+URLEncoder.encode(((OnlineRecipe)currentRecipe).getRecipeId(), "UTF-8");
	        String action = "action=" + URLEncoder.encode("voteForRecipe", "UTF-8") + "&";
	        String result = req.post(ServerConfig.getServerUrl(), action+rating);
	        if ("SUCCESSFUL".equals(result))
	        	req.finish();
	        else if ("FAILED".equals(result))
	        	req.finish();
	        else if ("INCORRECT".equals(result))
	        	JOptionPane.showMessageDialog(null, ShoppingList.getMessage("incorrectLoginInfoWarning"));
	        else if ("SQL_ERROR".equals(result))
	    		JOptionPane.showMessageDialog(null, ShoppingList.getMessage("SQLErrorWarning"));
	        else if ("ALREADY_VOTED".equals(result))
	        	req.finish();
	    } catch (Exception exc) {
	    	exc.printStackTrace();
	    	JOptionPane.showMessageDialog(null, ShoppingList.getMessage("internetConnectionFailedMss"));
	    }
	}
	
	public void selectNewRecipesCategory(){
		categoryCombo.setSelectedItem(ShoppingList.getMessage("newRecipesCategoryName"));
	}
	
	public void selectMyRecipesCategory(){
		categoryCombo.setSelectedItem(ShoppingList.getMessage("myRecipesCategoryName"));
	}
	
	public void selectFavoriteRecipesCategory(){
		categoryCombo.setSelectedItem(ShoppingList.getMessage("favoriteRecipesCategoryName"));
	}
	
	/**
	 * updateIndex returns the number of recipes updated. For 0, 1, or more than 1 a different
	 * message is shown, and the new-recipes category is selected only when something changed. For
	 * example, 5 shows mss1 + "5" + mss2. A negative count shows nothing.
	 */
	public void updateRecipeIndex() {
		int nbRec = recipeIndex.updateIndex();
		if (nbRec == 0)
			JOptionPane.showMessageDialog(
					this, ShoppingList.getMessage("noRecipeUpdatedMss"));
		else if (nbRec == 1) {
			JOptionPane.showMessageDialog(
					this, ShoppingList.getMessage("oneRecipeUpdatedMss"));
			selectNewRecipesCategory();
		} else if (nbRec > 1) {
			JOptionPane.showMessageDialog(this,
					ShoppingList.getMessage("severalRecipesUpdatedMss1")+String.valueOf(nbRec)+
					ShoppingList.getMessage("severalRecipesUpdatedMss2"));
			selectNewRecipesCategory();
		}
	}
	
	/**
	 * Manual download that asks for confirmation first. After a download, the first category is
	 * selected so the list shows the fresh index, and the buttons are recomputed.
	 */
	public void downloadRecipeIndex() {
		if (JOptionPane.showConfirmDialog(this, ShoppingList.getMessage("confirmDownloadDARecipeIndexMss"))
				==  JOptionPane.YES_OPTION) {
			recipeIndex.downloadIndex();
			if (categoryCombo.getItemCount() > 0)
				categoryCombo.setSelectedIndex(0);
			updateButtonStates();
		}
	}
	
	/**
	 * More than one selected recipe takes the bulk path. Otherwise currentRecipe alone is deleted
	 * after a confirmation that names it. Both paths clear the views, mark refreshNeeded, and
	 * rerun filterByCategory so the list reflects the deletion and its selection is reset.
	 */
	public void deleteSelectedRecipes() {
		Recipe[] selectedRecipes = recipeList.getSelectedRecipes();
		if (selectedRecipes.length > 1) {
			if (JOptionPane.showConfirmDialog(this, ShoppingList.getMessage("confirmDeleteSelectedDARecipesMss"),
					"", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				getRecipeIndex().deleteRecipes(selectedRecipes);
				recipePanel.clearView();
				ingredientsPanel.clearView();
				refreshNeeded = true;
				filterByCategory();
				updateButtonStates();
			}
		} else {
			if (JOptionPane.showConfirmDialog(this, ShoppingList.getMessage("confirmDeleteDARecipeMss1")+
					currentRecipe.getName() + ShoppingList.getMessage("confirmDeleteDARecipeMss2"),
					"", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				getRecipeIndex().deleteRecipe(currentRecipe);
				// Nulled before filterByCategory so that call clears the list selection instead of
				// trying to reselect the deleted recipe.
				currentRecipe = null;
				recipePanel.clearView();
				ingredientsPanel.clearView();
				refreshNeeded = true;
				filterByCategory();
				updateButtonStates();
			}
		}
	}
	
	/**
	 * While no SMTP server is configured, the user may open preferences, decline, or cancel.
	 * smtpOK set to true means give up without sending. If preferences report success, the loop
	 * rechecks the property. Once a server is set, zero or one selected recipes fall back to the
	 * current one, and a multi-recipe email gets the generic subject.
	 */
	public void sendRecipesByEmail() {
		boolean smtpOK = false;
		while (ShoppingList.getProperty("SMTPServer").equals("") && !smtpOK) {
			int i = JOptionPane.showConfirmDialog(this,
					ShoppingList.getMessage("initialiseSMTPQuestion"),
					ShoppingList.getMessage("initialiseSMTPTitle"),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			if (i == JOptionPane.YES_OPTION) {
				if (!mainFrame.getApplicationFrame().showPreferences(5))
					smtpOK = true;
			} else if (i == JOptionPane.NO_OPTION) {
				JOptionPane.showMessageDialog(this,
						ShoppingList.getMessage("cannotSendEmailWithoutInitWarning"),
						ShoppingList.getMessage("cannotSendEmailWithoutInitTitle"),
						JOptionPane.WARNING_MESSAGE);
				smtpOK = true;
			} else
				smtpOK = true;
		}
		if (!smtpOK){
			Recipe[] recipes = getSelectedRecipes();
			if (recipes.length <= 1)
				recipes = new Recipe[]{currentRecipe};
			try {
				EmailForm emailForm = new EmailForm();
				if (recipes.length > 1)
					emailForm.setSubject(ShoppingList.getMessage("recipeEmailSubject"));
				else
					emailForm.setSubject(currentRecipe.getName());
				int n = JOptionPane.showOptionDialog(this, emailForm,
						ShoppingList.getMessage("sendRecipesEmailTitle"), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE, null, new String[] {
						ShoppingList.getMessage("sendButton"), ShoppingList.getMessage("cancelButton")},
						ShoppingList.getMessage("sendButton"));
				// Option 0 is the send button, the first entry in the options array. HTML mail
				// turns the message's newlines into <BR> and prepends it to the recipe HTML. Plain
				// mail appends the exported recipe text, wrapped at the emailWidth property and
				// centered when centerPlainTextRecipes is "true".
				if (n == 0)
					if (emailForm.isHtml()){
						Mailer.send(
									emailForm.getRecipients(),
									emailForm.getSubject(),
									new HtmlRecipeWriter(recipes, "",
											StringUtil2.replaceAll(emailForm.getMessage(), '\n', "<BR>")+"<P>").getHtml(), true);
					} else {
						Mailer.send(
									emailForm.getRecipients(),
									emailForm.getSubject(),
									emailForm.getMessage()+"\n"+
									new RecipeExporter(recipes, "",
											Integer.parseInt(ShoppingList.getProperty("emailWidth")),
											true, ShoppingList.getProperty("centerPlainTextRecipes").equals("true")).getText(),
									false);
					}
			} catch (AddressException exc) {
				exc.printStackTrace();
				JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("addressSyntaxErrorMss"));
			} catch (MessagingException exc2){
				exc2.printStackTrace();
				// On a 1.3 Java specification a messaging failure gets an encoding-specific
				// message. Otherwise it gets the generic sending error.
				if (System.getProperty("java.specification.version").equals("1.3"))
					JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("unsupportedEncodingErrorMss"));
				else
					JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("errorDuringSendingMss"));
			} catch (Exception exc) {
				exc.printStackTrace();
				JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("errorDuringSendingMss"));
			}
		}
	}
	
	/**
	 * Prints several recipes as one job of unknown length. Each recipe is rendered by its own
	 * RecipeView, and the job's page numbers are mapped onto per-recipe page numbers.
	 */
	class RecipePrintable implements Pageable, Printable {
		Recipe[] recipes;
		/**
		 * pageIndex here is the position in recipes, with -1 meaning not started. pageOffset is
		 * the job page at which the current recipe began.
		 */
		int pageIndex=-1, pageOffset=-1;
		/**
		 * Records whether the current recipe was already loaded, so only recipes loaded just for
		 * printing are unloaded afterwards.
		 */
		boolean recipeLoaded=true;
		PageFormat pageFormat;
		RecipeView recipeRenderer;
		boolean withImages;
		
		public RecipePrintable(Recipe[] recipes, PageFormat pageFormat, boolean withImages){
			super();
			this.recipes = recipes;
			this.pageFormat = pageFormat;
			this.withImages = withImages;
		}
		
		/**
		 * -1 is Pageable.UNKNOWN_NUMBER_OF_PAGES, so the job keeps requesting pages until print
		 * returns NO_SUCH_PAGE.
		 */
		public int getNumberOfPages() {
			return -1;
		}
		
		public PageFormat getPageFormat(int pageIndex) {
	    	return pageFormat;
		}
		
		public Printable getPrintable(int pageIndex) {
	    	return this;
		}

		/**
		 * State only moves forward, so job pages are expected in ascending order. For example, if
		 * recipe 0 has 3 pages, job page 3 asks it for page 3, gets NO_SUCH_PAGE, switches to
		 * recipe 1 with pageOffset 3, and prints that recipe's page 0. The loop also skips recipes
		 * that render no pages, and it returns NO_SUCH_PAGE after the last recipe.
		 */
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if (this.pageIndex == -1) {
				this.pageIndex = 0;
				recipeLoaded = recipes[this.pageIndex].isLoaded();
				if (!recipeLoaded)
					try {
						recipes[this.pageIndex].load();
					} catch (IOException e) {}
				// The renderer uses the format given at construction, not the one passed to print,
				// for its layout.
				recipeRenderer = new RecipeView(this.pageFormat, withImages);
				recipeRenderer.setRecipe(recipes[0]);
				recipeRenderer.refresh();
				recipeRenderer.resetPageIndex();
				pageOffset = 0;
		    }
		    // the current recipe has no more pages: continue with the next recipe
		    while (recipeRenderer.print(graphics, pageFormat, pageIndex-pageOffset) == Printable.NO_SUCH_PAGE) {
		    	if (!recipeLoaded)
		    		recipes[this.pageIndex].unload();
		    	this.pageIndex++;
		    	if (this.pageIndex >= recipes.length)
		    		return Printable.NO_SUCH_PAGE;
		    	recipeLoaded = recipes[this.pageIndex].isLoaded();
		    	if (!recipeLoaded)
		    		try {
		    			recipes[this.pageIndex].load();
		    		} catch (IOException e) {}
		    	recipeRenderer = new RecipeView(this.pageFormat, withImages);
		    	recipeRenderer.setRecipe(recipes[this.pageIndex]);
		    	recipeRenderer.refresh();
		    	recipeRenderer.resetPageIndex();
		    	pageOffset = pageIndex;
		    }
		    return Printable.PAGE_EXISTS;
		}
	}
	
	/**
	 * Page units are 1/72 inch. With the default Letter paper of 612x792 and all margins 36, the
	 * imageable area becomes 36,36,540,720. The dialog's result replaces the cached format, and a
	 * cancelled dialog returns the format it was given.
	 */
	public void configurePageSetup() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();      
    	if (pageFormat == null)
    		pageFormat = printerJob.defaultPage();
    	double topMargin = Double.parseDouble(ShoppingList.getProperty("marginTop"));
    	double bottomMargin = Double.parseDouble(ShoppingList.getProperty("marginBottom"));
    	double leftMargin = Double.parseDouble(ShoppingList.getProperty("marginLeft"));
    	double rightMargin = Double.parseDouble(ShoppingList.getProperty("marginRight"));
    	Paper paper = pageFormat.getPaper();
    	paper.setImageableArea(leftMargin, topMargin,
    			paper.getWidth()-leftMargin-rightMargin, paper.getHeight()-topMargin-bottomMargin);
    	pageFormat.setPaper(paper);
    	pageFormat = printerJob.pageDialog(pageFormat);
	}
	
	/**
	 * Saving state is delegated to the application quit path.
	 */
	public void saveState(){
		mainFrame.getApplicationFrame().quit();
	}
	
	protected Food getRecipeIndex(){
		return recipeIndex;
	}
	
	/**
	 * Clears both tab views, forgets the current recipe and marks refreshNeeded so the next recipe
	 * opens on its first tab. Recomputing the buttons then disables all recipe actions.
	 */
	protected void clearCurrentRecipe(){
		recipePanel.clearView();
		ingredientsPanel.clearView();
		currentRecipe = null;
		refreshNeeded = true;
		updateButtonStates();
	}
	
	/**
	 * Loads and shows currentRecipe, repaints only the visible tab, then calls initRecipeList,
	 * which after the first time only refreshes the views and buttons. A read failure shows a
	 * warning, and the remaining steps are skipped.
	 */
	public void refreshRecipeView(){
		try {
			loadSelectedRecipe();
			if (refreshNeeded) {
				tabbedPane.setSelectedIndex(0);
				refreshNeeded = false;
			}
			if (tabbedPane.getSelectedIndex() == 0)
				recipePanel.repaint();
			else
				ingredientsPanel.repaint();
			initRecipeList();
			updateButtonStates();
			recipePanel.scrollToTop();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(RecipeActions.this, ShoppingList.getMessage("readRecipeFailedWarning"));
		}
	}
	
	/**
	 * Index 1 is the ingredients tab because buildLayout adds the recipe tab first.
	 */
	public boolean isIngredientsTabSelected() {
		return tabbedPane.getSelectedIndex() == 1;
	}
	
}
