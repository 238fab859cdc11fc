/*
 * Opens the pages of the 发现 hub in Robolectric with native graphics. It checks the bridge objects
 * those WebView pages call, the javascript: URLs loaded back into them as callbacks, and the map
 * screens they start. Each test enters through openFromHub, which launches Main, switches to the
 * 发现 tab and asks that page's bridge to open a page by name. Started intents are then built into
 * activities by hand, and results are fed back with receiveResult. The map tests compare overlays
 * and pinned views with answers fetched again from the same GetXMLByHTTP calls, reading private
 * polyline fields through AppHost.field, and save screenshots after zooming out.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.await;
import static rocket.travel.hmi.AppHost.bridge;
import static rocket.travel.hmi.AppHost.call;
import static rocket.travel.hmi.AppHost.field;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rocket.travel.hmi.base.uiactor.MapViewActor;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlay;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;

/** J15-J19: the web pages of the 发现 hub, their bridge and the map screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebMapPagesTest {
	// the pages' default points: 北京市中心 -> 北京西站
	static final String SLON = "116.397", SLAT = "39.908", ELON = "116.322", ELAT = "39.894";

	/** J15: 我要合乘 page, its init callback and each bridge call it makes. */
	@Test
	public void sharecarPageAndBridge() throws Exception {
		WebLevel1Activity web = openFromHub("sharecar");
		WebView wv = web.findViewById(R.id.webview_web);
		assertEquals("file:///android_asset/personal/pcar_index.html", shadowOf(wv).getLastLoadedUrl());
		// pageFinished plays out the end of the load; the activity answers by loading a
		// javascript: URL that calls callbackInit with the page parameters and the default
		// position as JSON.
		pageFinished(wv);
		assertEquals("javascript:window.callbackInit(1,'','','',480,800,'{\"lon\":\"116.397\",\"lat\":\"39.908\"}');",
				shadowOf(wv).getLastLoadedUrl());

		Object js = shadowOf(wv).getJavascriptInterface("JSAndroidBridge");
		call(js, "gotoServicePage");
		// gotoServicePage starts the terms screen, which is built from the recorded intent to
		// check the asset it loads.
		Intent terms = shadowOf(web).getNextStartedActivity();
		MoreShareCarServiceActivity service = Robolectric.buildActivity(MoreShareCarServiceActivity.class, terms).setup().get();
		assertEquals("file:///android_asset/term_of_service_pinche.html",
				shadowOf((WebView) service.findViewById(R.id.webview_share_car_service)).getLastLoadedUrl());

		// makeACall starts a dial intent with the number as a tel: URI; nothing is called.
		call(js, "makeACall", "4000000000");
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getData().toString());

		// getSNSUserInfo answers asynchronously. After 100 ms of idle, the last loaded URL is a
		// callback whose argument is the user JSON, cut out between the first and last single
		// quote.
		call(js, "getSNSUserInfo", "sinaweibo");
		AppHost.idle(100);
		String cb = shadowOf(wv).getLastLoadedUrl();
		assertTrue(cb, cb.startsWith("javascript:window.callbackGetSNSUserInfo('{"));
		JSONObject user = JSON.parseObject(cb.substring(cb.indexOf("'") + 1, cb.lastIndexOf("'")));
		assertEquals("sinaweibo", user.getString("userType"));
		assertEquals("SinaWeibo用户", user.getString("username"));
		// A second request fails through SNSHandler.snsListener.onError, and the page then gets an
		// empty string as its argument.
		call(js, "getSNSUserInfo", "sinaweibo");
		SNSHandler.snsListener.onError(null, Platform.ACTION_USER_INFOR, new RuntimeException()); // the login fails, with no message
		assertEquals("javascript:window.callbackGetSNSUserInfo('');", shadowOf(wv).getLastLoadedUrl());

		// request is cleared first, so a true entry for pcar can only come from this invation
		// call.
		WebLevel1Activity.request.clear();
		call(invitation(wv), "invation", "pcar", "一起用《绿色出行》合乘出行吧");
		assertTrue(WebLevel1Activity.request.get("pcar"));

		call(js, "gotoPrePage");
		// gotoPrePage finishes the page's activity.
		assertTrue(web.isFinishing());
	}

	/** J15: setUserAvatar: camera or gallery, then the picture goes to the crop screen. */
	@Test
	public void avatarFromCameraOrGalleryIsCropped() throws Exception {
		// The provider is registered under MediaStore.AUTHORITY, so the camera flow's call into
		// the media provider reaches PhoneMedia.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		WebLevel1Activity web = openFromHub("sharecar");
		Object js = bridge(web, "JSAndroidBridge");
		Thread page = new Thread(() -> { // the page calls in on the WebView's bridge thread
			try { call(js, "setUserAvatar"); } catch (Exception e) { throw new RuntimeException(e); }
		});
		// The thread is joined before idling, so the dialog it posts is shown once the main looper
		// runs.
		page.start();
		page.join();
		AppHost.idle(100);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("相机", "相册", "取消"), Arrays.asList(shadowOf(d).getItems()).stream().map(Object::toString).toList());
		// Item 0 is the camera; it is started for a result, with temp.jpg on external storage as
		// EXTRA_OUTPUT.
		shadowOf(d).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
		assertEquals(photo.getPath(), ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A RESULT_OK without data is enough for the camera, because the picture is already in the
		// output file; the crop screen then opens on that file.
		shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(web).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());

		call(js, "setUserAvatar");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, null); // a picker that hands back nothing
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).getNextStartedActivity().getAction()); // and no crop screen after it
		call(js, "setUserAvatar");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		gallery = shadowOf(web).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A picked content Uri becomes the crop screen's data, with an output width of 150.
		shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(web).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		assertEquals(150, crop.getIntExtra("outputX", 0));
	}

	/** J15: 我的行程 gets the position on first load; 路况上报 shows the server's invitation page. */
	@Test
	public void tripsAndInvitePages() throws Exception {
		WebLevel1Activity page = openFromHub("trips");
		WebView trips = page.findViewById(R.id.webview_web);
		assertEquals("file:///android_asset/personal/trip_collection.html", shadowOf(trips).getLastLoadedUrl());
		// When the trips page finishes loading, it gets the default longitude and latitude through
		// callbackInitCustomPage.
		pageFinished(trips);
		assertEquals("javascript:window.callbackInitCustomPage('116.397','39.908');", shadowOf(trips).getLastLoadedUrl());
		// The state is saved and entryHTML cleared before a new activity is set up from the saved
		// Bundle. The restored page can only load the same asset if its address travels in that
		// Bundle.
		Bundle saved = new Bundle();
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(page, saved);
		WebLevel1Activity.entryHTML = null; // the process was restarted in the background
		WebLevel1Activity restored = Robolectric.buildActivity(WebLevel1Activity.class, page.getIntent()).setup(saved).get();
		assertEquals("file:///android_asset/personal/trip_collection.html",
				shadowOf((WebView) restored.findViewById(R.id.webview_web)).getLastLoadedUrl());
		call(shadowOf(trips).getJavascriptInterface("JSAndroidBridge"), "closeThisPage");
		assertTrue(page.isFinishing());

		// report loads a page from GetXMLByHTTP.endpoints. The page is fetched to confirm it calls
		// invitation.invation for weChat, and the test then makes that call itself.
		WebView invite = openFromHub("report").findViewById(R.id.webview_web);
		String url = shadowOf(invite).getLastLoadedUrl();
		assertEquals(GetXMLByHTTP.endpoints + "/traffic_report/ad_invite.html", url);
		assertTrue(fetch(url).contains("invitation.invation('weChat'"));
		WebLevel1Activity.request.clear();
		call(invitation(invite), "invation", "weChat", "我在用绿色出行查实时路况，一起来试试吧！");
		assertTrue(WebLevel1Activity.request.get("weChat"));
	}

	/** J16: chooseLocation -> map at the position, POIs from the geocoder, a drag asks again, save goes back to the page. */
	@Test
	public void chooseLocationReturnsThePlace() throws Exception {
		WebLevel1Activity web = openFromHub("sharecar");
		WebView wv = web.findViewById(R.id.webview_web);
		// chooseLocation with end starts SelectMapActivity for a result.
		call(shadowOf(wv).getJavascriptInterface("JSAndroidBridge"), "chooseLocation", "end");
		ShadowActivity.IntentForResult req = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(SelectMapActivity.class.getName(), req.intent.getComponent().getClassName());
		SelectMapActivity sel = Robolectric.buildActivity(SelectMapActivity.class, req.intent).setup().get();
		CNMKMapView map = ((MapViewActor) sel.findViewById(R.id.mapViewActor)).getMapView();
		assertNear(116.397, 39.908, map.getCenter());
		ListView list = sel.findViewById(R.id.listview_share_car);
		// await polls until the geocoder's answer fills the list; assertList compares it with a
		// fresh findPoi for the same centre.
		await(() -> list.getCount() > 0);
		assertList(list, new GetXMLByHTTP().findPoi(116.397, 39.908));

		int lon0 = map.getCenter().getLongitudeE6(), lat0 = map.getCenter().getLatitudeE6();
		View saveBtn = sel.findViewById(R.id.button_share_car_save);
		// A two-pixel move counts as a tap: after 250 ms Save is still enabled and the centre's
		// longitude is unchanged.
		drag(map.getMap(), 240, 200, 242, 201); // a tap: the centre stays, no new search
		AppHost.idle(250);
		assertTrue(saveBtn.isEnabled());
		assertEquals(lon0, map.getCenter().getLongitudeE6());
		// Dragging 140 px left and 100 px down moves the map centre east and north, so both E6
		// coordinates grow.
		drag(map.getMap(), 240, 200, 100, 300);
		AppHost.idle(250);
		GeoPoint after = map.getCenter();
		assertTrue(after.getLongitudeE6() > lon0 && after.getLatitudeE6() > lat0);
		// The expected list is fetched for the new centre, whose E6 values are divided by 1e6 to
		// get degrees.
		String again = new GetXMLByHTTP().findPoi(after.getLongitudeE6() / 1e6, after.getLatitudeE6() / 1e6);
		await(saveBtn::isEnabled); // the search started 200 ms after the drag has answered
		assertList(list, again);
		save(sel, "after-drag", 0);

		// Row 1 is the first POI, because row 0 holds the centre's address; its data is the
		// pois[0] read below.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		saveBtn.performClick();
		assertTrue(sel.isFinishing());
		Intent res = shadowOf(sel).getResultIntent();
		JSONObject poi = JSON.parseObject(again).getJSONObject("result").getJSONArray("pois").getJSONObject(0);
		assertEquals("end", res.getStringExtra("type"));
		assertEquals(poi.getString("name"), res.getStringExtra("poiName"));
		// Baidu's offset taken off: the place lies 0.006-0.007 degrees south-west of its Baidu point
		double dx = poi.getJSONObject("point").getDoubleValue("x") - Double.parseDouble(res.getStringExtra("lon"));
		double dy = poi.getJSONObject("point").getDoubleValue("y") - Double.parseDouble(res.getStringExtra("lat"));
		// Example: a returned lon 0.0065 less than the POI's x gives dx = 0.0065, inside the 0.005
		// to 0.008 window; dy must fall between 0.004 and 0.008.
		assertTrue(dx + "," + dy, dx > 0.005 && dx < 0.008 && dy > 0.004 && dy < 0.008);

		// Feeding the result back makes the page load callbackChooseLocation with the type, the
		// shifted coordinates and the name.
		shadowOf(web).receiveResult(req.intent, Activity.RESULT_OK, res);
		assertEquals("javascript:window.callbackChooseLocation('end','" + res.getStringExtra("lon") + "','"
				+ res.getStringExtra("lat") + "','" + poi.getString("name") + "');", shadowOf(wv).getLastLoadedUrl());
	}

	/** J16: while no place is found yet Save is off, and a save then gives the code's message instead of a result. */
	@Test
	public void saveWithNoPlace() throws Exception {
		WebLevel1Activity web = openFromHub("sharecar");
		call(bridge(web, "JSAndroidBridge"), "chooseLocation", "start");
		List<Runnable> held = new ArrayList<Runnable>();
		// overrideExecutor puts every AsyncTask into held, so the geocoder search cannot run
		// before Save is checked.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		SelectMapActivity sel = Robolectric.buildActivity(SelectMapActivity.class,
				shadowOf(web).getNextStartedActivityForResult().intent).setup().get();
		View saveBtn = sel.findViewById(R.id.button_share_car_save);
		assertFalse(saveBtn.isEnabled());
		// performClick reaches the handler even though the button is disabled; the handler shows a
		// toast and keeps the screen open.
		saveBtn.performClick();
		assertEquals("请选择有效地址后在保存", ShadowToast.getTextOfLatestToast());
		assertFalse(sel.isFinishing());
		// Running the held tasks and idling lets the search finish, which enables Save.
		held.forEach(Runnable::run);
		AppHost.idle(100);
		assertTrue(saveBtn.isEnabled());
	}

	/** J17: displayPointInMap -> the point on the map -> set as destination or origin -> RouteODSetActivity with the point, and back to the page. */
	@Test
	public void pointToDestinationOrOrigin() throws Exception {
		WebLevel1Activity web = openFromHub("trips");
		Object js = bridge(web, "JSAndroidBridge");
		// The loop runs once for the destination, d, and once for the origin, o, with the same
		// point each time.
		for (String od : new String[] {"d", "o"}) {
			call(js, "displayPointInMap", ELON, ELAT, "北京西站", "北京市丰台区莲花池东路118号", "end");
			ShadowActivity.IntentForResult req = shadowOf(web).getNextStartedActivityForResult();
			RouteMapPointActivity pt = Robolectric.buildActivity(RouteMapPointActivity.class, req.intent).setup().get();
			CNMKMapView map = ((MapViewActor) pt.findViewById(R.id.mapViewActor)).getMapView();
			assertNear(116.322, 39.894, map.getCenter());
			// markers returns pinned views in the order they were added; the first one sits at the
			// point.
			assertNear(116.322, 39.894, markers(map).get(0));
			assertEquals("北京西站", ((TextView) pt.findViewById(R.id.key)).getText().toString());
			assertEquals("北京市丰台区莲花池东路118号", ((TextView) pt.findViewById(R.id.address)).getText().toString());
			// The screenshot is taken only in the first round.
			if (od.equals("d")) save(pt, "point", 0);
			pt.findViewById(od.equals("d") ? R.id.set_d_space : R.id.set_o_space).performClick();
			Intent next = shadowOf(pt).getNextStartedActivity();
			assertEquals(RouteODSetActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(od, next.getStringExtra("od_set"));
			assertEquals(ELON + "," + ELAT + ",北京西站", next.getStringExtra("lon") + "," + next.getStringExtra("lat") + ","
					+ next.getStringExtra("locationName"));
			assertTrue(pt.isFinishing());
			// the point goes back to the page too
			shadowOf(web).receiveResult(req.intent, shadowOf(pt).getResultCode(), shadowOf(pt).getResultIntent());
			assertEquals("javascript:window.callbackDisplayPointInMap ('" + ELON + "','" + ELAT + "','北京西站','end');",
					shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
		}
	}

	/** J18: displayWalkDriveRouteInMap -> the server's drive route in blue; the walk button fetches the walk route in orange. */
	@Test
	public void driveAndWalkRoute() throws Exception {
		WebLevel1Activity web = openFromHub("trips");
		call(bridge(web, "JSAndroidBridge"), "displayWalkDriveRouteInMap", SLON, SLAT, ELON, ELAT, "1");
		RouteMapLineActivity line = Robolectric.buildActivity(RouteMapLineActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
		CNMKMapView map = ((MapViewActor) line.findViewById(R.id.mapViewActor)).getMapView();
		// The route is fetched in the background, so await waits for polylines; the expected
		// segments come from the same driveRoute request.
		await(() -> !lines(map).isEmpty());
		JSONArray segs = route(new GetXMLByHTTP().driveRoute(SLON, SLAT, ELON, ELAT));
		assertEquals(segs.size(), lines(map).size());
		for (int i = 0; i < segs.size(); i++) {
			// Each drive segment lists [lon, lat] pairs under geometry.coordinates. There must be
			// one polyline per segment, with the same point count, a matching first point and blue
			// paint.
			JSONArray c = segs.getJSONObject(i).getJSONObject("clist").getJSONObject("geometry").getJSONArray("coordinates");
			GeoPoint[] p = points(lines(map).get(i));
			assertEquals(c.size(), p.length);
			assertNear(c.getJSONArray(0).getDoubleValue(0), c.getJSONArray(0).getDoubleValue(1), p[0]);
			assertEquals(Color.BLUE, paint(lines(map).get(i)).getColor());
		}
		save(line, "drive", 4);

		line.findViewById(R.id.imagebutton_route_line_map_walk).performClick();
		// The walk button replaces the lines; once the first line is no longer blue, the walk
		// route has arrived.
		await(() -> !lines(map).isEmpty() && paint(lines(map).get(0)).getColor() != Color.BLUE);
		segs = route(new GetXMLByHTTP().walkRoute(SLON, SLAT, ELON, ELAT));
		assertEquals(segs.size(), lines(map).size());
		// A walk segment's clist is one flat comma list x,y,x,y, so half its length is the point
		// count; its first pair divided by 460800 must match the first point.
		String[] xy = segs.getJSONObject(0).getString("clist").split(",");
		assertEquals(xy.length / 2, points(lines(map).get(0)).length);
		assertNear(Double.parseDouble(xy[0]) / 460800, Double.parseDouble(xy[1]) / 460800, points(lines(map).get(0))[0]);
		assertEquals(line.getResources().getColor(R.color.orange), paint(lines(map).get(0)).getColor());
		save(line, "walk", 0);
	}

	/** J18: displayRouteInMap (pageType 3) draws the bus plan it is given: walks orange, the ride blue, bus stops marked. */
	@Test
	public void busRouteInMap() throws Exception {
		WebLevel1Activity web = openFromHub("sharecar");
		// The bus plan is fetched from the query service with the points converted by u, and the
		// first of its routes is handed to the page.
		JSONObject plan = JSON.parseObject(fetch("http://www.service.example/fkgis-gateway/TYMON_201604261435/gis/busquery/"
				+ "bustransferquery.json?acode=110000&strategy=0&shpinfoflag=1&spx=" + u(SLON) + "&spy=" + u(SLAT)
				+ "&epx=" + u(ELON) + "&epy=" + u(ELAT))).getJSONObject("response").getJSONObject("result").getJSONArray("routes").getJSONObject(0);
		JSONObject leg = plan.getJSONArray("lineInfo").getJSONObject(0);
		call(bridge(web, "JSAndroidBridge"), "displayRouteInMap", SLON, SLAT, ELON, ELAT, plan.toJSONString());
		Intent i = shadowOf(web).getNextStartedActivity();
		assertEquals(3, i.getIntExtra("pageType", 0));
		RouteMapLineActivity line = Robolectric.buildActivity(RouteMapLineActivity.class, i).setup().get();
		CNMKMapView map = ((MapViewActor) line.findViewById(R.id.mapViewActor)).getMapView();
		List<CNMKOverlayPolyline> l = lines(map);
		// Three polylines: a walk, the ride, and a walk.
		assertEquals(3, l.size());
		int orange = line.getResources().getColor(R.color.orange);
		assertEquals(Arrays.asList(orange, Color.BLUE, orange), Arrays.asList(paint(l.get(0)).getColor(), paint(l.get(1)).getColor(), paint(l.get(2)).getColor()));
		assertEquals(leg.getString("clist").split(",").length / 2, points(l.get(1)).length);
		List<GeoPoint> m = markers(map); // start, end, boarding, alighting
		assertEquals(4, m.size());
		// Markers 2 and 3 are the boarding and alighting stops: the leg's spx,spy and epx,epy,
		// each divided by 460800.
		assertNear(leg.getDoubleValue("spx") / 460800, leg.getDoubleValue("spy") / 460800, m.get(2));
		assertNear(leg.getDoubleValue("epx") / 460800, leg.getDoubleValue("epy") / 460800, m.get(3));
		save(line, "bus", 4);
	}

	/** J19: customRouteGotoMap -> the server's traffic route, drawn in runs coloured by jamlist, equal runs merged. */
	@Test
	public void congestionRoute() throws Exception {
		WebLevel1Activity web = openFromHub("trips");
		call(bridge(web, "JSAndroidBridge"), "customRouteGotoMap", SLON, SLAT, ELON, ELAT, "上班", "北京西站");
		CustomMapActivity cm = Robolectric.buildActivity(CustomMapActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
		assertEquals("目的地：北京西站", ((TextView) cm.findViewById(R.id.traffic_title)).getText().toString());
		CNMKMapView map = ((MapViewActor) cm.findViewById(R.id.mapViewActor)).getMapView();
		await(() -> !lines(map).isEmpty());
		JSONObject seg = route(new GetXMLByHTTP().trafficRoute(SLON, SLAT, ELON, ELAT)).getJSONObject(0);
		JSONArray coords = seg.getJSONObject("clist").getJSONObject("geometry").getJSONArray("coordinates");
		// jamlist gives one level per link, and linkshpidxlist gives the coordinate index where
		// each link starts. colour maps level 1 to green, 2 to yellow and 3 to red; its 0 entry
		// also serves as the first prev.
		List<String> jams = Arrays.asList(seg.getString("jamlist").split(","));
		List<String> idx = Arrays.asList(seg.getString("linkshpidxlist").split(","));
		int[] colour = {0, Color.GREEN, Color.YELLOW, Color.RED};
		int at = 0, prev = 0;
		for (CNMKOverlayPolyline p : lines(map)) { // runs follow each other along the route, each a new colour
			GeoPoint[] pts = points(p);
			// Each run starts at coordinate at and takes the colour of the link that starts there;
			// consecutive runs must differ, because equal runs are merged.
			assertNear(coords.getJSONArray(at).getDoubleValue(0), coords.getJSONArray(at).getDoubleValue(1), pts[0]);
			int c = colour[jams.get(idx.indexOf("" + at)).charAt(0) - '0'];
			assertEquals(c, paint(p).getColor());
			assertNotEquals(prev, c);
			prev = c;
			// A run ends on the point where the next one starts, so at advances by the point count
			// minus one; runs of 5 and 3 points cover coordinates 0-4 and 4-6.
			at += pts.length - 1;
		}
		// Ending on the last coordinate index shows the runs cover the whole route with no gaps.
		assertEquals(coords.size() - 1, at);
		save(cm, "congestion", 4);
	}

	/* ---------- helpers ---------- */

	/** The phone's media provider as far as a camera intent of an app targeting SDK 10 uses it: a file's scan gives it back. */
	public static class PhoneMedia extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns the file named by arg as a file Uri under EXTRA_STREAM; the other provider
			// methods return empty results.
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** 发现 tab, then the hub page's JSAndroidBridge.gotoPage(name); the started WebLevel1Activity. */
	static WebLevel1Activity openFromHub(String name) throws Exception {
		Main main = AppHost.launch().get();
		main.findViewById(R.id.refactor_bottombar_layout3).performClick();
		// One second of idle lets the 发现 page load before its bridge is called.
		AppHost.idle(1000);
		Activity find = main.getLocalActivityManager().getCurrentActivity();
		call(bridge(find, "JSAndroidBridge"), "gotoPage", name);
		// gotoPage may start the activity later, so await polls until Main has recorded the
		// intent.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(WebLevel1Activity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(WebLevel1Activity.class, i).setup().get();
	}

	static Object invitation(WebView wv) {
		return shadowOf(wv).getJavascriptInterface("invitation");
	}

	/** The WebView's end of a page load, as a phone reports it to the client. */
	static void pageFinished(WebView wv) {
		// Robolectric does not finish page loads by itself, so this calls the client's
		// onPageFinished with the last loaded URL.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
	}

	static String fetch(String url) throws Exception {
		// Reads the whole response over a real connection and decodes it as UTF-8 text.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static int u(String deg) {
		// Multiplies by 460800 and truncates: 116.397 gives 53635737.6, so 53635737.
		return (int) (Double.parseDouble(deg) * 460800);
	}

	static JSONArray route(String json) {
		// Takes the segment array of the first route under response.result.routeInfo.
		return JSON.parseObject(json).getJSONObject("response").getJSONObject("result").getJSONArray("routeInfo")
				.getJSONObject(0).getJSONArray("segmt");
	}

	/** Row 0: the geocoder's address of the centre; then its POIs, in order. */
	static void assertList(ListView list, String geocoder) {
		JSONObject r = JSON.parseObject(geocoder).getJSONObject("result");
		JSONArray pois = r.getJSONArray("pois");
		// The list has one row per POI plus row 0 for the centre's address.
		assertEquals(pois.size() + 1, list.getCount());
		assertEquals("[位置]" + r.getString("formatted_address"), row(list, 0));
		for (int i = 0; i < pois.size(); i++)
			assertEquals(pois.getJSONObject(i).getString("name") + pois.getJSONObject(i).getString("addr"), row(list, i + 1));
	}

	static String row(ListView list, int i) {
		// Builds row i through the adapter rather than from child views, and joins its two labels
		// into one string.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.share_car_listview_item_label1)).getText() + ""
				+ ((TextView) v.findViewById(R.id.share_car_listview_item_label2)).getText();
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five evenly spaced moves 20 ms apart, then the up at 120 ms, so the gesture arrives as a
		// drag rather than a single jump.
		for (int k = 1; k <= 5; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 5, y0 + (y1 - y0) * k / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static void assertNear(double lon, double lat, GeoPoint p) {
		// The tolerance of 1e-5 degrees is 10 E6 units.
		assertEquals(lon, p.getLongitudeE6() / 1e6, 1e-5);
		assertEquals(lat, p.getLatitudeE6() / 1e6, 1e-5);
	}

	static List<CNMKOverlayPolyline> lines(CNMKMapView map) {
		List<CNMKOverlayPolyline> l = new ArrayList<CNMKOverlayPolyline>();
		// Only polyline overlays are kept, in overlay order.
		for (CNMKOverlay o : map.getOverlays()) if (o instanceof CNMKOverlayPolyline) l.add((CNMKOverlayPolyline) o);
		return l;
	}

	/** The points of the pinned views on the map, in the order they were added. */
	static List<GeoPoint> markers(CNMKMapView map) {
		List<GeoPoint> l = new ArrayList<GeoPoint>();
		// Children whose layout params are not the map's own, or that have no point, are skipped.
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i).getLayoutParams() instanceof CNMKMapView.LayoutParams && ((CNMKMapView.LayoutParams) map.getChildAt(i).getLayoutParams()).point != null)
				l.add(((CNMKMapView.LayoutParams) map.getChildAt(i).getLayoutParams()).point);
		return l;
	}

	static GeoPoint[] points(CNMKOverlayPolyline p) throws Exception {
		// mPoints is private and is read through AppHost.field.
		return (GeoPoint[]) field(p, "mPoints");
	}

	static Paint paint(CNMKOverlayPolyline p) {
		// mPaint is read the same way, but failures are wrapped in AssertionError, so paint can be
		// used inside await lambdas that cannot throw checked exceptions.
		try {
			return (Paint) field(p, "mPaint");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Zooms out with the map's minus button as often as asked and saves the screen as target/i12-<name>.png once the tiles are in. */
	static void save(Activity a, String name, int zoomOut) throws Exception {
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the window must already be laid out.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int k = 0; k < zoomOut; k++) {
			a.findViewById(R.id.scale_out_btn).performClick();
			for (int f = 0; f < 30; f++) { // the zoom is animated frame by frame as the screen draws the map
				root.draw(new Canvas(bmp));
				AppHost.idle(20);
			}
		}
		// About a second of real sleep with looper idle gives map tiles time to arrive before the
		// final draw.
		for (int k = 0; k < 20; k++) {
			Thread.sleep(50);
			AppHost.idle(50);
		}
		root.draw(new Canvas(bmp));
		AppHost.save(bmp, "i12-" + name);
	}
}
