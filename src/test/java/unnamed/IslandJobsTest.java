/*
 * Registers one player and, in name order, walks the island, reads the minimap bitmap, crosses
 * into neighbouring locations, travels by the map, and checks the stats and stamina regeneration.
 * Each test starts where the previous one left the player, so the asserted tile coordinates follow
 * on from the start tile 5,5. The Board is read from cache entry "3" and the Walker from "5".
 * Regeneration is tested by calling regenerate after moving the Walker's lastTime back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Walking, the minimap, travel and the stats on the stand-in's island, and the rules under them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IslandJobsTest extends OnlineTest {

    @Test
    public void a_arrowsWalkTileByTileAndObjectsBlock() {
        play("Walker");
        assertEquals(4, board().getType());
        // From 5,5, three steps left reach x 2 and two steps up reach y 3.
        walk(LEFT, 3);
        assertEquals(2, player().getTileX());
        walk(UP, 2);
        assertEquals(3, player().getTileY());
        walk(UP, 1);
        assertEquals("a tree stands at 2,2", 3, player().getTileY());
        walk(DOWN, 2);
        walk(RIGHT, 3);
        assertEquals(5, player().getTileX());
        assertEquals(5, player().getTileY());
    }

    @Test
    public void b_minimapMarksThePlayerPeopleObjectsAndTheNative() {
        Image map = ImageCache.getInstance().createMiniMap();
        // The minimap is built on demand from the current location.
        assertEquals(18, map.getWidth());
        assertEquals("the player", 12302195, pixel(map, 7, 7));
        assertEquals(0xFF0000, pixel(map, 6, 7));
        assertEquals(0xFF0000, pixel(map, 7, 8));
        assertEquals("Captain", 0xFF0000, pixel(map, 10, 10));
        assertEquals("the native", 0xFFFFFF, pixel(map, 11, 5));
        assertEquals("a tree", 1266432, pixel(map, 4, 4));
        assertEquals("the edge of the screen", 0, pixel(map, 2, 7));
    }

    @Test
    public void c_steppingPastTheEdgeEntersTheNeighbourInEveryDirection() {
        // Eight steps right from 5 reach 13, the last tile; one more enters location 5 at tile 0,
        // which is screen column 2, on the same row.
        walk(RIGHT, 8);
        assertEquals(13, player().getTileX());
        walk(RIGHT, 1);
        await("location 5", () -> board().getType() == 5 && screenId() == 27);
        assertEquals(0, player().getTileX());
        assertEquals(2, player().getScreenX());
        assertEquals(5, player().getTileY());
        walk(LEFT, 1);
        await("location 4", () -> board().getType() == 4 && screenId() == 27);
        assertEquals(13, player().getTileX());
        // Five steps up from row 5 reach row 0; one more enters location 1 at row 13.
        walk(UP, 5);
        walk(UP, 1);
        await("location 1", () -> board().getType() == 1 && screenId() == 27);
        assertEquals(13, player().getTileY());
        walk(DOWN, 1);
        await("location 4", () -> board().getType() == 4 && screenId() == 27);
        assertEquals(0, player().getTileY());
    }

    @Test
    public void d_minimapShowsTheUsersInTheLocation() {
        // Soft-menu item 2 opens the minimap (28), which counts 2 users here.
        softMenu(2);
        awaitScreen(28);
        assertEquals("Captain and this player", 2, ((TileMap) ImageCache.getInstance().getImage("4")).getUsers());
        key(RIGHT_SOFT);
        awaitScreen(27);
    }

    @Test
    public void e_travelByTheMapPaysForTheLocationsCrossed() {
        softMenu(3);
        awaitScreen(29);
        // One tap right on the travel map picks location 5, which lands the player at 7,7 and
        // costs 5 stamina.
        key(RIGHT);
        key(SELECT);
        await("location 5", () -> board().getType() == 5 && screenId() == 27);
        assertEquals(7, player().getTileX());
        assertEquals(7, player().getTileY());
        assertEquals(100 - 5, player().getCurrent());
    }

    @Test
    public void f_travelGoesNowhereImpassableAndNowhereTooDear() {
        // 5 stamina pays for one location crossed but not for two.
        player().setCurrent(5);
        softMenu(3);
        awaitScreen(29);
        // DOWN puts the cursor on index 8; SELECT there leaves the map open.
        key(DOWN);
        assertEquals(8, ((GridPickScreen) top().screen).getCursor());
        key(SELECT);
        assertEquals("the sea cannot be chosen", 29, screenId());
        // Up, then two lefts, picks a location two away: the cost of 10 appears on 86 both as the
        // first error entry and in the text, and the player stays in location 5.
        key(UP);
        key(LEFT);
        key(LEFT);
        key(SELECT);
        awaitScreen(86);
        assertEquals("two locations away", "10", ((Vector) ImageCache.getInstance().getImage("18")).elementAt(0));
        assertTrue(shownText(), shownText().indexOf(" 10 ") != -1);
        key(SELECT);
        awaitScreen(27);
        assertEquals(5, board().getType());
    }

    @Test
    public void g_statsShowThePlayer() {
        softMenu(1);
        awaitScreen(47);
        String[] stats = (String[]) ((GameData) top()).getContent();
        assertEquals("Walker", stats[1]);
        assertEquals("1", stats[3]);
        // Stamina is checked as a range because f_ left it at 5 and it regenerates while the test
        // runs.
        assertTrue(stats[7], stats[7].matches("[5-9] / 100"));
        assertEquals("0.5 " + Localizer.getInstance().get("SP"), stats[9]);
        assertEquals("50%", stats[11]);
        key(RIGHT_SOFT);
        awaitScreen(27);
    }

    @Test
    public void h_staminaComesBackAtItsRateUpToTheMost() {
        // The in-game menu stays open while regenerate is called by hand.
        softMenu(4);
        awaitScreen(24);
        Walker player = player();
        player.setCurrent(10);
        // Three seconds at 0.5 a second give 1.5, so 10 becomes 11 and the half is carried; one
        // more second adds 0.5 + 0.5 = 1, giving 12.
        setField(Walker.class, player, "lastTime", System.currentTimeMillis() - 3000);
        player.regenerate();
        assertEquals("1.5 a second, the half kept", 11, player.getCurrent());
        setField(Walker.class, player, "lastTime", System.currentTimeMillis() - 1000);
        player.regenerate();
        assertEquals(12, player.getCurrent());
        // From 99, ten seconds would add 5, but the result stops at the 100 maximum.
        player.setCurrent(99);
        setField(Walker.class, player, "lastTime", System.currentTimeMillis() - 10000);
        player.regenerate();
        assertEquals(100, player.getCurrent());
        key(RIGHT_SOFT);
        awaitScreen(27);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte so colours compare as 24-bit RGB.
        return rgb[0] & 0xFFFFFF;
    }
}
