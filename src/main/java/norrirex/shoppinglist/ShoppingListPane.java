package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A scroll pane containing a JTree built over a shopping list template.
 */
@SuppressWarnings("serial")
public class ShoppingListPane extends JScrollPane implements CellEditorListener {
	private JTree tree;
	private JFrame frame;
	private TemplateStore template;
	private ShoppingListFile fileManager;
	private String filePath;
	protected boolean modified;
	
	/**
	 * Create and populate a new shopping tree.
	 */
	public ShoppingListPane(JFrame frame, String filePath) {
		super();
		this.frame = frame;
		this.filePath = filePath;
		
		this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		modified = false;
		
		// Open the template and create the file manager
		try {
			// If the template cannot be opened the process exits with status 1, so the rest of the
			// class can assume template and fileManager are set.
			template = TemplateStore.openTemplate(filePath);
			if (template == null) { // Something went wrong
				JOptionPane.showMessageDialog(this, ShoppingList.getString("templateTrialOverWarning"));
				System.exit(1);
			}
			fileManager = new ShoppingListFile(template);
			updateTitle();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, ShoppingList.getString("templateReadFailedWarning"), ShoppingList.getString("templateReadFailedTitle"), JOptionPane.WARNING_MESSAGE);
			System.exit(1);
		}
		
		// buildTree creates the tree and installs its cell editor, so it must run before the
		// listener is added to that editor. Replacing the editor later would drop this listener,
		// and edits would no longer set the modified flag.
		buildTree();
		
		// Make this a listener for cell editor events.
        tree.getCellEditor().addCellEditorListener(this);
	}

	/**
	 * Create the tree from the template and place it in the panel.
	 */
	private void buildTree() {
		// Create the tree
		tree = new JTree();
		tree.setEditable(true);
		// A row height of 0 makes each row take its renderer's preferred height, so multi-line
		// notes and items get rows of their own size.
		tree.setRowHeight(0);
		UndoableTreeModel treeModel = new UndoableTreeModel(tree, template.getTemplate());
		// Leaf status comes from getAllowsChildren, so an ItemList with no items still shows as a
		// branch.
		treeModel.setAsksAllowsChildren(true);
		tree.setModel(treeModel);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Calculate the indentation due to expanded nodes
		int windowWidth = Integer.parseInt(ShoppingList.getSetting("windowWidth"));
		// This is one level of indentation. Items sit three levels deep, list titles two and notes
		// one, so each renderer width subtracts that many levels. With a window width of 400 and
		// an indentation of 20, items get 340 pixels.
		int nodeIndentation = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
		// Set the cell renderer
		tree.setCellRenderer(
				new ShoppingTreeCellRenderer(
						new IngredientRow(false, " ", " ", windowWidth - 3*nodeIndentation, false), // Item renderer
						new NodeLabelPanel(" ", true, 5, windowWidth - 2*nodeIndentation), // List title renderer
						new ScrollingCommentPanel(" ", windowWidth - 1*nodeIndentation, false) // User note renderer
		));
		tree.setCellEditor(
				new ShoppingTreeCellEditor(
						tree
		));
		// Insert tree in a panel
		JPanel treePanel = new JPanel();
		// The JPanel keeps the tree at its preferred size instead of stretching it to the
		// viewport. The tree is made transparent so the panel background shows through.
		treePanel.add(tree);
		tree.setOpaque(false);
		treeModel.syncAllExpansion();
		
		// Put the panel as the view of the scroll pane
		this.setViewportView(treePanel);
	}
	
	/**
	 * Associate a popup menu with the tree.
	 * @param menu
	 */
	public void attachPopupMenu(final JPopupMenu menu) {
		// The menu appears at the press point, in the tree's coordinates.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()) {
					menu.show((Component)e.getSource(), e.getX(), e.getY());
				}
			}
		});
	}
	
	/**
	 * Expand all lists branches in the tree.
	 */
	public void expandAll() {
		// The path holds only the root and one direct child, so only the first level under the
		// root is expanded and deeper branches keep their state. The template root is assumed to
		// be the model root.
		Object[] pathToRoot = new Object[2];
		pathToRoot[0] = template.getTemplate();
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		// Loop through all categories and expand all items in all categories
		for(int i = 0; i < treeModel.getChildCount(pathToRoot[0]); i++) {
			pathToRoot[1] = treeModel.getChild(pathToRoot[0], i);
			tree.expandPath(new TreePath(pathToRoot));
		}
	}
	
	/**
	 * Collapse all lists branches in the tree.
	 */
	public void collapseAll() {
		Object[] pathToRoot = new Object[2];
		pathToRoot[0] = template.getTemplate();
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		// Loop through all categories and collapse them
		for(int i = 0; i < treeModel.getChildCount(pathToRoot[0]); i++) {
			pathToRoot[1] = treeModel.getChild(pathToRoot[0], i);
			tree.collapsePath(new TreePath(pathToRoot));
		}
	}
	
	/**
	 * Save the changes to the template if need be.
	 * @return <code>true</code> if the file is saved.
	 * <code>false</code> if the file is not saved.
	 */
	public boolean confirmSaveChanges() {
		// Show a yes/no/cancel dialog
		int answer = JOptionPane.showConfirmDialog(
				this,
				ShoppingList.getString("saveModQuestion"),
				ShoppingList.getString("saveModTitle"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// true means the caller may go on. No discards the changes, and Yes counts only if the
		// save succeeded. Cancel and closing the dialog both return false.
		switch(answer) {
		case JOptionPane.CANCEL_OPTION:
			return false;
		case JOptionPane.CLOSED_OPTION:
			return false;
		case JOptionPane.NO_OPTION:
			return true;
		case JOptionPane.YES_OPTION:
			return saveFile();
		default: // Can't get here.
			return false;
		}
	}
	
	/**
	 * Reload the template from file.
	 * Asks for confirmation if the list in the tree has been modified.
	 * @return <code>true</code> if the template is reloaded,
	 * <code>false</code> otherwise.
	 */
	public boolean confirmReload() {
		// When the list is unmodified, the reload happens without any prompt.
		if(modified) {
			if (confirmSaveChanges()) {
				return reloadTemplate();
			}
			return false;
		}
		else {
			return reloadTemplate();
		}
	}

	/**
	 * Reload the template from file.
	 */
	private boolean reloadTemplate() {
		try {
			TemplateStore newTemplate = TemplateStore.openTemplate(filePath);
			// On a null template, the current template and tree stay as they were.
			if (newTemplate == null) {
				JOptionPane.showMessageDialog(this, ShoppingList.getString("templateTrialOverWarning"));
				return false;
			}
			// Replace the old template with the new one
			template = newTemplate;
			// The file manager gets the new template before the tree does, so a later save writes
			// what is displayed.
			fileManager.setNewData(template);
			// Change the data displayed by the tree
			DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
			treeModel.setRoot(template.getTemplate());
			// Reset modified flag
			setModified(false);
			updateTitle();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, ShoppingList.getString("readTemplateFailedWarning"));
			return false;
		}
	}
	
	/**
	 * Confirms opening a file with the proper options.
	 */
	public void confirmOpenFile() {
		if(modified) {
			if (confirmSaveChanges()) {
				loadFile();
			}
		}
		else {
			loadFile();
		}
	}

	/**
	 * Read a file and display the contents.
	 */
	private void loadFile() {
		// Codes 0 and 1 replace the displayed data, 1 after a warning. Codes 2, 3 and 4, and any
		// other value, return early and leave the template, tree and modified flag untouched.
		switch(fileManager.open()) {
		case 2: // Nothing opened
			return;
		case 0: // No problem
			break;
		case 1: // Loaded, but incomplete
			JOptionPane.showMessageDialog(this, ShoppingList.getString("fileLoadIncompleteWarning"), ShoppingList.getString("fileLoadIncompleteTitle"), JOptionPane.WARNING_MESSAGE);
			break;
		case 3: // Open failed
			JOptionPane.showMessageDialog(this, ShoppingList.getString("openFailedWarning"), ShoppingList.getString("openFailedTitle"), JOptionPane.WARNING_MESSAGE);
			return;
		case 4: // Trial over
			JOptionPane.showMessageDialog(this, ShoppingList.getString("fileTrialOverWarning"), ShoppingList.getString("openFailedTitle"), JOptionPane.WARNING_MESSAGE);
			return;
		default:
			return;
		}
		// The template is taken from the file manager only after an open that returned 0 or 1.
		template = fileManager.getData();
		// Change the data displayed by the tree
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		treeModel.setRoot(template.getTemplate());
		// Reset modified flag
		setModified(false);
		updateTitle();
	}

	/**
	 * Save contents of the tree to a file of the same name.
	 * @return <code>true</code> if the file is saved,
	 * <code>false</code> otherwise.
	 */
	public boolean saveFile() {
		// Only code 0 clears the modified flag. Code 1 returns false without a message, so
		// confirmSaveChanges reports the file as unsaved and the caller stops.
		switch(fileManager.save()) {
		case 0: // Reset modified flag and exit
			setModified(false);
			updateTitle();
			return true;
		case 1: // Exit
			return false;
		case 2: // Save failed
			JOptionPane.showMessageDialog(this, ShoppingList.getString("fileSaveFailedWarning"), ShoppingList.getString("fileSaveFailedTitle"), JOptionPane.WARNING_MESSAGE);
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * Save contents of the tree to a specified file.
	 * The newly selected filename becomes the current one.
	 * @return <code>true</code> if the file is saved,
	 * <code>false</code> otherwise.
	 */
	public boolean saveFileAs() {
		// Same result codes as saveFile.
		switch(fileManager.saveAs()) {
		case 0: // Reset modified flag and exit
			setModified(false);
			updateTitle();
			return true;
		case 1: // Exit
			return false;
		case 2: // Save failed
			JOptionPane.showMessageDialog(this, ShoppingList.getString("fileSaveFailedWarning"), ShoppingList.getString("fileSaveFailedTitle"), JOptionPane.WARNING_MESSAGE);
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * Set the state of the <code>modified</code> flag.
	 * @param modified
	 */
	protected void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * If the tree is being edited, leave editing mode.
	 */
	protected void stopEditing() {
		// cancelEditing discards the value in the editor rather than committing it.
		if (tree != null && tree.isEditing()) {
			tree.transferFocusUpCycle();
			tree.cancelEditing();
		}
	}

	/**
	 * Reset all nodes in the tree and repaint it.
	 */
	public void refreshTree() {
		// Reset calculations on all nodes in the tree
		ShoppingListNode root = template.getTemplate();
		// Only a repaint follows and no model event is fired, so structural changes need refresh
		// instead.
		root.reset();
		tree.repaint();
	}

	/**
	 * Create a tree suitable for printing.
	 * The tree will not display the root or any handles.
	 * @param pageFormat The page format to use to set the width to use for the tree.
	 * @return a printable representation of the tree's contents.
	 */
	public JTree createPrintTree(PageFormat pageFormat) {
		// This tree is separate from the one on screen but shares its nodes. PrintTreeModel shows
		// only checked items and marked lists.
		JTree printTree = new JTree();
		printTree.setRootVisible(false);
		printTree.setShowsRootHandles(false);
		printTree.setRowHeight(0);
		PrintTreeModel treeModel = new PrintTreeModel(template.getTemplate());
		treeModel.setAsksAllowsChildren(true);
		printTree.setModel(treeModel);
		// Calculate the indentation of child nodes.
		int nodeIndentation = ((BasicTreeUI)printTree.getUI()).getRightChildIndent() + ((BasicTreeUI)printTree.getUI()).getLeftChildIndent();
		// Set the node rendering
		int printWidth;
		// The imageable width is rounded down, for example 451.9 gives 451. Without a page format,
		// the window width setting is used.
		if (pageFormat != null) {
			printWidth = (int)Math.floor(pageFormat.getImageableWidth());
		}
		else {
			printWidth = Integer.parseInt(ShoppingList.getSetting("windowWidth"));
		}
		// With the root hidden, every level moves one step left. Titles lose one indentation and
		// items two, and notes use the full width.
		NodeLabelPanel subtitlePanel = new NodeLabelPanel(" ", true, 5, printWidth - nodeIndentation);
		// Color.decode and Integer.parseInt throw NumberFormatException if these settings do not
		// hold numbers.
		Color textForeground = Color.decode(ShoppingList.getSetting("textColor"));
		subtitlePanel.setLabelFont(
				DesktopUtils.createFont(
						ShoppingList.getSetting("subtitleFontFamily"),
						Integer.parseInt(ShoppingList.getSetting("subtitleFontStyle")),
						Integer.parseInt(ShoppingList.getSetting("subtitleFontSize"))
				)
		);
		subtitlePanel.setLabelColor(textForeground);
		printTree.setCellRenderer(new ShoppingTreeCellRenderer(
						new ListItemPanel(" ", " ", printWidth - 2*nodeIndentation), // Item renderer
						subtitlePanel, // List title renderer
						new CommentPanel(" ", printWidth) // User note renderer
		));

		return printTree;
	}
	
	/**
	 * Create a component that can be printed. 
	 * @param pageFormat The page format to use to set the width to use for the tree.
	 * @return a PrintableListPane containing a representation of the tree and any user comments
	 * that were put in the file.
	 */
	public PrintableListPane createPrintable(PageFormat pageFormat) {
		CommentPanel commentPanel = null;
		// The comment panel is built only when the setting is exactly "true"; otherwise null is
		// passed on.
		if (ShoppingList.getSetting("isComment").equals("true")) {
			int printWidth;
			if (pageFormat != null) {
				printWidth = (int)Math.floor(pageFormat.getImageableWidth());
			}
			else {
				printWidth = Integer.parseInt(ShoppingList.getSetting("windowWidth"));
			}
			commentPanel = new CommentPanel(template.getTemplate().getNote(), printWidth);
		}
		return new PrintableListPane(createPrintTree(pageFormat), pageFormat, commentPanel, ShoppingList.getSetting("isCommentTop").equals("true"));
	}
	
	/**
	 * Switches the model's index mapping. findFirstPath and findNextPath check isFiltered at every
	 * step, so they follow whichever mode is current.
	 */
	public void setFilterEnabled(boolean enabled) {
		((UndoableTreeModel)tree.getModel()).setIndexMapped(enabled);
	}
	
	/**
	 * Report whether the present tree model is a filtered model.
	 * @return <code>true</code> if the present model filters node.
	 */
	public boolean isFiltered() {
		return ((UndoableTreeModel)tree.getModel()).isIndexMapped();
	}
	
	/**
	 * Create a representation of the tree's contents suitable for emails.
	 * @return a ListWriter.
	 */
	public ListWriter createEmail() {
		return new ListWriter(template.getTemplate(), Integer.parseInt(ShoppingList.getSetting("emailWidth"))); 
	}
	
	/**
	 * Confirm application exit.
	 * @return <code>false</code> if the user chooses to save the file and then exit
	 * but the file is not saved, for any reason.
	 * @return <code>true</code> if the document can be properly closed.
	 */
	public boolean canClose() {
		if(modified) {
			return confirmSaveChanges();
		}
		else {
			return true;
		}
	}
	
	/**
	 * Create the template editor for this list's template.
	 * @param helpAction The help action of the editor's toolbar.
	 * @return a ShoppingTreePane editing this list's template.
	 */
	public ShoppingTreePane createTemplateEditor(Action helpAction) {
		return new ShoppingTreePane(frame, this, helpAction);
	}
	
	/**
	 * Show the recipe manager for the template.
	 */
	public void showRecipeManager() {
		if (new RecipeManagerDialog(frame, template.getTemplate()).ingredientsAdded)
			setModified(true);
	}
	
	/**
	 * Update the window title to reflect the loaded file name.
	 */
	public void updateTitle() {
		frame.setTitle(ShoppingList.appName + " - " + fileManager.getFileName());
	}

	/**
	 * Find the first non-empty item list in the tree.
	 * @param foundPath an array of three TreeNodes the input parameter
	 * to be updated if a non-empty list is found.
	 * @return <code>true</code> if a non-empty list is found;
	 * <code>false</code> otherwise.
	 */
	public boolean findFirstPath(TreeNode[] foundPath) {
		// Loop through all categories
		ShoppingListNode root = template.getTemplate();
		// foundPath must have at least three slots and holds root, list and item on success; on
		// false it is left unchanged. In filtered mode, lists are counted and reached through
		// their visible positions.
		int categoryNumber;
		if(isFiltered()) {
			categoryNumber = root.countVisibleGroups();
		}
		else {
			categoryNumber = root.getChildCount();
		}
		for(int i = 0; i < categoryNumber; i++) {
			if(isFiltered()) {
				ItemList itemList = (ItemList) root.getChildAt(root.getGroupIndexAt(i));
				// Select first item all the items in he category
				if(itemList.countVisible() > 0) { // Make sure list is not empty
					// Put mouse cursor on first item
					foundPath[0] = root; // Category node
					foundPath[1] = itemList; // List node
					foundPath[2] = itemList.getChildAt(itemList.visibleToChildIndex(0)); // Item node
					return true;
				}
			}
			else {
				ItemList itemList = (ItemList) root.getChildAt(i);
				// Select first item all the items in he category
				if(itemList.getChildCount() > 0) { // Make sure list is not empty
					// Put mouse cursor on first item
					foundPath[0] = root; // Category node
					foundPath[1] = itemList; // List node
					foundPath[2] = itemList.getChildAt(0); // Item node
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Find the next  non-empty list in the category branch following
	 * the current selection.
	 * If the current list in the last non-empty list of the category,
	 * the first non-empty list in the next category is found.
	 * @param foundPath an array of three TreeNodes the input parameter
	 * to be updated if a non-empty list is found.
	 */
	public void findNextPath(TreeNode[] foundPath) {
		// foundPath must hold the root, a list and an item of that list. In filtered mode a hidden
		// current item maps to -1, so the next position is 0 and the first visible item is taken.
		int nextChildIndex = foundPath[1].getIndex(foundPath[2]);
		int lastChildIndex;
		if(isFiltered()) {
			lastChildIndex = ((ItemList) foundPath[1]).countVisible() - 1;
			nextChildIndex = ((ItemList) foundPath[1]).childToVisibleIndex(nextChildIndex) + 1;
		}
		else {
			lastChildIndex = foundPath[1].getChildCount() - 1;
			nextChildIndex++;
		}
		// Past the last item of this list, so move on to the following lists.
		if(nextChildIndex >= lastChildIndex + 1) { // Evaluate if we have reached the end of the list
			// We have reached the end of this category.
			// Select the first item list in the next category.
			boolean nextHasBeenFound = false;
			// Each pass moves foundPath[1] one list further, so getIndex on the next pass starts
			// from there, and empty lists are skipped. The loop ends on a non-empty list or by
			// wrapping to the first one.
			while(!nextHasBeenFound) {
				int nextCategoryIndex = foundPath[0].getIndex(foundPath[1]);
				int lastCategoryIndex;
				if(isFiltered()) {
					nextCategoryIndex = ((ShoppingListNode) foundPath[0]).getVisibleIndex(nextCategoryIndex);
					lastCategoryIndex = ((ShoppingListNode) foundPath[0]).countVisibleGroups() - 1;
				}
				else {
					lastCategoryIndex = foundPath[0].getChildCount() - 1;
				}
				// With 5 lists the last index is 4: from list 3 the next list is 4, and from list
				// 4 the search wraps to the first list.
				if(nextCategoryIndex < lastCategoryIndex) {
					// Found the next category. Put mouse ont the first item.
					// Skip empty categories, if there are any.
					if(isFiltered()) {
						foundPath[1] = foundPath[0].getChildAt(((ShoppingListNode) foundPath[0]).getGroupIndexAt(nextCategoryIndex+1)); // List node
						if(((ItemList)foundPath[1]).countVisible() > 0) { // Select the next, non-empty, item list
							foundPath[2] = foundPath[1].getChildAt(((ItemList) foundPath[1]).visibleToChildIndex(0)); // Item node
							nextHasBeenFound = true;
						}
					}
					else {
						foundPath[1] = foundPath[0].getChildAt(nextCategoryIndex+1); // List node
						if(foundPath[1].getChildCount() > 0) { // Select the next, non-empty, item list
							foundPath[2] = foundPath[1].getChildAt(0); // Item node
							nextHasBeenFound = true;
						}
					}
				}
				else {
					// Return to the first item in the first non-empty list.
					findFirstPath(foundPath);
					nextHasBeenFound = true;
				}
			}
		}
		else { // Select the next item in this category
			if(isFiltered()) {
				foundPath[2] = foundPath[1].getChildAt(((ItemList)foundPath[1]).visibleToChildIndex(nextChildIndex));
			}
			else {
				foundPath[2] = foundPath[1].getChildAt(nextChildIndex);
			}
		}
	}
	
	/**
	 * Search the tree for an item containing a string and
	 * select that item.
	 * This method will search sequentially following the current selection.
	 * When reaching the end of the tree, it will continue at the
	 * beginning of the tree.
	 * The search string is case insensitive.
	 * @return <code>true</code> if the string is found,
	 * <code>false</code> otherwise.
	 */
	public boolean search(String pattern) {
		// Each word becomes a regex that must match the whole lower-cased name. Text is quoted
		// literally, a * matches any run of characters, and \b anchors both ends at word
		// boundaries. For example, "mil*" becomes ".*?\b\Qmil\E.*?\Q\E\b.*", which matches "whole
		// milk". Every word must match, in any order.
		Vector<String> searchResults = new Vector<String>();
		// Split pattern around white spaces
		String[] words = pattern.split("\\s+");
		// Translate each word to a regular expression
		for(int i = 0; i < words.length; i++) {
			// Append a placeholder character, removed again below
			words[i] = words[i] + "x";
			// Change *'s to .*?'s outside the quoted text
			words[i] = words[i].toLowerCase().replaceAll("\\*", "\\\\E.*?\\\\Q");
			// Add matching spaces at beginning and end of sub-pattern then start and end of entire string
			words[i] =".*?" + "\\b\\Q" + words[i].substring(0, words[i].length()-1) + "\\E\\b.*";
		}
		ShoppingListNode root = template.getTemplate();
		// Spatial bookmarks
		TreeNode startNode = null;
		boolean fullPathNodesFound = true;
		// Pick a start node to begin from
		TreeNode[] foundPath;
		TreePath selectedPath = tree.getSelectionPath();
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		// getPathToRoot gives root, list and item, so foundPath[2] is the selected item.
		if (selectedPath != null && selectedPath.getLastPathComponent() instanceof ItemNode) { // Continue from current selection
			foundPath = treeModel.getPathToRoot((TreeNode)selectedPath.getLastPathComponent());
			ItemNode selectedItem = (ItemNode)foundPath[2];
			// In filtered mode a bought, unedited item is about to be hidden, so the search
			// restarts from the first item instead of stepping from it.
			if(isFiltered() && !selectedItem.isEdited() && selectedItem.isBought()) {
				// The current selection is about to disappear
				foundPath = new TreeNode[3];
				fullPathNodesFound = findFirstPath(foundPath); // Pick a start node
			}
			else {
				findNextPath(foundPath); // Pick next node to start from
			}
		}
		else { // Start from beginning
			foundPath = new TreeNode[3];
			fullPathNodesFound = findFirstPath(foundPath); // Pick a start node
		}
		// The first candidate marks where the search stops. Once findNextPath wraps back to it,
		// every item has been tested once, including the previous selection.
		if (fullPathNodesFound) { // Found start item
			// Set loop exit condition
			startNode = foundPath[2];
		}
		// Search sequentially from the start point
		boolean foundItem = false;
		while (fullPathNodesFound && !foundItem) { // Search loop
			// Search begins anew at beginning of each item's name
			foundItem = true;
			for(int i = 0; i < words.length; i++) {
				// Names are lower-cased like the patterns, which makes the search case
				// insensitive. The third path element is assumed to be an ItemNode.
				if (!((ItemNode)foundPath[2]).getName().toLowerCase().matches(words[i])) {
					foundItem = false;
					break;
				}
			}
			if (foundItem) {
				// Ensure the item is visible in the tree and mark it
				selectedPath = new TreePath(foundPath);
				tree.setSelectionPath(selectedPath);
				tree.scrollPathToVisible(selectedPath);
			}
			else {
				// Find next candidate item
				findNextPath(foundPath);
				if(foundPath[2] == startNode) { // Done searching
					fullPathNodesFound = false;
				}
			}
		}
		return foundItem;
	}
	
	/**
	 * If the data changed under the tree, the tree model must be updated.
	 */
	public void refresh() {
		// An open editor is closed first so it is not left on a node that the reload replaces.
		stopEditing();
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		// reload keeps the same root; setRoot is needed when the template holds a new root object.
		if (template.getTemplate() == treeModel.getRoot()) {
			// Same root: reload the model
			treeModel.reload();
		}
		else {
			// New root: set it on the model
			treeModel.setRoot(template.getTemplate());
		}
	}
	
	/**
	 * @return The template associated with this tree
	 */
	protected TemplateStore getTemplate() {
		return template;
	}

	/*
	 * Implement cell editing listener methods.
	 */
	public void editingCanceled(ChangeEvent e) {
		// Cancelling an edit also marks the list as modified, so it is offered for saving.
		setModified(true);
	}

	public void editingStopped(ChangeEvent e) {
		setModified(true);
	}
}
