/*
 * Keeps one registered player on the island and checks how the client's refresh with the test
 * GameServer behaves. The tests cover periodic refresh, a race in the client's message queue,
 * server notices, timeouts and logging in again, busy and new-round replies, lost connections and
 * an expired client version. Time passing is faked by moving PlayScreen.lastRequest back.
 * holdAnswers stalls server replies by owning the GameServer monitor, and a lost network is made
 * by pointing http.proxyPort at a port that was just freed. Names sort so that b1_ runs before b_
 * and c1_ before c_.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The island keeps in touch with the server, and what the client does when that goes wrong. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InTouchTest extends OnlineTest {

    @Test
    public void a_refreshAtTheIntervalBringsTheServersView() {
        play("Keeper");
        player().setCurrent(50);
        // Sixty seconds past the last request triggers a refresh, and the server's answer carries
        // full stamina, so the local 50 goes back to 100.
        timePasses(60);
        await("the answer with the server's stamina", () -> player().getCurrent() == 100 && !ServerClient.getInstance().isReconnecting());
    }

    @Test
    public void b1_aMessageQueuedAsTheClientFindsItsQueueEmptyIsSent() throws Exception {
        ServerClient client = ServerClient.getInstance();
        // The worker is found as the thread with a ServerClient.run frame on its stack.
        Thread worker = Thread.getAllStackTraces().keySet().stream().filter(t -> inClient(t, "run")).findFirst().get();
        // Answers are held so the refresh stays inside sendRequest until the test is ready.
        CountDownLatch answer = holdAnswers();
        try {
            timePasses(60);
            await("the refresh to wait for its answer", () -> inClient(worker, "sendRequest"));
            // Holding the client's monitor stops the worker, BLOCKED in run, right after the held
            // answer is released, at the point where it looks at its queue; a refresh queued then
            // must still be sent.
            synchronized (client) {
                answer.countDown();
                await("the client to end the refresh and find its queue empty",
                    () -> worker.getState() == Thread.State.BLOCKED && worker.getStackTrace()[0].getMethodName().equals("run"));
                // Stamina drops to 50 so only an answer to this second refresh can bring it back
                // to 100.
                player().setCurrent(50);
                KeyValueMessage refresh = new KeyValueMessage("DataRequest");
                refresh.putInt("refresh", 1);
                client.queueMessage(refresh);
            }
        } finally {
            // Counting down in finally releases the holder thread even when an assertion fails, so
            // the server is not left stalled for later tests.
            answer.countDown();
        }
        await("the answer with the server's stamina", () -> player().getCurrent() == 100);
    }

    @Test
    public void b_versionUpdateIsANotice() {
        server.versionUpdate("Version 1.1 is out");
        timePasses(60);
        awaitScreen(25);
        // A version update shows as notice 25 with the title key "VH".
        assertEquals(Localizer.getInstance().get("VH"), ((GameData) top()).getTitle());
        assertEquals("Version 1.1 is out", shownText());
        key(LEFT_SOFT);
        awaitScreen(27);
    }

    @Test
    public void c_noAnswerFor150SecondsLogsInAgain() {
        // A find is kept first so the later check can show that logging in again does not
        // duplicate it.
        walk(LEFT, 1);
        key(LEFT_SOFT);
        keepNotice();
        Walker before = player();
        // After 151 seconds without an answer the client shows 63, logs in again and builds a new
        // Walker.
        timePasses(151);
        awaitScreen(63);
        awaitScreen(27);
        assertNotSame(before, player());
        assertEquals("the kept find, once", 1, prizes().size());
    }

    @Test
    public void c1_aRefreshWaitingForItsAnswerIsNotSentAgain() throws Exception {
        CountDownLatch answer = holdAnswers();
        try {
            timePasses(60);
            // The refresh is out once isReconnecting is true; its answer stays held.
            await("the refresh to go out", () -> ServerClient.getInstance().isReconnecting());
            timePasses(60);
            // Another interval passes while the answer is held; after 300 ms the queue still has
            // exactly one refresh.
            pause(300);
            assertEquals("one refresh waits", 1, ((Vector) field(ServerClient.class, null, "queue")).size());
            long sent = (Long) field(PlayScreen.class, null, "lastRequest");
            // lastRequest is not moved while the refresh waits, so it stays at least 60 seconds
            // old and the 151-second timeout can still fire.
            assertTrue("the clock runs on while the refresh waits", System.currentTimeMillis() - sent >= 60000);
            timePasses(151);
            awaitScreen(63);
        } finally {
            answer.countDown();
        }
        // Once answers flow again, the new login returns to the island.
        awaitScreen(27);
    }

    @Test
    public void d_busyServerSendsBackToTheMainMenu() {
        // A busy reply to a refresh shows 66 with "rI" and returns to the main menu; a busy reply
        // at login shows 78; after setBusy(0) the login goes through.
        server.setBusy(1);
        timePasses(60);
        awaitScreen(66);
        assertEquals("restarting", "rI", shownText());
        key(LEFT_SOFT);
        awaitScreen(2);
        server.setBusy(2);
        choose(0);
        awaitScreen(78);
        key(RIGHT_SOFT);
        awaitScreen(2);
        server.setBusy(0);
        choose(0);
        awaitScreen(27);
    }

    @Test
    public void e_newRoundEndsTheGame() {
        server.newRound();
        timePasses(60);
        awaitScreen(64);
        // A new round shows 64 and stores round id 2.
        assertEquals(2, SettingsStore.getInstance().getRoundId());
        key(LEFT_SOFT);
        awaitScreen(2);
        choose(0);
        awaitScreen(27);
    }

    @Test
    public void f_lostConnectionOffersToLogInAgain() throws Exception {
        // The real proxy port is kept and put back before the retry, so only the refresh in
        // between fails.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        timePasses(60);
        awaitScreen(67);
        System.setProperty("http.proxyPort", port);
        key(LEFT_SOFT);
        awaitScreen(27);
    }

    @Test
    public void g_noConnectionAtLogInIsShown() throws Exception {
        logOut();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        choose(0);
        awaitScreen(23);
        // The error text is the localized "EC" followed by "~".
        assertEquals(Localizer.getInstance().get("EC") + "~", shownText());
        System.setProperty("http.proxyPort", port);
        key(LEFT_SOFT);
        awaitScreen(4);
        // The login form comes back with its fields filled, so sending it again logs in once the
        // port is restored.
        command(1);
        awaitScreen(27);
    }

    @Test
    public void h_anExpiredVersionOnlyOffersItsDownload() {
        logOut();
        server.setExpired("http://j2me.gameserver.example/TreasureIsland.jad");
        choose(0);
        // With the version marked expired, login stops on screen 1, whose soft menu (38) leads to
        // 68 with text ending in the download address.
        awaitScreen(1);
        key(RIGHT_SOFT);
        awaitScreen(38);
        key(SELECT);
        awaitScreen(68);
        assertTrue(shownText(), shownText().endsWith("~http://j2me.gameserver.example/TreasureIsland.jad"));
        key(RIGHT_SOFT);
        awaitScreen(1);
    }

    /** Keeps the stand-in from answering (an answer takes its monitor) until the latch is counted down. */
    private static CountDownLatch holdAnswers() throws InterruptedException {
        // held confirms that the new thread owns the monitor, and release ends the hold.
        CountDownLatch release = new CountDownLatch(1), held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        // Waiting here means the monitor is taken before the caller triggers any request.
        held.await();
        return release;
    }

    private static boolean inClient(Thread thread, String method) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            // Any frame on the stack matches, not just the top one.
            if (frame.getClassName().equals("unnamed.ServerClient") && frame.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    private static int closedPort() throws Exception {
        // Binding port 0 gets a free port, and closing it leaves nothing listening there unless
        // another socket takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
