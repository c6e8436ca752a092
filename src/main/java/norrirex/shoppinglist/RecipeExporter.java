/*
 * Renders one or more recipes as plain text into a LineBuffer, all during construction, so getText
 * only returns what the constructor built. writeDocument walks the recipes in order. For each one,
 * writeRecipe emits the title with any extra fields, then the ingredient lines, then the
 * instructions with optional notes and nutrition text, and writeRecipes closes it with a dashed
 * line. A footer naming the program version ends the document, and every break uses the separator
 * chosen once by the static block.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Exports recipes as plain text.
 */
public class RecipeExporter {

    private static String lineSeparator;

    static {
        // The separator is chosen once for every exporter: "\n" when the mrj.version system
        // property is set, otherwise "\r\n". The out field depends on it being set already, which
        // holds because static initializers run before any instance exists.
        if (System.getProperty("mrj.version") != null) {
            lineSeparator = "\n";
        } else {
            lineSeparator = "\r\n";
        }

    }
    Recipe[] recipes;
    String notes;
    int width;
    boolean wrap;
    boolean compact;
    LineBuffer out = new LineBuffer(lineSeparator);

    /**
     * Wraps the single recipe in a one-element array and renders at once, so the fields must be
     * assigned before writeDocument runs.
     */
    public RecipeExporter(Recipe recipe, String notes, int width, boolean wrap, boolean compact) {
        recipes = new Recipe[]{recipe};
        this.notes = notes;
        this.width = width;
        this.wrap = wrap;
        this.compact = compact;
        writeDocument();
    }

    /**
     * Keeps the caller's array itself and renders every element in order; the same notes, width
     * and flags apply to each recipe.
     */
    public RecipeExporter(Recipe[] recipe, String notes, int width, boolean wrap, boolean compact) {
        recipes = recipe;
        this.notes = notes;
        this.width = width;
        this.wrap = wrap;
        this.compact = compact;
        writeDocument();
    }

    private void writeDocument() {
        writeRecipes(recipes);
        out.write(lineSeparator
                + TextWrapper.format(
                ShoppingList.getMessage("generatedWithShopNCook1")
                + ShoppingList.versionString
                + ShoppingList.getMessage("generatedWithShopNCook2")
                + lineSeparator, width, 2));
    }

    /**
     * RecipeParser ends a recipe at any line holding five dashes in a row, so this dashed line is
     * where exported text is split when read back.
     */
    private void writeRecipes(Recipe[] recipes) {
        for (int i = 0; i < recipes.length; i++) {
            writeRecipe(recipes[i]);
            out.write(TextWrapper.format("----------", width, compact ? 0 : 1));
            out.write(lineSeparator);
        }
    }

    private void writeRecipe(Recipe recipe) {
        // An unloaded recipe is loaded for the export and unloaded afterwards only if it was
        // loaded here, so recipes that were already loaded stay loaded. If load throws, parsedHere
        // stays false and the recipe is written from whatever its getters return.
        boolean parsedHere = false;
        if (!recipe.isLoaded()) {
            try {
                recipe.load();
                parsedHere = true;
            } catch (IOException ex) {
            }
        }

        out.write(lineSeparator);
        writeTitle(recipe);
        out.write(lineSeparator);
        writeIngredients(recipe);
        out.write(lineSeparator);
        String text = recipe.getInstructions();
        // Notes are appended after a blank line only when they hold more than whitespace; with
        // several recipes the same notes follow each one.
        if (notes != null && !notes.trim().equals("")) {
            text += lineSeparator + lineSeparator + notes;
        }

        if (ShoppingList.getPreference("displayNutrInRecipes").equals("true")) {
            text += recipe.getNutritionText(compact ? 0 : 1, lineSeparator);
        }

        if (wrap) {
            out.writeWrapped(text, 0, width, 1);
        } else {
            out.write(text);
        }
        out.write(lineSeparator);
        if (parsedHere) {
            recipe.unload();
        }
    }

    private void writeExtraFields(Recipe recipe) {
        int nbFields = ExtraField.getCount();
        for (int i = 0; i < nbFields; i++) {
            if (ExtraField.hasValue(i, recipe)) {
                if (wrap) {
                    out.writeWrapped(ExtraField.getLabel(i) + ExtraField.getValue(i, recipe), 0, width, 1);
                } else {
                    out.write(TextWrapper.format(ExtraField.getLabel(i) + ExtraField.getValue(i, recipe), width, 1));
                    out.write(lineSeparator);
                }
            }
        }
    }

    /**
     * Unwrapped output puts two separators after the title and wrapped output one, before the
     * extra fields.
     */
    private void writeTitle(Recipe recipe) {
        if (wrap) {
            out.writeWrapped(recipe.getTitle(), 0, width, compact ? 0 : 1);
            out.write(lineSeparator);
            writeExtraFields(recipe);
        } else {
            out.write(TextWrapper.format(recipe.getTitle(), width, compact ? 0 : 1));
            out.write(lineSeparator);
            out.write(lineSeparator);
            writeExtraFields(recipe);
        }
    }

    /**
     * The ingredient list mixes free-text lines, held as StringBuffer, with Ingredient objects,
     * and elements of any other type are skipped. Wrapped text lines mark each continuation line
     * with a leading dash.
     */
    private void writeIngredients(Recipe recipe) {
        Enumeration elements = recipe.getIngredients().elements();
        Object nextElement;
        while (elements.hasMoreElements()) {
            nextElement = elements.nextElement();
            if (nextElement instanceof StringBuffer) {
                if (wrap) {
                    TextWrapper wrapper = new TextWrapper(nextElement.toString(), width, 1);
                    out.write(wrapper.nextLine() + lineSeparator);
                    while (wrapper.hasMoreLines()) {
                        out.write( "-"+wrapper.nextLine() + lineSeparator);
                    }
                } else {
                    out.write(nextElement.toString());
                    out.write(lineSeparator);
                }
            } else if (nextElement instanceof Ingredient) {
                writeIngredient((Ingredient) nextElement);
            }
        }

    }

    private void writeIngredient(Ingredient ingredient) {

        String ingredientString;

        // Compact layout: the quantity is padded to 20 columns and followed by three spaces, then
        // the name is wrapped to width - 24, with continuation lines starting with 23 spaces and a
        // dash. With width 60 the name column is 36 characters wide.
        if (compact) {
            out.write(TextWrapper.pad(ingredient.getQuantity(), 20, 2));
            out.write("   ");

            if (ingredient.getPreparation().trim().equals("")) {
                ingredientString = ingredient.getName();
            } else {
                ingredientString = ingredient.getName() + " - " + ingredient.getPreparation();
            }
            if (!ingredientString.equals("")) {
                TextWrapper wrapper = new TextWrapper(ingredientString, width - 20 - 4, 1);
                out.write(wrapper.nextLine() + lineSeparator);
                while (wrapper.hasMoreLines()) {
                    out.write(TextWrapper.spaces(23) + "-"+wrapper.nextLine() + lineSeparator);
                }
            }
        } else {
            // Non-compact layout: the quantity, a tab and the name, wrapped to width - 20, with
            // continuation lines starting with a tab and a dash.
            if (ingredient.getPreparation().trim().equals("")) {
                ingredientString = ingredient.getQuantity() + "\t" + ingredient.getName();
            } else {
                ingredientString = ingredient.getQuantity() + "\t" + ingredient.getName() + " - " + ingredient.getPreparation();
            }
            if (!ingredientString.equals("")) {
                TextWrapper wrapper = new TextWrapper(ingredientString, width - 20, 1);
                out.write(wrapper.nextLine() + lineSeparator);
                while (wrapper.hasMoreLines()) {
                    out.write("\t-"+wrapper.nextLine() + lineSeparator);
                }
            }
        }
    }

    public String getText() {
        return out.toString();
    }
}
