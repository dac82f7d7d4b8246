/*
 * Abstract base for objects that drive a GameScreen through update, key, show and command
 * callbacks.
 */
package unnamed;

public abstract class ScreenController {

    public GameScreen screen = null;

    public abstract void update();

    public abstract void onKey( int key );

    public abstract void onShow();

    public abstract void  onCommand( int command );

}
