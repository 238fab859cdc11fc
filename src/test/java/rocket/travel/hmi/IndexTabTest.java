/*
 * Robolectric tests drive the index tab's screens: the index page embedded in Main, the ranking
 * activity, and the chain of followed-area screens. Tests write the "myCurrentCity" preference
 * before building an activity, because both the page parameter and the city ranking follow it. The
 * ranking list is filled after a worker thread finishes, so rows() polls for an adapter before
 * reading any row. The list helpers measure and lay out a ListView again after each click, so its
 * child views show the adapter's current state. The followed-areas test moves through the flow by
 * building each screen from the intent the previous screen fired.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.call;
import static rocket.travel.hmi.AppHost.next;
import static rocket.travel.hmi.AppHost.start;
import static rocket.travel.hmi.AppHost.tap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** 指数 tab: J07 index page and help, J08 ranking, J09 followed index areas. */
@RunWith(RobolectricTestRunner.class)
public class IndexTabTest {

    /** J07: tab 指数 loads newIndex.html, hands it the current city's area, its bridge opens help and ranking. */
    @Test
    public void indexPageGetsAreaAndOpensHelpAndRank() throws Exception {
        // Clicking the second bottom-bar entry switches Main's embedded activity to the index
        // page, and idling lets that page finish starting.
        ActivityController<Main> mc = AppHost.launch();
        Main main = mc.get();
        main.findViewById(R.id.refactor_bottombar_layout2).performClick();
        AppHost.idle(1000);
        // The index page runs inside Main's local activity manager, so it is reached as the
        // manager's current activity rather than through an intent.
        RefactorIndexActivity index = (RefactorIndexActivity) main.getLocalActivityManager().getCurrentActivity();
        assertEquals("交通指数", ((TextView) index.findViewById(R.id.refactor_traffic_label_city)).getText().toString());
        WebView view = (WebView) index.findViewById(R.id.refactor_index_webview);
        ShadowWebView web = shadowOf(view);
        assertEquals("file:///android_asset/newIndex.html", web.getLastLoadedUrl());
        // Robolectric's WebView never finishes a page by itself, so the test calls onPageFinished
        // on the page's client. The client answers by loading a javascript: URL that carries the
        // area, and that URL becomes the last one loaded.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertEquals("javascript:initByParam('{\"area\":\"北京-110000-市中心-110098-2-市中心\"}')", web.getLastLoadedUrl());

        // This is the object the page registered as its JavaScript bridge. The page's calls to it
        // are made here with call().
        Object bridge = web.getJavascriptInterface("JSAndroidBridge");
        call(bridge, "sentHelpRequest", "indexHelp");
        Activity help = start(IndexHelpActivity.class);
        assertEquals("file:///android_asset/index_help.html",
                shadowOf((WebView) help.findViewById(R.id.refactor_index_help_webview)).getLastLoadedUrl());
        // The bridge's sort request and the on-screen rank button both lead to the ranking
        // activity.
        call(bridge, "sentIndexSortRequest", "indexSort");
        assertEquals(IndexRankActivity.class.getName(), next().getComponent().getClassName());
        index.findViewById(R.id.refactor_index_rank).performClick();
        assertEquals(IndexRankActivity.class.getName(), next().getComponent().getClassName());

        // Pausing the host reaches the embedded page, which stops the page's timer through one
        // more javascript: load.
        mc.pause();
        assertEquals("javascript:timerStop();", web.getLastLoadedUrl());
    }

    /** The page gets the area of the city chosen on the 路况 tab; an unlisted city falls back to Beijing. */
    @Test
    public void indexPageAreaFollowsCity() {
        AppHost.up();
        GreenTravelOlApp.sharedPreferences.edit().putString("myCurrentCity", "上海").commit();
        // Shanghai gives a five-part area string, while the Beijing fallback below has a sixth
        // part.
        assertEquals("javascript:initByParam('{\"area\":\"上海-310000-市中心-310098-2\"}')", pageParam());
        // "上海市" differs from the listed name only by its suffix and still falls back to Beijing,
        // so the city lookup needs an exact match.
        GreenTravelOlApp.sharedPreferences.edit().putString("myCurrentCity", "上海市").commit();
        assertEquals("javascript:initByParam('{\"area\":\"北京-110000-市中心-110098-2-市中心\"}')", pageParam());
    }

    private static String pageParam() {
        // A fresh activity is built on each call so it reads the preference written just before.
        RefactorIndexActivity a = Robolectric.buildActivity(RefactorIndexActivity.class).setup().get();
        WebView view = (WebView) a.findViewById(R.id.refactor_index_webview);
        ShadowWebView web = shadowOf(view);
        // As in the first test, the page finish is fired by hand so that the activity loads its
        // initByParam URL.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        return web.getLastLoadedUrl();
    }

    /** J08: city ranking of the current city from the server (市中心/市区 left out, highest first), country ranking on the second button. */
    @Test
    public void rankingOfCityAndCountry() throws Exception {
        AppHost.up();
        GreenTravelOlApp.sharedPreferences.edit().putString("myCurrentCity", "上海").commit();
        // The activity is built from an intent that names its component explicitly.
        IndexRankActivity rank = Robolectric.buildActivity(IndexRankActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), IndexRankActivity.class.getName())).setup().get();
        ListView list = (ListView) rank.findViewById(R.id.listView1);
        List<String> rows = rows(list);
        // Rows must come back in this order, ranked highest index first.
        assertEquals(Arrays.asList("1 黄浦区", "2 静安区", "3 徐汇区", "4 浦东新区"), rows);
        assertDescendingWithBands(rank, list);

        // radio1 switches the same list to the country ranking.
        rank.findViewById(R.id.radio1).performClick();
        assertEquals(Arrays.asList("1 北京", "2 上海", "3 广州"), rows(list));
        assertDescendingWithBands(rank, list);
    }

    /** Six bands by index: [0,2) [2,4) [4,7) [7,10) [10,18) and above. */
    @Test
    public void rankingBands() {
        AppHost.up();
        // The activity is built but never set up, so getStatus needs no lifecycle to work.
        IndexRankActivity rank = Robolectric.buildActivity(IndexRankActivity.class).get();
        // Each entry pairs with the value at the same place in "at". 1.9 stays in the first band
        // and 2 moves to the second, so each lower bound is inclusive, and -1 still maps to the
        // first band.
        String[] expect = {"畅通", "畅通", "基本畅通", "缓慢", "缓慢", "拥堵", "严重拥堵", "严重拥堵", "路网瘫痪"};
        float[] at = {-1f, 1.9f, 2f, 4f, 6.9f, 7f, 10f, 17.9f, 18f};
        for (int i = 0; i < at.length; i++) assertEquals("index " + at[i], expect[i], rank.getStatus(at[i]));
    }

    /** A city the server has no areas of gives an empty city ranking. */
    @Test
    public void rankingOfCityWithoutAreasIsEmpty() throws Exception {
        AppHost.up();
        // rows() asserts that an adapter exists, so an empty adapter is expected here, not a
        // missing one.
        GreenTravelOlApp.sharedPreferences.edit().putString("myCurrentCity", "深圳").commit();
        IndexRankActivity rank = Robolectric.buildActivity(IndexRankActivity.class).setup().get();
        assertTrue(rows((ListView) rank.findViewById(R.id.listView1)).isEmpty());
    }

    /** J09: favourites list -> add -> city -> areas of assets/index/310000.txt, toggle, OK -> the list shows the change. */
    @Test
    public void followedAreasAddAndDelete() throws Exception {
        AppHost.up();
        ActivityController<TrafficIndexFavoritesActivity> fc = Robolectric.buildActivity(TrafficIndexFavoritesActivity.class).setup();
        TrafficIndexFavoritesActivity fav = fc.get();
        // Before anything is added, the list holds one entry, shown as city-area.
        assertEquals(Arrays.asList("北京-市中心"), names(fav, R.id.MyListView, R.id.tv_route_name));

        tap(fav, fav.findViewById(R.id.index_favorites_add));
        Activity city = start(IndexCityActivity.class);
        assertEquals("上海", ((TextView) city.findViewById(R.id.button2)).getText().toString());
        city.findViewById(R.id.button2).performClick();
        // Clicking the Shanghai button fires the intent that opens the area list for that city
        // code.
        Intent toRoutes = next();
        assertEquals("310000", toRoutes.getStringExtra("citycode"));
        IndexRoutesActivity routes = Robolectric.buildActivity(IndexRoutesActivity.class, toRoutes).setup().get();
        // The areas appear in the order of the asset file, and the whole-city entry comes first.
        assertEquals(Arrays.asList("市中心", "黄浦区", "徐汇区", "静安区", "浦东新区"), names(routes, R.id.area_list, R.id.tv_city_name));
        ListView areas = (ListView) routes.findViewById(R.id.area_list);
        // Clicks tick 黄浦区 (1), tick then untick 浦东新区 (4, twice), and tick 静安区 (3), so each click
        // toggles a row and the ticks read F, T, F, T, F.
        click(areas, 1);
        click(areas, 4);
        click(areas, 4);
        click(areas, 3);
        assertEquals(Arrays.asList(false, true, false, true, false), ticks(areas));
        tap(routes, routes.findViewById(R.id.button_ok));
        assertTrue(routes.isFinishing());
        // Entries are joined with commas. The existing entry is kept first, then the ticked areas
        // follow in list order, each as city-code-area-areacode-flag.
        assertEquals("北京-110000-市中心-110098-2-市中心,上海-310000-黄浦区-310101-1,上海-310000-静安区-310106-1",
                GreenTravelOlApp.sharedPreferences.getString("indexFavNew2", null));

        // Pausing and then resuming makes the favourites screen read the stored list again.
        fc.pause().resume();
        fav = fc.get();
        assertEquals(Arrays.asList("北京-市中心", "上海-黄浦区", "上海-静安区"), names(fav, R.id.MyListView, R.id.tv_route_name));

        // delete the selected row; the last one can't be deleted
        ListView list = (ListView) fav.findViewById(R.id.MyListView);
        // Both passes select the first row and delete it: n=3 leaves 2 rows and n=2 leaves 1,
        // which is 上海-静安区.
        for (int n = 3; n > 1; n--) {
            click(list, 0);
            tap(fav, list.getChildAt(0).findViewById(R.id.btn_del));
            assertEquals(n - 1, list.getAdapter().getCount());
        }
        click(list, 0);
        // With one row left, the delete button stays invisible even when that row is selected.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.btn_del).getVisibility());
        tap(fav, fav.findViewById(R.id.index_favorites_ok));
        assertEquals("上海-310000-静安区-310106-1", GreenTravelOlApp.sharedPreferences.getString("indexFavNew2", null));
        assertTrue(fav.isFinishing());

        // unticking the only followed area and OK keeps the stored list
        routes = Robolectric.buildActivity(IndexRoutesActivity.class, toRoutes).setup().get();
        click((ListView) routes.findViewById(R.id.area_list), 3);
        tap(routes, routes.findViewById(R.id.button_ok));
        assertTrue(routes.isFinishing());
        assertEquals("上海-310000-静安区-310106-1", GreenTravelOlApp.sharedPreferences.getString("indexFavNew2", null));
    }


    // --- helpers ---

    private static void click(ListView l, int pos) {
        // ListView keeps only its visible rows as children, so the child for the position is at
        // pos minus the first visible position.
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
        // Laying the list out again rebinds its rows, so later reads see the state the click
        // changed.
        relayout(l);
    }

    private static void relayout(ListView l) {
        // EXACTLY specs at the list's current size make ListView rebuild its children from the
        // adapter without a real frame pass.
        l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
    }

    private static List<String> names(Activity a, int listId, int textId) {
        ListView l = (ListView) a.findViewById(listId);
        relayout(l);
        List<String> out = new ArrayList<String>();
        // Only laid-out children are read, so just the rows that fit on screen are returned.
        for (int i = 0; i < l.getChildCount(); i++) out.add(((TextView) l.getChildAt(i).findViewById(textId)).getText().toString());
        return out;
    }

    private static List<Boolean> ticks(ListView l) {
        List<Boolean> out = new ArrayList<Boolean>();
        // A row counts as ticked when its iv_current_city image is visible.
        for (int i = 0; i < l.getChildCount(); i++) out.add(l.getChildAt(i).findViewById(R.id.iv_current_city).getVisibility() == View.VISIBLE);
        return out;
    }

    /** Waits for the ranking task (a worker thread, then the main looper) and gives "rank city" per row. */
    private static List<String> rows(ListView list) throws InterruptedException {
        ListAdapter ad = null;
        // The loop polls up to 100 times, sleeping 50 ms and idling the looper each time, which
        // gives about five seconds for the worker thread and then the main looper to set the
        // adapter.
        for (int i = 0; i < 100 && (ad = list.getAdapter()) == null; i++) {
            Thread.sleep(50);
            AppHost.idle(10);
        }
        List<String> out = new ArrayList<String>();
        assertNotNull("no ranking shown", ad);
        for (int i = 0; i < ad.getCount(); i++) {
            // Each ranking item is a map read by the keys rank, city, index and status.
            Map<?, ?> row = (Map<?, ?>) ad.getItem(i);
            out.add(row.get("rank") + " " + row.get("city"));
        }
        return out;
    }

    /** Indexes fall down the list and each row's status is the band of its index, its index cell coloured by that band. */
    private static void assertDescendingWithBands(IndexRankActivity rank, ListView list) {
        ListAdapter ad = list.getAdapter();
        int[] bg = {R.drawable.status_bg_color0, R.drawable.status_bg_color1, R.drawable.status_bg_color2,
                R.drawable.status_bg_color3, R.drawable.status_bg_color4, R.drawable.status_bg_color5};
        List<String> bands = Arrays.asList("畅通", "基本畅通", "缓慢", "拥堵", "严重拥堵", "路网瘫痪");
        // Starting at Float.MAX_VALUE lets the first row pass, and the strict < then fails on any
        // two equal indexes.
        float last = Float.MAX_VALUE;
        for (int i = 0; i < ad.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) ad.getItem(i);
            float index = Float.parseFloat((String) row.get("index"));
            assertTrue(index < last);
            last = index;
            assertEquals(rank.getStatus(index), row.get("status"));
            View v = ad.getView(i, null, list);
            // The status picks the drawable by its place in bands. For example, 缓慢 is at position
            // 2, so that row's index cell must be created from status_bg_color2.
            assertEquals(bg[bands.indexOf(row.get("status"))],
                    shadowOf(v.findViewById(R.id.index).getBackground()).getCreatedFromResId());
        }
    }
}
