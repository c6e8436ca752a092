package norrirex.shoppinglist;

import java.io.File;
import java.io.IOException;

/**
 * Transfers a list of files one by one; run by TaskRunner. A failure stops the transfer; the
 * files transferred so far are counted.
 */
public abstract class FileTransferTask {
	protected File[] files;
	private int count = 0;

	public FileTransferTask(File[] files) {
		this.files = (files == null) ? new File[0] : files;
	}

	/**
	 * @return true if the file at index was transferred
	 */
	public abstract boolean transferItem(int index) throws IOException;

	public void run() {
		try {
			for (int i = 0; i < files.length; i++) {
				if (transferItem(i)) {
					count++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getCount() {
		return count;
	}
}
