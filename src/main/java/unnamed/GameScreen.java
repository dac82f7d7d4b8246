/*
 * Contract for each screen hosted by the shared canvas: painting, key and command handling, a
 * per-tick run, lifecycle hooks and a type code.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public interface GameScreen extends CommandListener, Runnable {

    public void paint(Graphics g);

    public void onKey(int keyCode);

    public void enter(ScreenController listener);

    public void start();

    public void unload();

    public byte getType();

}
