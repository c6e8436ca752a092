/*
 * Edits a shopping-list template as a tree of root, groups and items, offering the same Action
 * objects through a popup menu, a toolbar and window-wide key bindings. The constructor keeps a
 * deep-copy snapshot, then initTree builds the tree over an UndoableTreeModel, creates the actions
 * and wires listeners; getToolBar must come afterwards because it reuses those actions. Each
 * command closes the cell editor, changes the model and calls updateActionStates, which enables
 * commands from the selection and the clipboard flags. Model and editor events set the modified
 * flag; a successful save writes the template, cancelling restores the snapshot, and each notifies
 * StateChangeListeners.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own listener for the model, the cell editor, the selection and clipboard ownership,
 * so every change, selection move or loss of the clipboard funnels into setModified or
 * updateActionStates.
 */
public class ShoppingTreePane extends JScrollPane implements CellEditorListener, TreeModelListener, TreeSelectionListener, ClipboardOwner
{
	/**
	 * Highlight colour handed to all three row renderers built in initTree.
	 */
	public final static Color highlightColor = Color.blue;
	
	private JToolBar toolBar;
	private JTree tree;
	protected UndoableTreeModel treeModel;
	
	private JFrame frame;
	private ShoppingListPane listPane;
	
	private CompositeTreeCellRenderer cellRenderer;
	private ItemTreeCellEditor cellEditor;
	private ItemTemplateHeader columnHeader;
	
	/**
	 * Template store taken from the list pane; reloadDocument replaces it with the pane's current
	 * one.
	 */
	private TemplateStore document;
	private MutableTreeNode tempNode = null;
	
	/**
	 * Snapshot handed back by saveSnapshot; the model's root is the live template from document,
	 * so edits in the tree are made on that template, not on this copy.
	 */
	private ShoppingListNode rootNode;
	/**
	 * Set by any model or cell-editor event and, in this class, cleared only by the constructor
	 * and refresh; checkSaveChanges asks the user only while it is true.
	 */
	private boolean modified;
	
	/**
	 * Which kind of node this pane last put on the system clipboard; at most one is true, and each
	 * new cut or copy, the matching paste and lostOwnership clear them.
	 */
	protected boolean itemOnClipboard = false, groupOnClipboard = false;
	
	/**
	 * Null until initTree calls createPopupMenu, which also creates every Action field except
	 * helpAction.
	 */
	protected JPopupMenu popupMenu = null;
	
	protected JMenuItem insertItemMenuItem, insertGroupMenuItem,
		quitSaveMenuItem, quitCancelMenuItem, 
		cutMenuItem, copyMenuItem, pasteMenuItem,
		deleteMenuItem, moveUpMenuItem, moveDownMenuItem,
		undoMenuItem, redoMenuItem;
	
	protected Action insertItemAction, insertGroupAction, 
		quitSaveAction, quitCancelAction, 
		helpAction, cutAction, copyAction, pasteAction,
		deleteAction, moveUpAction, moveDownAction,
		undoAction, redoAction;
	
	/**
	 * One shared event, with this pane as source, sent to every listener by fireChangeEvent.
	 */
	protected ChangeEvent changeEvent = new ChangeEvent(this);
	/**
	 * Raw Vector of StateChangeListener objects; fireChangeEvent casts each element back.
	 */
	protected Vector listeners = new Vector();
	
	/**
	 * listPane must already hold a template: it is read for the snapshot and the frame title
	 * before initTree builds the tree over the same template.
	 */
	public ShoppingTreePane(JFrame frame, ShoppingListPane listPane, Action helpAction)
	{
		super();
		
		this.frame = frame;
		this.listPane = listPane;
		this.helpAction = helpAction;
		
		document = listPane.getTemplate();
		// copy kept so that cancelling restores the template as it was
		rootNode = (ShoppingListNode) document.getTemplate().deepCopy();
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
		
		modified = false;
		updateTitle();
		initTree();
		
	}
	
	/**
	 * Re-reads the template from the list pane and takes a new snapshot, so a later cancel restores
	 * this state rather than the earlier one.
	 */
	protected void refresh()
	{
		// reloadDocument replaces document first, so the deep copy below is taken from the new
		// template rather than the old one.
		reloadDocument();
		rootNode = (ShoppingListNode) document.getTemplate().deepCopy();
		modified = false;
		updateTitle();
	}

	/**
	 * Builds the tree and everything attached to it; createPopupMenu must run before
	 * installKeyBindings and updateActionStates, since both read the Action fields it fills in.
	 */
	private void initTree()
	{
		tree = new JTree();
		tree.setEditable(true);
		tree.setRootVisible(true);
		tree.setShowsRootHandles(false);
		// A row height of 0 makes JTree ask the renderer for each row's height, so root, group and
		// item rows can differ.
		tree.setRowHeight(0);
		
		treeModel = new UndoableTreeModel(tree, document.getTemplate());
		treeModel.setAsksAllowsChildren(true);
		
		tree.setModel(treeModel);
		// nbDigit holds the windowWidth setting as an int and sets the widths of every renderer
		// and of the header; a value that is not an integer throws NumberFormatException here.
		int nbDigit = Integer.parseInt(ShoppingList.getSetting("windowWidth"));
		
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Width of one tree level, left plus right child indent; the cast requires the tree's UI
		// to be a BasicTreeUI.
		int indentWidth = ((BasicTreeUI) tree.getUI()).getRightChildIndent() + ((BasicTreeUI) tree.getUI()).getLeftChildIndent();
		// Each deeper level loses one more indent so right edges line up: with nbDigit 400 and
		// indentWidth 20, the root panel gets 380, groups 360 and items 340.
		cellRenderer = new CompositeTreeCellRenderer(
				new IngredientEditPanel(" ", " ", false, nbDigit - 3 * indentWidth, false, false, highlightColor, false),
				new GroupRow(" ", false, 5, nbDigit - 2 * indentWidth, false, false, highlightColor, false),
				new TemplateNamePanel(" ", " ", nbDigit - indentWidth, false, false, highlightColor));
		tree.setCellRenderer(cellRenderer);
		cellEditor = new ItemTreeCellEditor(tree);
		tree.setCellEditor(cellEditor);
		
		// The tree sits in a plain JPanel in the viewport and is made non-opaque so the panel's
		// background shows behind it.
		JPanel panel = new JPanel();
		panel.add(tree);
		tree.setOpaque(false);
		treeModel.syncAllExpansion();
		setViewportView(panel);
				
		// Listeners are attached only after the model is built and expanded, so events fired
		// before this point do not set modified.
		treeModel.addTreeModelListener(this);
		tree.getCellEditor().addCellEditorListener(this);
		tree.addTreeSelectionListener(this);
		// Guarded so the actions and popup menu are made once per pane.
		if(popupMenu == null)
			createPopupMenu();
		addPopupListener();
		
		installKeyBindings();
		
		// The header gets the item renderer's width so its columns line up with item rows.
		columnHeader = new ItemTemplateHeader(tree, false, nbDigit - 3 * indentWidth);
		setColumnHeaderView(columnHeader);
		
		// Runs just before updateActionStates reads undoCount and redoCount, so undo and redo
		// states start from the freshly built tree.
		treeModel.resetStacks();
		updateActionStates();
	}
	
	/**
	 * Binds keystrokes on the tree with WHEN_IN_FOCUSED_WINDOW, so they work whenever the window
	 * has focus, not only while the popup is open; cut, copy, paste, delete, undo and redo use the
	 * same keystrokes as those actions' accelerators, and move up and down use the menu shortcut
	 * with the arrow keys. Swing skips a disabled action, so updateActionStates governs these keys
	 * too.
	 */
	private void installKeyBindings()
	{
		KeyStroke cutKs = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK);
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(cutKs, "cut");
		tree.getActionMap().put("cut", cutAction);
		
		KeyStroke copyKs = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK);
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(copyKs, "copy");
		tree.getActionMap().put("copy", copyAction);
		
		KeyStroke pasteKs = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK);
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(pasteKs, "paste");
		tree.getActionMap().put("paste", pasteAction);

		KeyStroke deleteKs = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(deleteKs, "delete");
		tree.getActionMap().put("delete", deleteAction);

		KeyStroke upKs = KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(upKs, "moveUp");
		tree.getActionMap().put("moveUp", moveUpAction);
		
		KeyStroke downKs = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(downKs, "moveDown");
		tree.getActionMap().put("moveDown", moveDownAction);
		
		KeyStroke undoKs = KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(undoKs, "undo");
		tree.getActionMap().put("undo", undoAction);

		KeyStroke redoKs = KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_MASK);
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(redoKs, "redo");
		tree.getActionMap().put("redo", redoAction);
	}
	
	/**
	 * Makes a flat toolbar button with its text centred under the icon and a 1-pixel gap; setText
	 * replaces the action's name with the shorter toolbar label. The button is returned so a
	 * caller can adjust it.
	 */
	private JButton addToolButton(Action action, String buttonText)
	{
		JButton button = new JButton(action);
		
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setIconTextGap(1);
		button.setText(buttonText);
		
		toolBar.add(button);
		
		return button;
	}
	
	/**
	 * Lays out the buttons in the same groups and order as the popup menu, with help added at the
	 * end; every action must already exist, so this runs only through getToolBar after initTree.
	 */
	private void createToolBar()
	{
		toolBar = new JToolBar();
		addToolButton(insertItemAction, ShoppingList.getString("insertItemTemplateButtonText"));
		addToolButton(insertGroupAction, ShoppingList.getString("insertGroupTemplateButtonText"));
		
		toolBar.addSeparator();
		addToolButton(cutAction, ShoppingList.getString("cutTemplateButtonText"));
		addToolButton(copyAction, ShoppingList.getString("copyTemplateButtonText"));
		addToolButton(pasteAction, ShoppingList.getString("pasteTemplateButtonText"));
		addToolButton(deleteAction, ShoppingList.getString("deleteTemplateButtonText"));
		
		toolBar.addSeparator();
		addToolButton(moveUpAction, ShoppingList.getString("moveUpTemplateButtonText"));
		addToolButton(moveDownAction, ShoppingList.getString("moveDownTemplateButtonText"));
		
		toolBar.addSeparator();
		addToolButton(undoAction, ShoppingList.getString("undoTemplateButtonText"));
		addToolButton(redoAction, ShoppingList.getString("redoTemplateButtonText"));

		toolBar.addSeparator();
		addToolButton(quitSaveAction, ShoppingList.getString("quitSaveTemplateButtonText"));
		addToolButton(quitCancelAction, ShoppingList.getString("quitCancelTemplateButtonText"));
		
		toolBar.addSeparator();
		// helpAction comes from the caller, so its button gets the help icon and mnemonic H set
		// directly.
		JButton helpButton = addToolButton(helpAction, ShoppingList.getString("helpTemplateButtonText"));
		helpButton.setIcon(loadIcon("help.gif"));
		helpButton.setMnemonic(KeyEvent.VK_H);
	}
	
	private void addPopupListener()
	{
		tree.addMouseListener(new PopupMouseListener(this));
	}
	
	/**
	 * Creates each Action once and wraps it in a menu item; the toolbar and key bindings later
	 * reuse these same objects, so enabling or disabling one affects all three.
	 */
	private void createPopupMenu()
	{
		popupMenu = new JPopupMenu();
		
		insertItemAction = new InsertItemAction(this);
		insertItemMenuItem = new JMenuItem(insertItemAction);
		// The icon is removed from the menu item only; the action keeps it for toolbar buttons.
		insertItemMenuItem.setIcon(null);

		popupMenu.add(insertItemMenuItem);
		
		insertGroupAction = new InsertGroupAction(this);
		insertGroupMenuItem = new JMenuItem(insertGroupAction);
		insertGroupMenuItem.setIcon(null);
		
		popupMenu.add(insertGroupMenuItem);
		
		popupMenu.addSeparator();
		
		cutAction = new CutAction(this);
		cutMenuItem = new JMenuItem(cutAction);
		cutMenuItem.setIcon(null);
		
		popupMenu.add(cutMenuItem);
		
		copyAction = new CopyAction(this);
		copyMenuItem = new JMenuItem(copyAction);
		copyMenuItem.setIcon(null);
		
		popupMenu.add(copyMenuItem);
		
		pasteAction = new PasteAction(this);
		pasteMenuItem = new JMenuItem(pasteAction);
		pasteMenuItem.setIcon(null);
		
		popupMenu.add(pasteMenuItem);
		
		deleteAction = new DeleteAction(this);
		deleteMenuItem = new JMenuItem(deleteAction);
		deleteMenuItem.setIcon(null);
		
		popupMenu.add(deleteMenuItem);
		
		popupMenu.addSeparator();
		
		moveUpAction = new TreeMoveUpAction(this);
		moveUpMenuItem = new JMenuItem(moveUpAction);
		moveUpMenuItem.setIcon(null);
		
		popupMenu.add(moveUpMenuItem);
		
		moveDownAction = new TreeMoveDownAction(this);
		moveDownMenuItem = new JMenuItem(moveDownAction);
		moveDownMenuItem.setIcon(null);
		
		popupMenu.add(moveDownMenuItem);
		
		popupMenu.addSeparator();
		
		undoAction = new UndoAction(this);
		undoMenuItem = new JMenuItem(undoAction);
		undoMenuItem.setIcon(null);

		popupMenu.add(undoMenuItem);
		
		redoAction = new RedoAction(this);
		redoMenuItem = new JMenuItem(redoAction);
		redoMenuItem.setIcon(null);
		
		popupMenu.add(redoMenuItem);
		
		popupMenu.addSeparator();

		quitSaveAction = new QuitSaveAction(this);
		quitSaveMenuItem = new JMenuItem(quitSaveAction);
		quitSaveMenuItem.setIcon(null);
		
		popupMenu.add(quitSaveMenuItem);
		
		quitCancelAction = new QuitCancelAction(this);
		quitCancelMenuItem = new JMenuItem(quitCancelAction);
		quitCancelMenuItem.setIcon(null);
		
		popupMenu.add(quitCancelMenuItem);
	}
	
	/**
	 * Expands only paths of length two, the root plus each direct child, so each top-level group
	 * opens and deeper nodes keep their state. The root comes from document, which reloadDocument
	 * keeps equal to the model root.
	 */
	public void expandAll()
	{
		Object[] path = new Object[2];
		path[0] = document.getTemplate();
		for(int i = 0; i < treeModel.getChildCount(path[0]); i++)
		{
			path[1] = treeModel.getChild(path[0], i);
			tree.expandPath(new TreePath(path));
		}
	}
	
	/**
	 * Collapses each direct child of the root the same way; the root itself stays expanded.
	 */
	public void collapseAll()
	{
		Object[] path = new Object[2];
		path[0] = document.getTemplate();
		for(int i = 0; i < treeModel.getChildCount(path[0]); i++)
		{
			path[1] = treeModel.getChild(path[0], i);
			tree.collapsePath(new TreePath(path));
		}
	}

	/**
	 * Reports the model's index-mapped flag, which setEditingEnabled switches.
	 */
	public boolean hasPendingChanges()
	{
		return treeModel.isIndexMapped();
	}
	
	/**
	 * One flag drives four settings together: the renderer's alternate-row mode, the compact cell
	 * editor, hiding the header's main column and the model's index mapping.
	 */
	public void setEditingEnabled(boolean enable)
	{
		cellRenderer.setAlternateRow(enable);
		cellEditor.setCompact(enable);
		columnHeader.setMainColumnHidden(enable);
		treeModel.setIndexMapped(enable);
	}
	
	/**
	 * Points the existing model at the list pane's current template and reloads it, keeping the
	 * same JTree, listeners and actions; rootNode is left alone here and renewed by refresh.
	 */
	protected void reloadDocument()
	{
		document = listPane.getTemplate();
		treeModel.setRoot(document.getTemplate());
		treeModel.reload();
	}
	
	public void updateTitle()
	{
		frame.setTitle(ShoppingList.appName + " - " + document.getTemplate().getName());
	}
	
	/**
	 * Builds the toolbar on first request and returns the same one afterwards.
	 */
	protected JToolBar getToolBar()
	{
		if(toolBar == null)
			createToolBar();
		return toolBar;
	}
	
	protected void setModified(boolean modified)
	{
		this.modified = modified;
	}
	
	/**
	 * Moves focus out of the tree and cancels any open edit, so text still in the editor is
	 * dropped rather than stored; every command calls this first so no editor stays open over a
	 * node that is about to move, disappear or be saved.
	 */
	protected void stopEditing()
	{
		if(tree != null && tree.isEditing())
		{
			tree.transferFocusUpCycle();
			tree.cancelEditing();
		}
	}

	/**
	 * Paste starts disabled and is turned on for a group on the clipboard whatever the selection,
	 * since groups paste under the root, but for an item only when a node below the root is
	 * selected. Item commands need such a selection too; insert group, quit and help are never
	 * disabled here. Example: root selected with an item on the clipboard leaves paste disabled.
	 */
	protected void updateActionStates()
	{
		TreePath path = tree.getSelectionPath();
		
		pasteAction.setEnabled(false);
		
		if(groupOnClipboard) pasteAction.setEnabled(true);
		
		if(path == null || path.getPathCount() == 1)
			setItemActionsEnabled(false);
		else
		{
			setItemActionsEnabled(true);
			
			
			if(itemOnClipboard) pasteAction.setEnabled(true);
		}
		
		// Undo and redo follow the model's undo and redo counts.
		undoAction.setEnabled(treeModel.undoCount() > 0);
		redoAction.setEnabled(treeModel.redoCount() > 0);
	}
	
	private void setItemActionsEnabled(boolean enabled)
	{
		insertItemAction.setEnabled(enabled);
		cutAction.setEnabled(enabled);
		copyAction.setEnabled(enabled);
		deleteAction.setEnabled(enabled);
		moveUpAction.setEnabled(enabled);
		moveDownAction.setEnabled(enabled);
	}
	
	/**
	 * Returns true at once when unmodified, with no dialog; otherwise the user's answer decides
	 * whether the caller may go on.
	 */
	public boolean checkSaveChanges()
	{
		if(modified)
			return askSaveChanges();
		else return true;
	}
	
	/**
	 * Yes saves and returns whether the write worked; No restores the snapshot through
	 * saveSnapshot and returns true; Cancel, closing the dialog or any other code returns false,
	 * telling the caller to stay.
	 */
	public boolean askSaveChanges()
	{
		int retValue = JOptionPane.showConfirmDialog(this,
				ShoppingList.getString("saveModTemplateQuestion"),
				ShoppingList.getString("saveModTitle"),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		switch(retValue)
		{
			case JOptionPane.YES_OPTION:
				return saveDocument();
				
			case JOptionPane.NO_OPTION:
				saveSnapshot();
				return true;

			case JOptionPane.CANCEL_OPTION:
			case JOptionPane.CLOSED_OPTION:
				return false;
				
			default:
				return false;
		}
	}
	
	/**
	 * Needs a selection below the root, which updateActionStates ensures by disabling the action
	 * otherwise. With an item selected, the new empty item goes just after it in the same group,
	 * e.g. selected at index 1 gives index 2; with a group selected it goes first in that group.
	 * The editor then opens on the new row.
	 */
	public synchronized void insertItem()
	{
		stopEditing();
		TreePath path = tree.getSelectionPath();
		ItemNode item = new ItemNode(null, "", "", false);
		MutableTreeNode parent = (MutableTreeNode) path.getLastPathComponent();
		
		if(parent instanceof ItemNode)
		{
			treeModel.insertNodeInto(item, (MutableTreeNode) parent.getParent(), treeModel.getIndexOfChild(parent.getParent(), parent) + 1);
		}
		else
		{
			treeModel.insertNodeInto(item, parent, 0);
		}
		tree.startEditingAtPath(new TreePath(treeModel.getPathToRoot(item)));
		
		updateActionStates();
	}
	
	/**
	 * With no selection the new group is appended to the root; a selected item is replaced by its
	 * group; a selected group gets the new one right after it in that group's parent; a selected
	 * root gets it at index 0. The editor then opens on the new group.
	 */
	public synchronized void insertGroup()
	{
		stopEditing();
		TreePath path = tree.getSelectionPath();
		ItemList list = new ItemList(null, "", false);
		
		if(path == null)
		{
			ShoppingListNode root = (ShoppingListNode) treeModel.getRoot();
			treeModel.insertNodeInto(list, root, treeModel.getChildCount(root));
		}
		else
		{
			MutableTreeNode parent = (MutableTreeNode) path.getLastPathComponent();
			if(parent instanceof ItemNode)
			{
				parent = (MutableTreeNode) parent.getParent();
			}
			if(parent instanceof ItemList)
			{
				treeModel.insertNodeInto(list, (MutableTreeNode) parent.getParent(), treeModel.getIndexOfChild(parent.getParent(), parent) + 1);
			}
			else
			{
				treeModel.insertNodeInto(list, parent, 0);
			}
		}
		tree.startEditingAtPath(new TreePath(treeModel.getPathToRoot(list)));
		
		updateActionStates();
	}
	
	/**
	 * Flags are cleared first so only the kind placed now is set. The node is read before
	 * deleteSelection removes it, and that detached node itself goes on the clipboard; this pane
	 * is named owner so lostOwnership hears when another program replaces the contents. Anything
	 * not an ItemNode is handled as a group, and the root cannot reach here because cut is
	 * disabled for it.
	 */
	public synchronized void cutSelection()
	{
		stopEditing();
		itemOnClipboard = false;
		groupOnClipboard = false;
		Clipboard clipboard = getToolkit().getSystemClipboard();
		TreeNode node = (TreeNode) tree.getSelectionPath().getLastPathComponent();
		
		deleteSelection();
		if(node instanceof ItemNode)
		{
			clipboard.setContents(new ItemTransferable((ItemNode) node), this);
			itemOnClipboard = true;
		}
		else
		{
			clipboard.setContents(new ItemListTransferable((ItemList) node), this);
			groupOnClipboard = true;
		}
		updateActionStates();
	}
	
	/**
	 * Same steps as cut, but the tree is left untouched and the clipboard gets duplicate() of an
	 * item or copyShallow() of a group instead of the live node.
	 */
	public synchronized void copySelection()
	{
		stopEditing();
		itemOnClipboard = false;
		groupOnClipboard = false;
		Clipboard clipboard = getToolkit().getSystemClipboard();
		TreeNode node = (TreeNode) tree.getSelectionPath().getLastPathComponent();
		
		if(node instanceof ItemNode)
		{
			clipboard.setContents(new ItemTransferable(((ItemNode) node).duplicate()), this);
			itemOnClipboard = true;
		}
		else
		{
			clipboard.setContents(new ItemListTransferable(((ItemList) node).copyShallow()), this);
			groupOnClipboard = true;
		}
		updateActionStates();
	}
	
	/**
	 * Chooses what to insert from the pane's own flags, not from the clipboard's flavors. An item
	 * goes first in a selected group or right after a selected item. A group always goes under the
	 * root: at 0 when the root or nothing is selected, else after the selected group or the
	 * selected item's group, e.g. an item inside the group at root index 2 gives index 3. Each
	 * flag is cleared after its paste, so one cut or copy pastes once.
	 */
	public synchronized void pasteSelection()
	{
		stopEditing();
		try
		{
			TreePath path = tree.getSelectionPath();
			Clipboard clipboard = getToolkit().getSystemClipboard();
			Transferable content = clipboard.getContents(this);
			
			if(itemOnClipboard)
			{
				ItemNode itemNode = (ItemNode) content.getTransferData(ItemTransferable.itemFlavor);
				MutableTreeNode parent = (MutableTreeNode) path.getLastPathComponent();
				int index = 0;
				
				if(parent instanceof ItemNode)
				{
					index = treeModel.getIndexOfChild(parent.getParent(), parent) + 1;
					parent = (MutableTreeNode) parent.getParent();
				}
				treeModel.insertNodeInto(itemNode, parent, index);
				itemOnClipboard = false;
			}
			if(groupOnClipboard)
			{
				ItemList list = (ItemList) content.getTransferData(ItemListTransferable.ITEM_FLAVOR);
				int index = 0;
				MutableTreeNode parent = (MutableTreeNode) treeModel.getRoot();
				
				if(path != null && path.getPathCount() > 1)
				{
					MutableTreeNode lastPathComponent = (MutableTreeNode) path.getLastPathComponent();
					if(lastPathComponent instanceof ItemNode)
						lastPathComponent = (MutableTreeNode) lastPathComponent.getParent();
					index = treeModel.getIndexOfChild(parent, lastPathComponent) + 1;
				}
				treeModel.insertNodeInto(list, parent, index);
				groupOnClipboard = false;
			}
			updateActionStates();
		}
		catch(UnsupportedFlavorException e)
		{
			// A flavor or I/O error is raised before anything is inserted, so the tree and the
			// flags stay as they were and updateActionStates is skipped.
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the selected node together with its subtree through the model; relies on a
	 * selection, as does cut, which calls this.
	 */
	public synchronized void deleteSelection()
	{
		stopEditing();
		TreePath path = tree.getSelectionPath();
		
		treeModel.removeNodeFromParent((MutableTreeNode) path.getLastPathComponent());
		updateActionStates();
	}
	
	/**
	 * Within a group, moves the node before its previous sibling by removing it and reinserting it
	 * at idx - 1. A group already first in the root, or an item first in the first group, stays
	 * put. Each move brackets its remove and insert with beginGroup and endGroup, and the node is
	 * reselected afterwards because removing it from the tree drops the selection.
	 */
	public synchronized void moveUp()
	{
		stopEditing();
		MutableTreeNode node = (MutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		MutableTreeNode parent = (MutableTreeNode) node.getParent();
		int idx = treeModel.getIndexOfChild(parent, node);
		
		if(idx > 0)
		{
			treeModel.beginGroup();
			treeModel.removeNodeFromParent(node);
			treeModel.insertNodeInto(node, parent, idx - 1);
			treeModel.endGroup();
		}
		else
		{
			// first item of its group: move it to the end of the previous group
			if(node instanceof ItemNode)
			{
				// Example: the first item of the group at root index 2 moves to the end of group
				// 1, at an index equal to group 1's child count.
				int level = treeModel.getIndexOfChild(parent.getParent(), parent);
				
				if(level > 0)
				{
					MutableTreeNode superList = (MutableTreeNode) treeModel.getChild(parent.getParent(), level - 1);
					int idx2 = treeModel.getChildCount(superList);
					
					treeModel.beginGroup();
					treeModel.removeNodeFromParent(node);
					treeModel.insertNodeInto(node, superList, idx2);
					treeModel.endGroup();
				}
			}
		}
		
		tree.setSelectionPath(new TreePath(treeModel.getPathToRoot(node)));
		
		updateActionStates();
	}
	
	/**
	 * Mirror of moveUp: moves the node after its next sibling, or moves the last item of a group
	 * to index 0 of the following group; the last group, or the last item of the last group, does
	 * not move.
	 */
	public synchronized void moveDown()
	{
		stopEditing();
		MutableTreeNode node = (MutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		MutableTreeNode parent = (MutableTreeNode) node.getParent();
		int idx = treeModel.getIndexOfChild(parent, node);
		
		if(idx < treeModel.getChildCount(parent) - 1)
		{
			treeModel.beginGroup();
			treeModel.removeNodeFromParent(node);
			treeModel.insertNodeInto(node, parent, idx + 1);
			treeModel.endGroup();
		}
		else
		{
			// last item of its group: move it to the start of the next group
			if(node instanceof ItemNode)
			{
				// Example: with three groups, the last item of group 1 goes to the top of group 2,
				// while the last item of group 2 stays.
				int level = treeModel.getIndexOfChild(parent.getParent(), parent);
				
				if(level < treeModel.getChildCount(parent.getParent()) - 1)
				{
					MutableTreeNode superList = (MutableTreeNode) treeModel.getChild(parent.getParent(), level + 1);
					
					treeModel.beginGroup();
					treeModel.removeNodeFromParent(node);
					treeModel.insertNodeInto(node, superList, 0);
					treeModel.endGroup();
				}
			}
		}
		
		tree.setSelectionPath(new TreePath(treeModel.getPathToRoot(node)));
		
		updateActionStates();
	}
	
	/**
	 * Closes the editor before the model changes, then refreshes the enabled states because the
	 * undo and redo counts have changed.
	 */
	public void undo()
	{
		stopEditing();
		treeModel.undo();
		updateActionStates();
	}
	
	/**
	 * Same order as undo.
	 */
	public void redo()
	{
		stopEditing();
		treeModel.redo();
		updateActionStates();
	}
	
	/**
	 * Writes the template through the store; listeners hear of it only when the write succeeds. On
	 * IOException the trace is printed, a warning dialog is shown and false is returned, which
	 * askSaveChanges passes on to its caller.
	 */
	public synchronized boolean saveDocument()
	{
		stopEditing();
		try
		{
			document.saveTemplate();
			fireChangeEvent();
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(ShoppingTreePane.this, ShoppingList.getString("saveTemplateFailedWarning"));
			return false;
		}
	}
	
	// discards the edits by putting back the copy taken when editing started
	public synchronized void saveSnapshot()
	{
		stopEditing();
		// The model keeps its current root here; refresh is what loads the store's template back
		// into the tree and takes a new snapshot.
		document.setTemplate(rootNode);
		fireChangeEvent();
	}
	
	/**
	 * Listeners are kept in the order added, with no check for duplicates, so one added twice is
	 * notified twice.
	 */
	public void addChangeListener(StateChangeListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Notifies listeners in the order added, each with the shared changeEvent.
	 */
	protected void fireChangeEvent()
	{
		for(Enumeration e = listeners.elements(); e.hasMoreElements();)
			((StateChangeListener) e.nextElement()).stateChanged(changeEvent);
	}

	/**
	 * Called when another owner replaces the clipboard: both flags drop, so paste becomes
	 * disabled.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
		itemOnClipboard = false;
		groupOnClipboard = false;
		updateActionStates();
	}

	
	/**
	 * Even a cancelled edit marks the template modified, as does each model event below; the flag
	 * does not check what actually changed.
	 */
	public void editingCanceled(ChangeEvent e)
	{
		setModified(true);
	}

	public void editingStopped(ChangeEvent e)
	{
		setModified(true);
	}

	
	public void treeNodesChanged(TreeModelEvent e)
	{
		setModified(true);
	}

	public void treeNodesInserted(TreeModelEvent e)
	{
		setModified(true);
	}

	public void treeNodesRemoved(TreeModelEvent e)
	{
		setModified(true);
	}

	public void treeStructureChanged(TreeModelEvent e)
	{
		setModified(true);
	}
	
	/**
	 * Each selection change re-evaluates which commands apply.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		updateActionStates();
	}
	
	/**
	 * Loads Images/name relative to the working directory and scales it to 25 by 25 pixels for the
	 * actions' icons.
	 */
	private ImageIcon loadIcon(String name)
	{
		return new ImageIcon(Toolkit.getDefaultToolkit().getImage("Images" + File.separator + name).getScaledInstance(25, 25, 0));
	}
	
	/**
	 * Static, so action constructors can call it inside their super(...) argument list, where the
	 * action's own instance members cannot be used yet.
	 */
	static ImageIcon loadIconFrom(ShoppingTreePane pane, String name)
	{
		return pane.loadIcon(name);
	}
}
