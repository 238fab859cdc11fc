/*
 * Exercises the 路况 tab and the screens it opens: the sketch-map WebView page and the objects it
 * exposes to JavaScript, city selection, the followed-routes list and route picker, and sharing.
 * Each test starts the app with launchTrafficTab, which keeps the Main controller in mc. That lets
 * results be routed back into the embedded page, and lets Main be paused or resumed around child
 * screens. Robolectric records started intents without launching them, so child activities are
 * built by hand from those intents. Page state held in static fields is reset before every test.
 * The helpers read list rows, tap rows by their text and send raw touches.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.bridge;
import static rocket.travel.hmi.AppHost.call;
import static rocket.travel.hmi.AppHost.label;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 路况 tab: J02 sketch-map page, J03 city change, J04 followed routes, J05 share. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTabTest {
    /**
     * Set by launchTrafficTab; toPage, idleUntilStarted and the lifecycle steps in the tests all
     * act on this Main.
     */
    private ActivityController<Main> mc;

    @Before
    public void freshProcess() throws Exception {
        // Robolectric keeps statics between tests; a freshly started app has these empty.
        TransfromIndexNewActivity.myCityArray = new JSONArray();
        // Both flags start false, so any reload or route change a test sees comes from its own
        // steps.
        TransfromIndexNewActivity.needReload = false;
        TransformFavoritesNewActivity.routeList = new ArrayList<TransformFavoritesNewActivity.RouteItem>();
        TransformFavoritesNewActivity.mIsRouteChanged = false;
        // mLastStr is private in UIActivity, so it is reached by reflection; without the reset, a
        // toast text left over from an earlier test could hide the same text here.
        java.lang.reflect.Field last = rocket.travel.hmi.base.UIActivity.class.getDeclaredField("mLastStr");
        last.setAccessible(true);
        last.set(null, ""); // the toast throttle
    }

    // J02: the page loads transfromIndex.html and its bridge hands it the current city's followed routes.
    @Test
    public void pageBridgeGivesFollowedRoutesOfCurrentCity() throws Exception {
        TransfromIndexNewActivity page = launchTrafficTab();
        // The city label carries the city name followed by one extra character.
        assertEquals("北京\ufe40", label(page));
        WebView wv = page.findViewById(R.id.index_webview_test);
        assertEquals("file:///android_asset/transfromIndex.html", shadowOf(wv).getLastLoadedUrl());
        // bridge fetches the object the page registered as initTransfrom, and call invokes its
        // initmethod. That method returns the page's start parameters as a JSON string: the
        // current city's followed routes in area, the position, and isLocal.
        JSONObject p = JSON.parseObject((String) call(bridge(page, "initTransfrom"), "initmethod"));
        assertEquals(JSON.parseArray("[{\"city\":\"北京\",\"city_code\":\"110000\",\"route_id\":\"0010_103_001\",\"route_name\":\"全市路况\",\"timep\":\"\"}]"),
                p.getJSONArray("area"));
        assertEquals(116.397, p.getDoubleValue("lon"), 1e-9);
        // isLocal is 1 because the current city is the device's city; the 上海 case in the next test
        // gives 0.
        assertEquals("1", p.getString("isLocal"));
        // one default list per city of assets/city/citylist.xml, saved once
        assertEquals(33, JSON.parseArray(GreenTravelOlApp.sharedPreferences.getString("myCityList4.1.3", null)).size());
        // The 33 saved lists match the 33 rows CitySelectActivity shows in the next test.
        assertEquals("北京", GreenTravelOlApp.sharedPreferences.getString("myCurrentCity", null));
    }

    // J03: city label -> CitySelectActivity -> result 20 -> saved and reloaded for that city; kept on the next start.
    @Test
    public void cityLabelChangesCurrentCity() throws Exception {
        TransfromIndexNewActivity page = launchTrafficTab();
        page.findViewById(R.id.refactor_traffic_label_city).performClick();
        // The label click starts CitySelectActivity for a result; the recorded intent is used to
        // build that screen separately.
        Intent select = shadowOf(mc.get()).getNextStartedActivityForResult().intent;
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, select).setup().get();
        ListView lv = cities.findViewById(R.id.refactor_city_listview);
        assertEquals(33, lv.getCount());
        tapRow(lv, "上海");
        // Tapping a city finishes the selector with result code 20, the same code toPage delivers
        // below.
        assertEquals(20, shadowOf(cities).getResultCode());
        WebView wv = page.findViewById(R.id.index_webview_test);
        // The reload count is read before the result arrives, so the check can require exactly one
        // more reload.
        int reloads = shadowOf(wv).getReloadInvocations();
        // Request code 1 and the selector's result intent reach the embedded page through Main,
        // the way a phone delivers them.
        toPage(1, 20, shadowOf(cities).getResultIntent());

        assertEquals("上海\ufe40", label(page));
        assertEquals(reloads + 1, shadowOf(wv).getReloadInvocations());
        JSONObject p = JSON.parseObject((String) call(bridge(page, "initTransfrom"), "initmethod"));
        assertEquals("0021_103_001", p.getJSONArray("area").getJSONObject(0).getString("route_id"));
        assertEquals("0", p.getString("isLocal")); // the device is in 北京市
        assertEquals("上海", GreenTravelOlApp.sharedPreferences.getString("myCurrentCity", null));

        // Destroying Main and launching again shows that the choice was saved in myCurrentCity and
        // is not only held in memory.
        mc.pause().stop().destroy();
        assertEquals("上海\ufe40", label(launchTrafficTab()));
    }

    // J04: setting button -> favourites (cityID) -> add in TransformListActivity -> delete -> back reloads the page.
    @Test
    public void settingButtonAddsAndDeletesFollowedRoutes() throws Exception {
        TransfromIndexNewActivity page = launchTrafficTab();
        page.findViewById(R.id.refactor_traffic_button_setting).performClick();
        Intent favIntent = shadowOf(mc.get()).getNextStartedActivity();
        assertEquals(1, favIntent.getIntExtra("cityID", 0)); // 北京, the first city of citylist.xml
        // Main is paused before the child screen is set up, as it is when a child comes to the
        // front; mc.resume at the end lets the page pick up the changed list.
        mc.pause();
        ActivityController<TransformFavoritesNewActivity> fc = Robolectric.buildActivity(TransformFavoritesNewActivity.class, favIntent).setup();
        ListView favs = fc.get().findViewById(R.id.MyListView);
        assertEquals(Arrays.asList("北京-全市路况"), rows(favs));

        fc.get().findViewById(R.id.transform_favorites_add).performClick();
        Intent listIntent = shadowOf(fc.get()).getNextStartedActivity();
        // The favourites screen is paused while the picker runs; the rows checked after fc.resume
        // show the routes added in the picker.
        fc.pause();
        TransformListActivity list = Robolectric.buildActivity(TransformListActivity.class, listIntent).setup().get();
        ListView routes = list.findViewById(R.id.list_all_routes);
        tapRow(routes, "二环内");
        tapRow(routes, "北京站");
        // The back control is driven by a down and up touch pair from touch, not by performClick.
        touch(list.findViewById(R.id.transform_list_back));
        assertTrue(list.isFinishing());

        fc.resume();
        assertEquals(Arrays.asList("北京-全市路况", "北京-二环内", "北京-北京站"), rows(favs));
        // Tapping a row shows its delete button; deleting row 0 removes 全市路况 and keeps the two
        // added routes in their order.
        shadowOf(favs).performItemClick(0);
        View del = favs.getChildAt(0).findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        assertEquals(Arrays.asList("北京-二环内", "北京-北京站"), rows(favs));
        // OK finishes the favourites screen, and the list saved under myCityList4.1.3 then
        // includes the new route id.
        fc.get().findViewById(R.id.transform_favorites_ok).performClick();
        assertTrue(fc.get().isFinishing());

        mc.resume();
        // After Main resumes, initmethod reports only the two routes that are left, without the
        // timep field that the default entry carried.
        JSONArray area = JSON.parseObject((String) call(bridge(page, "initTransfrom"), "initmethod")).getJSONArray("area");
        assertEquals(JSON.parseArray("[{\"city\":\"北京\",\"city_code\":\"110000\",\"route_id\":\"0010_102_001\",\"route_name\":\"二环内\"},"
                + "{\"city\":\"北京\",\"city_code\":\"110000\",\"route_id\":\"0010_104_001\",\"route_name\":\"北京站\"}]"), area);
        assertTrue(GreenTravelOlApp.sharedPreferences.getString("myCityList4.1.3", "").contains("0010_104_001"));
    }

    // J04: the page's own goFavorite() opens the favourites of the city shown, as the setting button does.
    @Test
    public void pageGoFavoriteOpensFollowedRoutesOfItsCity() throws Exception {
        TransfromIndexNewActivity page = launchTrafficTab();
        page.findViewById(R.id.refactor_traffic_label_city).performClick();
        assertNotNull(shadowOf(mc.get()).getNextStartedActivityForResult()); // CitySelectActivity, answered here:
        // The city is changed by handing the page a result intent with areaName directly; the
        // selector screen itself is never built.
        toPage(1, 20, new Intent().putExtra("areaName", "广州"));
        // goFavorite is called the way the page's JavaScript would call it.
        call(bridge(page, "initTransfrom"), "goFavorite");
        Intent favIntent = shadowOf(mc.get()).getNextStartedActivity();
        assertEquals(23, favIntent.getIntExtra("cityID", 0)); // ids: 北京 1 (routes 2-12), 上海 13 (14-22), 广州 23
        TransformFavoritesNewActivity favs = Robolectric.buildActivity(TransformFavoritesNewActivity.class, favIntent).setup().get();
        assertEquals(Arrays.asList("广州-全市路况"), rows((ListView) favs.findViewById(R.id.MyListView)));
    }

    // J04: routes grouped by first letter, the type buttons of the city's types filter them.
    @Test
    public void routeListGroupsByLetterAndFiltersByType() throws Exception {
        launchTrafficTab();
        // launchTrafficTab only provides the app state; the route list is opened directly with
        // cityCode 1.
        TransformListActivity list = Robolectric.buildActivity(TransformListActivity.class,
                new Intent().putExtra("cityCode", 1)).setup().get();
        ListView routes = list.findViewById(R.id.list_all_routes);
        // Rows mix section headers, a single letter or #, with the route names under them. rows
        // reads the first non-button text of each row, so headers and routes come out as one list.
        assertEquals(Arrays.asList("#", "CBD", "B", "北京站", "北京西站", "C", "长安街", "E", "二环内", "二环路",
                "J", "京藏高速", "Q", "全市路况", "S", "三环路", "首都机场", "Z", "中关村"), rows(routes));
        assertEquals("区域", ((TextView) list.findViewById(R.id.type_btn1)).getText().toString());
        assertEquals("街道", ((TextView) list.findViewById(R.id.type_btn2)).getText().toString());
        assertEquals("火车站", ((TextView) list.findViewById(R.id.type_btn3)).getText().toString());
        // This city has three types, so the fourth type button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.type_btn4).getVisibility());

        touch(list.findViewById(R.id.type_btn1));
        // The list view is looked up again after the first filter; the second filter is then read
        // through that same reference.
        routes = list.findViewById(R.id.list_all_routes);
        assertEquals(Arrays.asList("#", "CBD", "E", "二环内", "Q", "全市路况", "Z", "中关村"), rows(routes));
        touch(list.findViewById(R.id.type_btn3));
        assertEquals(Arrays.asList("B", "北京站", "北京西站", "S", "首都机场"), rows(routes));
    }

    // J04: a tap toggles a route; the last one stays; no more than 8.
    @Test
    public void routeListTogglesKeepsOneAndStopsAtEight() throws Exception {
        launchTrafficTab();
        TransformListActivity list = Robolectric.buildActivity(TransformListActivity.class,
                new Intent().putExtra("cityCode", 1)).setup().get();
        ListView routes = list.findViewById(R.id.list_all_routes);
        // 全市路况 is the only followed route at this point, so tapping it would leave none; the
        // picker refuses with a toast and routeList keeps its one entry.
        tapRow(routes, "全市路况");
        assertEquals("请最少保留一张简图", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TransformFavoritesNewActivity.routeList.size());

        // Seven more taps bring routeList to its limit of 8.
        for (String name : new String[]{"CBD", "北京站", "北京西站", "长安街", "二环内", "二环路", "京藏高速"}) {
            tapRow(routes, name);
        }
        assertEquals(8, TransformFavoritesNewActivity.routeList.size());
        // A ninth route is refused: the toast appears and the row's tick stays hidden.
        tapRow(routes, "三环路");
        assertEquals("超出条数限制，请先删除", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rowView(routes, "三环路").findViewById(R.id.iv_current_rounte).getVisibility());

        // Untapping CBD frees a slot, so 三环路 can then be added, and it lands at the end, index 7.
        tapRow(routes, "CBD");
        assertEquals(7, TransformFavoritesNewActivity.routeList.size());
        tapRow(routes, "三环路");
        assertEquals("0010_101_003", TransformFavoritesNewActivity.routeList.get(7).route_id);
    }

    // J04: with one followed route the favourites screen offers no delete.
    @Test
    public void favouritesKeepTheLastRoute() throws Exception {
        launchTrafficTab();
        // Opened directly with cityID 1, where 全市路况 is the only followed route, so tapping its row
        // leaves the delete button invisible.
        TransformFavoritesNewActivity favs = Robolectric.buildActivity(TransformFavoritesNewActivity.class,
                new Intent().putExtra("cityID", 1)).setup().get();
        ListView lv = favs.findViewById(R.id.MyListView);
        shadowOf(lv).performItemClick(0);
        assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.btn_del).getVisibility());
        assertEquals(1, TransformFavoritesNewActivity.routeList.size());
    }

    // J04: TransfromCityActivity's grid opens the route list of the tapped city.
    @Test
    public void cityGridOpensRouteListOfCity() throws Exception {
        launchTrafficTab();
        TransfromCityActivity grid = Robolectric.buildActivity(TransfromCityActivity.class).setup().get();
        ListView lv = grid.findViewById(R.id.transfrom_city_list);
        // populateItems makes the ListView create its row views, so the child at index 0 exists;
        // each row holds several cities, and city_2 of the first row is 上海.
        shadowOf(lv).populateItems();
        TextView shanghai = lv.getChildAt(0).findViewById(R.id.city_2);
        assertEquals("上海", shanghai.getText().toString());
        shanghai.performClick();
        Intent listIntent = shadowOf(grid).getNextStartedActivity();
        // The grid passes 上海's id 13 as cityCode and finishes itself.
        assertEquals(13, listIntent.getIntExtra("cityCode", 0));
        assertTrue(grid.isFinishing());
        TransformListActivity list = Robolectric.buildActivity(TransformListActivity.class, listIntent).setup().get();
        assertEquals(Arrays.asList("C", "重庆南路", "N", "南北高架路", "内环内", "P", "浦东新区", "Q", "全市路况",
                "S", "上海虹桥站", "上海站", "Y", "延安高架路", "Z", "中环路"), rows((ListView) list.findViewById(R.id.list_all_routes)));
    }

    // 发现 tab: gotoSigraPage starts this screen with the chosen city's route, which goes first on the page.
    @Test
    public void findTabSketchMapPutsChosenRouteFirst() throws Exception {
        launchTrafficTab();
        mc.get().findViewById(R.id.refactor_bottombar_layout3).performClick();
        Activity find = mc.get().getLocalActivityManager().getCurrentActivity();
        Object js = bridge(find, "JSAndroidBridge");
        // The page changes its label asynchronously after setCurrentCity. The loop waits up to 50
        // rounds, each a real 10 ms sleep followed by looper idle, until the label reads 上海.
        call(js, "setCurrentCity", "101020100");
        for (int i = 0; i < 50 && !label(find).equals("上海"); i++) {
            SystemClock.sleep(10);
            AppHost.idle(10);
        }
        // The argument is a comma-separated city code, route id and route name.
        call(js, "gotoSigraPage", "310000,0021_102_002,浦东新区");
        // The started intent is not recorded immediately, so the test polls until Main has one.
        idleUntilStarted();
        Intent sigra = shadowOf(mc.get()).getNextStartedActivity();
        assertEquals("上海", sigra.getStringExtra("citynameFromRefactor"));
        TransfromIndexNewActivity page = Robolectric.buildActivity(TransfromIndexNewActivity.class, sigra).setup().get();
        JSONArray area = JSON.parseObject((String) call(bridge(page, "initTransfrom"), "initmethod")).getJSONArray("area");
        // The chosen route comes first, ahead of 北京's default route, and routeList begins with it
        // as well.
        assertEquals(2, area.size());
        assertEquals(JSON.parseObject("{\"city\":\"上海\",\"city_code\":\"310000\",\"route_id\":\"0021_102_002\",\"route_name\":\"浦东新区\"}"),
                area.getJSONObject(0));
        assertEquals("0010_103_001", area.getJSONObject(1).getString("route_id"));
        assertEquals("0021_102_002", TransformFavoritesNewActivity.routeList.get(0).route_id);
    }

    // J05: share button -> wait dialog -> 1 s later the saved icon and text go to OnekeyShare; done -> 路况 tab rebuilt.
    @Test
    public void shareButtonSharesSavedIcon() throws Exception {
        TransfromIndexNewActivity page = launchTrafficTab();
        File icon = new File(Main.getIconPath() + "icon_search_black.png");
        // The icon is deleted first, so finding it afterwards proves the share step wrote it.
        icon.delete();
        page.findViewById(R.id.refactor_share).performClick();
        // A click shows the wait dialog kept in UIActivity.dialog; one second later the toast has
        // appeared and the field is back to null.
        assertTrue(rocket.travel.hmi.base.UIActivity.dialog.isShowing());
        AppHost.idle(1000);
        assertEquals("正在分享，请稍后...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, rocket.travel.hmi.base.UIActivity.dialog);
        assertTrue(icon.length() > 0); // assets/images/traffic_Icon.jpg saved by CommonUtil.saveMyBitmap

        // The platform chooser is an AlertDialog with three items. Choosing the first completes
        // the share, and the done callback sets Main.selectedIndex to 0 and puts a new page in
        // place of the old 路况 page.
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("TencentWeibo", "QZone", "WechatMoments"), texts(shadowOf(platforms).getItems()));
        shadowOf(platforms).clickOnItem(0);
        AppHost.idle(100);
        assertEquals(0, Main.selectedIndex);
        assertNotSame(page, mc.get().getLocalActivityManager().getCurrentActivity());
    }

    // J05: the page's share.shareMethod shares the route the page last sent through sendCityName.
    @Test
    public void pageShareCarriesRouteSentByPage() throws Exception {
        TransfromIndexNewActivity page = launchTrafficTab();
        // sendCityName passes the city, the route name, the route id and the city code, in that
        // order; shareMethod then shares that route.
        call(bridge(page, "initTransfrom"), "sendCityName", "北京,全市路况,0010_103_001,110000");
        call(bridge(page, "share"), "shareMethod", "北京-全市路况");
        AppHost.idle(10);
        // Item 2 is WechatMoments.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppHost.idle(10);
        // The share result is read from the first log entry under the tag sns, which must name the
        // route's image under its city code and the saved icon path.
        String done = ShadowLog.getLogsForTag("sns").get(0).msg;
        assertTrue(done, done.contains("img/110000/0010_103_001.png"));
        assertTrue(done, done.contains("imagePath=" + Main.getIconPath() + "icon_search_black.png"));
        assertTrue(done, done.contains("title=《绿色出行》")); // WechatMoments gets the text as title
    }

    // J05 on the 指数 tab: its share button shares and the done callback rebuilds the 指数 tab.
    @Test
    public void indexTabShares() throws Exception {
        launchTrafficTab();
        // Bar 2 opens the 指数 page. Its share shows the toast right away, item 1 picks QZone, and a
        // selectedIndex of 1 plus a new current activity show the tab was rebuilt.
        mc.get().findViewById(R.id.refactor_bottombar_layout2).performClick();
        Activity index = mc.get().getLocalActivityManager().getCurrentActivity();
        index.findViewById(R.id.refactor_index_share).performClick();
        assertEquals("正在分享，请稍后...", ShadowToast.getTextOfLatestToast());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.idle(100);
        assertEquals(1, Main.selectedIndex);
        assertNotSame(index, mc.get().getLocalActivityManager().getCurrentActivity());
    }

    // ---- helpers ----

    private TransfromIndexNewActivity launchTrafficTab() {
        mc = AppHost.launch();
        Activity page = mc.get().getLocalActivityManager().getCurrentActivity();
        // On a phone an embedded activity's getParent() is its ActivityGroup; Robolectric's shadow leaves it null.
        shadowOf(page).setParent(mc.get());
        return (TransfromIndexNewActivity) page;
    }

    /** Delivers a result to the embedded page as the phone does: by the child's id through the ActivityGroup. */
    private void toPage(int requestCode, int resultCode, Intent data) throws Exception {
        // dispatchActivityResult is not public, so it is looked up with its full parameter list
        // and invoked on Main. The first argument, refactor_traffic, is the embedded child's id
        // and tells the ActivityGroup which page gets the result; the caller is passed as null.
        Method d = ActivityGroup.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class,
                Intent.class, ComponentCaller.class, String.class);
        d.setAccessible(true);
        d.invoke(mc.get(), "refactor_traffic", requestCode, resultCode, data, null, "test");
    }

    private void idleUntilStarted() {
        // Polls at most 50 times, each a real 10 ms sleep plus 10 ms of looper idle, so about half
        // a second at most. It stops at the first recorded started intent without consuming it,
        // because peek leaves it for getNextStartedActivity.
        for (int i = 0; i < 50 && shadowOf(mc.get()).peekNextStartedActivity() == null; i++) {
            SystemClock.sleep(10);
            AppHost.idle(10);
        }
    }

    private static List<String> rows(ListView lv) {
        // populateItems creates the row views first; only rows that have child views are read, in
        // child order.
        shadowOf(lv).populateItems();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = findText(lv.getChildAt(i));
            // Each row must contain a TextView, or findText returns null and this line fails.
            out.add(tv.getText().toString());
        }
        return out;
    }

    private static TextView findText(View v) {
        // A row that is itself a TextView is used as is. Otherwise the first direct child that is
        // a TextView but not a Button is used, so a delete button never counts as a row's text;
        // deeper descendants are not searched.
        if (v instanceof TextView) return (TextView) v;
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View c = ((android.view.ViewGroup) v).getChildAt(i);
            if (c instanceof TextView && !(c instanceof android.widget.Button)) return (TextView) c;
        }
        return null;
    }

    private static View rowView(ListView lv, String text) {
        // The index into rows is also the child position, because rows reads the children in
        // order; a missing text fails the check with that text as the message.
        int i = rows(lv).indexOf(text);
        assertTrue(text, i >= 0);
        return lv.getChildAt(i);
    }

    private static void tapRow(ListView lv, String text) {
        int i = rows(lv).indexOf(text);
        assertTrue(text, i >= 0);
        shadowOf(lv).performItemClick(i);
    }

    private static void touch(View v) {
        // Both events share one down time; the up comes 50 ms later at point (1,1), a short tap
        // inside the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static List<String> texts(CharSequence[] items) {
        List<String> out = new ArrayList<String>();
        // Turns the dialog's CharSequence items into strings so they can be compared with a list.
        for (CharSequence c : items) out.add(c.toString());
        return out;
    }
}
