/*
 * Checks that a template saved while the program is unregistered is stamped with the trial date.
 * When the trial has 29 days behind it, the saved template opens again. After it is saved with a
 * trial 31 days old, openTemplate returns null.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/** The trial stamp that TemplateStore writes and checks. */
public class TemplateStoreTest {

	@Test
	public void anExpiredUnregisteredTemplateIsRefused() throws Exception {
		// Copies the bundled T0_en template to T5, so the test works on its own file and keeps the
		// original.
		Gui.freshWorkFolder();
		Files.copy(new File(TemplateStore.templatesDir, "T0_en.snctem").toPath(),
				new File(TemplateStore.templatesDir, "T5.snctem").toPath(), StandardCopyOption.REPLACE_EXISTING);
		ShoppingList.setSetting("isRegistered", "false");
		long day = 24L * 3600 * 1000;
		ShoppingList.setSetting("trialDate", String.valueOf(System.currentTimeMillis() - 29 * day));
		TemplateStore store = TemplateStore.openTemplate("5");
		store.saveTemplate(); // stamped with the trial date
		assertNotNull(TemplateStore.openTemplate("5"));

		ShoppingList.setSetting("trialDate", String.valueOf(System.currentTimeMillis() - 31 * day));
		// Saving again stamps the template with the expired trial date.
		store.saveTemplate();
		assertNull(TemplateStore.openTemplate("5"));
	}
}
