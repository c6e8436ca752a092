/*
 * Builds a recipe menu whose items each forward their click to one RecipeActions call, with labels
 * taken from ShoppingList messages. The menu is filled once in the constructor, with a separator
 * between the two actions on the selected recipe and the category and voting items. updateEnabled
 * then toggles items from the caller's selection state.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class RecipeMenu2 extends JMenu {
    /**
     * Receiver of every menu action; the listeners read it when an item is clicked.
     */
    private RecipeActions actions;
    private JMenuItem nutritionItem;
    private JMenuItem newItem;
    private JMenuItem myRecipesItem;
    private JMenuItem favoritesItem;
    private JMenuItem voteItem;
    private JMenuItem addIngredientsItem;

    public RecipeMenu2(String name, RecipeActions actions) {
        super(name);
        this.actions = actions;
        createItems();
    }

    private void createItems() {
        // Each item is also kept in a field so that updateEnabled can toggle it later.
        JMenuItem menuItem = addIngredientsItem = new JMenuItem(ShoppingList.getMessage("addIngredientsItem"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                actions.addIngredientsToList();
            }
        });
        add(menuItem);
        menuItem = nutritionItem = new JMenuItem(ShoppingList.getMessage("nutritionRecipeItem"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                actions.showNutrition();
            }
        });
        add(menuItem);
        addSeparator();
        menuItem = newItem = new JMenuItem(ShoppingList.getMessage("viewNewItem"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                actions.selectNewRecipesCategory();
            }
        });
        add(menuItem);
        menuItem = myRecipesItem = new JMenuItem(ShoppingList.getMessage("viewMyRecipesItem"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                actions.selectMyRecipesCategory();
            }
        });
        add(menuItem);
        menuItem = favoritesItem = new JMenuItem(ShoppingList.getMessage("viewFavoritesItem"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                actions.selectFavoriteRecipesCategory();
            }
        });
        add(menuItem);
        menuItem = voteItem = new JMenuItem(ShoppingList.getMessage("voteItem"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                actions.voteForRecipe();
            }
        });
        add(menuItem);
    }

    /**
     * Only the add, nutrition and vote items change here; the three category views keep whatever
     * state they have.
     */
    protected void updateEnabled(boolean selected, boolean editable, boolean notVacant) {
        addIngredientsItem.setEnabled(selected && editable);
        nutritionItem.setEnabled(selected && notVacant);
        voteItem.setEnabled(selected);
        // Voting also needs a DBemail property, and this check runs after the selection check so
        // it overrides it.
        if (ShoppingList.getProperty("DBemail") == null) {
            voteItem.setEnabled(false);
        }
    }

}
