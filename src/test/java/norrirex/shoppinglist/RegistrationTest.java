/*
 * Checks the registration dialog shown at start, the trial-day arithmetic, the keys the validator
 * refuses and a recipe saved after the trial. The letter prefixes fix the run order. setUp resets
 * the work folder and traps exits once for the whole class. The settings written through
 * ShoppingList.setSetting are shared by every test, so each test first sets the trialDate it
 * needs. Tests a and b start the program again in the same JVM through start(), which first clears
 * the recorded exit status.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The registration dialog at start, the trial rules, and the keys the validator refuses. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {
	/**
	 * One day in milliseconds (86,400,000). Because DAY is a long, products such as 31 * DAY
	 * (2,678,400,000) are computed as long and do not overflow int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	@BeforeClass
	public static void setUp() throws Exception {
		Gui.freshWorkFolder();
		Gui.trapExit();
	}

	/** Starts the program again in this JVM; a trapped exit ends that start. */
	static void start() {
		// Clears the previous start's status, so a later assertion can only see the exit that this
		// start caused.
		Gui.exitStatus.set(null);
		// The program is built on the event thread. invokeLater returns at once, so the test
		// thread is free to find and answer the dialogs that the start opens.
		SwingUtilities.invokeLater(() -> {
			try {
				new ShoppingList();
			} catch (SecurityException trappedExit) {
			}
		});
	}

	static RegistrationDialog startAndWait() {
		start();
		return Gui.find(RegistrationDialog.class, d -> true);
	}

	@Test
	public void a_registrationWarningsAndCancel() {
		// A trial date ten days ahead; the assertion below shows that the start replaces it with a
		// value below it.
		long future = System.currentTimeMillis() + 10 * DAY;
		ShoppingList.setSetting("trialDate", String.valueOf(future));
		RegistrationDialog dialog = startAndWait();
		assertTrue(Long.parseLong(ShoppingList.getSetting("trialDate")) < future); // reset to now
		// With the name still empty, Register only prompts for a name.
		Gui.click(dialog, "Register");
		Gui.answer("Enter your name.", "OK");
		List<JTextField> fields = Gui.within(dialog, JTextField.class);
		Gui.onEdt(() -> {
			fields.get(0).setText("Ada");
			fields.get(1).setText("ZZ-ABCDEFG");
		});
		Gui.click(dialog, "Register");
		Gui.answer("The registration number is not valid.", "OK");
		// A refused key leaves the dialog open for another try.
		assertTrue(dialog.isShowing());
		Gui.click(dialog, "Cancel");
		Gui.settle();
		// Cancelling registration ends the program with status 1 and leaves the program
		// unregistered.
		assertEquals(Integer.valueOf(1), Gui.exitStatus.get());
		assertEquals("false", ShoppingList.getSetting("isRegistered"));
	}

	@Test
	public void b_afterTheTrialNotYetIsDisabled() {
		// A trial begun 31 days ago is past its 30 days, so the start first reports the end of the
		// trial.
		ShoppingList.setSetting("trialDate", String.valueOf(System.currentTimeMillis() - 31 * DAY));
		start();
		Gui.answer("The trial period is over.", "OK");
		RegistrationDialog dialog = Gui.find(RegistrationDialog.class, d -> true);
		// Once the trial is over, "Not yet" is disabled, so Cancel is the only way out of the
		// dialog without a key.
		assertFalse(Gui.within(dialog, javax.swing.JButton.class).stream().filter(b -> b.getText().equals("Not yet")).findFirst().get().isEnabled());
		Gui.click(dialog, "Cancel");
		Gui.settle();
		assertEquals(Integer.valueOf(1), Gui.exitStatus.get());
	}

	@Test
	public void c_remainingTrialDays() {
		long now = System.currentTimeMillis();
		ShoppingList.setSetting("trialDate", String.valueOf(now));
		// A trial started now has the full 30 days left.
		assertEquals(30, SerialKeyValidator.getRemainingTrialDays());
		assertFalse(SerialKeyValidator.isTrialExpired());
		// 29.5 days have passed; with 0.5 day left, the remaining count is still 1.
		ShoppingList.setSetting("trialDate", String.valueOf(now - 29 * DAY - DAY / 2));
		assertEquals(1, SerialKeyValidator.getRemainingTrialDays());
		ShoppingList.setSetting("trialDate", String.valueOf(now - 31 * DAY));
		// 31 days have passed; the count stops at 0 and does not go to -1.
		assertEquals(0, SerialKeyValidator.getRemainingTrialDays());
		assertTrue(SerialKeyValidator.isTrialExpired());
		assertTrue(SerialKeyValidator.isExpired(now - 31 * DAY));
		assertFalse(SerialKeyValidator.isExpired(now - 29 * DAY));
	}

	@Test
	public void d_keysTheValidatorRefuses() {
		SerialKeyValidator v = ShoppingList.getRegistrationManager();
		assertFalse(v.isValid(""));
		assertFalse(v.isValid("AB-CDEFGH1")); // too long
		assertFalse(v.isValid("ABCDEFGH")); // too short
		assertFalse(v.isValid("AB_CDEFGH")); // no such character
		assertFalse(v.isValid("AB5UHM-PXI")); // the reference itself is not above it
		assertFalse(v.isValid("AB000000AA")); // below the reference
		assertFalse(v.isValid("AAZZZZZZZZ")); // above the reference: the checks refuse it
		assertFalse(v.isValid("aazzzzzzzz")); // the same, in lower case
	}

	@Test
	public void e_anExpiredUnregisteredRecipeIsNotRead() throws Exception {
		// The recipe is saved while the program is unregistered and the trial is already over.
		ShoppingList.setSetting("isRegistered", "false");
		ShoppingList.setSetting("trialDate", String.valueOf(System.currentTimeMillis() - 31 * DAY));
		ShoppingListNode catalog = new ShoppingListNode(1, "T", "");
		File file = new File("Recipes/R1/R100009.sncrec");
		// Creates the recipe folder so that save() can write the file.
		file.getParentFile().mkdirs();
		Recipe recipe = new Recipe(catalog, "Old", file);
		recipe.getItems().add(new StringBuffer("text"));
		recipe.save();
		Recipe read = new Recipe(catalog, "", file);
		// load() runs on the event thread because it opens a message dialog, which the test thread
		// answers. The IOException is wrapped because a Runnable cannot throw a checked exception.
		SwingUtilities.invokeLater(() -> {
			try {
				read.load();
			} catch (java.io.IOException ex) {
				throw new RuntimeException(ex);
			}
		});
		Gui.answer("This recipe was saved during a trial period that is over.", "OK");
		assertTrue(read.isTrialExpired());
		// The expired recipe is flagged and none of its items are read.
		assertEquals(0, read.getItems().size());
	}
}
