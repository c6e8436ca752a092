/*
 * Represents an ingredient that is itself a recipe. select takes the first recipe matching the
 * ingredient node, loads it if needed, asks the containing recipe whether it can include it, and
 * rescales it to the requested amount and unit. applyAmount stores in weight the multiplier that
 * turns the selected recipe's base amounts into the requested ones, and formatWeight and
 * formatAmount apply that multiplier for display. Listeners are told through fireChanged only when
 * the selection really changes.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public class RecipeIngredient extends IngredientBase {
    Food food;
    Locale locale;
    Recipe recipe;
    Ingredient node;
    /**
     * Sub-recipe chosen by select, or null when none fits; while it is null the formatters fall
     * back to the base class.
     */
    Recipe selected = null;
    /**
     * Multiplier on the selected recipe's base totals, set by applyAmount.
     */
    double weight = 0.0;

    public RecipeIngredient(Food food, Locale locale, Recipe recipe, Ingredient node) {
        super(null, -4, node.getName(), "", "", true, "", "", "WEIGHT", "", "1", "g", (float)1.0);
        this.food = food;
        this.locale = locale;
        this.recipe = recipe;
        this.node = node;
    }

    /**
     * The copy shares the four references but starts with no selection and a weight of 0.
     */
    public Object clone() {
        return new RecipeIngredient(food, locale, recipe, node);
    }

    public boolean equals(Object obj) {
        if (obj instanceof RecipeIngredient) {
            RecipeIngredient rhs = (RecipeIngredient)obj;
            return getName().equals(rhs.getName()) &&
                    food.equals(rhs.getFood()) &&
                    locale.equals(rhs.getLocale());
        }
        return false;
    }

    public Food getFood() {
        return food;
    }

    /**
     * Returns false when the unit fits none of the cases, and then the recipe is left unscaled. A
     * zero amount with an empty unit follows the containing recipe's scale factor instead.
     */
    private boolean applyAmount(Recipe recipe, double amount, String unitName) {
        if (amount == 0 && unitName.equals("")) {
            weight = this.recipe.getScaleFactor();
            if (recipe.getServings() == 0) {
                recipe.scale(0, recipe.getPortionSize() * weight);
            }
            else {
                recipe.scale(recipe.getServings() * weight, recipe.getPortionSize());
            }
            return true;
        }
        // The recipe's unit is first put into this ingredient's locale so that both units are
        // compared in one language.
        String recipeUnit = UnitTranslator.translate(recipe.getUnit(), recipe.getLocale(), getLocale());
        float factor = 0;
        if (UnitConverter.sameUnit(getLocale(), unitName, recipeUnit)) {
            factor = 1;
        }
        else
        if (UnitConverter.hasWeightGram(getLocale(), unitName) && UnitConverter.hasWeightGram(getLocale(), recipeUnit)) {
            factor = UnitConverter.getWeightGram(getLocale(), unitName) / UnitConverter.getWeightGram(getLocale(), recipeUnit);
        }
        else
        if (UnitConverter.hasVolumeMilliliter(getLocale(), unitName) && UnitConverter.hasVolumeMilliliter(getLocale(), recipeUnit)) {
            factor = UnitConverter.getVolumeMilliliter(getLocale(), unitName) / UnitConverter.getVolumeMilliliter(getLocale(), recipeUnit);
        }
        // Example: servings 4, portion 250, same unit, amount 500 gives factor 1 and weight 500 /
        // 4 / 250 = 0.5, and the recipe is scaled to one serving of 500.
        if (factor != 0) {
            if (recipe.getServings() == 0) {
                weight = amount * factor / recipe.getPortionSize();
                if (recipe.getCurrentPortionSize() != amount * factor) {
                    recipe.scale(0, amount * factor);
                }
            }
            else {
                weight = (amount * factor / recipe.getServings()) / recipe.getPortionSize();
                if (recipe.getCurrentServings() != 1 || recipe.getCurrentPortionSize() != amount * factor) {
                    recipe.scale(1, amount * factor);
                }
            }
            return true;
        }
        // Otherwise an amount given in servings applies, e.g. 2 servings of a 4-serving recipe
        // gives weight 0.5.
        if (recipe.getServings() != 0 && UnitConverter.sameUnit(getLocale(), UnitConverter.getUnitString(getLocale(), "servingUnit"), unitName)) {
            weight = amount / recipe.getServings();
            if (recipe.getCurrentServings() != amount || recipe.getCurrentPortionSize() != recipe.getPortionSize()) {
                recipe.scale(amount, recipe.getPortionSize());
            }
            return true;
        }
        return false;
    }

    public Recipe getSelected() {
        return selected;
    }

    public Recipe select(double amount, String unitName) {
        // Only the first matching recipe is tried; a load failure, a refused inclusion or an
        // unusable unit clears the selection.
        Vector recipes = node.getMatchingRecipes();
        if (recipes != null ) {
            if (recipes.size() >= 1) {
                Recipe recipe = (Recipe) recipes.get(0);
                if (!recipe.isLoaded()) {
                    try {
                    recipe.load();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                        if (selected != null) {
                            selected = null;
                            fireChanged();
                        }
                        return null;
                    }
                }
                if (this.recipe.canInclude(node, recipe) && applyAmount(recipe, amount, unitName)) {
                    if (selected != recipe) {
                        selected = recipe;
                        fireChanged();
                    }
                    return selected;
                }
            }
        }
        if (selected != null) {
            selected = null;
            fireChanged();
        }
        return null;
    }

    /**
     * Example: a total weight of 1000 with weight 0.5 shows 500.
     */
    public String formatWeight() {
        if (selected != null) {
            return numberFormat.format(selected.getTotalWeight() * weight);
        }
        return "0";
    }

    public String formatAmount() {
        if (selected != null) {
            double amount = selected.getPortionSize();
            // With servings set, the full amount is portion size times servings times weight, e.g.
            // 250 * 4 * 0.5 = 500.
            if (selected.getServings() != 0) {
                return numberFormat.format(amount * selected.getServings() * weight);
            }
            return numberFormat.format(amount * weight);
        }
        return super.formatAmount();
    }

    public String getUnitLabel() {
        if (selected != null) {
            return selected.getUnit();
        }
        return super.getUnitLabel();
    }

    public double getWeight() {
        return weight;
    }

    public Locale getLocale() {
        return locale;
    }

    public void updateName(String name, String dataLocaleName) {
        if (selected != null) {
            selected.setName(name);
        }
    }

}
