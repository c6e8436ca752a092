package norrirex.shoppinglist;

import java.io.IOException;

import javax.swing.JList;

/**
 * List showing the recipes of a shopping list template.
 */
public class RecipeListView extends JList {

    /**
     * The model holds the rows; selection indices are passed straight to it.
     */
    private RecipeListModel model;

    /**
     * Constructor for the item list object.
     *
     * @param template  the template
     *
     * @throws IOException if the list model cannot be created
     */
    public RecipeListView(ShoppingListNode template) throws IOException {
        super();
        model = new RecipeListModel(template);
        this.setModel(model);
    }

    /**
     * Removes the highlighted item from the list model.
     *
     * @return the result delivered by the model
     */
    public boolean removeSelectedRecipe() {
        // Removes the selected row through removeRecipe and returns its result. With no selection,
        // -1 is passed to the model.
        return model.removeRecipe(this.getSelectedIndex());
    }

    /**
     * Creates a new recipe, selects its row and returns it.
     *
     * @return the selected item
     *
     * @throws IOException if the model throws it
     */
    public Recipe createRecipe() throws IOException {
        // Selects whatever index createRecipe returns.
        this.setSelectedIndex(model.createRecipe());
        return this.getSelectedEntry();
    }

    /**
     * Returns the selected recipe object.
     *
     * @return the Recipe object currently selected
     */
    public Recipe getSelectedEntry() {
        // With no selection, -1 is passed to the model.
        return model.getRecipe(this.getSelectedIndex());
    }
    
    /**
     * Returns the list model used in the item list.
     *
     * @return the list model of the item list
     */
    public RecipeListModel getItemModel() {
        return model;
    }
    
}
