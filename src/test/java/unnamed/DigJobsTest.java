/*
 * Registers one player and digs around the start tile, following each find through the notice
 * screens into the stored prize and hint lists. The later tests list, open and delete the prizes
 * and hints from the in-game menu. Tests run in name order and share the player, position and
 * finds, so each walk starts where the last one ended. Stamina is set directly on the Walker to
 * reach the screens shown when stamina is short, then set back. The last test logs out and in
 * again to compare what the server returns with the local deletions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Digging and chests, the prizes and the hints, and the rules under them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DigJobsTest extends OnlineTest {

    @Test
    public void a_digFindsAPrizeThatIsNotedAndKept() {
        play("Digger");
        walk(LEFT, 1);
        // The left soft key digs the tile the player stands on.
        key(LEFT_SOFT);
        awaitScreen(25);
        assertEquals(Localizer.getInstance().get("P4"), ((GameData) top()).getTitle());
        // Stamina starts at 100, and a dig on grass leaves 95.
        assertEquals("grass costs 5", 95, player().getCurrent());
        assertTrue("a hole", ((TileMap) ImageCache.getInstance().getImage("4")).isDeep(player().getScreenX(), player().getScreenY()));
        // keepNotice returns the notice text after passing screen 56 and coming back to the
        // island.
        assertEquals("You found a silver coin!", keepNotice());
        assertEquals(1, prizes().size());
    }

    @Test
    public void b_noticesComeInTheOrderTheyArrive() {
        walk(RIGHT, 1);
        walk(DOWN, 1);
        // The version notice is queued on the server before this dig, and the test expects the
        // find's notice to show first and the version notice after it.
        server.versionUpdate("Version 1.2 is out");
        key(LEFT_SOFT);
        awaitScreen(25);
        assertEquals("You found an old map!", shownText());
        key(LEFT_SOFT);
        awaitScreen(56);
        // CLEAR on screen 56 does nothing; only the left soft key moves on.
        key(CLEAR);
        assertEquals("the notice of one key stays", 56, screenId());
        key(LEFT_SOFT);
        await("the next notice", () -> screenId() == 25 && "Version 1.2 is out".equals(shownText()));
        key(LEFT_SOFT);
        awaitScreen(27);
        // Cache entry "7" is the hint list; the old map is its one entry.
        assertEquals(1, ((Vector) ImageCache.getInstance().getImage("7")).size());
    }

    @Test
    public void c_digNeedsTheTilesStamina() {
        walk(RIGHT, 1);
        // With 1 stamina, digging sand, which costs 3, shows screen 82 with "3" as the first error
        // entry; stamina is put back to 100 afterwards.
        player().setCurrent(1);
        key(LEFT_SOFT);
        awaitScreen(82);
        assertEquals("sand costs 3", "3", ((Vector) ImageCache.getInstance().getImage("18")).elementAt(0));
        key(SELECT);
        awaitScreen(27);
        player().setCurrent(100);
    }

    @Test
    public void d_prizesAreKeptByTypeAndNewestFirst() {
        // One tap right on the travel map picks location 5, and two digs there add a prize each.
        travel(5, RIGHT);
        walk(LEFT, 4);
        walk(UP, 4);
        key(LEFT_SOFT);
        keepNotice();
        walk(RIGHT, 1);
        key(LEFT_SOFT);
        keepNotice();
        // titles() joins the prizes in the order the Vector stores them, so this fixes the stored
        // order of the three prizes.
        assertEquals("Silver coin, Golden coin, Ferry ticket", titles());
    }

    @Test
    public void e_aChestOpensAtItsChanceForAUnitOfStamina() {
        travel(4, LEFT);
        walk(LEFT, 4);
        walk(DOWN, 1);
        key(LEFT_SOFT);
        await("a hole above the chest", () -> screenId() == 27 && shown(top())
            && ((TileMap) ImageCache.getInstance().getImage("4")).isDeep(player().getScreenX(), player().getScreenY()));
        walk(DOWN, 1);
        walk(UP, 1);
        // Back on the hole, SELECT does nothing; the chest on the tile below is opened by digging
        // there with the left soft key.
        key(SELECT);
        assertEquals("the chest is not opened from the hole", 27, screenId());
        walk(DOWN, 1);
        // With 2 stamina the chest is refused on screen 87; with 50 it opens on screen 48.
        player().setCurrent(2);
        key(LEFT_SOFT);
        awaitScreen(87);
        key(SELECT);
        awaitScreen(27);
        player().setCurrent(50);
        key(LEFT_SOFT);
        awaitScreen(48);
        key(LEFT_SOFT);
        assertEquals("The chest held a coupon!", keepNotice());
        // The coupon is stored between the coins and the ticket.
        assertEquals("Silver coin, Golden coin, Coupon, Ferry ticket", titles());
    }

    @Test
    public void f_prizesAreListedViewedOpenedAndDeleted() {
        key('3');
        awaitScreen(24);
        // In-game menu item 3 lists the prizes (36); prize 3, the ticket, opens its text on 31.
        choose(3);
        awaitScreen(36);
        choose(3);
        awaitScreen(31);
        assertEquals("A ticket for the ferry home.", shownText());
        key(RIGHT_SOFT);
        awaitScreen(38);
        key(SELECT);
        awaitScreen(74);
        // The link screen's text ends with a tilde followed by the prize's web address.
        assertTrue(shownText(), shownText().endsWith("~http://j2me.gameserver.example/prize/102"));
        key(RIGHT_SOFT);
        awaitScreen(31);
        // Left soft through 69 and 71 deletes the open prize and returns to the list with three
        // prizes left.
        key(LEFT_SOFT);
        awaitScreen(69);
        key(LEFT_SOFT);
        awaitScreen(71);
        key(LEFT_SOFT);
        awaitScreen(36);
        assertEquals("Silver coin, Golden coin, Coupon", titles());
        key(RIGHT_SOFT);
        awaitScreen(24);
    }

    @Test
    public void g_hintsAreListedViewedAndDeleted() {
        // Item 2 lists the hints (32), whose content is an array of hint titles.
        choose(2);
        awaitScreen(32);
        assertArrayEquals(new String[] {"Old map"}, (String[]) ((GameData) top()).getContent());
        choose(0);
        awaitScreen(33);
        assertEquals("East of here, at 3,3, something is buried.", shownText());
        key(LEFT_SOFT);
        awaitScreen(34);
        key(LEFT_SOFT);
        awaitScreen(72);
        key(LEFT_SOFT);
        awaitScreen(24);
        assertTrue(((Vector) ImageCache.getInstance().getImage("7")).isEmpty());
        key(RIGHT_SOFT);
        awaitScreen(27);
        logOut();
        choose(0);
        awaitScreen(27);
        // After logging in again the deleted ticket and hint are still gone, so the deletions
        // reached the server.
        assertEquals("the server kept what was deleted", "Silver coin, Golden coin, Coupon", titles());
        assertTrue(((Vector) ImageCache.getInstance().getImage("7")).isEmpty());
    }

    /**
     * Prize titles joined by ", " with no leading separator; an empty list gives an empty string.
     */
    private static String titles() {
        StringBuffer titles = new StringBuffer();
        for (Object prize : prizes()) {
            titles.append(titles.length() > 0 ? ", " : "").append(((PrizeItem) prize).getTitle());
        }
        return titles.toString();
    }
}
