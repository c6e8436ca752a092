package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JOptionPane;

	/**
	 * Action listener used to open Buy Now page.
	 */
	class BuyNowAction implements ActionListener {
		
	  public static void openUpgradePage() {
		// used for tracking - send value from tag.txt file
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		BufferedReader reader = null;
		String extra = "";
		try {
			// Reads the first line of tag.txt in the working directory. A missing or unreadable
			// file is printed and the page opens with no track parameter.
			reader = new BufferedReader(new FileReader(new File(System.getProperty("user.dir"), "tag.txt")));
			String buff = reader.readLine();
			// A null or empty line adds no query string.
			if (buff != null && !"".equals(buff))
				extra = "?track=" + buff;
			reader.close();
			reader = null;
		} catch (Exception e) {
			try{ if (null != reader) reader.close(); } catch (IOException e1) {}
			e.printStackTrace();				
		}
		if (!DesktopUtils.openPath("http://www.vendor.example/upgrade2_3.html" + extra, out, err)) {
			// The dialog appears only when openPath returns false and err received text. A failure
			// with no error text shows nothing.
			if (!err.toString().equals("")) {
				System.err.println("Buy now: error opening browser");
				System.err.println(err.toString());
				JOptionPane.showMessageDialog(null, ShoppingList.getString("errorOpeningBrowserBuyNowMss"));
			}
		}	
	  }
		
		/**
		 * Opens the Buy Now page in default system browser.
		 *
		 * @param evt The button action event.
		 */
		public void actionPerformed(ActionEvent evt) {
			openUpgradePage();
		}
		
	}
