package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
* The data behind the recipe list. Recipes are stored in files within a special
* directory, and share a common naming convention consisting of a common prefix, a recipe id
* and a common extension. The recipe id increases monotonically, by 1 for each
* recipe.
*/
public class RecipeListModel implements ListModel, Handler {
    public static String RECIPE_FILE_EXTENSION = ".sncrec"; //$NON-NLS-1$
    public static String RECIPE_FILE_PREFIX = "R"; //$NON-NLS-1$
    public static String INDEX_FILE_NAME = "index.dat"; //$NON-NLS-1$

    Vector listDataListeners = new Vector();
    Vector recipes = new Vector();
    Vector filteredRecipes = new Vector();
    int maxRecipeId;
    ShoppingListNode book;
    File recipeDir;
    Vector changeListeners = new Vector();
    boolean filtering = false;

    /**
     * Creates the model (loads recipe metadata from files).
     * @param root  the root node to which we attach the recipes
     * @throws IOException  if the loading failed
     */
    public RecipeListModel(ShoppingListNode root) throws IOException {
        book = root;

        // The recipe directory is <working dir>/Recipes/R<book id>, so book id 3 uses Recipes/R3.
        // mkdirs below also creates the Recipes folder when it is missing.
        recipeDir = new File(System.getProperty("user.dir") + File.separator //$NON-NLS-1$
                + "Recipes", RECIPE_FILE_PREFIX + book.getId()); //$NON-NLS-1$
        
        // if the directory doesn't exist, try to create it. If it can't be created,
        // writing the index throws an exception so that the user can be warned
        if(!recipeDir.exists()) {
            createRecipeDir();
        }
        
        // The index is loaded before maxRecipeId is read. parseInt throws NumberFormatException if
        // the setting is absent or not a number.
        loadIndex();
        maxRecipeId = Integer.parseInt(ShoppingList.getSetting("maxRecipeId")); //$NON-NLS-1$
    }

    /**
     * Creates the recipe target directory and writes an empty index into it.
     * @throws IOException  if the index can't be written
     */
    private void createRecipeDir() throws IOException {
        recipeDir.mkdirs();
        // At this point the recipe list is still empty, so an empty index is written. loadIndex
        // then finds the file and does not rebuild from the directory.
        saveIndex();
    }
    
    /**
     * Rebuilds the recipe list from the recipe directory. This method is called only
     * if the index file is not found. It creates a recipe for every file found in the recipe directory
     * that matches the recipe file name pattern. The names of those recipes are determined by opening
     * each of those recipes.
     */
    public void loadRecipes(){
        String[] fileNames = recipeDir.list(new RecipeFileFilter(this));
    
        // This replaces the vector, so any recipe already listed is discarded.
        recipes = new Vector();
        Recipe current;
        for (int i = 0; i < fileNames.length; i++) {
            // If a recipe fails to load, it is still added and written to the index.
            current = new Recipe(book, "???", new File(recipeDir, fileNames[i])); //$NON-NLS-1$
            try {
                current.load();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            this.recipes.add(current);
        }
    
        // sorts the recipes to the correct default order
        Collections.sort(this.recipes);
        
        // saves the index
        try {
            saveIndex();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ShoppingList
                    .getString("recipeIndexSaveFailedWarning")); //$NON-NLS-1$
        }       
    }
    
    /**
     * Adds a model change listener. This listener will be notified every time
     * the list enters or leaves search mode.
     * @param listener the listener
     */
    public void addChangeListener(SearchModeListener listener){
        changeListeners.addElement(listener);
    }
    
    /**
     * Notifies the change listeners that search mode has been entered
     */
    private void notifySearchStarted(){
        for(Enumeration e = changeListeners.elements(); e.hasMoreElements();){
            ((SearchModeListener)e.nextElement()).start();
        }
    }
    
    /**
     * Notifies the change listeners that search mode has been left
     */
    private void notifySearchEnded(){
        for(Enumeration e = changeListeners.elements(); e.hasMoreElements();){
            ((SearchModeListener)e.nextElement()).finish();
        }
    }
    
    /**
     *  Gives the next unused sequential id, in order to generate a unique new file name.
     *  This is done by incrementing the maxRecipeId property, and then writing the
     *  property value to the settings file.
     *
     * @return the next unused recipe id
     */
    public int nextRecipeId() {
        // The id is taken and persisted before any file is written. An id is never handed out
        // twice, even when createRecipe later fails.
        maxRecipeId++;
    
        // persist the change in the settings file
        ShoppingList.setSetting("maxRecipeId", String.valueOf(maxRecipeId)); //$NON-NLS-1$
        ShoppingList.saveSettings();
    
        return maxRecipeId;
    }
    
    /**
     * Sorts the recipe list, and the search results when in search mode. This
     * method sorts the recipes in place, so that this effect is global and permanent.
     */
    private void sortRecipes(){
        // The search results are a separate Vector that shares the Recipe objects, so it has to be
        // sorted on its own.
        if(filtering) Collections.sort(this.filteredRecipes);
        Collections.sort(this.recipes);
    }
    
    /**
     * Loads recipe metadata from the index file. This method is called at
     * startup. If there is no index file, the recipes are rebuilt from the directory.
     * @throws IOException  if the load fails
     */
    public void loadIndex() throws IOException {
        // The index layout is one UTF version string, one int count, then a name and a file name
        // (both UTF) per recipe. This must match saveIndex field for field. Entries are appended
        // to the existing list, and only names are read, so the recipes stay unloaded.
        if (new File(recipeDir, INDEX_FILE_NAME).exists()) {
            FileInputStream fis = new FileInputStream(new File(recipeDir,
                    INDEX_FILE_NAME));
            ObjectInputStream ois = new ObjectInputStream(fis);
    
            // the version string is skipped
            ois.readUTF();
            int recipeCount = ois.readInt();
    
            for (int i = 0; i < recipeCount; i++) {
                this.recipes.add(new Recipe(book, ois.readUTF(), new File(recipeDir,
                        ois.readUTF())));
            }
    
            ois.close();
        } else {
            // if there is no index file, try to recreate it by loading all recipes
            // in the directory
            loadRecipes();
        }
    }
    
    /**
     * Saves recipe metadata to the index file. This file contains a version number,
     * a recipe count, and a list of recipe name/file name pairs. The ids are omitted
     * as they are equal to the file name except the prefix and suffix.
     * @throws IOException  if the save fails
     */
    public void saveIndex() throws IOException{
        // This overwrites the index with the recipes in their current vector order.
        FileOutputStream fos = new FileOutputStream(new File(recipeDir, INDEX_FILE_NAME));
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        Recipe current;
    
        oos.writeUTF("Version 2.3"); //$NON-NLS-1$
        oos.writeInt(this.recipes.size());
        for (int i = 0; i < this.recipes.size(); i++) {
            current = (Recipe) recipes.elementAt(i);
            oos.writeUTF(current.getName());
            oos.writeUTF(current.getFile().getName());
        }
        
        oos.flush();
        oos.close();
    }
    
    /**
     * This method fires a contentsChanged event. It is called mainly when the whole list has changed contents.
     * For smaller updates, other versions of this methods are used.
     */
    private void fireContentsChanged() {
        ListDataEvent lde;
        // The range covers whichever vector is on display. An empty list gives the range 0 to -1.
        if(filtering) lde = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, this.filteredRecipes.size()-1);
        else lde = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, this.recipes.size()-1);
        for (int i = 0; i < listDataListeners.size(); i++) {
            ((ListDataListener) listDataListeners.elementAt(i)).contentsChanged(lde);
        }
    }

    /**
    * This method fires an intervalAdded event, and is called by the method createRecipe
    * @param index  the position within the list at which the new recipe was inserted
    */
    private void fireIntervalAdded(int index) {
        // The index is a position in the list on display. createRecipe leaves search mode first,
        // so this is a position in the full list.
        ListDataEvent lde = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 
                index, index);
        for (int i = 0; i < listDataListeners.size(); i++) {
            ((ListDataListener) listDataListeners.elementAt(i)).intervalAdded(lde);
        }
    }

    /**
    * This method fires the intervalRemoved event. It is currently used only by removeRecipe, and allows
    * a more localized update of the display list.
    * @param index  the position in the list at which the recipe was removed.
    */
    private void fireIntervalRemoved(int index) {
        ListDataEvent lde = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 
                index, index);
        for (int i = 0; i < listDataListeners.size(); i++) {
            ((ListDataListener) listDataListeners.elementAt(i)).intervalRemoved(lde);
        }
    }

    /**
    * This method is part of the ListModel interface. It adds an interval data listener.
    * @param l the new listener
    */
    public void addListDataListener(ListDataListener l) {
        listDataListeners.add(l);
    }

    /**
    * This method is part of the ListModel interface. It removes an interval data listener.
    * @param l  the listener to be removed
    */
    public void removeListDataListener(ListDataListener l) {
        listDataListeners.remove(l);
    }

    /**
    * This method is part of the ListModel interface.
    * <p>In fact we are returning a string, because the list model is only used for the list of recipes.
    * The recipe object itself is accessed by calling getRecipe (see below)
    * @param index  the position of the desired recipe in the search results (in search mode)
    * or in the recipe list
    * @return the name of the recipe at the specified position
    */
    public Object getElementAt(int index) {
        // This returns the recipe name rather than the Recipe. Use getRecipe for the object.
        if(this.filtering) return ((Recipe) this.filteredRecipes.elementAt(index)).getName();
        else return ((Recipe) this.recipes.elementAt(index)).getName();
    }
    
    public int getSize() {
        if(this.filtering) return this.filteredRecipes.size();
        else return this.recipes.size();
    }
    
    /**
     * The recipe's new sort position is unknown, so the whole list is reported changed and the
     * index is rewritten. The argument r is not used.
     */
    public void handle(Recipe r){
        try{
            this.sortRecipes();
            this.fireContentsChanged();
            this.saveIndex();
        }catch(IOException ex){
            JOptionPane.showMessageDialog(null,
                    ShoppingList.getString("recipeIndexSaveFailedWarning"));            
        }
    }
    
    /**
     * Delete the recipe indicated by the supplied index. The file is erased, the object is removed
     * from the vector, and the interval update notification is sent.
     * @param index the position of the recipe within the current search results or, if the window is not in
     * search mode, within the underlying vector.
     * @return true if the operation was successful, false if not
     */
    public boolean removeRecipe(int index) {
        Recipe toRemove;
        if(this.filtering) toRemove = (Recipe) this.filteredRecipes.elementAt(index);
        else toRemove = (Recipe) this.recipes.elementAt(index);
        
        // The file is deleted first. If the delete fails, the model, the listeners and the index
        // are left untouched.
        if (toRemove.getFile().delete()) {
            // The recipe is removed from both vectors so that leaving search mode does not bring
            // it back.
            if(this.filtering) filteredRecipes.remove(toRemove);
            recipes.remove(toRemove);
            // The index refers to the list on display, which is the one the view uses.
            this.fireIntervalRemoved(index);
            try{
                this.saveIndex();
            }catch(IOException ex){
                JOptionPane.showMessageDialog(null,
                        ShoppingList.getString("recipeIndexSaveFailedWarning"));            
            }
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Create a new recipe. This first leaves search mode, gets a new recipe id which is used
     * to generate a unique recipe file name, creates the Recipe object with a default name and
     * inserts it in the underlying vector. It then tries to save the new recipe,
     * sorts the recipes and fires an interval added notification for
     * the sort position.
     * @return the position of the new recipe within the recipe list
     * @throws IOException  if the recipe save fails for some reason
     */
    public int createRecipe() throws IOException {
        // if necessary, get out of search mode
        this.exitFilterMode();

        // The file name comes from the new id, so id 12 gives R12.sncrec. nextRecipeId has already
        // saved the settings before the recipe is written.
        Recipe r = new Recipe(book, ShoppingList.getString("untitledFilename"), new File( //$NON-NLS-1$
                recipeDir, RECIPE_FILE_PREFIX + nextRecipeId() + RecipeListModel.RECIPE_FILE_EXTENSION));
        // The recipe is added before saving so that sortRecipes places it.
        recipes.add(r);

        try {
            r.save();
            this.sortRecipes();
            // The position is taken after sorting, because that is where listeners will see the
            // recipe.
            int index = recipes.indexOf(r);
            this.fireIntervalAdded(index);
            this.saveIndex();
            return index;
        } catch (IOException ex) {
            ex.printStackTrace();


            // The list entry and the file are undone. The consumed id stays consumed.
            this.recipes.remove(r);
            this.fireContentsChanged();
            r.getFile().delete();
            throw ex;
        }
    }

    /**
     * Gets the recipe id from the filename, which is the id plus prefix
     * and suffix.
     * @param index the recipe position within the list model
     * @return the recipe's id
     */
    public int getRecipeId(int index) {
        String fileName = this.getRecipe(index).getFile().getName();
        // The prefix and extension are stripped from the name, so "R12.sncrec" gives 12. Any other
        // name shape throws NumberFormatException.
        return Integer.parseInt(fileName.substring(RECIPE_FILE_PREFIX.length(),
                fileName.length() - RECIPE_FILE_EXTENSION.length()));
    }

    /**
    * Returns the Recipe object at the specified position of the list model, unless
    * this is a search, in which case it returns the position-th object in the
    * search results list.
    * @param index the position of the desired recipe in the list model (or in the
    * search results is in search mode)
    * @return the recipe at the specified position
    */
    public Recipe getRecipe(int index) {
        if(this.filtering) return (Recipe) this.filteredRecipes.elementAt(index);
        else return (Recipe) this.recipes.elementAt(index);
    }
    
    /**
     * Searching on recipes is done using regular expressions. The search string
     * is split into words, where * stands for any text. Every word must be found,
     * as a whole word, in the name, the comments or one of the items of a recipe.
     * The search is case-insensitive. All matching recipes are put into a new vector, which
     * becomes the new list. The original vector is not modified, because
     * exiting search mode is accomplished simply by revalidating the original vector.
     * @param searchString the search string entered by the user in the search
     * text field
     * @return true if there were matches, false if not
     */
    public boolean search(String searchString) {
        Enumeration e;
        Recipe current;
        Vector matches = new Vector();
        String search[] = searchString.split("\\s+"); //$NON-NLS-1$

        // first break search string in several fragments. Each must match each recipe
        for (int i = 0; i < search.length; i++) {
            // a placeholder character is appended, and removed again after the wildcard replacement
            search[i] += "x"; //$NON-NLS-1$
            // Each * closes the quoted literal, inserts a lazy .*? and reopens the quote. "to*ato"
            // becomes "to\E.*?\Qato", so all other characters are matched literally.
            search[i] = search[i].toLowerCase().replaceAll("\\*", "\\\\E.*?\\\\Q"); //$NON-NLS-1$ //$NON-NLS-2$
            // The \b anchors force a whole-word match. The .*? and .* around the word are needed
            // because String.matches must match the entire text.
            search[i] = ".*?\\b\\Q" + search[i].substring(0, search[i].length() - 1) + "\\E\\b.*"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Each search runs over the full recipe list, not over the previous results.
        for (e = recipes.elements(); e.hasMoreElements();) {
            boolean contains = true;
            current = (Recipe) e.nextElement();

            try {
                // A recipe is fully loaded the first time it is searched and stays loaded. Recipes
                // that fail to load are dropped from the results by the empty catch below.
                if(!current.isLoaded()) current.load();
                
                // Every fragment must match (AND). The loop stops at the first fragment that
                // matches nothing.
                for (int i = 0; i < search.length && contains; i++) {
                    if(!current.getName().toLowerCase().matches(search[i]) &&
                            !current.getComments().toLowerCase().matches(search[i])) {
                        // the pattern is not in the recipe name and comments
                        
                        // individual items, starting by assuming no match
                        boolean matchFound = false;

                        for (Enumeration f = current.getItems().elements();
                                f.hasMoreElements() && !matchFound;) {
                            Object item = f.nextElement();
                            
                            // Free-text items are StringBuffers. Any other item is cast to
                            // ListItem, and only its category is searched.
                            if(item instanceof StringBuffer){
                                if(((StringBuffer)item).toString().toLowerCase().matches(search[i])){
                                    matchFound = true;
                                }
                            }else{
                                ListItem listItem = (ListItem)item;
                    
                                if (listItem.getCategory().toLowerCase().matches(
                                        search[i])) {
                                    matchFound = true;
                                }
                            }
                        }

                        // if this word has not been found in any item
                        if(!matchFound){
                            contains = false;
                        }
                    }
                }
                if (contains) {
                    matches.add(current);
                }
            } catch (IOException ex) {
            }
        }

        // With no matches, the current view and the search mode are left as they were.
        if (matches.size() != 0) {
            // The results are installed before entering filter mode, so the event reports the new
            // size.
            this.filteredRecipes = matches;
            this.enterFilterMode();
            
            return true;
        }else {
            return false;
        }
    }
    
    /**
     * Puts the list in search mode. All data update notifications are from then
     * on relative to the filtered data vector. This method simply sets the
     * appropriate boolean and notifies the change listeners of the search.
     */
    private void enterFilterMode(){
        // The flag is set before firing so that listeners calling getSize see the filtered count.
        this.filtering = true;
        this.fireContentsChanged();
        this.notifySearchStarted();                
    }
    
    /**
     * Takes the list out of search mode and notifies the change listeners
     * that the display list has reverted to the data vector's contents
     */
    public void exitFilterMode(){
        // The events and notifySearchEnded are sent even when the list was not filtering. The old
        // results are kept but ignored.
        this.filtering = false;
        this.fireContentsChanged();
        this.notifySearchEnded();
    }
}
