package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules the offline jobs rest on, inside the running emulator (fonts, keys and RMS need it). */
public class RulesTest extends EmulatorTest {

    @Test
    public void localizerReadsEveryEntryOfTheTextFile() throws Exception {
        InputStream in = getClass().getResourceAsStream("/island_en.properties");
        String file = new String(in.readAllBytes(), "UTF-8");
        assertTrue("starts with a BOM", file.startsWith("\uFEFF"));
        int entries = 0;
        for (String line : file.substring(1).split("\r\n")) {
            if (!line.startsWith("#")) {
                int eq = line.indexOf('=');
                assertEquals(line, line.substring(eq + 1).trim(), Localizer.getInstance().get(line.substring(0, eq)));
                entries++;
            }
        }
        assertTrue(entries > 100);
        assertNull("comments are no keys", Localizer.getInstance().get("# Treasure Island, English texts. UTF-8 with BOM, CRLF line ends, no line end after the last entry; ~ breaks a line on screen"));
    }

    @Test
    public void textRendererWrapsAtSpacesAndTildesAndCountsLines() {
        Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
        TextRenderer renderer = new TextRenderer();
        renderer.setBaseX(0);
        renderer.setMaxWidth(font.stringWidth("one two "));
        renderer.reset();
        String wrapped = renderer.wrapText(font, "one two three~four", true);
        assertEquals(3, TextRenderer.getLastChar(wrapped));
        assertEquals("one two~three~four~", wrapped.substring(0, wrapped.length() - 1));

        renderer.reset();
        String word = renderer.wrapText(font, "abcdefghijklmnopqrstuvwxyz", true);
        String[] lines = word.substring(0, word.length() - 1).split("~");
        assertEquals(lines.length, TextRenderer.getLastChar(word));
        assertTrue("a long word is cut", lines.length > 1);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) < font.stringWidth("one two "));
        }
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", lines));
    }

    @Test
    public void keysTranslateToTheGameCodes() {
        Platform platform = Platform.getInstance();
        assertEquals("other", platform.getVendor());
        assertEquals(-201, platform.translateKey(LEFT_SOFT));
        assertEquals(-202, platform.translateKey(RIGHT_SOFT));
        assertEquals(-205, platform.translateKey(CLEAR));
        assertEquals(200, platform.translateKey('0'));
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
        settings.setLoginName("ab");
        assertNull("a name needs 3 characters", settings.getLoginName());
        settings.setLoginName("abc");
        assertEquals("abc", settings.getLoginName());
        settings.setPassword("1234");
        assertNull("a password needs 5 characters", settings.getPassword());
        settings.setPassword("12345");
        assertEquals("12345", settings.getPassword());
        settings.setIntervalIndex(0);
        assertEquals(15, settings.getIntervalMinutes());
        settings.setIntervalIndex(2);
        assertEquals(60, settings.getIntervalMinutes());
        settings.setFlagFive(false);
        assertFalse(settings.isFlagFive());
        settings.setFlagFive(true);
        assertTrue(settings.isFlagFive());
        assertNull("no installation yet", settings.getInstId());
        settings.setFlagTen(false);
        settings.init();
        assertFalse("init keeps what is already stored", settings.isFlagTen());
    }
}
