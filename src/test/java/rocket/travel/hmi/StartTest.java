/*
 * Drives the app in Robolectric through AppHost and checks what a cold start leaves behind: the
 * application's key and map manager, the data files written under the SD card path, and the Main
 * screen whose container holds one embedded tab page at a time. The first test clicks each bottom
 * bar in turn and checks which page class is current and which label is green. The second test
 * sends two back-key releases and traps the process exit with a SecurityManager, so it can read
 * the exit code and the saved preference.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import rocket.travel.hmi.view.MapViewLayout;

/** J01: the launcher starts Main, which installs its data, creates the map manager and shows four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Main hosts its tabs through a LocalActivityManager, so the page on screen is the manager's
     * current activity rather than a view found by id.
     */
    private static Activity page(Main main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void launcherStartInstallsDataAndShowsTheFourTabs() {
        Main main = AppHost.launch().get();
        GreenTravelOlApp app = (GreenTravelOlApp) main.getApplication();
        assertEquals("local-dev-key", app.mStrKey);
        assertNotNull(app.getCNMKAPImgr());
        // File.length gives 0 for a missing file as well as for an empty one, so each check fails
        // on absence as well as on an empty copy.
        String data = Main.SDCARD_PATH + "/green_travel/data";
        assertTrue(new File(data, "connect_effect.mp3").length() > 0);
        assertTrue(new File(data + "/user/city", "citylist.xml").length() > 0);
        assertTrue(new File(data + "/config").list().length > 0);

        FrameLayout container = main.findViewById(R.id.container);
        // A fresh start shows exactly one embedded page, the 路况 page, with its label green.
        assertEquals(1, container.getChildCount());
        assertTrue(page(main) instanceof TransfromIndexNewActivity);
        int green = main.getResources().getColor(R.color.refactor_green);
        assertEquals(green, ((TextView) main.findViewById(R.id.textview_lukuang)).getCurrentTextColor());

        // The three arrays are parallel: bar i must open pages[i] and turn labels[i] green. The
        // order visits the other three tabs first and ends on the starting tab, so the last step
        // also checks a return to a page that already exists.
        int[] bars = {R.id.refactor_bottombar_layout2, R.id.refactor_bottombar_layout3,
                R.id.refactor_bottombar_layout4, R.id.refactor_bottombar_layout1};
        int[] labels = {R.id.textview_index, R.id.textview_find, R.id.textview_me, R.id.textview_lukuang};
        Class<?>[] pages = {RefactorIndexActivity.class, RefactorTrafficActivity.class, MoreActivity.class,
                TransfromIndexNewActivity.class};
        for (int i = 0; i < bars.length; i++) {
            main.findViewById(bars[i]).performClick();
            // Half a second of idle lets any posted tab-switch work run before the current page is
            // read.
            AppHost.idle(500);
            assertEquals(pages[i], page(main).getClass());
            assertEquals(1, container.getChildCount());
            assertEquals(green, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
            // labels[(i + 1) % 4] is the label of the next tab in this order and must not be
            // green; for i = 3 the modulo wraps to labels[0].
            assertTrue(((TextView) main.findViewById(labels[(i + 1) % 4])).getCurrentTextColor() != green);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Main main = AppHost.launch().get();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(up);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first release of back only shows the toast and leaves Main running.
        assertTrue(!main.isFinishing());

        // checkPermission is emptied so that installing and later removing this manager is
        // allowed, and checkExit throws with the status, so the test reads the exit code and the
        // JVM keeps running.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second release inside the window must reach System.exit; if dispatchKeyEvent
            // returns normally, fail reports that no exit happened.
            main.dispatchKeyEvent(up);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager goes back in finally, so later tests in the same JVM can exit
            // normally.
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
        // Before exiting, Main stores the three MapViewLayout display flags joined as one string
        // under the key toc; the expected value is built the same way.
        assertEquals("" + MapViewLayout.transformdisplay + MapViewLayout.trackdisplay + MapViewLayout.eventdisplay,
                GreenTravelOlApp.sharedPreferences.getString("toc", null));
    }
}
