/*
 * Builds fonts from family, style and size settings, and opens a path with the desktop's own
 * handler. Which platform branch is used depends on whether the mrj.version system property is
 * set. When it is set, com.apple.eio FileManager.openURL opens the path. Otherwise explorer.exe is
 * run through CommandRunner with the path wrapped in double quotes.
 */
package norrirex.shoppinglist;

import com.apple.eio.FileManager;

import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DesktopUtils {
  static String openCommand;
  static String quoteOpen, quoteClose;

  static {
    // Decided once at class load; openPath repeats the same property test to choose its branch.
    if (System.getProperty("mrj.version") != null) {  // Mac OS
      openCommand = "open";
      quoteOpen = "";
      quoteClose = "";
    } else {  // Windows, I hope
      openCommand = "explorer.exe";
      quoteOpen = "\"";
      quoteClose = "\"";
    }
  }

  /**
   * Turns the int style bits into the word Font.decode expects; any value not listed, including
   * Font.PLAIN, gives "PLAIN".
   */
  public static String styleName(int styleValue) {
    switch (styleValue) {
    case Font.BOLD:
      return "BOLD";
    case Font.ITALIC:
      return "ITALIC";
    // Font.BOLD + Font.ITALIC is 1 + 2 = 3, the combined bold-italic style.
    case Font.BOLD + Font.ITALIC:
      return "BOLDITALIC";
    default:
      return "PLAIN";
    }
  }

  /**
   * For example ("Serif", Font.BOLD, 12) becomes the spec "Serif-BOLD-12".
   */
  public static Font createFont(String fontFamily, int fontStyle,
      int fontSize) {
    return Font.decode(fontFamily + "-" + styleName(fontStyle) + "-" +
        String.valueOf(fontSize));
  }

  public static boolean
  openPath(String path, StringWriter output, StringWriter error) {
    // On this branch the output writer is unused, and a failure writes its stack trace to the
    // error writer and returns false.
    if (System.getProperty("mrj.version") != null)  // Mac OS X
      try {
        FileManager.openURL(path);
        return true;
      } catch (IOException ioe) {
        ioe.printStackTrace(new PrintWriter(error));
        return false;
      }
    else  // Windows, I hope
      return CommandRunner.runCommand(new String[]{openCommand,
          quoteOpen + path + quoteClose}, output, error);
  }
}
