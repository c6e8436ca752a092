package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * This class contains useful methods to execute command line commands. 
 */
public class CommandRunner {
	/**
	 * Set once when the class loads: ":" when the mrj.version system property exists, ";"
	 * otherwise.
	 */
	public static String pathSeparator;
	
	
	static {
		// Determine the path separator.
		if (System.getProperty("mrj.version") != null)
			pathSeparator = ":";
		else
			pathSeparator = ";";
	}
	
	/**
	 * Runs the given command and waits for it to finish. The standard output of the process is
	 * written line by line to output, and its error output to errors.
	 * 
	 * Returns true if the process ended with exit value 0, false otherwise or if it could not
	 * be run.
	 */
	public static boolean runCommand(String[] commands, StringWriter output, StringWriter errors) {
		// Assigned on every path, both catch blocks included, before the return.
		boolean retVal;
		BufferedReader taskOutput = null, taskErrors = null;
		
		try {
			Process task = Runtime.getRuntime().exec(commands);
			taskOutput = new BufferedReader(new InputStreamReader(task.getInputStream()));
			taskErrors = new BufferedReader(new InputStreamReader(task.getErrorStream()));
			// Standard output is read to the end before error output is read. Each line gets "\n"
			// appended, whatever line ending the process used.
			String buf = taskOutput.readLine();
			while (buf != null) {
				output.write(buf + "\n");
				buf = taskOutput.readLine();
			}
			taskOutput.close();
			// Nulled after closing so the finally block does not close it again.
			taskOutput = null;
			buf = taskErrors.readLine();
			while (buf != null) {
				errors.write(buf + "\n");
				buf = taskErrors.readLine();
			}
			taskErrors.close();
			taskErrors = null;
			// Waited for only once its output is read, so a full pipe cannot hold the process.
			task.waitFor();

			// A nonzero exit value is printed to System.err with every command element, one per
			// line.
			int exitValue = task.exitValue();
			if (exitValue == 0) {
				retVal = true;
			}
			else {
				System.err.println("Error in Malkovich, exit value: " + exitValue);
				System.err.println("Commands:");
				for (int i = 0; i < commands.length; i++)
					System.err.println(commands[i]);
				retVal = false;
			}
		}
		catch (IOException ie) {
			ie.printStackTrace();
			retVal = false;
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			retVal = false;
		}
		finally {
			// Only reached with a reader still open when an exception cut the reading short. Close
			// errors here are ignored.
			try {
				if (taskOutput != null)
					taskOutput.close();
				if (taskErrors != null)
					taskErrors.close();
			}
			catch (IOException e) {
				// Do nothing
			}
		}
		
		return retVal;
	}
}
