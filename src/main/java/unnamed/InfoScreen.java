/*
 * Full-screen view of a mini-map built by ImageCache, centred when smaller than the screen and
 * panned by keys when larger. A label shows the user count read from the cached TileMap "4". enter
 * must run before start, because start hands the labels taken from the GameMenu listener to the
 * soft keys. commandAction maps those labels back to commands -1 and -2.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoScreen implements GameScreen {

    private ScreenController listener;
    private String[] labels;
    private Image image;
    private int offsetX;
    private int offsetY;
    private int users;

    public void start() {
        image = ImageCache.getInstance().createMiniMap();
        // The user count is read only here, so the label shows the value from when start ran.
        users = ((TileMap)ImageCache.getInstance().getImage("4")).getUsers();
        ScreenCanvas.getInstance().setFullScreenMode(true);
        ScreenCanvas.getInstance().setArrowsVisible(false);
        ScreenCanvas.getInstance().setSoftKeys(labels);
        ScreenCanvas.getInstance().showScreen(this);
    }

    public void paint(Graphics g) {
        int origX = g.getClipX();
        int origY = g.getClipY();
        int origWidth = g.getClipWidth();
        int origHeight = g.getClipHeight();
        int startX = (ScreenCanvas.getInstance().getFullWidth() - image.getWidth()) / 2;
        int startY = (ScreenCanvas.getInstance().getFullHeight() - image.getHeight()) / 2;
        // a map larger than the screen starts at its edge and scrolls by the offset
        startX = startX < 0 ? 0 : startX;
        startY = startY < 0 ? 0 : startY;
        g.setClip(startX, startY, image.getWidth(), image.getHeight());
        g.translate(startX, startY);
        g.drawImage(image, -offsetX, -offsetY, Graphics.TOP|Graphics.LEFT);
        g.translate(-startX, -startY);
        ImageCache.getInstance().drawFrame(g, startX, startY, image.getWidth(), image.getHeight());

        g.setClip(origX, origY, origWidth, origHeight);
        ImageCache.drawLabel(g, new StringBuffer().append(Localizer.getInstance().get("us")).append(": ").append(users).toString());
    }

    public void onKey(int keyCode) {
        switch (keyCode) {
            // These four codes pan by 4 pixels; -205 leaves through command -2 and returns before
            // re-rendering.
            case 223:
                offsetX -= 4;
                break;
            case 224:
                offsetX += 4;
                break;
            case 221:
                offsetY -= 4;
                break;
            case 222:
                offsetY += 4;
                break;
            case -205:
                listener.onCommand(-2);
                return;
        }
        // Offsets are clamped to the range 0 through image size minus screen size. A
        // 300-pixel-wide map on a 240-pixel screen scrolls from 0 to 60, while a narrower map gets
        // a maximum of 0 and cannot scroll.
        if (offsetX < 0) {
            offsetX = 0;
        }
        else {
            int maxWidth = image.getWidth() - ScreenCanvas.getInstance().getFullWidth();
            maxWidth = maxWidth < 0 ? 0 : maxWidth;
            if (offsetX > maxWidth) {
                offsetX = maxWidth;
            }
        }
        if (offsetY < 0) {
            offsetY = 0;
        }
        else {
            int maxHeight = image.getHeight() - ScreenCanvas.getInstance().getFullHeight();
            maxHeight = maxHeight < 0 ? 0 : maxHeight;
            if (offsetY > maxHeight) {
                offsetY = maxHeight;
            }
        }
        ScreenCanvas.getInstance().render();
    }

    public void enter(ScreenController listener) {
        this.listener = listener;
        ScreenCanvas.getInstance().setFullScreenMode(true);
        // The listener is cast to GameMenu, so only a GameMenu can host this screen.
        this.labels = ((GameMenu)listener).getNames();
    }

    public void unload() {
    }

    public byte getType() {
        return 1;
    }

    public void run() {
    }

    public void commandAction(Command cmd, Displayable ignored) {
        // Commands are matched by label text: the first label sends -1 and the second sends -2;
        // any other label is ignored.
        if (cmd.getLabel().equals(labels[0])) {
            listener.onCommand(-1);
        }
        else if (cmd.getLabel().equals(labels[1])) {
            listener.onCommand(-2);
        }
    }

}
