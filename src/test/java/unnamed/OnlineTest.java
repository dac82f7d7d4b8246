package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.GameServer;

/** The MIDlet with the game server stand-in in the same JVM, reached through the proxy settings. */
public abstract class OnlineTest extends EmulatorTest {
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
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
        fill(name, password, password, "+44 1234 567890", "", null, "30");
        command(1);
        awaitScreen(58);
        key(LEFT_SOFT);
        if (SettingsStore.getInstance().getInstId() == null) {
            awaitScreen(84);
            key(LEFT_SOFT);
        }
    }

    static void logOut() {
        key('3');
        awaitScreen(24);
        choose(6);
        awaitScreen(30);
        key(LEFT_SOFT);
        awaitScreen(2);
    }
}
