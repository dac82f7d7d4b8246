package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet once per test class (each class runs in its own JVM) in MicroEmulator's Headless. */
public abstract class EmulatorTest {
    /**
     * Negative codes as the canvas gets them for the soft keys, select, the arrows and clear;
     * printable keys such as '3' are passed as their char.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The record store is kept in memory, so every class starts with no saved settings; the
        // JAD path comes from the "jad" system property.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--propertiesjad", System.getProperty("jad"), "game.TIMIDlet"});
    }

    static void key(int code) {
        // Calls the canvas directly on the test thread instead of going through the emulator's key
        // events.
        ScreenCanvas.getInstance().keyPressed(code);
    }

    static void toMainMenu() {
        awaitScreen(73);
        key(LEFT_SOFT);
        awaitScreen(70);
        key(SELECT);
        awaitScreen(2);
    }

    /** A first-time user: Play without an account, yes to registering, past the notice, to the form (3). */
    static void toRegistrationForm() {
        toMainMenu();
        choose(0);
        awaitScreen(81);
        key(LEFT_SOFT);
        awaitScreen(76);
        command(0);
        awaitScreen(3);
    }

    /** Moves the list cursor of the top screen to item {@code index} and selects it. */
    static void choose(int index) {
        ListScreen list = (ListScreen) top().screen;
        // At most 20 presses, so an index the list never reaches still ends in a SELECT on
        // whatever item has the cursor.
        for (int i = 0; list.getPosition() != index && i < 20; i++) {
            key(DOWN);
        }
        key(SELECT);
    }

    /** Gives the value to each field of the top screen's form, as the user types them. */
    static void fill(String... values) {
        // The values go to the form's items in order; a null leaves that item as it is.
        Form form = (Form) field(AccountScreen.class, top(), "nativeScreen");
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                ((TextField) form.get(i)).setString(values[i]);
            }
        }
    }

    /** Chooses command {@code index} of the top native screen, as its soft key does. */
    static void command(int index) {
        AccountScreen account = (AccountScreen) top();
        Command[] commands = (Command[]) field(AccountScreen.class, account, "commands");
        // Calls commandAction directly with the form as the displayable, as the platform does for
        // a soft key.
        account.commandAction(commands[index], (Displayable) field(AccountScreen.class, account, "nativeScreen"));
    }

    static String shownText() {
        return (String) ((GameData) top()).getContent();
    }

    static boolean midletRunning() {
        return MIDletBridge.getCurrentMIDlet() instanceof game.TIMIDlet;
    }

    static void await(String what, BooleanSupplier condition) {
        // Each wait allows 15 seconds; the failure message shows the screen id and the errors held
        // under "18".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + " on screen " + screenId() + ", errors " + ImageCache.getInstance().getImage("18"),
                System.currentTimeMillis() < end);
            pause(20);
        }
    }

    /** The screen on top: the Navigator's overlay, else the top of its history. */
    static ScreenController top() {
        ScreenController current = (ScreenController) field(Navigator.class, null, "current");
        Stack history = (Stack) field(Navigator.class, null, "history");
        // Null when there is no overlay and the history is empty.
        return current != null ? current : history.isEmpty() ? null : (ScreenController) history.peek();
    }

    /** The id the top screen was opened with (Navigator.navigate(id)). */
    static int screenId() {
        ScreenController top = top();
        if (top == null) {
            return -1;
        }
        // Controllers keep the id under one of these two names; -1 when neither exists, so any
        // awaited id times out.
        for (String name : new String[] {"screenType", "type"}) {
            try {
                return (Integer) field(top.getClass(), top, name);
            } catch (RuntimeException e) {
                // the other name
            }
        }
        return -1;
    }

    static void awaitScreen(int id) {
        await("screen " + id, () -> screenId() == id);
        // A controller can be on top before its view is, so its view is awaited too.
        await("screen " + id + " shown", () -> shown(top()));
    }

    /** Whether the controller's view is what the phone shows: on top of the canvas, or the current native screen. */
    static boolean shown(ScreenController controller) {
        if (controller instanceof AccountScreen) {
            Object form = field(AccountScreen.class, controller, "nativeScreen");
            // A native screen counts as shown only when it is the Display's current one.
            return form != null && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == form;
        }
        Stack stack = (Stack) field(ScreenCanvas.class, null, "screenStack");
        // A canvas view counts as shown only when it is on top of screenStack.
        return controller.screen != null && !stack.isEmpty() && stack.peek() == controller.screen;
    }

    static void setField(Class type, Object owner, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reflection failures come out as RuntimeException, which screenId catches to try the next
     * name.
     */
    static Object field(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
