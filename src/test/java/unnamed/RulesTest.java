/*
 * Checks, inside the emulator, the rules that the offline parts of the client depend on. It covers
 * loading the localized text file, text wrapping, key codes, settings limits, the key exchange,
 * answer parsing, the registration form's error list and the ticker log's limits. Several checks
 * change shared singletons such as Localizer, SettingsStore and ImageCache, and some restore them
 * at the end. The helpers errorsFor, text and list serve the registration check.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the offline jobs rest on, inside the running emulator (fonts, keys and RMS need it). */
public class RulesTest extends EmulatorTest {

    @Test
    public void localizerReadsEveryEntryOfTheTextFile() throws Exception {
        InputStream in = getClass().getResourceAsStream("/island_en.properties");
        String file = new String(in.readAllBytes(), "UTF-8");
        assertTrue("starts with a BOM", file.startsWith("\uFEFF"));
        int entries = 0;
        // The BOM character is dropped first, and the file is split on CRLF only. Every line not
        // starting with # must then map its trimmed value to the Localizer entry under its key.
        for (String line : file.substring(1).split("\r\n")) {
            if (!line.startsWith("#")) {
                int eq = line.indexOf('=');
                assertEquals(line, line.substring(eq + 1).trim(), Localizer.getInstance().get(line.substring(0, eq)));
                entries++;
            }
        }
        // Guards against a pass with no entries at all, for example if the file were read as
        // empty.
        assertTrue(entries > 100);
        assertNull("comments are no keys", Localizer.getInstance().get("# Treasure Island, English texts. UTF-8 with BOM, CRLF line ends, no line end after the last entry; ~ breaks a line on screen"));
        // The private parse is called by reflection with a text that ends in CRLF. The file itself
        // has no line end after its last entry, so this case is tested on its own. It leaves the
        // key zz in the shared Localizer.
        Method parse = Localizer.class.getDeclaredMethod("parse", String.class);
        parse.setAccessible(true);
        parse.invoke(Localizer.getInstance(), "zz=a last entry with its line end\r\n");
        assertEquals("a last entry with its line end", Localizer.getInstance().get("zz"));
    }

    @Test
    public void textRendererWrapsAtSpacesAndTildesAndCountsLines() {
        Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
        TextRenderer renderer = new TextRenderer();
        renderer.setBaseX(0);
        // The width of "one two " lets "one two" fit on one line. "three" then starts a new line,
        // and ~ forces a break before "four".
        renderer.setMaxWidth(font.stringWidth("one two "));
        renderer.reset();
        String wrapped = renderer.wrapText(font, "one two three~four", true);
        // The wrapped text ends each line with ~ and adds one final character holding the line
        // count: "one two~three~four~" followed by the value 3.
        assertEquals(3, TextRenderer.getLastChar(wrapped));
        assertEquals("one two~three~four~", wrapped.substring(0, wrapped.length() - 1));

        renderer.reset();
        // A word with no spaces is cut into pieces, each narrower than the line. Joined again, the
        // pieces must equal the word, so no letter is lost.
        String word = renderer.wrapText(font, "abcdefghijklmnopqrstuvwxyz", true);
        String[] lines = word.substring(0, word.length() - 1).split("~");
        assertEquals(lines.length, TextRenderer.getLastChar(word));
        assertTrue("a long word is cut", lines.length > 1);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) < font.stringWidth("one two "));
        }
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", lines));

        renderer.reset();
        // An empty text gives only the count character, 0.
        assertEquals("an empty text has no lines", "\0", renderer.wrapText(font, "", true));
        renderer.setMaxWidth(font.charWidth('W') - 1);
        renderer.reset();
        // With a line narrower than W, each letter still gets its own line: "W~i~" and a count of
        // 2.
        assertEquals("a letter wider than the line still takes one", "W~i~\2", renderer.wrapText(font, "Wi", true));

        // The page is one font line high, so drawing the two-line text stops after the first line.
        // The private align field must still be back to 0 afterwards.
        TextRenderer onePage = new TextRenderer();
        onePage.setMaxWidth(100);
        onePage.setHeight(font.getHeight());
        onePage.setLayout(font.getHeight(), 0);
        onePage.reset();
        String centred = onePage.wrapText(font, "^one~two", true);
        onePage.reset();
        onePage.drawText(Image.createImage(100, 100).getGraphics(), font, 0, centred, true);
        assertEquals("the text's own alignment ends with it, past the page too", (byte) 0, field(TextRenderer.class, onePage, "align"));
    }

    @Test
    public void keysTranslateToTheGameCodes() {
        Platform platform = Platform.getInstance();
        assertEquals("other", platform.getVendor());
        assertEquals(-201, platform.translateKey(LEFT_SOFT));
        assertEquals(-202, platform.translateKey(RIGHT_SOFT));
        assertEquals(-205, platform.translateKey(CLEAR));
        assertEquals(200, platform.translateKey('0'));
        // '2' must give the digit code 202, not a game action. Digits map to 200 plus their value,
        // as '0' to 200.
        assertEquals("digits before game actions", 202, platform.translateKey('2'));
        assertEquals(221, platform.translateKey(UP));
        assertEquals(222, platform.translateKey(DOWN));
        assertEquals(223, platform.translateKey(LEFT));
        assertEquals(224, platform.translateKey(RIGHT));
        assertEquals(225, platform.translateKey(SELECT));
        assertEquals(254, platform.translateKey('*'));
    }

    @Test
    public void settingsRecordsKeepTheirRules() {
        SettingsStore settings = SettingsStore.getInstance();
        settings.setLoginName("abc");
        assertEquals("abc", settings.getLoginName());
        settings.setLoginName("ab");
        // Setting a name shorter than 3 characters makes the getter return null, not the old name.
        // Passwords work the same way, with a minimum of 5 characters.
        assertNull("a name needs 3 characters", settings.getLoginName());
        settings.setPassword("12345");
        assertEquals("12345", settings.getPassword());
        settings.setPassword("1234");
        assertNull("a password needs 5 characters", settings.getPassword());
        settings.setIntervalIndex(0);
        // Interval index 0 gives 15 minutes and index 2 gives 60.
        assertEquals(15, settings.getIntervalMinutes());
        settings.setIntervalIndex(2);
        assertEquals(60, settings.getIntervalMinutes());
        settings.setSavePassword(false);
        assertFalse(settings.isSavePassword());
        settings.setSavePassword(true);
        assertTrue(settings.isSavePassword());
        assertNull("no installation yet", settings.getInstId());
        settings.setChatEnabled(false);
        // init must not overwrite a stored value: chat stays off after it.
        settings.init();
        assertFalse("init keeps what is already stored", settings.isChatEnabled());
    }

    @Test
    public void keyExchangeGivesBothSidesTheSameKey() {
        // The prime is below 2^31, so a shared value mod it fits a positive int, and the cast at
        // the end loses nothing.
        BigInteger prime = BigInteger.valueOf(2000363657L);
        for (int i = 0; i < 20; i++) {
            byte[] a = XorCipher.newToken(), b = XorCipher.newToken();
            // Each side combines its own token with the other side's encoded block, and both must
            // reach the same 4 bytes. These bytes must also equal 3^(a·b) mod the prime, with the
            // tokens read as unsigned numbers, written big-endian.
            byte[] clientKey = XorCipher.checksum(XorCipher.encodeBlock(b), a);
            assertArrayEquals(clientKey, XorCipher.checksum(XorCipher.encodeBlock(a), b));
            long shared = BigInteger.valueOf(3).modPow(new BigInteger(1, a).multiply(new BigInteger(1, b)), prime).longValue();
            assertArrayEquals(ByteBuffer.allocate(4).putInt((int) shared).array(), clientKey);
        }
    }

    @Test
    public void answerIsReadOnPastANullValue() throws Exception {
        // The first message has a null value, "a=" then type byte 0 and '@', followed by b, a
        // string of length 1. '\n' closes it, and a second message carries cmd "ok". The parser
        // must step past the null value and keep reading.
        Vector messages = KeyValueMessage.parse("a=\0@b=$\0\1x@\ncmd=$\0\2ok@\n".getBytes("ISO-8859-1"));
        assertEquals(2, messages.size());
        assertEquals("the pair after the null value", "x", ((KeyValueMessage) messages.elementAt(0)).getString("b"));
        assertEquals("ok", ((KeyValueMessage) messages.elementAt(1)).getCommand());
    }

    @Test
    public void registrationChecksEveryField() {
        toRegistrationForm();
        assertEquals(list("1. " + text("E1"), "2. " + text("E5"), "3. " + text("E4"), "4. " + text("E7"), "5. " + text("E6"), "6. " + text("E9")),
            errorsFor("ab", "1234", "12345", "123", "a@b", "5"));
        assertEquals(list("1. " + text("E2"), "2. " + text("E6"), "3. " + text("E8")),
            errorsFor("", "secret", "secret", "+44 2079460018", "@isle.com", ""));
        assertEquals(list("1. " + text("E3"), "2. " + text("E6")), errorsFor("Bob Ray", "secret", "secret", "+44 1234 567890", "bob@isle.c", "30"));
        assertEquals(list("1. " + text("E7"), "2. " + text("E6")), errorsFor("Bob", "secret", "secret", "+44 123 456", "bob@@isle.com", "30"));
        // Valid values pass, and screen 58 follows. The cache then holds the name under "15" and
        // the phone number under "17".
        fill("Bob_1", "secret", "secret", "+44 1234 567890", "bob@isle.com", null, "30");
        command(1);
        awaitScreen(58);
        assertEquals("Bob_1", ImageCache.getInstance().getImage("15"));
        assertEquals("+44 1234 567890", ImageCache.getInstance().getImage("17"));
    }

    @Test
    public void tickerLogTakesChatLinesUpTo500Characters() {
        // A 100-character line. Each Bob line is at least "<Bob>: " plus 100 characters plus a
        // space, 108 in all, so no more than four fit under 500.
        String hundred = String.join("", java.util.Collections.nCopies(10, "0123456789"));
        SettingsStore.getInstance().setChatEnabled(false);
        ImageCache.clearLog();
        // With chat off, logMessage stores nothing. With chat on, a private line carries the
        // localized pr tag in square brackets.
        ImageCache.logMessage("Ann", "hi", false);
        assertTrue("chat off", ImageCache.messages.isEmpty());
        SettingsStore.getInstance().setChatEnabled(true);
        ImageCache.logMessage("Ann", "hi", true);
        assertEquals("[Ann " + text("pr") + "]: hi ", ImageCache.messages.elementAt(0));
        assertEquals(9, ImageCache.getLogFontSize());
        for (int i = 0; i < 10; i++) {
            ImageCache.logMessage("Bob", hundred, false);
        }
        int length = 0;
        for (Object line : ImageCache.messages) {
            length += ((String) line).length();
        }
        assertTrue(ImageCache.messages.size() + " lines", ImageCache.messages.size() < 11);
        assertTrue(length + " characters", length < 500);
        // The newest line must survive the trimming, so it is older lines that go.
        assertTrue(((String) ImageCache.messages.lastElement()).endsWith("<Bob>: " + hundred + " "));
        assertEquals("a long log scrolls in the small font", 5, ImageCache.getLogFontSize());
        // Empties the shared log so later tests start with no lines.
        ImageCache.clearLog();
    }

    private static Vector errorsFor(String name, String password, String repeat, String phone, String email, String age) {
        fill(name, password, repeat, phone, email, null, age);
        command(1);
        awaitScreen(23);
        // The error vector is copied before the SELECT key leaves the screen, so the list compared
        // is the one that was shown.
        Vector errors = (Vector) ((Vector) ImageCache.getInstance().getImage("18")).clone();
        key(SELECT);
        // Returns to screen 3 so that the next call can fill the form again.
        awaitScreen(3);
        return errors;
    }

    private static String text(String key) {
        return Localizer.getInstance().get(key);
    }

    private static Vector list(String... items) {
        return new Vector(Arrays.asList(items));
    }
}
