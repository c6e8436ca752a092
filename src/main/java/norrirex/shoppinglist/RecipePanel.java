/*
 * Shows one recipe in a scroll pane: title, category, servings and portion fields with calculate
 * and reset buttons, and a tree of ingredients that can be edited in place. updateView builds the
 * components lazily at the current viewport width, and a resize discards them so the next
 * updateView rebuilds them at the new width. calculate rescales the recipe from the two fields,
 * and a listener on the editing model keeps nested recipe rows expanded and re-selected as amounts
 * change. Callers call setRecipe and then updateView, and the panel moves the cell editor between
 * rows for keyboard navigation.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RecipePanel extends JScrollPane implements ChangeListener2 {
    /**
     * Last servings and portion yield shown; calculate keeps them when a field cannot be parsed.
     */
    private double portions;
    private double portionYield;
    private Recipe recipe;
    private JLabel titleLabel;
    private JTree tree;
    private JLabel nbPersonsLabel;
    private JLabel categoryLabel;
    private JLabel portionSizeLabel;
    private JLabel unitLabel;
    private JTextField nbPersonsField;
    private JTextField portionField;
    private JButton calculateButton;
    private JButton resetButton;
    private GridPanel layout;
    private int viewWidth = 0;
    /**
     * Kept so that the previous renderer and editor can be disposed and released when the
     * components are rebuilt.
     */
    private IngredientRenderer cellRenderer = null;
    private RecipeTreeEditor cellEditor = null;


    /**
     * Both formats use English digits and decimal point with grouping off, so a value such as
     * 1200.5 is written and parsed back without separators.
     */
    protected static NumberFormat portionFormat = NumberFormat.getInstance(Locale.ENGLISH);
    static {
        portionFormat.setGroupingUsed(false);
    }
    protected static NumberFormat yieldFormat = NumberFormat.getInstance(Locale.ENGLISH);
    static {
        yieldFormat.setGroupingUsed(false);
    }

    public RecipePanel() {
        this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        addComponentListener(new ComponentAdapter() {
            // With no recipe there is nothing to rebuild; otherwise the view is cleared so that
            // updateView builds it again at the new width.
            public void componentResized(ComponentEvent e) {
                if (recipe != null) {
                    clearView();
                    updateView();
                }
            }
        });
    }

    private void initComponents() {
        viewWidth = this.getViewport().getExtentSize().width;
        titleLabel = new JLabel("<HTML><H2> </H2><HTML>", JLabel.CENTER);
        categoryLabel = new JLabel("");
        nbPersonsLabel = new JLabel(ShoppingList.getMessage("nbPersonsPrompt"), JLabel.RIGHT);
        nbPersonsField = new NumberField(ShoppingList.getProperty("defaultNbPersons"), 60);
        nbPersonsField.setInputVerifier(new NumberVerifier(true));
        portionSizeLabel = new JLabel(ShoppingList.getMessage("portionSizePrompt"), JLabel.RIGHT);
        portionField = new NumberField("0", 60);
        portionField.setToolTipText(ShoppingList.getMessage("portionYieldRecipeEditorTip"));
        portionField.setInputVerifier(new NumberVerifier(true));
        unitLabel = new WrappedLabel("", 70);
        calculateButton = new JButton(ShoppingList.getMessage("calculateButton"));
        calculateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                calculate();
            }
        });
        resetButton = new JButton(ShoppingList.getMessage("resetButton"));
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Returns the recipe to its base scaling, writes the base servings and portion
                // into the fields, and reruns calculate so that the tree and fields match them.
                recipe.resetScaling();
                nbPersonsField.setText(String.valueOf(recipe.getServings()));
                portionField.setText(String.valueOf(recipe.getPortionSize()));
                calculateButton.doClick();
            }
        });
        // Enter in either field clicks calculate, the same as pressing the button.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        nbPersonsField.getInputMap().put(keyStroke, "calculate");
        nbPersonsField.getActionMap().put("calculate", new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                calculateButton.doClick();
            }
        });
        portionField.getInputMap().put(keyStroke, "calculate");
        portionField.getActionMap().put("calculate", new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                calculateButton.doClick();
            }
        });
        tree = new JTree();
        ((BasicTreeUI)tree.getUI()).setLeftChildIndent(0);
        ((BasicTreeUI)tree.getUI()).setCollapsedIcon(null);
        ((BasicTreeUI)tree.getUI()).setExpandedIcon(null);
        // A row height of 0 makes the tree ask the renderer for each row's height, so rows can
        // have different heights.
        tree.setRowHeight(0);
        tree.setEditable(true);
        tree.setOpaque(false);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
        // Renderer and editor widths are the view width minus twice the combined left and right
        // child indent.
        int indentWidth = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
        if (cellRenderer != null) {
            cellRenderer.dispose();
        }
        cellRenderer = new IngredientRenderer(new RecipeTreeModel("", 0, "", "", true, viewWidth - 2 * indentWidth),
                                              new ValueField("", viewWidth - 2 * indentWidth, false)) ;
        RecipeTreeModel model = new RecipeTreeModel("", 0, "", "", true, viewWidth - 2 * indentWidth);
        model.addTreeNodeListener(new TreeNodeListener() {
            // Scans the visible rows for the node whose user object is this very ingredient, and
            // returns -1 when it is not shown, e.g. inside a collapsed parent.
            private int rowOf(Ingredient ingredient) {
                for (int row = 0; row < tree.getRowCount(); row++) {
                    TreePath treePath = tree.getPathForRow(row);
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
                    Object data = treeNode.getUserObject();
                    if (data == ingredient) {
                        return row;
                    }
                }
                return -1;
            }

            public void expansionChanged(Ingredient ingredient, boolean expanded) {
                if (ingredient.isRecipe()) {
                    int row = rowOf(ingredient);
                    if (row != -1) {
                        if (expanded) {
                            tree.expandRow(row);
                            // Restore the expansion state of the nested ingredients as well
                            Vector children = ((RecipeIngredient)ingredient.getItem()).getSelected().getIngredients();
                            // The ingredient's item must have a selected sub-recipe here; each
                            // nested child is handled recursively with its own expanded flag.
                            Enumeration iter = children.elements();
                            while (iter.hasMoreElements()) {
                                Object child = iter.nextElement();
                                if (child instanceof Ingredient) {
                                    expansionChanged((Ingredient)child, ((Ingredient)child).isExpanded());
                                }
                            }
                        }
                        else {
                            tree.collapseRow(row);
                        }
                    }
                }
            }

            public void amountChanged(Ingredient ingredient, double newAmount) {
                // Only recipe rows react: select rescales the sub-recipe to the new amount in the
                // row's unit, and the repaint shows the changed nested values.
                if (ingredient.isRecipe()) {
                    ((RecipeIngredient)ingredient.getItem()).select(newAmount, ingredient.getUnit());
                    tree.repaint();
                }
            }
        });
        // Both the model's editor field and the value field send up and down navigation back to
        // this panel's editPreviousRow and editNextRow.
        model.getEditorField().setNavigationListener(this);
        ValueField valueField = new ValueField("", viewWidth - 2 * indentWidth, false);
        valueField.getTextField().setNavigationListener(this);
        if (cellEditor != null) {
            cellEditor.release();
        }
        cellEditor = new RecipeTreeEditor(model, valueField);
        tree.setCellRenderer(cellRenderer);
        tree.setCellEditor(cellEditor);
        layout = new GridPanel(this, tree, true);
        // The panel's transfer handler, when one is set, is shared with the grid, labels and tree
        // so that a drop anywhere in the panel reaches it.
        TransferHandler transferHandler = getTransferHandler();
        if (transferHandler != null) {
            layout.setTransferHandler(transferHandler);
            titleLabel.setTransferHandler(transferHandler);
            categoryLabel.setTransferHandler(transferHandler);
            nbPersonsLabel.setTransferHandler(transferHandler);
            portionSizeLabel.setTransferHandler(transferHandler);
            unitLabel.setTransferHandler(transferHandler);
            tree.setTransferHandler(transferHandler);

        }
        // Grid of seven columns: the title across all, then the category prompt and value, one row
        // of servings, portion, unit and both buttons, then the tree across all.
        int row = 0;
        layout.addCell(titleLabel, 0, row++, 7, 1, 4, 4, 0, 0, 1);
        layout.addCell(new JLabel(ShoppingList.getMessage("recipeCategoryPrompt"), JLabel.RIGHT), 0, row, 1, 1, 4, 4, 1, 0, 1);
        layout.addCell(categoryLabel, 1, row++, 6, 1, 4, 4, 0, 0, 1);
        layout.addCell(nbPersonsLabel, 0, row, 1, 1, 4, 4, 1, 0, 1);
        layout.addCell(nbPersonsField, 1, row, 1, 1, 4, 4, 0, 0, 0);
        layout.addCell(portionSizeLabel, 2, row, 1, 1, 4, 4, 1, 0, 1);
        layout.addCell(portionField, 3, row, 1, 1, 4, 4, 0, 0, 0);
        layout.addCell(unitLabel, 4, row, 1, 1, 4, 4, 0, 0, 0);
        layout.addCell(calculateButton, 5, row, 1, 1, 4, 4, 0, 0, 0);
        layout.addCell(resetButton, 6, row++, 1, 1, 4, 4, 0, 0, 0);
        layout.addCellAnchored(tree, 0, row++, 7, 1, 4, 4, 1, 1, 0, 11);
        this.setViewportView(layout);
    }

    /**
     * Moves editing up one row in the same column; does nothing when no cell is being edited or
     * the first row is.
     */
    public void editPreviousRow(int column) {
        TreePath editingPath = tree.getEditingPath();
        if (editingPath != null) {
            int row = tree.getRowForPath(editingPath);
            if (row > 0) {
                stopEditing();
                tree.setSelectionRow(row - 1);
                tree.scrollRowToVisible(row - 1);
                tree.startEditingAtPath(tree.getPathForRow(row - 1));
                cellEditor.setEditingColumn(column);
            }
        }
    }

    /**
     * Moves editing down one row in the same column, and stops at the last row.
     */
    public void editNextRow(int column) {
        TreePath editingPath = tree.getEditingPath();
        if (editingPath != null) {
            int row = tree.getRowForPath(editingPath);
            if (row < tree.getRowCount() - 1) {
                stopEditing();
                tree.setSelectionRow(row + 1);
                tree.scrollRowToVisible(row + 1);
                tree.startEditingAtPath(tree.getPathForRow(row + 1));
                cellEditor.setEditingColumn(column);
            }
        }
    }

    /**
     * Only stores the recipe; the display changes on the next updateView.
     */
    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    protected void stopEditing() {
        if (tree != null && tree.isEditing()) {
            // On a 1.3 runtime focus goes to the tree's parent, and on later runtimes it moves up
            // the focus cycle; either way focus leaves the tree before cancelEditing ends the
            // edit.
            if (System.getProperty("java.specification.version").equals("1.3")) {
                tree.getParent().requestFocus();
            }
            else {
                tree.transferFocusUpCycle();
            }
            tree.cancelEditing();
        }
    }

    protected void updateView() {
        // No view means first use or a clearView, so the components are built now at the current
        // width.
        if (getViewport().getView() == null) {
            initComponents();
        }
        stopEditing();
        if (recipe != null) {
            // Each refresh first resets the recipe's scaling, and only then are its values read
            // into the fields.
            recipe.resetScaling();
            titleLabel.setText("<HTML><H2>" + recipe.getTitle() + "</H2></HTML>");
            categoryLabel.setText(recipe.getCategory());
            // Zero servings means the recipe is given only as a yield: the servings field shows 0
            // and is disabled, and the portion label becomes the yield prompt.
            if (recipe.getServings() == 0) {
                nbPersonsField.setText("0");
                nbPersonsField.setEnabled(false);
                portions = 0;
                portionSizeLabel.setText(ShoppingList.getMessage("yieldPrompt"));
            }
            else {
                portions = recipe.getCurrentServings();
                nbPersonsField.setText(portionFormat.format(portions));
                nbPersonsField.setEnabled(true);
                portionSizeLabel.setText(ShoppingList.getMessage("portionSizePrompt"));
            }
            portionYield = recipe.getCurrentPortionSize();
            portionField.setText(yieldFormat.format(portionYield));
            unitLabel.setText(recipe.getUnit());
            // A new tree model is built from the recipe contents on each refresh, which drops any
            // expansion state held by the old one.
            tree.setModel(new DefaultTreeModel(new RecipeNode(recipe.getContents())));
            // Reapplies each ingredient's stored expanded flag. Expanding a row inserts its
            // children below it, and the loop visits them too because getRowCount is read on each
            // pass; the row is re-read from the path to stay on the same node.
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                Object data = treeNode.getUserObject();
                if (data instanceof Ingredient) {
                    if (((Ingredient)data).isExpanded()) {
                        tree.expandRow(row);
                    }
                    else {
                        tree.collapseRow(row);
                    }
                    row = tree.getRowForPath(path);
                }
            }
        }
    }

    /**
     * Removing the view makes the next updateView rebuild every component.
     */
    protected void clearView() {
        setViewportView(null);
    }

    /**
     * Rescales the recipe from the two fields; scale returns the servings it applied, and the
     * servings field then shows that value.
     */
    public void calculate() {
        stopEditing();
        // A field that does not start with a number throws ParseException, and the servings field
        // falls back to the last good portions. NumberFormat reads a leading number and ignores
        // the rest, so '3x' is read as 3.
        try {
            portionYield = yieldFormat.parse(portionField.getText()).doubleValue();
            portions = recipe.scale(portionFormat.parse(nbPersonsField.getText()).doubleValue(), yieldFormat.parse(portionField.getText()).doubleValue());
        }
        catch(ParseException e) {
        }
        nbPersonsField.setText(portionFormat.format(portions));
        // Tells the tree that its rows changed, so they are laid out and painted again with the
        // new amounts.
        tree.treeDidChange();
    }

    public void saveRecipe() {
        stopEditing();
        recipe.save();
    }
}
