/*
 * Entry point and static gateway to the platform. The constructor stores the single MIDlet in
 * instance, puts the shared ScreenCanvas on the display and starts navigation at 0. The static
 * helpers here depend on instance having been set by that constructor. Other classes call them to
 * switch displayables, query display capabilities, read the version attribute and exit.
 */
package game;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Navigator;
import unnamed.ScreenCanvas;
import unnamed.SettingsStore;

public class TIMIDlet extends MIDlet {

    private static TIMIDlet instance = null;

    public TIMIDlet()
        throws SecurityException {
        instance = this;
        showMenu();
        Navigator.navigate(0);
    }

    public void startApp()
        throws MIDletStateChangeException {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException {
        instance = null;
    }

    /**
     * A null screen is ignored, so the current displayable stays.
     */
    public static void showScreen(Screen s) {
        if (s != null) {
            Display.getDisplay(instance).setCurrent(s);
        }
    }

    public static void showMenu() {
        Display.getDisplay(instance).setCurrent(ScreenCanvas.getInstance());
    }

    /**
     * Clears the stored flag and stops the canvas timer before notifying destruction; the null
     * check lets this run even after destroyApp has cleared instance.
     */
    public static void exitApp() {
        SettingsStore.getInstance().setFlagSix(false);
        ScreenCanvas.getInstance().stopTimer();
        if (instance != null) {
            instance.notifyDestroyed();
        }
    }

    public static int getAlphaLevels() {
        return Display.getDisplay(instance).numAlphaLevels();
    }

    public static int getNumColors() {
        return Display.getDisplay(instance).numColors();
    }

    public static String getAppVersion() {
        return instance.getAppProperty("MIDlet-Version");
    }

    public static void requestPlatform(String s)
        throws ConnectionNotFoundException {
        instance.platformRequest(s);
    }

}
