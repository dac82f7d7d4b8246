/*
 * Draws the status overlay from the cached Walker under "5": a portrait frame with an experience
 * bar, a second frame with a health bar and an optional ban icon, a box with location and tile
 * coordinates, a level badge and, when selected or active, a button bar at the bottom of the
 * screen. updateStats records the position shown, and setActive takes a snapshot of it. Once
 * active, updateStats drops the active state and the cached "25" entry as soon as the position
 * differs from that snapshot. paint saves and restores clip, font and colour, so the caller's
 * drawing state is unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudPanel {

    private Image statusImage;
    private Image facesImage;
    private int location;
    private int tileX;
    private int tileY;
    private boolean enabled = true;
    private boolean selected = false;
    private boolean active = false;
    /**
     * A value of -1 means no snapshot is held; setActive(false) puts all three back to it.
     */
    private int savedTileX = -1;
    private int savedTileY = -1;
    private int savedLocation = -1;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public HudPanel() {
        statusImage = (Image)ImageCache.getInstance().getImage("status");
        facesImage = (Image)ImageCache.getInstance().getImage("faces");
    }

    public void paint(Graphics g) {
        int origX = g.getClipX();
        int origY = g.getClipY();
        int origWidth = g.getClipWidth();
        int origHeight = g.getClipHeight();
        Font origFont = g.getFont();
        int origColor = g.getColor();

        Walker ps = (Walker)ImageCache.getInstance().getImage("5");
        int healthHeight = 0;
        if (ps.getMax() != 0) {
            // Health scaled to a 24-pixel bar: current 30 of max 60 gives 12; a zero max leaves no
            // bar.
            healthHeight = (ps.getCurrent() * 24) / ps.getMax();
        }
        int energyHeight = 0;
        if (ps.getNextLevelExp() != 0) {
            int levelStartExp = ps.getCurrentLevelExp();
            if (ps.getNextLevelExp() != levelStartExp) {
                // Progress within the current level, with +1 included: start 100, next 200 and
                // current 150 give (51*24)/100 = 12 pixels.
                energyHeight += ((ps.getCurrentExp()-levelStartExp + 1) * 24) / (ps.getNextLevelExp()-levelStartExp);
            }
            else {
                // Equal thresholds would divide by zero, so the bar is drawn full instead.
                energyHeight = 24;
            }
        }

        g.setClip(20, 2, statusImage.getWidth(), 30);
        // Drawn 28 pixels up under a 30-pixel clip at y 2, so only image rows 30 to 59 show; the
        // second frame below shows rows 0 to 29.
        g.drawImage(statusImage, 20, -28, Graphics.TOP|Graphics.LEFT);
        g.setClip(20+3, 2+3, statusImage.getWidth()-3, 30-3);
        int yOffset = 0;
        if (ps.getGender() == 1) {
            // The faces image stacks 24-pixel portraits; gender 1 shifts it up by one portrait to
            // show the second.
            yOffset = 24;
        }
        g.drawImage(facesImage, 20+3, 2+3-yOffset, Graphics.TOP|Graphics.LEFT);
        g.setClip(20, 2, statusImage.getWidth(), 30);
        if (energyHeight > 0) {
            // Bars grow upward from a fixed bottom row at y 28. Each palette entry draws one
            // vertical line, and the top row is redrawn in the second palette as a cap.
            int y = 32 - energyHeight - 3;
            int x = 20 + statusImage.getWidth() - ImageCache.midColors.length - 3;
            for (int i=0; i<ImageCache.midColors.length; i++) {
                g.setColor(ImageCache.lightColors[i]);
                g.drawLine(x + i, y, x + i, y + energyHeight - 1);
                g.setColor(ImageCache.midColors[i]);
                g.drawLine(x + i, y, x + i, y);
            }
        }
        g.setClip(20+statusImage.getWidth()+2, 2, statusImage.getWidth(), 30);
        g.drawImage(statusImage, 20+statusImage.getWidth()+2, 2, Graphics.TOP|Graphics.LEFT);
        if (!enabled) {
            g.drawImage((Image)ImageCache.getInstance().getImage("ban"), 20+statusImage.getWidth()+6, 6, Graphics.TOP|Graphics.LEFT);
        }
        if (healthHeight > 0) {
            int y = 32 - healthHeight - 3;
            int x = 20 + (2*statusImage.getWidth()) - ImageCache.darkColors.length - 1;
            for (int i=0; i<ImageCache.darkColors.length; i++) {
                g.setColor(ImageCache.shadowColors[i]);
                g.drawLine(x + i, y, x + i, y + healthHeight - 1);
                g.setColor(ImageCache.darkColors[i]);
                g.drawLine(x + i, y, x + i, y);
            }
        }
        g.setFont(font);
        g.setClip(20, 34, 78, font.getBaselinePosition() + 9);
        g.setColor(0x6b3500);
        g.fillRect(23, 37, 24, font.getBaselinePosition() + 3);
        g.setColor(0xffe07c);
        g.fillRect(47, 37, 48, font.getBaselinePosition() + 3);
        // Tile coordinates go in the light box and the location in the dark one, each centred by
        // its string width.
        String placeInfo = String.valueOf(tileX) + ':' + String.valueOf(tileY);
        g.setColor(0x6b3500);
        g.drawString(placeInfo, 47+(48-font.stringWidth(placeInfo))/2, 38, Graphics.TOP|Graphics.LEFT);
        String locationInfo = String.valueOf(location);
        g.setColor(0xffe07c);
        g.drawString(locationInfo, 23+(24-font.stringWidth(locationInfo))/2, 38, Graphics.TOP|Graphics.LEFT);
        ImageCache.drawFrameBorder(g, 20, 34, 77, font.getBaselinePosition()+8, ImageCache.highlightColors);

        g.setClip(0, 0, 20 + statusImage.getWidth(), 60);
        int level = ps.getCurrentLevel();
        // Capped at two digits so it fits the 16-pixel badge.
        if (level > 99) {
            level = 99;
        }
        String levelText = String.valueOf(level);
        int x = 12;
        int y = 12*2;
        g.setColor(0x000000);
        g.drawRect(x-1, y-1, 17, 17);
        g.setColor(0xffe07c);
        g.fillRect(x, y, 16, 16);
        g.setColor(0x6b3500);
        g.drawString(levelText, x + 16/2 - font.stringWidth(levelText)/2, y + 16/2 - font.getBaselinePosition()/2, Graphics.TOP|Graphics.LEFT);

        // The original clip is restored first because the button bar sits at the bottom of the
        // full screen, outside every clip above; selected takes precedence over active when
        // choosing the bar.
        g.setClip(origX, origY, origWidth, origHeight);
        if (selected || active) {
            ImageCache.getInstance().drawButtonBar(g, selected?(byte)10:(byte)18, (ScreenCanvas.getInstance().getFullWidth() - 39)/2, ScreenCanvas.getInstance().getFullHeight() - 1, Graphics.BOTTOM|Graphics.LEFT);
        }
        g.setColor(origColor);
        g.setFont(origFont);
    }

    public void updateStats(int location, int tileX, int tileY) {
        this.location = location;
        this.tileX = tileX;
        this.tileY = tileY;
        // Only an active panel watches for movement. Any change of tile or location against the
        // snapshot clears the active state and the cached "25" entry.
        if (!active) {
            return;
        }
        if (tileX != savedTileX || tileY != savedTileY || location != savedLocation) {
            setActive(false);
            ImageCache.getInstance().putImage("25", null);
        }
    }

    public void setSelected(boolean flag) {
        selected = flag;
    }

    /**
     * The snapshot copies the current fields, so updateStats should have recorded the position
     * first.
     */
    public void setActive(boolean flag) {
        active = flag;
        if (active) {
            savedTileX = tileX;
            savedTileY = tileY;
            savedLocation = location;
        }
        else {
            savedLocation = savedTileY = savedTileX = -1;
        }
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
