/*
 * Starts a fresh MIDlet, declines the terms on the first screen and checks that the MIDlet ends
 * with the terms still not accepted.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DeclineTermsTest extends EmulatorTest {

    @Test
    public void decliningTheTermsExits() {
        awaitScreen(73);
        key(RIGHT_SOFT);
        await("the MIDlet to end", () -> !midletRunning());
        assertFalse(SettingsStore.getInstance().isTermsAccepted());
    }
}
