/*
 * Reads and writes shopping-list templates as Java object-stream files named T<id>.snctem in a
 * Templates folder under the working directory. loadTemplateFile reads a format tag and a checksum
 * and refuses the file if the checksum is rejected. It then picks a reader by tag; the older
 * readers fill fields their format lacks with defaults and run upgradeLegacy on each item. save
 * always writes the newest layout and refreshes the checksum first. importTemplates scans the
 * folder and rebuilds the templateIds, nameTemplate<id> and defaultTemplateId settings.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class TemplateFile {
	
	/*------------------------------------------
	  Static methods and variables of TemplateFile
	------------------------------------------*/
	
	/* Contains the template files */
	final static File templateDir = new File(System.getProperty("user.dir"), "Templates");
	
	/* Filter for template files */
	/* Checks Java version because String.matches is not available on Java 1.3 */
	final static FilenameFilter templateFilter = new FilenameFilter() {
		// Only files directly inside the templates folder pass.
		public boolean accept(File dir, String name) {
			// On Java 1.3 only the prefix and suffix are checked, so names with non-digit ids can
			// pass; importTemplates drops those when the id fails to parse.
			if (!System.getProperty("java.specification.version").equals("1.3")) {
				// Accepts "T", digits, then ".snctem".
				return dir.equals(templateDir) && name.matches("T\\d+\\.snctem");
			} else {
				return dir.equals(templateDir) && name.startsWith("T") && name.endsWith(".snctem");
			}
		}
	};
	
	public static TemplateFile loadTemplate(String name) throws IOException {
		// Example: name "12" opens T12.snctem; the name is also the id handed to the reader, which
		// parses it as an integer.
		return loadTemplateFile(new File(templateDir, new StringBuffer().append("T").append(name).append(".snctem").toString()), name);
	}
	
	public static TemplateFile loadLocalizedTemplate(String name, Locale l) throws IOException {
		// Example: name 12 with locale fr_CA opens T12_fr_CA.snctem, while the id stays the bare
		// name.
		return loadTemplateFile(new File(templateDir, new StringBuffer().append("T").append(name).append("_").append(l.toString()).append(".snctem").toString()), name);
	}
	
	/**
	 * Returns null without reading further when the checksum is rejected. On an IOException the
	 * stream is closed and the exception rethrown: closing the object stream also closes the file
	 * stream beneath it, and the file stream is closed alone only when the object stream could not
	 * be created.
	 */
	public static TemplateFile loadTemplateFile(File file, String id) throws IOException {
		FileInputStream fs = null;
		ObjectInputStream os = null;
		DataSource loadedTemplate;
		String loadedChecksum = null;
		String fileVersion;
		
		try {
			fs = new FileInputStream(file);
			os = new ObjectInputStream(fs);
			fileVersion = os.readUTF();
			loadedChecksum = os.readUTF();
			
			/* Rejected checksum: nothing is loaded */
			if (StringUtil.isInvalidChecksum(loadedChecksum)) {
				os.close();
				return null;
			}
			
			// Tags are matched exactly; any tag not listed here, including the one save writes,
			// goes to readCurrentTemplate.
			if (fileVersion.equals("Version 2.2")) {
				loadedTemplate = readTemplate22(os, id);
			} else if (fileVersion.equals("Version 2.3")) {
				loadedTemplate = readTemplate23(os, id);
			} else if (fileVersion.equals("Version 3.0") || fileVersion.equals("Version 3.0.2")) {
				loadedTemplate = readTemplate30(os, id);
			} else if (fileVersion.equals("Version 3.1") || fileVersion.equals("Version 3.0.3")) {
				loadedTemplate = readTemplate31(os, id);
			} else if (fileVersion.equals("Version 3.2") || fileVersion.equals("Version 3.3")) {
				loadedTemplate = readTemplate32(os, id);
			} else {
				loadedTemplate = readCurrentTemplate(os, id);
			}
			
			os.close();
			
			loadedTemplate.markSaved();
			
			return new TemplateFile(loadedTemplate, loadedChecksum);
		} catch (IOException e) {
			if (os != null) {
				os.close();
			} else if (fs != null) {
				fs.close();
			}
			
			throw e;
		}
	}
	
	/**
	 * Reads the layout that save writes, plus an optional locale. If the string after the checksum
	 * is "LOCALE", a locale string and then the real value follow; otherwise the current locale is
	 * used. The id must parse as an integer, or Integer.parseInt throws NumberFormatException,
	 * which is not an IOException.
	 */
	public static DataSource readCurrentTemplate(ObjectInputStream os, String id) throws IOException {
		int section, item;
		int nbItems;
		String lang;
		Locale loadedLocale = ShoppingList.getCurrentLocale();
		DataSource loadedTemplate;
		
		lang = os.readUTF();
		
		if (lang.equals("LOCALE")) {
			loadedLocale = StringUtil2.parseLocale(os.readUTF());
			lang = os.readUTF();
		}
		
		loadedTemplate = new DataSource(Integer.parseInt(id), loadedLocale, lang, os.readUTF());
		
		// Each section follows as item count, column width, header and shopping-list flag, then
		// its items. The read order must match save field for field.
		nbItems = os.readInt();
		
		for (section=0; section<nbItems; section++) {
			int nb = os.readInt();
			
			int width = os.readInt();
			String header = os.readUTF();
			boolean shoppingList = os.readBoolean();
			
			loadedTemplate.addSection(width, header, shoppingList);
			
			for (item=0; item<nb; item++) {
				// This first int holds what save writes from getRank, and it is passed where the
				// older readers pass rank.
				int nbBrands = os.readInt();
				
				String ingrName = os.readUTF();
				String ingrDesc = os.readUTF();
				String ingrNotes = os.readUTF();
				boolean ingrServing = os.readBoolean();
				
				String recursName = os.readUTF();
				String nutrQty = os.readUTF();
				String nutrUnit = os.readUTF();
				String nutrTable = os.readUTF();
				String costQty = os.readUTF();
				String costUnit = os.readUTF();
				float costPrice = os.readFloat();
				
				loadedTemplate.addItem(section, nbBrands, ingrName, ingrDesc, ingrNotes, ingrServing, recursName, nutrQty, nutrUnit, nutrTable, costQty, costUnit, costPrice);
			}
		}
		
		return loadedTemplate;
	}
	
	/**
	 * Same layout as readCurrentTemplate except that items carry no price, so costPrice is 0 and
	 * upgradeLegacy runs on each item, looked up by its rank.
	 */
	public static DataSource readTemplate32(ObjectInputStream os, String id) throws IOException {
		int section, item;
		int nbItems;
		String lang;
		Locale loadedLocale = ShoppingList.getCurrentLocale();
		DataSource loadedTemplate;
		
		lang = os.readUTF();
		
		if (lang.equals("LOCALE")) {
			loadedLocale = StringUtil2.parseLocale(os.readUTF());
			lang = os.readUTF();
		}
		
		loadedTemplate = new DataSource(Integer.parseInt(id), loadedLocale, lang, os.readUTF());
		
		nbItems = os.readInt();
		
		for (section=0; section<nbItems; section++) {
			int nb = os.readInt();
			
			int width = os.readInt();
			String header = os.readUTF();
			boolean shoppingList = os.readBoolean();
			
			loadedTemplate.addSection(width, header, shoppingList);
			
			for (item=0; item<nb; item++) {
				int rank = os.readInt();
				
				String ingrName = os.readUTF();
				String ingrDesc = os.readUTF();
				String ingrNotes = os.readUTF();
				boolean ingrServing = os.readBoolean();
				
				String recursName = os.readUTF();
				String nutrQty = os.readUTF();
				String nutrUnit = os.readUTF();
				String nutrTable = os.readUTF();
				String costQty = os.readUTF();
				String costUnit = os.readUTF();
				float costPrice = 0f;
				
				loadedTemplate.addItem(section, rank, ingrName, ingrDesc, ingrNotes, ingrServing, recursName, nutrQty, nutrUnit, nutrTable, costQty, costUnit, costPrice);
				
				loadedTemplate.getItem(rank).upgradeLegacy();
			}
		}
		
		return loadedTemplate;
	}
	
	/**
	 * There is no locale marker, nutrition table or cost field: the current locale is used, the
	 * table is empty, and cost quantity and unit come from the defaultCostQuantity and
	 * defaultCostUnit strings.
	 */
	public static DataSource readTemplate31(ObjectInputStream os, String id) throws IOException {
		int section, item;
		int nbItems;
		String lang;
		DataSource loadedTemplate;
		
		lang = os.readUTF();
		
		loadedTemplate = new DataSource(Integer.parseInt(id), ShoppingList.getCurrentLocale(), lang, os.readUTF());
		
		nbItems = os.readInt();
		
		for (section=0; section<nbItems; section++) {
			int nb = os.readInt();
			
			int width = os.readInt();
			String header = os.readUTF();
			boolean shoppingList = os.readBoolean();
			
			loadedTemplate.addSection(width, header, shoppingList);
			
			for (item=0; item<nb; item++) {
				int rank = os.readInt();
				
				String ingrName = os.readUTF();
				String ingrDesc = os.readUTF();
				String ingrNotes = os.readUTF();
				boolean ingrServing = os.readBoolean();
				
				String recursName = os.readUTF();
				String nutrQty = os.readUTF();
				String nutrUnit = os.readUTF();
				String nutrTable = "";
				float costPrice = 0f;
				
				loadedTemplate.addItem(section, rank, ingrName, ingrDesc, ingrNotes, ingrServing, recursName, nutrQty, nutrUnit, nutrTable, ShoppingList.getString("defaultCostQuantity"), ShoppingList.getString("defaultCostUnit"), costPrice);
				
				loadedTemplate.getItem(rank).upgradeLegacy();
			}
		}
		
		return loadedTemplate;
	}
	
	/**
	 * Like readTemplate31 but without a nutrition unit, which is set to NO_UNIT_DEFINED.
	 */
	public static DataSource readTemplate30(ObjectInputStream os, String id) throws IOException {
		int section, item;
		int nbItems;
		String lang;
		DataSource loadedTemplate;
		
		lang = os.readUTF();
		
		loadedTemplate = new DataSource(Integer.parseInt(id), ShoppingList.getCurrentLocale(), lang, os.readUTF());
		
		nbItems = os.readInt();
		
		for (section=0; section<nbItems; section++) {
			int nb = os.readInt();
			
			int width = os.readInt();
			String header = os.readUTF();
			boolean shoppingList = os.readBoolean();
			
			loadedTemplate.addSection(width, header, shoppingList);
			
			for (item=0; item<nb; item++) {
				int rank = os.readInt();
				String ingrName = os.readUTF();
				String ingrDesc = os.readUTF();
				String ingrNotes = os.readUTF();
				boolean ingrServing = os.readBoolean();
				
				String recursName = os.readUTF();
				String nutrQty = os.readUTF();
				String nutrUnit = "NO_UNIT_DEFINED";
				String nutrTable = "";
				float costPrice = 0f;
				
				loadedTemplate.addItem(section, rank, ingrName, ingrDesc, ingrNotes, ingrServing, recursName, nutrQty, nutrUnit, nutrTable, ShoppingList.getString("defaultCostQuantity"), ShoppingList.getString("defaultCostUnit"), costPrice);
				loadedTemplate.getItem(rank).upgradeLegacy();
			}
		}
		
		return loadedTemplate;
	}
	
	/**
	 * Items hold only rank, name, notes and serving flag; ingrDesc, recursName and nutrQty become
	 * empty strings.
	 */
	public static DataSource readTemplate23(ObjectInputStream os, String id) throws IOException {
		int section, item;
		int nbItems;
		String lang;
		DataSource loadedTemplate;
		
		lang = os.readUTF();
		
		loadedTemplate = new DataSource(Integer.parseInt(id), ShoppingList.getCurrentLocale(), lang, os.readUTF());
		
		nbItems = os.readInt();
		
		for (section=0; section<nbItems; section++) {
			int nb = os.readInt();
			
			int width = os.readInt();
			String header = os.readUTF();
			boolean shoppingList = os.readBoolean();
			
			loadedTemplate.addSection(width, header, shoppingList);
			
			for (item=0; item<nb; item++) {
				int rank = os.readInt();
				String ingrName = os.readUTF();
				String ingrDesc = "";
				String ingrNotes = os.readUTF();
				boolean ingrServing = os.readBoolean();
				
				String recursName = "";
				String nutrQty = "";
				String nutrUnit = "NO_UNIT_DEFINED";
				String nutrTable = "";
				float costPrice = 0f;
				
				loadedTemplate.addItem(section, rank, ingrName, ingrDesc, ingrNotes, ingrServing, recursName, nutrQty, nutrUnit, nutrTable, ShoppingList.getString("defaultCostQuantity"), ShoppingList.getString("defaultCostUnit"), costPrice);
				loadedTemplate.getItem(rank).upgradeLegacy();
			}
		}
		
		return loadedTemplate;
	}
	
	/**
	 * Each item holds rank and name, then a double, a string and a boolean that are read and
	 * discarded to keep the stream aligned, then the serving flag.
	 */
	public static DataSource readTemplate22(ObjectInputStream os, String id) throws IOException {
		int section, item;
		int nbItems;
		String lang;
		DataSource loadedTemplate;
		
		lang = os.readUTF();
		
		loadedTemplate = new DataSource(Integer.parseInt(id), ShoppingList.getCurrentLocale(), lang, os.readUTF());
		
		nbItems = os.readInt();
		
		for (section=0; section<nbItems; section++) {
			int nb = os.readInt();
			
			int width = os.readInt();
			String header = os.readUTF();
			boolean shoppingList = os.readBoolean();
			
			loadedTemplate.addSection(width, header, shoppingList);
			
			for (item=0; item<nb; item++) {
				int rank = os.readInt();
				String ingrName = os.readUTF();
				
				/* Fields of this version that are skipped */
				os.readDouble();
				os.readUTF();
				os.readBoolean();
				
				String ingrDesc = "";
				String ingrNotes = "";
				boolean ingrServing = os.readBoolean();
				
				String recursName = "";
				String nutrQty = "";
				String nutrUnit = "NO_UNIT_DEFINED";
				String nutrTable = "";
				float costPrice = 0f;
				
				loadedTemplate.addItem(section, rank, ingrName, ingrDesc, ingrNotes, ingrServing, recursName, nutrQty, nutrUnit, nutrTable, ShoppingList.getString("defaultCostQuantity"), ShoppingList.getString("defaultCostUnit"), costPrice);
				loadedTemplate.getItem(rank).upgradeLegacy();
			}
		}
		
		return loadedTemplate;
	}
	
	/*------------------------------------------
	  Public non-static methods and variables of TemplateFile
	------------------------------------------*/

	/* Checksum read from the template file */
	private String checksum = null;
	
	private DataSource template;

	protected TemplateFile(DataSource data, String originalChecksum) {
		template = data;
		checksum = originalChecksum;
	}
	
	/**
	 * Drops the stored checksum, so updateChecksum receives null, and rewrites the file at once.
	 */
	protected void invalidateChecksum() throws IOException {
		checksum = null;
		save();
	}
	
	public void save() throws IOException {
		File file;
		FileOutputStream fos;
		ObjectOutputStream os;
		int sect, ing;
		
		// The file name comes from the template's id, so saving replaces T<id>.snctem in the
		// templates folder.
		file = new File(templateDir, new StringBuffer().append("T").append(String.valueOf(template.getId())).append(".snctem").toString());
		
		StringUtil2.prepareFile(file);
		
		fos = new FileOutputStream(file);
		os = new ObjectOutputStream(fos);
		
		// loadTemplateFile does not list this tag, so files saved here are read back with
		// readCurrentTemplate.
		os.writeUTF("Version 3.4");
		
		// The checksum is refreshed on every save and written right after the tag, where
		// loadTemplateFile and readTemplateName expect it.
		checksum = StringUtil.updateChecksum(checksum);
		
		os.writeUTF(checksum);
		os.writeUTF(template.getName());
		os.writeUTF(template.getDescription());
		
		// The counts leave out EmptySection and PlaceholderItem entries, which the loops below
		// skip, so each count equals the records that follow. For example, 5 sections with 2 empty
		// ones give 3.
		os.writeInt(template.getSectionCount() - template.getEmptySectionCount());
		
		for (sect=0; sect<template.getSectionCount(); sect++) {
			ListSection section = template.getSection(sect);
			
			if (!(section instanceof EmptySection)) {
				os.writeInt(section.getItemCount() - section.getPlaceholderCount());
				os.writeInt(section.getColumnWidth());
				os.writeUTF(section.getHeader());
				os.writeBoolean(section.isShoppingList());
				for (ing=0; ing<section.getItemCount(); ing++) {
					IngredientBase ingredient = section.getItem(ing);
					
					if (!(ingredient instanceof PlaceholderItem)) {
						// The field order here must match readCurrentTemplate exactly.
						os.writeInt(ingredient.getRank());
						os.writeUTF(ingredient.getName());
						os.writeUTF(ingredient.getDescription());
						os.writeUTF(ingredient.getNotes());
						os.writeBoolean(ingredient.isServing());
						os.writeUTF(ingredient.getRecursName());
						os.writeUTF(ingredient.getNutrQty());
						os.writeUTF(ingredient.getNutrUnit());
						os.writeUTF(ingredient.getNutrTable());
						os.writeUTF(ingredient.getCostQty());
						os.writeUTF(ingredient.getCostUnit());
						os.writeFloat(ingredient.getCostPrice());
					}
				}
			}
		}
		
		os.flush();
		os.close();
		
		// The template is marked saved only after the stream closes; an IOException from any write
		// leaves it unmarked.
		template.markSaved();
	}

	public DataSource getTemplate() {
		return template;
	}

	public void setTemplate(DataSource template) {
		this.template = template;
	}
	
	/**
	 * Reads only the third string, the template name, without reading the sections. The id here is
	 * a full file name such as T12.snctem, not a bare id.
	 */
	public static String readTemplateName(String id) throws IOException {
		String t;
		FileInputStream fs = null;
		ObjectInputStream os = null;
		
		try {
			fs = new FileInputStream(new File(templateDir, id));
			os = new ObjectInputStream(fs);
			
			/* File version */
			os.readUTF();
			
			/* Checksum */
			os.readUTF();
			
			/* Template name */
			t = os.readUTF();
			
			os.close();
			
			return t;
		} catch (IOException e) {
			if (os != null) {
				os.close();
			} else if (fs != null) {
				fs.close();
			}
			
			throw e;
		}
	}
	
	// Loads or recreates string list containing available templates
	public static int importTemplates() {
		String nameKey;
		String currentId = null;
		String configFileIds;
		
		// Name settings for every previously listed id are removed first, so ids whose files are
		// gone leave no stale names.
		String[] ids = StringUtil2.split(ShoppingList.getSetting("templateIds"), ',');
		for (int i=0; i<ids.length; i++) {
			ShoppingList.removeSetting(new StringBuffer().append("nameTemplate").append(ids[i]).toString());
		}
		
		try {
			configFileIds = "";
			String[] filenames = templateDir.list(templateFilter);
			// No templates folder yet: no templates.
			if (filenames == null) filenames = new String[0];
			
			for (int i = 0; i < filenames.length; i++) {
				// Strips the T prefix and the .snctem suffix, so T12.snctem gives 12.
				String fileNewId = filenames[i].substring("T".length(), filenames[i].length() - ".snctem".length());
				
				// currentId is set when the existing default id still has a file.
				if (fileNewId.equals(ShoppingList.getSetting("defaultTemplateId"))) {
					currentId = ShoppingList.getSetting("defaultTemplateId");
				}
				
				try {
					int fileIntegerNewId = Integer.parseInt(fileNewId);
					
					// Ids that parse to zero or less are skipped, and so are non-numeric ones
					// through the empty catch.
					if (fileIntegerNewId <= 0) continue;
					
					// Ids build up with a trailing comma, for example "12,3,", and the last comma
					// is cut before the setting is saved.
					configFileIds += fileNewId + ",";
					nameKey = new StringBuffer().append("nameTemplate").append(fileNewId).toString();
					ShoppingList.setSetting(nameKey, readTemplateName(filenames[i]));
				} catch (NumberFormatException e) { }
			}
			
			/* No templates */
			if (configFileIds.equals("")) {
				ShoppingList.setSetting("templateIds", configFileIds);
				ShoppingList.saveSettings();
				// Return codes: 1 when no valid template was found, 2 when reading a template name
				// failed, 0 otherwise.
				return 1;
			} else {
				/* No default template */
				if (currentId == null) {
					// Without a matching default, the first id found becomes the default; the
					// order comes from File.list and is not sorted.
					ShoppingList.setSetting("defaultTemplateId", StringUtil2.split(configFileIds,',')[0]);
				}
			}
			
			ShoppingList.setSetting("templateIds", configFileIds.substring(0, configFileIds.length() - 1));
			ShoppingList.saveSettings();
		} catch (IOException e) {
			// An IOException from any one file ends the whole scan before templateIds is
			// rewritten.
			e.printStackTrace();
			return 2;
		}
		
		return 0;
	}
}
