package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineJobsTest extends EmulatorTest {

    @Test
    public void a_startUpShowsTermsThenMainMenu() {
        awaitScreen(73);
        assertNotNull("tiles loaded from /d.txt", ImageCache.getInstance().getImage("1"));
        assertFalse(SettingsStore.getInstance().isFlagNine());
        key(LEFT_SOFT);
        awaitScreen(70);
        assertTrue("terms accepted is kept", SettingsStore.getInstance().isFlagNine());
        key(SELECT);
        awaitScreen(2);
    }
}
