/*
 * Maps numeric screen ids to newly built screen controllers and keeps back navigation in a static
 * history stack, plus at most one overlay screen held outside it. navigate picks the controller
 * class, its second constructor argument and whether to record the screen. switchTo then notifies
 * the screen being left and installs the new one. goBack unwinds the overlay, or else the top of
 * the stack, and passes the key on to the screen that becomes visible.
 */
package unnamed;

import java.util.Stack;

public final class Navigator 
{
    /**
     * The overlay screen, which is not on the stack; null when the top of history is the visible
     * screen.
     */
    private static ScreenController current = null;
    private static Stack history = new Stack();
    
    
    public static void navigate(int to)
    {
        // Each case group fixes the controller class, its second argument and the record flag. Any
        // id not listed falls to default and changes nothing.
        switch(to)
        {
            case 0:
            case 5:
            case 70:
            {
                Navigator.switchTo(new GameMenu(to, 0), false);
                break;
            }
            case 1:
            case 31:
            case 33:
            case 47:
            case 58:
            case 64:
            case 66:
            case 67:
            case 68:
            case 74:
            case 78:
            {
                Navigator.switchTo(new GameMenu(to, 1), true);
                break;
            }
            case 2:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 17:
            case 18:
            case 20:
            case 24:
            case 32:
            case 35:
            case 36:
            case 46:
            case 55:
            case 80:
            case 85:
            case 89:
            case 91:
            {
                // Id 2 starts a fresh stack, so going back cannot return past it. Menu images are
                // unloaded unless the vendor string equals the literal compared here.
                if(to == 2)
                {
                    Navigator.clearHistory();
                    if(!Platform.getInstance().getVendor().equals("samsung"))
                        ImageCache.getInstance().unloadMenuImages();
                }
                Navigator.switchTo(new MenuScreen(to, 1), true);
                break;
            }
            case 3:
            case 4:
            case 59:
            case 75:
            {
                Navigator.switchTo(new AccountScreen(to), true);
                break;
            }
            case 8:
            case 9:
            case 19:
            case 26:
            case 30:
            case 34:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 56:
            case 57:
            case 60:
            case 69:
            case 71:
            case 72:
            case 73:
            case 81:
            case 84:
            case 88:
            {
                Navigator.switchTo(new GameMenu(to, 1), false);
                break;
            }
            case 10:
            case 39:
            case 63:
            case 77:
            case 83:
            case 90:
            case 92:
            {
                Navigator.switchTo(new GameMenu(to, 2), false);
                break;
            }
            case 21:
            case 22:
            case 23:
            case 82:
            case 86:
            case 87:
            {
                Navigator.switchTo(new ChoicePage(to, 1), false);
                break;
            }
            case 25:
            {
                Navigator.switchTo(new ChoicePage(to, 1), true);
                break;
            }
            case 27:
            {
                // Id 27 also discards all history before pushing its screen, and unloads object
                // images under the same vendor check.
                Navigator.clearHistory();
                if(!Platform.getInstance().getVendor().equals("samsung"))
                    ImageCache.getInstance().unloadObjectImages();
                Navigator.switchTo(new GameMenu(27, 6), true);
                break;
            }
            case 28:
            {
                Navigator.switchTo(new GameMenu(28, 3), false);
                break;
            }
            case 29:
            {
                Navigator.switchTo(new GameMenu(29, 5), false);
                break;
            }
            case 38:
            {
                Navigator.switchTo(new GameMenu(38, 4), false);
                break;
            }
            case 65:
            case 76:
            {
                Navigator.switchTo(new AccountScreen(to), false);
                break;
            }
            
            default: 
            {
                break;
            }
        }
    }
    
    // screens pushed with record=true stay on the history stack; others are kept only as the current overlay
    private static void switchTo(ScreenController to, boolean record)
    {
        // The outgoing overlay gets onShow; with no overlay, the visible stack top gets update
        // instead. Nothing is called when both are empty.
        if(Navigator.current != null)
            Navigator.current.onShow();
        else if(!Navigator.history.empty())
            ((ScreenController)Navigator.history.peek()).update();
        
        // A recorded push drops any overlay for good, and a non-recorded switch replaces an
        // earlier overlay the same way.
        if(record)
        {
            Navigator.history.push(to);
            Navigator.current = null;
        }
        else
            Navigator.current = to;
        
        // onKey(0) comes last, so the new screen runs only after it is installed.
        to.onKey(0);
    }
    
    private static void clearHistory()
    {
        // current is left untouched, so an overlay from before the reset still gets onShow on the
        // next switch.
        Navigator.history.removeAllElements();
		if(!ScreenCanvas.isNotSamsung()) System.gc();
    }
    
    /**
     * With history [A, B] and no overlay, this pops B, calls B.onShow and passes keycode to
     * A.onKey. With overlay C, it calls C.onShow, clears C and passes keycode to B.onKey.
     */
    public static void goBack(int keycode)
    {
        // The pop path needs at least two screens on the stack, or the following peek throws
        // EmptyStackException.
        if(Navigator.current == null)
            ((ScreenController)Navigator.history.pop()).onShow();
        else
        {
            Navigator.current.onShow();
            Navigator.current = null;
        }
        
        ((ScreenController)Navigator.history.peek()).onKey(keycode);
    }
}
