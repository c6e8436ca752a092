/*
 * Splits a text stream into recipes and builds a Recipe from each one through a locale-specific
 * RecipeLineParser. The constructor reads the whole stream and closes the reader, so getRecipes
 * only returns the finished Vector. Each recipe is a title line followed by body lines, up to a
 * line holding five dashes or the end of the stream. Every body line goes to the line parser, and
 * if parsing it throws, the line is added as plain text instead.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * Parses a text recipe file into ShopNCook recipe objects.
 */
public class RecipeParser {

    private String[] categoryPrompts;
    private String[] portionPrompts;
    private String[] yieldPrompts;
    private String[] yieldPerPortionPrompts;
    private String[] prepTimePrompts;
    private String[] totalTimePrompts;
    private String[] sourcePrompts;
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);

    static {
        numberFormat.setGroupingUsed(false);
    }

    DataSource library;
    BufferedReader reader;
    Vector recipes;
    Recipe currentRecipe;
    String title;
    String subtitle;
    int servings;
    String category;
    String notes;
    String source;
    String extra;
    StringBuffer buffer;
    LocaleFormat formatter;
    boolean reading = false;

    Locale locale;

    RecipeLineParser lineParser = null;

    public RecipeParser(DataSource library, Reader reader, Locale locale) throws IOException {
        this.library = library;
        this.locale = locale;
        this.reader = new BufferedReader(reader);
        formatter = new LocaleFormat(locale);

        // Each prompt list is a comma-separated entry of the units bundle for this locale; a
        // missing key makes ResourceBundle.getString throw, which fails the constructor.
        categoryPrompts = StringUtil2.split(UnitConverter.getUnitString(locale, "categoryPromptList"), ',');
        portionPrompts = StringUtil2.split(UnitConverter.getUnitString(locale, "portionPromptList"), ',');
        yieldPrompts = StringUtil2.split(UnitConverter.getUnitString(locale, "yieldPromptList"), ',');
        yieldPerPortionPrompts = StringUtil2.split(UnitConverter.getUnitString(locale, "yieldPerPortionPromptList"), ',');
        prepTimePrompts = StringUtil2.split(UnitConverter.getUnitString(locale, "prepTimePromptList"), ',');
        totalTimePrompts = StringUtil2.split(UnitConverter.getUnitString(locale, "totalTimePromptList"), ',');
        sourcePrompts = StringUtil2.split(UnitConverter.getUnitString(locale, "sourcePromptList"), ',');

        readRecipes();

    }

    /**
     * The reader is closed after the last recipe, and also before an IOException is rethrown.
     */
    private void readRecipes() throws IOException {
        recipes = new Vector();

        try {
            while (readRecipe()) {
                recipes.add(currentRecipe);
            }
            reader.close();
        } catch (IOException ex) {
            reader.close();
            throw ex;
        }
    }

    /**
     * Returns false at end of stream, when only blank or dash-led lines remain, or when a title
     * has no non-blank line after it, in which case that title is dropped. The title is the first
     * line that, cleaned and trimmed, is non-empty and does not start with a dash, so leftover
     * separator lines are skipped here.
     */
    private boolean readRecipe() throws IOException {
        buffer = new StringBuffer("");

        String line = reader.readLine();
        if (line == null) {
            // End of file
            return false;
        }
        while (true) {
            line = RecipeLineParser.cleanLine(line).trim();
            if (!line.equals("") && !line.startsWith("-")) {
                break;
            }
            line = reader.readLine();
            if (line == null) {
                // No part of a recipe has been read
                return false;
            }
        }
        title = line;
        subtitle = "";
        servings = 0;
        category = "";
        extra = "";
        notes = "";
        source = "";
        // This first non-blank line after the title is not discarded: it becomes the first body
        // line handed to the line parser.
        line = readNonBlankLine();
        if (line == null) {
            // End of recipe without ingredients
            return false;
        }

        // Created on first use and reused for every recipe in the stream.
        if (lineParser == null) lineParser = RecipeLineParser.forLocale(locale);
        currentRecipe = new Recipe(library, locale, title, null, subtitle, servings, category, null, null, null, notes, source, 0);
        
        
        // The separator line is read here and dropped, so the next call starts on the line after
        // it.
        while (line != null && !isSeparatorLine(line)) {
            try {
                lineParser.parseLine(currentRecipe, line);
            } catch (Exception ex) {
                ex.printStackTrace();
                lineParser.addTextLine(currentRecipe, line);
            }
            line = reader.readLine();
        }
        lineParser.finishRecipe(currentRecipe);
        return true;

    }

    private boolean isSeparatorLine(String line) {
        // Any line containing five dashes in a row anywhere ends a recipe, including a body line
        // that only contains them inside other text.
        return (line.indexOf("-----") > -1);
    }

    private String readNonBlankLine() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        while (line.trim().equals("")) {
            line = reader.readLine();
            if (line == null) {
                return null;
            }
        }
        return line;
    }

    public Vector getRecipes() {
        return recipes;
    }
}
