/*
 * Robolectric tests with native graphics render the map page and check real pixels in its frames.
 * Those pixels are compared with tiles fetched from the tile server and with positions given by
 * the map's projection. Before each test, the SDK manager singleton, the layer switches and the
 * jam mode are reset, so every test starts like a first launch. Each test opens the map through
 * openMap(). After each action, settle() waits for the download threads and the main looper until
 * the zoom animation ends and every tile in view has an image, then returns a frame. The static
 * helpers convert between longitude/latitude and tile indices with Web Mercator formulas.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.field;
import static rocket.travel.hmi.AppHost.frame;
import static rocket.travel.hmi.AppHost.save;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.vallavia.CNOverlayTrack;
import com.vallavia.GetXMLByHTTP;
import com.vallavia.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rocket.travel.hmi.base.UICommone;
import rocket.travel.hmi.view.MapViewLayout;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.map.CNMKItemizedOverlay;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKNewOverlayRoute;
import vallavia.cenmapsdk.android.map.CNMKOverlay;
import vallavia.cenmapsdk.android.map.CNMKOverlayItem;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;
import vallavia.cenmapsdk.android.map.CNMKOverlayRoute;
import vallavia.cenmapsdk.android.map.CNMKOverlayStepWalk;
import vallavia.cenmapsdk.android.map.CNMKOverlayTransit;
import vallavia.cenmapsdk.android.map.ICNMKProjection;
import vallavia.cenmapsdk.android.search.CNMKStepWalk;
import vallavia.cenmapsdk.android.search.CNMKStepWalkInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewJamInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewRoute;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.CNMKRoute;

/**
 * J06 the map page (路况 page's map button -> Main.showTabIndex(4)) with its tiles, zoom, pan, back to my
 * location, traffic layer and tracks; J34 the map SDK's view API for callers (projection, overlays, pinned
 * views, my-location overlay). Saves target/map-page.png and target/map-traffic.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPageTest {
    /**
     * This is the root of the tile paths. A tile URL adds the zoom, row and column folders, and a
     * z-x-y file name.
     */
    private static final String TILES = "http://www.mapservice.example/tile/map/zh/";
    /**
     * The map is expected to centre here at start and again after back-to-my-location.
     */
    private static final double LAT = 39.908, LON = 116.397;

    private Main main;
    private CNMKMapView map;

    @Before
    public void freshStart() throws Exception {
        // a phone starts the app with the SDK's manager unset and the layer switches at their defaults
        Field mgr = CNMKAPImgr.class.getDeclaredField("mAPImgr");
        mgr.setAccessible(true);
        mgr.set(null, null);
        // These defaults are traffic on and tracks off.
        MapViewLayout.transformdisplay = 1;
        MapViewLayout.trackdisplay = 0;
        UICommone.DTMJamStart = UICommone.DTMJamStartEnum.ELABORATE;
    }

    @Test
    public void mapPageShowsServerTilesAndCachesThem() throws Exception {
        openMap();
        assertEquals(12, map.getZoomLevel());
        // Worked example: x = floor(296.397 / 360 * 4096) = floor(3372.3) = 3372; merc(39.908) ≈
        // 0.37896, so y = floor(0.37896 * 4096) = floor(1552.2) = 1552.
        int x = tileX(LON, 12), y = tileY(LAT, 12);
        assertEquals(3372, x);
        assertEquals(1552, y);
        // tile index -> URL (row and column folders of 2^(z-5) tiles) -> cache file <storage>/cenmapapi/zhmapcache/z_x_y.map
        byte[] served = get(TILES + "12/R" + (y >> 7) + "/C" + (x >> 7) + "/12-" + x + "-" + y + ".png");
        File cached = new File(CNMKAPImgr.getMgr().getAbsolutePath(), "zhmapcache/12_" + x + "_" + y + ".map");
        // The cache file must hold exactly the bytes the server sent.
        assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
        // The east neighbour's tile differs from this one, so the pixel check below cannot pass on
        // a tile that looks the same everywhere.
        assertFalse("tiles of other places differ", java.util.Arrays.equals(served, get(TILES + "12/R12/C26/12-3373-1552.png")));
        assertTileShown(settle(), x, y);
    }

    @Test
    public void placesAlreadySeenShowAgainWhenTheMapPageIsReopened() throws Exception {
        openMap();
        // Going back to the traffic page and pressing its map button again reopens the same map.
        // The drag then forces it to redraw places it has already seen.
        main.findViewById(R.id.back_map).performClick();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.refactor_traffic_button_map).performClick();
        AppHost.idle(100);
        drag(300, 400, 260, 430);
        assertTileShown(settle(), tileX(LON, 12), tileY(LAT, 12));
    }

    @Test
    public void projectionMatchesTheTileGrid() throws Exception {
        openMap();
        ICNMKProjection pj = map.getProjection();
        GeoPoint c = map.getCenter();
        Point p = pj.toPixels(c, null);
        // The map centre projects to the middle of the map stage.
        assertEquals(map.mMapMgr.getMapStageW() / 2, p.x);
        assertEquals(map.mMapMgr.getMapStageH() / 2, p.y);
        // 256 * 2^12 px round the world, Mercator north-south
        Point ne = pj.toPixels(new GeoPoint(c.getLatitudeD() + 0.01, c.getLongitudeD() + 0.01), null);
        // 0.01° of longitude at zoom 12 is 0.01 / 360 * 1048576 ≈ 29.1 px, and the check allows 1
        // px either way.
        assertEquals(0.01 / 360 * 256 * 4096, ne.x - p.x, 1);
        // merc falls as latitude rises, so moving north gives a negative pixel step and the
        // difference carries the same sign.
        assertEquals((merc(c.getLatitudeD() + 0.01) - merc(c.getLatitudeD())) * 256 * 4096, ne.y - p.y, 1);
        GeoPoint back = pj.fromPixels(ne.x, ne.y);
        // The tolerance 360 / 1048576 ≈ 0.00034° is about one pixel of longitude at this zoom.
        assertEquals(c.getLongitudeD() + 0.01, back.getLongitudeD(), 360.0 / (256 * 4096));
        assertEquals(c.getLatitudeD() + 0.01, back.getLatitudeD(), 360.0 / (256 * 4096));
        // while a finger drags the map the projection follows the drag
        View surface = map.getMap();
        long t = SystemClock.uptimeMillis();
        // The finger goes down and moves by (-40, +30) without lifting, and the projection already
        // reports the centre shifted by that same amount.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 260, 330, 0));
        Point dragged = pj.toPixels(c, null);
        assertEquals(p.x - 40, dragged.x);
        assertEquals(p.y + 30, dragged.y);
    }

    @Test
    public void zoomAndPanChangeTheTiles() throws Exception {
        openMap();
        // One zoom-out step goes from 12 to 11, and the two zoom-in steps below reach 13.
        main.findViewById(R.id.scale_out_btn).performClick();
        settle();
        assertEquals(11, map.getZoomLevel());
        assertTrue(cachedTile(11, tileX(LON, 11), tileY(LAT, 11)).exists());
        main.findViewById(R.id.scale_in_btn).performClick();
        main.findViewById(R.id.scale_in_btn).performClick();
        settle();
        assertEquals(13, map.getZoomLevel());
        assertTrue(cachedTile(13, tileX(LON, 13), tileY(LAT, 13)).exists());

        // dragging 300 px to the left moves the centre 300 px east
        GeoPoint east = map.getProjection().fromPixels(map.mMapMgr.getMapStageW() / 2 + 300, map.mMapMgr.getMapStageH() / 2);
        drag(400, 300, 100, 300);
        settle();
        assertEquals(east.getLongitudeE6(), map.getCenter().getLongitudeE6());
        assertEquals(east.getLatitudeE6(), map.getCenter().getLatitudeE6());
        // 300 px is more than one 256 px tile, so the centre's tile column changes and that new
        // tile must have been fetched and cached.
        assertNotEquals(tileX(LON, 13), tileX(east.getLongitudeD(), 13));
        assertTrue(cachedTile(13, tileX(east.getLongitudeD(), 13), tileY(LAT, 13)).exists());
    }

    @Test
    public void backToMyLocationCentresOnTheFixShownByTheMyLocationOverlay() throws Exception {
        openMap();
        drag(400, 500, 100, 200);
        settle();
        GeoPoint fix = new GeoPoint(LAT, LON);
        // The drag must have moved the centre away first, otherwise the button press would prove
        // nothing.
        assertNotEquals(fix.getLongitudeE6(), map.getCenter().getLongitudeE6());
        main.findViewById(R.id.backToMyLocationActor).performClick();
        Bitmap frame = settle();
        assertEquals(fix.getLatitudeE6(), map.getCenter().getLatitudeE6());
        assertEquals(fix.getLongitudeE6(), map.getCenter().getLongitudeE6());
        // the my-location overlay's dot (the SDK's location manager, fed the Baidu fix) at the fix
        Point me = screen(fix);
        // With radius 0, near() still uses its default tolerance of 40 per channel.
        assertTrue(near(frame, me.x, me.y, Color.BLUE, 0));
    }

    @Test
    public void trafficSwitchAddsAndDropsTheTrafficTiles() throws Exception {
        openMap();
        // Three zoom-out steps take the map from 12 to 9, a zoom level at which the traffic tiles
        // are drawn.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.scale_out_btn).performClick();
            settle();
        }
        assertEquals(9, map.getZoomLevel());
        assertTrue(map.isTraffic());
        Bitmap frame = settle();
        save(frame, "map-traffic");
        // Traffic is on when more than 10 greenish pixels lie near the centre.
        assertTrue(jamPixels(frame) > 10);

        // The traffic switch also writes its state into MapViewLayout's static field.
        layerSwitch(R.id.togglebutton_transform);
        assertFalse(map.isTraffic());
        assertEquals(0, MapViewLayout.transformdisplay);
        assertEquals(0, jamPixels(settle()));

        layerSwitch(R.id.togglebutton_transform);
        assertTrue(map.isTraffic());
        assertTrue(jamPixels(settle()) > 10);
        // at street level the traffic tiles are not drawn
        main.findViewById(R.id.scale_in_btn).performClick();
        settle();
        assertEquals(0, jamPixels(settle()));
    }

    @Test
    public void sharedTracksShowForThePosition() throws Exception {
        openMap();
        layerSwitch(R.id.togglebutton_track);
        assertEquals(1, MapViewLayout.trackdisplay);
        // Tracks are added as overlays after the first one, and they arrive asynchronously.
        AppHost.await(() -> map.getOverlays().size() > 1);
        Bitmap frame = settle();
        save(frame, "map-page");

        GeoPoint c = map.getCenter();
        // This asks for the same tracks the app requested, using the centre in degrees (E6 / 1e6)
        // as float strings at zoom 12.
        String json = new GetXMLByHTTP().getJsonBylonlat(Float.toString(c.getLatitudeE6() / 1e6f),
                Float.toString(c.getLongitudeE6() / 1e6f), 12);
        List<Track> served = JSON.parseArray(json, Track.class);
        List<CNOverlayTrack> shown = new ArrayList<CNOverlayTrack>();
        for (CNMKOverlay o : map.getOverlays()) if (o instanceof CNOverlayTrack) shown.add((CNOverlayTrack) o);
        assertTrue(served.size() > 0);
        // There is one CNOverlayTrack for each served track, in the served order.
        assertEquals(served.size(), shown.size());
        // the last one, drawn on top of the others
        Track last = served.get(served.size() - 1);
        CNOverlayTrack top = shown.get(shown.size() - 1);
        assertEquals(last.getLinestring().split(",").length, top.size);
        // Colour by speed: below 20 is red, 20 to 40 is orange, and above 40 is green; a speed of
        // 30, for example, gives 0xFF7E00.
        int colour = last.getSpeed() < 20 ? 0xFF0000 : last.getSpeed() <= 40 ? 0xFF7E00 : 0x32B200;
        // the line's colour on its segments that lie on screen
        GeoPoint[] pts = new MapPopLayer().prasePoints(last.getLinestring());
        int onScreen = 0, coloured = 0;
        for (int i = 1; i < top.size; i++) {
            Point a = screen(pts[i - 1]), b = screen(pts[i]);
            // Each segment is sampled at its screen midpoint. Midpoints in margins of 20 px
            // (left), 60 px (top), 80 px (right) and 100 px above the map's bottom are skipped.
            int mx = (a.x + b.x) / 2, my = (a.y + b.y) / 2;
            if (mx < 20 || my < 60 || mx > frame.getWidth() - 80 || my > map.getHeight() - 100) continue;
            onScreen++;
            if (near(frame, mx, my, colour, 2)) coloured++;
        }
        assertTrue(onScreen > 0);
        // At least half of the sampled midpoints must show the colour, since other tracks or
        // blending can change some of them.
        assertTrue(coloured * 2 >= onScreen);

        layerSwitch(R.id.togglebutton_track);
        // Turning tracks off leaves only the first overlay.
        assertEquals(1, map.getOverlays().size());
    }

    @Test
    public void hiddenTrafficDetailSwitchReachesTheMap() throws Exception {
        openMap();
        assertEquals(UICommone.DTMJamStartEnum.ELABORATE, jamState());
        // the hidden settings screen (its caller's plain intent) switches to common traffic
        CellVallaViaSetting setting = Robolectric.buildActivity(CellVallaViaSetting.class).setup().get();
        setting.findViewById(R.id.togglebutton_elaborate).performClick();
        assertEquals(UICommone.DTMJamStartEnum.COMMON, UICommone.DTMJamStart);
        main.findViewById(R.id.back_map).performClick();
        // Going back hides the map layout, and reopening the map shows it again and passes the
        // current jam mode to the map.
        assertEquals(View.GONE, main.findViewById(R.id.map_layout).getVisibility());
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.refactor_traffic_button_map).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_layout).getVisibility());
        assertEquals(UICommone.DTMJamStartEnum.COMMON, jamState());
    }

    @Test
    public void polylineAndItemOverlayDrawWhereTheProjectionPutsTheirPoints() throws Exception {
        openMap();
        Paint paint = new Paint();
        paint.setColor(0xFFFF00FF);
        paint.setStrokeWidth(6);
        CNMKOverlayPolyline line = new CNMKOverlayPolyline();
        line.setPaint(paint);
        // The three points form an arch above the centre, 100 to 150 px up.
        line.setData(new GeoPoint[] {at(-150, -100), at(0, -150), at(150, -100)});
        map.getOverlays().add(line);
        final GradientDrawable marker = new GradientDrawable();
        marker.setColor(0xFF00FFFF);
        marker.setSize(20, 20);
        final CNMKOverlayItem item = new CNMKOverlayItem(at(0, 100), "天安门", null);
        CNMKItemizedOverlay<CNMKOverlayItem> items = new CNMKItemizedOverlay<CNMKOverlayItem>(marker) {
            {
                // The initializer sets the marker's bottom-centre bounds and then calls
                // populate(), which reads size() and createItem().
                boundCenterBottom(marker);
                populate();
            }

            @Override
            protected CNMKOverlayItem createItem(int i) {
                return item;
            }

            @Override
            public int size() {
                return 1;
            }
        };
        map.getOverlays().add(items);
        assertSame(item, items.nextFocus(true)); // with no focus yet, navigation begins at the first item
        Bitmap frame = settle();
        Point a = screen(at(-150, -100)), b = screen(at(0, -150)), m = screen(item.getPoint());
        // The magenta line must lie between its first two points, with a radius of 1 px.
        assertTrue(near(frame, (a.x + b.x) / 2, (a.y + b.y) / 2, 0xFF00FF, 1));
        // the marker stands on its point
        assertTrue(near(frame, m.x - 8, m.y - 2, 0x00FFFF, 0));
        assertTrue(near(frame, m.x + 8, m.y - 18, 0x00FFFF, 0));
        assertFalse(near(frame, m.x, m.y + 3, 0x00FFFF, 0));
    }

    @Test
    public void routeOverlaysDrawTheirLinesAndGuidePoints() throws Exception {
        openMap();
        GeoPoint s = at(-150, -100), v = at(0, -100), e = at(150, -100);

        CNMKRoute route = new CNMKRoute();
        CNMKDriveRouteInfo drive = new CNMKDriveRouteInfo();
        drive.addClist(s);
        drive.addClist(v);
        drive.addClist(e);
        drive.setGuideContent("长安街;Chang'an Ave;东;3.2;天安门");
        route.addStepList(drive);
        route.setStepCount(1);
        route.setLangCode(1);
        route.setStartNode(new CNMKPlanNode("起点", s));
        route.setEndNode(new CNMKPlanNode("终点", e));
        route.setViaNodeList(new CNMKPlanNode("起点", s));
        route.setViaNodeList(new CNMKPlanNode("终点", e));
        CNMKOverlayRoute drawn = new CNMKOverlayRoute(main, map);
        drawn.setData(route);
        map.getOverlays().add(drawn);
        Bitmap frame = settle();
        // The drive line must be blue halfway from s to v.
        assertTrue(near(frame, mid(s, v).x, mid(s, v).y, Color.BLUE, 2));
        // Icons are anchored at their bottom, so each one's colour is sampled 6 px above its
        // point.
        assertTrue(near(frame, screen(s).x, screen(s).y - 6, 0x2E9E44, 1)); // start icon
        assertTrue(near(frame, screen(e).x, screen(e).y - 6, 0xD93025, 1)); // end icon
        // The route's icons are removed before the overlay itself is taken off.
        drawn.deleteRouteIcon();
        map.getOverlays().remove(drawn);

        // the newer route: each part in its jam colour
        CNMKNewRoute jams = new CNMKNewRoute();
        CNMKNewDriveRouteInfo step = new CNMKNewDriveRouteInfo();
        step.setGuideContent("长安街;Chang'an Ave;东;3.2;天安门");
        ArrayList<CNMKNewJamInfo> parts = new ArrayList<CNMKNewJamInfo>();
        GeoPoint[] ends = {s, at(-50, -100), at(50, -100), e};
        // Jam levels 1, 2 and 3 each cover one consecutive pair of ends, and they must be drawn
        // green, yellow and red.
        for (int jam = 1; jam <= 3; jam++) {
            CNMKNewJamInfo part = new CNMKNewJamInfo();
            part.setJam(jam);
            ArrayList<GeoPoint> pts = new ArrayList<GeoPoint>();
            pts.add(ends[jam - 1]);
            pts.add(ends[jam]);
            part.setList(pts);
            parts.add(part);
        }
        step.setRjam(parts);
        ArrayList<CNMKNewDriveRouteInfo> steps = new ArrayList<CNMKNewDriveRouteInfo>();
        steps.add(step);
        jams.setmStepList(steps);
        jams.setLangCode(1);
        jams.setStartNode(new CNMKPlanNode("起点", s));
        jams.setEndNode(new CNMKPlanNode("终点", e));
        CNMKNewOverlayRoute jamRoute = new CNMKNewOverlayRoute(main, map);
        jamRoute.setData(jams);
        map.getOverlays().add(jamRoute);
        frame = settle();
        assertTrue(near(frame, mid(ends[0], ends[1]).x, mid(ends[0], ends[1]).y, Color.GREEN, 2));
        assertTrue(near(frame, mid(ends[1], ends[2]).x, mid(ends[1], ends[2]).y, Color.YELLOW, 2));
        assertTrue(near(frame, mid(ends[2], ends[3]).x, mid(ends[2], ends[3]).y, Color.RED, 2));
        map.getOverlays().remove(jamRoute);

        // a walk: its steps' lines in blue
        CNMKStepWalk walk = new CNMKStepWalk();
        CNMKStepWalkInfo leg = new CNMKStepWalkInfo();
        leg.addClist(s);
        leg.addClist(at(-150, 100));
        leg.setGuideContent("正义路;Zhengyi Rd;南;0.4;路口");
        walk.getStepList().add(leg);
        walk.setStartNode(new CNMKPlanNode("起点", s));
        walk.setEndNode(new CNMKPlanNode("终点", at(-150, 100)));
        CNMKOverlayStepWalk walked = new CNMKOverlayStepWalk(main, map);
        walked.setData(walk);
        map.getOverlays().add(walked);
        frame = settle();
        assertTrue(near(frame, mid(s, at(-150, 100)).x, mid(s, at(-150, 100)).y, Color.BLUE, 2));
        assertFalse(near(frame, mid(s, v).x, mid(s, v).y, Color.BLUE, 2));
        map.getOverlays().remove(walked);

        // transit: the start and end guide points as icons anchored at their bottom centre
        CNMKOverlayTransit transit = new CNMKOverlayTransit(main, map);
        // The transit overlay built from the drive route holds two items, the start and end icons,
        // and draws no line.
        transit.setData(route);
        assertEquals(2, transit.size());
        map.getOverlays().add(transit);
        frame = settle();
        assertTrue(near(frame, screen(s).x, screen(s).y - 6, 0x2E9E44, 1));
        assertTrue(near(frame, screen(e).x, screen(e).y - 6, 0xD93025, 1));
        assertFalse(near(frame, mid(s, v).x, mid(s, v).y, Color.BLUE, 2));
    }

    @Test
    public void pinnedViewStaysAtItsMapPoint() throws Exception {
        openMap();
        GeoPoint point = at(60, -80);
        View pin = new View(main);
        pin.setBackgroundColor(Color.MAGENTA);
        // A 44x64 view pinned at its bottom centre gets its left edge at x-22 and its top edge at
        // y-64.
        map.addView(pin, new CNMKMapView.LayoutParams(44, 64, point, CNMKMapView.LayoutParams_BOTTOM_CENTER));
        settle();
        Point p = map.getProjection().toPixels(point, null);
        assertEquals(p.x - 22, pin.getLeft());
        assertEquals(p.y - 64, pin.getTop());
        // The drag (-100, +50) moves the point on screen by the same amount, and the pin must
        // follow it.
        drag(300, 400, 200, 450);
        settle();
        Point moved = map.getProjection().toPixels(point, null);
        assertEquals(p.x - 100, moved.x, 1);
        assertEquals(p.y + 50, moved.y, 1);
        assertEquals(moved.x - 22, pin.getLeft());
        assertEquals(moved.y - 64, pin.getTop());
    }

    /* ---------- helpers ---------- */

    /** From the start: the 路况 page's map button; then lets the tiles arrive. */
    private void openMap() {
        main = AppHost.launch().get();
        // the traffic page is an embedded activity: its own window
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.refactor_traffic_button_map).performClick();
        map = (CNMKMapView) main.findViewById(R.id.mapView);
        settle();
    }

    /** On screen the served tile's colour lies right of its west edge where the projection puts its corner, its west neighbour's left. */
    private void assertTileShown(Bitmap frame, int x, int y) throws Exception {
        // The tile's north-west corner is at the top latitude of row y and the west longitude of
        // column x.
        Point corner = screen(new GeoPoint(tileLat(y, 12), tileLon(x, 12)));
        // The fixed R12/C26 folder holds columns 3328 to 3455 and rows 1536 to 1663, which covers
        // the tiles checked here. Each tile's colour is taken from its top-left pixel.
        int colour = colour(get(TILES + "12/R12/C26/12-" + x + "-" + y + ".png"));
        int west = colour(get(TILES + "12/R12/C26/12-" + (x - 1) + "-" + y + ".png"));
        assertTrue(colour != west);
        // Points 20 px inside the tile and 20 px into its west neighbour must match each tile's
        // colour within 3 per channel.
        assertTrue(near(frame, corner.x + 20, corner.y + 20, colour, 0, 3));
        assertTrue(near(frame, corner.x - 20, corner.y + 20, west, 0, 3));
    }

    /** Taps a switch of the layer popup (图层). */
    private void layerSwitch(int id) {
        main.findViewById(R.id.toc).performClick();
        // The layer button opens a popup, which is found as the application's latest popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(id).performClick();
        pop.dismiss();
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        View surface = map.getMap();
        long t = SystemClock.uptimeMillis();
        // The finger goes down, moves halfway, moves to the end and lifts, at 0, 50, 100 and 120
        // ms.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The tiles come on the SDK's download threads in real time: lets them run and the main looper
     * pass their results on, drawing frames as the screen does (zoom steps are drawn frame by frame),
     * until the map rests with every tile in view drawn from its image (and the traffic tiles, when on).
     */
    private Bitmap settle() {
        // Each of up to 400 rounds sleeps 50 ms and idles 100 ms. The map counts as settled once
        // at least three rounds have passed, the zoom equals its target, no animation runs and
        // loaded() holds.
        for (int i = 0; i < 400; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            AppHost.idle(100);
            Bitmap frame = frame(main);
            if (i > 2 && map.getZoomLevel() == map.getWillScaleLevel() && !map.mMapMgr.isAnimate()
                    && loaded()) {
                // One more idle and a fresh frame capture the redraw that follows the last tile.
                AppHost.idle(100);
                return frame(main);
            }
        }
        fail("the map did not settle: zoom " + map.getZoomLevel() + "/" + map.getWillScaleLevel() + " animating "
                + map.mMapMgr.isAnimate() + " tiles " + loaded());
        return null;
    }

    /**
     * Every tile in view is drawn from an image (the engine's, or the one its download got from the
     * cache) rather than the land placeholder; traffic tiles (when in view) from the traffic engine's images.
     */
    private boolean loaded() {
        try {
            Object mgr = map.mMapMgr;
            // Reflection reads the manager's visible units and the current tile maps of the base
            // engine and the traffic engine.
            Map<?, ?> units = (Map<?, ?>) field(mgr, "mMapUnitMap");
            Map<?, ?> base = (Map<?, ?>) field(field(mgr, "mMapEngine"), "mCurTileMaps");
            Map<?, ?> traffic = (Map<?, ?>) field(field(mgr, "mAnnoteEngine"), "mCurTileMaps");
            // An empty unit map means nothing has been laid out yet.
            if (units.isEmpty()) return false;
            for (Map.Entry<?, ?> u : units.entrySet()) {
                Object t = base.get(u.getKey()), own = field(u.getValue(), "mTmpBmp");
                // A unit fails when the base engine has no entry for it, or when that entry has no
                // bitmap and the unit's own bitmap is missing or is the land placeholder; && binds
                // before ||.
                if (t == null || field(t, "mBitmap") == null && (own == null || own == field(mgr, "mLandBmp"))) return false;
            }
            for (Object t : traffic.values()) if (field(t, "mBitmap") == null) return false;
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The detailed/common state the map's traffic engine was handed. */
    private byte jamState() throws Exception {
        // The engine's getter is called by reflection on the manager's field.
        Object engine = field(map.mMapMgr, "mDtmEngine");
        java.lang.reflect.Method get = engine.getClass().getMethod("getDTMJamElaborat");
        get.setAccessible(true);
        return (Byte) get.invoke(engine);
    }

    /** The point dx, dy pixels from the map's centre. */
    private GeoPoint at(int dx, int dy) {
        // The stage centre plus the offset is turned back into a point by fromPixels.
        return map.getProjection().fromPixels(map.mMapMgr.getMapStageW() / 2 + dx, map.mMapMgr.getMapStageH() / 2 + dy);
    }

    /** Where the projection puts the point, in window pixels. */
    private Point screen(GeoPoint g) {
        Point p = map.getProjection().toPixels(g, null);
        int[] loc = new int[2];
        // Projection pixels are relative to the map view, so the view's offset in the window is
        // added to index frame pixels.
        map.getLocationInWindow(loc);
        return new Point(p.x + loc[0], p.y + loc[1]);
    }

    private Point mid(GeoPoint a, GeoPoint b) {
        Point p = screen(a), q = screen(b);
        return new Point((p.x + q.x) / 2, (p.y + q.y) / 2);
    }

    /** A pixel within r of (x, y) has about that colour (the map stage is RGB 565, lines are blended). */
    private static boolean near(Bitmap bmp, int x, int y, int rgb, int r) {
        return near(bmp, x, y, rgb, r, 40);
    }

    private static boolean near(Bitmap bmp, int x, int y, int rgb, int r, int tolerance) {
        for (int i = x - r; i <= x + r; i++) {
            for (int j = y - r; j <= y + r; j++) {
                // Pixels outside the bitmap are skipped, so sampling near an edge cannot throw.
                if (i < 0 || j < 0 || i >= bmp.getWidth() || j >= bmp.getHeight()) continue;
                if (like(bmp.getPixel(i, j), rgb, tolerance)) return true;
            }
        }
        return false;
    }

    private static boolean like(int c, int rgb, int tolerance) {
        // Each channel of the pixel is compared with the matching byte of the 24-bit rgb value.
        return Math.abs(Color.red(c) - ((rgb >> 16) & 0xFF)) <= tolerance && Math.abs(Color.green(c) - ((rgb >> 8) & 0xFF)) <= tolerance
                && Math.abs(Color.blue(c) - (rgb & 0xFF)) <= tolerance;
    }

    private static int colour(byte[] png) {
        // Masking with 0xFFFFFF drops alpha, so the value can be compared with 24-bit colours.
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0) & 0xFFFFFF;
    }

    /** Pixels tinted by the (green, see-through) traffic tiles within 120 px of the map's centre; base tiles are grey. */
    private int jamPixels(Bitmap frame) {
        Point c = screen(map.getCenter());
        int n = 0;
        // This scans a 241x241 square around the centre and counts pixels whose green exceeds
        // their red by more than 20.
        for (int x = c.x - 120; x <= c.x + 120; x++) {
            for (int y = c.y - 120; y <= c.y + 120; y++) {
                int p = frame.getPixel(x, y);
                if (Color.green(p) - Color.red(p) > 20) n++;
            }
        }
        return n;
    }

    private File cachedTile(int z, int x, int y) {
        return new File(CNMKAPImgr.getMgr().getAbsolutePath(), "zhmapcache/" + z + "_" + x + "_" + y + ".map");
    }

    private static byte[] get(String url) throws Exception {
        // The whole response body is read as the tile's bytes.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static double merc(double lat) {
        double r = Math.toRadians(lat);
        // The result is 0 at the north edge, 0.5 at the equator and 1 at the south edge; at the
        // equator ln(0 + 1) = 0, which gives 0.5.
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
    }

    private static int tileX(double lon, int z) {
        return (int) Math.floor((lon + 180) / 360 * (1 << z));
    }

    private static int tileY(double lat, int z) {
        return (int) Math.floor(merc(lat) * (1 << z));
    }

    private static double tileLon(int x, int z) {
        // This is the inverse of tileX for the tile's west edge: 3372 * 360 / 4096 - 180 ≈
        // 116.367.
        return x * 360.0 / (1 << z) - 180;
    }

    private static double tileLat(int y, int z) {
        // This inverse Mercator gives the top edge of row y; the middle row, y = 2^(z-1), gives
        // sinh(0) = 0, that is 0°.
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / (1 << z)))));
    }
}
