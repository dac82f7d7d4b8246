/*
 * Drives the client through the people list, chat, the native's quest and the round info, and
 * checks what each screen shows. The methods run in name order and make one sequence: each starts
 * on the screen the one before left. So a_ leaves the people list open for b_, and most steps end
 * back on screen 27. The helpers say and onTicker are the shared steps for sending a chat line and
 * for finding it in the ticker log.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The people in the location and chat, the native's quest, the round info. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleJobsTest extends OnlineTest {

    @Test
    public void a_theUsersHereAreListedAndNamedOnTheMap() {
        play("Chatter");
        // Captain's name is drawn at map cell 8,8, and the cell below, 8,9, holds no name.
        assertEquals("Captain", ImageCache.getInstance().findString(8, 8));
        assertNull(ImageCache.getInstance().findString(8, 9));
        softMenu(0);
        awaitScreen(89);
        // The list starts with the localized n0 entry, followed by the other players present, here
        // only Captain.
        assertArrayEquals(new String[] {Localizer.getInstance().get("n0"), "Captain"}, (String[]) ((GameData) top()).getContent());
    }

    @Test
    public void b_sayingToOneComesBackPrivatelyOnTheTicker() {
        // Picks index 1, Captain, from the list that a_ left open, so the line is private. Its tag
        // comes from the localized pr text, in square brackets.
        choose(1);
        say("Ahoy Captain");
        assertTrue(ImageCache.messages.toString(), onTicker("[Chatter " + Localizer.getInstance().get("pr") + "]: Ahoy Captain "));
    }

    @Test
    public void c_keyOneSaysToAll() {
        softMenu(0);
        awaitScreen(89);
        // Key 1 on the same list speaks to everyone instead, and the line comes back with the name
        // in angle brackets.
        key('1');
        say("Hello all");
        assertTrue(ImageCache.messages.toString(), onTicker("<Chatter>: Hello all "));
    }

    @Test
    public void d_withChatOffTheTickerStaysQuiet() {
        // Chat is switched back on at the end, so the tests after this one see the ticker again.
        SettingsStore.getInstance().setChatEnabled(false);
        softMenu(0);
        awaitScreen(89);
        key('1');
        say("Anyone?");
        assertFalse(onTicker("<Chatter>: Anyone? "));
        SettingsStore.getInstance().setChatEnabled(true);
    }

    @Test
    public void e_theNativesQuestTakesTheAnswerChosen() {
        walk(UP, 1);
        walk(RIGHT, 3);
        // After one step up and three to the right, the play screen's first command must be 21. It
        // is read through the private commands field.
        assertEquals("talk", "21", ((String[]) field(PlayScreen.class, top().screen, "commands"))[0]);
        key(LEFT_SOFT);
        awaitScreen(25);
        assertEquals("The native asks: what is the name of this island?", shownText());
        key(LEFT_SOFT);
        awaitScreen(91);
        // Answer 1 is wrong, and answer 0 is right later on. After each answer, two more soft keys
        // lead back to screen 27, and talking again reopens the quest.
        choose(1);
        awaitScreen(25);
        assertEquals("Wrong. The native shakes his head.", shownText());
        key(LEFT_SOFT);
        awaitScreen(27);
        key(LEFT_SOFT);
        awaitScreen(25);
        key(LEFT_SOFT);
        awaitScreen(91);
        choose(0);
        awaitScreen(25);
        assertEquals("Right! The native smiles and nods.", shownText());
        key(LEFT_SOFT);
        awaitScreen(27);
    }

    @Test
    public void f_roundInfoIsShownInItsParts() {
        key('3');
        awaitScreen(24);
        choose(1);
        awaitScreen(21);
        // The round info arrives as alternating label and value parts: round 1, 2 players here, 5
        // still buried.
        assertArrayEquals(new String[] {"Round", "1", "Players here", "2", "Still buried", "5"}, (String[]) ((GameData) top()).getContent());
        key(RIGHT_SOFT);
        awaitScreen(24);
    }

    /** Types a line into the chat box (75) and sends it, back to the island. */
    private static void say(String text) {
        awaitScreen(75);
        ((TextBox) field(AccountScreen.class, top(), "nativeScreen")).setString(text);
        command(1);
        awaitScreen(27);
    }

    /** Whether a ticker line ends with {@code text} (a line starts with the spaces that keep it apart). */
    private static boolean onTicker(String text) {
        for (Object line : ImageCache.messages.toArray()) {
            // endsWith skips the leading spaces of a line. An empty log gives false.
            if (((String) line).endsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
