/*
 * Holds a named, categorized list of Recipe elements. The list sorts by name ignoring case, can
 * report missing items, and can fetch a translation of itself for a table row.
 */
package norrirex.shoppinglist;

import java.util.Vector;

public class IngredientGroup extends Vector implements Comparable {
    String name;
    String category;

    public IngredientGroup(String name, String category) {
        this.name = name;
        this.category = category;
    }

    /**
     * Each element is cast to Recipe, so any other element type throws ClassCastException. An
     * empty group returns false.
     */
    public boolean hasMissingItems() {
        for (int i = 0; i < size(); i++) {
            if (((Recipe)elementAt(i)).hasMissingItems()) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object obj) {
        // Vector equality compares the elements in order, so groups with the same name and
        // category but different recipes are unequal.
        if (super.equals(obj) && obj instanceof IngredientGroup) {
            IngredientGroup rhs = (IngredientGroup)obj;
            return rhs.getName().equals(getName()) && rhs.getCategory().equals(getCategory());
        }
        return false;
    }

    public String translateFor(int row, String dataLocaleName) {
        TranslationRequest request = new TranslationRequest(this, ShoppingList.getDataLocale());
        // An invalid request or any exception during translation gives an empty string.
        if (request.isValid()) {
            try {
                return TranslationService.getInstance(ShoppingList.getDataLocale()).translate(request, row, dataLocaleName);
            }
            catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public int compareTo(Object obj) throws ClassCastException {
        return name.toLowerCase().compareTo(obj.toString().toLowerCase());
    }
}
