package rocket.travel.hmi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the app in Robolectric as the
 * launcher does, with the replacement server up, then prints the texts on screen and saves
 * target/screen-<tab>.png; with -Dtabs=0,1,2,3,4 it taps those bottom buttons (4: the map page) in turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Main main = AppHost.launch().get();
        show(main, "start");
        int[] bars = {R.id.refactor_bottombar_layout1, R.id.refactor_bottombar_layout2,
                R.id.refactor_bottombar_layout3, R.id.refactor_bottombar_layout4};
        for (String tab : System.getProperty("tabs", "").split(",")) {
            if (tab.isEmpty()) continue;
            int i = Integer.parseInt(tab.trim());
            if (i < 4) main.findViewById(bars[i]).performClick();
            else main.showTabIndex(4);
            // the map's tiles come on the SDK's own threads, in real time
            for (int t = 0; t < 60; t++) {
                Thread.sleep(100);
                AppHost.idle(100);
            }
            show(main, "tab" + i);
        }
    }

    private static void show(Main main, String name) throws Exception {
        System.out.println("=== " + name + " ===\n" + AppHost.texts(main.getWindow().getDecorView()));
        AppHost.shot(main, "screen-" + name);
    }
}
