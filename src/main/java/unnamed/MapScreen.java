/*
 * Holds one map: its picture, its size in cells and one passability byte per cell. draw paints the
 * picture at the origin and leaves the caller's clip as it was. moveByDirection works out the next
 * cell from the location stored in the cached Board and queues a GoToLocation request with the
 * walker's coordinates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScreen {

    private Image image;
    private int width, height;
    /**
     * One byte per cell, indexed row by row: moving by ±width changes the row and ±1 changes the
     * column. Only the value 1 counts as passable.
     */
    private byte[] passability;

    public MapScreen(Image image, int width, int height, byte[] passability) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.passability = passability;
    }

    public void draw( Graphics g ) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // The clip is widened to the picture's bounds for this one draw, then set back to the
        // saved rectangle.
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getImageWidth() {
        return image.getWidth();
    }

    public int getImageHeight() {
        return image.getHeight();
    }

    public boolean isPassable( int location ) {
        return passability[location] == 1;
    }

    /**
     * With width 10 and location 23, direction 0 gives 13, 1 gives 33, 2 gives 22 and 3 gives 24.
     * Any other value leaves the location unchanged, and the request is still sent.
     */
    public void moveByDirection(byte direction) {
        Walker walker = ((Walker)ImageCache.getInstance().getImage("5"));
        int location = ((Board)ImageCache.getInstance().getImage("3")).getType();
        switch ( direction ) {
            case 0:
                location -= width;
                break;
            case 1:
                location += width;
                break;
            case 2:
                location -= 1;
                break;
            case 3:
                location += 1;
                break;
        }
        Navigator.navigate( 83 );
        Vector messages = new Vector();
        KeyValueMessage km = new KeyValueMessage( "GoToLocation" );
        km.putInt( "locationNumber", location );
        km.putInt( "isNear", 1 );
        messages.addElement( km );
        // The request and the coordinates go into one Vector, so ServerClient encodes and sends
        // them together.
        ImageCache.getInstance().addCoordsTo( messages, walker );
        ServerClient.getInstance().queueMessages( messages );
    }

}
