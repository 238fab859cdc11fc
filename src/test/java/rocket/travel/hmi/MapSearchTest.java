/*
 * Runs the map SDK's search calls end to end under Robolectric. Setup starts the app host, creates
 * and initialises the manager, and polls until a permission state arrives. It then registers a
 * reflective proxy that records every four-argument callback in calls. Each test issues a request,
 * keeps the returned id, and waits through await, which polls calls for that id while sleeping and
 * idling the host; ok also checks which callback answered and that its error flag is clear. JUnit
 * builds a new instance per test, so mgr, search and calls start fresh each time.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vallavia.cenmapsdk.android.GeoCircle;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.control.ICNMKGeneralListener;
import vallavia.cenmapsdk.android.search.*;
import vallavia.cenmapsdk.android.search.driver.*;
import vallavia.cenmapsdk.android.search.poi.*;

/** J33: the map SDK's searches (CNMKSearch) as a caller runs them, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
    /** An ICNMKSearchListener that ignores every result; a caller overrides the ones it wants. */
    static class Listener implements ICNMKSearchListener {
        /**
         * Every callback has the same shape: result, the id the request method returned, an error
         * flag and a message; the recording proxy in startManager relies on that four-argument
         * form.
         */
        public void onGetDriverRouteResult(CNMKDriveRouteResult r, int id, boolean err, String msg) {}
        public void onGetNewDriverRouteResult(CNMKNewDriveRouteResult r, int id, boolean err, String msg) {}
        public void onGetGeoCodingResult(CNMKGeocodingResult r, int id, boolean err, String msg) {}
        public void onGetReverseGeoCodingResult(CNMKReverseGeocodingResult r, int id, boolean err, String msg) {}
        public void onGetPoiResult(CNMKPoiResult r, int id, boolean err, String msg) {}
        public void onGetNewPoiResult(CNMKNewPoiResult r, int id, boolean err, String msg) {}
        public void onGetCityResult(CNMKCityResult r, int id, boolean err, String msg) {}
        public void onGetPOIAroundResult(CNMKPOIAroundResult r, int id, boolean err, String msg) {}
        public void onGetCategorySearchResult(CNMKCategoryResult r, int id, boolean err, String msg) {}
        public void onGetEncryptionResult(CNMKEncryptionResult r, int id, boolean err, String msg) {}
        public void onGetStepWalkResult(CNMKStepWalkResult r, int id, boolean err, String msg) {}
        public void onGetAdminResult(CNMKAdminResult r, int id, boolean err, String msg) {}
        public void onGetTransitCityResult(CNMKCityResult r, int id, boolean err, String msg) {}
    }

    /**
     * Created in startManager and destroyed in stopManager, so no manager outlives a test.
     */
    private CNMKAPImgr mgr;
    /**
     * Each request method on it returns an id; await matches callbacks by that id, and a value of
     * 100 or less means the request was not sent.
     */
    private CNMKSearch search;
    /** Every callback that reached the listener: {method, result, id, error, message}. */
    private final List<Object[]> calls = new ArrayList<Object[]>();

    /**
     * Order matters: host first, then manager and logon, then the listener, so every search issued
     * by a test runs after logon.
     */
    @Before
    public void startManager() throws InterruptedException {
        // AppHost.up runs before the manager is created; the polling loops below rely on
        // AppHost.idle to run work queued on the main looper.
        AppHost.up();
        // One-element array, so the anonymous listener can write the state back; -1 means no
        // permission callback yet, and any state of zero or more ends the wait.
        final int[] permission = {-1};
        mgr = CNMKAPImgr.createMgr(RuntimeEnvironment.getApplication());
        mgr.init("test-key", new ICNMKGeneralListener() {
            public void onGetNetworkState(int state) {}
            public void onGetPermissionState(int state) { permission[0] = state; }
        });
        // Waits at most 400 rounds of 25 ms, about 10 s, then carries on without failing; a search
        // sent before logon is then caught by await's id check.
        for (int i = 0; i < 400 && permission[0] < 0; i++) { // searches answer -1 until logged on
            Thread.sleep(25);
            AppHost.idle(0);
        }
        search = mgr.getSearcher();
        // A dynamic proxy records callbacks without overriding each method. The handler returns
        // null, which suits the void callbacks.
        search.regListener((ICNMKSearchListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICNMKSearchListener.class}, (p, m, a) -> {
                    // Only four-argument calls are kept, which passes over Object methods such as
                    // toString with no arguments. Entries are {name, result, id, error, message}:
                    // index 2 holds the boxed id, 3 the Boolean error flag, 4 the message.
                    if (a != null && a.length == 4) calls.add(new Object[] {m.getName(), a[0], a[1], a[2], a[3]});
                    return null;
                }));
    }

    @After
    public void stopManager() {
        // Destroying the manager after each test keeps one test's searches from answering into the
        // next test's calls list.
        mgr.destroy();
    }

    /** The callback for search id, after letting the worker and the main looper run. */
    private Object[] await(int id) throws InterruptedException {
        // Fails at once on an id of 100 or less, such as -1 before logon or 3 without network,
        // instead of waiting 10 s for an answer that never comes.
        assertTrue("search id " + id, id > 100);
        // Each of the up to 400 rounds scans every recorded call, then sleeps so the SDK's worker
        // can answer and idles the host so callbacks posted to the main looper are delivered.
        for (int i = 0; i < 400; i++) {
            // c[2] is a boxed Integer, so equals compares it by value with the autoboxed id; the
            // first matching entry is returned.
            for (Object[] c : calls) if (c[2].equals(id)) return c;
            Thread.sleep(25);
            AppHost.idle(0);
        }
        // fail throws, so the return after it is only there for the compiler.
        fail("no answer to search " + id);
        return null;
    }

    /** The result of a search that must succeed, delivered to the callback named. */
    @SuppressWarnings("unchecked")
    private <T> T ok(String callback, int id) throws InterruptedException {
        Object[] c = await(id);
        // Checks which callback the SDK chose, e.g. a driving search must arrive on
        // onGetDriverRouteResult rather than onGetNewDriverRouteResult.
        assertEquals(callback, c[0]);
        assertFalse("error: " + c[4], (Boolean) c[3]);
        // Unchecked cast: T comes from the assignment target or a type witness such as
        // this.<CNMKDriveRouteResult>ok, so a wrong type surfaces as ClassCastException where the
        // result is used.
        return (T) c[1];
    }

    private static CNMKPlanNode node(double lat, double lon) {
        // Coordinates are given latitude first throughout these tests, matching GeoPoint's
        // argument order.
        return new CNMKPlanNode(new GeoPoint(lat, lon));
    }

    /**
     * Compares in degrees with a tolerance of 1e-5, about a metre of latitude, so small rounding
     * in the returned coordinates still passes.
     */
    private static void near(double lat, double lon, GeoPoint p) {
        assertEquals(lat, p.getLatitudeD(), 1e-5);
        assertEquals(lon, p.getLongitudeD(), 1e-5);
    }

    /**
     * Keeps result order, so tests can compare whole lists and check which entry comes first.
     */
    private static List<String> names(List<CNMKPoiInfo> pois) {
        List<String> l = new ArrayList<String>();
        for (CNMKPoiInfo p : pois) l.add(p.getName());
        return l;
    }

    /** The README's caller example: POI search and driving route, printed as they arrive. */
    @Test
    public void readmeExample() throws Exception {
        // The results are still read through calls, so this test needs the proxy registered in
        // setup to keep receiving callbacks next to this listener.
        search.regListener(new Listener() {
            @Override
            public void onGetPoiResult(CNMKPoiResult r, int id, boolean err, String msg) {
                for (CNMKPoiInfo p : r.getPois()) System.out.println(p.getName() + " " + p.getAddress());
            }

            @Override
            public void onGetDriverRouteResult(CNMKDriveRouteResult r, int id, boolean err, String msg) {
                CNMKRoute route = r.getRoute(0);
                System.out.println(route.getDistsum().getValue() + " " + route.getDistsum().getUnit() + ", "
                        + route.getStepList().get(0).getGuideContent());
            }
        });
        CNMKPoiKeyReqParam poi = new CNMKPoiKeyReqParam();
        poi.setAdcode("110000");
        poi.setKey("北京站");
        // Both searches are sent before either is awaited; the answers may arrive in any order and
        // are matched to their requests by id alone.
        int poiId = search.poiSearch(poi);
        CNMKDriveRouteReqParam drive = new CNMKDriveRouteReqParam();
        drive.setStartPoint(new CNMKPlanNode(new GeoPoint(39.9025, 116.4272)));  // 北京站 (lat, lon)
        drive.setEndPoint(new CNMKPlanNode(new GeoPoint(39.8949, 116.3215)));    // 北京西站
        int routeId = search.drivingSearch(drive);

        CNMKPoiResult pois = ok("onGetPoiResult", poiId);
        assertEquals(Arrays.asList("北京站"), names(pois.getPois()));
        assertEquals("北京市东城区毛家湾胡同甲13号", pois.getPoi(0).getAddress());
        near(39.9025, 116.4272, pois.getPoi(0).getGeoPoint());
        // An explicit type witness is needed because getRoute is called on the result in the same
        // expression, where no assignment target fixes T.
        CNMKRoute route = this.<CNMKDriveRouteResult>ok("onGetDriverRouteResult", routeId).getRoute(0);
        assertEquals("km", route.getDistsum().getUnit());
        assertEquals(9.1, route.getDistsum().getValue(), 0.05); // the straight way, 9.07 km
        assertTrue(route.getDuration().getValue() > 0);
        CNMKDriveRouteInfo step = route.getStepList().get(0);
        assertEquals("长安街", step.getChiRoadName());
        assertEquals("西", step.getDir());
        // A step's coordinate list runs from the request's start to its end, so its first and last
        // entries must equal those two points.
        near(39.9025, 116.4272, step.getClist().get(0));
        near(39.8949, 116.3215, step.getClist().get(step.getClist().size() - 1));
    }

    @Test
    public void poiSearchGoesToNextPage() throws Exception {
        CNMKPoiKeyReqParam key = new CNMKPoiKeyReqParam();
        key.setAdcode("110000");
        key.setKey("北京");
        // Page size 2 keeps the first page short of the total, so a second page exists.
        key.setPageCount(2);
        CNMKPoiResult first = ok("onGetPoiResult", search.poiSearch(key));
        assertEquals(2, first.getPoiCount());
        assertTrue(first.getNumPois() > 2);
        // (n + 1) / 2 is the ceiling of n / 2 for pages of two: 5 POIs give 3 pages, 4 give 2.
        assertEquals((first.getNumPois() + 1) / 2, first.getNumPages());
        // goToPoiPage is given the earlier result rather than new parameters; page 2 is requested
        // and getPageIndex must echo it.
        CNMKPoiResult second = ok("onGetPoiResult", search.goToPoiPage(first, 2));
        assertEquals(2, second.getPageIndex());
        assertEquals(2, second.getPoiCount());
        // No name on page two may also appear on page one, so the pages do not overlap.
        for (String name : names(second.getPois())) assertFalse(name, names(first.getPois()).contains(name));
    }

    @Test
    public void poiSearchById() throws Exception {
        CNMKPoiIdReqParam byId = new CNMKPoiIdReqParam();
        byId.setPOIid("B003");
        CNMKPoiResult r = ok("onGetPoiResult", search.poiSearchById(byId));
        assertEquals(Arrays.asList("北京西站"), names(r.getPois()));
        assertEquals("B003", r.getPoi(0).getId());
    }

    @Test
    public void poiSearchInRect() throws Exception {
        CNMKPoiRectReqParam rect = new CNMKPoiRectReqParam();
        // Read as top and bottom latitude, then left and right longitude, matching the inclusive
        // bounds checked below: latitude 39.89 to 39.95, longitude 116.35 to 116.45.
        rect.setGeoRect(new GeoRect(39.95, 39.89, 116.35, 116.45));
        CNMKPoiResult r = ok("onGetPoiResult", search.poiSearchInRect(rect));
        // containsAll allows other POIs in the answer, but the loop still requires every one of
        // them to lie inside the rectangle.
        assertTrue(names(r.getPois()).containsAll(Arrays.asList("天安门", "北京站")));
        for (CNMKPoiInfo p : r.getPois()) {
            GeoPoint g = p.getGeoPoint();
            assertTrue(p.getName(), g.getLongitudeD() >= 116.35 && g.getLongitudeD() <= 116.45
                    && g.getLatitudeD() >= 39.89 && g.getLatitudeD() <= 39.95);
        }
    }

    @Test
    public void poiSearchInCircle() throws Exception {
        CNMKPoiCircleReqParam circle = new CNMKPoiCircleReqParam();
        // Radius in metres: with 3000, the station at 2.7 km is inside and the one at 6.5 km is
        // outside.
        circle.setCircle(new GeoCircle(39.908, 116.397, 3000));
        CNMKPoiResult r = ok("onGetPoiResult", search.poiSearchInCircle(circle));
        assertEquals("天安门", r.getPoi(0).getName()); // nearest first
        assertTrue(names(r.getPois()).contains("北京站"));     // 2.7 km
        assertFalse(names(r.getPois()).contains("北京西站"));  // 6.5 km
    }

    @Test
    public void poiAround() throws Exception {
        CNMKPoiAroundReqParam around = new CNMKPoiAroundReqParam();
        around.setGeoPoint(new GeoPoint(39.908, 116.397));
        // Asking for both kinds returns the road first, with type link and a three-point polyline,
        // then the POI with a single point.
        around.setSearchType("poi,road");
        List<CNMKPOIAroundInfo> l = this.<CNMKPOIAroundResult>ok("onGetPOIAroundResult", search.poiAround(around)).getPoiByAroundInfo();
        assertEquals("长安街", l.get(0).getName());
        assertEquals("link", l.get(0).getType());
        assertEquals(3, l.get(0).getGeoPointList().size());
        assertEquals("天安门", l.get(1).getName());
        near(39.9087, 116.3975, l.get(1).getGeoPoint());
        // Results are ordered by nondecreasing distance and stay within 1000 m.
        assertTrue(l.get(0).getDistance() <= l.get(1).getDistance() && l.get(1).getDistance() <= 1000);
    }

    @Test
    public void categoryLists() throws Exception {
        // Without a level the list holds every level, so the first level-1 type appears and the
        // count exceeds any single level's.
        CNMKCategoryResult all = ok("onGetCategorySearchResult", search.categoryListSearch());
        assertEquals("交通设施", all.getPoiTypes().get(0).getName());
        assertEquals(1, all.getPoiTypes().get(0).getLevel());
        CNMKCategoryResult level2 = ok("onGetCategorySearchResult", search.categoryListSearch(2));
        // Strictly fewer than the full list, and every entry is level 2, so the filter really
        // drops the other levels.
        assertTrue(level2.getTypeCount() > 0 && level2.getTypeCount() < all.getTypeCount());
        for (CNMKCategoryInfo t : level2.getPoiTypes()) assertEquals(t.getName(), 2, t.getLevel());
    }

    @Test
    public void cityAndSubCityLists() throws Exception {
        List<String> codes = new ArrayList<String>();
        // Code and name are joined so one list comparison checks both, in the server's order.
        for (CNMKCityInfo c : this.<CNMKCityResult>ok("onGetCityResult", search.cityListSearch()).getCitys()) codes.add(c.getCode() + c.getName());
        assertEquals(Arrays.asList("110000北京", "310000上海", "440100广州"), codes);
        List<CNMKCityInfo> districts = this.<CNMKCityResult>ok("onGetCityResult", search.subCityListSearch("110000", 0)).getCitys();
        assertEquals("东城区", districts.get(0).getName());
        // Every district returned must name the requested city code as its parent.
        for (CNMKCityInfo d : districts) assertEquals("110000", d.getParentcode());
    }

    @Test
    public void adminByPointRectAndCircle() throws Exception {
        CNMKadminByPointReqParam point = new CNMKadminByPointReqParam();
        point.setGeoPoint(new GeoPoint(39.95, 116.3));
        // With geometry requested the answer also carries the area outline, five entries here.
        point.setGeometry(1);
        CNMKAdminInfo beijing = this.<CNMKAdminResult>ok("onGetAdminResult", search.adminByPoint(point)).getAdminInfos().get(0);
        assertEquals("110000", beijing.getAdcode());
        assertEquals("010", beijing.getPhoneprefix());
        assertEquals(5, beijing.getGeometry().size());
        CNMKadminByRectReqParam rect = new CNMKadminByRectReqParam();
        rect.setGeoRect(new GeoRect(40.0, 23.0, 113.0, 117.0));   // 北京 down to 广州, west of 上海
        List<String> codes = new ArrayList<String>();
        for (CNMKAdminInfo a : this.<CNMKAdminResult>ok("onGetAdminResult", search.adminByRect(rect)).getAdminInfos()) codes.add(a.getAdcode());
        // Only these two codes, in this order: the third city lies east of the rectangle's right
        // edge.
        assertEquals(Arrays.asList("110000", "440100"), codes);
        CNMKadminByCircleReqParam circle = new CNMKadminByCircleReqParam();
        circle.setGeoCircle(new GeoCircle(31.0, 120.6, 30000));    // 30 km reaches 上海's edge
        assertEquals("上海", this.<CNMKAdminResult>ok("onGetAdminResult", search.adminByCircle(circle)).getAdminInfos().get(0).getAreaname());
    }

    @Test
    public void geocoding() throws Exception {
        CNMKGeocodingReqParam geo = new CNMKGeocodingReqParam();
        geo.setAddr("北京西站");
        // Geocoding may return several candidates; only the one named exactly as requested is
        // checked, and found makes sure it exists.
        boolean found = false;
        for (CNMKGeocodingInfo g : this.<CNMKGeocodingResult>ok("onGetGeoCodingResult", search.geocoding(geo)).getGeoCodeinfos()) {
            if (!g.getName().equals("北京西站")) continue;
            found = true;
            assertEquals("110000", g.getAdcode());
            near(39.8949, 116.3215, g.getGeoPoint());
        }
        assertTrue(found);
    }

    @Test
    public void reverseGeocoding() throws Exception {
        CNMKReverseGeocodingReqParam rev = new CNMKReverseGeocodingReqParam();
        rev.setGeoPoint(new GeoPoint(39.9027, 116.4270));
        rev.setRadius(1000);
        CNMKReverseGeocodingInfo r = this.<CNMKReverseGeocodingResult>ok("onGetReverseGeoCodingResult", search.reverseGeocoding(rev)).getReverseGeoCodeinfos().get(0);
        assertEquals("北京站", r.getRestname());
        assertEquals("长安街", r.getRoadname());
        assertEquals("110000", r.getAdcode());
        // Distance from the query point to the POI in metres, 30 with a tolerance of 10.
        assertEquals(30, r.getDistance(), 10);
    }

    @Test
    public void encryption() throws Exception {
        CNMKEncryptionReqParam enc = new CNMKEncryptionReqParam();
        // setPt takes an ArrayList, so the fixed-size Arrays.asList result is copied into one.
        enc.setPt(new ArrayList<GeoPoint>(Arrays.asList(new GeoPoint(39.908, 116.397), new GeoPoint(31.23, 121.473))));
        List<GeoPoint> pts = this.<CNMKEncryptionResult>ok("onGetEncryptionResult", search.entryption(enc)).getPt();
        assertEquals(2, pts.size());
        assertEquals(39.9094, pts.get(0).getLatitudeD(), 1e-4);  // GCJ-02 offset of 天安门
        assertEquals(116.4032, pts.get(0).getLongitudeD(), 1e-4);
        // Only the second point's latitude is checked, and with a looser tolerance of 1e-3.
        assertEquals(31.228, pts.get(1).getLatitudeD(), 1e-3);
    }

    /** Airport -> 北京站 -> 北京西站: each step carries its own road's name (the first, far from 长安街, has none). */
    @Test
    public void newDrivingRouteWithVia() throws Exception {
        CNMKNewDriveRouteReqParam drive = new CNMKNewDriveRouteReqParam();
        drive.setStartPoint(node(40.0799, 116.5871));
        drive.setViaPoint(node(39.9025, 116.4272));
        drive.setEndPoint(node(39.8949, 116.3215));
        CNMKNewRoute route = this.<CNMKNewDriveRouteResult>ok("onGetNewDriverRouteResult", search.newDrivingSearch(drive)).getRoutes().get(0);
        assertEquals("km", route.getDistsum().getUnit());
        List<CNMKNewDriveRouteInfo> steps = route.getmStepList();
        // One via point splits the route into two steps: start to via, then via to end.
        assertEquals(2, steps.size());
        assertEquals("无名道路", steps.get(0).getChiRoadName());
        assertEquals("长安街", steps.get(1).getChiRoadName());
        // The guide text starts with the road name followed by a semicolon.
        assertTrue(steps.get(1).getGuideContent().startsWith("长安街;"));
        float km = 0;
        // Step distances are in metres, hence the division by 1000, while the total is in km; the
        // sum must match within 0.1 km.
        for (CNMKNewDriveRouteInfo s : steps) km += s.getDist().getValue() / 1000;
        assertEquals(route.getDistsum().getValue(), km, 0.1);
        // The first step's jam segments start at the route's start point; each segment must begin
        // where the previous one ended, so they join without gaps, and each carries a level from 1
        // to 3.
        List<CNMKNewJamInfo> jams = steps.get(0).getRjam();
        near(40.0799, 116.5871, jams.get(0).getList().get(0));
        for (int i = 0; i < jams.size(); i++) {
            assertTrue(jams.get(i).getJam() >= 1 && jams.get(i).getJam() <= 3);
            if (i > 0) assertEquals(jams.get(i - 1).getList().get(jams.get(i - 1).getList().size() - 1), jams.get(i).getList().get(0));
        }
    }

    @Test
    public void stepWalk() throws Exception {
        CNMKStepWalkReqParam walk = new CNMKStepWalkReqParam();
        walk.setStartPoint(node(39.9025, 116.4272));   // 北京站
        walk.setEndPoint(node(39.9087, 116.3975));     // 天安门
        CNMKStepWalk route = this.<CNMKStepWalkResult>ok("onGetStepWalkResult", search.stepWalkSearch(walk)).getRoute(0);
        assertEquals("km", route.getDistsum().getUnit());
        // About 2.6 km in total, while each step reports its own distance in metres.
        assertEquals(2.6, route.getDistsum().getValue(), 0.05);
        CNMKStepWalkInfo step = route.getStepList().get(0);
        assertEquals("长安街", step.getChiRoadName());
        assertEquals("m", step.getDist().getUnit());
        near(39.9087, 116.3975, step.getClist().get(step.getClist().size() - 1));
    }

    @Test
    public void newPoiSearch() throws Exception {
        CNMKNewPoiKeyReqParam key = new CNMKNewPoiKeyReqParam();
        key.setKey("广场");
        CNMKNewPoiResult r = ok("onGetNewPoiResult", search.newpoiSearch(key));
        // Total equals the number returned, so all matches arrive in one answer.
        assertEquals(r.getTotal(), r.getmPois().size());
        assertEquals("人民广场", r.getmPois().get(0).getName()); // nearest to the SDK's fixed location first
        GeoPoint gp = r.getmPois().get(0).getGp();             // BD-09 answer turned back to GCJ-02
        assertEquals(31.2304, gp.getLatitudeD(), 1e-4);
        assertEquals(121.4737, gp.getLongitudeD(), 1e-4);
    }

    /** Server errors reach the listener as errors with the server's message; without network nothing is sent. */
    @Test
    public void badRequestsTakeTheErrorPath() throws Exception {
        // A request with no key is still sent and returns a real id; the server's refusal comes
        // back as an error callback carrying its own message.
        Object[] empty = await(search.poiSearch(new CNMKPoiKeyReqParam()));
        assertEquals("onGetPoiResult", empty[0]);
        assertTrue((Boolean) empty[3]);
        assertEquals("key is empty", empty[4]);
        CNMKadminByPointReqParam sea = new CNMKadminByPointReqParam();
        sea.setGeoPoint(new GeoPoint(20.0, 120.0));
        // A point outside every known area also takes the error path, with the server's message.
        Object[] none = await(search.adminByPoint(sea));
        assertTrue((Boolean) none[3]);
        assertEquals("no administrative area here", none[4]);

        // Uses the manager's stored application context to reach the same ConnectivityManager the
        // SDK asks, and keeps the current network so it can be put back.
        ConnectivityManager cm = (ConnectivityManager) CNMKAPImgr.mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network makes the SDK treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            CNMKPoiKeyReqParam key = new CNMKPoiKeyReqParam();
            key.setKey("北京站");
            // Offline, each request returns 3 at once instead of an id above 100.
            assertEquals(3, search.poiSearch(key));
            assertEquals(3, search.cityListSearch());
            int before = calls.size();
            AppHost.idle(500);
            // Idling 500 ms adds no entry to calls, so an offline request produces no callback at
            // all, not even an error.
            assertEquals(before, calls.size());
        } finally {
            // Put back in finally so the network is restored even when an assertion above fails.
            shadowOf(cm).setActiveNetworkInfo(net);
        }
    }
}
