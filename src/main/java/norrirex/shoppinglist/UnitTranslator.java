/*
 * Translates unit names between data locales using tables read lazily from one file per locale
 * under ShoppingList.dataDir. Each call first maps both locales to data locales and returns the
 * text unchanged when they match; otherwise the table for each non-English side is loaded once and
 * the text is translated piece by piece. A name is split into its base unit, an optional comma
 * qualifier and an optional parenthetical, each looked up on its own and then joined again by
 * formatName. The tables live in static arrays indexed by data locale, and localeIndex records
 * which locales have loaded.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Locale;

public class UnitTranslator {
    /**
     * Arrays are sized by the number of data locales; a slot stays null until loadLocale fills it.
     */
    public static Hashtable[] englishToLocal = new Hashtable[ShoppingList.getDataLocales().length];
    public static Hashtable[] localToEnglish = new Hashtable[ShoppingList.getDataLocales().length];
    /**
     * Maps a loaded Locale to its slot; a locale missing here has not loaded, so the next call
     * tries to load it again.
     */
    public static Hashtable localeIndex = new Hashtable();

    public static String translate(String text, Locale source, Locale target) {
        if (source.equals(target)) {
            return text;
        }
        // The first check catches identical locales; this one catches different locales that map
        // to the same data locale.
        source = ShoppingList.toDataLocale(source);
        target = ShoppingList.toDataLocale(target);
        if (source.equals(target)) {
            return text;
        }
        if (!source.equals(Locale.ENGLISH)) {
            if (!localeIndex.containsKey(source)) {
                loadLocale(source);
            }
            // A locale whose table could not be loaded leaves the text as it is, here and below.
            if (localeIndex.containsKey(source))
                text = toLocal(((Integer)localeIndex.get(source)).intValue(), text);
        }
        if (!target.equals(Locale.ENGLISH)) {
            if (!localeIndex.containsKey(target)) {
                loadLocale(target);
            }
            if (localeIndex.containsKey(target))
                text = toEnglish(((Integer)localeIndex.get(target)).intValue(), text);
        }
            return text;
    }

    public static String translateText(String text, Locale source, Locale target) {
        if (source.equals(target)) {
            return text;
        }
        source = ShoppingList.toDataLocale(source);
        target = ShoppingList.toDataLocale(target);
        if (source.equals(target)) {
            return text;
        }
        if (!source.equals(Locale.ENGLISH)) {
            if (!localeIndex.containsKey(source)) {
                loadLocale(source);
            }
            if (localeIndex.containsKey(source))
                text = toLocal(((Integer)localeIndex.get(source)).intValue(), text);
        }
        if (!target.equals(Locale.ENGLISH)) {
            if (!localeIndex.containsKey(target)) {
                loadLocale(target);
            }
            if (localeIndex.containsKey(target))
                text = toEnglish(((Integer)localeIndex.get(target)).intValue(), text);
        }
        return text;
    }

    /**
     * For 'cup, packed (metric)' returns 'metric'; the last character is assumed to be the closing
     * parenthesis and is dropped.
     */
    private static String extractParenthetical(String text) {
        int index = text.indexOf("(");
        if (index > -1) {
            return text.substring(index + 1, text.length() - 1).trim();
        }
        return "";
    }

    /**
     * For 'cup, packed (metric)' returns 'cup, packed'.
     */
    private static String stripParenthetical(String text) {
        int index = text.indexOf("(");
        if (index > -1) {
            return text.substring(0, index).trim();
        }
        return text.trim();
    }

    /**
     * For 'cup, packed (metric)' returns 'packed'; a comma at the very end gives an empty string.
     */
    private static String extractQualifier(String text) {
        text = stripParenthetical(text);
        int comma = text.indexOf(",");
        if (comma > -1 && comma < text.length() - 1) {
            return text.substring(comma + 1).trim();
        }
        return "";
    }

    /**
     * Keeps the text before any comma, here 'cup', in the locale's canonical spelling.
     */
    private static String localizeName(Locale locale, String text) {
        text = stripParenthetical(text);
        int comma = text.indexOf(",");
        if (comma > -1) {
            return UnitConverter.canonicalUnit(locale, text.substring(0, comma).trim());
        }
        else {
            return UnitConverter.canonicalUnit(locale, text);
        }
    }

    /**
     * A missing key comes back unchanged, so unknown pieces pass through untranslated.
     */
    private static String lookup(Hashtable[] index, int i, String key) {
        if (index[i].containsKey(key)) {
            return (String)index[i].get(key);
        }
        else {
            return key;
        }
    }

    /**
     * Each piece is looked up separately, and formatName rebuilds 'name, qualifier
     * (parenthetical)', leaving out whichever parts are empty.
     */
    private static String translateEntry(Hashtable[] index, int i, String text) {
        String parenthetical = extractParenthetical(text);
        String qualifier = extractQualifier(text);
        String name = localizeName(ShoppingList.getDataLocales()[i], text);
        if (!parenthetical.equals("")) {
            parenthetical = lookup(index, i, parenthetical);
        }
        if (!qualifier.equals("")) {
            qualifier = lookup(index, i, qualifier);
        }
        return formatName(lookup(index, i, name), qualifier, parenthetical);
    }

    private static String toLocal(int i, String text) {
        return translateEntry(localToEnglish, i, text);
    }

    private static String toEnglish(int i, String text) {
        return translateEntry(englishToLocal, i, text);
    }

    private static String formatName(String name, String qualifier, String parenthetical) {
        if (parenthetical.equals("") && qualifier.equals("")) {
            return name;
        }
        if (parenthetical.equals("") && !qualifier.equals("")) {
            return name + ", " + qualifier;
        }
        if (!parenthetical.equals("") && qualifier.equals("")) {
            return name + " (" + parenthetical + ")";
        }
        return name + ", " + qualifier + " (" + parenthetical + ")";
    }

    /**
     * Finds the slot for target, reads a count and then that many English and local name pairs,
     * and fills both directions with canonical spellings. When a name repeats, its first pairing
     * is kept. localeIndex is set only after the whole file has been read, so any failure is
     * printed and leaves the locale unloaded.
     */
    private static void loadLocale(Locale target) {
        try {
            int i = 0;
            for (int k = 0; k < ShoppingList.getDataLocales().length; k++) {
                if (target.equals(ShoppingList.getDataLocales()[k])) {
                    i = k;
                }
            }
            File unitsTrans = new File(ShoppingList.dataDir, "unitsTrans_" + target.toString() + ".dat");
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(unitsTrans));
            englishToLocal[i] = new Hashtable();
            localToEnglish[i] = new Hashtable();
            int nTranslations = in.readInt();
            String eName, lName;
            for (int j = 0; j < nTranslations; j++) {
                eName = UnitConverter.canonicalUnit(Locale.ENGLISH, in.readUTF());
                lName = UnitConverter.canonicalUnit(target,in.readUTF());
                if (!englishToLocal[i].containsKey(eName)) {
                    englishToLocal[i].put(eName, lName);
                }
                if (!localToEnglish[i].containsKey(lName)) {
                    localToEnglish[i].put(lName, eName);
                }
            }
            in.close();
            localeIndex.put(target, new Integer(i));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

}
