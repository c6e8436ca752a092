/*
 * Shows a recipe scaled to a chosen number of persons: a title, a person count field with a
 * calculate button, and the recipe's items in a tree. refresh resets the count to the
 * defaultNbPersons setting, rescales every ListItem through calculateAmounts and then installs the
 * items as the tree model; the button and the Enter key both rerun the scaling. appendRecipeName
 * copies checked ingredients into their product nodes as edited items with a comment tagged by the
 * recipe name. Each public action first cancels any open cell edit, discarding its input.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;

/**
 * The view for recipes. It has on the upper part the title of the recipe, the number of persons and a calculate button,
 * and on the lower part the ingredients for all the persons with the calculated quantities.
 */
public class RecipeResultPane extends JScrollPane {
	private Recipe recipe;
	private JLabel titleLabel;
	private JTree ingredientTree;
	
	private JLabel personsLabel;
	private JTextField personsField;
	private JButton calculateButton;
	private GridPanel panel; // contains special widgets
	
	private int width;
	
	private ItemCellRenderer ingredientRenderer = null;
	private RecipeTreeCellEditor ingredientEditor = null;

	public RecipeResultPane(int width) {
		super();
		this.width=width;
		initComponents();
	}
	
	private void initComponents() {
		panel = new GridPanel();
		titleLabel = new JLabel("<HTML><H2> </H2><HTML>", SwingConstants.CENTER);
		personsLabel = new JLabel(ShoppingList.getString("nbPersonsPrompt"), SwingConstants.RIGHT);
		personsField = new FixedWidthTextField(ShoppingList.getSetting("defaultNbPersons"),60);
		personsField.setInputVerifier(new NumberFieldVerifier());
		calculateButton = new JButton(ShoppingList.getString("calculateButton"));
		calculateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				calculateAmounts();
			}
		});
		KeyStroke enterKeyStroke = KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0);
		// Enter in the person field clicks the button, so it takes the same path as a mouse click.
		personsField.getInputMap().put (enterKeyStroke, "calculate");
		personsField.getActionMap().put ("calculate", new AbstractAction () {
			public void actionPerformed (ActionEvent e) {
				calculateButton.doClick(); 
		  }
		});
		ingredientTree = new JTree();
	    ingredientTree.setRowHeight(0);
	    ingredientTree.setEditable(true);
	    ingredientTree.setOpaque(false);
	    ingredientTree.setRootVisible(false);

	    if (ingredientRenderer == null) {
	    	int indent = ((BasicTreeUI) ingredientTree.getUI()).getRightChildIndent()+((BasicTreeUI) ingredientTree.getUI()).getLeftChildIndent();
	    	// Cells are narrowed by twice the summed child indents; for example, a width of 500
	    	// with indents summing to 20 gives 460.
	    	ingredientRenderer = new ItemCellRenderer(new ItemPanel("",0.0,"","",true,width-2*indent), 
	    			new PopupPanel("",width-2*indent, false));
	    	ingredientEditor = new RecipeTreeCellEditor(new ItemPanel("",0.0,"","",true,width-2*indent), 
	    			new PopupPanel("",width-2*indent, false));
	    }
	    ingredientTree.setCellRenderer(ingredientRenderer);
	    ingredientTree.setCellEditor(ingredientEditor);	    

	    panel.addComponent(titleLabel, 0, 0, 3, 1, 4, 4,
	    		0.0, 0.0, 1);
	    panel.addComponent(personsLabel, 0, 1, 1, 1, 4, 4,
	    		1.0, 0.0, 1);
	    panel.addComponent(personsField, 1, 1, 1, 1, 4, 4,
	    		0.0, 0.0, 0);
	    panel.addComponent(calculateButton, 2, 1, 1, 1, 4, 4,
	    		0.0, 0.0, 0);
	    panel.addComponentWithAnchor(ingredientTree, 0, 2, 3, 1, 4, 4, 
	    		1.0, 1.0, 0, GridBagConstraints.NORTH);
 	    
	    setViewportView(panel);
	}

	/**
	 * Loads the contents of a recipe into this view and displays it.
	 * It transfers the recipe title, number of persons and items into a special table.
	 */
	public void setRecipe(Recipe recipe) {
		this.recipe=recipe;
		refresh();
	}
	
	protected void stopEditing() {
		if (ingredientTree!=null && ingredientTree.isEditing())
			ingredientTree.cancelEditing();
	}
	
	protected void refresh() {
		// Editing is stopped even without a recipe; cancelEditing discards the pending cell value
		// instead of committing it.
		ingredientTree.transferFocusUpCycle();
		stopEditing();
		if (recipe!=null) {
			titleLabel.setText("<HTML><H2>"+recipe.getName()+"</H2></HTML>");
			personsField.setText(ShoppingList.getSetting("defaultNbPersons"));
			// Scaling runs before the new model is set, so the tree first shows items whose
			// amounts already match the default count.
			calculateAmounts();
			ingredientTree.setModel(new DefaultTreeModel(new VectorTreeNode(recipe.getItems())));
		}
	}

	/**
	 * Needs a recipe to be set, since it reads the recipe's items without a null check.
	 */
	public void calculateAmounts() {
		ingredientTree.transferFocusUpCycle();
		stopEditing();

		// recalculate amounts when number of persons is given
		Enumeration iter = recipe.getItems().elements();
		while (iter.hasMoreElements()) {
			Object item = iter.nextElement();
			if (item instanceof ListItem) {
				ListItem ingredient = (ListItem) item;
				int recipeNbPersons = recipe.getColumnCount();
				double nbPersons = 0;
				// Text that does not parse is replaced by the default setting and parsed again; a
				// non-numeric default would throw from that second parse.
				try { nbPersons=Double.parseDouble(personsField.getText()); }
				catch (NumberFormatException e) {
					personsField.setText(ShoppingList.getSetting("defaultNbPersons"));
					nbPersons=Double.parseDouble(personsField.getText());
				}
				// The amount is the price divided by the recipe's persons, then multiplied by the
				// chosen count; for example, 200 for 4 persons scaled to 6 gives 300. The division
				// is done in double.
				ingredient.setAmount(ingredient.getPrice()/recipeNbPersons*nbPersons);
			}
		}
		// Repaints the rows so the cells show the new amounts.
		ingredientTree.treeDidChange();
	}
	
	public void appendRecipeName() {
		ingredientTree.transferFocusUpCycle();
		stopEditing();
		Enumeration iter = recipe.getItems().elements();
		while (iter.hasMoreElements()) {
			Object item = iter.nextElement();
			if (item instanceof ListItem) {
				ListItem ingredient = (ListItem) item;
				if (ingredient.isChecked()) {
					ItemNode node = ingredient.getProduct();
					String tag = ingredient.getDescription();
					// Recipe names starting with <sublist> leave the tag as the bare description.
					if (!recipe.getName().startsWith("<sublist>")) {
						if (tag.equals("")) 
							tag="("+recipe.getName()+")";
						else
							tag=tag+" ("+recipe.getName()+")";
					}
					// Tags pile up on a node that is already edited; for example, saved comment
					// "x" and tag "2 cans (Chili)" give "x | 2 cans (Chili)". Otherwise the node
					// is marked edited with the tag alone, which is what IngredientRow.showNode
					// later reads.
					if (node.isEdited()) 
						node.setSavedComment(node.getSavedComment()+" | "+tag);
					else {
						node.setEdited(true);
						node.setSavedComment(tag);
					}
				}
			}
		}
	}
}
