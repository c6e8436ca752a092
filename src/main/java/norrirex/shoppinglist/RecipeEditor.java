package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The editing view for recipes. It has a left part with a tree browser of market products and
 * a right part with list editor with other information, like title and number of persons.
 */
public class RecipeEditor extends JSplitPane implements TreeSelectionListener {
	public static final Color selectionColor = Color.blue;
	
	private Recipe recipe;
	private JLabel titleLabel;
	private JLabel personsLabel;
	private JTextField titleField;
	private JTextField personsField;
	private JTree ingredientTree;
	
	/**
	 * Product browser shown on the left; ingredientTree holds the recipe's own items.
	 */
	private JTree productTree = null;
	private GridPanel ingredientPanel; // contains special widgets
	
	private int width;
	private Vector listeners = new Vector();

	private ItemCellRenderer ingredientRenderer = null;
	private RecipeTreeCellEditor ingredientEditor = null;

	private ShoppingTreeCellRenderer productRenderer = null;
	
	public RecipeEditor(int width) {
		super(JSplitPane.HORIZONTAL_SPLIT);

		this.width = width;
		initComponents();
	}
	
	private void initComponents() {
		ingredientPanel = new GridPanel();
		titleLabel = new JLabel(ShoppingList.getString("recipeTitlePrompt"), SwingConstants.RIGHT);
		titleField = new FixedWidthTextField("",200);
		personsLabel = new JLabel(ShoppingList.getString("nbPersonsPrompt"), SwingConstants.RIGHT);
		personsField = new FixedWidthTextField("4",60);
		personsField.setInputVerifier(new NumberFieldVerifier());
		ingredientTree = new JTree();

		// Must run before setLeftComponent below, which wraps productTree.
		initProductTree();
	    
	    ingredientPanel.addComponent(titleLabel, 0, 0, 1, 1, 4, 4,
	    		0.0, 0.0, 1);
	    ingredientPanel.addComponentWithAnchor(titleField, 1, 0, 1, 1, 4, 4,
	    		0.0, 0.0, 0, GridBagConstraints.WEST);
	    ingredientPanel.addComponent(personsLabel, 0, 1, 1, 1, 4, 4,
	    		0.0, 0.0, 1);
	    ingredientPanel.addComponentWithAnchor(personsField, 1, 1, 1, 1, 4, 4,
	    		0.0, 0.0, 0, GridBagConstraints.WEST);
	    // Placeholder; rebuildIngredientTree removes it and adds a new tree at the same cell
	    // (0,2).
	    ingredientPanel.addComponentWithAnchor(ingredientTree, 0, 2, 2, 1, 4, 4, 
	    		0.0, 0.0, 0, GridBagConstraints.NORTH);
	    // Empty filler with vertical weight 1.0 takes the spare height, so the rows above stay at
	    // the top.
	    ingredientPanel.addComponent(new JPanel(), 0, 3, 2, 1, 0, 0,
	    		0.0, 1.0, 1);
 	    
	    setLeftComponent(new JScrollPane(productTree) {
    		//set correct width for main scrolled panel
    	    public Dimension getMinimumSize() {
    	    	int indent = ((BasicTreeUI) productTree.getUI()).getRightChildIndent()+((BasicTreeUI) productTree.getUI()).getLeftChildIndent();
    	    	// Minimum width is fixed at 200; height follows the preferred height.
    	    	return new Dimension(200,super.getPreferredSize().height);
    	    }
    	    });
	    setRightComponent(new JScrollPane(ingredientPanel));
	}
	
	private void initProductTree() {
		productTree = new JTree();
		productTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		productTree.addTreeSelectionListener(this);
		productTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click on a product node inserts it; clicks on categories or empty space
				// (null path) are ignored.
				if (e.getClickCount()==2) {
					Point p=e.getPoint();
					TreePath path = productTree.getPathForLocation(p.x, p.y);
					if (path != null && path.getLastPathComponent() instanceof ItemNode) {
						insertItem((ItemNode) path.getLastPathComponent());
					}
				}
			}
		});
		productTree.setEditable(false);
		productTree.setRootVisible(false);
		productTree.setShowsRootHandles(true);
		// Row height 0 lets the renderer size each row.
		productTree.setRowHeight(0);
		UndoableTreeModel treeModel=new UndoableTreeModel(productTree,null); 
		treeModel.setIndexMapped(false);
		// With asksAllowsChildren, a node is a leaf only when it disallows children, so an empty
		// category still shows as a folder.
		treeModel.setAsksAllowsChildren(true);
		productTree.setModel(treeModel);
		productRenderer = new ShoppingTreeCellRenderer(new NodeLabel(" "), new NodeTitleLabel(" "), new ScrollingCommentPanel(" ",1,false));
		productTree.setCellRenderer(productRenderer);
		productTree.setOpaque(false);
	}

	/**
	 * Loads the contents of a recipe into this editor and displays it.
	 * It transfers the recipe title, number of persons and items into a special table.
	 */
	public void setRecipe(Recipe recipe) {
		this.recipe=recipe;
		refresh();
	}
	
	/**
	 * Does nothing while no recipe is loaded.
	 */
	protected void refresh() {
		if (recipe!=null) {
			// Focus leaves the tree and any open cell edit is cancelled, so its typed text is
			// discarded before the fields are reloaded.
			ingredientTree.transferFocusUpCycle();
			stopEditing();
			
			titleField.setText(recipe.getName());
			personsField.setText(String.valueOf(recipe.getColumnCount()));
			rebuildIngredientTree();
			collapseSubtrees();
		}
	}

	/**
	 * Rebuilds the tree containing the recipe items, since it might not react very well when we edit
	 * items.
	 */
	protected void rebuildIngredientTree() {
		// The tree is replaced, not updated: the old one is removed and a new one built from
		// recipe.getItems() goes into the same cell.
		invalidate();

		ingredientPanel.remove(ingredientTree);
    	
		// new JTree(Vector) hides its root, so row i is element i of recipe.getItems() while each
		// item takes one row; the insert and move methods rely on this.
		ingredientTree = new JTree(recipe.getItems());
		ingredientTree.setComponentPopupMenu(getComponentPopupMenu());

		ingredientTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ingredientTree.setRowHeight(0);
		ingredientTree.setEditable(true);
	    ingredientTree.setOpaque(false);
	    ingredientTree.addTreeSelectionListener(this);

	    // Renderer and editor are built once, on the first rebuild, and reused by every later
	    // tree. Width 500 with indents 7+13 gives panels 500-2*20 = 460 wide.
	    if (ingredientRenderer == null) {
	    	int indent = ((BasicTreeUI) ingredientTree.getUI()).getRightChildIndent()+((BasicTreeUI) ingredientTree.getUI()).getLeftChildIndent();
	    	ingredientRenderer = new ItemCellRenderer(new IngredientRowPanel("",0.0,"","",true,selectionColor,width-2*indent), 
	    			new PopupPanel("",width-2*indent,true));
	    	ingredientEditor = new RecipeTreeCellEditor(new IngredientRowPanel("",0.0,"","",true,selectionColor,width-2*indent), 
	    			new PopupPanel("",width-2*indent,true));
	    }
	    ingredientTree.setCellRenderer(ingredientRenderer);
	    ingredientTree.setCellEditor(ingredientEditor);	    
	    ingredientPanel.addComponentWithAnchor(ingredientTree, 0, 2, 2, 1, 4, 4, 
	    		0.0, 0.0, 0, GridBagConstraints.NORTH);
		((DefaultTreeModel) productTree.getModel()).setRoot(recipe.getCatalog());
		validate();
	}
	
	/**
	 * Collapses all items in tree. This is useful when refreshing, since most of the time is spent working
	 * with shopping items rather than with one of the items.
	 */
	public void collapseSubtrees() {
		// Only first-level children are collapsed; each path is root plus one child.
		Object[] path = new Object[2];
		path[0] = recipe.getCatalog();
		DefaultTreeModel model = (DefaultTreeModel)productTree.getModel();
		for (int i=0;i<model.getChildCount(path[0]);i++) {
			path[1] = model.getChild(path[0], i);
			productTree.collapsePath(new TreePath(path));
		}
	}

	protected void stopEditing() {
		if (ingredientTree!=null && ingredientTree.isEditing())
			ingredientTree.cancelEditing();
	}

	/**
	 * Writes the title and number of persons back into the recipe.
	 */
	protected void saveRecipe() {
		if (recipe!=null) {
			ingredientTree.transferFocusUpCycle();
			stopEditing();

			recipe.setName(titleField.getText());
			// A non-numeric persons count falls back to 4, the field's initial value.
			try { recipe.setColumnCount(Integer.parseInt(personsField.getText())); }
			catch (NumberFormatException e) {
				recipe.setColumnCount(4);
			}
		}
	}
	
	public void addListener(EditControlsListener listener) {
        listeners.add(listener);
	}
	
	protected void notifySelectionChanged() {
		for (Enumeration iter = listeners.elements(); iter.hasMoreElements() ; ) {
            ((EditControlsListener) iter.nextElement()).refreshControls();
        }
	}

	protected void notifyItemState() {
		boolean hasItem = hasItemSelected();
		for (Enumeration iter = listeners.elements(); iter.hasMoreElements() ; ) {
            ((EditControlsListener) iter.nextElement()).setAddItemEnabled(hasItem);
        }
	}

	/**
	 * A selection in the ingredient list calls refreshControls(); one in the product browser calls
	 * setAddItemEnabled(hasItem).
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (e.getSource()==ingredientTree) {
			notifySelectionChanged();
		}
		else 
			notifyItemState();
	}
	
	/**
	 * Creates a new, empty editing row in ingredients list.
	 */
	public void addBlankLine() {
		ingredientTree.transferFocusUpCycle();
		stopEditing();

		int pos;
		TreePath selectionPath = ingredientTree.getSelectionPath();

		if (selectionPath != null) {
			((DefaultMutableTreeNode) ingredientTree.getSelectionPath().getLastPathComponent()).getUserObject();
			// The new blank row goes right after the selected row.
			pos = ingredientTree.getRowForPath(selectionPath)+1;
			recipe.getItems().add(pos, new StringBuffer(""));
			}
		else {
			pos=recipe.getItems().size();
			recipe.getItems().add(pos,new StringBuffer(""));
		}

		rebuildIngredientTree();
		// The path is looked up in the rebuilt tree, since the old tree was discarded.
		ingredientTree.startEditingAtPath(ingredientTree.getPathForRow(pos));
	}

	public void addItemFromSelection() {
		// Requires a selected node in productTree that is an ItemNode; hasItemSelected() tests
		// this.
		insertItem((ItemNode) productTree.getSelectionPath().getLastPathComponent());
	}

	/** 
	 * Inserts an item in ingredients list. If no row is selected, item is appended at the end. 
	 */
	public void insertItem(ItemNode productNode) {
		ingredientTree.transferFocusUpCycle();
		stopEditing();

		int pos;
		TreePath selectionPath = ingredientTree.getSelectionPath();

        if (selectionPath != null) {
        	Object item = ((DefaultMutableTreeNode) ingredientTree.getSelectionPath().getLastPathComponent()).getUserObject();
        	if (item instanceof ListItem) {
        		ListItem listItem = (ListItem) item;
        		// A missing item is filled in place with the product, so no row is added and pos
        		// stays on that row.
        		if (listItem.isMissing()) {
        			listItem.setProduct(productNode);
        			pos=ingredientTree.getRowForPath(selectionPath);
        		}
        		else {
        			pos = ingredientTree.getRowForPath(selectionPath)+1;
        			recipe.getItems().add(pos, new ListItem(recipe,productNode));
        		}
        	}
        	else {
        		pos = ingredientTree.getRowForPath(selectionPath)+1;
        		recipe.getItems().add(pos, new ListItem(recipe,productNode));
        	}
        }
        else {
        	// With no selection the item is appended.
        	pos=recipe.getItems().size();
        	recipe.getItems().add(pos, new ListItem(recipe,productNode));
        }

        rebuildIngredientTree();
		ingredientTree.startEditingAtPath(ingredientTree.getPathForRow(pos));
	}

	
	public void deleteItem() {
		ingredientTree.transferFocusUpCycle();
		stopEditing();
		
		// Requires a selected row. Vector.remove(Object) drops the first element equal to item.
		Object item = ((DefaultMutableTreeNode) ingredientTree.getSelectionPath().getLastPathComponent()).getUserObject();
		recipe.getItems().remove(item);
		
		rebuildIngredientTree();
		notifySelectionChanged();
	}
	
	/** 
	 * Moves selected item one row up.
	 */
	public void moveItemUp() {
		// Requires a selected row other than the first, since pos-1 must be at least 0;
		// getSelectionState returns 2 for the first row. Example: row 3 is removed and re-added at
		// index 2, and row 2 is selected.
		ingredientTree.transferFocusUpCycle();
		stopEditing();

		int oldPos;
		TreePath selectionPath = ingredientTree.getSelectionPath();
		oldPos=ingredientTree.getSelectionRows()[0];
		Object item = ((DefaultMutableTreeNode) selectionPath.getLastPathComponent()).getUserObject();
		int pos=ingredientTree.getRowForPath(selectionPath);
		recipe.getItems().remove(item);
		recipe.getItems().add(pos-1, item);
				
		rebuildIngredientTree();
		ingredientTree.setSelectionRow(oldPos-1);
	}

	/** 
	 * Moves selected item one row down.
	 */
	public void moveItemDown() {
		ingredientTree.transferFocusUpCycle();
		stopEditing();

		int oldPos;
		TreePath selectionPath = ingredientTree.getSelectionPath();
		oldPos=ingredientTree.getSelectionRows()[0];
		
		Object item = ((DefaultMutableTreeNode) selectionPath.getLastPathComponent()).getUserObject();
		int pos=ingredientTree.getRowForPath(selectionPath);
		recipe.getItems().remove(item);	
		// After the removal the list is one shorter, so index pos+1 lands one below; requires a
		// selected row other than the last.
		recipe.getItems().add(pos+1,item);
		
		rebuildIngredientTree();
		ingredientTree.setSelectionRow(oldPos+1);
	}

	
	public boolean hasItemSelected() {
		TreePath treePath = productTree.getSelectionPath();
        if (treePath==null || !(treePath.getLastPathComponent() instanceof ItemNode)) {
        	return false;
        }
		return true;
	}

	/**
	 * Get info about position in ingredients list to help put menu items in correct state.
	 */
	public int getSelectionState() {
		// Codes: 0 nothing selected, 1 when the list holds exactly one item, 2 first row, 4 last
		// row, 3 any other row.
		int[] selectedRow = ingredientTree.getSelectionRows();
		if (selectedRow == null || selectedRow.length==0) 
			return 0;
		if (recipe.getItems().size()==1)
			return 1; else
		{
			if (selectedRow[0]==0)
				return 2; else
			if (selectedRow[0]==recipe.getItems().size()-1)
				return 4; else
				return 3;
		}
	}
}
