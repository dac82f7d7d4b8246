/*
 * A plain stand-in for the Treasure Island game server, which is not part of this project and is
 * not rebuilt here. It listens on 127.0.0.1 and speaks the client's wire format (as ServerClient,
 * KeyValueMessage, Compression and XorCipher write and read it), answering each command from the
 * request's fields and a small state it keeps: installations, accounts, sessions, a round id and a
 * small island. The client reaches it unchanged through the JVM's proxy settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Start: java stubs/GameServer.java [port]   (tests call GameServer.start(0) in their own JVM)
 * What a phone cannot cause is set by the tests' calls, or at the window by
 * curl "http://127.0.0.1:PORT/set?busy=1" (0 ends it, 2: the season is over), /set?round and
 * /set?version=TEXT. That this version has expired only a test's own call (setExpired) sets.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {

    static final long PRIME = 2000363657L;
    static final byte[] NO_KEY = new byte[4];

    /** The island: LX x LY locations of W x H tiles; locations 0 and 8 are sea. */
    static final int LX = 3, LY = 3, W = 14, H = 14;
    /** A location's map shows this many cells of its neighbours around its own area. */
    static final int M = 2;
    static final byte[] PASSABLE = {0, 1, 1, 1, 1, 1, 1, 1, 0};
    static final int START_LOCATION = 4, START_X = 5, START_Y = 5;
    /** Stamina: the most a player has, what it regains (thousandths a second), what a step of travel costs. */
    static final int MAX_STAMINA = 100, RECOVERY = 500, STAMINA_UNIT = 5;
    /** Object bytes of LocationObjects: 0x80 blocks, 0x80 | n+1 draws object n of the client's tileNames. */
    static final int BLOCKED = 0x80, NATIVE = 0x80 | 23, CHEST = 0x01, OPEN_CHEST = 0x02, HOLE = 0x04, MALE = 0x10, FEMALE = 0x20;
    /** What digging costs on each tile of d.txt (sea, wet sand, sand, grass), and the chance to open a chest (%). */
    static final int[] DIG_COST = {9, 9, 2, 2, 3, 3, 5, 5};
    static final int CHEST_CHANCE = 50;
    /** The native's one quest; its first answer is the right one. */
    static final int QUEST = 1;

    static class Account {
        String name, password;
        int gender, location = START_LOCATION, x = START_X, y = START_Y, stamina = MAX_STAMINA;
        long since = System.currentTimeMillis();
        boolean versionSeen;
        /** Chat lines on their way to this player, given with the next answer to its session. */
        List<Map<String, Object>> inbox = new ArrayList<>();
        /** The prizes (UserPrize) and hints (UserHint) the player has found and keeps. */
        List<Map<String, Object>> finds = new ArrayList<>();
    }

    static class Session {
        Account account;
        byte[] key = NO_KEY;
        long secret;
        int round;
        /** The Login carried resurrect: the phone logs in again and keeps the finds it holds. */
        boolean resurrect;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> installations = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Objects on the island by global cell (gy * LX * W + gx): trees, the native, chests, holes. */
    private final Map<Integer, Integer> objects = new HashMap<>();
    /** What lies buried by global cell; in a chest it is there once the lock (0-99) is under the chance. */
    private final Map<Integer, Map<String, Object>> buried = new HashMap<>();
    private final Map<Integer, Integer> locks = new HashMap<>();
    private int roundId = 1;
    private int nextId = 1;
    private int busy;
    private String expiredUrl, versionNote;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // one player is there before anyone registers
        Account captain = new Account();
        captain.name = "Captain";
        captain.password = "treasure";
        captain.gender = 1;
        captain.x = 8;
        captain.y = 8;
        accounts.put(captain.name, captain);
        place(4, 9, 3, NATIVE);
        place(4, 3, 9, CHEST);
        place(4, 2, 2, 0x80 | 1);
        place(4, 11, 11, 0x80 | 6);
        place(4, 12, 6, 0x80 | 10);
        place(1, 6, 8, 0x80 | 2);
        place(7, 4, 4, 0x80 | 17);
        bury(4, 4, 5, prize(104, 0, "Silver coin", "An old silver coin.", "You found a silver coin!", null));
        bury(4, 5, 6, message("UserHint", "locationNumber", 5, "x", 3, "y", 3, "title", "Old map",
            "description", "East of here, at 3,3, something is buried.", "message", "You found an old map!"));
        bury(5, 3, 3, prize(102, 2, "Ferry ticket", "A ticket for the ferry home.", "You found a ferry ticket!",
            "http://j2me.gameserver.example/prize/102"));
        bury(5, 4, 3, prize(101, 0, "Golden coin", "A golden coin from the old days.", "You found a golden coin!", null));
        bury(4, 3, 9, prize(103, 1, "Coupon", "A coupon for the island shop.", "The chest held a coupon!", null));
        locks.put(cell(4, 3, 9), 30);
        http.createContext("/", this::exchange);
        http.createContext("/set", this::set);
        http.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The server is busy (1: restarting, 2: the season is over) until set to 0. */
    public synchronized void setBusy(int type) {
        busy = type;
    }

    /** A new round begins: the sessions of the old one end. */
    public synchronized void newRound() {
        roundId++;
    }

    /** From now on a log-in is told that this version has expired, with the link to a new one (null: no more). */
    public synchronized void setExpired(String url) {
        expiredUrl = url;
    }

    /** Each player is told once, in the next answer to a session, that there is a new version. */
    public synchronized void versionUpdate(String note) {
        versionNote = note;
        for (Account account : accounts.values()) {
            account.versionSeen = false;
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Game server stand-in on 127.0.0.1:" + server.port());
    }

    /** For a person at the window: /set?busy=N, /set?round, /set?version=TEXT do what the setters do (expiry only a test sets). */
    private void set(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String[] pair = (query == null ? "" : query).split("=", 2);
        String value = pair.length > 1 ? pair[1] : null;
        switch (pair[0]) {
            case "busy":
                setBusy(Integer.parseInt(value));
                break;
            case "round":
                newRound();
                break;
            case "version":
                versionUpdate(value);
                break;
            default:
                ex.sendResponseHeaders(400, -1);
                return;
        }
        ex.sendResponseHeaders(204, -1);
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String sid = "0";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("sid=")) {
                sid = pair.substring(4);
            }
        }
        byte[] answer = answer(sid, body);
        ex.getResponseHeaders().set("check-length", String.valueOf(answer.length));
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** One request: decrypted with the session's key, each message answered, the answer packed and encrypted. */
    synchronized byte[] answer(String sid, byte[] body) {
        Session session = sessions.get(sid);
        List<Map<String, Object>> requests = parse(xor(body, session == null ? NO_KEY : session.key));
        List<Map<String, Object>> out = new ArrayList<>();
        if (busy != 0) {
            out.add(message("ServerIsBusy", "type", busy));
            requests.clear();
        } else if (session != null && session.round != roundId) {
            sessions.remove(sid);
            out.add(message("Error", "errorCode", 22, "roundID", roundId));
            requests.clear();
        }
        for (Map<String, Object> request : requests) {
            if (session != null && "CurrentCoords".equals(request.get("cmd"))) {
                session.account.x = (Integer) request.get("x");
                session.account.y = (Integer) request.get("y");
            }
        }
        for (Map<String, Object> request : requests) {
            String cmd = (String) request.get("cmd");
            if (session == null && !"RegisterInstallation".equals(cmd) && !"RegisterAccount".equals(cmd) && !"Login".equals(cmd)) {
                out.add(message("Error", "errorCode", 22));
                break;
            }
            Account a = session == null ? null : session.account;
            if (a != null) {
                regenerate(a);
            }
            switch (cmd) {
                case "RegisterInstallation":
                    String id = "inst" + nextId++;
                    installations.put(id, (String) request.get("device"));
                    out.add(message("InstallationRegistered", "instID", id));
                    break;
                case "RegisterAccount":
                    registerAccount(request, out);
                    break;
                case "Login":
                    session = login(request, out);
                    break;
                case "ChangeKey":
                    long shared = power(toLong((byte[]) request.get("h0")), session.secret);
                    session.key = new byte[] {(byte) (shared >> 24), (byte) (shared >> 16), (byte) (shared >> 8), (byte) shared};
                    out.add(message("MainMap", "data", islandPng(), "width", LX, "height", LY, "passability", PASSABLE));
                    location(a, out);
                    if (!session.resurrect) {
                        out.addAll(a.finds);
                    }
                    if (expiredUrl != null) {
                        out.add(message("Expired", "url", expiredUrl));
                    }
                    break;
                case "ChangePassword":
                    if (a.password.equals(request.get("password"))) {
                        a.password = (String) request.get("newpassword");
                        out.add(message("PasswordChanged"));
                    } else {
                        out.add(message("Error", "errorCode", 20));
                    }
                    break;
                case "GoToLocation":
                    goToLocation(a, (Integer) request.get("locationnumber"), (Integer) request.get("isnear") == 1);
                    location(a, out);
                    break;
                case "DataRequest":
                    if (request.containsKey("roundinfo")) {
                        out.add(message("SystemMessage", "type", 3, "text", "Round|" + roundId + "|Players here|" + present(a.location).size()
                            + "|Still buried|" + buried.size()));
                    } else {
                        out.add(message("UserData", "stamina", a.stamina));
                        out.add(objects(a));
                        out.add(users(a));
                    }
                    break;
                case "Say":
                    say(a, (String) request.get("text"), (String) request.get("nick"));
                    break;
                case "Talk":
                    if (Integer.valueOf(NATIVE).equals(objects.get(cell(a.location, (Integer) request.get("x"), (Integer) request.get("y"))))
                            && Math.abs((Integer) request.get("x") - a.x) <= 1 && Math.abs((Integer) request.get("y") - a.y) <= 1) {
                        out.add(message("Quest", "id", QUEST, "text", "The native asks: what is the name of this island?",
                            "answers", new String[] {"Treasure Island", "Skull Island", "Palm Island"}));
                    }
                    break;
                case "Answer":
                    out.add(message("SystemMessage", "type", 7, "text", (Integer) request.get("id") == QUEST && (Integer) request.get("number") == 0
                        ? "Right! The native smiles and nods." : "Wrong. The native shakes his head."));
                    break;
                case "Dig":
                    dig(a, (Integer) request.get("x"), (Integer) request.get("y"), out);
                    break;
                case "DeletePrize":
                    a.finds.removeIf(find -> request.get("id").equals(find.get("id")));
                    break;
                case "DeleteHint":
                    a.finds.removeIf(find -> "UserHint".equals(find.get("cmd")) && request.get("locationnumber").equals(find.get("locationNumber"))
                        && request.get("x").equals(find.get("x")) && request.get("y").equals(find.get("y")));
                    break;
                case "Logout":
                    sessions.remove(sid);
                    break;
                default:
                    break;
            }
        }
        if (session != null && session.key != NO_KEY) {
            out.addAll(session.account.inbox);
            session.account.inbox.clear();
            if (versionNote != null && !session.account.versionSeen) {
                session.account.versionSeen = true;
                out.add(message("VersionUpdate", "message", versionNote));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Map<String, Object> message : out) {
            write(message, bytes);
        }
        return xor(compress(bytes.toByteArray()), session == null ? NO_KEY : session.key);
    }

    private void registerAccount(Map<String, Object> request, List<Map<String, Object>> out) {
        String name = (String) request.get("loginname");
        if (!installations.containsKey(request.get("instid"))) {
            out.add(message("Error", "errorCode", 21));
        } else if (accounts.containsKey(name)) {
            Map<String, Object> taken = message("AccountRegResult", "registered", 1);
            String base = name.length() > 8 ? name.substring(0, 8) : name;
            for (int n = 1, found = 0; found < 3; n++) {
                if (!accounts.containsKey(base + n)) {
                    taken.put("loginName" + ++found, base + n);
                }
            }
            out.add(taken);
        } else {
            Account account = new Account();
            account.name = name;
            account.password = (String) request.get("password");
            account.gender = (Integer) request.get("gender");
            accounts.put(name, account);
            out.add(message("AccountRegResult", "registered", 0, "loginName", name));
        }
    }

    /** A good name and password open a session and start the key exchange; the game data follow it. */
    private Session login(Map<String, Object> request, List<Map<String, Object>> out) {
        Account account = accounts.get(request.get("loginname"));
        if (account == null || !account.password.equals(request.get("password"))) {
            out.add(message("Error", "errorCode", 20));
            return null;
        }
        Session session = new Session();
        session.account = account;
        session.round = roundId;
        session.resurrect = request.containsKey("resurrect");
        session.secret = 2 + (random.nextLong() & Long.MAX_VALUE) % (PRIME - 3);
        String sid = String.valueOf(nextId++);
        sessions.put(sid, session);
        out.add(message("SetSessionId", "sessionID", sid, "roundID", roundId));
        out.add(message("ChangeKey", "h0", toBytes(power(3, session.secret))));
        return session;
    }

    /** The player's location (before the player, who is placed on it), the player and the location's objects. */
    private void location(Account a, List<Map<String, Object>> out) {
        byte[] tiles = new byte[(W + 2 * M) * (H + 2 * M)];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = (byte) terrainAt(a.location, i % (W + 2 * M) - M, i / (W + 2 * M) - M);
        }
        out.add(message("LocationMat", "locationNumber", a.location, "wleft", M, "wtop", M, "wright", W, "wbottom", H,
            "width", W + 2 * M, "height", H + 2 * M, "data", tiles));
        out.add(message("UserData", "stamina", a.stamina, "recoverySpeed", RECOVERY, "maxStamina", MAX_STAMINA, "x", a.x, "y", a.y,
            "currentExp", 0, "currentLevel", 1, "nextLevelExp", 100, "currentLevelExp", 0, "gender", a.gender,
            "openChestChance", CHEST_CHANCE, "basicStaminaUnit", STAMINA_UNIT));
        out.add(objects(a));
        out.add(users(a));
    }

    /** The other players in a's location, with where they stand. */
    private Map<String, Object> users(Account a) {
        List<Account> others = present(a.location);
        others.remove(a);
        String[] names = new String[others.size()];
        byte[] xs = new byte[names.length], ys = new byte[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = others.get(i).name;
            xs[i] = (byte) others.get(i).x;
            ys[i] = (byte) others.get(i).y;
        }
        return message("UsersInLocation", "names", names, "x", xs, "y", ys);
    }

    /** A line to one player (private) or to everyone in the location; the speaker gets it back too. */
    private void say(Account a, String text, String nick) {
        Map<String, Object> line = message("ChatMessage", "author", a.name, "text", text, "private", nick == null ? 0 : 1);
        for (Account listener : nick == null ? present(a.location) : List.of(a, accounts.getOrDefault(nick, a))) {
            if (!listener.inbox.contains(line)) {
                listener.inbox.add(line);
            }
        }
    }

    /** The location seen by player a, with its margin: sea and objects block, the other players stand. */
    private Map<String, Object> objects(Account a) {
        byte[] data = new byte[(W + 2 * M) * (H + 2 * M)];
        List<Account> here = present(a.location);
        for (int i = 0; i < data.length; i++) {
            int x = i % (W + 2 * M) - M, y = i / (W + 2 * M) - M;
            Integer object = objects.get(cell(a.location, x, y));
            data[i] = (byte) (terrainAt(a.location, x, y) < 2 ? BLOCKED : object == null ? 0 : object);
        }
        for (Account other : here) {
            if (other != a) {
                data[(other.y + M) * (W + 2 * M) + other.x + M] |= other.gender == 1 ? MALE : FEMALE;
            }
        }
        return message("LocationObjects", "type", 0, "width", W + 2 * M, "data", data, "users", here.size());
    }

    /** The players in a location: those with a session, and Captain, who never leaves. */
    private List<Account> present(int location) {
        List<Account> here = new ArrayList<>();
        for (Account account : accounts.values()) {
            boolean online = "Captain".equals(account.name);
            for (Session session : sessions.values()) {
                online |= session.account == account;
            }
            if (online && account.location == location) {
                here.add(account);
            }
        }
        return here;
    }

    /** A step over the area's edge enters the neighbour at the opposite edge; travel pays per location crossed. */
    private void goToLocation(Account a, int target, boolean near) {
        int dx = target % LX - a.location % LX, dy = target / LX - a.location / LX;
        int cost = (Math.abs(dx) + Math.abs(dy)) * STAMINA_UNIT;
        if (target < 0 || target >= PASSABLE.length || PASSABLE[target] == 0 || (near ? Math.abs(dx) + Math.abs(dy) != 1 : cost > a.stamina)) {
            return;
        }
        a.location = target;
        if (near) {
            a.x = dx > 0 ? 0 : dx < 0 ? W - 1 : a.x;
            a.y = dy > 0 ? 0 : dy < 0 ? H - 1 : a.y;
        } else {
            a.stamina -= cost;
            a.x = W / 2;
            a.y = H / 2;
        }
    }

    private static void regenerate(Account a) {
        long now = System.currentTimeMillis();
        long gained = (now - a.since) * RECOVERY / 1000000;
        if (a.stamina >= MAX_STAMINA) {
            a.since = now;
        } else if (gained > 0) {
            a.stamina = (int) Math.min(MAX_STAMINA, a.stamina + gained);
            a.since += gained * 1000000 / RECOVERY;
        }
    }

    /** The terrain of place x, y of a location's area (outside it: the neighbour's). */
    private static int terrainAt(int location, int x, int y) {
        return terrain(location % LX * W + x, location / LX * H + y);
    }

    private static int cell(int location, int x, int y) {
        return (location / LX * H + y) * LX * W + location % LX * W + x;
    }

    private void place(int location, int x, int y, int object) {
        objects.put(cell(location, x, y), object);
    }

    private void bury(int location, int x, int y, Map<String, Object> find) {
        buried.put(cell(location, x, y), find);
    }

    private static Map<String, Object> prize(int id, int type, String title, String description, String text, String url) {
        return message("UserPrize", "id", id, "type", type, "title", title, "description", description, "message", text, "url", url);
    }

    /** Digging costs the tile's stamina and leaves a hole; a chest costs a unit and opens when its lock is under the chance. */
    private void dig(Account a, int x, int y, List<Map<String, Object>> out) {
        int cell = cell(a.location, x, y);
        Integer object = objects.get(cell);
        boolean chest = object != null && object == CHEST;
        int cost = chest ? STAMINA_UNIT : DIG_COST[terrainAt(a.location, x, y)];
        if (a.stamina < cost || object != null && !chest) {
            return;
        }
        a.stamina -= cost;
        out.add(message("UserData", "stamina", a.stamina));
        if (chest && locks.get(cell) >= CHEST_CHANCE) {
            return;
        }
        objects.put(cell, chest ? OPEN_CHEST : HOLE);
        out.add(message("CellUpdate", "x", x, "y", y, "sprite", chest ? OPEN_CHEST : HOLE));
        Map<String, Object> find = buried.remove(cell);
        if (find != null) {
            a.finds.add(find);
            out.add(find);
        }
    }

    /** Tile number (d.txt) of an island cell: 0-1 sea, 2-3 wet sand, 4-5 sand, 6-7 grass. */
    static int terrain(int gx, int gy) {
        int border = Math.min(Math.min(gx, gy), Math.min(LX * W - 1 - gx, LY * H - 1 - gy));
        if (border < 0 || PASSABLE[gy / H * LX + gx / W] == 0 || border < 2) {
            return (gx + gy) & 1;
        }
        return (border == 2 ? 2 : (gx / 4 + gy / 3) % 2 == 0 ? 6 : 4) + ((gx + gy) & 1);
    }

    private static byte[] islandPng() {
        BufferedImage image = new BufferedImage(LX * 20, LY * 20, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, PASSABLE[y / 20 * LX + x / 20] == 1 ? 0x45C621 : 0x0053C5);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    static Map<String, Object> message(String cmd, Object... pairs) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("cmd", cmd);
        for (int i = 0; i < pairs.length; i += 2) {
            message.put((String) pairs[i], pairs[i + 1]);
        }
        return message;
    }

    /** key=<type><data>@ pairs ending in '\n': $ string, # bytes, % string array (2-byte lengths), i int, 0 null. */
    static void write(Map<String, Object> message, ByteArrayOutputStream out) {
        for (Map.Entry<String, Object> pair : message.entrySet()) {
            Object value = pair.getValue();
            out.writeBytes(pair.getKey().getBytes(StandardCharsets.UTF_8));
            out.write('=');
            if (value == null) {
                out.write(0);
            } else if (value instanceof String) {
                out.write('$');
                writeChunk(((String) value).getBytes(StandardCharsets.UTF_8), out);
            } else if (value instanceof byte[]) {
                out.write('#');
                writeChunk((byte[]) value, out);
            } else if (value instanceof String[]) {
                String[] strings = (String[]) value;
                out.write('%');
                out.write(strings.length >> 8);
                out.write(strings.length);
                for (String s : strings) {
                    writeChunk(s.getBytes(StandardCharsets.UTF_8), out);
                }
            } else if (value instanceof Integer) {
                int n = (Integer) value;
                out.write('i');
                out.write(n >> 24);
                out.write(n >> 16);
                out.write(n >> 8);
                out.write(n);
            }
            out.write('@');
        }
        out.write('\n');
    }

    private static void writeChunk(byte[] data, ByteArrayOutputStream out) {
        out.write(data.length >> 8);
        out.write(data.length);
        out.writeBytes(data);
    }

    static List<Map<String, Object>> parse(byte[] in) {
        List<Map<String, Object>> messages = new ArrayList<>();
        Map<String, Object> message = new HashMap<>();
        int at = 0;
        while (at < in.length) {
            int eq = at;
            while (in[eq] != '=') {
                eq++;
            }
            String key = new String(in, at, eq - at, StandardCharsets.UTF_8).toLowerCase();
            at = eq + 1;
            byte type = in[at++];
            Object value = null;
            if (type == '$' || type == '#') {
                int length = (in[at] & 0xFF) << 8 | in[at + 1] & 0xFF;
                byte[] data = Arrays.copyOfRange(in, at + 2, at + 2 + length);
                value = type == '$' ? new String(data, StandardCharsets.UTF_8) : data;
                at += 2 + length;
            } else if (type == '%') {
                String[] strings = new String[(in[at] & 0xFF) << 8 | in[at + 1] & 0xFF];
                at += 2;
                for (int i = 0; i < strings.length; i++) {
                    int length = (in[at] & 0xFF) << 8 | in[at + 1] & 0xFF;
                    strings[i] = new String(in, at + 2, length, StandardCharsets.UTF_8);
                    at += 2 + length;
                }
                value = strings;
            } else if (type == 'i') {
                value = (in[at] & 0xFF) << 24 | (in[at + 1] & 0xFF) << 16 | (in[at + 2] & 0xFF) << 8 | in[at + 3] & 0xFF;
                at += 4;
            }
            message.put(key, value);
            at++; // '@'
            if (at < in.length && in[at] == '\n') {
                messages.add(message);
                message = new HashMap<>();
                at++;
            }
        }
        return messages;
    }

    /** 1, the 4-byte length, then the data with 0xFF doubled and runs of 4 to 254 bytes as FF count value. */
    static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(data.length >> 24);
        out.write(data.length >> 16);
        out.write(data.length >> 8);
        out.write(data.length);
        for (int i = 0; i < data.length; ) {
            int run = 1;
            while (i + run < data.length && data[i + run] == data[i] && run < 254) {
                run++;
            }
            if (run >= 4) {
                out.write(0xFF);
                out.write(run);
                out.write(data[i]);
                i += run;
            } else {
                if (data[i] == (byte) 0xFF) {
                    out.write(0xFF);
                }
                out.write(data[i++]);
            }
        }
        return out.toByteArray();
    }

    static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    static long power(long base, long exponent) {
        return BigInteger.valueOf(base).modPow(BigInteger.valueOf(exponent), BigInteger.valueOf(PRIME)).longValue();
    }

    private static byte[] toBytes(long n) {
        return ByteBuffer.allocate(8).putLong(n).array();
    }

    private static long toLong(byte[] data) {
        return ByteBuffer.wrap(data).getLong();
    }
}
