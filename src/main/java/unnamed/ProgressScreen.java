/*
 * Shows a modal wait box while a server request runs, with either a bouncing progress bar or a
 * looping avatar sprite under a wrapped message. enter reads its settings by casting the
 * controller to GameData, sizes and places the box, and wraps the text; start then shows the
 * screen. Each run call advances the shared animTick/animPhase pair, which paint turns into thumb
 * or sprite positions. run also acts as a watchdog on ServerClient. commandAction maps commands to
 * negative codes on the controller, and cancelling sets closed, which stops run from doing
 * anything further.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The posX, posY, boxWidth and boxHeight fields inherited from Bounds describe the box, and every
 * layout and paint coordinate is derived from them.
 */
public class ProgressScreen extends Bounds implements GameScreen {
    
    private ScreenController navigator;
    /**
     * Soft key labels from GameData. Index 1 is the cancel label that onKey and commandAction
     * compare against, so the array needs at least two entries.
     */
    private String[] labels;
    private String message;
    private TextRenderer textLayout;
    
    /**
     * Gradient colours for the background of the avatar's 32x42 box.
     */
    private static final int[] borderColors = new int[] { 0xFFE07C, 0xFFD760, 0xFFD04C };
    
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private boolean hasHeader;
    
    private String title;
    
    private int animPhase = 1; // animation phase, or step direction of the progress bar thumb
    private int animTick = 0; // tick counter, or position of the progress bar thumb
    
    /**
     * Vertical slack between title, message and bar when there is a title but no header. It is
     * zero until enter computes it.
     */
    private int messageGap;
    
    private int barWidth; // width of the progress bar
    
    /**
     * Pixel offsets of the grip lines, measured in from both ends of the thumb.
     */
    private static final int[] tickOffsets = new int[] { 1, 4, 6, 8 };
    
    /**
     * True unless both size percentages are 100. paint then draws the frame 3 pixels outside the
     * box on every side.
     */
    private boolean scaled = false;
    private int thumbWidth; // width of the moving thumb
    
    /**
     * Set by a cancel so that later run calls return at once. start clears it again.
     */
    private boolean closed;
    /**
     * Counts run calls while a request is in progress and resets whenever none is.
     */
    private int idleTicks = 0;
    
    private byte layoutMode = 0; // 0 = progress bar, -1/-2 = animated avatar
    
    private Sprite avatar;
    
    private String subtitle;
    
    public ProgressScreen() {
    }

    public void enter(ScreenController navigator) {
        this.navigator = navigator;
        // Every setting comes from the controller cast to GameData, so a controller that is not a
        // GameData fails here with a ClassCastException.
        this.labels = ((GameData) navigator).getNames();
        this.title = (String) ((GameData) navigator).getTitle();
        this.hasHeader = ((GameData) navigator).isDialog();
        if (((GameData) navigator).hasExtras()) {
            this.subtitle = (String) ((GameData) navigator).getExtras();
        }
        
        ScreenCanvas.getInstance().setFullScreenMode(true);
        this.textLayout = new TextRenderer();
        // The message is localized before wrapping, so the layout is measured on the translated
        // text.
        this.message = (String) ((GameData) navigator).getContent();

        if (((GameData) navigator).isLocalized()) {
            this.message = Localizer.getInstance().get(this.message);
        }
        
        this.textLayout.reset();
        this.textLayout.setAlign((byte) 2);
        
        int screenXPercent = ((GameData) navigator).getWidthPercent();
        // A negative width percent selects avatar mode and is stored as layoutMode itself (-1 or
        // -2). The box then gets a fixed 72-pixel width and a height covering the 44-pixel avatar
        // area, margins and one body line.
        if (screenXPercent < 0) { // avatar mode
            this.layoutMode = (byte) screenXPercent;
            super.boxWidth = 72;
            super.boxHeight = 8 + 44 + (8 + this.bodyFont.getHeight());
        } else {
            // Percent sizing of the full canvas. For example, 240 pixels at 50% gives a 120-wide
            // box, which is at least 118, so the bar is 112 with a 54 thumb. A 100-wide box gives
            // a 94 bar and a 47 thumb.
            super.boxWidth = (ScreenCanvas.getInstance().getFullWidth() * screenXPercent) / 100;
            super.boxHeight = (ScreenCanvas.getInstance().getFullHeight() * ((GameData) navigator).getHeightPercent()) / 100;
            if (super.boxWidth >= 118) {
                this.barWidth = 112;
                this.thumbWidth = 54;
            } else {
                this.barWidth = super.boxWidth - 6;
                this.thumbWidth = this.barWidth / 2;
            }
        }
        
        // The box size must be set before this call, because every text position below is computed
        // from posX and posY.
        super.alignTo(((GameData) navigator).getAlignment(), true);
        // In avatar mode the percent is negative, so scaled is always true there.
        this.scaled = (screenXPercent != 100) || (((GameData) navigator).getHeightPercent() != 100);
        
        int borderSize = 3;
        
        if (this.hasHeader && this.title != null) {
            this.textLayout.setHeight((super.posY + super.boxHeight) - 14 - borderSize);
            this.textLayout.setBaseX(super.posX + borderSize - 1);
            this.textLayout.setMaxWidth(super.posX + super.boxWidth);
            this.textLayout.setTop((super.posY + this.titleFont.getHeight()) + 12);
            this.textLayout.setLayout(this.bodyFont.getHeight(), 4 * screenXPercent);
            this.textLayout.recalcLayout();
            
            if (((GameData) navigator).hasExtras()) {
                // One entry per line that fits in 27 pixels, plus one. With a 12-pixel line height
                // this is 27/12+1 = 3 entries, each 27.
                int pageLines = 27 / this.textLayout.getLineHeight() + 1;
                int[] offsets = new int[pageLines];
                
                for (int i = pageLines - 1; i >= 0; i--) {
                    offsets[i] = 27;
                }
                this.textLayout.setPageBreaks(offsets);
            }
            
            // The wrapped text replaces the message. paint counts its lines through
            // TextRenderer.getLastChar.
            this.message = this.textLayout.wrapText(this.bodyFont, this.message, true);
        } else if (this.title != null) {
            // center the text over the progress bar
            this.textLayout.setHeight(super.posY + super.boxHeight);
            this.textLayout.setBaseX(super.posX + ((super.boxWidth - this.barWidth) / 2));
            this.textLayout.setMaxWidth((super.posX + super.boxWidth) - ((super.boxWidth - this.barWidth) / 2));
            // messageGap is still zero on first entry, so this top is provisional. It is set again
            // once the wrapped line count gives the gap.
            this.textLayout.setTop(((super.posY + borderSize) + this.titleFont.getHeight()) + 2 + this.messageGap);
            this.textLayout.setLayout(this.bodyFont.getHeight(), 4);
            this.textLayout.recalcLayout();
            this.message = this.textLayout.wrapText(this.bodyFont, this.message, true);
            
            // Splits the free height into thirds: box bottom minus 4, border, title height, the
            // 14-pixel bar and the message height. Example: posY 40, boxHeight 120, title font 16,
            // two 12-pixel lines gives (160-4-3-16-14-24)/3 = 33.
            this.messageGap = ((((((super.boxHeight + super.posY) - 4) - borderSize) - this.titleFont.getHeight()) - 14) - (TextRenderer.getLastChar(this.message) * this.textLayout.getLineHeight())) / 3;
            this.textLayout.setTop((((super.posY + borderSize) + this.titleFont.getHeight()) + 4) + this.messageGap);
        } else {
            this.textLayout.setHeight((super.posY + super.boxHeight) - 5);
            this.textLayout.setBaseX(super.posX + 5);
            this.textLayout.setMaxWidth((super.posX + super.boxWidth) - 5);
            this.textLayout.setTop((super.posY + 10) + 42);
            this.textLayout.setLayout(this.bodyFont.getHeight(), 4);
            this.textLayout.recalcLayout();
            this.message = this.textLayout.wrapText(this.bodyFont, this.message, true);
            
            // The cache entry keyed "5" may be absent. Both choices below fall back to the first
            // image when it is null or its getGender is nonzero.
            Walker player = (Walker) ImageCache.getInstance().getImage("5");
            
            int framePixels;
            // layoutMode is a byte promoted to int, so 0xFFFFFFFF compares equal to -1.
            if (this.layoutMode == 0xFFFFFFFF) { // -1
                framePixels = 24;
                if ((player == null) || (player.getGender() != 0)) {
                    this.avatar = new Sprite((Image) ImageCache.getInstance().getImage("digm"), framePixels, 35);
                } else {
                    this.avatar = new Sprite((Image) ImageCache.getInstance().getImage("digf"), framePixels, 35);
                }
            } else {
                framePixels = 14;
                if ((player == null) || (player.getGender() != 0)) {
                    this.avatar = new Sprite((Image) ImageCache.getInstance().getImage("male"), framePixels, 26);
                } else {
                    this.avatar = new Sprite((Image) ImageCache.getInstance().getImage("female"), framePixels, 26);
                }
                // Mode -2 starts on frame 1, matching the first frame its animation sets
                // explicitly.
                this.avatar.setFrame(1);
            }
            
            // Centres one frame inside the 32x42 avatar box. With boxWidth 72 and a 24x35 frame, x
            // = posX+20+4 and y = posY+5+3.
            this.avatar.setPosition(super.posX + ((super.boxWidth - 32) / 2) + ((32 - framePixels) / 2), super.posY + 5 + ((42 - this.avatar.getHeight()) / 2));
        }
    }
    
    public void start() {
        // Clearing closed lets a screen that was cancelled earlier animate again when it is shown
        // once more.
        this.closed = false;
        ScreenCanvas.getInstance().setFullScreenMode(true);
        ScreenCanvas.getInstance().setArrowsVisible(false);
        // Uses the labels loaded by enter, so enter must run first.
        ScreenCanvas.getInstance().setSoftKeys(this.labels);
        ScreenCanvas.getInstance().showScreen(this);
    }
    
    public void run() {
        if (this.closed) {
            return;
        }
        
        if (this.layoutMode < 0) {
            // Three timed steps lasting 4, 4 and 2 calls. Because animTick is incremented after a
            // switch resets it, a full cycle takes 10 calls once running. Mode -2 jumps to frames
            // 1, 5 and 9; mode -1 advances through the sprite's frame sequence, wrapping at its
            // end.
            switch (this.animPhase) {
                case 1:
                    if (this.animTick >= 4) {
                        if (this.layoutMode == 0xFFFFFFFE) { // -2
                            this.avatar.setFrame(1);
                        } else {
                            this.avatar.nextFrame();
                        }
                        this.animPhase = 2;
                        this.animTick = 0;
                    }
                    break;
                case 2:
                    if (this.animTick >= 4) {
                        if (this.layoutMode == 0xFFFFFFFE) { // -2
                            this.avatar.setFrame(5);
                        } else {
                            this.avatar.nextFrame();
                        }
                        this.animPhase = 3;
                        this.animTick = 0;
                    }
                    break;
                case 3:
                    if (this.animTick >= 2) {
                        if (this.layoutMode == 0xFFFFFFFE) { // -2
                            this.avatar.setFrame(9);
                        } else {
                            this.avatar.nextFrame();
                        }
                        this.animTick = 0;
                        this.animPhase = 1;
                    }
                    break;
            }
            this.animTick++;
        } else { // progress bar
            // Here animTick is the thumb position, 0 to 7, and animPhase is the step of plus or
            // minus 1. From 7 with step +1 it reaches 8, flips to -1 and returns to 7, so the
            // thumb pauses one call at each end.
            this.animTick += this.animPhase;
            if ((this.animTick > 7) || (this.animTick < 0)) {
                // bounce the thumb back at either end of the bar
                this.animPhase = -this.animPhase;
                this.animTick += this.animPhase;
            }
        }
        
        // time out a running request after 1800 ticks
        if (ServerClient.isRequestInProgress()) {
            // After 1800 consecutive calls with a request still running, the counter resets and
            // "EC" is appended to the Vector cached under "18". The outcome is then dispatched as
            // error or ok, depending on whether a cache entry exists under "22".
            if (this.idleTicks < 1800) {
                this.idleTicks++;
            } else {
                this.idleTicks = 0;
                ((Vector) ImageCache.getInstance().getImage("18")).addElement("EC");
            
                if (ImageCache.getInstance().getImage("22") == null) {
                    this.commandAction(ScreenCanvas.cmdError, ScreenCanvas.getInstance());
                } else {
                    this.commandAction(ScreenCanvas.cmdOk, ScreenCanvas.getInstance());
                }
            }
        } else {
            this.idleTicks = 0;
        }
        
        // Requests a redraw on every call, even when nothing else changed.
        ScreenCanvas.getInstance().render();
    }
    
    public void onKey(int key) {
        if (key == -205) {
            // A freshly created Command never matches the static commands by identity, so
            // commandAction reaches its label comparison and takes the cancel path.
            this.commandAction(new Command(this.labels[1], Command.CANCEL, 2), ScreenCanvas.getInstance());
        }
    }
    
    public void paint(Graphics g) {
        // The avatar is drawn first inside a black 32x42 outline with a yellow outline one pixel
        // outside it.
        if (this.layoutMode < 0) {
            g.setColor(0);
            int avatarY = super.posY + 5;
            int avatarX = super.posX + ((super.boxWidth - 32) / 2);
            g.drawRect(avatarX, avatarY, 32, 42);
            g.setColor(0xFFDC04);
            g.drawRect(avatarX - 1, avatarY - 1, 34, 44);
            ImageCache.drawGradientBar(g, avatarX + 1, avatarY + 1, 32 - 1, 42 - 1, borderColors);
            this.avatar.paint(g);
        }

        // contentTop starts as the title band height and becomes the top of the message area once
        // a title is drawn.
        int headerHeight = this.titleFont.getHeight() + 4;
        int contentTop = headerHeight;
        
        g.setFont(this.titleFont);
        
        if (this.hasHeader && this.title != null) {
            ImageCache.drawGradientBar(g, super.posX, super.posY, super.boxWidth, headerHeight, ColorPalette.colors);
        
            g.setColor(0);
            // Three one-pixel stripes under the header, black, yellow and black, starting at the
            // header's bottom edge.
            g.drawLine(super.posX, (super.posY + headerHeight) - 1 + 1, super.posX + super.boxWidth, (super.posY + headerHeight) - 1 + 1);
            g.drawLine(super.posX, (super.posY + headerHeight) - 1 + 3, super.posX + super.boxWidth, (super.posY + headerHeight) - 1 + 3);
            g.setColor(0xFFDC04);
            g.drawLine(super.posX, (super.posY + headerHeight) - 1 + 2, super.posX + super.boxWidth, (super.posY + headerHeight) - 1 + 2);
            g.setColor(0x6B3500);
            g.drawString(this.title, super.posX + ((super.boxWidth - this.titleFont.stringWidth(this.title)) / 2), super.posY + 1 + 2, Graphics.TOP | Graphics.LEFT);
            contentTop = headerHeight + (super.posY + 1);
        } else if (this.title != null) {
            g.setColor(0x6B3500);
            g.fillRect(super.posX, super.posY + 1 + 2, super.boxWidth, 2 + headerHeight);
            g.setColor(0);
            int separatorY = super.posY + 3 + this.titleFont.getHeight() + 1;
            g.drawLine(super.posX, separatorY + 1, super.posX + super.boxWidth, separatorY + 1);
            g.drawLine(super.posX, separatorY + 3, super.posX + super.boxWidth, separatorY + 3);
            g.setColor(0xFFDC04);
            g.drawLine(super.posX, separatorY + 2, super.posX + super.boxWidth, separatorY + 2);
            g.setColor(0xFFDC04);
            g.drawString(this.title, super.posX + ((super.boxWidth - this.titleFont.stringWidth(this.title)) / 2), super.posY + 1 + 2 + 1, Graphics.TOP | Graphics.LEFT);
            // Without a header, the title sits on a filled brown band, and the content starts 5
            // pixels lower than in the header case.
            contentTop = headerHeight + (super.posY + 2 + 3);
        }

        g.setFont(this.bodyFont);
        
        if (this.scaled) {
            ImageCache.getInstance().drawFrame(g, super.posX - 3, super.posY - 3, super.boxWidth + 6, super.boxHeight + 6);
        } else {
            ImageCache.getInstance().drawFrame(g, super.posX, super.posY, super.boxWidth, super.boxHeight);
        }
        
        if (this.layoutMode == 0) {
            if (this.hasHeader) {
                if (this.subtitle != null) {
                    // The subtitle is only drawn in progress-bar mode with a header.
                    ImageCache.getInstance().drawScore(g, this.subtitle, this.textLayout.getBaseX(), contentTop + 2, contentTop + 2);
                }
                
                // The message bottom is the wrapped line count times the line height below
                // contentTop.
                int contentBottom = contentTop + (TextRenderer.getLastChar(this.message) * this.textLayout.getLineHeight());
                
                // If the message runs past the reserved space, the bar is pinned 17 pixels above
                // the box bottom. Otherwise it is centred in the space left. Example: box bottom
                // 200 and message bottom 120 give a bar top of 120+(80-14)/2 = 153.
                if (contentBottom > ((((super.boxHeight + super.posY) - 14) - 3) - this.titleFont.getHeight()) - 4) {
                    contentTop = ((super.boxHeight + super.posY) - 14) - 3;
                } else {
                    contentTop = contentBottom + (((super.boxHeight + super.posY) - contentBottom) - 14) / 2;
                }
            } else {
                int contentBottom = contentTop + (TextRenderer.getLastChar(this.message) * this.textLayout.getLineHeight());
                // Without a header, the bar is placed two gaps below the message, using the
                // messageGap computed in enter.
                contentTop = contentBottom + (2 * this.messageGap);
            }
        }

        g.setColor(0xFFFFFF);
        // The renderer is reset before every draw because it is shared with the layout that enter
        // performed.
        this.textLayout.reset();
        this.textLayout.drawText(g, this.bodyFont, 0xFFFFFF, this.message, true);
        
        if (this.layoutMode == 0) {
            int barHeight = 14;
            g.setColor(0);
            int barX = super.posX + ((super.boxWidth - this.barWidth) / 2);
            g.drawRect(barX - 1, contentTop - 1, this.barWidth + 2, barHeight + 1);
            g.setColor(0x6B3500);
            g.fillRect(barX, contentTop, this.barWidth, barHeight);
            g.setColor(0xFFDC04);
            g.drawRect(barX, contentTop, this.barWidth, barHeight - 1);
            
            // Seven equal steps cover the thumb's travel. With a 112 bar and a 54 thumb, the slide
            // is 56 and each step is 8, so animTick 7 puts the thumb's right edge flush against
            // the bar's inner edge.
            int maxSlide = (this.barWidth - 2) - this.thumbWidth;
            int stepSize = maxSlide / 7;
            int animOffset = stepSize * this.animTick;
            
            ImageCache.drawGradientBar(g, barX + 2 + animOffset, contentTop + 2, this.thumbWidth, barHeight - (2 + 2), ColorPalette.colors);
            g.setColor(0x6B3500);
            
            for (int i = 0; i < tickOffsets.length; i++) {
                // The mirrored line sits offset+1 pixels in from the thumb's right end. With a 54
                // thumb the lines fall at 52, 49, 47 and 45.
                g.drawLine(barX + 2 + tickOffsets[i] + animOffset, contentTop + 2, barX + 2 + tickOffsets[i] + animOffset, contentTop + 2 + (barHeight - (2 + 2)));
                g.drawLine((barX + 2 + animOffset + this.thumbWidth) - tickOffsets[i] - 1, contentTop + 2, (barX + 2 + animOffset + this.thumbWidth) - tickOffsets[i] - 1, contentTop + 2 + (barHeight - (2 + 2)));
            }
        }
    }
    
    public void unload() {
    }
    
    public byte getType() {
        // The screen reports type 2 when it has a header and 5 otherwise.
        if (this.hasHeader) {
            return 2;
        }
        return 5;
    }
    
    public void commandAction(Command cmd, Displayable displayable) {
        // The static commands are compared by identity. Any other command reaches the label check,
        // which calls getLabel on it and reads labels[1].
        if (cmd == ScreenCanvas.cmdOk) {
            this.navigator.onCommand(-2);
        } else if (cmd == ScreenCanvas.cmdError) {
            // An error while a login is pending reports -6 instead of -3.
            if (ServerClient.getInstance().isLoginPending()) {
                this.navigator.onCommand(-6);
            } else {
                this.navigator.onCommand(-3);
            }
        } else if (cmd == ScreenCanvas.cmdRound) {
            this.navigator.onCommand(-4);
        } else if (cmd == ScreenCanvas.cmdBusy) {
            this.navigator.onCommand(-5);
        } else if (cmd.getLabel().equals(this.labels[1])) {
            this.closed = true;
            // Cancel stops run first, then cancels the request and clears the soft keys. The code
            // it reports, -2 or -1, depends on the same cache entry "22" that the timeout checks.
            ServerClient.getInstance().cancelRequest();
            ScreenCanvas.getInstance().setSoftKeys((String[]) null);
            
            if (ImageCache.getInstance().getImage("22") == null) {
                this.navigator.onCommand(-1);
            } else {
                this.navigator.onCommand(-2);
            }
        }
    }
}
