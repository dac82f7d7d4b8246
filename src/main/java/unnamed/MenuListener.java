/*
 * Callback pair for reporting a chosen menu command and for dismissing.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public abstract interface MenuListener {

    public abstract void onCommand(Command command);

    public abstract void dismiss();
}
