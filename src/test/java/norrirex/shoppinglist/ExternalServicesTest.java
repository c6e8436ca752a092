/*
 * Drives the running program end to end through the Gui helpers against local servers. start()
 * writes an update file into the vendor folder and launches the Python server on a free port,
 * which becomes the JVM's HTTP proxy. It then starts GreenMail SMTP on a second free port and
 * launches the program. The tests run in name order because each one depends on the state the
 * previous ones leave. a_ clears the startup dialogs and stores the main window in frame. d_ sets
 * the SMTP server that send and e_ rely on, and leaves two received messages that e_ counts.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Update check, buy now, online registration and e-mail, against servers on this machine: the
 * vendor stand-in of stubs/ (through the JVM's proxy settings), the explorer.exe stand-in on the
 * PATH, and GreenMail.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExternalServicesTest {
	static Process vendor;
	static GreenMail mail;
	/**
	 * The vendor server is started on this folder. It holds the update file, and c_ reads
	 * registrations.log from it.
	 */
	static File vendorFolder = new File("vendor");
	/**
	 * Deleted in start(), so the tests see only URLs opened during this run.
	 */
	static File explorerLog = new File("explorer.log");
	/**
	 * Null until a_ has run. send and d_ open menus on it.
	 */
	static JFrame frame;

	/**
	 * Binding port 0 lets the system pick a free port. The socket is closed before the number is
	 * handed to a server.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Gui.freshWorkFolder();
		Gui.delete(vendorFolder.toPath());
		explorerLog.delete();
		// The first line announces version 9.9, which a_ expects to be offered. The next line is
		// the message a_ waits for.
		File update = new File(vendorFolder, "www.software-vendor.example/en/SNCWinUpdate.txt");
		update.getParentFile().mkdirs();
		Files.writeString(update.toPath(), ShoppingList.appName + " 9.9\nVersion 9.9 is out.\n");
		int port = freePort();
		vendor = new ProcessBuilder("python3", "../../stubs/vendor_server.py", String.valueOf(port), vendorFolder.getPath())
				.redirectErrorStream(true).redirectOutput(new File("vendor.out")).start();
		// Tries up to 100 times, 100 ms apart, about ten seconds. If the server never answers, the
		// loop simply ends.
		for (int i = 0; i < 100; i++) { // until it listens
			try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
				break;
			} catch (java.io.IOException notYet) {
				Gui.pause(100);
			}
		}
		// These must be set before main runs, so that the program's HTTP requests to vendor hosts
		// reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		int smtp = freePort();
		mail = new GreenMail(new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("mail.smtp.port", String.valueOf(smtp));
		Gui.trapExit();
		ShoppingList.main(new String[0]);
	}

	@AfterClass
	public static void stop() {
		vendor.destroy();
		mail.stop();
	}

	@Test
	public void a_updateCheckOffersTheNewVersion() throws Exception {
		// The startup dialogs come one after another, so the clicks must follow this order.
		Gui.message("Version 9.9 is out.");
		Gui.click("Update now");
		Gui.click("Not yet"); // the registration dialog
		Gui.answer("days left.", "OK");
		Gui.click("Use default template");
		Gui.click("Close");
		frame = (JFrame) javax.swing.SwingUtilities.getWindowAncestor(Gui.listTree());
		// Only the prefix up to "?" is checked, because the page address continues with a query
		// string.
		assertTrue(Files.readString(explorerLog.toPath()).contains("http://www.recipe-manager.example/updateNow.html?"));
	}

	@Test
	public void b_buyNowOpensTheVendorPage() throws Exception {
		Gui.click("Buy now");
		List<String> lines = Files.readAllLines(explorerLog.toPath());
		// The last line of the log is the most recently opened address, written with its quotes.
		assertEquals("\"http://www.vendor.example/upgrade2_3.html\"", lines.get(lines.size() - 1));
	}

	@Test
	public void c_onlineRegistrationReachesTheServer() throws Exception {
		ShoppingPanel panel = Gui.find(ShoppingPanel.class, p -> true);
		// Called through invokeLater so the test thread is not blocked by the modal form and can
		// find it.
		javax.swing.SwingUtilities.invokeLater(() -> panel.registerOnline(false));
		OnlineRegistrationDialog form = Gui.find(OnlineRegistrationDialog.class, d -> true);
		Gui.click(form, "Cancel");
		Gui.answer("You can also register by e-mail.", "OK");

		javax.swing.SwingUtilities.invokeLater(() -> panel.registerOnline(false));
		OnlineRegistrationDialog again = Gui.find(OnlineRegistrationDialog.class, d -> true);
		List<JTextField> fields = Gui.within(again, JTextField.class);
		Gui.onEdt(() -> {
			fields.get(0).setText("Ada");
			fields.get(1).setText("Lovelace");
			fields.get(2).setText("ada@example.org");
		});
		Gui.click(again, "OK");
		Gui.answer("your registration was received", "OK");
		String log = Files.readString(new File(vendorFolder, "registrations.log").toPath(), StandardCharsets.UTF_8);
		// Form encoding turns "@" into "%40".
		assertTrue(log, log.contains("firstName=Ada&lastName=Lovelace&email=ada%40example.org"));
	}

	/**
	 * Text fields 0 and 1 are the recipient and the subject. Sending works only after d_ has set
	 * the SMTP server.
	 */
	static void send(String to) {
		Gui.menu(frame, "Send by e-mail...");
		EmailPanel panel = Gui.find(EmailPanel.class, p -> true);
		Gui.onEdt(() -> {
			Gui.within(panel, JTextField.class).get(0).setText(to);
			Gui.within(panel, JTextField.class).get(1).setText("Groceries");
		});
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(panel), "Send");
	}

	@Test
	public void d_sendTheListByEmailInHtmlAndPlainText() throws Exception {
		ShoppingListNode root = (ShoppingListNode) Gui.listTree().getModel().getRoot();
		root.getGroup(0).getItem(0).setEdited(true);
		root.getGroup(0).getItem(0).setSavedComment("6 red ones\n\n");
		// The HTML check below expects the note's line break to come out as "<BR>".
		root.setNote("Bread first\nthen milk\n\n"); // below the list, as by default
		// no SMTP server yet: the program leads to its settings
		Gui.menu(frame, "Send by e-mail...");
		Gui.answer("No SMTP server is set. Set one now?", "Yes");
		EmailSettingsPanel settings = Gui.find(EmailSettingsPanel.class, p -> true);
		Gui.onEdt(() -> {
			Gui.within(settings, JTextField.class).get(0).setText("127.0.0.1");
			Gui.within(settings, JTextField.class).get(1).setText("me@example.org");
		});
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(settings), "OK");
		EmailPanel panel = Gui.find(EmailPanel.class, p -> true);
		Gui.onEdt(() -> Gui.within(panel, JTextField.class).get(0).setText("you@example.org"));
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(panel), "Send");
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage html = mail.getReceivedMessages()[0];
		assertTrue(html.getContentType().startsWith("text/html"));
		assertTrue(((String) html.getContent()).contains("Apples"));
		assertTrue(((String) html.getContent()).contains("Bread first<BR>then milk"));

		Gui.menu(frame, "Preferences...");
		PreferencesPane pane = Gui.find(PreferencesPane.class, p -> true);
		// Tab index 2 holds the e-mail settings.
		Gui.onEdt(() -> pane.setSelectedIndex(2));
		EmailSettingsPanel again = Gui.find(EmailSettingsPanel.class, p -> true);
		Gui.onEdt(() -> Gui.within(again, JRadioButton.class).stream().filter(b -> b.getText().equals("Plain text")).findFirst().get().setSelected(true));
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(again), "OK");
		send("you@example.org");
		// Waits until two messages in total have arrived: the HTML one and this plain one.
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		MimeMessage text = mail.getReceivedMessages()[1];
		assertTrue(text.getContentType().startsWith("text/plain"));
		assertTrue(((String) text.getContent()).contains("6 red ones"));
		assertTrue(((String) text.getContent()).contains("then milk"));
		assertEquals("Groceries", text.getSubject());
	}

	@Test
	public void e_aBadAddressIsRefused() {
		send("you at example");
		Gui.answer("An e-mail address is not valid.", "OK");
		// The count stays at 2, so the invalid address sent nothing.
		assertEquals(2, mail.getReceivedMessages().length);
	}

	/**
	 * seq prints 100000 lines. If the output were not drained while the command runs, it could
	 * hang, and the timeout turns such a hang into a failure.
	 */
	@Test(timeout = 20000)
	public void f_aCommandWithMuchOutputEnds() {
		java.io.StringWriter output = new java.io.StringWriter();
		assertTrue(CommandRunner.runCommand(new String[] {"seq", "100000"}, output, new java.io.StringWriter()));
		// The ending proves the last line was read in full.
		assertTrue(output.toString().endsWith("\n100000\n"));
	}
}
