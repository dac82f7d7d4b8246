/*
 * Keeps one shared, string-keyed table of images and other game objects, and draws common
 * interface pieces from it. loadResources reads the /d.txt tile description and has loadTiles
 * build a 16-pixel-high tile strip from mat.png. It then adds the button and corner images and
 * raises progress from 0 to 100 for polling through getProgress. Menu, object, panel and figure
 * images are loaded on demand when getImage misses, and unload methods drop them again.
 * createMiniMap reads the board, tile map and walker that other code stores under "3", "4" and
 * "5", plus the colour table built during tile loading. A synchronized static queue holds the
 * ticker's chat log and its running length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache {

    /**
     * Loaded from /menu/ by loadResources and stored under these bare names, e.g. "corners", which
     * drawFrame reads.
     */
    private static final String[] uiImageNames = new String[]{
        "buttons",
        "corners"};
    /**
     * Twenty-three names, the same count as the cellOffsets pairs.
     */
    public static final String[] tileNames = new String[]{
        "g0",
        "g1",
        "g2",
        "g3",
        "y0",
        "y1",
        "y2",
        "y3",
        "dead",
        "p0",
        "p1",
        "p2",
        "sh0",
        "sh1",
        "sh2",
        "l2",
        "stone",
        "l3",
        "l0",
        "l1",
        "boat",
        "stub",
        "aboriginal"};
    /**
     * Loaded from /obj/<name>.png by loadObjectImages and keyed by the bare name.
     */
    private static final String[] objectNames = new String[]{
        "grtr",
        "yetr",
        "dead",
        "plm",
        "shrb",
        "log",
        "stone",
        "boat",
        "stub",
        "aboriginal"};
    private static final String[] figureNames = new String[]{
        "male",
        "female",
        "chcl",
        "chop",
        "hol"};
    /**
     * Loaded from /game/ rather than /obj/; "result" is the digit strip read by drawScore.
     */
    private static final String[] panelNames = new String[]{
        "result",
        "arrows",
        "status",
        "ban",
        "digm",
        "digf",
        "faces"};
    /**
     * One {x, y} pair per tileNames entry, 23 in all.
     */
    public static final int[][] cellOffsets = new int[][]{
        new int[]{
            -5,
            15},
        new int[]{
            -6,
            15},
        new int[]{
            -4,
            14},
        new int[]{
            -6,
            15},
        new int[]{
            -11,
            11},
        new int[]{
            -4,
            12},
        new int[]{
            -6,
            13},
        new int[]{
            -14,
            12},
        new int[]{
            -1,
            15},
        new int[]{
            0,
            11},
        new int[]{
            0,
            11},
        new int[]{
            0,
            11},
        new int[]{
            0,
            16},
        new int[]{
            0,
            16},
        new int[]{
            0,
            16},
        new int[]{
            -2,
            16},
        new int[]{
            0,
            16},
        new int[]{
            -2,
            16},
        new int[]{
            -2,
            16},
        new int[]{
            -2,
            16},
        new int[]{
            0,
            16},
        new int[]{
            2,
            14},
        new int[]{
            3,
            12}};
    /**
     * Indices 0 to 8 are returned by colorFor for terrain ids. createMiniMap uses index 9 for the
     * player pixel, 10 for cells with an object and 11 for deep cells.
     */
    private static final int[] tileColors = new int[]{
        21445,
        12237824,
        16645995,
        4569377,
        8613632,
        12496732,
        12302195,
        2132224,
        2132224,
        12302195,
        1266432,
        3289650};
    /**
     * drawFrame passes this to drawFrameBorder, which draws one nested rectangle per entry, so a
     * frame gets three rings.
     */
    public static final int[] highlightColors = new int[]{
        0,
        16768004,
        0};
    public static final int[] shadowColors = new int[]{
        11791103,
        11791103,
        4836863,
        44526,
        24451};
    public static final int[] darkColors = new int[]{
        42982,
        42982,
        30628,
        18016,
        10553};
    public static final int[] lightColors = new int[]{
        16766090,
        16766090,
        16758069,
        15702016,
        11167744};
    public static final int[] midColors = new int[]{
        15767552,
        15767552,
        12548352,
        6832640,
        4204800};
    /**
     * Ticker log queue; logMessage builds each new entry from the current ticker text plus the new
     * line, and endLog removes from the front.
     */
    public static final Vector messages = new Vector();
    public static final int[] hintColors = new int[]{
        12517290,
        16776874,
        12320763};
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static ImageCache instance = new ImageCache();
    /**
     * Values are of mixed types (Image, byte[], Vector, String[], board objects), so every reader
     * casts; keys are names or numeric strings.
     */
    private static final Hashtable images = new Hashtable();
    /**
     * One row per tile in the strip, each holding that tile's minimap colour in column 0. Unlike
     * the other tile-loading fields it is kept after loadTiles, because createMiniMap reads it.
     */
    private int[][] tileIndex;
    private boolean loaded;
    private boolean objectsLoaded;
    /**
     * Running character count behind the ticker; logMessage refuses any entry that would bring it
     * to 500 or more.
     */
    private static int logLength = 0;
    private Image tiles;
    private Image matImage;
    /**
     * X pixel offset of the next tile in the strip; it grows by 16 per tile, so tileCount / 16 is
     * the tile's index.
     */
    private int tileCount;
    /**
     * A single slot holding the colour of the current quoted group; its length (1) also sets the
     * width of tileIndex rows.
     */
    private int[] tileFlags;
    private byte[] tileKinds;
    private byte currentGroup;
    /**
     * Selects the 16-pixel column of mat.png that tiles copy from; it starts at -1 so the first
     * quoted line makes it 0.
     */
    private byte groupIndex;
    /**
     * Loading percentage, 0 to 100, advanced by the load methods.
     */
    private byte progress;
    private int tileColumns;
    /**
     * Set by startLog and cleared only by clearLog; while set, endLog keeps the ticker visible
     * even when the log empties.
     */
    private static boolean logTruncated = false;

    private ImageCache() {
        this.loaded = false;
        this.objectsLoaded = false;
        this.tiles = null;
        this.matImage = null;
        this.tileCount = 0;
        // One slot must exist before a 'c' line sizes tileIndex from tileFlags.length.
        this.tileFlags = new int[1];
        this.currentGroup = (byte) 0;
        this.progress = (byte) 0;
    }

    /**
     * Returns early when already loaded. A failed image load is swallowed, so that key stays
     * absent, yet progress still rises by 2 per step, 4 in total.
     */
    public void loadMenuImages() {
        if (this.loaded) {
            return;
        }

        try {
            images.put("logo", Image.createImage("/menu/logo.png"));
        } catch (IOException ioe) {
        }
        this.progress += 2;
        // The background is only loaded when isNotSamsung reports true; otherwise "bg" stays
        // missing.
        if (ScreenCanvas.isNotSamsung()) {
            try {
                images.put("bg", Image.createImage("/menu/bg.png"));
            } catch (IOException ioe) {
            }
        }
        this.progress += 2;

        this.loaded = true;
    }

    /**
     * Removing the keys drops the cache's references; a garbage collection is requested only when
     * isNotSamsung returns false.
     */
    public void unloadMenuImages() {
        if (this.loaded == false) {
            return;
        }
        images.remove("logo");
        images.remove("bg");
        if (ScreenCanvas.isNotSamsung() == false) {
            System.gc();
        }
        this.loaded = false;
    }

    /**
     * One try covers all three loops, so the first failing file stops the rest and leaves
     * objectsLoaded false. Images put before the failure remain, and the next getImage miss
     * retries the whole group.
     */
    public void loadObjectImages() {
        if (this.objectsLoaded == true) {
            return;
        }
        try {
            for (int i = 0; i < objectNames.length; i++) {
                Image img = Image.createImage(new StringBuffer().append("/obj/").append(objectNames[i]).append(".png").toString());
                images.put(objectNames[i], img);
            }
            for (int i = 0; i < panelNames.length; i++) {
                Image img = Image.createImage(new StringBuffer().append("/game/").append(panelNames[i]).append(".png").toString());
                images.put(panelNames[i], img);
            }
            for (int i = 0; i < figureNames.length; i++) {
                Image img = Image.createImage(new StringBuffer().append("/obj/").append(figureNames[i]).append(".png").toString());
                images.put(figureNames[i], img);
            }
            this.objectsLoaded = true;
        } catch (IOException ioe) {
        }
    }

    /**
     * Removes every name in the three lists whether or not it was loaded, then clears the flag so
     * getImage can reload them.
     */
    public void unloadObjectImages() {
        if (this.objectsLoaded == false) {
            return;
        }
        for (int i = 0; i < objectNames.length; i++) {
            images.remove(objectNames[i]);
        }
        for (int i = 0; i < panelNames.length; i++) {
            images.remove(panelNames[i]);
        }
        for (int i = 0; i < figureNames.length; i++) {
            images.remove(figureNames[i]);
        }
        if (ScreenCanvas.isNotSamsung() == false) {
            System.gc();
        }
        this.objectsLoaded = false;
    }

    /**
     * Expects ';'-terminated entries, e.g. c:2;"sea";s1;0;4; gives a 32x16 strip whose two tiles
     * copy mat.png column 0 with transforms 0 and 4, get group 1 and get colour tileColors[0].
     */
    public void loadTiles(byte[] region) {
        try {
            // mat.png is the source strip that parseTileLine copies 16x16 regions from; a load
            // failure is swallowed and leaves matImage null.
            this.matImage = Image.createImage("/mat.png");
        } catch (IOException ioe) {
        }
        int position = 0;
        // Bytes are decoded with the platform's default character set.
        String line = new String(region);
        this.groupIndex = (byte) -1;
        while (position < line.length()) {
            if (line.charAt(position) == '\r') {
                // A carriage return is skipped together with the character after it, taken to be
                // the line feed.
                position += 2;
            } else {
                // Every entry, including the last, needs a closing ';' for this indexOf to find.
                int end = line.indexOf(';', position);
                parseTileLine(line.substring(position, end));
                position = end + 1;
            }
        }
        // The finished strip and per-tile group bytes are published under "1" and "14"; the
        // working fields are then nulled so mat.png can be collected.
        images.put("1", this.tiles);
        images.put("14", this.tileKinds);
        this.matImage = null;
        this.tiles = null;
        this.tileKinds = null;
        this.tileFlags = null;
    }

    private void parseTileLine(String line) {
        // The first character picks the entry kind: quoted colour spec, 'c' column count, 's'
        // group number, or otherwise a transform number.
        if (line.charAt(0) == '\"') {
            String content = line.substring(1, line.length() - 1);
            // A spec such as "sand_grass_sand_sea" must hold at least four ids; only the first
            // four are read. Here colours[0] and colours[2] match, so sand's colour is chosen;
            // with four different ids the first one is used.
            if (content.indexOf('_') != -1) {
                int start = 0;
                int[] colors = new int[4];
                for (int i = 0; i < colors.length; i++) {
                    int delim = content.indexOf('_', start);
                    int colorEnd = delim == -1 ? content.length() : delim;
                    colors[i] = colorFor(content.substring(start, colorEnd));
                    start = colorEnd + 1;
                }
                boolean resolved = false;
                // the first matching pair wins
                search:
                for (int i = 0; i < colors.length; i++) {
                    for (int j = i + 1; j < colors.length; j++) {
                        if (colors[i] == colors[j]) {
                            this.tileFlags[0] = colors[i];
                            resolved = true;
                            break search;
                        }

                    }

                }

                if (resolved == false) {
                    this.tileFlags[0] = colors[0];
                }

            } else {
                this.tileFlags[0] = colorFor(content);
            }

            // Each quoted line moves the source column on by 16 pixels in mat.png.
            this.groupIndex = (byte) (this.groupIndex + 1);
            return;
        }

        if (line.charAt(0) == 'c') {
            // "c:N" sizes the strip to 16*N by 16 and gives tileIndex and tileKinds N entries, so
            // it must come before any tile entry.
            this.tileColumns = Integer.parseInt(line.substring(line.indexOf(':') + 1));
            this.tiles = Image.createImage(16 * this.tileColumns, 16);
            this.tileIndex = new int[this.tileColumns][this.tileFlags.length];
            this.tileKinds = new byte[this.tileColumns];
            return;
        }

        if (line.charAt(0) == 's') {
            // "sN" sets the group byte stamped on the following tiles until the next 's' entry.
            this.currentGroup = Byte.parseByte(line.substring(1, line.length()));
            return;
        }

        // Non-numeric text throws NumberFormatException; values outside 0 to 7, the range of
        // drawRegion transforms, are skipped without using a strip slot.
        int transform = Integer.parseInt(line);
        if ((transform < 0) || (transform > 7)) {
            return;
        }
        this.tileIndex[(this.tileCount / 16)][0] = this.tileFlags[0];
        this.tileKinds[(this.tileCount / 16)] = this.currentGroup;
        // On this vendor the source is first copied into a new width-by-width mutable image, and
        // the region is drawn from that copy.
        if ("siemens".equals(Platform.getInstance().getVendor()) == true) {
            Image transformed = Image.createImage(this.matImage.getWidth(), this.matImage.getWidth());
            transformed.getGraphics().drawImage(this.matImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.tiles.getGraphics().drawRegion(transformed, this.groupIndex * 16, 0, 16, 16, transform, this.tileCount, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            this.tiles.getGraphics().drawRegion(this.matImage, this.groupIndex * 16, 0, 16, 16, transform, this.tileCount, 0, Graphics.TOP | Graphics.LEFT);
        }

        this.tileCount += 16;
        // With 40 columns each tile adds 2, so tiles move progress from 10 up to 90; above 80
        // columns the integer division yields 0.
        this.progress += 80 / this.tileColumns;
    }

    /**
     * Order matters: "grass-2" is tested before "grass", which would otherwise match it too. Ids
     * matching no prefix get the fallback value 16711680.
     */
    private static int colorFor(String id) {
        if (id.startsWith("sea")) {
            return tileColors[0];
        }

        if (id.startsWith("wetSand")) {
            return tileColors[1];
        }

        if (id.startsWith("sand")) {
            return tileColors[2];
        }

        if (id.startsWith("grass-2")) {
            return tileColors[7];
        }

        if (id.startsWith("grass")) {
            return tileColors[3];
        }

        if (id.startsWith("loam")) {
            return tileColors[4];
        }

        if (id.startsWith("dryLoam")) {
            return tileColors[5];
        }

        if (id.startsWith("stones")) {
            return tileColors[6];
        }

        if (id.startsWith("flowers")) {
            return tileColors[8];
        }

        return 16711680;
    }

    /**
     * On a miss, "bg" or "logo" loads the menu group; any other key, numeric ones included,
     * triggers the object group if it is not loaded yet. The result may still be null.
     */
    public Object getImage(String name) {
        if (images.get(name) == null) {
            if ((this.loaded == false) && (("bg".equals(name) == true) || ("logo".equals(name) == true))) {
                loadMenuImages();
            } else if (this.objectsLoaded == false) {
                loadObjectImages();
            }
        }
        return images.get(name);
    }

    public void putImage(String name, Object img) {
        // Hashtable cannot hold null values, so a null image means removal.
        if (img != null) {
            images.put(name, img);
        } else {
            images.remove(name);
        }
    }

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Reads all of /d.txt in one go, sized by available(). If reading fails, region stays empty
     * and loadTiles only tries mat.png.
     */
    public void loadResources() {
        byte[] region = new byte[0];
        try {
            InputStream stream = getClass().getResourceAsStream("/d.txt");
            region = new byte[stream.available()];
            new DataInputStream(stream).readFully(region);
            stream.close();
        } catch (IOException ioe) {
        }
        this.progress = (byte) 10;
        loadTiles(region);
        this.progress = (byte) 90;
        for (int i = 0; i < uiImageNames.length; i++) {
            try {
                Image img = Image.createImage(new StringBuffer().append("/menu/").append(uiImageNames[i]).append(".png").toString());
                images.put(uiImageNames[i], img);
                // 8 / 2 adds 4 per UI image, taking progress from 90 to 98 before it is set to
                // 100.
                this.progress = (byte) (this.progress + 8 / uiImageNames.length);
            } catch (IOException ioe) {
            }
        }

        // Two empty vectors are seeded under "18" and "13" for other code to fill.
        images.put("18", new Vector());
        images.put("13", new Vector());
        this.progress = 100;
    }

    public byte getProgress() {
        return this.progress;
    }

    /**
     * Needs the board ("3"), tile map ("4") and walker ("5") in the cache and tileIndex from
     * loadTiles. It returns a w-by-h image with one pixel per cell.
     */
    public Image createMiniMap() {
        Board mapInfo = (Board) images.get("3");
        TileMap tileMap = (TileMap) images.get("4");
        Walker player = (Walker) images.get("5");
        int xc = player.getScreenX();
        int yc = player.getScreenY();
        int w = mapInfo.getColumns();
        int h = mapInfo.getRows();

        // With scale and shift both 1, off reduces to y * w + x and each cell writes a single
        // pixel.
        int changeScale = 1;
        int changeShift = 1;
        int[] buf = new int[w * h * changeShift];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int s = 0; s < changeShift; s++) {
                    int off = (y * changeScale + s / 2) * w * changeScale // row offset
                            + x * changeScale // current position within the row
                            + s % 2; // shift for 2x changeScale
                    // First match wins: target object, overlay, object, deep cell, then terrain
                    // colour.
                    if (tileMap.isTargetObject(x, y) == true) {
                        buf[off] = 16777215;
                    } else if (tileMap.hasOverlay(x, y) == true) {
                        buf[off] = 16711680;
                    } else if (tileMap.hasObject(x, y) == true) {
                        buf[off] = tileColors[10];
                    } else if (tileMap.isDeep(x, y) == true) {
                        buf[off] = tileColors[11];
                    } else {
                        // Cell values are 1-based tile numbers, hence the -1 into tileIndex.
                        buf[off] = tileIndex[mapInfo.getLayer().getCell(x, y) - 1][s];
                    }
                }
            }
        }

        // Marks the player with tileColors[9] and puts the fallback colour one pixel left, right,
        // above and below.
        for (int s = 0; s < changeShift; s++) { // highlighting player
            int off = (yc * changeScale + s / 2) * w * changeScale + xc * changeScale + s % 2;
            int side = changeScale + s % 2;
            buf[off] = tileColors[9];
            buf[off - side] = 16711680;
            buf[off + side] = 16711680;
            int vertic = (changeScale + s / 2) * w * changeScale;
            buf[off - vertic] = 16711680;
            buf[off + vertic] = 16711680;
        }

        // vc and hc count how many cells fit on screen; the outline below shows that area around
        // the player.
        int vc = ScreenCanvas.getInstance().getFullWidth() / mapInfo.getLayer().getCellWidth();
        int hc = ScreenCanvas.getInstance().getFullHeight() / mapInfo.getLayer().getCellHeight();
        // Example: screen 176, cell 16 gives vc 11; with xc 3, x1 = 3 - 5 = -2 clamps to 0 and x2
        // = 8.
        int x1 = xc - vc / 2 <= 0 ? 0 : xc - vc / 2;
        int x2 = xc + vc / 2 >= w ? w - 1 : xc + vc / 2;
        int y1 = yc - hc / 2 <= 0 ? 0 : yc - hc / 2;
        int y2 = yc + hc / 2 >= h ? h - 1 : yc + hc / 2;

        for (int x = x1; x <= x2; x++) {
            for (int s = 0; s < changeShift; s++) {
                buf[(y1 * changeScale + s / 2) * w * changeScale + x * changeScale + s % 2] = 0;
                buf[(y2 * changeScale + s / 2) * w * changeScale + x * changeScale + s % 2] = 0;
            }

        }

        for (int y = y1; y <= y2; y++) {
            for (int s = 0; s < changeShift; s++) {
                buf[(y * changeScale + s / 2) * w * changeScale + x1 * changeScale + s % 2] = 0;
                buf[(y * changeScale + s / 2) * w * changeScale + x2 * changeScale + s % 2] = 0;
            }

        }

        // processAlpha is false, so the alpha byte of each pixel is ignored.
        return Image.createRGBImage(buf, w * changeScale, h * changeScale, false);
    }

    /**
     * "buttons" is a column of 11-pixel rows; the image is clipped to one row ending at y. With
     * buttons 2 the image top goes to y-33, showing rows 22 to 32. Only the two bottom anchors
     * draw anything.
     */
    public void drawButtonBar(Graphics g, byte buttons, int x, int y, int anchor) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        Image buttonsImg = (Image) getInstance().getImage("buttons");

        if (anchor == (Graphics.BOTTOM | Graphics.LEFT)) {
            g.setClip(x, y - 11, buttonsImg.getWidth(), 11);
            g.drawImage(buttonsImg, x, y - (buttons + 1) * 11, Graphics.TOP | Graphics.LEFT);
        } else if (anchor == (Graphics.BOTTOM | Graphics.RIGHT)) {
            g.setClip(x - buttonsImg.getWidth(), y - 11, buttonsImg.getWidth(), 11);
            g.drawImage(buttonsImg, x - buttonsImg.getWidth(), y - (buttons + 1) * 11, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Frames under 9x9 are skipped. "corners" holds four 9x9 quadrants: each corner clips a 9x9
     * box and shifts the image so the matching quadrant lands in it.
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h) {
        if ((w < 9) || (h < 9)) {
            return;
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // drawRect covers w+1 pixels, so w-1 keeps the outer ring inside the w-by-h area.
        drawFrameBorder(g, x, y, w - 1, h - 1, highlightColors);

        g.setClip(x, y, 9, 9);
        g.drawImage((Image) getImage("corners"), x, y, Graphics.TOP | Graphics.LEFT);

        g.setClip(x + w - 9, y, 9, 9);
        g.drawImage((Image) getImage("corners"), x + w - 18, y, Graphics.TOP | Graphics.LEFT);

        g.setClip(x, y + h - 9, 9, 9);
        g.drawImage((Image) getInstance().getImage("corners"), x, y + h - 18, Graphics.TOP | Graphics.LEFT);

        g.setClip(x + w - 9, y + h - 9, 9, 9);
        g.drawImage((Image) getImage("corners"), x + w - 18, y + h - 18, Graphics.TOP | Graphics.LEFT);

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * "result" is a row of 25-pixel digit cells, and x - 25 * digit brings that digit's cell under
     * the clip. The clip starts at oldY when y is higher: with y = oldY - 10 it starts at oldY and
     * is 15 high, hiding the top 10 pixels.
     */
    public void drawScore(Graphics g, String result, int x, int y, int oldY) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        g.setClip(x, y < oldY ? oldY : y, 25, 25 - (oldY - y));

        int digit = Integer.parseInt(result);

        Image resultImg = (Image) images.get("result");

        g.drawImage(resultImg, x - 25 * digit, y, Graphics.TOP | Graphics.LEFT);

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static void drawLabel(Graphics g, String text) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int labelWidth = font.stringWidth(text);
        g.setFont(font);
        g.setColor(16769148);
        // The filled box is 2 pixels wider than the text on each side; the outline uses +3 because
        // drawRect spans one extra pixel, so both cover the same area.
        g.fillRect((ScreenCanvas.getInstance().getFullWidth() - labelWidth) / 2 - 2, ScreenCanvas.getInstance().getFullHeight() - font.getHeight() - 5, labelWidth + 4, font.getHeight() + 4);
        g.setColor(7025920);
        g.drawRect((ScreenCanvas.getInstance().getFullWidth() - labelWidth) / 2 - 2, ScreenCanvas.getInstance().getFullHeight() - font.getHeight() - 5, labelWidth + 3, font.getHeight() + 3);
        g.drawString(text, (ScreenCanvas.getInstance().getFullWidth() - labelWidth) / 2, ScreenCanvas.getInstance().getFullHeight() - font.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawGradientBar(Graphics g, int x, int y, int w, int h, int[] colors) {
        // Bands are h / n high and the last takes the remainder: h 20 with 3 colours gives 6, 6
        // and 8. The drawing colour is left at 7025920 afterwards.
        int bandHeight = h / colors.length;
        for (int i = 0; i < colors.length - 1; i++) {
            g.setColor(colors[i]);
            g.fillRect(x, y + bandHeight * i, w, bandHeight);
        }

        g.setColor(colors[(colors.length - 1)]);
        g.fillRect(x, y + bandHeight * (colors.length - 1), w, h - bandHeight * (colors.length - 1));

        g.setColor(7025920);
    }

    public static void drawFrameBorder(Graphics g, int x, int y, int w, int h, int[] colors) {
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            // Each colour draws a rectangle inset one more pixel on every side than the last.
            g.drawRect(x + i, y + i, w - i * 2, h - i * 2);
        }

    }

    /**
     * Dropped when chat is off. The +5 counts '<', '>', ':' and two spaces, and the social form
     * adds one more for its extra space. Example: "Ann" and "hi" give "<Ann>: hi ", 10 characters,
     * and any total reaching 500 refuses the entry.
     */
    public static synchronized void logMessage(String name, String message, boolean isSocial) {
        if (SettingsStore.getInstance().isChatEnabled() == false) {
            return;
        }
        ScreenCanvas.getInstance().setTickerVisible(true);
        String current = null;
        String prefix = null;
        int nextLogLength = logLength + name.length() + message.length() + 5;
        if (messages.isEmpty() == false) {
            // When the queue is not empty, the new entry starts with the whole current ticker
            // text, so entries accumulate earlier lines.
            current = ScreenCanvas.getInstance().getTickerText();
            nextLogLength += current.length();
        }
        if (isSocial == true) {
            prefix = Localizer.getInstance().get("pr");
            nextLogLength += prefix.length() + 1;
        }
        if (nextLogLength >= 500) {
            return;
        }
        logLength = nextLogLength;
        StringBuffer buf = new StringBuffer(nextLogLength);
        if (current != null) {
            buf.append(current);
        }
        if (prefix != null) {
            buf.append('[').append(name).append(' ').append(prefix).append(']');
        } else {
            buf.append('<').append(name).append('>');
        }

        buf.append(':').append(' ').append(message).append(' ');
        messages.addElement(buf.toString());
    }

    /**
     * Resets logLength to this entry's length rather than adding to it, and sets the flag that
     * keeps the ticker shown.
     */
    public static synchronized void startLog(String entry) {
        logTruncated = true;
        ScreenCanvas.getInstance().setTickerVisible(true);
        logLength = entry.length();
        messages.addElement(entry);
    }

    /**
     * Removes the oldest entry; the ticker is hidden only when the count reaches exactly 0 and no
     * startLog happened since the last clearLog.
     */
    public static synchronized void endLog() {
        if (messages.isEmpty() == false) {
            String current = (String) messages.elementAt(0);
            messages.removeElementAt(0);
            logLength -= current.length();
            if ((logLength == 0) && (logTruncated == false)) {
                ScreenCanvas.getInstance().setTickerVisible(false);
            }
        }
    }

    /**
     * Longer logs get a smaller size: up to 100 characters gives 9, from 350 gives 5, otherwise 7.
     */
    public static int getLogFontSize() {
        if (logLength <= 100) {
            return 9;
        }
        if (logLength >= 350) {
            return 5;
        }
        return 7;
    }

    public static synchronized void clearLog() {
        messages.removeAllElements();
        logLength = 0;
        logTruncated = false;
    }

    public static boolean isLogTruncated() {
        return logTruncated;
    }

    /**
     * Reads three lists under "29", "30" and "31" (a miss can trigger object loading). A match at
     * index i returns text entry i + 1, so entry 0 is never returned.
     */
    public String findString(int date, int month) {
        String[] targetList = (String[]) getImage("29");
        byte[] dateList = (byte[]) getImage("30");
        byte[] monthList = (byte[]) getImage("31");
        if ((targetList == null) || (dateList == null) || (monthList == null)) {
            return null;
        }
        for (int i = 0; i < dateList.length; i++) {
            if ((dateList[i] == date) && (monthList[i] == month)) {
                return targetList[(i + 1)];
            }
        }

        return null;
    }

    /**
     * A null player falls back to the walker under "5"; the parameter hides the static messages
     * field.
     */
    public void addCoordsTo(Vector messages, Walker player) {
        if (player == null) {
            player = (Walker) getImage("5");
        }
        KeyValueMessage coordsMessage = new KeyValueMessage("CurrentCoords");
        coordsMessage.putInt("x", player.getTileX());
        coordsMessage.putInt("y", player.getTileY());
        messages.addElement(coordsMessage);
    }
}
