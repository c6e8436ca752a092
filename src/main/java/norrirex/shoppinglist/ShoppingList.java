/*
 * Starts a desktop shopping-list and recipe application and holds its shared static state. main
 * sends console output to a log file, sets the look and feel and dialog icons, then builds the
 * frame on the Swing event thread. The constructor runs a fixed startup sequence: reject old Java
 * runtimes, apply platform properties and fonts, optionally check a server for an update notice,
 * run the registration or trial dialog, install templates on first use, then create the
 * ShoppingPanel and show the window. Settings live in a static PreferencesStore built over a
 * Properties of defaults, and every static getter reads through it. Locale helpers map any locale
 * to one that has a "T0_<locale>.snctem" template file, caching each answer.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Main window, and also the owner of the settings, fonts, locale lookup and drag-and-drop flavors
 * exposed as public statics. Static initializers run in textual order, so the resource bundle,
 * font families and lineColor must stay above the block that calls initDefaults, which reads all
 * of them.
 */
public class ShoppingList extends JFrame {

	protected int scrollPosition = 0;

	/**
	 * Ends with a separator so callers can append names directly, as the icon path in the
	 * constructor does.
	 */
	public static final String appPath = System.getProperty("user.dir") + File.separator;
	
	public static final File resourcesDir = new File(System.getProperty("user.dir"), "Resources");

	/**Name of the version file checked for software updates*/
	public static String updateFileName;
	static {
		// A non-null "mrj.version" property is taken as running on macOS. The constructor and the
		// folder chooser test it the same way.
		String macOSXVars = System.getProperty("mrj.version");
		boolean macOSX = (macOSXVars!=null);
		if (macOSX) {
			updateFileName = "SNCMacUpdate.txt";
		} else {
			updateFileName = "SNCWinUpdate.txt";
		}
	}

/**
 * Unlike appPath, this has no trailing separator.
 */
public static final String costDataPath = System.getProperty("user.dir") + File.separator + "CostData";

	public static Locale defaultLocale = null;
	public static Locale[] supportedLocales = null;
	public static Locale[] localeList = null;
	/** Locale map: given a locale, find the matching locale that has a template*/
	public static Hashtable localeMap = new Hashtable();
	/** Template cache: given a locale, find the template hash table */
	public static Hashtable localeTemplateCache = new Hashtable();

	public static final String aboutKey = "ShopNCookAbout";
		
	/**Name of the web page opened to update the software.*/
	public static final String updateNowPage = "updateNow.html";
	public static final String buyNowUrl = "http://www.recipe-manager.example/buyNow.html";
	/**
	 * Loaded once with the JVM default locale, not the "defaultLocale" setting, so interface text
	 * follows the system language. It is initialized before the static block that calls
	 * initDefaults, which needs getString.
	 */
	private final static ResourceBundle strings = ResourceBundle.getBundle("ShoppingListstrings", Locale.getDefault());
	public static final String appName = "Shop'NCook";
	public static final String appTitle = appName + " Shopping List &amp; Recipe Manager 3.4";
	public final static String previousFolderName = "Shop'NCook 3.1";
	public final static String previousVersion = "Shop'NCook 3.1";
	public final static String appVersion = "Shop'NCook 3.4";
	public static SerialKeyValidator registrationManager = new SerialKeyValidator(8, 127, 3, 6);
	public static Font defaultFont;
	public static Font smallFont;
	public static Font headingFont;
	public static Font serifFont;
	/**
	 * Read when the class loads, before main sets the system look and feel, so it holds the colour
	 * of the look and feel active at load time.
	 */
	public static final Color selectionBackground = UIManager.getColor("List.selectionBackground");
	public static String serifFamily = "Serif";
	public static String sansSerifFamily = "SansSerif";
	public static String textFamily = new Font(serifFamily, Font.PLAIN, 12).getFamily(); 
	public static String subtitleFamily = new Font(sansSerifFamily, Font.PLAIN, 12).getFamily();
	public static String titleFamily = subtitleFamily;
	public static String footnoteFamily = new Font(serifFamily, Font.ITALIC, 12).getFamily();
	/**
	 * Used only as the font-size defaults written by initDefaults.
	 */
	public static int defaultTitleSize = 14, defaultSubtitleSize = 12, defaultTextSize = 12;
	static {
		// Replaces the logical families with "Times" and "Helvetica". If an exception occurs
		// partway through, any values already assigned are kept and the rest stay logical.
		try {
				textFamily = new Font("Times", Font.PLAIN, 12).getFamily();
					footnoteFamily = new Font("Times", Font.ITALIC, 12).getFamily();
					serifFamily = "Times";
				subtitleFamily = new Font("Helvetica", Font.PLAIN, 12).getFamily();
				sansSerifFamily = "Helvetica";
			titleFamily = subtitleFamily;
		} catch (Exception ex) {}
	}
	/**
	 * Assigned in the constructor once the main panel exists.
	 */
	public static AboutDialog versionInfo = null;
	
//Settings:
	private static Properties defaults = null;
	/**
	 * Created in the static block below. Any getSetting call made before that block runs would
	 * fail on a null store.
	 */
	private static PreferencesStore preferences = null;	

	/**
	 * Also stored as an RGB int under "backgroundLineColor" in the defaults.
	 */
	public static Color lineColor = new Color(230, 230, 230);
	public static Color backgroundColor = new Color(230, 230, 230);
	public static int productCode = 43995;
	static {
		// Defaults must be filled before the store is built over them. computeWindowSizes later
		// adds the window-size keys to this same defaults object.
		initDefaults();
		preferences = new PreferencesStore(defaults);
	}

	/**
	 * Must run on the event thread, as main arranges; every dialog here blocks until answered. The
	 * order matters: fonts must reach UIManager before any component is built, and templates must
	 * exist before ShoppingPanel is created. The registration page and tip open only after the
	 * window is visible.
	 */
	public ShoppingList() {
		super(getString("frameConstructor"));
		
		//Refuse to run on Java 1.1 to 1.3:
		boolean isBadVMVersion = false;
		// Only the exact strings "1.1", "1.2" and "1.3" are rejected; values such as "1.8" or "17"
		// pass.
		if (System.getProperty("java.specification.version").equals("1.2")) {
			isBadVMVersion = true;
		} else if (System.getProperty("java.specification.version").equals("1.3")) {
			isBadVMVersion = true;
		} else if (System.getProperty("java.specification.version").equals("1.1")) {
			isBadVMVersion = true;
		}
		if (isBadVMVersion) {
			// Picks the message wording by platform, then exits with status 1 in both cases.
			String macOSXVars = System.getProperty("mrj.version");
			if (macOSXVars!=null) {
				JOptionPane.showMessageDialog(null, 
					getString("badVMErrorMssMac"), 
					getString("badVMErrorTitle"), 
					JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(null, 
					getString("badVMErrorMssWindows"), 
					getString("badVMErrorTitle"), 
					JOptionPane.ERROR_MESSAGE);
			}
			System.exit(1);
		}

		String macOSXVars = System.getProperty("mrj.version");
		if (macOSXVars!=null) {
			// These Mac-only properties are set before the menu bar is installed below.
			System.setProperty("apple.laf.useScreenMenuBar", "true");
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", appName);
				System.setProperty("apple.awt.brushMetalLook", "true");
				System.setProperty("apple.awt.textantialiasing", "false");
		}
		// Toolkit.getImage loads lazily, so a missing icon file does not stop startup.
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				appPath + "Images" + File.separator + "ShopCook.png"));

		// Goes through the overridden setJMenuBar, which takes its plain branch while no bar
		// exists.
		if (getJMenuBar()==null) {
			setJMenuBar(new JMenuBar());
		}
		// Captured from the freshly created bar and exposed through getMenuBackground.
		menuBackground = getJMenuBar().getBackground();

		// Must run before the window size is read from settings at setSize. It uses the frame's
		// insets before the frame has been made visible.
		computeWindowSizes();

		// The setting is an offset added to every base size. For example, "2" gives 14 for the
		// default font, 13 for the small font and 16 for the heading. A non-integer value throws
		// NumberFormatException.
		int baseFontSize = Integer.parseInt(getSetting("baseFontSize"));
		defaultFont = new Font(sansSerifFamily, Font.PLAIN, 12 + baseFontSize);
		smallFont = new Font(sansSerifFamily, Font.PLAIN, 11 + baseFontSize);
		headingFont = new Font(sansSerifFamily, Font.BOLD, 14 + baseFontSize);
		serifFont = new Font(serifFamily, Font.PLAIN, 12 + baseFontSize);
		// These UI defaults affect components created after this point, which covers the whole
		// main panel.
		UIManager.put("Label.font", defaultFont);
		UIManager.put("TextField.font", defaultFont);
		UIManager.put("TextArea.font", defaultFont);
		UIManager.put("CheckBox.font", defaultFont);
		UIManager.put("ComboBox.font", defaultFont);
		UIManager.put("Button.font", defaultFont);
		UIManager.put("List.font", defaultFont);
		UIManager.put("TabbedPane.font", defaultFont);
		UIManager.put("OptionPane.font", defaultFont);
		
		//An empty preference file means this is the first run:
		int firstRun = 0;
			// The default for this key is "true". It is overwritten with "false" and saved at
			// once, so a later start reads false.
			if (getSetting("isEmptyPreferenceFile").equals("true")) {
				firstRun = 1;
				setSetting("isEmptyPreferenceFile", "false");
				saveSettings();
			}

		// Any failure in the whole update check is printed by the outer catch, and startup
		// continues.
		if (getSetting("checkSoftwareUpdateAutomatically").equals("true")) {
			try {
				WebRequest request = new WebRequest();
				// The URL path uses the default locale's string form plus the platform-specific
				// file name picked in the static block. fetch returns the server's version string,
				// and getContent returns the accompanying message.
				String updateVersion = request.fetch("http://www.software-vendor.example/" + getDefaultLocale().toString() + "/" + updateFileName);
				int result = 0;
				// An update is offered only when the server version differs from both appVersion
				// and previousVersion, and the message is not blank.
				boolean isUpdate = !updateVersion.equals(appVersion) && !updateVersion.equals(previousVersion);
				if (isUpdate && !request.getContent().trim().equals("")) {
					result = JOptionPane.showOptionDialog(null, 
					new JLabel("<HTML><DIV style=\"width:400px\">" + request.getContent()), 
					getString("messageFromServerTitle"),
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE, 
					null, 
					new String[]{getString("updateNowButton"), getString("notYetButton")}, 
					getString("updateNowButton"));
					// 0 is the first option, the update-now button. Any other answer, including
					// closing the dialog, does nothing.
					if (result == 0) {
						StringWriter output = new StringWriter();
						StringWriter errorOutput = new StringWriter();
						boolean isSuccess = true;
						BufferedReader in = null;
						// The first line of tag.txt, if readable, becomes a "track=<tag>&" prefix
						// of the query. If the file is missing, the error is printed and the
						// prefix stays empty.
						String tag = "";
						try {
							in = new BufferedReader(new FileReader(new File(System.getProperty("user.dir"), "tag.txt")));
							tag = in.readLine();
							in.close();
							if (!"".equals(tag)) {
								tag = "track=" + tag + "&";
							}
						} catch (Exception ex) {
							if (in != null) {
								try {
									in.close();
								} catch (IOException ioe) {
								}
							}
							ex.printStackTrace();
						}
						// Registered users also send their URL-encoded registration number; others
						// send only the optional tag.
						if (isRegistered()) {
							isSuccess = DesktopUtils.openPath("http://www.recipe-manager.example/" + updateNowPage + "?" + tag + "regNum=" + URLEncoder.encode(getSetting("registrationNumber"), "UTF-8"), output, errorOutput);
						} else {
							isSuccess = DesktopUtils.openPath("http://www.recipe-manager.example/" + updateNowPage + "?" + tag, output, errorOutput);
						}
						// The user sees an error only when opening failed and something was
						// written to the error output.
						if (!isSuccess && !errorOutput.toString().equals("")) {
							System.err.println("Software update: error opening browser");
							System.err.println(errorOutput.toString());
							JOptionPane.showMessageDialog(null, getString("errorOpeningBrowserMss"));
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		boolean openRegistrationPage = false;
		// Enters the trial or registration flow when the flag is not "true" or the stored number
		// fails validation.
		if ((getSetting("isRegistered").equals("false")) ||
					(!registrationManager.isValid(getSetting("registrationNumber")))) 
		{
			//Reset a trial date that lies in the future:
			if (Long.parseLong(getSetting("trialDate")) > new Date().getTime()) {
				// A stored trial start later than the current time is reset to now, in
				// milliseconds.
				setSetting("trialDate", String.valueOf(new Date().getTime()));
			}
			// Sets the static trialExpired flag, which is also passed to the registration dialog.
			updateTrialExpired();
			if (trialExpired) {
				ErrorDialog.showError(getString("trialOverWarning"));
			}
			RegistrationDialog registrationDialog = new RegistrationDialog(this, trialExpired);
			// The result codes are used as follows: 0 quits with status 1, 1 means a valid
			// registration was entered, and any other value continues in trial mode.
			int result = registrationDialog.showDialog();
			if (result == 0) {
				System.exit(1);
			} else if (result == 1) {
				trialExpired = false;
				// The name and the trimmed, upper-cased number are stored, and the trial date is
				// removed before saving. The online page is opened only later, once the window is
				// visible.
				setSetting("isRegistered", "true");
				setSetting("registrationName", registrationDialog.getName());
				setSetting("registrationNumber", registrationDialog.getRegistrationNumber().toUpperCase().trim());
				preferences.remove("trialDate");
				preferences.save();
				result = JOptionPane.showConfirmDialog(this, getString("proceedToOnlineRegistrationQuestion"));
				if (result == JOptionPane.YES_OPTION) {
					openRegistrationPage = true;
				} else {
					openRegistrationPage = false;
				}
			} else {
				//Notify user we are using a trial period:
				if (hasUpdateFlag()) {
					ErrorDialog.showError(getString("trialVersionWarning"), getString("OKButton"));
				} else {
					JOptionPane.showMessageDialog(this, getString("nbDayTrialRemainingMss1") + SerialKeyValidator.getRemainingTrialDays() + getString("nbDayTrialRemainingMss2"));
				}
				// Trial mode drops any stored name and number, then saves.
				setSetting("isRegistered", "false");
				setSetting("trialDate", getSetting("trialDate"));
				preferences.remove("registrationName");
				preferences.remove("registrationNumber");
				preferences.save();
			}
		}

		// Templates are loaded when either the preference file was empty or checkFirstUse had to
		// set templates up.
		if (checkFirstUse()) {
			firstRun = 1;
		}
		if (firstRun == 1) {
			TemplateStore.loadTemplates();
		}

		// Created only after templates are in place and the registration flow has finished.
		shoppingPanel = new ShoppingPanel(this);
		
		getContentPane().add(shoppingPanel);
		// Uses the stored size, or the defaults computed from the screen size earlier.
		setSize(Integer.parseInt(getSetting("windowWidth")), Integer.parseInt(getSetting("windowHeight")));
		
		versionInfo = new AboutDialog("3_4");

		//Menu shortcut key + W closes the application:
		KeyStroke quitKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(quitKeyStroke, "quit");
		((JComponent)getContentPane()).getActionMap().put("quit", new AbstractAction() {
			// The menu-shortcut+W key runs the same quit path as closing the window.
			public void actionPerformed(ActionEvent evt) {
				shoppingPanel.quit();
			}
		});

		// With DO_NOTHING_ON_CLOSE, the title-bar close button leaves the window open unless
		// shoppingPanel.quit ends the application.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				shoppingPanel.quit();
			}
		});
		// Made visible before the registration page and the tip, so both appear over a shown
		// window.
		setVisible(true);

		if (openRegistrationPage) {
			shoppingPanel.registerOnline(true);
		}
		
		// Any value other than exactly "true" skips the tip.
		if (!getSetting("displayTipAtStart").equals("true")) {
			return;
		}
		shoppingPanel.displayTip();
	}
	
	//Sets up the templates when none exist yet; returns true if it did.
	private boolean checkFirstUse() {
			// Setup runs only when T1.snctem is absent from the templates folder. Choice 0 copies
			// the default template, choice 1 imports from an older install, and cancel or closing
			// the dialog exits with status 0. An IOException during either path shows a message
			// and exits. Returns true once setup has run.
			if (!new File(TemplateStore.templatesDir, "T1.snctem").exists()) {
				int result = JOptionPane.showOptionDialog(null, 
					new JLabel("<HTML><DIV style=\"width:400px\">" + 
						getString("welcomeFirstUserMss1") + appVersion + 
						getString("welcomeFirstUserMss2")
					), 
					getString("setupManagerTitle"),
					JOptionPane.YES_NO_CANCEL_OPTION, 
					JOptionPane.QUESTION_MESSAGE, 
					null, 
					new String[] {
						getString("useDefaultTemplateButton"),
						getString("importTemplateButton"),
						getString("cancelButton")
					}, 
					getString("useDefaultTemplateButton"));
				try {
					if (result == 0) { 
						createDefaultTemplate();
					} else if (result == 1) { 
						importTemplatesFromFolder();
						// Called with null right after the import, before any panel exists.
						ShoppingPanel.determineMaxIds(null);
					} else {
						System.exit(0);
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					JOptionPane.showMessageDialog(null, getString("updateFailedDueToIOErrorMss"));
					System.exit(0);
				}
				return true;
			} else {
				return false;
			}
	}

	public static Color menuBackground = null;

	public static Color getMenuBackground() {
		return menuBackground;
	}

	private boolean hasUpdateFlag() {
		// The flag file name is tied to this version's "3_4" suffix.
		return new File(System.getProperty("user.dir"), "updateFlag3_4").exists();
	}
	
	private void createDefaultTemplate() throws IOException {
			// Copies the locale's base template to T1.snctem. For example, if the default locale
			// maps to "fr_FR", "T0_fr_FR.snctem" is copied. If findSupportedLocale falls back to a
			// locale with no template, the source is missing and the IOException reaches
			// checkFirstUse.
			Files.copy(new File(TemplateStore.templatesDir, "T0_" + findSupportedLocale(getDefaultLocale()) + ".snctem").toPath(),
					new File(TemplateStore.templatesDir, "T1.snctem").toPath());
	}

	/**
	 * The suggested folder starts as the parent of the working directory, or that parent's
	 * previousFolderName subfolder if it exists. For example, from /apps/current it suggests
	 * /apps/<previousFolderName> when present. The dialog repeats until the chosen folder holds
	 * Templates/T1.snctem; cancelling or closing it exits with status 0.
	 */
	private void importTemplatesFromFolder() throws IOException {
		File file = new File(System.getProperty("user.dir"));
		File parent = file.getParentFile();
		if (parent != null) {
			File otherFile = new File(parent, previousFolderName);
			if (otherFile.exists()) {
				parent = otherFile;
			}
		}
		boolean firstTime = true;
		boolean answerIsNo = false;
		while (!answerIsNo) {
			GridPanel panel = new GridPanel();
			// The first pass shows the initial prompt; later passes show the "choose again"
			// wording.
			if (firstTime) {
				panel.addComponent(new JLabel("<HTML><DIV style=\"width:400px\">" + getString("choosePreviousShopNCookFolder")), 
					0, 0, 2, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
				firstTime = false;
			} else {
				panel.addComponent(new JLabel("<HTML><DIV style=\"width:400px\">" + getString("chooseAgainPreviousShopNCookFolder")), 
					0, 0, 2, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
			}
			FixedWidthTextField folderField = new FixedWidthTextField("", 300);
				if (parent != null) {
					folderField.setText(parent.toString());
				}
			JButton browseButton = new JButton(getString("browseButton"));
			// parent is assigned twice, so it is not effectively final; the anonymous listener
			// needs this final copy.
			final File parentFinal = parent;
			browseButton.addActionListener(new ActionListener() {
				File defaultFolder = parentFinal;
				JTextField folderText = folderField;
				public void actionPerformed(ActionEvent evt) {
					JFileChooser chooser = new JFileChooser();
					// On macOS, these client properties stop the chooser from treating packages
					// and application bundles as folders.
					if (System.getProperty("mrj.version") != null) {
						chooser.putClientProperty("JFileChooser.packageIsTraversable", "never");
						chooser.putClientProperty("JFileChooser.appBundleIsTraversable", "never");
					}
					// The chooser starts at the typed path if one is present, otherwise at the
					// suggested folder if one exists.
					if (folderText.getText().trim().equals("")) {
						if (defaultFolder != null) {
							chooser.setSelectedFile(defaultFolder);
						}
					} else {
						chooser.setSelectedFile(new File(folderText.getText()));
					}
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (chooser.showDialog(null, 
							getString("selectButton")) == JFileChooser.APPROVE_OPTION) {
						folderText.setText(chooser.getSelectedFile().toString());
					}
				}
			});
			panel.addComponent(folderField, 0, 1, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
			panel.addComponent(browseButton, 1, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.NONE);
			// With no custom options, the dialog shows standard OK and Cancel buttons, so the
			// result can be compared with the pane's constants.
			int result = JOptionPane.showOptionDialog(null, 
				panel,
	     		getString("setupManagerTitle"), 
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.PLAIN_MESSAGE, 
				null, 
				null,
				null);
			if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
				System.exit(0);
			}
			// For example, choosing /old/app checks /old/app/Templates/T1.snctem.
			file = new File(
				folderField.getText() + File.separator + "Templates",
				"T1.snctem");
			// answerIsNo becomes true only when that file exists, which ends the loop.
			answerIsNo = file.exists();
			if (answerIsNo) {
				// The templates folder may not exist yet, and Files.copy does not create parent
				// folders.
				TemplateStore.templatesDir.mkdirs();
				Files.copy(file.toPath(), new File(TemplateStore.templatesDir, "T1.snctem").toPath());
				transferRecipes(folderField.getText());
			}
		}
	}

	/**
	 * Looks for recipes in the chosen folder's Recipes/R1 subfolder. If it is absent, nothing is
	 * copied and no message appears. Otherwise the transfer runs under a TaskRunner, and its count
	 * is reported afterward.
	 */
	private void transferRecipes(String sourceFolderName) throws IOException {
		File sourceItems = new File(sourceFolderName + File.separator + "Recipes", "R1");
		if (sourceItems.exists()) {
			FileTransferTask transfer = createRecipeTransfer(
					sourceItems,
					new File(System.getProperty("user.dir") + File.separator + "Recipes", "R1"));
			new TaskRunner(this, transfer, getString("transferRecipesMss")).run();
			JOptionPane.showMessageDialog(null, getString("nbRecipesTransferedMss1") + transfer.getCount() + getString("nbRecipesTransferedMss2"));
		}
	}
	
	/**
	 * The target folder is created up front. The task works over the file list taken at creation
	 * time, so files added later are not seen.
	 */
	public FileTransferTask createRecipeTransfer(File source, File target) {
		if (!target.exists()) {
			target.mkdirs();
		}
		File[] files = source.listFiles();
		return new FileTransferTask(files) {
			private final File destDir = target;
			//Existing files in the target folder are not overwritten:
			public boolean transferItem(int index) throws IOException {
				// Only files with the recipe extension are copied, and only when no file of the
				// same name exists in the target. true is returned only for a file that was
				// actually copied.
				if (files[index].getName().endsWith(RecipeListModel.RECIPE_FILE_EXTENSION)) {
					File destFile = new File(destDir, files[index].getName());
					if (!destFile.exists()) {
						Files.copy(files[index].toPath(), destFile.toPath());
						return true;
					}
				}
				return false;
			}
		};
	}

	/**
	 * Integer division is used, so a 1920x1080 screen gives (960, 540) and a 1366x767 screen gives
	 * (683, 383).
	 */
	public static Point getScreenCenter() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		return new Point(screenSize.width/2, screenSize.height/2);
	}

	/**
	 * ResourceBundle.getString throws MissingResourceException for an unknown key.
	 */
	public static String getString(String key) {
		return strings.getString(key);
	}
	

	public void resetLayout() {
		splitPane.setDividerLocation(200);
	}

//Instances:
	private ShoppingPanel shoppingPanel;

	private JTabbedPane tabbedPane;

	private JSplitPane splitPane;

	public boolean isFirstTabSelected() {
		return tabbedPane.getSelectedIndex() == 0;
	}

	/**
	 * Each call rebuilds the font from three settings. The style is the int value of a Font
	 * constant, such as Font.PLAIN (0) or Font.BOLD (1). A non-integer style or size throws
	 * NumberFormatException. The three methods below follow the same pattern.
	 */
	public static Font getTextFont() {
		return DesktopUtils.createFont(
			getSetting("textFontFamily"), 
			Integer.parseInt(getSetting("textFontStyle")), 
			Integer.parseInt(getSetting("textFontSize")));
	}
	
	public static Font getSubtitleFont() {
		return DesktopUtils.createFont(
			getSetting("subtitleFontFamily"), 
			Integer.parseInt(getSetting("subtitleFontStyle")), 
			Integer.parseInt(getSetting("subtitleFontSize")));
	}

	public static Font getTitleFont() {
		return DesktopUtils.createFont(
			getSetting("titleFontFamily"), 
			Integer.parseInt(getSetting("titleFontStyle")), 
			Integer.parseInt(getSetting("titleFontSize")));
	}

	public static Font getFootnoteFont() {
		return DesktopUtils.createFont(
			getSetting("footnoteFontFamily"), 
			Integer.parseInt(getSetting("footnoteFontStyle")), 
			Integer.parseInt(getSetting("footnoteFontSize")));
	}

	/**
	 * Cached after the first call, so later changes to the setting are not seen while
	 * defaultLocale is non-null. The stored form uses underscores, for example "en_US", which is
	 * turned into the language tag "en-US".
	 */
	public static Locale getDefaultLocale() {
		if (defaultLocale == null) {
			defaultLocale = Locale.forLanguageTag(getSetting("defaultLocale").replace('_', '-'));
		}
		return defaultLocale;
	}
	
	/**
	 * Scans the templates folder once and caches the result. The locale is the text between the
	 * three-character prefix and the ".snctem" suffix; for example, "T0_fr_CA.snctem" yields
	 * "fr_CA", which becomes the tag "fr-CA".
	 */
	public static Locale[] getAvailableLocales() {
		if (supportedLocales == null) {
	        String[] filenames = TemplateStore.templatesDir.list(new FilenameFilter() {
	        	public boolean accept(File path, String filename) {
					return (filename.startsWith("T0_") && filename.endsWith(".snctem"));
				}
			});
			supportedLocales = new Locale[filenames.length];
			for (int i = 0; i < filenames.length; i++) {
				supportedLocales[i] = Locale.forLanguageTag(filenames[i].substring("T".length() + 2, filenames[i].length() - ".snctem".length()).replace('_', '-'));
			}
		}
		return supportedLocales;
	}

	/**
	Takes a locale and matches it with an equivalent locale that has a template.
	The result is cached.
	*/
	public static Locale findSupportedLocale(Locale locale) {
		// The search tries an exact match first, then the same language and country (ignoring
		// variant or script), then the same language alone, and otherwise falls back to the
		// default locale. Each answer, including the fallback, is cached in localeMap. For
		// example, with only fr_FR available, fr_CH maps to fr_FR in the third pass. The fallback
		// is not checked against the available templates.
		if (localeMap.containsKey(locale)) {
			return (Locale)localeMap.get(locale);
		}
		Locale[] supportedLocales = getAvailableLocales();
		for (int i = 0; i < supportedLocales.length; i++) {
			if (supportedLocales[i].equals(locale)) {
				localeMap.put(locale, supportedLocales[i]);
				return supportedLocales[i];
			}
		}
		//try with same language and country:
		for (int i = 0; i < supportedLocales.length; i++) {
			if (supportedLocales[i].getLanguage().equals(locale.getLanguage()) &&
					supportedLocales[i].getCountry().equals(locale.getCountry())) {
				localeMap.put(locale, supportedLocales[i]);
				return supportedLocales[i];
			}
		}
		//if doesn't exist, use languages but not country:
		for (int i = 0; i < supportedLocales.length; i++) {
			if (supportedLocales[i].getLanguage().equals(locale.getLanguage())) {
				localeMap.put(locale, supportedLocales[i]);
				return supportedLocales[i];
			}
		}
		localeMap.put(locale, getDefaultLocale());
		return getDefaultLocale();
	}
	
	public static boolean isRegistered() {
		// Only the exact string "true" counts as registered.
		return getSetting("isRegistered").equals("true");
	}

	/**
	 * Set from SerialKeyValidator by updateTrialExpired. It is cleared when a registration is
	 * accepted in the constructor or when clearTrialExpired is called.
	 */
	private static boolean trialExpired = false;

	public static boolean isTrialExpired() {
		return trialExpired;
	}

	public static void clearTrialExpired() {
		trialExpired = false;
	}
	
	public static void updateTrialExpired() {
		trialExpired = SerialKeyValidator.isTrialExpired();
	}

	/**
	 * Every value is stored as a string, and readers parse it, for example with Integer.parseInt.
	 * The default trialDate is the time the class loaded, so a store with no saved trial date
	 * starts its trial at that moment.
	 */
	private static void initDefaults() {
		defaults = new Properties();
			defaults.setProperty("defaultLocale", Locale.ENGLISH.toString());
			defaults.setProperty("isEmptyPreferenceFile", "true");
			defaults.setProperty("templateIds", "");
			defaults.setProperty("maxTemplateId", "1");
			defaults.setProperty("maxNutritionId", String.valueOf(100000));
			defaults.setProperty("maxInventoryId", String.valueOf(100000));
			defaults.setProperty("maxItemListId", String.valueOf(100000));
			defaults.setProperty("maxItemId", String.valueOf(100000));
			defaults.setProperty("maxRecipeId", String.valueOf(100000));
			defaults.setProperty("maxSublistId", String.valueOf(100000));
			defaults.setProperty("displayJava1_3Warning", "true");
			defaults.setProperty("baseFontSize", "0");
			defaults.setProperty("defaultDataFolder", System.getProperty("user.dir") + File.separator + "Data");
			defaults.setProperty("useRecipeEditorWizard", "true");
			defaults.setProperty("automaticScaling", "false");
			defaults.setProperty("addRecipeTitle", "true");
			defaults.setProperty("neverAddListEnabled", "false");
			defaults.setProperty("substitutionListEnabled", "false");
			defaults.setProperty("correctSLQuantitiesForRefuse", "false");
			defaults.setProperty("defaultNbPersons", "4");
			defaults.setProperty("scaleRecipeText", "false");
			defaults.setProperty("displayOriginalQuantitiesWhenScaled", "true");
			defaults.setProperty("convertVolumeToWeightUnitsWhenScaled", "false");
			defaults.setProperty("weightUnitConversionTypeWhenScaled", String.valueOf(0));
			defaults.setProperty("useSubstitutionsWhenScaled", "false");
			defaults.setProperty("cookbookAtStart", "");
			defaults.setProperty("centerPlainTextRecipes", "true");
			defaults.setProperty("displayCategoriesInRecipe", "true");
			defaults.setProperty("displayNbPersonsInRecipe", "true");
			defaults.setProperty("displayPortionYieldInRecipe", "true");
			defaults.setProperty("displayTotalYieldInRecipe", "true");
			defaults.setProperty("displayPrepTimeInRecipe", "true");
			defaults.setProperty("displayTotalTimeInRecipe", "true");
			defaults.setProperty("displaySourceInRecipe", "true");
			defaults.setProperty("convertCookedIngredient", "false");
			defaults.setProperty("isRegistered", "false");
			defaults.setProperty("registrationName", "");
			defaults.setProperty("registrationNumber", "");
			defaults.setProperty("trialDate", String.valueOf(new Date().getTime()));
			defaults.setProperty("isCommentTop", "false");
			defaults.setProperty("isComment", "true");
			defaults.setProperty("commentTitle", getString("commentTitle"));
			defaults.setProperty("defaultAdditionalItemListName", getString("additionalItemListTitle"));
			defaults.setProperty("startTabIndex", String.valueOf(3));
			defaults.setProperty("usePreferredSLUnits", "true");
			defaults.setProperty("convertOnlyWeightAndVolumeUnits", "true");
			defaults.setProperty("metricUnitsMode", "false");
			defaults.setProperty("nextTipNumber", "0");
			defaults.setProperty("displayTipAtStart", "true");
			defaults.setProperty("displayCalendarAtStart", "false");
			defaults.setProperty("SMTPServer", "");
			defaults.setProperty("emailFrom", "");
			defaults.setProperty("emailTo", "");
			defaults.setProperty("emailSubject", "");
			defaults.setProperty("serverPort", "25");
			defaults.setProperty("useSSL", "false");
			defaults.setProperty("authentication", "false");
			defaults.setProperty("authenticationUsername", "");
			defaults.setProperty("authenticationPassword", "");
			defaults.setProperty("emailWidth", String.valueOf(70));
			defaults.setProperty("emailFormat", "HTML");
			defaults.setProperty("easyAccessEmailAddresses", "Shop'NCook <customerservice@software-vendor.example>");
			defaults.setProperty("recipeLinksURL", "http://www.recipe-manager.example/recipeLinks.html");
			defaults.setProperty("defaultTemplateId", "1");
			defaults.setProperty("showAllByDefault", "true");
			defaults.setProperty("encoding", getString("defaultEncoding"));
			defaults.setProperty("titleFontFamily", titleFamily);
			defaults.setProperty("subtitleFontFamily", subtitleFamily);
			defaults.setProperty("textFontFamily", textFamily);
			defaults.setProperty("footnoteFontFamily", footnoteFamily);
			defaults.setProperty("titleFontSize", String.valueOf(defaultTitleSize));
			defaults.setProperty("subtitleFontSize", String.valueOf(defaultSubtitleSize));
			defaults.setProperty("textFontSize", String.valueOf(defaultTextSize));
			defaults.setProperty("footnoteFontSize", String.valueOf(12));
			defaults.setProperty("titleFontStyle", String.valueOf(Font.BOLD));
			defaults.setProperty("subtitleFontStyle", String.valueOf(Font.BOLD));
			defaults.setProperty("textFontStyle", String.valueOf(Font.PLAIN));
			defaults.setProperty("footnoteFontStyle", String.valueOf(Font.ITALIC));
			defaults.setProperty("textColor", String.valueOf(Color.black.getRGB()));
			defaults.setProperty("backgroundLineColor", String.valueOf(lineColor.getRGB()));
			defaults.setProperty("isRandomDBAccount", "true");
			defaults.setProperty("defaultMargin", ".72");
			defaults.setProperty("laborHourlyRate", "0.");
			defaults.setProperty("correctCostingQuantitiesForRefuse", "true");
			defaults.setProperty("convertCookedIngredientInCosting", "true");
			defaults.setProperty("marginTop", "36");
			defaults.setProperty("marginBottom", "36");
			defaults.setProperty("marginLeft", "36");
			defaults.setProperty("marginRight", "36");
			defaults.setProperty("twoColumnsPrint", "false");
			defaults.setProperty("printCategoryHeaders", "true");
			defaults.setProperty("printTextLength", String.valueOf(130));
			defaults.setProperty("checkSoftwareUpdateAutomatically", "true");
			defaults.setProperty("checkIndexUpdateAutomatically", "true");
			defaults.setProperty("nbDaysCheckIndexUpdate", "7");
			defaults.setProperty("displayNutrInRecipes", "true");
			defaults.setProperty("displayNutrInMenus", "true");
			defaults.setProperty("nutritionalInfoFormat", "SHORT_FORMAT");
			defaults.setProperty("isDisplayEnergyInCal", "true");
			defaults.setProperty("displayRefuseDesc", "false");
			defaults.setProperty("displayRefusePercent", "false");
			// First sets nutrients 0 through 49 to "false". The lines below then turn on 1, 2, 3,
			// 5, 6, 7, 8, 9, 39 and 42; the other lines there repeat "false".
			for (int i=0; i< 50; i++) {
				defaults.setProperty("displayNutrient" + i, "false");
			}
			//Nutrients displayed by default:
			defaults.setProperty("displayNutrient1", "true");
			defaults.setProperty("displayNutrient2", "true");
			defaults.setProperty("displayNutrient3", "true");
			defaults.setProperty("displayNutrient5", "true");
			defaults.setProperty("displayNutrient6", "true");
			defaults.setProperty("displayNutrient7", "true");
			defaults.setProperty("displayNutrient8", "true");
			defaults.setProperty("displayNutrient9", "true");
			defaults.setProperty("displayNutrient10", "false");
			defaults.setProperty("displayNutrient11", "false");
			defaults.setProperty("displayNutrient12", "false");
			defaults.setProperty("displayNutrient13", "false");
			defaults.setProperty("displayNutrient14", "false");
			defaults.setProperty("displayNutrient15", "false");
			defaults.setProperty("displayNutrient18", "false");
			defaults.setProperty("displayNutrient19", "false");
			defaults.setProperty("displayNutrient20", "false");
			defaults.setProperty("displayNutrient21", "false");
			defaults.setProperty("displayNutrient22", "false");
			defaults.setProperty("displayNutrient23", "false");
			defaults.setProperty("displayNutrient27", "false");
			defaults.setProperty("displayNutrient28", "false");
			defaults.setProperty("displayNutrient29", "false");
			defaults.setProperty("displayNutrient32", "false");
			defaults.setProperty("displayNutrient39", "true");
			defaults.setProperty("displayNutrient42", "true");
			defaults.setProperty("displayNutrient43", "false");
			defaults.setProperty("displayNutrient44", "false");
			defaults.setProperty("displayNutrient45", "false");
			defaults.setProperty("displayNutrient46", "false");
			defaults.setProperty("displayNutrient47", "false");
			defaults.setProperty("displayNutrient48", "false");
			defaults.setProperty("displayNutrient49", "false");
	}
	
	//The default window sizes depend on the screen size:
	private void computeWindowSizes() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int height = 600;
		int width = 700;
		if (height > (screenSize.height - 100)) {
			height = screenSize.height - 100;
		}
		if (width > (screenSize.width - getInsets().left - getInsets().right)) {
			width = screenSize.width - getInsets().left - getInsets().right;
		}
		defaults.setProperty("windowWidth", String.valueOf(width));
		defaults.setProperty("windowHeight", String.valueOf(height));
		
		int recipeWindowWidth = 950;
		if (recipeWindowWidth > (screenSize.width - getInsets().left - getInsets().right)) {
			recipeWindowWidth = screenSize.width - getInsets().left - getInsets().right;
		}
		defaults.setProperty("recipeWindowWidth", String.valueOf(recipeWindowWidth));
	}

	/**
	 * All settings access goes through this static store, so it may be called from anywhere once
	 * the class has loaded.
	 */
	public static String getSetting(String key) {
		return preferences.getProperty(key);
	}
	
	public static void setSetting(String key, String value) {
		preferences.setProperty(key, value);
	}
	
	public static void removeSetting(String key) {
		preferences.remove(key);
	}
	
	public static void saveSettings() {
		preferences.save();
	}

	/**
	 * Menus already on the current bar are collected first, because removeAll would drop them, and
	 * then appended to the new bar. Replacing the bar therefore keeps the existing menus. When no
	 * bar exists yet, the new one is simply installed.
	 */
	public void setJMenuBar(JMenuBar menuBar) {
		JMenuBar currentBar = getJMenuBar();
		if (currentBar!=null) {
			int nb = currentBar.getMenuCount();
			JMenu[] menus = new JMenu[nb];
			for (int i=0; i<nb; i++) {
				menus[i] = currentBar.getMenu(i);
			}
			currentBar.removeAll();
			super.setJMenuBar(menuBar);
			for (int i=0; i<nb; i++) {
				menuBar.add(menus[i]);
			}
		} else {
			super.setJMenuBar(menuBar);
		}
		getJMenuBar().revalidate();
		getJMenuBar().repaint();
	}

	/**
	 * Both console streams go to a single stdouterr.txt in the working directory, which is deleted
	 * first so each run starts a fresh log. A failed look-and-feel change is ignored. One 50x50
	 * image is used for all four option-pane icon types. The frame is built later on the event
	 * thread.
	 */
	public static void main(String[] arguments) {
		try {
			File file = new File(System.getProperty("user.dir"), "stdouterr.txt");
			file.delete();
				PrintStream stdOutStream = new PrintStream(new FileOutputStream(file));
			System.setOut(stdOutStream);
			System.setErr(stdOutStream);
				String version = System.getProperty("java.specification.version");
					System.out.println("Java specification version: " + version);
			System.out.println(appVersion + ", build 05");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException | IllegalAccessException | ClassNotFoundException | InstantiationException ex) {}
		ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(appPath + "Images" + File.separator + "warning.png").getScaledInstance(50,50,0));
		UIManager.put("OptionPane.errorIcon", icon);
		UIManager.put("OptionPane.informationIcon", icon);
		UIManager.put("OptionPane.warningIcon", icon);
		UIManager.put("OptionPane.questionIcon", icon);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ShoppingList();
			}
		});
	}

	protected static SerialKeyValidator getRegistrationManager() {
		return registrationManager;
	}

	static Class ingredientsClass;

	static Class elementsClass;

	static Class recipeClass;

	static Class otherClass;

	public static final DataFlavor ingredientsFlavor;
	public static final DataFlavor otherFlavor;
	public static final DataFlavor recipesFlavor;
	public static final DataFlavor elementsFlavor;
	static {
		// Each flavor is a JVM-local object-reference flavor for a class loaded by name. If any
		// load fails, the catch leaves that flavor and every later one null, so each of the four
		// flavors may be null.
		DataFlavor flavor1 = null;
		DataFlavor flavor2 = null;
		DataFlavor flavor3 = null;
		DataFlavor flavor4 = null;
		try {
			// The conditional loads the class on first use and stores it in the static field, so
			// it is loaded only once.
			flavor1 = new DataFlavor("application/x-java-jvm-local-objectref;class=\"" 
					+ (ingredientsClass == null? (ingredientsClass = loadClass("[Lrufin.shoppinglist.hK;")) : ingredientsClass).getName() + "\"");
			flavor2 = new DataFlavor("application/x-java-jvm-local-objectref;class=\"" 
					+ (elementsClass == null? (elementsClass = loadClass("[Lrufin.shoppinglist.eG;")) : elementsClass).getName() + "\"");
			flavor3 = new DataFlavor("application/x-java-jvm-local-objectref;class=\""
					+ (recipeClass == null? (recipeClass = loadClass("[Lrufin.shoppinglist.bj;")) : recipeClass).getName() + "\"");
			flavor4 = new DataFlavor("application/x-java-jvm-local-objectref;class=\""
					+ (otherClass == null? (otherClass = loadClass("[Lrufin.shoppinglist.bz;")) : otherClass).getName() + "\"");
		} catch (ClassNotFoundException | NoClassDefFoundError exception) {
		}
		ingredientsFlavor = flavor1;
		elementsFlavor = flavor2;
		recipesFlavor = flavor3;
		otherFlavor = flavor4;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the call can sit inside an
	 * expression; the static block above catches both kinds.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
