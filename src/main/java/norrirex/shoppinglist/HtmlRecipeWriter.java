/*
 * Turns an array of recipes into one HTML 4.0 page held in memory, and the constructor builds the
 * whole page at once, so getHtml only returns the finished text. writeDocument writes the head,
 * the caller's intro, each recipe through writeRecipe and a closing credit line. writeRecipe
 * chains the name with the extra-field table, the ingredient table, the description and the
 * optional notes. Recipe text passes through escapeHtml, whereas the intro is written as given and
 * may carry its own markup.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;

/**
 * Gère l'export HTML des recettes.
 */
public class HtmlRecipeWriter {
  Recipe[] recipes;
  StringWriter output = new StringWriter();
  String intro = "";
  /**
   * Written after the description of every recipe, not once per page; a null or blank value skips
   * it.
   */
  String notes;

  public HtmlRecipeWriter(Recipe[] recipes, String notes) {
    this.recipes = recipes;
    this.notes = notes;

    writeDocument();
  }

  public HtmlRecipeWriter(Recipe[] recipes, String notes, String intro) {
    this.recipes = recipes;
    this.notes = notes;
    this.intro = intro;

    writeDocument();
  }

  private void writeDocument() {
    output.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
    output.write("<HTML>\r\n");
    output.write("<HEAD>\r\n");
    output.write("<TITLE>" + ShoppingList.getString("recipesTitle") + "</TITLE>\r\n");
    output.write("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
    output.write("</HEAD>\r\n");
    output.write("<BODY>\r\n");
    output.write(intro + "\r\n");

    writeRecipes(recipes);

    output.write(
      "<DIV align=right style=\"font-style:small\"><I><A HREF=\"http://www.recipe-app.example\">"
      + ShoppingList.getString("generatedWithShopNCookHTML1") + ShoppingList.fullAppTitle
      + ShoppingList.getString("generatedWithShopNCookHTML2") + "</A></I></DIV>\r\n");

    output.write("</BODY>\r\n");
    output.write("</HTML>\r\n");
  }

  /**
   * Ecrit la liste de recettes.
   */
  private void writeRecipes(Recipe[] recipes) {
    // A rule follows each recipe, the last one included.
    for (int i = 0; i < recipes.length; i++) {
      writeRecipe(recipes[i]);
      output.write("<HR>\r\n");
    }
  }

  /**
   * Ecrit une recette.
   */
  private void writeRecipe(Recipe recipe) {
    // True only when this method loaded the recipe, so it unloads just what it loaded; if load
    // throws IOException the flag stays false and the recipe is still written with whatever
    // content it holds.
    boolean removeContent = false;

    if (!recipe.isLoaded()) {
      try {
        recipe.load();
        removeContent = true;
      }
      catch (IOException e) {
      }
    }

    writeHeader(recipe);
    writeIngredients(recipe);

    // Escaping runs before toHtmlLines, so the <BR> tags added for line breaks are not themselves
    // escaped.
    output.write(toHtmlLines(escapeHtml(recipe.getDescription())));

    // Un bloc de notes a été spécifié : l'insérer
    if (notes != null && !notes.trim().equals("")){
      output.write("<P>");
      output.write(toHtmlLines(escapeHtml(notes)));
    }

    if (ShoppingList.getProperty("displayNutrInRecipes").equals("true")) {
      output.write(recipe.getNutrition(2, "\r\n"));
    }

    output.write("<P>\r\n");

    if (removeContent) {
      recipe.unload();
    }
  }

  /**
   * Ecrit les champs supplémentaires.
   */
  private void writeSummaryTable(Recipe recipe) {
    // cellOpened is true while a row holds one half-width cell waiting for a partner, and it flips
    // after every field, valued or not. With two valued half-width fields, field 0 writes <TR><TD
    // width=50%> and leaves it true, then field 1 writes only <TD width=50%> and turns it false.
    boolean cellOpened;
    int fieldCounter;

    fieldCounter = ExtraField.getCount();
    cellOpened = false;

    output.write("<TABLE width=100%>");

    for (int i = 0; i < fieldCounter; i++) {
      if (ExtraField.hasValue(i, recipe)) {
        if (!cellOpened) {
          output.write("<TR>");
        }

        // A full-width cell forces the flag true, so the flip below leaves it false and the next
        // valued field opens a new <TR>.
        if (ExtraField.isFullWidth(i)) {
          output.write("<TD colSpan=2>");
          cellOpened = true;
        }
        else {
          output.write("<TD width=50%>");
        }

        output.write(ExtraField.getLabel(i) + escapeHtml(ExtraField.getValue(i, recipe)));
      }

      // A line-ending field that holds the first cell of a row gets an empty filler cell, and the
      // flag set here flips back to false so the next field starts a new row.
      if (ExtraField.endsLine(i) && !cellOpened) {
        output.write("<TD>");
        cellOpened = true;
      }

      // Deux cellules par ligne : on alterne entre debut et fin de ligne
      cellOpened = !cellOpened;
    }
    output.write("</TABLE>");
  }

  /**
   * Ecrit l'entete (champs supplementaires et nom)
   * @param recipe La recette a ecrire
   */
  private void writeHeader(Recipe recipe) {
    output.write("<CENTER><H1>" + escapeHtml(recipe.getName()) + "</H1></CENTER>");

    writeSummaryTable(recipe);
    output.write("<P>\r\n");
  }

  /**
   * Ecrit les ingredients et étapes de la recette.
   */
  private void writeIngredients(Recipe recipe) {
    Enumeration enume;
    Object obj;

    output.write("<TABLE>\r\n");

    // StringBuffer entries are section texts spanning the three ingredient columns, Ingredient
    // entries become rows, and any other element type is skipped.
    for (enume = recipe.getIngredients().elements(); enume.hasMoreElements(); ) {
      obj = enume.nextElement();
      if (obj instanceof StringBuffer) {
        output.write("<TR><TD colspan=3>" + escapeHtml(obj.toString()) + "\r\n");
      }
      else if (obj instanceof Ingredient) {
        writeIngredientRow((Ingredient)obj);
      }
    }

    output.write("</TABLE>\r\n");
    output.write("<P>\r\n");
  }

  /**
   * Ecrit une ligne d'ingredient.
   */
  private void writeIngredientRow(Ingredient ingredient) {
    // The columns are a right-aligned quantity, a 10-pixel spacer and the name; a non-empty
    // comment is appended after " - ", for example "flour - sifted".
    if (ingredient.getComment().equals("")) {
      output.write(
        "<TR><TD align=right valign=top>" + escapeHtml(String.valueOf(ingredient.getQuantity()))
        + "<TD width=10><TD valign=top>" + escapeHtml(ingredient.getName()) + "\r\n");
    }
    else {
      output.write("<TR><TD align=right valign=top>" + escapeHtml(String.valueOf(ingredient.getQuantity()))
                        + "<TD width=10><TD valign=top>" + escapeHtml(ingredient.getName()) + " - " + escapeHtml(ingredient.getComment()) + "\r\n");
    }
  }

  /**
   * Retourne le HTML généré.
   */
  public String getHtml() {
    return output.toString();
  }

  /**
   * Encode les caracteres speciaux HTML d'un texte.
   */
  private String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    // Each of the five markup characters becomes an entity, for example "a<b" becomes "a&lt;b".
    // Every other character is copied as it is.
    StringBuffer buffer = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': buffer.append("&amp;"); break;
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        case '"': buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * Replace \n par <BR>.
   */
  private String toHtmlLines(String content) {
    // String.replaceAll is absent on a 1.3 runtime, so that specification version goes through
    // StringUtil2.replace instead; the replaceAll path turns each newline into <BR> plus CRLF, so
    // "a\nb" becomes "a<BR>\r\nb".
    if (!System.getProperty("java.specification.version").equals("1.3")) {
      return content.replaceAll("\\n", "<BR>\r\n");
    }
    else {
      return StringUtil2.replace(content, '\n', "<BR>\r\n");
    }
  }
}
