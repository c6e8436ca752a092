/*
 * Hosts the main window: it builds the File, Edit, Tools and Help menus, a toolbar and a list
 * popup around shared Action objects, and holds a CardLayout that switches between the list pane
 * and a lazily created template editor. Menu items, the small listener classes and the Mac
 * application-menu handlers call its public methods, which usually end in-place tree editing first
 * and then delegate to the list pane, the printing API, JavaMail or an HTTP exchange. The editMode
 * flag picks whether the editor or the list pane receives commands, and pageFormat carries page
 * setup into printing. The static determineMaxIds scans the templates listed in settings to raise
 * the saved id counters.
 */
package norrirex.shoppinglist;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

/**
 * Implements the Mac application-menu About, Preferences and Quit handlers, and
 * StateChangeListener so the template editor can report that editing has finished.
 */
class ShoppingPanel extends JPanel implements MRJAboutHandler,
    MRJPrefsHandler, MRJQuitHandler, StateChangeListener {

  /**
   * Window that receives the menu bar and is disposed on quit or on a preferences reset.
   */
  private JFrame frame;
  /**
   * Created by the first successful showHelp and reused; it stays null if that first page fails to
   * load.
   */
  private JFrame helpFrame;
  private JEditorPane helpPane;
  /**
   * Built at field initialisation so the menu builders can add to it before createMenuBar hands it
   * to the frame.
   */
  private JMenuBar menuBar = new JMenuBar();
  private JToolBar toolBar;
  private JMenu fileMenu;
  private JMenu editMenu;
  private JMenu toolsMenu;
  private JMenu helpMenu;
  private JPopupMenu popupMenu;
  private JMenuItem clearAllMenuItem;
  private JMenuItem previewMenuItem;
  private JMenuItem sendMenuItem;
  private JMenuItem pageSetupMenuItem;
  private JMenuItem printMenuItem;
  private JMenuItem editTemplateMenuItem;
  private JMenuItem preferencesMenuItem;
  private JMenuItem aboutMenuItem;
  private JMenuItem newFileMenuItem;
  private JMenuItem openFileMenuItem;
  private JMenuItem saveMenuItem;
  private JMenuItem saveAsMenuItem;
  private JMenuItem showAllMenuItem;
  private JMenuItem hideAllMenuItem;
  private JMenuItem helpMenuItem;
  private JMenuItem quitMenuItem;
  private JMenuItem longListMenuItem;
  private JMenuItem cutMenuItem;
  private JMenuItem copyMenuItem;
  private JMenuItem pasteMenuItem;
  private JMenuItem displayTipMenuItem;
  private JMenuItem recipesMenuItem;
  private JMenuItem toGetStartedMenuItem;
  private JMenuItem onlineRegistrationMenuItem;
  /**
   * Each of these Actions backs a menu item, a popup item and a toolbar button, so enabling or
   * disabling it changes all three together.
   */
  private Action clearAllAction;
  private Action previewAction;
  private Action sendAction;
  private Action printAction;
  private Action editTemplateAction;
  private Action saveAction;
  private Action helpAction;
  private Action recipesAction;
  /**
   * List pane on the main card; outside edit mode most commands go to it.
   */
  private ShoppingListPane treePane;
  /**
   * Tip dialog, created on the first displayTip call and reused afterwards.
   */
  private TipDialog tipWindow = null;
  // Used to display the editor inside this panel (when in edit mode)
  private ShoppingTreePane editor = null;
  /**
   * Cards of this panel's CardLayout: the main card holds the toolbar and the list pane, the edit
   * card holds the editor and its toolbar.
   */
  private JPanel mainCard;
  private JPanel editCard;
  private JTextField searchField;
  /**
   * True between enterEditMode and exitEditMode; showAll, hideAll, the list toggles, quit and
   * resetPreferences consult it to route work to the editor.
   */
  private boolean editMode = false;
  /**
   * Read by ToggleListListener through isLongList; it starts true to match the longListItem text
   * the toggle menu item is created with.
   */
  private boolean longListMode = true;
  /**
   * Card names; the same strings must be used when adding the cards and when showing them.
   */
  private String mainLayer = "Main layer";
  private String editLayer = "Edit layer";
  /**
   * Null until pageSetup or the first print sets it; print reuses it for the rest of the session,
   * while preview passes no format.
   */
  PageFormat pageFormat = null;

  public ShoppingPanel (JFrame frm) {
    // Set up the components
    setLayout (new CardLayout ());
    // Two cards share the panel; the main card is shown first, and the edit card stays empty until
    // the first enterEditMode.
    mainCard = new JPanel (new BorderLayout ());
    editCard = new JPanel (new BorderLayout ());
    add (mainCard, mainLayer);
    add (editCard, editLayer);
    ((CardLayout) getLayout ()).show (this, mainLayer);
    // The frame has to be set before createMenuBar, which installs the menu bar on it.
    frame = frm;
    // createMenuBar also creates the Actions that the toolbar and popup reuse, so it must run
    // before createToolBar and createPopupMenu; otherwise they would receive null Actions.
    createMenuBar ();
    if (toolBar == null) {
      createToolBar ();
    }
    mainCard.add (toolBar, BorderLayout.NORTH);
    // On Mac OS X these hooks route the application menu's About, Preferences and Quit to
    // handleAbout, handlePrefs and handleQuit.
    MRJApplicationUtils.registerAboutHandler (this);
    MRJApplicationUtils.registerPrefsHandler (this);
    MRJApplicationUtils.registerQuitHandler (this);
    createKeyBindings ();
    // The list pane must exist before createPopupMenu attaches the popup to it.
    createTemplatePanel ();
    createPopupMenu ();
  }

  private void createTemplatePanel () {
    // The list pane opens the template whose id is stored under defaultTemplateId.
    treePane = new ShoppingListPane (frame, ShoppingList.getSetting ("defaultTemplateId"));
    mainCard.add (treePane, BorderLayout.CENTER);
  }

  private void createKeyBindings () {
    // Menu shortcut plus Shift plus K, for example Ctrl+Shift+K on Windows; the mask bits are
    // distinct, so adding them equals or-ing them, and Ctrl+K without Shift stays Clear All.
    KeyStroke resetPrefsAccelerator =
        KeyStroke.getKeyStroke (KeyEvent.VK_K, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()
                                + InputEvent.SHIFT_MASK);
    // WHEN_IN_FOCUSED_WINDOW makes the key work whichever component of the window has focus; the
    // string key links this input map entry to the action map entry below.
    getInputMap (WHEN_IN_FOCUSED_WINDOW).put (resetPrefsAccelerator, "resetPreferences");
    getActionMap ().put ("resetPreferences", new ResetPreferencesAction (this));
  }

  private void createHelpMenu () {
    // Help items in order: getting-started page, general help, next tip, then About and online
    // registration when their conditions hold.
    toGetStartedMenuItem = new JMenuItem (ShoppingList.getString ("toGetStartedItem"));
    toGetStartedMenuItem.addActionListener (new GetStartedListener (this));
    helpMenu.add (toGetStartedMenuItem);
    helpAction = new HelpAction (this);
    helpMenuItem = new JMenuItem (helpAction);
    // A menu item built from an Action would show its icon; clearing it keeps the menu text-only
    // while the toolbar button for the same Action keeps the picture.
    helpMenuItem.setIcon (null);
    helpMenu.add (helpMenuItem);
    displayTipMenuItem = new JMenuItem (ShoppingList.getString ("displayTipItem"));
    displayTipMenuItem.addActionListener (new DisplayTipListener (this));
    helpMenu.add (displayTipMenuItem);
    // mrj.version is set by the Mac runtime; there, About comes from the application menu through
    // handleAbout instead.
    if (System.getProperty ("mrj.version") == null) {
      // Don't add this item if we are running on Mac OS X
      helpMenu.addSeparator ();
      aboutMenuItem = new JMenuItem (ShoppingList.getString ("aboutItem"));
      aboutMenuItem.addActionListener (new AboutListener (this));
      helpMenu.add (aboutMenuItem);
    }
    if (! ShoppingList.getSetting ("registrationNumber").equals ("")) {
      // Online registration only enabled if a registration number is stored!
      onlineRegistrationMenuItem = new JMenuItem (ShoppingList.getString ("onlineRegistrationItem"));
      onlineRegistrationMenuItem.addActionListener (new OnlineRegistrationListener (this));
      helpMenu.add (onlineRegistrationMenuItem);
    }
    menuBar.add (helpMenu);
  }

  private void createToolsMenu () {
    // Show All and Hide All use the menu shortcut with plus and minus; both route to the editor or
    // the list pane according to editMode.
    showAllMenuItem = new JMenuItem (ShoppingList.getString ("showAllItem"));
    showAllMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    showAllMenuItem.addActionListener (new ShowAllListener (this));
    toolsMenu.add (showAllMenuItem);
    hideAllMenuItem = new JMenuItem (ShoppingList.getString ("hideAllItem"));
    hideAllMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    hideAllMenuItem.addActionListener (new HideAllListener (this));
    toolsMenu.add (hideAllMenuItem);
    toolsMenu.addSeparator ();
    // Its text is swapped between the longListItem and shortListItem strings by showLongList and
    // showShortList.
    longListMenuItem = new JMenuItem (ShoppingList.getString ("longListItem"));
    longListMenuItem.addActionListener (new ToggleListListener (this));
    toolsMenu.add (longListMenuItem);
    toolsMenu.addSeparator ();
    // Preview, Recipes and Edit Template are disabled through their Actions while the template
    // editor is shown.
    previewAction = new PreviewAction (this);
    previewMenuItem = new JMenuItem (previewAction);
    previewMenuItem.setIcon (null);
    toolsMenu.add (previewMenuItem);
    recipesAction = new RecipesAction (this);
    recipesMenuItem = new JMenuItem (recipesAction);
    recipesMenuItem.setIcon (null);
    toolsMenu.add (recipesMenuItem);
    toolsMenu.addSeparator ();
    editTemplateAction = new EditTemplateAction (this);
    editTemplateMenuItem = new JMenuItem (editTemplateAction);
    editTemplateMenuItem.setIcon (null);
    toolsMenu.add (editTemplateMenuItem);
    // As in the Help menu, Preferences is left out under the Mac runtime because handlePrefs
    // serves the application menu there.
    if (System.getProperty ("mrj.version") == null) {
      // Don't add this item if we are running on Mac OS X
      toolsMenu.addSeparator ();
      preferencesMenuItem = new JMenuItem (ShoppingList.getString ("preferencesItem"));
      preferencesMenuItem.addActionListener (new PreferencesListener (this));
      toolsMenu.add (preferencesMenuItem);
    }
    menuBar.add (toolsMenu);
  }

  private void createEditMenu () {
    // Cut, Copy and Paste act on whichever text component holds permanent focus, not on the tree;
    // their X, C and V shortcuts use the platform menu key.
    cutMenuItem = new JMenuItem (ShoppingList.getString ("cutItem"));
    cutMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_X, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    cutMenuItem.addActionListener (new CutListener (this));
    editMenu.add (cutMenuItem);
    copyMenuItem = new JMenuItem (ShoppingList.getString ("copyItem"));
    copyMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_C, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    copyMenuItem.addActionListener (new CopyListener (this));
    editMenu.add (copyMenuItem);
    pasteMenuItem = new JMenuItem (ShoppingList.getString ("pasteItem"));
    pasteMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_V, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    pasteMenuItem.addActionListener (new PasteListener (this));
    editMenu.add (pasteMenuItem);
    editMenu.addSeparator ();
    // Clear All is the only Edit item backed by an Action, so it shares its enabled state with the
    // popup and the toolbar.
    clearAllAction = new ClearAllAction (this);
    clearAllMenuItem = new JMenuItem (clearAllAction);
    clearAllMenuItem.setIcon (null);
    editMenu.add (clearAllMenuItem);
    menuBar.add (editMenu);
  }

  private void createFileMenu () {
    // New and Open use the menu shortcut with N and O; both end list editing before the list pane
    // acts.
    newFileMenuItem = new JMenuItem (ShoppingList.getString ("newFileItem"));
    newFileMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_N, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    newFileMenuItem.addActionListener (new NewFileListener (this));
    fileMenu.add (newFileMenuItem);
    openFileMenuItem = new JMenuItem (ShoppingList.getString ("openFileItem"));
    openFileMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_O, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
    openFileMenuItem.addActionListener (new OpenFileListener (this));
    fileMenu.add (openFileMenuItem);
    fileMenu.addSeparator ();
    saveAction = new SaveAction (this);
    saveMenuItem = new JMenuItem (saveAction);
    saveMenuItem.setIcon (null);
    fileMenu.add (saveMenuItem);
    saveAsMenuItem = new JMenuItem (ShoppingList.getString ("saveAsItem"));
    // Save As adds Shift to Save's menu-shortcut+S; the masks are or-ed here, which gives the same
    // value as the addition used for the reset key.
    saveAsMenuItem.setAccelerator (KeyStroke.getKeyStroke (
        KeyEvent.VK_S, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask () | InputEvent.SHIFT_MASK));
    saveAsMenuItem.addActionListener (new SaveAsListener (this));
    fileMenu.add (saveAsMenuItem);
    fileMenu.addSeparator ();
    // Page setup stores its result in pageFormat for later print runs.
    pageSetupMenuItem = new JMenuItem (ShoppingList.getString ("pageSetupItem"));
    pageSetupMenuItem.addActionListener (new PageSetupListener (this));
    fileMenu.add (pageSetupMenuItem);
    printAction = new PrintAction (this);
    printMenuItem = new JMenuItem (printAction);
    printMenuItem.setIcon (null);
    fileMenu.add (printMenuItem);
    fileMenu.addSeparator ();
    sendAction = new SendAction (this);
    sendMenuItem = new JMenuItem (sendAction);
    sendMenuItem.setIcon (null);
    fileMenu.add (sendMenuItem);
    // Quit is left out under the Mac runtime because handleQuit serves the application menu's Quit
    // there.
    if (System.getProperty ("mrj.version") == null) {
      // Don't add this item if we are running on Mac OS X
      fileMenu.addSeparator ();
      quitMenuItem = new JMenuItem (ShoppingList.getString ("quitItem"));
      quitMenuItem.setAccelerator (KeyStroke.getKeyStroke (
          KeyEvent.VK_Q, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
      quitMenuItem.addActionListener (new QuitListener (this));
      fileMenu.add (quitMenuItem);
    }
    menuBar.add (fileMenu);
  }

  /**
   * A Swing component has one parent, so the popup needs its own JMenuItem objects; building them
   * from the same Actions keeps their state in step with the menus and the toolbar.
   */
  private void fillPopupMenu () {
    JMenuItem tempMenuItem;
    tempMenuItem = new JMenuItem (clearAllAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
    popupMenu.addSeparator ();
    tempMenuItem = new JMenuItem (previewAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
    tempMenuItem = new JMenuItem (sendAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
    tempMenuItem = new JMenuItem (printAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
    popupMenu.addSeparator ();
    tempMenuItem = new JMenuItem (recipesAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
    tempMenuItem = new JMenuItem (editTemplateAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
    popupMenu.addSeparator ();
    tempMenuItem = new JMenuItem (saveAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
    popupMenu.addSeparator ();
    tempMenuItem = new JMenuItem (helpAction);
    tempMenuItem.setIcon (null);
    popupMenu.add (tempMenuItem);
  }

  private void createPopupMenu () {
    popupMenu = new JPopupMenu ();
    fillPopupMenu ();
    // Popup items come from the Actions, so this must run after createMenuBar has created them.
    treePane.attachPopupMenu (popupMenu);
  }

  private void createMenuBar () {
    // Each JMenu is created before its builder fills it, and the menus join the bar in File, Edit,
    // Tools, Help order.
    fileMenu = new JMenu (ShoppingList.getString ("fileMenu"));
    createFileMenu ();
    editMenu = new JMenu (ShoppingList.getString ("editMenu"));
    createEditMenu ();
    toolsMenu = new JMenu (ShoppingList.getString ("toolsMenu"));
    createToolsMenu ();
    helpMenu = new JMenu (ShoppingList.getString ("helpMenu"));
    createHelpMenu ();
    frame.setJMenuBar (menuBar);
  }

  private void createToolBar () {
    JButton toolButton;
    // Toolbar layout: editing and output actions, a search prompt with its field and button, then
    // Quit, Buy Now and Help.
    toolBar = new JToolBar ();
    toolButton = createToolButton (clearAllAction,
                                   ShoppingList.getString ("clearAllButtonText"));
    toolButton.setMnemonic (KeyEvent.VK_A);
    // The underlined position is read from a resource, for example "0" underlines the first
    // letter; a non-numeric value makes parseInt throw NumberFormatException, and an index past
    // the label's end makes Swing throw IllegalArgumentException.
    toolButton
        .setDisplayedMnemonicIndex (Integer.parseInt (ShoppingList.getString ("clearAllButtonTextMnemonicIndex")));
    toolBar.add (toolButton);
    toolBar.addSeparator ();
    toolButton = createToolButton (previewAction,
                                   ShoppingList.getString ("previewButtonText"));
    toolBar.add (toolButton);
    toolButton = createToolButton (sendAction,
                                   ShoppingList.getString ("sendButtonText"));
    toolBar.add (toolButton);
    toolButton = createToolButton (printAction,
                                   ShoppingList.getString ("printButtonText"));
    toolBar.add (toolButton);
    toolBar.addSeparator ();
    toolButton = createToolButton (recipesAction,
                                   ShoppingList.getString ("recipesButtonText"));
    toolBar.add (toolButton);
    toolButton = createToolButton (editTemplateAction,
                                   ShoppingList.getString ("editButtonText"));
    toolBar.add (toolButton);
    toolButton = createToolButton (saveAction,
                                   ShoppingList.getString ("saveButtonText"));
    toolBar.add (toolButton);
    toolBar.addSeparator ();
    // Add the text field and the search button
    toolBar.add (new JLabel (ShoppingList.getString ("searchPrompt")));
    // The field is 70 columns wide; SearchField caps its maximum size at its preferred size, so
    // the toolbar does not stretch it.
    searchField = new SearchField (this, "", 70);
    toolBar.add (searchField);
    // Icon-only button scaled to 25 pixels; it has no Action, so its tooltip is set directly.
    toolButton = new JButton (loadIcon ("search.gif", 25));
    toolButton.setContentAreaFilled (false);
    toolButton.setBorderPainted (false);
    toolButton.setToolTipText (ShoppingList.getString ("searchTip"));
    toolButton.addActionListener (new SearchListener (this));
    toolBar.add (toolButton);
    // Add listener to perform search on hitting return/enter key
    KeyStroke search = KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0);
    // Enter goes into the field's own focused input map, so it searches only while the field has
    // focus.
    searchField.getInputMap ().put (search, "search");
    // The action clicks the search button, reusing the button's SearchListener rather than calling
    // search directly.
    searchField.getActionMap ().put ("search", new SearchShortcutAction (this, toolButton));
    // Add a separator and the quit button
    toolBar.addSeparator ();
    // Quit and Buy Now have no Action, so they repeat createToolButton's styling by hand with a
    // 30-pixel icon.
    toolButton = new JButton (loadSmallIcon ("quit.gif"));
    toolButton.setContentAreaFilled (false);
    toolButton.setBorderPainted (false);
    toolButton.setVerticalTextPosition (SwingConstants.BOTTOM);
    toolButton.setHorizontalTextPosition (SwingConstants.CENTER);
    // Mnemonic X here; the Edit menu's Cut uses menu-shortcut+X, a different key combination.
    toolButton.setMnemonic (KeyEvent.VK_X);
    toolButton.setIconTextGap (1);
    toolButton.setText (ShoppingList.getString ("quitButtonText"));
    toolButton.addActionListener (new QuitButtonListener (this));
    toolButton.setToolTipText (ShoppingList.getString ("quitTip"));
    toolBar.add (toolButton);
    // Add the button for buying the full version
    toolButton = new JButton (loadSmallIcon ("buyNow.gif"));
    toolButton.setContentAreaFilled (false);
    toolButton.setBorderPainted (false);
    toolButton.setVerticalTextPosition (SwingConstants.BOTTOM);
    toolButton.setHorizontalTextPosition (SwingConstants.CENTER);
    toolButton.setMnemonic (KeyEvent.VK_U);
    toolButton.setIconTextGap (1);
    toolButton.setText (ShoppingList.getString ("buyNowButtonText"));
    toolButton.addActionListener (new BuyNowListener (this));
    toolButton.setToolTipText (ShoppingList.getString ("buyNowTip"));
    toolBar.add (toolButton);
    // Add a separator and the help button
    toolBar.addSeparator ();
    // Help gets mnemonic H here, because HelpAction itself defines no mnemonic.
    toolButton = createToolButton (helpAction,
                                   ShoppingList.getString ("helpButtonText"));
    toolButton.setMnemonic (KeyEvent.VK_H);
    toolBar.add (toolButton);
  }

  /**
   * Styles a toolbar button for an Action: the icon and tooltip come from the Action, the text
   * sits under the icon with a one-pixel gap, and the given short label replaces the Action's menu
   * name.
   */
  private JButton createToolButton (Action a, String txt) {
    JButton tempButton;
    tempButton = new JButton (a);
    tempButton.setContentAreaFilled (false);
    tempButton.setBorderPainted (false);
    tempButton.setVerticalTextPosition (SwingConstants.BOTTOM);
    tempButton.setHorizontalTextPosition (SwingConstants.CENTER);
    tempButton.setIconTextGap (1);
    tempButton.setText (txt);
    return tempButton;
  }

  // Interface MRJAboutHandler
  public void handleAbout () {
    // Called from the Mac application menu; this follows the same path as the Help-menu About
    // item.
    showAbout ();
  }

  // Interface MRJPrefsHandler
  public void handlePrefs () {
    // Opens preferences on pane index 0, like the Tools-menu item.
    showPreferences (0);
  }

  // Interface MRJQuitHandler
  public void handleQuit () {
    // QuitRunnable calls quit, which can still decline to exit if the editor or the list pane
    // refuses to close.
    SwingUtilities.invokeLater (new QuitRunnable (this));
    // quit() runs later and asks the user; the exception stops the immediate quit
    String quitPendingMss = "Quit Pending User Confirmation";
    throw new IllegalStateException (quitPendingMss);
  }

  /**
   * Determines the maximum template, list, item and recipe id's of all
   * available templates and their recipes, and raises the settings to them.
   */
  public static void determineMaxIds (Component parent) {
    TemplateStore template;
    // Templates are loaded before any openTemplate call below.
    TemplateStore.loadTemplates ();
    // Determine maximum list, item and recipe id's for all available
    // templates.
    String idList = ShoppingList.getSetting ("templateIds");
    // An empty setting gives no ids, because "".split(",") would yield one empty string, which
    // parseInt rejects.
    String[] templateIds = idList.equals ("") ? new String [0] : idList.split (",");
    // The stored maxima seed the scan, so counters only rise: with maxItemId 40 and template items
    // up to 52 the result is 52, while items up to 30 leave it at 40.
    int maxTemplateId = Integer.parseInt (ShoppingList.getSetting ("maxTemplateId"));
    int maxListId = Integer.parseInt (ShoppingList.getSetting ("maxItemListId"));
    int maxItemId = Integer.parseInt (ShoppingList.getSetting ("maxItemId"));
    int maxRecipeId = Integer.parseInt (ShoppingList.getSetting ("maxRecipeId"));
    // Only IOException is caught per template, so a non-numeric template id or counter setting
    // throws NumberFormatException out of the method.
    for (int i = 0; i < templateIds.length; i++) {
      // Determine the highest template id
      if (Integer.parseInt (templateIds [i]) > maxTemplateId) {
        maxTemplateId = Integer.parseInt (templateIds [i]);
      }
      // Open the template
      try {
        // A null template gets the trial-over warning and adds nothing to the maxima.
        template = TemplateStore.openTemplate (templateIds [i]);
        if (template != null) {
          ShoppingListNode root = template.getTemplate ();
          // Determine the highest recipe id
          try {
            // A recipe read failure warns with the template id, but the list and item scan of the
            // same template still runs.
            RecipeListModel recipes = new RecipeListModel (root);
            recipes.loadRecipes ();
            for (int j = 0; j < recipes.getSize (); j++) {
              int recipeId = recipes.getRecipeId (j);
              if (recipeId > maxRecipeId) {
                maxRecipeId = recipeId;
              }
            }
          } catch (IOException ioe) {
            // Cannot open one of the recipe files ==> warn user
            JOptionPane
            .showMessageDialog (parent, ShoppingList.getString ("recipesReadErrorWarning1")
                                + templateIds [i]
                                + ShoppingList.getString ("recipesReadErrorWarning2"));
          }
          // Determine the highest list and item id's
          for (int j = 0; j < root.getGroupCount (); j++) {
            // Group list ids and the ids of their items feed the two counters.
            ItemList group = root.getGroup (j);
            if (group.getListId () > maxListId) {
              maxListId = group.getListId ();
            }
            for (int k = 0; k < group.countItems(); k++) {
              ItemNode item = group.getItem (k);
              if (item.getId () > maxItemId) {
                maxItemId = item.getId ();
              }
            }
          }
        } else {
          // Trial over and template cannot be opened ==> warn
          JOptionPane
          .showMessageDialog (parent, ShoppingList.getString ("templateTrialOverWarning"));
        }
      } catch (IOException ex) {
        // Cannot open one of the templates ==> warn user
        JOptionPane
        .showMessageDialog (parent, ShoppingList.getString ("templateReadErrorWarning1")
                            + templateIds [i]
                            + ShoppingList.getString ("templateReadErrorWarning2"));
      }
    }
    // Written back and saved even if no template could be opened, in which case the seeded values
    // return unchanged.
    ShoppingList.setSetting ("maxTemplateId", String.valueOf (maxTemplateId));
    ShoppingList.setSetting ("maxItemListId", String.valueOf (maxListId));
    ShoppingList.setSetting ("maxItemId", String.valueOf (maxItemId));
    ShoppingList.setSetting ("maxRecipeId", String.valueOf (maxRecipeId));
    ShoppingList.saveSettings ();
  }

  public void resetPreferences () {
    // Only Yes proceeds; No, Cancel or closing the confirmation leaves settings and templates
    // untouched.
    if (JOptionPane.showConfirmDialog (this,
                                       ShoppingList
                                       .getString ("resetPreferencesConfirmMsg"))
        == JOptionPane.YES_OPTION) {
      // In edit mode the editor must accept its own changes before the list pane's canClose is
      // asked; a refusal from either stops the reset.
      boolean plCommited;
      // First, commit any pending changes
      if (editMode) {
        editor.stopEditing ();
        plCommited = editor.checkSaveChanges ();
        if (plCommited) {
          plCommited = treePane.canClose ();
        }
      } else {
        treePane.stopEditing ();
        plCommited = treePane.canClose ();
      }
      if (plCommited) {
        TemplateStore template;
        // Counters are raised first, so every replacement id below starts above any id found in
        // the templates.
        determineMaxIds (this);
        String idList = ShoppingList.getSetting ("templateIds");
        String[] templateIds = idList.equals ("") ? new String [0] : idList.split (",");
        // These local copies are bumped as duplicates are renumbered and are stored back after the
        // loop.
        int maxListId = Integer.parseInt (ShoppingList.getSetting ("maxItemListId"));
        int maxItemId = Integer.parseInt (ShoppingList.getSetting ("maxItemId"));
        // Now that we know the new maximum values, go ahead and enforce
        // unique list and item id's in every template.
        for (int i = 0; i < templateIds.length; i++) {
          try {
            template = TemplateStore.openTemplate (templateIds [i]);
            if (template != null) {
              ShoppingListNode root = template.getTemplate ();
              // Enumerate lists
              Hashtable listIds = new Hashtable ();
              // Both tables are new for each template, so duplicates are found within one
              // template, while the counters carry over so reassigned ids keep rising across
              // templates.
              Hashtable itemIds = new Hashtable ();
              for (int j = 0; j < root.getGroupCount (); j++) {
                ItemList group = root.getGroup (j);
                Integer listId = new Integer (group.getListId ());
                // Example: lists 3, 5, 3 with maxListId 7 leave the first two alone and renumber
                // the third to 8, so 8 is stored; another duplicate would get 9.
                if (listIds.containsKey (listId)) {
                  group.setListId (++ maxListId);
                  listId = new Integer (group.getListId ());
                }
                listIds.put (listId, group);
                // Enumerate items
                for (int k = 0; k < group.countItems(); k++) {
                  ItemNode item = group.getItem (k);
                  Integer itemId = new Integer (item.getId ());
                  // Item ids are checked across all groups of the template, not per group.
                  if (itemIds.containsKey (itemId)) {
                    item.setId (++ maxItemId);
                    itemId = new Integer (item.getId ());
                  }
                  itemIds.put (itemId, item);
                }
              }
              // Save the template after having updated its id's
              template.saveTemplate ();
            } else {
              // Trial over and template cannot be opened ==> warn
              JOptionPane
              .showMessageDialog (this, ShoppingList.getString ("templateTrialOverWarning"));
            }
          } catch (IOException ex) {
            // Cannot open or save one of the templates ==> warn user
            JOptionPane
            .showMessageDialog (this, ShoppingList.getString ("templateReadSaveErrorWarning1")
                                + templateIds [i]
                                + ShoppingList.getString ("templateReadSaveErrorWarning2"));
          }
        }
        // Hopefully, all list and item id's are now unique
        ShoppingList.setSetting ("maxItemListId", String.valueOf (maxListId));
        ShoppingList.setSetting ("maxItemId", String.valueOf (maxItemId));
        // Counters are persisted before the completion message and the exit, so the next start
        // sees them.
        ShoppingList.saveSettings ();
        JOptionPane
        .showMessageDialog (this, ShoppingList.getString ("resetPreferencesCompletedMsg"));
        // Shuts down like quit: the frame, help window and version window are disposed, then the
        // JVM exits.
        frame.dispose ();
        if (helpFrame != null) {
          helpFrame.dispose ();
        }
        if (ShoppingList.versionInfo != null) {
          ShoppingList.versionInfo.dispose ();
        }
        System.exit (0);
      }
    }
  }

  public void newFile () {
    // stopEditing comes first here and in most commands below, so an open cell editor is finished
    // before the list pane acts.
    treePane.stopEditing ();
    treePane.confirmReload ();
  }

  public void openFile () {
    treePane.stopEditing ();
    treePane.confirmOpenFile ();
  }

  public void saveFile () {
    treePane.stopEditing ();
    treePane.saveFile ();
  }

  public void saveAs () {
    treePane.stopEditing ();
    treePane.saveFileAs ();
  }

  public boolean showPreferences (int openingPane) {
    // Returns true if OK was clicked, and false otherwise
    PreferencesPane preferences = new PreferencesPane (treePane);
    // openingPane is the tab index shown first: 0 from the menu and the Mac handler, 2 from
    // sendEmail.
    preferences.setSelectedIndex (openingPane);
    // A null parent centres the dialog on the screen.
    if (JOptionPane.showConfirmDialog (null,
                                       preferences,
                                       ShoppingList.getString ("preferencesTitle"),
                                       JOptionPane.OK_CANCEL_OPTION,
                                       JOptionPane.PLAIN_MESSAGE)
        == JOptionPane.OK_OPTION) {
      // Neither save runs on Cancel or close; OK saves the pane's values, then the application
      // settings.
      preferences.saveSettings ();
      ShoppingList.saveSettings ();
      return true;
    } else {
      return false;
    }
  }

  public void cutText () {
    // The permanent focus owner stays the last text field while a menu briefly takes focus, so
    // menu clicks still reach that field; other components are ignored.
    Component ownerField = KeyboardFocusManager.getCurrentKeyboardFocusManager ().getPermanentFocusOwner ();
    if (ownerField instanceof JTextComponent) {
      ((JTextComponent) ownerField).cut ();
    }
  }

  public void copyText () {
    Component ownerField = KeyboardFocusManager.getCurrentKeyboardFocusManager ().getPermanentFocusOwner ();
    if (ownerField instanceof JTextComponent) {
      ((JTextComponent) ownerField).copy ();
    }
  }

  public void pasteText () {
    Component ownerField = KeyboardFocusManager.getCurrentKeyboardFocusManager ().getPermanentFocusOwner ();
    if (ownerField instanceof JTextComponent) {
      ((JTextComponent) ownerField).paste ();
    }
  }

  public void clearAll () {
    treePane.stopEditing ();
    treePane.refreshTree ();
    treePane.refresh ();
    treePane.setModified (true);
  }

  public void preview () {
    treePane.stopEditing ();
    // 01 Create the printable object
    PrintableListPane printable = treePane.createPrintable (null);
    // 02 Create a dialog in which the print preview will be displayed
    JDialog dialog = new JDialog (frame, true);
    // 03 Initialise the dialog
    dialog.setTitle (ShoppingList.appName);
    // The preview is modal and is disposed, not hidden, when closed, so a new dialog is built on
    // each call.
    dialog.setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
    dialog.getContentPane ().add (printable,
                                  BorderLayout.CENTER);
    // 04 Add three buttons - close, send via email and print - above the preview area
    JToolBar toolBar = new JToolBar ();
    JButton closeButton = new JButton (loadSmallIcon ("close.gif"));
    closeButton.setContentAreaFilled (false);
    closeButton.setBorderPainted (false);
    closeButton.setVerticalTextPosition (SwingConstants.BOTTOM);
    closeButton.setHorizontalTextPosition (SwingConstants.CENTER);
    closeButton.setIconTextGap (1);
    closeButton.setText (ShoppingList.getString ("previewCloseButton"));
    // Close only disposes the dialog.
    closeButton.addActionListener (new CloseDialogListener (this, dialog));
    JButton printButton = new JButton (loadSmallIcon ("print.gif"));
    printButton.setContentAreaFilled (false);
    printButton.setBorderPainted (false);
    printButton.setVerticalTextPosition (SwingConstants.BOTTOM);
    printButton.setHorizontalTextPosition (SwingConstants.CENTER);
    printButton.setIconTextGap (1);
    printButton.setText (ShoppingList.getString ("previewPrintButton"));
    printButton.addActionListener (new PrintButtonListener (this));
    // Print and Send get two listeners each, so one click runs the command and also disposes the
    // preview.
    printButton.addActionListener (new CloseDialogListener (this, dialog));
    JButton sendButton = new JButton (loadSmallIcon ("send.gif"));
    sendButton.setContentAreaFilled (false);
    sendButton.setBorderPainted (false);
    sendButton.setVerticalTextPosition (SwingConstants.BOTTOM);
    sendButton.setHorizontalTextPosition (SwingConstants.CENTER);
    sendButton.setIconTextGap (1);
    sendButton.setText (ShoppingList.getString ("previewSendButton"));
    sendButton.addActionListener (new SendButtonListener (this));
    sendButton.addActionListener (new CloseDialogListener (this, dialog));
    // Toolbar order is Send, Print, a separator, then Close.
    toolBar.add (sendButton);
    toolBar.add (printButton);
    toolBar.addSeparator ();
    toolBar.add (closeButton);
    dialog.getContentPane ().add (toolBar,
                                  BorderLayout.NORTH);
    // 05 Display the dialog
    dialog.pack ();
    // A modal dialog's show returns only after the dialog is disposed, so preview blocks its
    // caller until then.
    dialog.show ();
  }

  public void sendEmail () {
    treePane.stopEditing ();
    // An empty SMTPServer setting starts the setup loop; a stored server skips straight to the
    // compose dialog.
    boolean smtpNotSet = ShoppingList.getSetting ("SMTPServer").equals ("");
    boolean canceled = false;
    // The loop repeats while the server is still empty and the user has not backed out.
    while ((smtpNotSet) && (! canceled)) {
      int ans = JOptionPane
                .showConfirmDialog (this, ShoppingList.getString ("initialiseSMTPQuestion"),
                                    ShoppingList.getString ("initialiseSMTPTitle"),
                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.INFORMATION_MESSAGE);
      if (ans == JOptionPane.YES_OPTION) {
        // Yes opens preferences on pane index 2; Cancel there ends the loop, while OK with the
        // server still empty asks again.
        if (! showPreferences (2)) {
          // Dialog canceled ==> cancel loop
          canceled = true;
        } else {
          smtpNotSet = ShoppingList.getSetting ("SMTPServer").equals ("");
        }
      } else if (ans == JOptionPane.NO_OPTION) {
        // No explains why mail cannot be sent and stops; Cancel or closing the question stops
        // silently.
        JOptionPane.showMessageDialog (this,
                                       ShoppingList.getString ("cannotSendEmailWithoutInitWarning"),
                                       ShoppingList.getString ("cannotSendEmailWithoutInitTitle"),
                                       JOptionPane.WARNING_MESSAGE);
        // Cancel loop
        canceled = true;
      } else {
        // Cancel loop
        canceled = true;
      }
    }
    // canceled is false here only once a server is set.
    if (! canceled) {
      try {
        EmailPanel emailPanel = new EmailPanel ();
        String sendOption = ShoppingList.getString ("sendButton");
        String cancelOption = ShoppingList.getString ("cancelButton");
        // showOptionDialog returns the index of the chosen option: Send is index 0, equal to
        // OK_OPTION, Cancel is 1 and closing the dialog gives -1, so only Send sends.
        if (JOptionPane.showOptionDialog (this,
                                          emailPanel,
                                          ShoppingList.getString ("sendEmailTitle"),
                                          JOptionPane.OK_CANCEL_OPTION,
                                          JOptionPane.PLAIN_MESSAGE,
                                          null,
                                          new String [] { sendOption, cancelOption },
                                          sendOption)
            == JOptionPane.OK_OPTION) {
          // Define the server properties
          Properties props = System.getProperties ();
          // This writes into the JVM's system properties object itself, not into a copy.
          props.put ("mail.smtp.host", ShoppingList.getSetting ("SMTPServer"));
          // Get a Session object
          Session session = Session.getDefaultInstance (props, null);
          // Construct the message
          MimeMessage mail = new MimeMessage (session);
          // The sender comes from the emailFrom setting; a malformed address raises
          // AddressException, which is reported below.
          mail.setFrom (new InternetAddress (ShoppingList.getSetting ("emailFrom")));
          String emailTo = emailPanel.getEmailTo ();
          String subject = emailPanel.getSubject ();
          // The email panel supplies a single To address and the subject.
          mail.addRecipient (Message.RecipientType.TO, new InternetAddress (emailTo));
          mail.setSubject (subject);
          // Fill the message body
          ListWriter list = treePane.createEmail ();
          String charsetSuffix;
          // An empty encoding adds no charset; for example, encoding UTF-8 gives text/html;
          // charset=UTF-8.
          if (ShoppingList.getSetting ("encoding").equals ("")) {
            charsetSuffix = "";
          } else {
            charsetSuffix = "; charset=" + ShoppingList.getSetting ("encoding");
          }
          // Exactly HTML selects the HTML body; any other value, including empty, sends plain
          // text.
          if (ShoppingList.getSetting ("emailFormat").equals ("HTML")) {
            list.writeHtml ();
            mail.setContent (list.toString (), "text/html" + charsetSuffix);
          } else {
            list.writeText ();
            mail.setContent (list.toString (), "text/plain" + charsetSuffix);
          }
          // Send the message
          Transport.send (mail);
        }
      } catch (AddressException ae) {
        // AddressException extends MessagingException, so its catch must come first; the general
        // catch covers failures while sending.
        JOptionPane.showMessageDialog (this, ShoppingList.getString ("addressSyntaxErrorMss"));
      } catch (MessagingException me) {
        JOptionPane.showMessageDialog (this, ShoppingList.getString ("errorDuringSendingMss"));
      }
    }
  }

  public void pageSetup () {
    treePane.stopEditing ();
    PrinterJob printJob = PrinterJob.getPrinterJob ();
    // pageDialog returns the page it was given when the user cancels, so a cancelled setup stores
    // the default page.
    pageFormat = printJob.pageDialog (printJob.defaultPage ());
  }

  public void recipes () {
    // Deactivate the menus meanwhile
    fileMenu.setEnabled (false);
    editMenu.setEnabled (false);
    toolsMenu.setEnabled (false);
    helpMenu.setEnabled (false);
    // The menus stay disabled until showRecipeManager returns.
    treePane.showRecipeManager ();
    // Show changes
    treePane.refresh ();
    // Re-enable the menus
    fileMenu.setEnabled (true);
    editMenu.setEnabled (true);
    toolsMenu.setEnabled (true);
    helpMenu.setEnabled (true);
  }

  public void print () {
    // Stop editing (if in edit mode)
    treePane.stopEditing ();
    PrinterJob printJob = PrinterJob.getPrinterJob ();
    // The first print without page setup asks for the page format and keeps it for later runs.
    if (pageFormat == null) {
      pageFormat = printJob.pageDialog (printJob.defaultPage ());
    }
    // The printable is built before the format check, and disposeMeasureWindow runs after it, so
    // its measuring window is released whether the user prints, cancels the print dialog or
    // printing throws PrinterException.
    PrintableListPane printable = treePane.createPrintable (pageFormat);
    if (pageFormat != null) {
      printJob.setPageable (printable);
      try {
        // printDialog returns false on cancel, and then nothing is sent to the printer.
        if (printJob.printDialog ()) {
          printJob.print ();
        }
      } catch (PrinterException ex) {
        JOptionPane.showMessageDialog (this, ShoppingList.getString ("printErrorMss"));
      }
    }
    // Clean up
    printable.disposeMeasureWindow ();
  }

  private void enterEditMode () {
    // Disables the File menu and four shared Actions; their menu, popup and toolbar copies grey
    // out together.
    editMode = true;
    fileMenu.setEnabled (false);
    clearAllAction.setEnabled (false);
    previewAction.setEnabled (false);
    recipesAction.setEnabled (false);
    editTemplateAction.setEnabled (false);
    // Refresh the edit pane and adjust its field editable state
    if (editor == null) {
      // The editor is built once, given the help Action for its toolbar, placed on the edit card
      // and wired so its end-of-editing event calls stateChanged; later entries only refresh it.
      editor = treePane.createTemplateEditor (helpAction);
      editCard.add (editor, BorderLayout.CENTER);
      editCard.add (editor.getToolBar (), BorderLayout.NORTH);
      editor.addChangeListener (this);
    } else {
      editor.refresh ();
    }
    // Editing is enabled according to whether the list pane is filtered at entry.
    editor.setEditingEnabled (treePane.isFiltered ());
    // The history starts with this editing run, after the filter switch
    editor.treeModel.resetStacks ();
    // Action states are updated after the history reset, so they reflect the fresh history.
    editor.updateActionStates ();
    ((CardLayout) getLayout ()).show (this, editLayer);
  }

  private void exitEditMode () {
    // Reverses enterEditMode's disabling, then stores the template name and refreshes the list
    // pane before the main card returns.
    editMode = false;
    fileMenu.setEnabled (true);
    clearAllAction.setEnabled (true);
    previewAction.setEnabled (true);
    recipesAction.setEnabled (true);
    editTemplateAction.setEnabled (true);
    // Store the template name
    String id = String.valueOf (treePane.getTemplate ().getTemplate ().getId ());
    String name = treePane.getTemplate ().getTemplate ().getName ();
    ShoppingList.setSetting ("nameTemplate" + id, name);
    ShoppingList.saveSettings ();
    treePane.refresh ();
    // The list pane's filter is switched according to whether the editor reports pending changes.
    treePane.setFilterEnabled (editor.hasPendingChanges ());
    treePane.expandAll ();
    treePane.updateTitle ();
    ((CardLayout) getLayout ()).show (this, mainLayer);
  }

  public void editTemplate () {
    // Stop editing (if in edit mode)
    treePane.stopEditing ();
    enterEditMode ();
  }

  // Implementation of interface StateChangeListener
  public void stateChanged (ChangeEvent e) {
    // Coming from edit mode...
    exitEditMode ();
  }

  public void showAll () {
    // Stop editing (if in edit mode) and expand
    if (editMode) {
      // In edit mode only the editor's tree expands; the hidden list pane is left as it is.
      editor.stopEditing ();
      editor.expandAll ();
    } else {
      treePane.stopEditing ();
      treePane.expandAll ();
    }
  }

  public void hideAll () {
    // Stop editing (if in edit mode) and collapse
    if (editMode) {
      editor.stopEditing ();
      editor.collapseAll ();
    } else {
      treePane.stopEditing ();
      treePane.collapseAll ();
    }
  }

  public void showShortList () {
    // Toggle menu item
    longListMenuItem.setText (ShoppingList.getString ("shortListItem"));
    // The flag change lets ToggleListListener choose showLongList on the next click.
    longListMode = false;
    if (editMode) {
      editor.stopEditing ();
      // In edit mode the toggle switches the editor's editable state instead of the list pane's
      // filter.
      editor.setEditingEnabled (false);
    } else {
      // Stop editing (if in edit mode) and switch the filter
      treePane.stopEditing ();
      treePane.setFilterEnabled (false);
    }
  }

  public void showLongList () {
    // Toggle menu item
    longListMenuItem.setText (ShoppingList.getString ("longListItem"));
    // Mirror of showShortList: restores the flag, the menu text and either editor editing or the
    // list pane's filter.
    longListMode = true;
    if (editMode) {
      editor.stopEditing ();
      editor.setEditingEnabled (true);
    } else {
      // Stop editing (if in edit mode) and switch the filter
      treePane.stopEditing ();
      treePane.setFilterEnabled (true);
    }
  }

  public void quit () {
    // Same commit sequence as resetPreferences: the editor first in edit mode, then the list pane;
    // a refusal leaves the application running.
    boolean plCommited;
    // First, commit any pending changes
    if (editMode) {
      editor.stopEditing ();
      plCommited = editor.checkSaveChanges ();
      if (plCommited) {
        plCommited = treePane.canClose ();
      }
    } else {
      treePane.stopEditing ();
      plCommited = treePane.canClose ();
    }
    if (plCommited) {
      frame.dispose ();
      if (helpFrame != null) {
        helpFrame.dispose ();
      }
      if (ShoppingList.versionInfo != null) {
        ShoppingList.versionInfo.dispose ();
      }
      // Settings are saved last, after the windows close, and System.exit ends the JVM even if
      // other windows remain.
      ShoppingList.saveSettings ();
      System.exit (0);
    }
  }

  protected void displayTip () {
    treePane.stopEditing ();
    // An IOException while creating or advancing the tip dialog is caught and dropped without a
    // message.
    try {
      // The first call builds the tip dialog; both branches then show the next tip.
      if (tipWindow == null) {
        tipWindow = new TipDialog (frame);
        tipWindow.showNextTip ();
      } else {
        tipWindow.showNextTip ();
      }
    } catch (IOException ex) {}
  }

  public void search () {
    // Stop editing (if in edit mode)
    treePane.stopEditing ();
    // search returns false when nothing matched the field's text.
    if (! treePane.search (searchField.getText ())) {
      // Search failed
      if (treePane.isFiltered ()) {
        // The list is filtered, offer to turn the filter off
        if (JOptionPane
            .showConfirmDialog (this, ShoppingList.getString ("searchInExtendedModeQuestion"))
            == JOptionPane.YES_OPTION) {
          // Turning the filter off and searching again ends once the search succeeds, the list is
          // no longer reported as filtered, or the user answers anything but Yes.
          showShortList ();
          // Now redo the search
          search ();
        }
      } else {
        // The list is not filtered ==>
        // no use in re-running the search as we already did that
        JOptionPane.showMessageDialog (this, ShoppingList.getString ("searchNoResultWarning"));
      }
    }
  }

  protected void showHelp (String fileName) {
    // Stop editing (if in edit mode)
    treePane.stopEditing ();
    Dimension screenSize;
    try {
      if (helpFrame == null) {
        // Create the frame
        helpPane = new JEditorPane (new File (System.getProperty ("user.dir") + File.separator + "doc", fileName).toURL ());
        helpPane.setEditable (false);
        helpPane.addHyperlinkListener (new HyperlinkHandler ());
        JScrollPane scrollPane = new JScrollPane ();
        scrollPane.setViewportView (helpPane);
        helpFrame = new JFrame ();
        helpFrame.getContentPane ().add (scrollPane, BorderLayout.CENTER);
        // Adapt size and location
        int width, height;
        screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
        width = 700;
        height = 500;
        // The window is 700 by 500 pixels, shortened to leave 100 pixels of screen height, and
        // centred: on 1024x768 it stays 500 high at (162, 134); on a 540-pixel-high screen it
        // becomes 440 high at y 50.
        if (screenSize.height - 100 < height) {
          height = screenSize.height - 100;
        }
        helpFrame.setSize (width, height);
        helpFrame.setLocation ((screenSize.width - width) / 2,
                               (screenSize.height - height) / 2);
      } else {
        // Later calls only load the new page into the existing window; its size and position are
        // not recomputed.
        helpPane.setPage (new File (System.getProperty ("user.dir") + File.separator + "doc", fileName).toURL ());
      }
    } catch (IOException ex) {
      // A load failure is printed to standard error; a window that already exists is still made
      // visible.
      ex.printStackTrace ();
    }
    // The frame is missing if the first help page could not be loaded
    if (helpFrame != null) {
      helpFrame.setVisible (true);
    }
  }

  public void showAbout () {
    // Stop editing (if in edit mode)
    treePane.stopEditing ();
    // Uses the version window held statically by ShoppingList; the Help-menu item and the Mac
    // handler both lead here.
    ShoppingList.versionInfo.show ();
  }

  protected void registerOnline (boolean alreadyRegistered) {
    treePane.stopEditing ();
    OnlineRegistrationDialog registrationDlg = new OnlineRegistrationDialog (frame);
    // alreadyRegistered only chooses between the registerAgainMss and registerManuallyMss texts in
    // the cancel and failure messages.
    if (! registrationDlg.isConfirmed ()) {
      // User has canceled registration
      if (alreadyRegistered) {
        JOptionPane.showMessageDialog (this, ShoppingList.getString ("registerAgainMss"));
      } else {
        JOptionPane.showMessageDialog (this, ShoppingList.getString ("registerManuallyMss"));
      }
    } else {
      // Prepare the message to be sent
      StringBuffer outMsg = new StringBuffer ("");
      // Builds a URL-encoded form body of the shape firstName=...&lastName=...&wantsMail=1; the
      // one-argument encode uses the platform default charset.
      outMsg.append ("firstName=" + URLEncoder.encode (registrationDlg.getFirstName ()));
      outMsg.append ("&lastName=" + URLEncoder.encode (registrationDlg.getLastName ()));
      outMsg.append ("&email=" + URLEncoder.encode (registrationDlg.getEmail ()));
      outMsg.append ("&productName=" + URLEncoder.encode ("Shop'NCook 2.3, Special Edition"));
      outMsg.append ("&licenseNumber=" + URLEncoder.encode (ShoppingList.getSetting ("registrationNumber")));
      // OSType is Windows whenever the Mac runtime property is missing, whatever the real system
      // is.
      if (System.getProperty ("mrj.version") == null) {
        // Not running on Mac OS X
        outMsg.append ("&OSType=Windows");
      } else {
        outMsg.append ("&OSType=" + URLEncoder.encode ("Mac OS X"));
      }
      outMsg.append ("&wantsMail=" + (registrationDlg.isInfoRequested () ? "1" : "0"));
      // Connect to external server...
      try {
        HttpURLConnection mainConnection;
        String inMsg;
        // get the actual registration URL from the server
        mainConnection = (HttpURLConnection) (new URL ("http://registration.example/regURL.txt")).openConnection ();
        // The first line of the bootstrap reply is taken as the registration URL; a null line
        // makes new URL throw, which the catch below reports.
        BufferedReader in = new BufferedReader (new InputStreamReader (mainConnection.getInputStream ()));
        inMsg = in.readLine ();
        in.close ();
        // to the "real" URL
        mainConnection = (HttpURLConnection) (new URL (inMsg)).openConnection ();
        // POST with output enabled; setDoOutput must come before getOutputStream.
        mainConnection.setRequestMethod ("POST");
        mainConnection.setDoOutput (true);
        PrintWriter out = new PrintWriter (mainConnection.getOutputStream ());
        // println appends a line separator after the form body.
        out.println (outMsg.toString ());
        out.close ();
        // ...and read the server's reply
        in = new BufferedReader (new InputStreamReader (mainConnection.getInputStream ()));
        inMsg = in.readLine ();
        in.close ();
        // Only a first reply line of exactly done counts as success; other text or an empty reply
        // shows the failure message.
        if ((inMsg != null) && (inMsg.equals ("done"))) {
          JOptionPane.showMessageDialog (this, ShoppingList.getString ("onlineRegSuccessfulMss"));
        } else {
          JOptionPane.showMessageDialog (this,
                                         ShoppingList.getString ("onlineRegFailedWarning")
                                         + (alreadyRegistered
                                            ? ShoppingList.getString ("registerAgainMss")
                                            : ShoppingList.getString ("registerManuallyMss")));
        }
      } catch (Exception ex) {
        // Any exception, whether from networking, an HTTP error status or a bad URL, shows the
        // warning and prints the stack trace.
        JOptionPane.showMessageDialog (this,
                                       ShoppingList.getString ("onlineRegExceptionWarning")
                                       + (alreadyRegistered
                                          ? ShoppingList.getString ("registerAgainMss")
                                          : ShoppingList.getString ("registerManuallyMss")));
        ex.printStackTrace ();
      }
    }
  }

  private ImageIcon loadSmallIcon (String fileName) {
    // Menu and toolbar icons are 30 by 30 pixels; the search button uses 25.
    return loadIcon (fileName, 30);
  }

  private ImageIcon loadIcon (String fileName, int size) {
    // Reads Images/<name> relative to the working directory and scales the image to a size-by-size
    // square.
    return new ImageIcon (Toolkit.getDefaultToolkit ().getImage ("Images" + File.separator + fileName).getScaledInstance (size, size, 0));
  }

  // Accessors used only by classes inside this package...
  static boolean isLongList (ShoppingPanel panel) {
    // Read by ToggleListListener to pick the other view.
    return panel.longListMode;
  }

  static ImageIcon loadIconFor (ShoppingPanel panel, String fileName) {
    // Lets IconAction load its 30-pixel icon through the panel.
    return panel.loadSmallIcon (fileName);
  }

  static boolean isEditMode (ShoppingPanel panel) {
    // Lets HelpAction choose the template-editing help page.
    return panel.editMode;
  }
}
