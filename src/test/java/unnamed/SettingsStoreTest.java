/*
 * Round-trips Settings through the record store. A load before any save reports nothing. Two saves
 * leave a single record. Clearing the static fields and loading again restores the values from the
 * last save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account settings kept in the record store, as the login form saves and the start reads them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
	@Before
	public void context() {
		// Runs before each test, ahead of any record store use.
		AppContext.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void savedSettingsComeBackAndTheSecondSaveReplacesTheFirst() throws Exception {
		assertFalse("nothing saved yet", Settings.loadSettings());

		Settings.name = "player1";
		Settings.title = "secret";
		Settings.enabled = true;
		Settings.saveSettings();
		// Only name changes here, so title and enabled can only come back from the first save's
		// values carried over.
		Settings.name = "player2";
		Settings.saveSettings();
		assertEquals("one record, overwritten", 1, RecordStorage.open(AppConfig.instance.settingsStoreName(), false).getNumRecords());

		// Blanked so that the values checked after the load can only come from the store.
		Settings.name = "";
		Settings.title = "";
		Settings.enabled = false;
		assertTrue(Settings.loadSettings());
		assertEquals("player2", Settings.name);
		assertEquals("secret", Settings.title);
		assertTrue(Settings.enabled);
	}
}
