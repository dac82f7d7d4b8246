/*
 * Drives one emulated MIDlet through account work in a fixed name order, so each test starts on
 * the screen the previous one left. The tests register a taken name, log out, log in with a saved
 * password and then with typed ones, change the password and change in-game settings. State
 * carries from test to test through SettingsStore and the test GameServer, including the chosen
 * name, whether the password is saved and which password the server holds. Assertions read the
 * client's state from ImageCache entries and SettingsStore.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Registering, logging in, changing the password and logging out against the stand-in, one user after another on one phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest extends OnlineTest {

    @Test
    public void a_registerWithATakenNamePicksAFreeOneAndLandsOnTheIsland() {
        toRegistrationForm();
        // "Captain" is already taken on the server, so the client stops on screen 19 with the free
        // names it offers stored under cache key "19".
        register("Captain", "secret1");
        awaitScreen(19);
        assertArrayEquals(new String[] {"Captain1", "Captain2", "Captain3"}, (String[]) ImageCache.getInstance().getImage("19"));
        key(LEFT_SOFT);
        awaitScreen(20);
        // choose(1) picks the second offered name, which is why the saved login name is
        // "Captain2".
        choose(1);
        awaitScreen(26);
        assertEquals("Captain2", SettingsStore.getInstance().getLoginName());
        assertEquals("secret1", SettingsStore.getInstance().getPassword());
        assertNotNull(SettingsStore.getInstance().getInstId());
        key(LEFT_SOFT);
        awaitScreen(27);
        Walker player = (Walker) ImageCache.getInstance().getImage("5");
        assertEquals(5, player.getTileX());
        // Screen X is the tile X plus the area's left edge, here 2, so tile 5 shows at column 7.
        assertEquals("offset by the area's left edge", 7, player.getScreenX());
    }

    @Test
    public void b_logOutReturnsToTheMainMenu() {
        logOut();
    }

    @Test
    public void c_savedPasswordLogsInStraightAway() {
        // Registration saved the password, so the first main-menu item logs in with no form and
        // lands on the island (27).
        choose(0);
        awaitScreen(27);
        logOut();
    }

    @Test
    public void d_wrongPasswordShowsTheError() {
        // Main-menu settings (6), entry 0 (12), entry 1 turns password saving off, as
        // OfflineJobsTest checks; from then on the first main-menu item opens the login form (4).
        choose(1);
        awaitScreen(6);
        choose(0);
        awaitScreen(12);
        choose(1);
        awaitScreen(6);
        key(RIGHT_SOFT);
        awaitScreen(2);
        choose(0);
        awaitScreen(4);
        // A null value leaves the first field, the name, untouched and types only the password.
        fill(null, "abc");
        command(1);
        awaitScreen(23);
        // Three letters are refused before anything is sent: screen 23, with "LE" as the first
        // entry of the error list under cache key "18".
        assertEquals("too short", "LE", ((Vector) ImageCache.getInstance().getImage("18")).elementAt(0));
        key(LEFT_SOFT);
        awaitScreen(4);
        fill(null, "wrong");
        command(1);
        // A well-formed but wrong password is refused by the server and comes back as screen 88.
        awaitScreen(88);
        key(LEFT_SOFT);
        awaitScreen(4);
        fill(null, "secret1");
        command(1);
        awaitScreen(27);
    }

    @Test
    public void e_changePasswordFollowsTheSavedOne() {
        // The '3' key opens the in-game menu (24); item 4 opens settings (7) and item 2 the form
        // with old, new and repeated password (59).
        key('3');
        awaitScreen(24);
        choose(4);
        awaitScreen(7);
        choose(2);
        awaitScreen(59);
        // The new and repeated passwords differ, so the form is refused with "E4".
        fill("secret1", "secret2", "secret3");
        command(1);
        awaitScreen(65);
        assertEquals("no match", "E4", ((Vector) ImageCache.getInstance().getImage("18")).elementAt(0));
        command(0);
        awaitScreen(59);
        // Matching new passwords under a wrong old one are refused the same way.
        fill("wrong", "secret2", "secret2");
        command(1);
        awaitScreen(65);
        command(0);
        awaitScreen(59);
        fill("secret1", "secret2", "secret2");
        command(1);
        awaitScreen(57);
        key(LEFT_SOFT);
        awaitScreen(7);
        // Only the right old password with matching new ones reaches 57, and cache entry "16" then
        // holds the new password.
        assertEquals("secret2", ImageCache.getInstance().getImage("16"));
        key(RIGHT_SOFT);
        awaitScreen(24);
        key(RIGHT_SOFT);
        logOut();
        // Saving was turned off in d_, so the login form appears; the old password now fails (88)
        // and only the new one gets in.
        choose(0);
        awaitScreen(4);
        fill(null, "secret1");
        command(1);
        awaitScreen(88);
        key(LEFT_SOFT);
        awaitScreen(4);
        fill(null, "secret2");
        command(1);
        awaitScreen(27);
        logOut();
    }

    @Test
    public void f_settingsAndHelpInGame() {
        choose(0);
        awaitScreen(4);
        fill(null, "secret2");
        command(1);
        awaitScreen(27);
        key('3');
        awaitScreen(24);
        choose(4);
        awaitScreen(7);
        choose(0);
        awaitScreen(55);
        choose(1);
        awaitScreen(7);
        // In-game settings item 0 opens the interval list (55), and its entry 1 stores 30 minutes.
        assertEquals(30, SettingsStore.getInstance().getIntervalMinutes());
        choose(1);
        awaitScreen(80);
        choose(1);
        awaitScreen(7);
        assertFalse(SettingsStore.getInstance().isChatEnabled());
        key(RIGHT_SOFT);
        awaitScreen(24);
        // Item 5 opens help (18); topic 3 shows the text key "hT", the same key OfflineJobsTest
        // expects for its fourth help topic.
        choose(5);
        awaitScreen(18);
        choose(3);
        awaitScreen(52);
        assertEquals("hT", shownText());
        key(RIGHT_SOFT);
        awaitScreen(18);
        key(RIGHT_SOFT);
        awaitScreen(24);
        key(RIGHT_SOFT);
        awaitScreen(27);
    }
}
