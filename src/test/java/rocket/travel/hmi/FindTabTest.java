/*
 * Exercises the 发现 tab and the screens it reaches under Robolectric: the hub page's JavaScript
 * bridge, the city lists kept in shared preferences, the Weibo pages and their settings, the news
 * city setting and the survey image. Most tests launch Main and switch to the hub with findTab.
 * They then follow each started intent with nextStarted and open, so every step runs against a
 * real activity. Bridge calls and server replies land later; until absorbs this by polling with
 * short sleeps while idling the main looper. Settings screens write preferences, and the
 * assertions check that a later screen or a resume reads them back.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.bridge;
import static rocket.travel.hmi.AppHost.call;
import static rocket.travel.hmi.AppHost.label;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 发现 tab: J10 find hub and its city settings, J12 Weibo, J13 news, J14 survey. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    /** J10: every gotoPage name the hub page offers opens the screen gotoNativePage names for it. */
    @Test
    public void hubEntriesOpenTheirScreens() throws Exception {
        Main main = AppHost.launch().get();
        RefactorTrafficActivity hub = findTab(main);
        WebView page = hub.findViewById(R.id.refactor_webview);
        // The hub is an asset page in a WebView, and its title label reads 发现.
        assertEquals("file:///android_asset/personal/traffic_find.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("发现", label(hub));

        List<String> names = new ArrayList<String>();
        // Collects every gotoPage('name') call in the page's HTML. Compared as sets, a name used
        // twice counts once, and a page entry missing from or added to the expected list fails
        // here.
        Matcher m = Pattern.compile("gotoPage\\('(\\w+)'\\)").matcher(asset("personal/traffic_find.html"));
        while (m.find()) names.add(m.group(1));
        assertEquals(new HashSet<String>(Arrays.asList("map", "sigra", "survey", "bus", "sharecar", "weibo", "news",
                "setting", "trips", "report")), new HashSet<String>(names));

        Object bridge = shadowOf(page).getJavascriptInterface("JSAndroidBridge");
        // Each row gives a gotoPage name, the simple class name of the activity it must start,
        // and, for WebLevel1Activity, the asset page its WebView must load. map is left out
        // because it switches tabs instead.
        String[][] screens = {{"sigra", "TransfromIndexNewActivity", null}, {"survey", "CellMarketActivityDetails", null},
                {"bus", "BusQueryActivity", null}, {"sharecar", "WebLevel1Activity", "pcar_index.html"},
                {"weibo", "WeiboActivity", null}, {"news", "InformationActivity", null}, {"setting", "MoreActivity", null},
                {"trips", "WebLevel1Activity", "trip_collection.html"}, {"report", "WebLevel1Activity", "ad_invite.html"}};
        for (String[] s : screens) {
            call(bridge, "gotoPage", s[0]);
            // nextStarted waits for the intent and removes it, so each loop turn sees only the
            // screen its own call started.
            Intent intent = nextStarted();
            assertEquals(s[0], "rocket.travel.hmi." + s[1], intent.getComponent().getClassName());
            Activity screen = open(intent);
            // A screen that finished during its setup would show up here as not opened.
            assertFalse(s[0], screen.isFinishing());
            if (s[2] != null) {
                WebView web = (WebView) screen.findViewById(R.id.webview_web);
                assertTrue(s[0], shadowOf(web).getLastLoadedUrl().endsWith("/" + s[2]));
            }
        }
        // "map" switches Main to tab 1 (指数), which replaces the hub.
        call(bridge, "gotoPage", "map");
        until(() -> Main.selectedIndex == 1);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RefactorIndexActivity);
    }

    /** J10: the city label follows setCurrentCity (unknown codes show 北京); 路况简图 opens the sketch page with label and route. */
    @Test
    public void cityLabelAndSketchEntry() throws Exception {
        RefactorTrafficActivity hub = findTab(AppHost.launch().get());
        Object bridge = bridge(hub, "JSAndroidBridge");
        // Code 101020100 shows 上海 and an unknown code falls back to 北京; switching back to 上海 sets
        // the city the sketch intent is checked for below.
        call(bridge, "setCurrentCity", "101020100");
        until(() -> "上海".equals(label(hub)));
        call(bridge, "setCurrentCity", "999");
        until(() -> "北京".equals(label(hub)));
        call(bridge, "setCurrentCity", "101020100");
        until(() -> "上海".equals(label(hub)));

        // The argument reaches the intent unchanged as firstRoad, and citynameFromRefactor carries
        // the current city.
        call(bridge, "gotoSigraPage", "310000,0021_103_001,全市路况");
        Intent intent = nextStarted();
        assertEquals("rocket.travel.hmi.TransfromIndexNewActivity", intent.getComponent().getClassName());
        assertEquals("上海", intent.getStringExtra("citynameFromRefactor"));
        assertEquals("310000,0021_103_001,全市路况", intent.getStringExtra("firstRoad"));
        assertFalse(open(intent).isFinishing());
    }

    /** J10: setting -> city list (pref myCity) -> add -> the cities not yet chosen -> tick, OK -> the list and the page get them. */
    @Test
    public void addedCitiesReachListAndPage() throws Exception {
        // Saved before launch so that the hub and the settings screen both start from these two
        // cities.
        GreenTravelOlApp.sharedPreferences.edit().putString("myCity", "北京,上海").commit();
        Main main = AppHost.launch().get();
        RefactorTrafficActivity hub = findTab(main);
        tap(hub.findViewById(R.id.refactor_traffic_button_setting));
        Intent toSettings = nextStarted();
        TrafficCitySettingActivity settings = (TrafficCitySettingActivity) open(toSettings);
        ListView cities = settings.findViewById(R.id.refactor_listview_setting);
        // Each city row contributes its name followed by a newline.
        assertEquals("北京\n上海\n", AppHost.texts(cities));

        tap(settings.findViewById(R.id.refactor_city_button_add));
        Intent toAll = nextStarted();
        RefactorAllCityActivity all = (RefactorAllCityActivity) open(toAll);
        ListView allList = all.findViewById(R.id.refactor_listview_all_city);
        List<String> offered = items(allList);
        // The all-city list offers only the cities not yet saved: 24 of them, without 北京 and 上海.
        assertEquals(24, offered.size());
        assertFalse(offered.contains("北京") || offered.contains("上海"));
        int gz = offered.indexOf("广州"), sz = offered.indexOf("深圳");
        // Rows are clicked by position with no view. Ticking 深圳, then 广州, then 深圳 again leaves
        // only 广州 ticked.
        allList.performItemClick(null, sz, sz);
        allList.performItemClick(null, gz, gz);
        allList.performItemClick(null, sz, sz); // a second tap unticks
        // The tick is read from a freshly built adapter row, so the check is on the adapter's
        // state rather than on a stale child view.
        assertEquals(View.VISIBLE, allList.getAdapter().getView(gz, null, allList).findViewById(R.id.iv_current_city).getVisibility());
        tap(all.findViewById(R.id.refactor_all_city_button_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        // The test hands RESULT_OK to the settings screen itself, because the two activities were
        // built separately.
        shadowOf(settings).receiveResult(toAll, Activity.RESULT_OK, null);
        AppHost.idle(100);
        assertEquals("北京\n上海\n广州\n", AppHost.texts(cities));

        tap(settings.findViewById(R.id.refactor_city_button_ok));
        // OK writes the list back as names joined by commas, in the order shown.
        assertEquals("北京,上海,广州", GreenTravelOlApp.sharedPreferences.getString("myCity", null));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // As the framework does: the result goes to Main, which hands it to the embedded hub.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, ReflectionHelpers.getField(hub, "mEmbeddedID")),
                ClassParameter.from(int.class, 765), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        // After the result, the hub reloads its page through callbackInitTrafficPage. The regex
        // expects two numbers, then the three cities' codes joined by underscores with 上海's
        // 101020100 second, then one more string.
        WebView page = hub.findViewById(R.id.refactor_webview);
        AppHost.idle(1000);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches(
                "javascript:window\\.callbackInitTrafficPage\\('[-0-9.]+','[-0-9.]+','101010100_101020100_101280101','.*'\\);"));

        // The share button only tells the page to refresh.
        tap(hub.findViewById(R.id.refactor_traffic_button_share));
        assertEquals("javascript:window.callbackRefresh();", shadowOf(page).getLastLoadedUrl());
    }

    /** J10: a city's delete button deletes it, but the last city has none and stays. */
    @Test
    public void cityDeleteKeepsOne() throws Exception {
        AppHost.up();
        GreenTravelOlApp.sharedPreferences.edit().putString("myCity", "北京,上海").commit();
        // Opens the settings screen directly, with the two saved cities.
        TrafficCitySettingActivity settings = (TrafficCitySettingActivity) open(
                new Intent(RuntimeEnvironment.getApplication(), TrafficCitySettingActivity.class));
        ListView cities = settings.findViewById(R.id.refactor_listview_setting);
        // Clicking a row reveals that row's delete button.
        clickRow(cities, 0);
        View del = cities.getChildAt(0).findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        AppHost.idle(100);
        assertEquals("上海\n", AppHost.texts(cities));
        clickRow(cities, 0);
        // With one city left, its delete button stays invisible, so the list cannot be emptied
        // from here.
        assertEquals(View.INVISIBLE, cities.getChildAt(0).findViewById(R.id.btn_del).getVisibility());
        tap(settings.findViewById(R.id.refactor_city_button_ok));
        assertEquals("上海", GreenTravelOlApp.sharedPreferences.getString("myCity", null));
    }

    /** J12: the server's Weibo page, pages 1..10 with the messages at both ends. */
    @Test
    public void weiboPages() throws Exception {
        AppHost.up();
        WeiboActivity weibo = (WeiboActivity) open(new Intent(RuntimeEnvironment.getApplication(), WeiboActivity.class));
        WebView page = weibo.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // Page 1 loads straight from the server with all provinces, cities and types.
        assertEquals("http://api.roadinfo.example:8091/WeiboService/weibo2?province=all&city=all&type=all&&pageno=1", url);
        // get fetches the same URL over HTTP, so the server's page itself is checked: 3 posts,
        // page 1 of 4.
        String body = get(url);
        assertEquals(3, count(body, "class=\"post\""));
        assertTrue(body, body.contains("第1页，共4页"));

        // The app's pager runs from 1 to 10, apart from the 4 pages the server reports, and
        // refuses with a toast to step outside that range.
        tap(weibo.findViewById(R.id.page_previous));
        assertEquals("当前已经是第一页！", ShadowToast.getTextOfLatestToast());
        tap(weibo.findViewById(R.id.page_next));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&&pageno=2"));
        assertEquals("2/10", ((TextView) weibo.findViewById(R.id.weibo_pagenum)).getText().toString());
        tap(weibo.findViewById(R.id.page_last));
        url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("&&pageno=10"));
        assertEquals("10/10", ((TextView) weibo.findViewById(R.id.weibo_pagenum)).getText().toString());
        // Page 10 lies beyond the server's pages, so the server sends its no-more message.
        assertTrue(get(url).contains("没有更多微博"));
        tap(weibo.findViewById(R.id.page_next));
        assertEquals("当前已经是最后一页！", ShadowToast.getTextOfLatestToast());
        tap(weibo.findViewById(R.id.page_first));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&&pageno=1"));
    }

    /** J12: settings -> cities / types (keep one, prefs weiboSel_city / weiboSel_type) -> back: the URL has the choice. */
    @Test
    public void weiboSettingsReachUrl() throws Exception {
        AppHost.up();
        // The controller is kept so that the screen can later be paused and resumed to pick up the
        // new settings.
        ActivityController<WeiboActivity> ctl = Robolectric.buildActivity(WeiboActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeiboActivity.class)).setup();
        WeiboActivity weibo = ctl.get();
        tap(weibo.findViewById(R.id.weibo_settting));
        MoreSettingIndexAndWBActivity more = (MoreSettingIndexAndWBActivity) open(nextStarted());

        tap(more.findViewById(R.id.weibo_city));
        Intent toCities = nextStarted();
        // nextStarted already took the first intent, so any second one would mean the tap opened
        // two screens.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // one tap, one screen
        assertEquals("city", toCities.getStringExtra("cityName"));
        SettingIndexAndWBMoreActivity cities = (SettingIndexAndWBMoreActivity) open(toCities);
        ListView list = cities.findViewById(R.id.list_city_area);
        // With no weiboSel_city saved, all 4 cities start ticked.
        assertEquals(4, ticked(list).size()); // nothing saved: all ticked
        for (int i : new int[]{0, 1, 3}) clickRow(list, i); // untick 北京, 上海, 深圳
        clickRow(list, 2); // 广州 is the last one
        // Unticking the last ticked city is refused with a toast, and the city stays ticked. The
        // choice is saved at once, before any OK.
        assertEquals("请至少选择一项！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("广州"), ticked(list));
        assertEquals("广州", GreenTravelOlApp.sharedPreferences.getString("weiboSel_city", null));

        tap(more.findViewById(R.id.weibo_type));
        SettingIndexAndWBMoreActivity types = (SettingIndexAndWBMoreActivity) open(nextStarted());
        ListView typeList = types.findViewById(R.id.list_city_area);
        clickRow(typeList, 1); // untick 公安
        tap(types.findViewById(R.id.more_setting_index_ok));
        // After unticking one type, 7 remain, saved joined by a comma and a space.
        assertEquals(7, GreenTravelOlApp.sharedPreferences.getString("weiboSel_type", null).split(", ").length);

        // Pausing and resuming reloads the page with the saved choice: province and city as
        // guangdong and guangzhou, and the types joined by commas.
        ctl.pause().resume();
        Uri url = Uri.parse(shadowOf((WebView) weibo.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("guangdong", url.getQueryParameter("province"));
        assertEquals("guangzhou", url.getQueryParameter("city"));
        assertEquals(new HashSet<String>(Arrays.asList("transport", "media", "meteoro", "rail", "air", "subway", "tour")),
                new HashSet<String>(Arrays.asList(url.getQueryParameter("type").split(","))));
        // The server filters by this query and returns 2 posts, from 广州交警 and 白云机场.
        String body = get(url.toString());
        assertEquals(2, count(body, "class=\"post\""));
        assertTrue(body.contains("广州交警") && body.contains("白云机场"));
    }

    /** J13: news page (bridge inforSetting) -> city setting (pref info_setting_city) -> the page gets the city. */
    @Test
    public void newsCitySetting() throws Exception {
        AppHost.up();
        ActivityController<InformationActivity> ctl = Robolectric.buildActivity(InformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)).setup();
        WebView page = ctl.get().findViewById(R.id.index_webview_test);
        assertEquals("file:///android_asset/informationIndex.html", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("inforSetting");
        // setInit answers in the form city|second part; with no info_setting_city saved, it gives
        // beijing|null.
        assertEquals("beijing|null", call(bridge, "setInit"));

        call(bridge, "setting");
        InformationCitySettingActivity setting = (InformationCitySettingActivity) open(nextStarted());
        // 北京's marker is shown by default.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.info_butn_bj).getVisibility());
        setting.findViewById(R.id.info_city_gz).performClick();
        tap(setting.findViewById(R.id.info_back)); // back drops the choice
        assertEquals(null, GreenTravelOlApp.sharedPreferences.getString("info_setting_city", null));

        call(bridge, "setting");
        setting = (InformationCitySettingActivity) open(nextStarted());
        setting.findViewById(R.id.info_city_sh).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.info_butn_sh).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.info_butn_bj).getVisibility());
        // Confirming saves the chosen city and closes the setting screen.
        tap(setting.findViewById(R.id.info_set));
        assertTrue(setting.isFinishing());
        assertEquals("shanghai", GreenTravelOlApp.sharedPreferences.getString("info_setting_city", null));

        ctl.pause().resume();
        // The same bridge object, after the resume, now reports the saved city.
        assertEquals("shanghai|null", call(bridge, "setInit"));
        // gotoPrePage finishes the news screen.
        call(bridge, "gotoPrePage");
        assertTrue(ctl.get().isFinishing());
    }

    /** J14: the survey screen shows the first image of assets/activity/. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void surveyShowsFirstActivityImage() throws Exception {
        AppHost.up();
        CellMarketActivityDetails survey = (CellMarketActivityDetails) open(
                new Intent(RuntimeEnvironment.getApplication(), CellMarketActivityDetails.class));
        Bitmap shown = ((BitmapDrawable) ((ImageView) survey.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // AssetManager.list gives the names under activity/, and the first name it returns is the
        // image expected.
        String first = RuntimeEnvironment.getApplication().getAssets().list("activity")[0];
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("activity/" + first)) {
            // sameAs compares the two bitmaps' dimensions, configuration and pixels.
            assertTrue(shown.sameAs(BitmapFactory.decodeStream(in)));
        }
        assertEquals("活动详情", ((TextView) survey.findViewById(R.id.title_textView)).getText().toString());
    }

    // --- helpers ---

    private static RefactorTrafficActivity findTab(Main main) {
        // Bottom button 3 is the 发现 tab; the idle lets Main's local activity manager bring the hub
        // up before it is read.
        main.findViewById(R.id.refactor_bottombar_layout3).performClick();
        AppHost.idle(500);
        return (RefactorTrafficActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // The short idle lets work the new screen posted to the main looper run before the caller
        // inspects it.
        Activity a = AppHost.open(intent);
        AppHost.idle(100);
        return a;
    }

    /** Bridge calls hand their work to the main thread from a new thread. */
    private static void until(BooleanSupplier done) throws Exception {
        // Checks once before any sleep, then up to 100 more times about 20 ms apart, so a
        // condition has roughly two seconds to become true before the assertion fails.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 100 && !ok; i++) {
            Thread.sleep(20);
            AppHost.idle(0);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // removes the intent it returns, so each call consumes one.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A finger down and up on the middle of v, dispatched from the window's root as the system does. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Finds the centre of v in window coordinates; a view at (100, 400) of size 200×80 gives
        // (200, 440). Dispatching at the root runs the layout's hit testing and touch handling,
        // unlike performClick.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = System.currentTimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(100);
    }

    private static void clickRow(ListView list, int position) {
        // The list's children are only the visible rows, so the position is turned into a child
        // index. The row must be laid out, or getChildAt returns null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppHost.idle(100);
    }

    private static List<String> items(ListView list) {
        List<String> l = new ArrayList<String>();
        // Casts each adapter item to String.
        for (int i = 0; i < list.getAdapter().getCount(); i++) l.add((String) list.getAdapter().getItem(i));
        return l;
    }

    private static List<String> ticked(ListView list) {
        List<String> l = new ArrayList<String>();
        // Reads only laid-out rows; a row counts as ticked when its iv_current_city mark is
        // visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_current_city).getVisibility() == View.VISIBLE)
                l.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_city_name)).getText().toString());
        }
        return l;
    }

    private static String asset(String path) throws Exception {
        try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(path), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private static String get(String url) throws Exception {
        // Reads the reply body from the server over a plain URL connection, as UTF-8.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static int count(String s, String part) {
        // A limit of -1 keeps trailing empty pieces, so the count is the number of pieces minus
        // one. For example, "a<x>b<x>" split on <x> gives 3 pieces, which means 2 occurrences.
        return s.split(Pattern.quote(part), -1).length - 1;
    }
}
