/*
 * Works out the handset vendor once, from the microedition.platform system property, and keeps it
 * in one shared instance. It also turns raw key codes into fixed game codes, relying on the shared
 * ScreenCanvas's game-action mapping for keys that are neither soft keys nor digits.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class Platform
{
    private static final Platform instance = new Platform();
    private final String vendor;

    private Platform()
    {
        String name = System.getProperty("microedition.platform");
        // A missing property becomes an empty string, so every test below fails and the vendor
        // falls through to "other".
        name = name == null ? "" : name.toLowerCase();
        if(name.indexOf("nokia") != -1)
            vendor = "nokia";
        else if(name.indexOf("sonyericsson") != -1)
            vendor = "SE";
        else if(name.indexOf("samsung") != -1)
            vendor = "samsung";
        else if(name.indexOf("siemens") != -1 || name.startsWith("sie-"))
            vendor = "siemens";
        else if(name.indexOf("motorola") != -1)
            vendor = "motorola";
        else
            vendor = "other";
    }

    public static Platform getInstance()
    {
        return instance;
    }

    public String getVendor()
    {
        return vendor;
    }

    // raw key code -> game code: soft keys -201/-202, clear -205, digits 200+n, game actions 221..225, else 254
    public int translateKey(int keyCode)
    {
        switch(keyCode)
        {
            case -6: return -201;
            case -7: return -202;
            case -8: return -205;
        }
        // Digit keys map by offset from KEY_NUM0; for example, KEY_NUM7 gives 200 + 7 = 207.
        if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            return 200 + keyCode - Canvas.KEY_NUM0;
        // A key with no game action matches no case here, so it ends at 254.
        switch(ScreenCanvas.getInstance().getGameAction(keyCode))
        {
            case Canvas.UP: return 221;
            case Canvas.DOWN: return 222;
            case Canvas.LEFT: return 223;
            case Canvas.RIGHT: return 224;
            case Canvas.FIRE: return 225;
        }
        return 254;
    }
}
