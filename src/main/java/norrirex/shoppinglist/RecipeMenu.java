/*
 * Builds the recipe menu of a cookbook panel and wires each item either to a method of that panel
 * or to a local handler. The local handlers export the selected recipes to a file, copy them to
 * the clipboard as plain text, and import recipes from a file or from clipboard text through one
 * shared importer. updateMenuState enables or disables items from the selection and lock flags it
 * is given. A static current directory is shared by the export and import file dialogs.
 */
package norrirex.shoppinglist;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class RecipeMenu extends JMenu {

    /**
     * The owning panel; every item's action is delegated to it through getFrame.
     */
    private CookbookPanel frame;

    private JMenuItem newRecipeItem;
    private JMenuItem importRecipeItem;
    private JMenuItem importFromClipboardItem;
    private JMenuItem resetIndexItem;
    private JMenuItem pageSetupItem;
    private JMenuItem printItem;
    private JMenuItem sendItem;
    private JMenuItem quitItem;
    private JMenuItem copyToClipboardItem;
    private JMenuItem saveAsScaledItem;
    private JMenuItem viewRecipeItem;
    private JMenuItem deleteRecipeItem;
    private JMenu exportSubmenu;

    /**
     * These labels are read once at class load. Each serves both as a submenu item label and as
     * the format key that exportToFile compares against.
     */
    private static final String plainTextFormat = ShoppingList.getString("plainTextFormatItem");
    private static final String plainTextWithLineBreakFormat = ShoppingList.getString("plainTextWithLineBreakFormatItem");

    /**
     * Static, so every RecipeMenu shares it. It starts at the working directory and is updated
     * after each export or import dialog.
     */
    private static String currentDirectory = System.getProperty("user.dir");

    private RecipeImporter loader;


    public RecipeMenu(String aTitle, CookbookPanel aParentFrame) {

        super(aTitle);

        frame = aParentFrame;
        // One importer is created per menu for the panel's cookbook and is reused by both file
        // import and clipboard import.
        loader = new RecipeImporter(frame.getCookbook(), null);

        createMenuItems();

    }

    private void createMenuItems() {

        // Recipe menu
        int commandKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // New Recipe
        newRecipeItem = new JMenuItem(ShoppingList.getString("newRecipeItem"));
        // commandKey is the platform's menu shortcut modifier, so the same code gives the native
        // accelerator on each platform.
        newRecipeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, commandKey));
        newRecipeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).newRecipe();
            }
        });
        add(newRecipeItem);

        // Save scaled recipe as
        saveAsScaledItem = new JMenuItem(ShoppingList.getString("saveAsScaledRecipeItem"));
        saveAsScaledItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).scaleRecipe();
            }
        });
        add(saveAsScaledItem);

        // Delete Recipe
        deleteRecipeItem = new JMenuItem(ShoppingList.getString("deleteRecipeItem"));
        deleteRecipeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).deleteRecipes();
            }
        });
        add(deleteRecipeItem);

        // Rebuild Index
        resetIndexItem = new JMenuItem(ShoppingList.getString("resetIndexItem"));
        resetIndexItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).resetCookbookIndex();
            }
        });
        add(resetIndexItem);

        addSeparator();

        // Export To
        createExportSubmenu();
        add(exportSubmenu);

        // Copy to clipboard
        copyToClipboardItem = new JMenuItem(ShoppingList.getString("exportRecipeToClipboardItem"));
        copyToClipboardItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyRecipeToClipboard();
            }
        });
        add(copyToClipboardItem);

        // Import Recipe
        importRecipeItem = new JMenuItem(ShoppingList.getString("importRecipeItem"));
        importRecipeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importRecipe();
            }
        });
        add(importRecipeItem);

        // Paste Recipe
        importFromClipboardItem = new JMenuItem(ShoppingList.getString("importRecipeFromClipboardItem"));
        importFromClipboardItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pasteRecipeFromClipboard();
            }
        });
        add(importFromClipboardItem);

        addSeparator();

        // Page Setup
        pageSetupItem = new JMenuItem(ShoppingList.getString("pageSetupItem"));
        // Shift plus the command key with P opens page setup, while the command key alone with P
        // prints. Adding the two masks acts as a bitwise OR because they use different bits.
        pageSetupItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, commandKey + KeyEvent.SHIFT_MASK));
        pageSetupItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).setupPrinterPage();
            }
        });
        add(pageSetupItem);

        // View/Edit Recipe
        viewRecipeItem = new JMenuItem(ShoppingList.getString("viewRecipeItem"));
        viewRecipeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, commandKey));
        viewRecipeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).viewRecipe();
            }
        });
        add(viewRecipeItem);

        // Print Recipe
        printItem = new JMenuItem(ShoppingList.getString("printItem"));
        printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, commandKey));
        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).printSelectedRecipes();
            }
        });
        add(printItem);

        // Email Recipe
        sendItem = new JMenuItem(ShoppingList.getString("sendItem"));
        sendItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, commandKey));
        sendItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFrame(RecipeMenu.this).emailSelectedRecipes();
            }
        });
        add(sendItem);

        // Quit item, only added when mrj.version is not set
        if (System.getProperty("mrj.version") == null) {
            // The separator is inside the same condition as the quit item, so no trailing
            // separator is left when quit is omitted.
            addSeparator();
            quitItem = new JMenuItem(ShoppingList.getString("quitItem"));
            quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, commandKey));
            quitItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getFrame(RecipeMenu.this).getRecipeActions().quit();
                }
            });
            add(quitItem);
        }
    }

    /**
     * Every item shares one listener and passes its action command, which in Swing defaults to the
     * item text. exportToFile matches these exact strings, so a label changed here must also be
     * changed there.
     */
    private void createExportSubmenu() {

        // Export To submenu
        exportSubmenu = new JMenu(ShoppingList.getString("exportRecipeSubmenu"));

        ActionListener exportListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportRecipes(e.getActionCommand());
            }
        };

        // scxMenuItem
        JMenuItem scxMenuItem = new JMenuItem("Shop'NCook (*.SCX)");
        scxMenuItem.addActionListener(exportListener);
        exportSubmenu.add(scxMenuItem);

        // mmfMenuItem
        JMenuItem mmfMenuItem = new JMenuItem("MealMaster (*.MMF)");
        mmfMenuItem.addActionListener(exportListener);
        exportSubmenu.add(mmfMenuItem);

        // htmlMenuItem
        JMenuItem htmlMenuItem = new JMenuItem("HTML (*.HTML)");
        htmlMenuItem.addActionListener(exportListener);
        exportSubmenu.add(htmlMenuItem);

        // plainTextWithLineBreakExportItem
        JMenuItem plainTextWithLineBreakExportItem = new JMenuItem(plainTextWithLineBreakFormat);
        plainTextWithLineBreakExportItem.addActionListener(exportListener);
        exportSubmenu.add(plainTextWithLineBreakExportItem);

        // plainTextExportItem
        JMenuItem plainTextExportItem = new JMenuItem(plainTextFormat);
        plainTextExportItem.addActionListener(exportListener);
        exportSubmenu.add(plainTextExportItem);

    }

    /**
     * Items are first set from locked or hasRecipeSelection alone, then narrowed when a selection
     * exists. For example, with a selection, hasRecipe true, locked true and exportable false:
     * view, print and send stay enabled, while delete, scale, export and copy are disabled.
     */
    protected void updateMenuState(boolean hasRecipeSelection, boolean hasIngredientSelection,
                                   boolean hasIngredient, boolean hasChapterSelection, boolean hasRecipe,
                                   boolean hasChapter, boolean showingList, boolean locked, boolean exportable,
                                   boolean writeable) {

        resetIndexItem.setEnabled(!locked);
        newRecipeItem.setEnabled(!locked);
        importRecipeItem.setEnabled(!locked);
        importFromClipboardItem.setEnabled(!locked);
        viewRecipeItem.setEnabled(hasRecipeSelection);
        printItem.setEnabled(hasRecipeSelection);
        sendItem.setEnabled(hasRecipeSelection);
        deleteRecipeItem.setEnabled(hasRecipeSelection);
        saveAsScaledItem.setEnabled(hasRecipeSelection);
        exportSubmenu.setEnabled(hasRecipeSelection);
        copyToClipboardItem.setEnabled(hasRecipeSelection);

        if (hasRecipeSelection) {
            // A cookbook without recipes leaves view, print, send, export, copy and scale disabled.
            // Delete is still governed by locked alone.
            if (!hasRecipe) {
                viewRecipeItem.setEnabled(false);
                printItem.setEnabled(false);
                sendItem.setEnabled(false);
                exportSubmenu.setEnabled(false);
                copyToClipboardItem.setEnabled(false);
                saveAsScaledItem.setEnabled(false);
            }

            if (locked) {
                deleteRecipeItem.setEnabled(false);
                saveAsScaledItem.setEnabled(false);
            }

            if (!exportable) {
                exportSubmenu.setEnabled(false);
                copyToClipboardItem.setEnabled(false);
            }
        }

    }

    /**
     * With more than one recipe selected the whole array is exported. Otherwise the single
     * selected recipe is wrapped in a one-element array.
     */
    public void exportRecipes(String format) {
        Recipe[] recipelist;

        recipelist = frame.getSelectedRecipes();
        if (recipelist.length > 1) {
            exportToFile(format, recipelist);
        } else {
            Recipe[] mrecipelist = {frame.getSelectedRecipe()};
            exportToFile(format, mrecipelist);
        }
    }

    /**
     * The format label picks the file extension and the exporter. Both plain-text formats fall
     * back to ".txt". Shop'NCook output is written as UTF-8. The others use FileWriter, which
     * encodes with the platform's default charset.
     */
    public void exportToFile(String format, Recipe[] recipelist) {

        OutputStreamWriter outputWriter = null;
        FileChooser fileChooser = null;

        String defaultExtension = ".txt";
        if (format.equals("Shop'NCook (*.SCX)"))
            defaultExtension = ".scx";
        else if (format.equals("MealMaster (*.MMF)"))
            defaultExtension = ".mmf";
        else if (format.equals("HTML (*.HTML)"))
            defaultExtension = ".html";

        fileChooser = new FileChooser(new Frame(), "", currentDirectory, ShoppingList.getString("untitledFilename") + defaultExtension, defaultExtension);

        if (fileChooser.showSaveDialog()) {
            try {
                File exportFile = fileChooser.getSelectedFile();

                if (format.equals("Shop'NCook (*.SCX)")) {
                    StringUtil2.prepareFile(exportFile);
                    outputWriter = new OutputStreamWriter(new FileOutputStream(exportFile), Charset.forName("UTF-8"));
                    outputWriter.write(new ScxExporter(recipelist, frame.getCookbookInfo().getExportNote(), false).getOutput());
                } else if (format.equals("MealMaster (*.MMF)")) {
                    StringUtil2.prepareFile(exportFile);
                    outputWriter = new FileWriter(exportFile);
                    outputWriter.write(new MealMasterExporter(recipelist, frame.getCookbookInfo().getExportNote()).getOutput());
                } else if (format.equals("HTML (*.HTML)")) {
                    StringUtil2.prepareFile(exportFile);
                    outputWriter = new FileWriter(exportFile);
                    outputWriter.write(new HtmlRecipeWriter(recipelist, frame.getCookbookInfo().getExportNote()).getOutput());
                } else if (format.equals(plainTextFormat)) {
                    StringUtil2.prepareFile(exportFile);
                    outputWriter = new FileWriter(exportFile);
                    outputWriter.write(new RecipeExporter(recipelist, frame.getCookbookInfo().getExportNote(), 70, false, ShoppingList.getPreference("centerPlainTextRecipes").equals("true")).getOutput());
                } else if (format.equals(plainTextWithLineBreakFormat)) {
                    StringUtil2.prepareFile(exportFile);
                    outputWriter = new FileWriter(exportFile);
                    outputWriter.write(new RecipeExporter(recipelist, frame.getCookbookInfo().getExportNote(), 70, true, ShoppingList.getPreference("centerPlainTextRecipes").equals("true")).getOutput());
                }

                // outputWriter is still null only when the format matches none of the five labels,
                // and then nothing is written.
                if (outputWriter != null) {
                    outputWriter.flush();
                    outputWriter.close();
                }

            } catch (IOException e) {
                // Any IOException from preparing, writing or closing the file ends in this one
                // message dialog.
                JOptionPane.showMessageDialog(frame, ShoppingList.getString("errorDuringFileExportWarning"));
            }
        }

        // The directory is remembered even when the dialog was cancelled.
        currentDirectory = fileChooser.getDirectory();
    }

    /**
     * The chooser is limited to the listed extensions. The chosen file is turned into a URL and
     * handed to the importer, and a MalformedURLException only prints a stack trace.
     */
    public void importRecipe() {

        FileChooser fileChooser = new FileChooser(
                new Frame(), "", currentDirectory, null, ".scx,.mm,.mmf,.mxp,.mx2,.txt,.zip");

        if (fileChooser.showOpenDialog()) {
            try {
                URL importURL = fileChooser.getSelectedFile().toURL();
                loader.importFromUrl(importURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        currentDirectory = fileChooser.getDirectory();
    }

    /**
     * The clipboard always gets plain text at 70 columns without the line-break option, and
     * centering follows the preference. The StringSelection is passed as both contents and owner.
     */
    public void copyRecipeToClipboard() {

        Recipe[] recipes = frame.getSelectedRecipes();
        RecipeExporter exporter;

        if (recipes.length > 1)
            exporter = new RecipeExporter(recipes, frame.getCookbookInfo().getExportNote(), 70, false, ShoppingList.getPreference("centerPlainTextRecipes").equals("true"));
        else
            exporter = new RecipeExporter(frame.getSelectedRecipe(), frame.getCookbookInfo().getExportNote(), 70, false, ShoppingList.getPreference("centerPlainTextRecipes").equals("true"));

        StringSelection recipeTextTransferArray = new StringSelection(exporter.getOutput());

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                recipeTextTransferArray, recipeTextTransferArray);
    }

    /**
     * Only string content is read. Empty clipboard contents return at once, and a busy clipboard,
     * non-text content and I/O errors are all ignored without any message.
     */
    public void pasteRecipeFromClipboard() {

        try {
            Transferable clipboardTransferable = Toolkit.getDefaultToolkit().
                    getSystemClipboard().getContents(this);
            if (clipboardTransferable == null) return;

            String recipeText = (String) clipboardTransferable.
                    getTransferData(DataFlavor.stringFlavor);

            loader.importFromText(recipeText);

        } catch (IllegalStateException e) {
        } catch (UnsupportedFlavorException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Static accessor the anonymous listeners use to reach the owning panel.
     */
    static CookbookPanel getFrame(RecipeMenu menu) {
        return menu.frame;
    }
}
