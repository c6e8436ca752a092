/*
 * Reports which chapter and which recipe are selected in two tables, by taking each table's
 * selected row index and looking it up in that table model's item vector. It also keeps a vector
 * of chapter listeners that addListener appends to.
 */
package norrirex.shoppinglist;

import java.util.Vector;

public class ChapterEditorPanel extends GridPanel2 {
    protected Vector chapters;
    protected Vector listeners;
    protected DataTable recipeTable;
    protected DataTable chapterTable;

    public boolean hasRecipeSelection() {
        return !recipeTable.getSelectionModel().isSelectionEmpty();
    }

    public boolean hasChapterSelection() {
        return !chapterTable.getSelectionModel().isSelectionEmpty();
    }

    /**
     * The check compares object references, not contents, and only prints a warning. The result is
     * always read from the table model's items and never from chapters. It returns null when no
     * row is selected, because getSelectedRow returns -1.
     */
    public IngredientGroup getSelectedChapter() {
        if (((ItemTableModel) chapterTable.getModel()).getItems() != chapters)
            System.out.println("ChapterEditorJPanel: chapters is different from the chapter table model");

        int i = chapterTable.getSelectedRow();
        if (i != -1)
            return (IngredientGroup) ((ItemTableModel) chapterTable.getModel()).getItems().elementAt(i);
        else
            return null;
    }

    /**
     * The recipe model's item list is cast to IngredientGroup. The method returns null when that
     * list is null or when no row is selected.
     */
    public Recipe getSelectedRecipe() {
        IngredientGroup recipes = (IngredientGroup) ((ItemTableModel) recipeTable.getModel()).getItems();

        if (recipes != null) {
            int i = recipeTable.getSelectedRow();
            if (i != -1)
                return (Recipe) recipes.elementAt(i);
        }

        return null;
    }

    public void addListener(ChapterListener listener) {
        listeners.add(listener);
    }
}
