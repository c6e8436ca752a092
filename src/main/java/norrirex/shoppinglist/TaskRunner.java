/*
 * Shows a non-modal dialog with the given message, runs the task on the calling thread, and closes
 * the dialog once the task returns or throws.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Runs a file transfer while a window shows what is being done, and returns when it is done.
 */
public class TaskRunner {
	private final JFrame owner;
	private final FileTransferTask task;
	private final String message;

	public TaskRunner(JFrame owner, FileTransferTask task, String message) {
		this.owner = owner;
		this.task = task;
		this.message = message;
	}

	public void run() {
		JDialog window = new JDialog(owner, ShoppingList.getString("setupManagerTitle"), false);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.add(new JLabel(message));
		window.getContentPane().add(panel);
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		// The dialog is painted at once because the task starts right after on the same thread. If
		// run is called on the event thread, normal repaints would not happen until the task
		// finished.
		panel.paintImmediately(panel.getBounds());
		try {
			task.run();
		} finally {
			window.dispose();
		}
	}
}
