/*
 * Builds Meal-Master text for an array of recipes, all inside the constructor, and getOutput
 * returns the buffered result. Each recipe is framed by a header line naming the generator and a
 * "-----" terminator line. Between them come the title, the categories, the servings or yield, the
 * ingredients with chapter separator lines, and then the notes wrapped to 70 columns. Every line
 * ends in CRLF. A recipe that is not loaded is loaded for the export and unloaded again
 * afterwards.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

public class MealMasterExporter {

	Recipe[] recipes;
	LineBuffer output;
	String notes;


	/**
	 * All output is produced here, so getOutput can be called as soon as the object exists.
	 */
	public MealMasterExporter(Recipe[] aRecipeArray, String extraNotes) {

        output = new LineBuffer("\r\n");
		recipes = aRecipeArray;
		notes = extraNotes;
		writeAllRecipes();
	}

	private void writeAllRecipes() {
		writeRecipeList(recipes);
	}

    private void writeRecipeList(Recipe[] someRecipes) {
        for (int i = 0; i < someRecipes.length; i++) {
            output.write("----- Meal-Master Format (" + ShoppingList.getString("generatedWithShopNCook1") + ShoppingList.versionString + ShoppingList.getString("generatedWithShopNCook2") + ")" + "\r\n");
            output.write("\r\n");
            writeRecipe(someRecipes[i]);
            output.write("-----" + "\r\n");
        }
    }

    private void writeRecipe(Recipe aRecipe) {
		boolean wasInstantiated;
		wasInstantiated = false;
		// An IOException from load is swallowed and the recipe is written with whatever it already
		// holds. In that case wasInstantiated stays false, so unload is not called.
		if (!aRecipe.isLoaded()) {
			try {
				aRecipe.load();
				wasInstantiated = true;
			} catch (IOException exception) {
			}
		}
		writeHeader(aRecipe);
		writeIngredients(aRecipe);
		// This local shadows the field. The field holds the shared export note, which is added
		// after a blank line only when it is not blank.
		String notes = aRecipe.getNotes();
		if (this.notes != null && !this.notes.trim().equals(""))
			notes = new StringBuffer().append(notes).append("\r\n").append("\r\n").append(this.notes).toString();
		if (ShoppingList.getPreference("displayNutrInRecipes").equals("true"))
			notes = new StringBuffer().append(notes).append(aRecipe.getNutritionText(0, "\r\n")).toString();
		// Each "\n"-terminated line is wrapped on its own so that line breaks in the notes
		// survive. The text after the last "\n" stays in notes and is written after the loop.
		for (int endOfLinePos = notes.indexOf("\n"); endOfLinePos != -1; endOfLinePos = notes.indexOf("\n")) {
			String nextLine = notes.substring(0, endOfLinePos);
			notes = notes.substring(endOfLinePos + 1);
			output.writeWrapped(nextLine, 2, 70, 1);
        }
		
        output.writeWrapped(notes, 2, 70, 1);
		// The recipe is unloaded only if this method loaded it, so a recipe the caller had already
		// loaded stays loaded.
		if (wasInstantiated)
			aRecipe.unload();
	}

	private void writeHeader(Recipe aRecipe) {
		String title = aRecipe.getTitle();
		// Titles longer than 60 characters are cut to their first 60.
		if (title.length() > 60)
			title = title.substring(0, 60);
		output.write("Title: " + title + "\r\n");
        output.write("Categories: " + formatCategories(aRecipe.getCategories()) + "\r\n");
		int numServings = aRecipe.getServings();
		// A servings count of 0 switches the header to a Yield line that uses the recipe's yield
		// text.
		if (numServings == 0)
			output.write("Yield: " + aRecipe.getYield() + "\r\n");
		else
			output.write("Servings: " + aRecipe.getServings() + "\r\n");
		output.write("\r\n");
	}

	private void writeIngredients(Recipe aRecipe) {
		Enumeration e = aRecipe.getIngredients().elements();
		Object currentIngredientOrGroupName;
		while (e.hasMoreElements()) {
			currentIngredientOrGroupName = e.nextElement();
			// StringBuffer entries are chapter names and Ingredient entries are ingredients; any
			// other entry is skipped. For example, "Sauce" becomes "-----Sauce", which is 10
			// characters, and 30 '=' are then added to make 40.
			if (currentIngredientOrGroupName instanceof StringBuffer) {
				String chapNameStr = "-----" + currentIngredientOrGroupName.toString();
				if (chapNameStr.length() < 40)
					chapNameStr = chapNameStr + StringUtil2.replace(TextWrapper.spaces(40 - chapNameStr.length()), ' ', "=");
                output.write("\r\n");
                output.write(chapNameStr + "\r\n");
            }
            else if (currentIngredientOrGroupName instanceof Ingredient) {
                writeIngredient((Ingredient) currentIngredientOrGroupName, aRecipe.getLocale());
            }
		}
		output.write("\r\n");
	}

	private void writeIngredient(Ingredient ingr, java.util.Locale locale) {
        Quantity quantity = ingr.getQuantity();
        // Amounts are formatted with the English locale, whatever the recipe's locale, and padded
        // to 7 characters. The unit is mapped to its Meal-Master form for the recipe locale.
        output.write(TextWrapper.pad(quantity.formatAmount(Locale.ENGLISH), 7, 2));
        output.write(" " + TextWrapper.pad(UnitConverter.canonicalMmUnit(locale, quantity.getUnit()), 2, 1));
		String elementText;
		if (ingr.getComment().equals(""))
			elementText = ingr.getName();
		else
			elementText = ingr.getName() + " - " + ingr.getComment();
		if (!elementText.equals("")) {
			// Name and comment are wrapped to 27 columns. Continuation lines start with 11 spaces
			// and a '-'.
			TextWrapper elementWrap = new TextWrapper(elementText, 27, 1);
			output.write(" " + elementWrap.nextLine() + "\r\n");
			while (elementWrap.hasMoreLines())
				output.write(TextWrapper.spaces(11) + "-" + elementWrap.nextLine() + "\r\n");
		}
	}

	/**
	 * Splits on '|', trims each word, and capitalizes its first letter while lowercasing the rest,
	 * then joins with ", ". For example, "soup| MAIN dish" gives "Soup, Main dish". Empty words
	 * still get a separator.
	 */
	private String formatCategories(String categories) {
		String formatted;
		String words[];
		formatted = "";
		words = StringUtil2.split(categories, '|');
		for (int i = 0; i < words.length; i++) {
			words[i] = words[i].trim();
			if (!words[i].equals(""))
				words[i] = words[i].substring(0, 1).toUpperCase() + words[i].substring(1).toLowerCase();
            formatted += words[i];
			if (i < words.length - 1)
				formatted += ", ";
		}

		return formatted;
	}

    public String getOutput() {
		return output.toString();
	}
}
