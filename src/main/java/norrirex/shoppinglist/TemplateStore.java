/*
 * Loads and saves shopping-list templates as object-stream files named T<id>.snctem in a Templates
 * folder under the working directory, and rebuilds the template-id settings from that folder. Each
 * file holds, in order: version string, registration string, name, label and group count. Then
 * comes each group's item count, id, name and collapsed flag, followed by each item's id, name,
 * comment and bought flag. Every reader must consume the fields in exactly this order.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class acts as the interface to storing and accessing templates on
 * disk.
 */
public class TemplateStore {
  static final File templatesDir = new File(
    System.getProperty("user.dir"),
    "Templates"
  );
  /**
   * Accepts only names made of T, digits and .snctem that lie inside templatesDir: T12.snctem
   * passes, Tx.snctem does not.
   */
  static final FilenameFilter templateFilter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return dir.equals(templatesDir) && name.matches("T\\d+\\.snctem");
    }
  };
  private ShoppingListNode template;

  private TemplateStore(ShoppingListNode template) {
    this.template = template;
  }

  /**
   * name is the numeric id, not the file name: id 12 opens T12.snctem.
   */
  public static TemplateStore openTemplate(String name) throws IOException {
    FileInputStream fileIn = new FileInputStream(
      new File(templatesDir, "T" + name + ".snctem")
    );
    ObjectInputStream objIn = new ObjectInputStream(fileIn);
    String version = objIn.readUTF(),
      registration = objIn.readUTF();
    boolean obfuscated = false;

    // The && chain short-circuits, so the text after UNREGISTERED is parsed as a long only for an
    // unregistered install reading an UNREGISTERED file. When isExpired reports true, the stream
    // is closed and null is returned instead of a store.
    if (
      ShoppingList
        .getSetting("isRegistered")
        .equals("false") && registration.startsWith("UNREGISTERED") &&
      SerialKeyValidator
        .isExpired(
          Long.parseLong(
            registration
              .substring("UNREGISTERED".length(), registration.length())
          )
        )
    ) {
      obfuscated = true;
    }

    if (!obfuscated) {

      ShoppingListNode template;
      // Only the exact string "Version 2.2" takes the legacy reader. Any other version, including
      // the "Version 2.3" that saveTemplate writes, uses readTemplate.
      if (version.equals("Version 2.2")) {
        template = readLegacyTemplate(objIn, name);
      }
      else {
        template = readTemplate(objIn, name);
      }

      objIn.close();
      return new TemplateStore(template);
    }
    objIn.close();
    return null;
  }

  public static ShoppingListNode readTemplate(
    ObjectInputStream objIn,
    String id
  ) throws IOException {
    // Java evaluates arguments left to right, so the first UTF read is the name and the second the
    // label, matching the order saveTemplate writes them.
    ShoppingListNode template = new ShoppingListNode(
      Integer.parseInt(id),
      objIn.readUTF(),
      objIn.readUTF()
    );

    int nbGroups = objIn.readInt();
    for (int j = 0; j < nbGroups; j++) {
      int nbItems = objIn.readInt(), groupId = objIn.readInt();
      template.addGroup(groupId, objIn.readUTF(), objIn.readBoolean());

      for (int i = 0; i < nbItems; i++) {
        // Items are attached by group index j, the position just added, not by the group id read
        // from the file.
        template
          .addItemWithId(
            j,
            objIn.readInt(),
            objIn.readUTF(),
            objIn.readUTF(),
            objIn.readBoolean()
          );
      }
    }
    return template;
  }

  public static ShoppingListNode readLegacyTemplate(
    ObjectInputStream objIn,
    String id
  ) throws IOException {
    ShoppingListNode template = new ShoppingListNode(
      Integer.parseInt(id),
      objIn.readUTF(),
      objIn.readUTF()
    );

    int nbGroups = objIn.readInt();
    for (int j = 0; j < nbGroups; j++) {
      int nbItems = objIn.readInt(), groupId = objIn.readInt();
      template.addGroup(groupId, objIn.readUTF(), objIn.readBoolean());

      // Legacy items carry a double, a string and a boolean between the name and the bought flag.
      // These are read and dropped, and the comment is set to empty.
      for (int i = 0; i < nbItems; i++) {
        int itemId = objIn.readInt(); // id
        String name = objIn.readUTF();
        // Skip the fields that are no longer used
        objIn.readDouble();
        objIn.readUTF();
        objIn.readBoolean();
        template.addItemWithId(j, itemId, name, "", objIn.readBoolean());
      }
    }
    return template;
  }

  public void saveTemplate() throws IOException {
    FileOutputStream fileOut = new FileOutputStream(
      new File(templatesDir, "T" + template.getId() + ".snctem")
    );
    ObjectOutputStream objOut = new ObjectOutputStream(fileOut);

    objOut.writeUTF("Version 2.3");

    // Unregistered installs stamp the file with UNREGISTERED plus the trialDate setting, which
    // openTemplate later parses as a long.
    if (ShoppingList.getSetting("isRegistered").equals("true")) {
      objOut.writeUTF("REGISTERED");
    }
    else {
      objOut
        .writeUTF("UNREGISTERED" + ShoppingList.getSetting("trialDate"));
    }

    objOut.writeUTF(template.getName());
    objOut.writeUTF(template.getLabel());

    objOut.writeInt(template.getGroupCount());
    for (int k = 0; k < template.getGroupCount(); k++) {
      ItemList group = template.getGroup(k);

      objOut.writeInt(group.countItems());
      objOut.writeInt(group.getListId());

      objOut.writeUTF(group.getName());
      objOut.writeBoolean(group.isCollapsed());

      for (int i = 0; i < group.countItems(); i++) {
        ItemNode item = group.getItem(i);
        objOut.writeInt(item.getId());
        objOut.writeUTF(item.getName());
        objOut.writeUTF(item.getComment());
        objOut.writeBoolean(item.isBought());
      }
    }

    objOut.flush();
    objOut.close();
  }

  public ShoppingListNode getTemplate() {
    return template;
  }

  public void setTemplate(ShoppingListNode template) {
    this.template = template;
  }

  /**
   * Takes the full file name as listed, e.g. T12.snctem. It skips the version and registration
   * strings and returns the third string, the template name.
   */
  public static String readTemplateName(String filename) throws IOException {
    FileInputStream fileIn = new FileInputStream(
      new File(templatesDir, filename)
    );
    ObjectInputStream objIn = new ObjectInputStream(fileIn);

    objIn.readUTF();
    objIn.readUTF();
    String name = objIn.readUTF();

    objIn.close();
    return name;
  }

  /**
   * Reads the templateIds and defaultTemplateId settings, and the
   * corresponding template files, to load each template ID in the
   * templateIds setting and to set the defaultTemplateId setting if the
   * default template ID is invalid. This method sets the names of each
   * template ID in the list.
   * 
   * @return 0 if nothing fails, 1 if no templates were found, 2 if an
   *         I/O error occured.
   */
  public static int loadTemplates() {
    // Clears the nameTemplate entries of the previously listed ids first, so the names of deleted
    // files do not survive the rescan.
    String[] oldIds = ShoppingList.getSetting("templateIds").split(",");
    for (int i = 0; i < oldIds.length; i++) {
      ShoppingList.removeSetting("nameTemplate" + oldIds[i]);
    }
    String[] templateIds = templatesDir.list(templateFilter),
      temp;
    String idList = "";
    boolean defaultFound = false;
    String defaultTempId = ShoppingList.getSetting("defaultTemplateId"),
      curId;

    try {
      for (int i = 0; i < templateIds.length; i++) {
        curId = templateIds[i].substring(
          "T".length(),
          templateIds[i].length() - ".snctem".length()
        );
        if (curId.equals(defaultTempId)) {
          defaultFound = true;
        }
        // Ids accumulate with a trailing comma, e.g. "12,7,", which is trimmed to "12,7" when
        // stored.
        idList += curId + ",";
        ShoppingList.setSetting(
          "nameTemplate" + curId,
          TemplateStore.readTemplateName(templateIds[i])
        );
      }

      // When no files match, templateIds is stored as empty and 1 is returned without touching
      // defaultTemplateId.
      if (idList.equals("")) {
        ShoppingList.setSetting("templateIds", idList);
        ShoppingList.saveSettings();
        return 1;
      }

      // If the stored default is not among the ids found, the first one found becomes the default:
      // 12 in the example above.
      if (!defaultFound) {
        // If the default template Id is invalid, set the default to the
        // first element in the list
        temp = idList.split(",");
        ShoppingList.setSetting("defaultTemplateId", temp[0]);
      }

      ShoppingList
        .setSetting("templateIds", idList.substring(0, idList.length() - 1));
      ShoppingList.saveSettings();
      return 0;
    }
    catch (IOException ie) {
      // An I/O error while reading any file's name stops the scan before templateIds is updated.
      // The nameTemplate entries already set remain in place.
      ie.printStackTrace();
      return 2;
    }
  }
}
