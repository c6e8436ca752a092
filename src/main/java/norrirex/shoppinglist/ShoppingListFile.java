package norrirex.shoppinglist;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This file specifies a data file which is a shopping list.
 */
public class ShoppingListFile {
    
    /**
     * Resolved once against the working directory when the class loads.
     */
    protected static final File defaultDirectory = new File(System.getProperty("user.dir"), "Data");

    protected String          fileName;
    protected File            directory;
    protected boolean         unsaved;
    protected TemplateStore   data;

    /**
     * Constructor.
     *
     * @param data	the shopping list data
     */
    public ShoppingListFile(TemplateStore data) {
        super();
        this.unsaved = false;
        this.fileName = this.createUntitledName();
        this.directory = defaultDirectory;
        // Here unsaved means no file name has been chosen yet. It makes save() go through saveAs
        // first.
        this.unsaved = true;
        this.data = data;
    }

    /**
     * Returns the name of the file with extension.
     *
     * @return the name including extension
     */
    public String getFileName() {
        return this.fileName;
    }

    private static String createUntitledName() {
        // Localised base name plus the ".snc" extension.
        return ShoppingList.getString("untitledFilename")+".snc"; //$NON-NLS-1$
    }

    /**
     * Returns the recipe store for this file.
     * 
     * @return the recipe store object of this file
     */
    public TemplateStore getData() {
        return this.data;
    }

    /*****     File Menu Methods     *****/

    /**
     * Opens a selected file.
     * 
     * @return	0 if ok, 1 if the file has checked items missing from the template,
     *          2 if the user canceled, 3 if the file could not be read, 4 if the file cannot be opened
     */
    public int open() {
        // File layout: version UTF, registration state UTF, template id int, note UTF, then tagged
        // records until no more bytes are available.
        try {
            FileDialog fileDialog = new FileDialog(new Frame(), "", FileDialog.LOAD);
            fileDialog.setDirectory(this.directory.getAbsolutePath());
            fileDialog.show();
            if (fileDialog.getFile() != null) {
                File file = new File(fileDialog.getDirectory(), fileDialog.getFile());
                FileInputStream in = new FileInputStream(file);
                ObjectInputStream is = new ObjectInputStream(in);
                // Read only to move past it; the value is not checked.
                is.readUTF();   // file version
                String fileState = is.readUTF();
                boolean isTrialExpired = false;
                if (ShoppingList.getSetting("isRegistered").equals("false") &&
                    fileState.startsWith("UNREGISTERED")) {
                    // The trial date follows the prefix directly, as save writes it. A non-numeric
                    // suffix throws NumberFormatException, which the IOException handler does not
                    // catch.
                    long trialDate = Long.parseLong(fileState.substring("UNREGISTERED".length(), fileState.length()));
                    isTrialExpired = SerialKeyValidator.isExpired(trialDate);
                }
                if (isTrialExpired) {
                    return 4;   // 4 - trial is expired
                }
                // The template id is stored as an int but looked up as a string.
                TemplateStore dataStore = TemplateStore.openTemplate(String.valueOf(is.readInt()));
                if (dataStore == null) {
                    return 4;
                }
                ShoppingListNode theTemplate = dataStore.getTemplate();
                String templateNote = is.readUTF();
                theTemplate.setNote(templateNote);

                String itemListIdentifier;
                Hashtable itemStateDetails = new Hashtable();
                Hashtable groupStateDetails = new Hashtable();
                // Any tag other than "ITEM" is read as a group record, which is how the "ITEMLIST"
                // records from save are handled.
                while (is.available() > 0) {
                    itemListIdentifier = is.readUTF();
                    if (itemListIdentifier.equals("ITEM")) {
                        // Java evaluates arguments left to right, so id, checked flag and note are
                        // read in the order save writes them.
                        itemStateDetails.put(new Integer(is.readInt()), new ItemState(this, is.readBoolean(), is.readUTF()));
                    }
                    else {
                        groupStateDetails.put(new Integer(is.readInt()), new GroupState(this, is.readBoolean()));
                    }
                }

                // this has to be done after loading the data into the maps, so we can handle newly
                // added items correctly
                int selectionState = restoreItemStates(theTemplate, groupStateDetails, itemStateDetails);

                is.close();

                // Fields change only after the whole file has been read, so a failed or refused
                // open leaves the current file unchanged.
                this.directory = new File(fileDialog.getDirectory());
                this.fileName = fileDialog.getFile();
                this.data = dataStore;
                this.unsaved = false;
                return selectionState;
            }
            return 2;   // 2 - user canceled
        }
        catch (IOException e) {
            e.printStackTrace();
            return 3;   // 3 - file could not be read
        }
    }

    /**
     * Restores the stored items states for each item in each group.
     *
     * @param tpl       the shopping list object
     * @param groups    the table indexed by group id with stored group data
     * @param items     the table indexed by item id with stored item data
     */
    private int restoreItemStates(ShoppingListNode tpl, Hashtable groups, Hashtable items) {
        // States are matched by id and removed as they are used. Entries left over belong to ids
        // the template no longer has. Groups and items without a stored state keep their current
        // values.
        ItemList group;
        ItemNode item;
        GroupState groupState;
        ItemState itemState;
        for (int groupIndex = 0; groupIndex < tpl.getGroupCount(); groupIndex++) {
            group = tpl.getGroup(groupIndex);
            if (groups.containsKey(new Integer(group.getListId()))) {
                groupState = (GroupState)groups.get(new Integer(group.getListId()));
                group.setShowAll(groupState.isExpanded());
                groups.remove(new Integer(group.getListId()));
            }
            for (int itemIndex = 0; itemIndex < group.countItems(); itemIndex++) {
                item = group.getItem(itemIndex);
                if (items.containsKey(new Integer(item.getId()))) {
                    itemState = (ItemState)items.get(new Integer(item.getId()));
                    // The stored flag is the one save writes from isEdited.
                    item.setEdited(itemState.isChecked());
                    item.setSavedComment(itemState.getNote());
                    items.remove(new Integer(item.getId()));
                }
            }
        }

        // the remaining item states belong to items that are not part of the template
        if (items.size() > 0) {
            boolean marked = false;
            Enumeration enumeration = items.elements();
            while (enumeration.hasMoreElements()) {
                itemState = (ItemState) enumeration.nextElement();
                if (itemState.isChecked()) {
                    marked = true;
                }
            }
            if (marked) {
                return 1;   // 1 - file has checked items missing from the template
            }
        }
        return 0;   // 0 - ok
    }

    /**
     * Sets the new data and marks the file as untitled.
     *
     * @param data  the new data
     */
    public void setNewData(TemplateStore data) {
        // Marks the data as untitled, so the next save asks for a name.
        this.fileName = createUntitledName();
        this.unsaved = true;
        this.data = data;
    }

    /**
     * Saves the file, asking for a file name first if it is untitled.
     * 
     * @return	0 if successful, 1 if the user canceled, 2 if saving failed
     */
    public int save() {
        // saveAs clears unsaved before calling save again, so this branch is entered only once.
        if (this.unsaved) {
            return this.saveAs();	// returns 0, 1 or 2
        }
        try {
            // Overwrites any existing file of that name.
            FileOutputStream fis = new FileOutputStream(new File(this.directory, this.fileName));
            ObjectOutputStream os = new ObjectOutputStream(fis);
            // open reads this version string and skips it.
            os.writeUTF("Version 2.3"); //$NON-NLS-1$
            String fileParams;
            if (ShoppingList.getSetting("isRegistered").equals("true")) {
                fileParams = "REGISTERED";
            }
            else {
                // The trial date is appended without a separator; open parses everything after the
                // prefix as a long.
                fileParams = "UNREGISTERED" + ShoppingList.getSetting("trialDate");
            }
            os.writeUTF(fileParams);
            ShoppingListNode theList = this.data.getTemplate();
            os.writeInt(theList.getId());
            os.writeUTF(theList.getNote());
            ItemList group;
            ItemNode item;
            for (int groupIndex = 0; groupIndex < theList.getGroupCount(); groupIndex++) {
                group = theList.getGroup(groupIndex);
                // A group record is followed by its item records. open looks items up by id across
                // all groups, so it does not rely on this nesting.
                os.writeUTF("ITEMLIST");
                os.writeInt(group.getListId());
                os.writeBoolean(group.isShowAll());
                for (int itemIndex = 0; itemIndex < group.countItems(); itemIndex++) {
                    item = group.getItem(itemIndex);
                    os.writeUTF("ITEM");
                    os.writeInt(item.getId());
                    os.writeBoolean(item.isEdited());
                    os.writeUTF(item.getSavedComment());
                }
            }
            os.flush();
            os.close();
            return 0;
        }
        catch (IOException e) {
            e.printStackTrace();
            return 2;   // 2 - save was unsuccessful
        }
    }

    /**
     * Asks for a file name and saves the file under it.
     * 
     * @return	0 if successful, 1 if the user canceled, 2 if saving failed
     */
    public int saveAs() {
        FileDialog fileDialog = new FileDialog(new Frame(), "", FileDialog.SAVE);
        fileDialog.setDirectory(this.directory.getAbsolutePath());
        fileDialog.setFile(this.fileName);
        fileDialog.show();
        if (fileDialog.getFile() != null) {
            // Kept so that a failed save can restore the previous name, directory and flag.
            String previousFileName = this.fileName;
            File previousDirectory = this.directory;
            boolean previousMark = this.unsaved;
            this.fileName = fileDialog.getFile();
            this.directory = new File(fileDialog.getDirectory());
            this.unsaved = false;
            if (this.save() == 0) {
                return 0; // success
            }
            this.fileName = previousFileName;
            this.directory = previousDirectory;
            this.unsaved = previousMark;
            return 2;	// 2 - save was unsuccessful
        }
        return 1; 	// 1 - user pressed cancel
    }
    
}
