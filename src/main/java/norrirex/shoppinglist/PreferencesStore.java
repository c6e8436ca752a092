/*
 * Holds user preferences as Properties backed by defaults, loading them from a file named
 * "preferences" in the working directory when constructed. save writes them back to that file. The
 * file is an object stream that starts with a UTF version header. A "Version 2.0" header is
 * followed by four email settings as successive UTF strings; any other header means the rest is
 * read with Properties.load. save always writes the "Version 2.3" header and then the properties
 * text.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

public class PreferencesStore extends Properties {
	// Class to store preferences to a preferences file.
	
	static final File preferencesFile =
	new File(System.getProperty("user.dir"), "preferences");

	/**
	 * Defaults stay in the backing table: values read from the file override them, and keys absent
	 * from the file fall through to the defaults.
	 */
	public PreferencesStore(Properties defaultValues) {
		super(defaultValues);
		loadFile();
	}

	/**
	 * With no file, only the defaults apply. Read errors are only printed, so any properties set
	 * before a failure stay in place.
	 */
	public void loadFile() {
		try {
			if (preferencesFile.exists()) {
				FileInputStream fin = new FileInputStream(preferencesFile);
				ObjectInputStream ois = new ObjectInputStream(fin);
				// The header is read first because it decides how the rest of the stream is
				// parsed.
				if (ois.readUTF().equals("Version 2.0")) {
					this.setProperty("SMTPServer",		ois.readUTF());
					this.setProperty("emailFrom",		ois.readUTF());
					this.setProperty("emailTo",			ois.readUTF());
					this.setProperty("emailSubject",		ois.readUTF());
				} else // Version 2.3+
					this.load(ois);
				ois.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void save() {
		try {
			// Creating the output stream truncates any existing file, so each save replaces all
			// stored settings.
			FileOutputStream fout = new FileOutputStream(preferencesFile);
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			// The header comes first so loadFile can tell the two formats apart.
			oos.writeUTF("Version 2.3");
			// Properties.store writes ISO 8859-1 text with escapes, preceded by this comment line
			// and a timestamp line.
			this.store(oos, "User preference settings for Shop'NCook, Version 2.3");
			oos.flush();
			oos.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
