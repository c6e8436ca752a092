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

	/** Starts the program from main in a fresh folder and answers the first-start dialogs. */
	public static javax.swing.JFrame startProgram() throws IOException {
		freshWorkFolder();
		trapExit();
		ShoppingList.main(new String[0]);
		click("Not yet");
		answer("days left.", "OK");
		click("Use default template");
		click("Close"); // the tip of the day
		return (javax.swing.JFrame) SwingUtilities.getWindowAncestor(listTree());
	}

	/** The shopping list's tree (or the template editor's, whichever shows). */
	public static javax.swing.JTree listTree() {
		return find(javax.swing.JTree.class, t -> t.getModel().getRoot() instanceof ShoppingListNode);
	}

	/** Chooses the menu item with this text in the frame's menu bar as a user does: opens its menu, then releases the mouse on the item. */
	public static void menu(javax.swing.JFrame frame, String text) {
		javax.swing.JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (Component c : bar.getMenu(i).getMenuComponents()) {
				if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
					SwingUtilities.invokeLater(bar.getMenu(i)::doClick);
					settle();
					SwingUtilities.invokeLater(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED,
							System.currentTimeMillis(), 0, 1, 1, 1, false, java.awt.event.MouseEvent.BUTTON1)));
					settle();
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Waits for the file dialog, picks the file in it and closes it as its OK button does. */
	public static void chooseFile(File file) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof java.awt.FileDialog && w.isShowing()) {
					java.awt.FileDialog fd = (java.awt.FileDialog) w;
					onEdt(() -> {
						fd.setDirectory(file.getParent());
						fd.setFile(file.getName());
						fd.setVisible(false);
					});
					settle();
					return;
				}
			}
			pause(100);
		}
		throw new AssertionError("no file dialog");
	}

	/** A real mouse click at (x, y) of the component, as a user makes it. */
	public static void clickAt(Component c, int x, int y) {
		try {
			java.awt.Robot robot = new java.awt.Robot();
			java.awt.Point[] p = new java.awt.Point[1];
			onEdt(() -> p[0] = c.getLocationOnScreen());
			pause(600); // no double click with the click before
			robot.mouseMove(p[0].x + x, p[0].y + y);
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			settle();
		} catch (java.awt.AWTException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Keeps a picture of the screen in the working folder, for a failed test. */
	public static void screenshot(String name) {
		try {
			java.awt.Rectangle screen = new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
			javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(screen), "png", new File(name + ".png"));
		} catch (Exception ex) {
			ex.printStackTrace();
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
					if (type.isInstance(w) && matches(match, type.cast(w))) {
						return type.cast(w);
					}
					for (Component c : all(w)) {
						if (type.isInstance(c) && c.isShowing() && matches(match, type.cast(c))) {
							return type.cast(c);
						}
					}
				}
			}
			pause(100);
		}
		screenshot("not-shown");
		throw new AssertionError("not shown: " + type.getSimpleName());
	}

	/** A component that the program is still filling, such as a help page loading in the background, does not match yet. */
	static <T> boolean matches(Predicate<T> match, T c) {
		try {
			return match.test(c);
		} catch (RuntimeException ex) {
			return false;
		}
	}

	public static AbstractButton button(String text) {
		return find(AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** The showing components of this type inside the container, in layout order. */
	public static <T extends Component> List<T> within(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : all(root)) {
			if (type.isInstance(c) && c.isShowing()) {
				found.add(type.cast(c));
			}
		}
		return found;
	}

	/** Clicks the showing button with this text inside the container. */
	public static void click(Container root, String text) {
		for (AbstractButton b : within(root, AbstractButton.class)) {
			if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
				SwingUtilities.invokeLater(b::doClick);
				settle();
				return;
			}
		}
		screenshot("no-button");
		throw new AssertionError("no button " + text);
	}

	/** Clicks the button with this text once it shows. */
	public static void click(String text) {
		AbstractButton b = button(text);
		SwingUtilities.invokeLater(b::doClick);
		settle();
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
				settle();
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

	/** Waits until the events already queued, the last action's among them, have been handled. */
	public static void settle() {
		pause(100);
		onEdt(() -> { });
		onEdt(() -> { });
		pause(100);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

}
