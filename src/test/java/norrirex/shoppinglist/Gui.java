package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: prepares the working folder and answers the program's windows the way a user would.
 * Each test class runs in its own JVM (see the pom), in target/work.
 */
public class Gui {
	public static final long TIMEOUT = 20000;

	/** Fills the working folder anew with the shipped data of app/. */
	public static void freshWorkFolder() throws IOException {
		Path work = new File(System.getProperty("user.dir")).toPath();
		Path app = work.resolve("../../app").normalize();
		for (String sub : new String[] {"Templates", "Recipes", "Data", "preferences", "doc", "Images"}) {
			delete(work.resolve(sub));
		}
		try (Stream<Path> s = Files.walk(app)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path target = work.resolve(app.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	public static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> s = Files.walk(path)) {
				for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
		}
	}

	/** Makes System.exit throw instead of ending the test JVM; the status is kept. */
	public static final AtomicReference<Integer> exitStatus = new AtomicReference<>();

	@SuppressWarnings("removal")
	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("org.apache.maven.surefire")) {
						return; // the test runner ending the JVM
					}
				}
				exitStatus.set(status);
				throw new SecurityException("exit " + status);
			}
		});
	}

	public static List<Component> all(Container root) {
		List<Component> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			found.add(c);
			if (c instanceof Container) {
				found.addAll(all((Container) c));
			}
		}
		return found;
	}

	/** Waits for a showing window that holds a component matching the predicate. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> match) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					for (Component c : all(w)) {
						if (type.isInstance(c) && c.isShowing() && match.test(type.cast(c))) {
							return type.cast(c);
						}
					}
				}
			}
			pause(100);
		}
		throw new AssertionError("not shown: " + type.getSimpleName());
	}

	public static AbstractButton button(String text) {
		return find(AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks the button with this text once it shows. */
	public static void click(String text) {
		AbstractButton b = button(text);
		SwingUtilities.invokeLater(b::doClick);
		pause(300);
	}

	/** Waits for a message (label or text) containing the text, and returns its window. */
	public static Window message(String text) {
		Component c = find(Component.class, x -> (x instanceof JLabel && String.valueOf(((JLabel) x).getText()).contains(text))
				|| (x instanceof JTextComponent && ((JTextComponent) x).getText().contains(text)));
		return SwingUtilities.getWindowAncestor(c);
	}

	/** Waits for an option pane showing the text and presses its button. */
	public static void answer(String text, String button) {
		Window w = message(text);
		for (Component c : all(w)) {
			if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) {
				SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
				pause(300);
				return;
			}
		}
		throw new AssertionError("no button " + button + " beside " + text);
	}

	public static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (java.lang.reflect.InvocationTargetException ex) {
			if (!(ex.getCause() instanceof SecurityException)) { // a trapped System.exit ends the action
				throw new RuntimeException(ex.getCause());
			}
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

}
