package rocket.travel.hmi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallavia.engine.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** VersionManager keeps the installed version in green_travel_version through CopyFile. */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    @Test
    public void versionFileIsWrittenAndReadBack() {
        AppHost.up();
        new File(Main.SDCARD_PATH + "/green_travel/data/green_travel_version").delete();
        VersionManager vm = VersionManager.getInstance();
        assertTrue(vm.isNewData()); // no file yet: one is written, the version differs
        vm.copyVersionCode();
        assertFalse(vm.isNewData()); // read back: the same version, no new DTM version
    }
}
