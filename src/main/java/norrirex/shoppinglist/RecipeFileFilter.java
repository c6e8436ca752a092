package norrirex.shoppinglist;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter for listing only files that look like recipe files.
 * This class accepts only file names made of the recipe prefix, digits and the
 * recipe extension (such as R12.sncrec). It
 * also restricts its matches to files in the recipe directory of the model
 * supplied in the constructor.
 */
class RecipeFileFilter implements FilenameFilter {
    /**
     * The owner's recipeDir is read at every accept call.
     */
    private final RecipeListModel owner;

    /**
    * @param owner   the owner of the recipe directory that we want
    * to scan
    */
    RecipeFileFilter(RecipeListModel owner) {
        this.owner = owner;
    }

    /**
     * Agent method for FilenameFilter
     * @param dir   the directory of the file
     * @param name   the filename to be matched
     * @return true if the file looks like a recipe, false if not
     * @see java.io.FilenameFilter#accept
     */
    public boolean accept(File dir, String name) {
        // Only files directly in the owner's recipe directory pass. The name must be the prefix,
        // one or more digits and the extension: "R12.sncrec" passes, "R.sncrec" and "Rx1.sncrec"
        // do not.
        return dir.equals(owner.recipeDir)
               && name.matches(RecipeListModel.RECIPE_FILE_PREFIX + "\\d+" + RecipeListModel.RECIPE_FILE_EXTENSION); //$NON-NLS-1$
    }
}
