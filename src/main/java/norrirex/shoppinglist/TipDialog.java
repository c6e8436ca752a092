package norrirex.shoppinglist;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;

/**
 * Displays tips depending on the last tip shown.
 * After displying the last tip in the file the next tip is the first.
 */
public class TipDialog {
    
    /**
     * Stays open between tips. Its line number equals the count of lines read so far.
     */
    LineNumberReader  tipReader;
    JTextArea         tipText;
    JFrame            owner;
    Icon              tipIcon;

    /**
     * Constructor.
     *
     * @param owner     the parent frame
     *
     * @throws IOException if reading the tips file fails
     */
    public TipDialog(JFrame owner) throws IOException {
        // Resolved against the working directory. A missing doc/tips.txt makes the constructor
        // throw.
        String path = System.getProperty("user.dir") + File.separator + "doc";
        this.owner  = owner;
        tipReader   = new LineNumberReader(new FileReader(new File(path, "tips.txt")));
        
        // The number of lines consumed before; skipping that many lines makes the next readLine
        // return the following tip.
        int nextTipNumber = Integer.parseInt(ShoppingList.getSetting("nextTipNumber"));
        tipIcon = loadTipIcon("tip.gif");

        tipText = new WidthTextArea("", 300, true);
        tipText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        while ((tipReader.getLineNumber() != nextTipNumber) && tipReader.ready()) {
            tipText.setText(tipReader.readLine());     // fast forward to the tip we want to read
        }

        // lay the text out once in a hidden window of fixed height
        JWindow window = new JWindow();
        // Packing once gives the fixed-width text area its wrapped height before the first dialog.
        window.getContentPane().add(tipText);
        window.pack();
        window.setSize(window.getSize().width, 500);
        window.dispose();
    }

    /**
     * Shows a message dialog with the next tip.
     *
     * @throws IOException if reading the tips file fails
     */
    public void showNextTip() throws IOException {
        int option = 0;
        // Option 0 is the "next tip" button, so another tip is shown. The hide button, or closing
        // the dialog, returns a different value and ends the loop.
        while (option == 0) {
            tipText.setText(readNextTip());
            String message[] = { ShoppingList.getString("nextTipButton"), ShoppingList.getString("hideButton") };
            option = JOptionPane.showOptionDialog(owner,
                                                  tipText,
                                                  ShoppingList.getString("tip"),
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.PLAIN_MESSAGE,
                                                  tipIcon,
                                                  message, message[0]);
        }
    }

    private ImageIcon loadTipIcon(String fileName) {
        String path = "Images";
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Relative to the working directory.
        Image image = toolkit.getImage(path + File.separator + fileName);
        return new ImageIcon(image.getScaledInstance(50, 50, 0));
    }

    /**
     * Reads the next tip and saves the line number of the used tip.
     *
     * @return the next tip line
     *
     * @throws IOException
     */
    private String readNextTip() throws IOException {
        String path = System.getProperty("user.dir") + File.separator + "doc";
        String tip = tipReader.readLine();
        // At end of file the reader is reopened and the first line is read, so tips wrap around.
        // An empty file yields null.
        if (tip == null) {
            tipReader.close();
            tipReader = new LineNumberReader(new FileReader(new File(path, "tips.txt")));
            tip = tipReader.readLine();
        }
        // Saved after every tip so the next start continues after this one.
        ShoppingList.setSetting("nextTipNumber", String.valueOf(tipReader.getLineNumber()));
        ShoppingList.saveSettings();
        return tip;
    }

}
