/*
 * Runs the MIDlet with no server through start-up, offline settings, help, about and exit in name
 * order. After the first test, each test starts on the main menu (2) where the previous one left
 * it. Settings are checked through SettingsStore, which the emulator keeps in an in-memory record
 * store. The last test ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, settings, help, about and exit, in one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineJobsTest extends EmulatorTest {

    @Test
    public void a_startUpShowsTermsThenMainMenu() {
        awaitScreen(73);
        // Tile data is already in cache entry "1" before the terms are answered.
        assertNotNull("tiles loaded from /d.txt", ImageCache.getInstance().getImage("1"));
        assertFalse(SettingsStore.getInstance().isTermsAccepted());
        toMainMenu();
        assertTrue("terms accepted is kept", SettingsStore.getInstance().isTermsAccepted());
    }

    @Test
    public void b_settingsAreKeptInTheRecordStore() {
        // The defaults are interval index 2 and chat on.
        assertEquals(2, SettingsStore.getInstance().getIntervalIndex());
        assertTrue(SettingsStore.getInstance().isChatEnabled());
        choose(1);
        awaitScreen(6);
        choose(1);
        awaitScreen(13);
        assertEquals("the list opens on the kept interval", 2, ((ListScreen) top().screen).getPosition());
        // Choosing entry 3 stores index 3, which reads back as 90 minutes.
        choose(3);
        awaitScreen(6);
        assertEquals(3, SettingsStore.getInstance().getIntervalIndex());
        assertEquals(90, SettingsStore.getInstance().getIntervalMinutes());
        choose(2);
        awaitScreen(85);
        choose(1);
        awaitScreen(6);
        assertFalse("chat ticker off", SettingsStore.getInstance().isChatEnabled());
        choose(0);
        awaitScreen(12);
        choose(1);
        awaitScreen(6);
        assertFalse("password not saved", SettingsStore.getInstance().isSavePassword());
        key(RIGHT_SOFT);
        awaitScreen(2);
    }

    @Test
    public void c_helpTopicsOpenAndGoBack() {
        choose(2);
        awaitScreen(46);
        // The six help items open screens 40 to 45 in turn, each showing its key; each key must
        // also resolve in Localizer.
        String[] texts = {"iT", "cT", "pT", "hT", "bT", "CT"};
        for (int i = 0; i < texts.length; i++) {
            choose(i);
            awaitScreen(40 + i);
            assertEquals(texts[i], shownText());
            assertNotNull(texts[i], Localizer.getInstance().get(texts[i]));
            key(RIGHT_SOFT);
            awaitScreen(46);
        }
        // CLEAR leaves the help list for the main menu.
        key(CLEAR);
        awaitScreen(2);
    }

    @Test
    public void d_aboutShowsTheMidletVersion() {
        choose(3);
        awaitScreen(8);
        assertTrue(shownText(), shownText().indexOf("1.0.0") != -1);
        key(RIGHT_SOFT);
        awaitScreen(2);
    }

    @Test
    public void e_exitAsksThenLeaves() {
        choose(4);
        awaitScreen(9);
        // The right soft key cancels the exit, and the left soft key confirms it.
        key(RIGHT_SOFT);
        awaitScreen(2);
        assertTrue(midletRunning());
        choose(4);
        awaitScreen(9);
        key(LEFT_SOFT);
        await("the MIDlet to end", () -> !midletRunning());
    }
}
