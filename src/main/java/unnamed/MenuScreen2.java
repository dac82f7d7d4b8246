/*
 * Shows a pop-up list of strings in a framed box at the screen's right edge and reports the choice
 * to a ScreenController. enter must run first: it reads the items under "10" and a bottom gap
 * under "11" from ImageCache, and sets the width and horizontal position. start then sets the
 * box's height and vertical position and shows it with two soft keys. Key presses move a wrapping
 * selection. Confirming sends -2 minus the selected index, and the second soft key sends -1.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen2 extends Bounds implements GameScreen {

    /**
     * Soft-key labels; commandAction tells commands apart by comparing labels with these strings.
     */
    private static final String[] labels = new String[]{
        String.valueOf(0),
        String.valueOf(6)};
    private ScreenController screen;
    private String[] items;
    private Font font;
    /**
     * Gap in pixels between the box's bottom edge and the screen bottom.
     */
    private Integer width;
    private int selected;
    private int itemWidth;
    /**
     * (font height + 3) per item plus 3 pixels of padding.
     */
    private int height;

    public MenuScreen2() {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.selected = 0;
    }

    public void start() {
        // Example: full height 208, gap 20, three items at font height 15 give height 57 and posY
        // 131.
        super.posY = ScreenCanvas.getInstance().getFullHeight() - this.width.intValue() - this.height;
        super.boxHeight = this.height;
        ScreenCanvas.getInstance().setFullScreenMode(true);
        ScreenCanvas.getInstance().setArrowsVisible(true);
        ScreenCanvas.getInstance().setSoftKeys(labels);
        ScreenCanvas.getInstance().showScreen(this);
    }

    public void paint(Graphics g) {
        g.setClip(super.posX, super.posY, super.boxWidth, super.boxHeight);
        g.setFont(this.font);
        for (int i = 0; i < this.items.length; i++) {
            if (i == this.selected) {
                // Rows are font height + 3 apart; the band is height / items - 1 high, 18 in the
                // example above, with a line at its top and bottom.
                int selectionTop = super.posY + 1 + (this.font.getHeight() + 3) * i;
                int bandHeight = this.height / this.items.length - 1;
                ImageCache.drawGradientBar(g, super.posX, selectionTop, this.itemWidth, bandHeight, ColorPalette.colors);
                g.setColor(0);
                g.drawLine(super.posX, selectionTop, super.posX + this.itemWidth, selectionTop);
                g.drawLine(super.posX, selectionTop + bandHeight, super.posX + this.itemWidth, selectionTop + bandHeight);
                g.setColor(7025920);
            } else {
                g.setColor(16777215);
            }
            g.drawString(this.items[i], super.posX + (this.itemWidth - this.font.stringWidth(this.items[i])) / 2, super.posY + (this.font.getHeight() + 3) * i + 3, Graphics.TOP | Graphics.LEFT);
        }

        ImageCache.getInstance().drawFrame(g, super.posX, super.posY, super.boxWidth, super.boxHeight);
        // Restores a full-screen clip instead of the caller's previous clip.
        g.setClip(0, 0, ScreenCanvas.getInstance().getFullWidth(), ScreenCanvas.getInstance().getFullHeight());
    }

    public void run() {
    }

    public void onKey(int k) {
        switch (k) {
            // Confirm keys report and return without repainting.
            case 205:
            case 225:
                // Item 0 sends -2 and item 1 sends -3, so no item can clash with the -1 sent by
                // the second soft key.
                screen.onCommand(-2 - this.selected);
                return;
            case 202:
            case 221:
                this.selected -= 1;
                if (this.selected < 0) {
                    this.selected = (this.items.length - 1);
                }
                break;
            case 208:
            case 222:
                this.selected += 1;
                if (this.selected > this.items.length - 1) {
                    this.selected = 0;
                }
                break;
        }
        // Any other key code still triggers a repaint.
        ScreenCanvas.getInstance().render();
    }

    public void enter(ScreenController screen) {
        this.screen = screen;
        ScreenCanvas.getInstance().setFullScreenMode(true);
        this.width = ((Integer) ImageCache.getInstance().getImage("11"));
        this.items = ((String[]) ImageCache.getInstance().getImage("10"));
        this.height = ((this.font.getHeight() + 3) * this.items.length + 3);
        this.itemWidth = 0;
        for (int i = 0; i < this.items.length; i++) {
            int w = this.font.stringWidth(this.items[i]);
            if (w > this.itemWidth) {
                this.itemWidth = w;
            }

        }

        // The widest item plus 20 pixels of padding; posX then puts the box against the right
        // edge.
        this.itemWidth += 20;
        super.posX = (ScreenCanvas.getInstance().getFullWidth() - this.itemWidth);
        super.posY = (ScreenCanvas.getInstance().getFullHeight() - this.width.intValue());
        super.boxWidth = this.itemWidth;
        // The height stays 0 until start sets it.
        super.boxHeight = 0;
    }

    public void unload() {
        ScreenCanvas.getInstance().setSoftKeys((String[]) null);
    }

    public void commandAction(Command c, Displayable displayable) {
        if (c.getLabel().equals(labels[0])) {
            this.screen.onCommand(-2 - this.selected);
        } else if (c.getLabel().equals(labels[1])) {
            this.screen.onCommand(-1);
        }
        ScreenCanvas.getInstance().render();
    }

    public byte getType() {
        return 2;
    }
}
