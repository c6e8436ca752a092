/*
 * Holds unit tables for each supported locale in static arrays, indexed by the locale's position
 * in ShoppingList.getSupportedLocales(). loadLocale fills them lazily from the units bundle and
 * two data files in the data directory. An instance takes one ingredient's measures string, which
 * IngredientParser splits into unit names, amounts and weights. computeConversions turns these
 * into parallel unitNames and factors arrays of weight per unit, extended with the locale's main
 * weight units and, when a volume unit is present, its main volume units. conversionFactor,
 * weightFactor and conversionFactorWith read those arrays, while the static methods canonicalize
 * unit and preparation names against the tables.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Computes conversion factors between units for an ingredient. The localized
 * units and multipliers come from the "units" resource bundle.
 *
 * Existing conversions are used first. Factors for further volume units are
 * derived from the first volume unit whose weight is known.
 */
public class UnitConverter {

    public static int bundleCount = 0;
    /**
     * Maps each loaded Locale to its slot in the static arrays below, all of which are sized by
     * the number of supported locales.
     */
    static private final Hashtable localeIndexes = new Hashtable();
    static private final ResourceBundle[] bundles = new ResourceBundle[ShoppingList.getSupportedLocales().length];
    static private Hashtable[] unitCanonicals = new Hashtable[ShoppingList.getSupportedLocales().length];
    static private Hashtable[] mmUnitAliases = new Hashtable[ShoppingList.getSupportedLocales().length];
    static private Hashtable[] mmUnitCanonicals = new Hashtable[ShoppingList.getSupportedLocales().length];
    static private Hashtable[] prepCanonicals = new Hashtable[ShoppingList.getSupportedLocales().length];
    static private Hashtable[] volumeMilliliters = new Hashtable[ShoppingList.getSupportedLocales().length];
    static private Hashtable[] weightGrams = new Hashtable[ShoppingList.getSupportedLocales().length];
    static private Hashtable[] unitPairs = new Hashtable[ShoppingList.getSupportedLocales().length];
    static private Vector[] mainVolumeUnits = new Vector[ShoppingList.getSupportedLocales().length];
    static private Vector[] mainWeightUnits = new Vector[ShoppingList.getSupportedLocales().length];
    static private String[][] weightUnitNames = new String[ShoppingList.getSupportedLocales().length][];
    static private String[][] volumeUnitNames = new String[ShoppingList.getSupportedLocales().length][];
    static private Vector[] usWeightUnits = new Vector[ShoppingList.getSupportedLocales().length];
    static private Vector[] metricWeightUnits = new Vector[ShoppingList.getSupportedLocales().length];
    private String[] ingredientNames;
    private float[] amounts;
    private float[] weights;
    private String[] unitNames;
    private float[] factors;
    private boolean hasFactor = false;
    private float gramFactor = 0;
    private Locale locale;
    private int localeIndex;

    static {
        // Loads the default locale when the class initializes. This block must stay after the
        // array declarations, since static initializers run in textual order and loadLocale writes
        // into those arrays.
        loadLocale(ShoppingList.getDefaultLocale());
    }

    /**
     * A null item, an empty measures string and any exception from IngredientParser all leave
     * three empty arrays, so computeConversions still runs and yields just the units addMainUnits
     * appends.
     */
    public UnitConverter(Locale locale, IngredientBase item, boolean forDisplay) {
        this.locale = locale;
        localeIndex = localeIndex(locale);
        String ingredientString = "";
        if (item != null) {
            if (forDisplay) {
                ingredientString = item.getDisplayMeasures();
            } else {
                ingredientString = item.getMeasures();
            }
        }
        if (ingredientString.equals("")) {
            this.ingredientNames = new String[0];
            this.amounts = new float[0];
            this.weights = new float[0];
        } else {
            try {
                IngredientParser ingredientParser = new IngredientParser(ingredientString, locale);
                ingredientNames = ingredientParser.getUnitNames();
                amounts = ingredientParser.getAmounts();
                weights = ingredientParser.getWeights();
            } catch (Exception e) {
                this.ingredientNames = new String[0];
                this.amounts = new float[0];
                this.weights = new float[0];
            }
        }
        computeConversions();
    }

    /**
     * A locale without its own slot is mapped through ShoppingList.getSupportedLocale and loaded
     * on first use. The mapping is not stored under the requested locale, so such callers repeat
     * it on every call. Synchronized so two threads cannot load a locale at the same time.
     */
    private static synchronized int localeIndex(Locale locale) {
        if (!localeIndexes.containsKey(locale)) {
            locale = ShoppingList.getSupportedLocale(locale);
            if (!localeIndexes.containsKey(locale)) {
                loadLocale(locale);
            }
        }
        return ((Integer) localeIndexes.get(locale)).intValue();
    }

    public static String getUnitString(Locale locale, String key) {
        return bundles[localeIndex(locale)].getString(key);
    }

    public static boolean isUSWeightUnit(Locale locale, String name) {
        int localeIndex = localeIndex(locale);
        return usWeightUnits[localeIndex].contains(canonicalUnit(locale, name));
    }

    public static boolean isMetricWeightUnit(Locale locale, String name) {
        int localeIndex = localeIndex(locale);
        return metricWeightUnits[localeIndex].contains(canonicalUnit(locale, name));
    }

    public static String getDefaultWeightUnit(Locale locale) {
        return getUnitString(locale, "mainWeightUnit2");
    }

    public static String getMetricMainWeightUnit(Locale locale) {
        return getUnitString(locale, "mainWeightUnit4");
    }

    public static String getMainWeightUnit(Locale locale) {
        if (ShoppingList.getPreference("metricUnitsMode").equals("false")) {
            return getDefaultWeightUnit(locale);
        } else {
            return getMetricMainWeightUnit(locale);
        }
    }

    /**
     * Fills every table of the locale's slot: the last position where the supported-locale list
     * equals the locale, or 0 when none does. Bundle entries are 1-based numbered keys whose count
     * comes from an nb key. Each entry is a comma-separated alias list whose first alias is the
     * canonical name, and every alias maps to it and to the entry's gram or milliliter string,
     * which is parsed to float only when read. Hashtable.put replaces, so an alias repeated later,
     * for example in a volume entry after a weight entry, takes the later mapping.
     */
    private static void loadLocale(Locale locale) {
        Locale[] shopNCookLocales = ShoppingList.getSupportedLocales();
        int index = 0;
        for (int i = 0; i < shopNCookLocales.length; i++) {
            if (shopNCookLocales[i].equals(locale)) {
                index = i;
            }
        }
        localeIndexes.put(locale, new Integer(index));
        bundles[index] = ResourceBundle.getBundle("units", locale);
        unitCanonicals[index] = new Hashtable();
        mmUnitAliases[index] = new Hashtable();
        mmUnitCanonicals[index] = new Hashtable();
        volumeMilliliters[index] = new Hashtable();
        prepCanonicals[index] = new Hashtable();
        weightGrams[index] = new Hashtable();
        unitPairs[index] = new Hashtable();
        mainVolumeUnits[index] = new Vector();
        mainWeightUnits[index] = new Vector();
        usWeightUnits[index] = new Vector();
        metricWeightUnits[index] = new Vector();
        int nbUnits = Integer.parseInt(getUnitString(locale, "nbWeightUnits"));
        weightUnitNames[index] = new String[nbUnits];
        for (int i = 1; i <= nbUnits; i++) {
            String[] subunits = StringUtil2.split(getUnitString(locale, "weightUnit" + String.valueOf(i)), ',');
            weightUnitNames[index][i - 1] = subunits[0];
            String grams = getUnitString(locale, "weightGram" + String.valueOf(i));
            for (int j = 0; j < subunits.length; j++) {
                unitCanonicals[index].put(subunits[j], subunits[0]);
                weightGrams[index].put(subunits[j], grams);
            }
        }
        int nbVolunits = Integer.parseInt(getUnitString(locale, "nbVolumeUnits"));
        volumeUnitNames[index] = new String[nbVolunits];
        for (int i = 1; i <= nbVolunits; i++) {
            String[] subunits = StringUtil2.split(getUnitString(locale, "volumeUnit" + String.valueOf(i)), ',');
            volumeUnitNames[index][i - 1] = subunits[0];
            String milliliters = getUnitString(locale, "volumeMilliliter" + String.valueOf(i));
            for (int j = 0; j < subunits.length; j++) {
                unitCanonicals[index].put(subunits[j], subunits[0]);
                volumeMilliliters[index].put(subunits[j], milliliters);
            }
        }
        int nbOthUnits = Integer.parseInt(getUnitString(locale, "nbOtherUnits"));
        for (int i = 1; i <= nbOthUnits; i++) {
            String[] subunits = StringUtil2.split(getUnitString(locale, "otherUnit" + String.valueOf(i)), ',');
            for (int j = 0; j < subunits.length; j++) {
                unitCanonicals[index].put(subunits[j], subunits[0]);
            }
        }
        // In MM entries the first two aliases also form an alias pair, first to second, and every
        // alias maps to the first.
        int nbMMUnits = Integer.parseInt(getUnitString(locale, "nbMMUnits"));
        for (int i = 1; i <= nbMMUnits; i++) {
            String[] subunits = StringUtil2.split(getUnitString(locale, "MMUnit" + String.valueOf(i)), ',');
            if (subunits.length > 1) {
                mmUnitAliases[index].put(subunits[0], subunits[1]);
            }
            for (int j = 0; j < subunits.length; j++) {
                mmUnitCanonicals[index].put(subunits[j], subunits[0]);
            }
        }
        int nbMainWeights = Integer.parseInt(getUnitString(locale, "nbMainWeightUnits"));
        for (int i = 1; i <= nbMainWeights; i++) {
            mainWeightUnits[index].add(getUnitString(locale, "mainWeightUnit" + String.valueOf(i)));
        }
        int nbMainVolumes = Integer.parseInt(getUnitString(locale, "nbMainVolumeUnits"));
        for (int i = 1; i <= nbMainVolumes; i++) {
            mainVolumeUnits[index].add(getUnitString(locale, "mainVolumeUnit" + String.valueOf(i)));
        }
        String[] usUnits = StringUtil2.split(getUnitString(locale, "mainUSWeightUnits"), ',');
        for (int i = 0; i < usUnits.length; i++) {
            usWeightUnits[index].add(usUnits[i]);
        }
        String[] metricUnits = StringUtil2.split(getUnitString(locale, "mainMetricWeightUnits"), ',');
        for (int i = 0; i < metricUnits.length; i++) {
            metricWeightUnits[index].add(metricUnits[i]);
        }
        // Each line of the units data file with at least two fields becomes a UnitPair of the
        // first field and either the third field, when there are exactly three, or else the
        // second. The pair is stored under both the first and the second field. A missing or
        // unreadable file only prints the exception, and the bundle tables stay usable.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(ShoppingList.dataDirectory, "units_" + locale.toString() + ".dat")));
            String line;
            UnitPair pair;
            while ((line = reader.readLine()) != null) {
                String[] fields = StringUtil2.split(line, ',');
                if (fields.length < 2) {
                    continue;
                }
                if (fields.length == 3) {
                    pair = new UnitPair(fields[0], fields[2]);
                } else {
                    pair = new UnitPair(fields[0], fields[1]);
                }
                unitPairs[index].put(fields[0], pair);
                unitPairs[index].put(fields[1], pair);
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Each preps line maps all of its fields to its first field, which canonicalKey returns
        // when the lowercased text matches one of them.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(ShoppingList.dataDirectory, "preps_" + locale.toString() + ".dat")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = StringUtil2.split(line, ',');
                for (int i = 0; i < fields.length; i++) {
                    prepCanonicals[index].put(fields[i], fields[0]);
                }
            }

            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cuts the text at the first "(" and trims it, so "cup (packed)" becomes "cup"; text without a
     * parenthesis is returned untrimmed.
     */
    private String stripParentheses(String unit) {
        int parenth = unit.indexOf("(");
        if (parenth > -1) {
            return unit.substring(0, parenth).trim();
        } else {
            return unit;
        }
    }

    /**
     * Gives the canonical unit of the part before the first comma, after parentheses are cut:
     * "cup, chopped (fine)" gives canonicalUnit of "cup".
     */
    private String canonicalName(String unit) {
        String stripped = stripParentheses(unit);
        int comma = stripped.indexOf(",");
        if (comma > -1) {
            return canonicalUnit(locale, stripped.substring(0, comma).trim());
        } else {
            return canonicalUnit(locale, stripped);
        }
    }

    /**
     * Returns the preparations listed after the first comma, each trimmed, so "cup, chopped,
     * diced" gives {"chopped", "diced"}. Without a comma, the single empty entry lets the name
     * match an empty preparation in matchesPreparation.
     */
    private String[] splitAlternatives(String unit) {
        String stripped = stripParentheses(unit);
        int comma = stripped.indexOf(",");
        String[] alternatives;
        if (comma > -1) {
            alternatives = StringUtil2.split(stripped.substring(comma + 1), ',');
        } else {
            alternatives = new String[]{""};
        }
        for (int i = 0; i < alternatives.length; i++) {
            alternatives[i] = alternatives[i].trim();
        }
        return alternatives;
    }

    /**
     * The first ingredient unit whose name, with parentheses cut, is a volume key sets gramFactor,
     * the weight per milliliter. For example, amount 2, weight 240 and a unit of 250 ml give 240 /
     * 2 / 250 = 0.48. The hasFactor test keeps the first match.
     */
    private void computeConversions() {

        Vector allUnitNames = new Vector();
        this.hasFactor = false;

        for (int i = 0; i < ingredientNames.length; i++) {
            allUnitNames.add(canonicalUnit(locale, ingredientNames[i]));
            if (!hasFactor && hasVolumeMilliliter(locale, stripParentheses(ingredientNames[i]))) {
                this.hasFactor = true;
                gramFactor = weights[i] / amounts[i] / Float.parseFloat((String) volumeMilliliters[localeIndex].get(stripParentheses(ingredientNames[i])));
            }
        }

        // Second pass on the part of each name before a comma.
        if (!hasFactor) {
            // Runs only when no full name found a volume unit, so a name like "cup, chopped" can
            // still supply the density.
            for (int i = 0; i < ingredientNames.length; i++) {
                if (!hasFactor && hasVolumeMilliliter(locale, canonicalName(ingredientNames[i]))) {
                    this.hasFactor = true;
                    gramFactor = weights[i] / amounts[i] / Float.parseFloat((String) volumeMilliliters[localeIndex].get(canonicalName(ingredientNames[i])));
                }
            }
        }

        // addMainUnits only appends, so the first ingredientNames.length entries stay aligned with
        // weights and amounts, which the i < ingredientNames.length test below relies on.
        addMainUnits(locale, allUnitNames);

        this.unitNames = new String[allUnitNames.size()];
        this.factors = new float[allUnitNames.size()];

        for (int i = 0; i < unitNames.length; i++) {

            unitNames[i] = (String) allUnitNames.get(i);
            if (i < ingredientNames.length) {
                // Weight per one of the ingredient's own units: weight 240 over amount 2 gives
                // 120. An amount of 0 gives an infinite or NaN factor under float division rather
                // than an exception.
                factors[i] = weights[i] / amounts[i];
            } else if (weightGrams[localeIndex].containsKey(allUnitNames.get(i))) {
                factors[i] = Float.parseFloat((String) weightGrams[localeIndex].get(allUnitNames.get(i)));
            } else {
                // An appended main volume unit gets its milliliters times gramFactor, so 15 ml at
                // 0.48 gives 7.2. When no density was found, gramFactor is 0 and so is this
                // factor.
                factors[i] = Float.parseFloat((String) volumeMilliliters[localeIndex].get(allUnitNames.get(i))) * gramFactor;
            }
        }

    }

    /**
     * Returns the shared per-locale Vector itself, so a change made by a caller affects every
     * converter for that locale.
     */
    public static Vector getMainWeightUnits(Locale locale) {
        int index = localeIndex(locale);
        return mainWeightUnits[index];
    }

    /**
     * Exact key lookup with no canonicalization; unknown names give 0.
     */
    public static float getWeightGram(Locale locale, String name) {
        int index = localeIndex(locale);
        if (weightGrams[index].containsKey(name)) {
            return Float.parseFloat((String) weightGrams[index].get(name));
        } else {
            return 0;
        }

    }

    /**
     * Adds each missing main weight unit first. It then adds the main volume units only if some
     * entry, checked as an exact volume key after the weights were added, is a volume unit.
     * Entries already present are not repeated and existing entries keep their order.
     */
    public static void addMainUnits(Locale locale, Vector allUnits) {

        int index = localeIndex(locale);

        Enumeration weightEnumeration = mainWeightUnits[index].elements();
        while (weightEnumeration.hasMoreElements()) {
            String weightUnit = (String) weightEnumeration.nextElement();
            if (!allUnits.contains(weightUnit)) {
                allUnits.add(weightUnit);
            }
        }

        boolean hasVolume = false;
        Enumeration unitNameEnumeration = allUnits.elements();
        while (unitNameEnumeration.hasMoreElements() && !hasVolume) {
            if (hasVolumeMilliliter(locale, (String) unitNameEnumeration.nextElement())) {
                hasVolume = true;
            }
        }
        if (hasVolume) {
            Enumeration volumeEnumeration = mainVolumeUnits[index].elements();
            while (volumeEnumeration.hasMoreElements()) {
                String volumeUnit = (String) volumeEnumeration.nextElement();
                if (!allUnits.contains(volumeUnit)) {
                    allUnits.add(volumeUnit);
                }
            }
        }

    }

    public String[] getUnitNames() {
        return unitNames;
    }

    /**
     * A candidate matches in two ways. With parentheses cut, it may equal unit, the locale's
     * separator string and prep joined together. Or its part before the comma may share a
     * canonical unit with unit while one of its comma alternatives shares a preparation key with
     * prep. For example, "cup, chopped (fine)" matches prep "Chopped" for any unit canonical to
     * the same name as "cup", because preparation keys are lowercased.
     */
    private boolean matchesPreparation(String unit, String prep, String candidate) {
        String stripped = stripParentheses(candidate);

        if (stripped.equals(unit + getUnitString(locale, "preparationInstructionSeparator") + prep)) {
            return true;
        }

        String canonicalName = canonicalName(stripped);
        String[] alternatives = splitAlternatives(stripped);

        if (canonicalName.equals(canonicalUnit(locale, unit))) {
            for (int j = 0; j < alternatives.length; j++) {
                if (sameCanonical(locale, alternatives[j], prep)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Trims and lowercases the text, then maps it through the preps table; unknown text comes back
     * trimmed and lowercased.
     */
    public static String canonicalKey(Locale locale, String string) {
        int localeIndex = localeIndex(locale);
        string = string.trim();
        if (prepCanonicals[localeIndex].containsKey(string.toLowerCase())) {
            return (String) prepCanonicals[localeIndex].get(string.toLowerCase());
        } else {
            return string.toLowerCase();
        }
    }

    public static boolean sameCanonical(Locale locale, String a, String b) {
        return canonicalKey(locale, a).equals(canonicalKey(locale, b));
    }

    /**
     * First looks for an entry matching both unit and prep. Failing that, for a volume unit it
     * takes the first locale volume unit, in table order, that has a matching entry and scales by
     * milliliters. For example, an entry factor of 120 for a 240 ml unit gives 120 * 15 / 240 =
     * 7.5 for a 15 ml unit. Last, it retries with an empty prep, which recurses only once, and
     * returns 0 when nothing matched.
     */
    public float conversionFactor(String unit, String prep) {

        for (int i = 0; i < unitNames.length; i++) {
            if (matchesPreparation(unit, prep, unitNames[i])) {
                return factors[i];
            }
        }

        if (hasVolumeMilliliter(locale, unit)) {
            for (int i = 0; i < volumeUnitNames[localeIndex].length; i++) {
                String volumeUnit = volumeUnitNames[localeIndex][i];
                for (int j = 0; j < unitNames.length; j++) {
                    if (matchesPreparation(volumeUnit, prep, unitNames[j])) {
                        return factors[j] * Float.parseFloat((String) volumeMilliliters[localeIndex].get(unit)) / Float.parseFloat((String) volumeMilliliters[localeIndex].get(volumeUnit));
                    }
                }
            }
        }

        if (!prep.equals("")) {
            return conversionFactor(unit, "");
        }

        return 0;
    }

    /**
     * Weight per unit, tried in order: the weight table, then the volume table times a non-zero
     * gramFactor, then unitNames entries compared with the canonical name as is, with parentheses
     * cut, and by canonical name before a comma. Returns 0 when none applies.
     */
    public float weightFactor(String unit) {
        if (weightGrams[localeIndex].containsKey(unit)) {
            return Float.parseFloat((String) weightGrams[localeIndex].get(unit));
        }
        if (gramFactor != 0) {
            if (this.hasVolumeMilliliter(locale, unit)) {
                return Float.parseFloat((String) volumeMilliliters[localeIndex].get(unit)) * gramFactor;
            }
        }

        String canonicalName = canonicalUnit(locale, unit);

        for (int i = 0; i < unitNames.length; i++) {
            if (unitNames[i].equals(canonicalName)) {
                return factors[i];
            }
        }

        for (int i = 0; i < unitNames.length; i++) {
            if (stripParentheses(unitNames[i]).equals(canonicalName)) {
                return factors[i];
            }
        }

        for (int i = 0; i < unitNames.length; i++) {
            if (canonicalName(unitNames[i]).equals(canonicalName)) {
                return factors[i];
            }
        }

        return 0;
    }

    /**
     * Trims, then tries the exact text, then the lowercased text, and finally the unit pair table,
     * which returns the trimmed text unchanged when the unit is unpaired.
     */
    public static String canonicalUnit(Locale locale, String text) {
        int localeIndex = localeIndex(locale);
        text = text.trim();
        if (unitCanonicals[localeIndex].containsKey(text)) {
            return (String) unitCanonicals[localeIndex].get(text);
        } else if (unitCanonicals[localeIndex].containsKey(text.toLowerCase())) {
            return (String) unitCanonicals[localeIndex].get(text.toLowerCase());
        } else {
            return getUnitPairName(locale, text);
        }
    }

    /**
     * Same exact-then-lowercase lookup against the MM tables, returning the trimmed text when it
     * is unknown.
     */
    public static String canonicalMmUnit(Locale locale, String text) {
        int localeIndex = localeIndex(locale);
        text = text.trim();
        if (mmUnitCanonicals[localeIndex].containsKey(text)) {
            return (String) mmUnitCanonicals[localeIndex].get(text);
        } else if (mmUnitCanonicals[localeIndex].containsKey(text.toLowerCase())) {
            return (String) mmUnitCanonicals[localeIndex].get(text.toLowerCase());
        } else {
            return text;
        }
    }

    public static String mmUnitAlias(Locale locale, String text) {
        int localeIndex = localeIndex(locale);
        text = text.trim();
        if (mmUnitAliases[localeIndex].containsKey(text)) {
            return (String) mmUnitAliases[localeIndex].get(text);
        } else if (mmUnitAliases[localeIndex].containsKey(text.toLowerCase())) {
            return (String) mmUnitAliases[localeIndex].get(text.toLowerCase());
        } else {
            return text;
        }
    }

    /**
     * Looks up the text as given, without trimming or lowercasing; unknown units come back
     * unchanged.
     */
    public static String getUnitPairName(Locale locale, String unit) {
        int localeIndex = localeIndex(locale);
        if (unitPairs[localeIndex].containsKey(unit)) {
            return ((UnitPair) unitPairs[localeIndex].get(unit)).getName();
        } else {
            return unit;
        }
    }

    public static boolean sameUnit(Locale locale, String a, String b) {
        return (canonicalUnit(locale, a).equals(canonicalUnit(locale, b)));
    }

    public static boolean hasWeightGram(Locale locale, String unit) {
        return (weightGrams[localeIndex(locale)].containsKey(unit));
    }

    public static boolean hasVolumeMilliliter(Locale locale, String unit) {
        return (volumeMilliliters[localeIndex(locale)].containsKey(unit));
    }

    /**
     * Callers must check hasVolumeMilliliter first, because for an unknown unit Float.parseFloat
     * receives null and throws NullPointerException.
     */
    public static float getVolumeMilliliter(Locale locale, String unit) {
        return Float.parseFloat((String) volumeMilliliters[localeIndex(locale)].get(unit));
    }

    /**
     * Computes a conversion factor between 2 units. Two volume units are
     * converted through their milliliters; otherwise the given value or the
     * weight factors of both units are used. Returns 0 when no factor is known.
     */
    public float conversionFactorWith(String a, String b, float ingredientDensity) {
        if (sameUnit(locale, a, b)) {
            return 1;
        }

        // For two volume units, a of 250 ml and b of 15 ml give 15 / 250 = 0.06.
        if (hasVolumeMilliliter(locale, a) && hasVolumeMilliliter(locale, b)) {
            return getVolumeMilliliter(locale, b) / getVolumeMilliliter(locale, a);
        } else if (ingredientDensity != 0 && weightFactor(a) != 0) {
            // A non-zero density argument is divided by a's weight factor, and b is not consulted
            // in this branch.
            return ingredientDensity / weightFactor(a);
        } else if (weightFactor(a) != 0 && weightFactor(b) != 0) {
            return weightFactor(b) / weightFactor(a);
        } else {
            return 0;
        }
    }

    /**
     * Computes a conversion factor between 2 units. This only works with predefined
     * units like grams and milliliters from predefined weight and volume tables.
     */
    public static float conversionFactorFor(Locale locale, String a, String b) {
        if (sameUnit(locale, a, b)) {
            return 1;
        }
        // Only exact table keys count, so a weight unit paired with a volume unit gives 0, while a
        // of 1000 and b of 1 in the weight table give 1 / 1000 = 0.001.
        if (hasVolumeMilliliter(locale, a) && hasVolumeMilliliter(locale, b)) {
            return getVolumeMilliliter(locale, b) / getVolumeMilliliter(locale, a);
        } else if (hasWeightGram(locale, a) && hasWeightGram(locale, b)) {
            return getWeightGram(locale, b) / getWeightGram(locale, a);
        } else {
            return 0;
        }
    }
}
