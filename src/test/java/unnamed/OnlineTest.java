package unnamed;

import java.util.Vector;

import org.junit.AfterClass;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.junit.BeforeClass;

import stubs.GameServer;

/** The MIDlet with the game server stand-in in the same JVM, reached through the proxy settings. */
public abstract class OnlineTest extends EmulatorTest {
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes a free port; the MIDlet reaches the server through the proxy settings
        // below.
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Fills the registration form (3) and sends it; without an installation the phone registers first. */
    static void register(String name, String password) {
        awaitScreen(3);
        // The password goes in twice; the null leaves the sixth field as it is.
        fill(name, password, password, "+44 1234 567890", "", null, "30");
        command(1);
        awaitScreen(58);
        key(LEFT_SOFT);
        // Screen 84 comes only while no installation id is saved, that is on the first
        // registration in this JVM.
        if (SettingsStore.getInstance().getInstId() == null) {
            awaitScreen(84);
            key(LEFT_SOFT);
        }
    }

    static void logOut() {
        // '3' opens the island menu; item 6 logs out and 30 asks to confirm.
        key('3');
        awaitScreen(24);
        choose(6);
        awaitScreen(30);
        key(LEFT_SOFT);
        awaitScreen(2);
    }

    /** A new user registers as {@code name} and lands on the island. */
    static void play(String name) {
        toRegistrationForm();
        register(name, "secret1");
        awaitScreen(26);
        key(LEFT_SOFT);
        awaitScreen(27);
    }

    static Walker player() {
        return (Walker) ImageCache.getInstance().getImage("5");
    }

    static Board board() {
        return (Board) ImageCache.getInstance().getImage("3");
    }

    /** Keeps what the notice (25) shows, past the word that it is kept (56), back to the island. */
    static String keepNotice() {
        awaitScreen(25);
        String text = shownText();
        key(LEFT_SOFT);
        awaitScreen(56);
        key(LEFT_SOFT);
        awaitScreen(27);
        return text;
    }

    static Vector prizes() {
        return (Vector) ImageCache.getInstance().getImage("6");
    }

    /** Taps an arrow as the device does (the canvas keeps it pressed until it is read), then waits for the step to end. */
    static void walk(int arrow, int steps) {
        ScreenCanvas canvas = ScreenCanvas.getInstance();
        GameCanvasKeyAccess keys = MIDletBridge.getGameCanvasKeyAccess(canvas);
        for (int i = 0; i < steps; i++) {
            // While skipInput is true the island ignores keys, so a tap then would be lost.
            await("the island to read the keys", () -> shown(top()) && !(Boolean) field(PlayScreen.class, top().screen, "skipInput"));
            Walker before = player();
            int x = before.getScreenX(), y = before.getScreenY();
            // The press is recorded in the GameCanvas key states as well, so the island's read of
            // the states sees it.
            keys.recordKeyPressed(canvas, canvas.getGameAction(arrow));
            key(arrow);
            keys.recordKeyReleased(canvas, canvas.getGameAction(arrow));
            // Up to 15 × 20 ms for the step to start, that is a new player or a new position;
            // isMoving can still be false right after the tap.
            for (int wait = 0; wait < 15 && player() == before && before.getScreenX() == x && before.getScreenY() == y; wait++) {
                pause(20);
            }
            await("the step", () -> !player().isMoving() && shown(top()));
        }
    }

    /** Opens item {@code index} of the island's soft-key menu. */
    static void softMenu(int index) {
        key(RIGHT_SOFT);
        awaitScreen(38);
        // Assumes the menu opens with item 0 under the cursor.
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(SELECT);
    }

    /** Travels by the map to {@code location}, moving the cursor by the given arrow taps. */
    static void travel(int location, int... arrows) {
        softMenu(3);
        awaitScreen(29);
        for (int arrow : arrows) {
            key(arrow);
        }
        key(SELECT);
        await("location " + location, () -> board().getType() == location && screenId() == 27 && shown(top()));
    }

    /** Lets the refresh interval pass (or {@code seconds}) since the island last heard from the server. */
    static void timePasses(int seconds) {
        // 1000L keeps the product a long: 151 seconds sets lastRequest 151000 ms back.
        setField(PlayScreen.class, null, "lastRequest", System.currentTimeMillis() - seconds * 1000L);
    }
}
