package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Recipe manager dialog. Allows viewing and editing recipes.
 */

public class RecipeManagerDialog extends JDialog implements EditControlsListener, SearchModeListener {
	
	/** Width of recipe panels. */
	public final int recipeWidth = Integer.parseInt(ShoppingList.getSetting("recipeWindowWidth")) - 200;
	/** Window listing help on recipe management. */
	private JDialog helpDialog;
	/** Toolbar with buttons to manage current recipe. */
	private JToolBar mainToolBar = null;
	/** Toolbar with controls to edit list in bottom tab. */
	private JToolBar itemToolBar = null;
	/** Popupmenu to manage recipe items. */
	protected JPopupMenu itemPopupMenu = null;
	
	//Main toolbar buttons:
	/** Button to import recipe ingredients been editing to main list. */
	private JButton addIngredientsButton;
	/** Button to edit recipe. */
	private JButton editButton;
	/** Button to print recipe. */
	private JButton printButton;
	/** Button to delete recipe. */
	private JButton deleteButton;
	/** Button to create new recipe. */
	private JButton newButton;
	/** Button to close recipe manager dialog. */
	private JButton closeButton;
	/** Button to search recipe. */
	private JButton searchButton;
	/** Button to cancel search result and show all recipes again. */
	private JButton showAllButton;
	/** Button to show help on recipe management.  */
	private JButton helpButton;
	
	//Item toolbar buttons:
	/** Action to add comment or section. */
	private Action addSeparatorAction;
	/** Action to add empty recipe entry. */
	private Action addItemAction;
	/** Action to remove entry or comment. */
	private Action removeItemAction;
	/** Action to move entry or comment up. */
	private Action moveUpAction;
	/** Action to move entry or comment down. */
	private Action moveDownAction;
	/** Action to save changes to recipe and return to recipe information entry and viewing panel. */
	private Action viewModeAction;
	/** Action to discard all changes made to recipe. */
	private Action discardChangesAction;
	
	//Item popup menu items:
	/** Menu item to insert new comment or section. */
	private JMenuItem addSeparatorMenuItem;
	/** Menu item to insert new blank entry. */
	private JMenuItem addItemMenuItem;
	/** Menu item to delete selected entry or comment. */
	private JMenuItem removeItemMenuItem;
	/** Menu item to move selected entry or comment up. */
	private JMenuItem moveUpMenuItem;
	/** Menu item to move selected entry or comment down. */
	private JMenuItem moveDownMenuItem;
	/** Menu item to save recipe and quit editing. */
	private JMenuItem viewModeMenuItem;
	/** Menu item to cancel modifications and close editing tab. */
	private JMenuItem discardChangesMenuItem;
	
	/** Text field where user enters search phrase. */
	private JTextField searchField;
	/** Splits manager dialog into recipe list on left and recipe panel on right. */
	private JSplitPane splitPane;
	/** Tabs used to view either recipe details or its ingredients. */
	private JTabbedPane viewTabs = null;
	/** Tabs used to either edit recipe comments (recipe details) or ingredients. */
	private JTabbedPane editTabs = null;
	/** Displays the list of recipes the user can browse and select from. */
	private RecipeListView recipeList;
	/** Empty scroll pane displayed when user has not selected a recipe from list. */
	private JScrollPane emptyScrollPane = null;
	/** Panel used to edit recipes. */
	private JPanel editPanel = null;
	/** Panel used to view recipes. */
	private JPanel viewPanel = null;
	/** Card panel used switch between editing and viewing mode. */
	private JPanel cardPanel = null;
	/** Panel where user enters basic recipe information. */
	private RecipeCommentPanel editRecipePanel;
	/** Panel allowing user to edit recipe ingredients. */
	private RecipeEditor editIngredientsPanel;
	/** Panel to view recipe information. */
	private RecipePrintPane viewRecipePanel;
	/** Panel used when printing recipes. */
	private RecipePrintPane printablePanel = null;
	
	/** Data store the list of recipes is read from. */
	private ShoppingListNode recipeStore;
	/** Displays ingredients list of currently viewed recipe. */
	private RecipeResultPane ingredientsPane;
	/** Tells whether the recipe tabs still have to be put in the right hand side of the split pane. */ 
	private boolean showingRecipeTabs;
	/** Tells whether editing panel is currently displayed, or viewing panel otherwise. */
	private boolean editing = false;
	/** Handlers notified when the current recipe has been saved. */
	protected Vector listeners = new Vector();
	/** The recipe currently selected in list of recipes. */
	protected Recipe currentRecipe = null;
	/** Name in card layout of view card. */
	private String viewCardName = "View";
	/** Name in card layout of edit card. */
	private String editCardName = "Edit";
	/** Whether a recipe's items were added to the shopping list, which the list then counts as a change. */
	public boolean ingredientsAdded;
	
	/**
	 * Creates Shop'NCook's recipe manager dialog.
	 * @param owner window owning this dialog
	 * @param store data store used read list of existing recipes from
	 */
	public RecipeManagerDialog(JFrame owner, ShoppingListNode store) {
		// Modal dialog: show() at the end of the constructor blocks until the dialog is closed, so
		// everything it needs must be built before that call.
		super(owner, true);
		recipeStore = store;
		buildContentPane();
		// Reading the recipe list failed: the user was warned and the dialog closed.
		if (emptyScrollPane == null)
			return;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// pack() fixes the width from the preferred sizes: 200 for the recipe list plus
		// recipeWidth for the right pane. The height is then forced to 500.
		pack();
		setSize( getSize().width, 500);
		// The empty pane was packed with its vertical scrollbar always on, so the packed width
		// includes the scrollbar. It is hidden once the size is fixed.
		emptyScrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		setTitle( ShoppingList.appName + " - " + ShoppingList.getString( "recipeManagerTitle"));
		// Returns only after the user closes the dialog.
		show();
	}
	/**
	 * Creates Shop'NCook's recipe management view starting with recipes list and initially empty right hand side pane.
	 */
	private void buildViewPanel() {
		// If building the list fails, the user is warned and the dialog is disposed. Components
		// built after the failing step stay null.
		try {
			viewPanel = new JPanel();
			viewPanel.setLayout(new BorderLayout());
			//TOOLBAR:
			buildMainToolBar();
			viewPanel.add( mainToolBar, BorderLayout.NORTH);
			//LIST AND RECIPE DISPLAY PANELS:
			splitPane = new JSplitPane( SwingConstants.VERTICAL);
			viewPanel.add( splitPane, BorderLayout.CENTER);
			//recipe list:
			recipeList = new RecipeListView( recipeStore);
			// An empty selection clears the right pane and disables the recipe buttons. Any other
			// selection makes the selected entry current and displays it.
			recipeList.addListSelectionListener( new ListSelectionListener() {
				public void valueChanged( ListSelectionEvent e) {
					if ( recipeList.isSelectionEmpty())
						resetRightPanel();
					else {
						currentRecipe = recipeList.getSelectedEntry();
						displayRecipe();
					}
					recipeList.repaint();
					viewTabs.repaint();
				}
			});
			// The list model gets every fireRecipeChanged call, so a saved recipe is reflected in
			// the list. It is registered first, so it is notified before any other handler.
			addListener( recipeList.getItemModel());
			recipeList.getItemModel().addChangeListener( this);//listens to actions when searching recipes in list
			// The list is held at 200 pixels wide, the same 200 taken off the recipeWindowWidth
			// setting for recipeWidth. A setting of 800 gives a 200 wide list and 600 wide recipe
			// panels.
			JScrollPane recipeScrollPane = new JScrollPane( recipeList) {
				public Dimension getMinimumSize() {
					return new Dimension( 200, super.getMinimumSize().height);
				}
				public Dimension getPreferredSize() {
					// The preferred height follows the current height, so only the width is
					// pinned.
					return new Dimension( 200, getSize().height);
				}
			};
			splitPane.setLeftComponent( recipeScrollPane);
			//recipe details or ingredients list display:
			viewTabs = new JTabbedPane();
			viewRecipePanel = new RecipePrintPane( recipeWidth);
			ingredientsPane = new RecipeResultPane( recipeWidth);
			viewTabs.addTab( ShoppingList.getString("recipeTab"), viewRecipePanel);
			viewTabs.addTab( ShoppingList.getString("ingredientsTab"), ingredientsPane);
			viewTabs.addChangeListener( new ChangeListener() {
				public void stateChanged( ChangeEvent e) {
					// Index 1 is the ingredients tab and 0 the recipe details tab, in the order
					// the tabs were added.
					if (viewTabs.getSelectedIndex() == 1)
						ingredientsPane.repaint();
					else
						viewRecipePanel.repaint();
					viewTabs.repaint();
				}
			});
			// True means viewTabs is not yet in the split pane, so displayRecipe must insert it.
			showingRecipeTabs = true;
			// Placeholder kept at recipeWidth so the dialog's width does not change before a
			// recipe is selected.
			emptyScrollPane = new JScrollPane( new JPanel() {//empty pane
				public Dimension getMinimumSize() {
					return new Dimension( recipeWidth, super.getMinimumSize().height);
				}
				public Dimension getPreferredSize() {
					return new Dimension( recipeWidth, getSize().height);
				}
			});
			// Always shown during packing so the layout reserves room for the scrollbar. The
			// constructor turns it off afterwards.
			emptyScrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			splitPane.setRightComponent( emptyScrollPane);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( RecipeManagerDialog.this, ShoppingList.getString("recipeIndexReadFailedWarning"));
			close();
		}
		
	}
	
	/**
	 * Creates Shop'NCook's recipe management edit mode and recipe information entry.
	 */
	private void buildEditPanel() {
		editPanel = new JPanel();
		editPanel.setLayout( new BorderLayout());
		editTabs = new JTabbedPane();
		editRecipePanel = new RecipeCommentPanel( recipeWidth);
		editIngredientsPanel = new RecipeEditor( recipeWidth);
		editTabs.addTab( ShoppingList.getString("recipeTab"), editRecipePanel);
		editTabs.addTab( ShoppingList.getString("ingredientsTab"), editIngredientsPanel);
		editPanel.add( editTabs, BorderLayout.CENTER);
		// The popup menu creates the shared actions. It must run before bindKeyboardShortcuts and
		// buildItemToolBar, which would otherwise get null actions.
		if (itemPopupMenu == null)
			buildItemPopupMenu();
		editIngredientsPanel.setComponentPopupMenu( itemPopupMenu);
		bindKeyboardShortcuts(); 
		buildItemToolBar();
		editPanel.add( itemToolBar, BorderLayout.NORTH);
		editIngredientsPanel.addListener( this);//to update edit menu items [enabled(true,false)] when selected actions change
		editTabs.addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent e) {
				// Leaving the details tab saves its comment first so nothing typed there is lost.
				// Adding an entry needs a selected item in the editor.
				if (editTabs.getSelectedIndex() == 1) {//to edit ingredients
					editRecipePanel.saveComment();
					addItemAction.setEnabled( editIngredientsPanel.hasItemSelected());
					addSeparatorAction.setEnabled( true);
				} else {
					// The add actions only apply to the ingredients list. Leaving that tab ends
					// any editing in progress and refreshes the details panel.
					addItemAction.setEnabled( false);
					addSeparatorAction.setEnabled( false);
					editIngredientsPanel.stopEditing();
					editRecipePanel.refresh();
				}
			}
		});
	}
/**
 * Creates recipes management dialog, the view mode (list and no selected recipe) and edit mode.
 */
	private void buildContentPane() {
		// CardLayout shows the first card added, so the view card must be added before the edit
		// card. buildViewPanel must also run first: the constructor uses its empty pane right
		// after packing.
		cardPanel = new JPanel();
		cardPanel.setLayout(new CardLayout());
		buildViewPanel();//displays empty pane until recipe is selected
		buildEditPanel();
		cardPanel.add( viewPanel, viewCardName);
		cardPanel.add( editPanel, editCardName);
		setContentPane( cardPanel);
	}
/**
 * Create popup menu with seven items to add/remove and move recipe entries, and to either save
 * changes and quit recipe edit mode, or cancel changes and quit edit mode.
 */
	private void buildItemPopupMenu() {
		itemPopupMenu = new JPopupMenu();
		//add comment or section:
		addSeparatorAction = new AddSeparatorAction( this);
		addSeparatorMenuItem = new JMenuItem( addSeparatorAction);
		// Popup items show text only. Toolbar buttons built from the same action keep the icon.
		addSeparatorMenuItem.setIcon(null);
		itemPopupMenu.add( addSeparatorMenuItem);
		//add blank entry:
		addItemAction = new AddItemAction( this);
		addItemMenuItem = new JMenuItem( addItemAction);
		addItemMenuItem.setIcon(null);
		itemPopupMenu.add( addItemMenuItem);
		//remove comment or entry:
		removeItemAction = new RemoveItemAction( this);
		removeItemMenuItem = new JMenuItem( removeItemAction);
		removeItemMenuItem.setIcon(null);
		itemPopupMenu.add( removeItemMenuItem);
		itemPopupMenu.addSeparator();
		//move handled item up:
		moveUpAction = new MoveUpAction( this);
		moveUpMenuItem = new JMenuItem( moveUpAction);
		moveUpMenuItem.setIcon(null);
		itemPopupMenu.add( moveUpMenuItem);
		//move handled item down:
		moveDownAction = new MoveDownAction( this);
		moveDownMenuItem = new JMenuItem( moveDownAction);
		moveDownMenuItem.setIcon(null);
		itemPopupMenu.add( moveDownMenuItem);
		itemPopupMenu.addSeparator();
		//save changes to recipe and turn on view mode: 
		viewModeAction = new SaveQuitAction( this);
		viewModeMenuItem = new JMenuItem( viewModeAction);
		viewModeMenuItem.setIcon(null);
		itemPopupMenu.add( viewModeMenuItem);
		//cancel all changes to recipe and turn on view mode: 
		discardChangesAction = new DiscardChangesAction( this);
		discardChangesMenuItem = new JMenuItem( discardChangesAction);
		discardChangesMenuItem.setIcon(null);
		itemPopupMenu.add( discardChangesMenuItem);
	}
	/**
	 * Adds keyboard shortcuts to ingredients editor: remove, move up, and move down.
	 */
	private void bindKeyboardShortcuts() {
		// Uses the platform's menu shortcut modifier, the same strokes set as accelerators in
		// RemoveItemAction, MoveUpAction and MoveDownAction. Both places must change together.
		KeyStroke removeItemKey = KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		// Fires while focus is anywhere inside the ingredients editor. A disabled action is not
		// run by a key binding.
		editIngredientsPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(removeItemKey, "removeItem");
		editIngredientsPanel.getActionMap().put("removeItem", removeItemAction);
		KeyStroke moveUpKey = KeyStroke.getKeyStroke( KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		editIngredientsPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(moveUpKey, "moveUp");
		editIngredientsPanel.getActionMap().put("moveUp", moveUpAction);
		KeyStroke moveDownKey = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		editIngredientsPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(moveDownKey, "moveDown");
		editIngredientsPanel.getActionMap().put("moveDown", moveDownAction);
	}
	/**
	 * Loads picture contained in image file with given file name, and has it displayed as a 35x35 icon.
	 * @param fileName name of image file in the Images directory
	 * @return scaled icon
	 */
	ImageIcon loadIcon( String fileName) {
		// The path is relative to the working directory. Scaling hint 0 is Image.SCALE_DEFAULT.
		return new ImageIcon( Toolkit.getDefaultToolkit().getImage( "Images"+File.separator+fileName).getScaledInstance
				( 35, 35, 0));
	}
	/**
	 * Creates button with picture and label underneath.
	 * @param iconName name of image file in the Images directory used as button icon
	 * @param tip button tool tip, displayed by Swing when user's pointer hovers over button
	 * @param label text label under button picture
	 * @param mnemonic key to activate button from keyboard while this dialog is active
	 * @return transparent clickable button described in parameters
	 */
	private JButton createToolbarButton( String iconName, String tip, String label, int mnemonic) {
		JButton button = new JButton( loadIcon(iconName));
		button.setToolTipText( tip);
		// No fill or border, so only the icon and its label show. The label sits below the icon
		// with a 1 pixel gap.
		button.setContentAreaFilled( false);
		button.setBorderPainted( false);
		button.setMnemonic( mnemonic);
		button.setVerticalTextPosition( SwingConstants.BOTTOM);
		button.setHorizontalTextPosition( SwingConstants.CENTER);
		button.setIconTextGap(1);
		button.setText( label);
		return button;
	}
	/**
	 * Creates transparent button with text label underneath 
	 * @param action action to execute when button is clicked
	 * @param label text label underneath icon
	 * @return created action button
	 */
	private JButton createActionButton( Action action, String label) {
		// The button takes its icon, tooltip and enabled state from the action. setText then
		// replaces the action's name as the label.
		JButton button = new JButton( action);
		button.setContentAreaFilled( false);
		button.setBorderPainted( false);
		button.setVerticalTextPosition( SwingConstants.BOTTOM);
		button.setHorizontalTextPosition( SwingConstants.CENTER);
		button.setIconTextGap(1);
		button.setText( label);
		return button;
	}
	/**
	 * Creates recipe manager toolbar with 35x35 transparent buttons with text labels underneath: 
	 *  - add selected recipe ingredients to ingredients list
	 *  - edit recipe information
	 *  - print recipe
	 *  - delete recipe
	 *  - create new recipe and start editing it
	 *  - search for recipe using any search terms entered in text field to the right of buttons
	 *  - show all recipes again after a search
	 *  - close manager dialog
	 *  - display help page describing how to manage recipes within Shop'N'Cook.
	 */
	private void buildMainToolBar() {
		mainToolBar = new JToolBar();
		addIngredientsButton = createToolbarButton(
			"add.gif",
			ShoppingList.getString("addIngredientsTip"), 
			ShoppingList.getString("addIngredientsRecipeButtonText"),
			KeyEvent.VK_A
		);
		addIngredientsButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				onIngredientsAdded();
			}
		});
		mainToolBar.add( addIngredientsButton);
		
		mainToolBar.addSeparator();
		
		editButton = createToolbarButton(
			"edit.gif",
			ShoppingList.getString("editRecipeTip"), 
			ShoppingList.getString("editRecipeButtonText"), 
			KeyEvent.VK_E
		);
		editButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				showEditCard();
			}
		});
		mainToolBar.add( editButton);
		
		printButton = createToolbarButton(
			"print.gif",
			ShoppingList.getString("printRecipeTip"), 
			ShoppingList.getString("printRecipeButtonText"), 
			KeyEvent.VK_P
		);
		printButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				printRecipe();
			}
		});
		mainToolBar.add( printButton);
		
		deleteButton = createToolbarButton(
			"delete.gif",
			ShoppingList.getString("deleteRecipeTip"), 
			ShoppingList.getString("deleteRecipeButtonText"), 
			KeyEvent.VK_D
		);
		deleteButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				deleteRecipe();
			}
		});
		mainToolBar.add( deleteButton);
	
		newButton = createToolbarButton(
			"new.gif",
			ShoppingList.getString("newRecipeTip"), 
			ShoppingList.getString("newRecipeButtonText"), 
			KeyEvent.VK_N
		);
		newButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				newRecipe();
			}
		});
		mainToolBar.add( newButton);
		
		mainToolBar.addSeparator();
		//search: label, field and button:
		mainToolBar.add( new JLabel(ShoppingList.getString("searchRecipePrompt")));
		// Returning the preferred size as maximum stops the toolbar from stretching the field
		// across free space.
		searchField = new FixedWidthTextField( "", 70) {
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		};
		mainToolBar.add( searchField);
		// Icon only, at 25x25 instead of the 35x35 used by loadIcon.
		searchButton = new JButton( new ImageIcon( Toolkit.getDefaultToolkit().getImage( 
				"Images"+File.separator+"search.gif").getScaledInstance(25, 25, 0)));
		searchButton.setToolTipText( ShoppingList.getString("searchRecipeTip"));
		searchButton.setContentAreaFilled( false);
		searchButton.setBorderPainted( false);
		searchButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				searchRecipes();
			}
		});
		mainToolBar.add( searchButton);
		// Enter in the search field goes through doClick, so it runs the same listener as the
		// search button and shows the button being pressed.
		KeyStroke searchKey = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0);
		searchField.getInputMap().put( searchKey, "search");
		searchField.getActionMap().put( "search", new AbstractAction() {
			public void actionPerformed( ActionEvent ae) {
				searchButton.doClick();
			}
		});

		showAllButton = createToolbarButton(
			"showAll.gif",
			ShoppingList.getString("showAllRecipesTip"), 
			ShoppingList.getString("showAllRecipeButtonText"), 
			KeyEvent.VK_S
		);
		showAllButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				showAllRecipes();
			}
		});
		showAllButton.setVisible( false);//shown when a search starts
		mainToolBar.add( showAllButton);
		
		mainToolBar.addSeparator();
		
		closeButton = createToolbarButton(
			"close.gif",
			ShoppingList.getString("closeRecipeWindowTip"), 
			ShoppingList.getString("closeRecipeButtonText"), 
			KeyEvent.VK_K
		);
		closeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				close();
			}
		});
		mainToolBar.add( closeButton);
		
		mainToolBar.addSeparator();
		
		helpButton = createToolbarButton(
			"help.gif",
			ShoppingList.getString("helpRecipeTip"), 
			ShoppingList.getString("helpRecipeButtonText"), 
			KeyEvent.VK_H
		);
		helpButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae) {
				showHelp();
			}
		});
		mainToolBar.add( helpButton);
		
		// Must come after all buttons exist. Passing false never reads currentRecipe, which is
		// still null here.
		setButtonsEnabled( false);//since no recipe has yet been selected.
	}
	/**
	 * Create manager dialog toolbar with text labels underneath button icon.
	 */
	private void buildItemToolBar() {
		itemToolBar = new JToolBar();
		
		JButton addSeparatorButton = createActionButton( addSeparatorAction, ShoppingList.getString("addSeparatorRecipeButtonText"));
		itemToolBar.add( addSeparatorButton);
		
		JButton addItemButton = createActionButton( addItemAction, ShoppingList.getString("addItemRecipeButtonText"));
		itemToolBar.add( addItemButton);
		
		JButton removeItemButton = createActionButton( removeItemAction, ShoppingList.getString("removeItemRecipeButtonText"));
		itemToolBar.add( removeItemButton);
		
		JButton moveUpButton = createActionButton( moveUpAction, ShoppingList.getString("moveUpRecipeButtonText"));
		itemToolBar.add( moveUpButton);
		
		JButton moveDownButton = createActionButton( moveDownAction, ShoppingList.getString("moveDownRecipeButtonText"));
		itemToolBar.add( moveDownButton);
		
		itemToolBar.addSeparator();
		
		JButton viewModeButton = createActionButton( viewModeAction, ShoppingList.getString("viewModeRecipeButtonText"));
		itemToolBar.add( viewModeButton);

		JButton discardChangesButton = createActionButton( discardChangesAction, ShoppingList.getString("discardChangesRecipeButtonText"));
		itemToolBar.add( discardChangesButton);
	}
	/**
	 * Turn toolbar buttons on or off
	 * @param b whether this dialog's main toolbar buttons should be enabled
	 */
	protected void setButtonsEnabled( boolean b) {
		addIngredientsButton.setEnabled( b);
		editButton.setEnabled( b);
		printButton.setEnabled( b);
		deleteButton.setEnabled( b);
		// When b is true, currentRecipe must be non-null. Missing products block only adding
		// ingredients. An expired trial also blocks editing and printing but leaves delete
		// enabled.
		if (b) {
			if (currentRecipe.hasMissingProducts())
				addIngredientsButton.setEnabled( false);
			if (currentRecipe.isTrialExpired()) {
				addIngredientsButton.setEnabled( false);
				editButton.setEnabled( false);
				printButton.setEnabled( false);
			}
		}
	}
	/**
	 * Set the edit controls (Shop'N'Cook buttons and edit menu items) to the appropriate state depending on the
	 * selection state reported by the ingredients editor.
	 * */
	protected void updateEditControls() {
		// Effect of each state: 0 disables remove and both moves; 1 leaves only remove; 2 disables
		// move up; 3 enables all three; 4 disables move down. Any other value leaves them as they
		// were.
		switch( editIngredientsPanel.getSelectionState()) {
			case 0:
				setItemActionsEnabled( false);
				break;
			case 1:
				setItemActionsEnabled( true);
				moveUpAction.setEnabled( false);
				moveDownAction.setEnabled( false);
				break;
			case 2:
				setItemActionsEnabled( true);
				moveUpAction.setEnabled( false);
				break;
			case 3:
				setItemActionsEnabled( true);
				break;
			case 4:
				setItemActionsEnabled( true);
				moveDownAction.setEnabled( false);
				break;
		}
		// Runs for every state and overrides what the edit tab listener set. Adding a separator
		// ends up enabled whichever tab is shown.
		addItemAction.setEnabled( editIngredientsPanel.hasItemSelected());
		addSeparatorAction.setEnabled( true);
	}
	/**
	 * Sets enabled status of "remove", "move up" and "move down" actions, in item toolbar and in popup menu.
	 * @param b whether the items-control buttons should be enabled
	 */
	protected void setItemActionsEnabled( boolean b) {
		removeItemAction.setEnabled( b);
		moveUpAction.setEnabled( b);
		moveDownAction.setEnabled( b);
	}
	/**
	 * Notifies listeners that the current recipe has been changed.
	 */
	protected void fireRecipeChanged() {
		// Handlers are called in registration order. Every registered object must be a Handler, or
		// the cast throws.
		Enumeration en = listeners.elements();
		while  (en.hasMoreElements())
			((Handler)en.nextElement()).handle( currentRecipe);
	}
	/**
	 * Adds listener to this recipe manager. 
	 * @param h object notified of actions performed in this manager. 
	 */
	public void addListener( Handler h) {
		// Duplicates are kept, so a handler added twice is notified twice.
		listeners.add( h);
	}

	public void refreshControls() {
		updateEditControls();
	}
	/**
	 * Enables or disables the "add entry" action.
	 * @param b whether the action should be enabled
	 */
	public void setAddItemEnabled( boolean b) {
		addItemAction.setEnabled( b);
	}
	/**
	 * Clears recipe selection and shows the "show all" button.
	 */
	public void start() {
		// An empty index array clears the selection. revalidate is needed because showing the
		// button changes the toolbar layout.
		recipeList.setSelectedIndices( new int[0]);
		resetRightPanel();
		showAllButton.setVisible( true);
		mainToolBar.revalidate();
		mainToolBar.repaint();
	}
	/**
	 * Hides the "show all" button.
	 */
	public void finish() {
		showAllButton.setVisible( false);
		mainToolBar.revalidate();
		mainToolBar.repaint();
	}
	/**
	 * Loads recipe into view and edit panels, and warns user if recipe has missing products.
	 * @param recipe recipe selected in recipe list window
	 * @throws IOException if recipe cannot be loaded
	 */
	public void loadRecipe( Recipe recipe) throws IOException {
		// A recipe is read from storage only once. All four panels get the same recipe object. The
		// warning repeats each time a recipe with missing products is loaded.
		if (!recipe.isLoaded())
			recipe.load();
		viewRecipePanel.setRecipe( recipe);
		ingredientsPane.setRecipe( recipe);
		editRecipePanel.setRecipe( recipe);
		editIngredientsPanel.setRecipe( recipe);
		if ( recipe.hasMissingProducts())
			JOptionPane.showMessageDialog( this, ShoppingList.getString("recipeInvalidWarning")); 
	}
	/**
	 * Adds recipe ingredients and tells user they have been added.
	 */
	public void onIngredientsAdded() {
		ingredientsPane.appendRecipeName();		
		ingredientsAdded = true;
		JOptionPane.showMessageDialog( this, ShoppingList.getString("ingredientsAddedWarning")); 		
	}
	
	/**
	 * Turns on recipe editing mode where user can edit recipe information from there.
	 */
	public void showEditCard() {
		// Tab selections in the edit card are left as they are.
		CardLayout cards = (CardLayout)(cardPanel.getLayout());
		cards.show( cardPanel, editCardName);
		editing = true;
	}
	/**
	 * Opens print dialog showing recipe details to be printed.
	 */
	public void printRecipe() {
		PrinterJob pj = PrinterJob.getPrinterJob();
		//user adjusts paper format:
		PageFormat format = pj.pageDialog( pj.defaultPage());
		//prepare display:
		if (printablePanel == null)
			printablePanel = new RecipePrintPane( format);
		printablePanel.setRecipe( currentRecipe);
		printablePanel.resetPage();
		pj.setPrintable( printablePanel, format);
		//user selects printer:
		try {
			// false means the user cancelled the printer dialog, and nothing is printed.
			if (pj.printDialog())
				//user prints recipe:
				pj.print();//prints to paper.
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog( RecipeManagerDialog.this, ShoppingList.getString("printErrorMss"));
		}
	}
	/**
	 * Asks user if sure about selected recipe deletion. If user clicks "Yes", deletes recipe and disables
	 * toolbar buttons above list of recipes.
	 */
	public void deleteRecipe() {
		int choice = JOptionPane.showConfirmDialog(
				this,
				ShoppingList.getString("confirmDeleteRecipeMss1") + currentRecipe.getName() + ShoppingList.getString("confirmDeleteRecipeMss2"),
				"",
				JOptionPane.YES_NO_OPTION
		);
		if (choice == JOptionPane.YES_OPTION) {
			// The right pane is emptied and the buttons disabled only when the selected recipe
			// was removed. Otherwise the user gets a warning.
			if (recipeList.removeSelectedRecipe()) {
				currentRecipe = null;
				splitPane.setRightComponent( emptyScrollPane);
				setButtonsEnabled( false);
			} else
				JOptionPane.showMessageDialog( this, ShoppingList.getString("deleteRecipeFailedWarning"));											
		}
	}
	
	/**
	 * Creates new recipe and opens recipe editing mode on its ingredients tab.
	 */
	public void newRecipe (){
		try {
			// The entry selected by createRecipe becomes current. It is loaded before the edit
			// card is shown.
			currentRecipe = recipeList.createRecipe();
			loadRecipe( currentRecipe);
			CardLayout cards = (CardLayout)(cardPanel.getLayout());
			cards.show( cardPanel, editCardName);
			editing = true;
			if (showingRecipeTabs)
				splitPane.setRightComponent( viewTabs);
			setButtonsEnabled( true);
			updateEditControls();
			//show ingredients tabs:
			viewTabs.setSelectedIndex( 1);
			editTabs.setSelectedIndex( 1);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( this, ShoppingList.getString("newRecipeFailedWarning"));											
		}
	}
	
	/**
	 * Searches list of recipes for text in search field. If no recipe matches then message is displayed.
	 */
	public void searchRecipes() {
		// search returns false when nothing matches. The field text is passed as typed, including
		// empty text.
		if (!recipeList.getItemModel().search( searchField.getText()))
			JOptionPane.showMessageDialog( this, ShoppingList.getString("searchRecipeNoResultWarning"));
	}
	
	/**
	 * Lists all recipes again, clears selection and resets right hand side panel.
	 */
	public void showAllRecipes() {
		// The model is notified before the selection is cleared and the right pane reset.
		recipeList.getItemModel().exitFilterMode();
		recipeList.setSelectedIndices( new int[0]);//selects no recipe
		resetRightPanel();
	}
	
	/**
	 * Dispose this recipes management dialog, as well as help pane is help is being displayed.
	 */
	public void close() {
		// The help dialog exists only after showHelp has built it successfully.
		if (helpDialog != null)
			helpDialog.dispose();
		dispose();
	}
	/**
	 * Adds blank section or comment line to recipe ingredients.
	 */
	public void addSeparatorToRecipe() {
		editIngredientsPanel.addBlankLine();
	}
	/**
	 * Inserts blank recipe item, for product and quantities to be filled in by user.
	 */
	public void addItemToRecipe() {
		editIngredientsPanel.addItemFromSelection();
	}
	/**
	 * Deletes selected items from table of recipe ingredients.
	 */
	public void removeItemFromRecipe() {
		editIngredientsPanel.deleteItem();
	}
	/**
	 * Moves selected recipe entries one position up.
	 */
	public void moveItemUp() {
		editIngredientsPanel.moveItemUp();
	}

	/**
	 * Moves selected recipe entries one position down.
	 */
	public void moveItemDown() {
		editIngredientsPanel.moveItemDown();
	}
	/**
	 * Saves recipe and leaves edit mode.
	 */
	public void saveAndQuitEdit() {
		//update recipe data from either of edit tabs:
		editRecipePanel.saveComment();
		// Ends editing in progress in the ingredients editor and writes its title and persons back,
		// so the recipe holds its latest values before saving.
		editIngredientsPanel.saveRecipe();
		try {
			// If saving fails, the dialog stays on the edit card, editing stays true and no
			// handler is notified.
			currentRecipe.save();
			fireRecipeChanged();
			// The list is sorted again: select the saved recipe where it now stands.
			for (int i = 0; i < recipeList.getItemModel().getSize(); i++)
				if (recipeList.getItemModel().getRecipe( i) == currentRecipe)
					recipeList.setSelectedIndex( i);
			//update recipe right panel:
			viewRecipePanel.refresh();
			ingredientsPane.refresh();
			//turn on view mode:
			CardLayout c = (CardLayout)(cardPanel.getLayout());
			c.show( cardPanel, viewCardName);
			editing = false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog( this, ShoppingList.getString("recipeSaveFailedWarning"));
		}
	}
	/**
	 * Don't save changes to edit panels and switch to viewing mode.
	 */
	public void discardChanges() {
		//revert recipe entry to its last saved state and load this one:
		currentRecipe.clear();
		// Redisplays the current recipe. This may show the edit card for missing products, but the
		// view card is shown last below, so this path always ends in view mode.
		displayRecipe();
		//update view panes:
		viewRecipePanel.refresh();
		ingredientsPane.refresh();
		//switch to view mode:
		CardLayout c = (CardLayout)(cardPanel.getLayout());
		c.show( cardPanel, viewCardName);
		editing = false;
	}
	/**
	 * Opens page on how to use recipe management window.
	 */
	protected void showHelp() {
		// The help dialog is built once and reused. If reading the page fails, helpDialog stays
		// null, nothing is shown, and the next call tries again.
		if (helpDialog == null)
			try { 
				// Reads doc/recHelpFrame.html under the working directory.
				JEditorPane mPane = new JEditorPane( new File( System.getProperty("user.dir")+File.separator+"doc", "recHelpFrame.html").toURL());
				mPane.setEditable( false);
				mPane.addHyperlinkListener( new HyperlinkHandler());
				JScrollPane jPane = new JScrollPane();
				jPane.setViewportView( mPane);
				// Modal and owned by this dialog, so setVisible blocks until help is closed.
				helpDialog = new JDialog( this, true);
				helpDialog.getContentPane().add( jPane, BorderLayout.CENTER);
				int width = 700;
				int height = 500;
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// Height is capped at the screen height minus 100: a 540 pixel screen gives 440.
				if (screenSize.height - 100 < height)
					height = screenSize.height - 100;
				helpDialog.setSize( width, height);
				// Centred on screen: a 1024x768 screen gives x = (1024 - 700) / 2 = 162 and y =
				// (768 - 500) / 2 = 134.
				helpDialog.setLocation(
					(screenSize.width - width) / 2,
					(screenSize.height - height) / 2
				);
			} catch (IOException e) {}

		if (helpDialog != null)
			helpDialog.setVisible( true);
	}
	/**
	 * Displays the empty pane and disables toolbar buttons.
	 */
	protected void resetRightPanel() {
		splitPane.setRightComponent( emptyScrollPane);
		currentRecipe = null;
		// The next displayed recipe puts the tabs back and selects the ingredients tab.
		showingRecipeTabs = true;
		setButtonsEnabled( false);
	}
	/**
	 * Reads current recipe and sets its data and information to the different panels
	 * of this recipe manager dialog. If recipe has missing products the
	 * recipe manager switches to edit mode.
	 */
	public void displayRecipe() {
		// currentRecipe must be non-null. If loading fails, only a warning is shown and the panels
		// keep their previous recipe.
		try {
			loadRecipe( currentRecipe);//displays recipe information and ingredients in right pane.
			setButtonsEnabled( true);
			updateEditControls();
			// The ingredients tab is selected only when the tabs are first put in. After that, the
			// user's tab choice is kept between recipes.
			if (showingRecipeTabs) {
				splitPane.setRightComponent( viewTabs);
				viewTabs.setSelectedIndex( 1);
				showingRecipeTabs = false;
			}
			editTabs.setSelectedIndex( 1);
			if (viewTabs.getSelectedIndex() == 0)
				viewRecipePanel.repaint();
			else
				ingredientsPane.repaint();
			// A recipe with missing products opens straight on the edit card. loadRecipe has
			// already warned the user.
			if ( currentRecipe.hasMissingProducts()) {//invalid recipe: start edit mode.
				CardLayout cards = (CardLayout)(cardPanel.getLayout());
				cards.show( cardPanel, editCardName);
				editing = true;
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog( this, ShoppingList.getString("readRecipeFailedWarning"));	
		}
	}

}
