package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Downloads a text file from the web: its first line is the answer, the rest its content.
 */
public class WebRequest {
	private String content = "";

	/**
	 * @return the first line of the file at url
	 */
	public String fetch(String url) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
		try {
			String firstLine = in.readLine();
			StringBuffer rest = new StringBuffer();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				rest.append(line).append('\n');
			}
			content = rest.toString();
			return (firstLine == null) ? "" : firstLine.trim();
		} finally {
			in.close();
		}
	}

	/**
	 * @return the lines after the first one of the last file fetched
	 */
	public String getContent() {
		return content;
	}
}
