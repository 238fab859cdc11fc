/*
 * Robolectric tests that walk through the route-planning screens: keyword place search, origin and
 * destination setting, drive and walk routes with guidance, and bus plans. Each test calls
 * AppHost.launch first, then opens screens from intents with AppHost.open. Because Robolectric
 * only records started activities, the tests read the next started intent from the shadow activity
 * and hand pickers' results back with receiveResult. AppHost.idle runs the main looper so that
 * posted work and delayed callbacks complete before each assertion. The position comes from the
 * static fields on GreenTravelOlApp and from system properties, which
 * poiSearchCityListAndItsMessages clears and overwrites.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.await;
import static rocket.travel.hmi.AppHost.open;
import static rocket.travel.hmi.AppHost.text;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;
import com.vallavia.engine.data.BusRouteItemInfo;
import com.vallavia.engine.data.BusRouteLineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import rocket.travel.hmi.base.uiactor.MapViewActor;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;

/** Route planning: J20 origin/destination, J21 drive and walk with guidance, J22 bus plans, J23 POI search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp") // the 720 px width the app's route zoom table (RectAndCenterPoint) fits
public class RoutePlanTest {

	// J23: from the map page's search button; the city comes from the position, a keyword search pages 15 at a
	// time, a result becomes the destination
	@Test
	public void poiSearchPagesByFifteenAndHandsTheResultOnAsDestination() throws Exception {
		// The map page is the current child activity of Main, so the map button is looked up
		// there; the search button belongs to Main itself.
		Main main = AppHost.launch().get();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.refactor_traffic_button_map).performClick();
		main.findViewById(R.id.imagebutton_search).performClick();
		PoiSearchActivity ps = open(shadowOf(main).getNextStartedActivity());
		// The city label is only filled in once the delayed lookup finishes, so the assertion must
		// come after located().
		located();
		assertEquals("北京", text(ps, R.id.poi_search_city_button));
		ListView list = ps.findViewById(R.id.list_poi_name_address_result);
		search(ps, "加油站");
		// rows counts only the wrapped adapter, so the header and the "more" footer are excluded
		// and a full first page reads 15.
		assertEquals(15, rows(list));
		shot(ps, "poi-search");
		View more = ps.findViewById(R.id.footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The second page has one row, fewer than fifteen, so the footer is hidden and the header
		// shows page 2.
		more.performClick();
		assertEquals(1, rows(list));
		assertEquals("第2页", text(ps, R.id.header_text));
		assertEquals(View.GONE, more.getVisibility());

		// Position 0 is the list header, so position 1 is the first result on the page.
		list.performItemClick(null, 1, 1);
		Intent i = shadowOf(ps).getNextStartedActivity();
		// The "d" flag makes the chosen place the destination; the origin label then defaults to
		// 我的位置.
		assertEquals("d", i.getStringExtra("od_set"));
		assertEquals("中石化加油站(管庄)", i.getStringExtra("locationName"));
		assertEquals(116.6, Double.parseDouble(i.getStringExtra("lon")), 1e-6);
		assertEquals(39.91, Double.parseDouble(i.getStringExtra("lat")), 1e-6);
		RouteODSetActivity od = open(i);
		assertEquals("中石化加油站(管庄)", text(od, R.id.route_d_set));
		assertEquals("我的位置", text(od, R.id.route_o_set));

		// The search runs again on the same activity while it shows page 2, and the header and row
		// count must return to page 1.
		search(ps, "加油站"); // a new search starts again at the first page
		assertEquals(15, rows(list));
		assertEquals("第1页", text(ps, R.id.header_text));
	}

	// J23: another city from the list over assets/csv/city.csv; no result and no city are told
	@Test
	public void poiSearchCityListAndItsMessages() throws Exception {
		AppHost.launch();
		// The screen is opened directly instead of through the map page, but the app still has to
		// be launched first.
		PoiSearchActivity ps = open(new Intent(RuntimeEnvironment.getApplication(), PoiSearchActivity.class));
		located();
		ListView list = ps.findViewById(R.id.list_poi_name_address_result);
		search(ps, "广州塔");
		// The city is still 北京, so a Guangzhou keyword finds nothing: a toast appears and the list
		// has no rows.
		assertEquals("没有查询到数据，请修改关键词", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list));

		ps.findViewById(R.id.poi_search_city_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ps).getNextStartedActivityForResult();
		PoiSearchCityListActivity cities = open(pick.intent);
		assertEquals("当前城市：北京市", text(cities, R.id.city_list_now));
		ExpandableListView provinces = cities.findViewById(R.id.city_list);
		ExpandableListAdapter a = provinces.getExpandableListAdapter();
		assertEquals(33, a.getGroupCount());
		int g = 0, c = 0;
		while (!"广东".equals(a.getGroup(g))) g++;
		provinces.expandGroup(g);
		while (!"广州市".equals(a.getChild(g, c))) c++;
		// ExpandableListView clicks take a flat position that counts the children of expanded
		// groups, so the group is expanded before the child is converted.
		int flat = provinces.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		provinces.performItemClick(a.getChildView(g, c, false, null, provinces), flat, c);
		// The picker's result intent is delivered by hand to PoiSearchActivity's onActivityResult,
		// and the idle below lets the label update.
		shadowOf(ps).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		AppHost.idle(1000);
		assertEquals("广州", text(ps, R.id.poi_search_city_button));
		search(ps, "广州塔");
		// With the city changed, the same keyword now returns one result, and position 1 skips the
		// header.
		assertEquals(1, rows(list));
		assertEquals("广州塔", ((Map<?, ?>) list.getItemAtPosition(1)).get("name"));

		// Clearing the location properties and zeroing the stored coordinates leaves no current
		// position, so the search has no city and is refused with a toast.
		System.clearProperty("baidu.lat");
		System.clearProperty("baidu.lon");
		GreenTravelOlApp.mylatitude = 0;
		GreenTravelOlApp.mylongitude = 0;
		PoiSearchActivity noFix = open(new Intent(RuntimeEnvironment.getApplication(), PoiSearchActivity.class));
		located();
		search(noFix, "天安门");
		assertEquals("请选择城市后在进行搜索", ShadowToast.getTextOfLatestToast());

		// a position at sea, which no city has: the list's current-city entry returns no name, the label stays
		GreenTravelOlApp.mylatitude = 20.0;
		// These coordinates match no city, so tapping the current-city entry returns a result with
		// no name.
		GreenTravelOlApp.mylongitude = 120.0;
		noFix.findViewById(R.id.poi_search_city_button).performClick();
		pick = shadowOf(noFix).getNextStartedActivityForResult();
		PoiSearchCityListActivity sea = open(pick.intent);
		// The label is read before the result is delivered, so the comparison proves that the
		// result did not change it.
		sea.findViewById(R.id.city_list_now).performClick();
		String label = text(noFix, R.id.poi_search_city_button);
		shadowOf(noFix).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(sea).getResultIntent());
		assertEquals(label, text(noFix, R.id.poi_search_city_button));
	}

	// J20 (the whole way): destination by POI search, origin picked on the map (request 0), each mode
	// routed by the server for those points, guidance started
	@Test
	public void odSetFromPoiSearchAndMapPickRoutesEachMode() throws Exception {
		// This test chains the real screens, with no hand-built intents, from search through to
		// RouteGoActivity.
		AppHost.launch();
		PoiSearchActivity ps = open(new Intent(RuntimeEnvironment.getApplication(), PoiSearchActivity.class));
		located();
		search(ps, "天安门");
		((ListView) ps.findViewById(R.id.list_poi_name_address_result)).performItemClick(null, 1, 1);
		RouteODSetActivity od = open(shadowOf(ps).getNextStartedActivity());
		// Tapping the origin label starts SelectMapActivity for result; request code 0 marks the
		// origin.
		od.findViewById(R.id.route_o_set).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(od).getNextStartedActivityForResult();
		assertEquals(0, pick.requestCode);
		// The picker's own result intent is delivered, so the origin coordinates checked below
		// come from SelectMapActivity.
		Intent picked = pickOnMap(pick.intent, "王府井百货大楼");
		shadowOf(od).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals("王府井百货大楼", text(od, R.id.route_o_set));
		assertEquals("天安门", text(od, R.id.route_d_set));
		shot(od, "od-set");

		// The drive mode is 1, walk 0 and bus 2. The drive intent carries no precomputed result,
		// so RouteGoActivity fetches its routes after opening.
		Intent car = route(od, R.id.imagebutton_route_line_map_drive);
		assertEquals(1, car.getIntExtra("route_mode", -1));
		assertEquals("王府井百货大楼", car.getStringExtra("o_name"));
		assertEquals(picked.getStringExtra("lon"), car.getStringExtra("o_lon"));
		assertEquals(picked.getStringExtra("lat"), car.getStringExtra("o_lat"));
		assertEquals("天安门", car.getStringExtra("d_name"));
		// The destination coordinates are passed on as the same strings the search result carried.
		assertEquals("116.3975", car.getStringExtra("d_lon"));
		assertEquals("39.9087", car.getStringExtra("d_lat"));
		assertNull(car.getStringExtra("resultJSON"));
		Intent walk = route(od, R.id.imagebutton_route_line_map_walk);
		assertEquals(0, walk.getIntExtra("route_mode", -1));
		Intent bus = route(od, R.id.imagebutton_route_line_map_bus);
		assertEquals(2, bus.getIntExtra("route_mode", -1));
		// After three mode taps only the last one (bus) shows its checked icon, and the other two
		// show unchecked.
		assertTrue(icon(od, R.id.imagebutton_route_line_map_bus, R.drawable.route_bus_check));
		assertTrue(icon(od, R.id.imagebutton_route_line_map_drive, R.drawable.route_car_uncheck));
		assertTrue(icon(od, R.id.imagebutton_route_line_map_walk, R.drawable.route_walk_uncheck));

		// Each open creates a separate RouteGoActivity from its own intent, so the three modes are
		// checked independently.
		RouteGoActivity b = open(bus);
		assertTrue(((ExpandableListView) b.findViewById(R.id.bus_list)).getExpandableListAdapter().getGroupCount() > 0);
		RouteGoActivity w = open(walk);
		assertEquals(1, w.routeLineList.size());
		assertTrue(text(w, R.id.route_length_all_number).matches("\\d+\\.\\dkm"));
		RouteGoActivity c = open(car);
		// The drive intent yields four alternative routes, against one route for walking.
		assertEquals(4, c.routeLineList.size());
		c.findViewById(R.id.route_travel_go).performClick();
		// Tapping go for a drive route starts guidance, which keeps the screen on.
		assertTrue((c.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	// J20: no destination is refused; swap with one end or both; 我的位置 is the stand-in's position
	@Test
	public void odSetRefusesMissingDestinationAndSwaps() throws Exception {
		AppHost.launch();
		RouteODSetActivity od = open(odIntent("o", "北京站", "116.4272", "39.9025"));
		assertEquals("点击设置", text(od, R.id.route_d_set));
		// title_index is the route button. With the destination still unset it only shows a toast,
		// and no activity starts.
		od.findViewById(R.id.title_index).performClick();
		AppHost.idle(500);
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(od).getNextStartedActivity());

		// With only an origin set, the swap moves 北京站 to the destination and fills the origin with
		// 我的位置.
		od.findViewById(R.id.imagebutton).performClick();
		assertEquals("我的位置", text(od, R.id.route_o_set));
		assertEquals("北京站", text(od, R.id.route_d_set));
		Intent go = route(od, R.id.imagebutton_route_line_map_drive);
		assertEquals("我的位置", go.getStringExtra("o_name"));
		// 我的位置 resolves to 39.908, 116.397, the same point used as the origin in the direct bus
		// request below.
		assertEquals(39.908, Double.parseDouble(go.getStringExtra("o_lat")), 1e-9);
		assertEquals(116.397, Double.parseDouble(go.getStringExtra("o_lon")), 1e-9);
		assertEquals("116.4272", go.getStringExtra("d_lon"));

		// A second swap exchanges both ends once both are filled.
		od.findViewById(R.id.imagebutton).performClick();
		assertEquals("北京站", text(od, R.id.route_o_set));
		assertEquals("我的位置", text(od, R.id.route_d_set));
		go = route(od, R.id.imagebutton_route_line_map_drive);
		assertEquals("116.4272", go.getStringExtra("o_lon"));
		assertEquals("我的位置", go.getStringExtra("d_name"));
	}

	// J20: home and company are picked once (requests 2, 3), kept in files under storage, and routed to
	@Test
	public void homeAndCompanyAreKeptUnderStorageAndRoutedTo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, where the map SDK makes cenmapapi
		AppHost.launch();
		RouteODSetActivity od = open(odIntent("d", "北京西站", "116.3215", "39.8949"));
		assertEquals("点击设置", text(od, R.id.home_text_set));
		od.findViewById(R.id.home_view).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(od).getNextStartedActivityForResult();
		// Home and company are picked with request codes 2 and 3, separate from the origin's 0.
		assertEquals(2, pick.requestCode);
		Intent home = pickOnMap(pick.intent, "天安门");
		shadowOf(od).receiveResult(pick.intent, Activity.RESULT_OK, home);
		od.findViewById(R.id.edit_company).performClick();
		pick = shadowOf(od).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		shadowOf(od).receiveResult(pick.intent, Activity.RESULT_OK, pickOnMap(pick.intent, "西单路口"));
		assertEquals("天安门", text(od, R.id.home_text_set));
		// Each place is stored as one line, "name,lon,lat", in its own text file under
		// cenmapapi/homeAndCompany on external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "cenmapapi/homeAndCompany");
		assertEquals("天安门," + home.getStringExtra("lon") + "," + home.getStringExtra("lat"),
				new String(Files.readAllBytes(new File(dir, "home.txt").toPath()), "UTF-8"));
		assertTrue(new String(Files.readAllBytes(new File(dir, "company.txt").toPath()), "UTF-8").startsWith("西单路口,"));

		// A fresh RouteODSetActivity shows both names, so they are read back from the files, not
		// held by the earlier instance.
		RouteODSetActivity again = open(odIntent("d", "北京西站", "116.3215", "39.8949"));
		assertEquals("天安门", text(again, R.id.home_text_set));
		assertEquals("西单路口", text(again, R.id.company_text_set));
		// Clearing earlier starts ensures that awaitStarted below returns the intent started by
		// the home tap.
		drain(again);
		again.findViewById(R.id.home_view).performClick();
		// Tapping the stored home routes at once: the origin is 我的位置, and the mode is drive (1)
		// without a mode tap.
		Intent go = awaitStarted(again);
		assertEquals("天安门", go.getStringExtra("d_name"));
		assertEquals(home.getStringExtra("lon"), go.getStringExtra("d_lon"));
		assertEquals("我的位置", go.getStringExtra("o_name"));
		assertEquals(1, go.getIntExtra("route_mode", -1));
	}

	// J21 mode 1: four drive routes from the server; each button recolours and recentres; guidance and its exit
	@Test
	public void driveRoutesAndGuidance() throws Exception {
		AppHost.launch();
		RouteGoActivity g = open(goIntent(1, null));
		// The four drive routes arrive asynchronously, so the test waits until routeLineList holds
		// all of them.
		AppHost.await(() -> g.routeLineList.size() == 4);
		assertEquals(View.VISIBLE, g.findViewById(R.id.layout_travel_button).getVisibility());
		String d0 = text(g, R.id.route_length_all_number);
		assertTrue(d0, d0.matches("\\d+\\.\\dkm"));
		assertTrue(text(g, R.id.route_length_all_time).matches("\\d+min"));
		// The recommended distance must be within 0.06 km of the straight-line distance between
		// the two fixed points.
		assertEquals(straightKm(), km(d0), 0.06);
		CNMKMapView map = ((MapViewActor) g.findViewById(R.id.mapViewActor)).getMapView();
		int[] buttons = {R.id.route_recommend_line, R.id.route_short_line, R.id.route_economics_line, R.id.route_green_line};
		int[] colours = {R.color.route_0_color, R.color.route_1_color, R.color.route_2_color, R.color.route_3_color};
		for (int i = 0; i < 4; i++) {
			// Moving the centre away before each tap makes the recentring by the route button
			// observable.
			map.getController().setCenter(new GeoPoint(39.99, 116.30));
			g.findViewById(buttons[i]).performClick();
			List<CNMKOverlayPolyline> line = g.routeLineList.get(i);
			// The chosen route's last polyline is the top overlay, so it is drawn over the others.
			assertEquals(line.get(line.size() - 1), map.getOverlays().get(map.getOverlays().size() - 1));
			// The chosen route takes its own colour, and the next route in the cycle shows the
			// grey route_5_color.
			assertEquals(g.getResources().getColor(colours[i]), paint(line.get(0)).getColor());
			assertEquals(paint(g.routeLineList.get((i + 1) % 4).get(0)).getColor(), g.getResources().getColor(R.color.route_5_color));
			// The centre is the midpoint of origin and destination: (39.9141 + 39.9087) / 2 =
			// 39.9114 and (116.4108 + 116.3975) / 2 = 116.40415.
			assertEquals((39.9141 + 39.9087) / 2, map.getCenter().getLatitudeD(), 1e-4);
			assertEquals((116.4108 + 116.3975) / 2, map.getCenter().getLongitudeD(), 1e-4);
			// Every alternative route is longer than the recommended first one.
			if (i > 0) assertTrue(km(text(g, R.id.route_length_all_number)) > km(d0));
		}
		shot(g, "drive");

		g.findViewById(R.id.route_travel_go).performClick();
		assertTrue((g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(map.isTraffic());
		assertEquals(View.GONE, g.findViewById(R.id.layout_travel_button).getVisibility());
		assertEquals(View.VISIBLE, g.findViewById(R.id.settingLayout).getVisibility());
		// The loop left the fourth route chosen, so in guidance none of the first three may remain
		// fully on the map.
		for (int i = 0; i < 3; i++) assertFalse(map.getOverlays().containsAll(g.routeLineList.get(i)));
		// The location client reads the speed from this property; 36.7 shows as 36km/h. The
		// finally block clears it so other tests see no speed.
		System.setProperty("baidu.speed", "36.7");
		try {
			((GreenTravelOlApp) g.getApplication()).mLocationClient.requestLocation();
			AppHost.idle(500);
		} finally {
			System.clearProperty("baidu.speed");
		}
		assertEquals("36km/h", text(g, R.id.route_speed_number));
		shot(g, "guidance");
		assertTrue(icon(g, R.id.route_all_line, R.drawable.traffic_on));
		// route_all_line toggles the traffic layer and swaps its icon to match.
		g.findViewById(R.id.route_all_line).performClick();
		assertFalse(map.isTraffic());
		assertTrue(icon(g, R.id.route_all_line, R.drawable.traffic_off));

		// The first back press opens the stopGuide dialog; cancelling it leaves guidance running
		// and the activity alive.
		back(g).getDialog().findViewById(R.id.cancelBtn).performClick();
		AppHost.idle(100);
		assertFalse(g.isFinishing());
		// Back must show the confirmation again after a cancel.
		DialogFragment confirm = back(g);
		assertEquals("确认退出导航?", ((TextView) confirm.getDialog().findViewById(R.id.content)).getText().toString());
		confirm.getDialog().findViewById(R.id.sureBtn).performClick();
		assertTrue(g.isFinishing());
		// Confirming the exit finishes the activity and clears the keep-screen-on flag that
		// guidance set.
		assertEquals(0, g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// J21 mode 0: one walking route, no route choice, distance and time from the server (5 km/h)
	@Test
	public void walkRoute() throws Exception {
		AppHost.launch();
		RouteGoActivity g = open(goIntent(0, null));
		AppHost.await(() -> g.routeLineList.size() == 1);
		assertEquals(View.GONE, g.findViewById(R.id.layout_travel_button).getVisibility());
		double km = km(text(g, R.id.route_length_all_number));
		assertEquals(straightKm(), km, 0.06);
		// The time assumes 5 km/h: for example, 1.5 km gives 1.5 / 5 × 60 = 18 min, within 1.2
		// min.
		assertEquals(km / 5 * 60, Double.parseDouble(text(g, R.id.route_length_all_time).replace("min", "")), 1.2);
		shot(g, "walk");
		View go = g.findViewById(R.id.route_travel_go);
		assertTrue(go.getTop() > g.findViewById(R.id.mapViewActor).getHeight() / 2); // above the bottom, the route bar being gone
		go.performClick();
		assertTrue((g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// In walk guidance the single route stays fully drawn.
		assertTrue(((MapViewActor) g.findViewById(R.id.mapViewActor)).getMapView().getOverlays().containsAll(g.routeLineList.get(0)));
	}

	// J22 mode 2, as RouteODSetActivity starts it: plans parsed by BusRouteEngine, strategies refetch, a plan drawn
	@Test
	public void busPlansListedRefetchedAndDrawn() throws Exception {
		AppHost.launch();
		RouteODSetActivity od = open(odIntent("d", "北京站", "116.4272", "39.9025"));
		// A bus route from 我的位置 to 北京站 carries the server's response in resultJSON; its first plan
		// and that plan's first leg are the expected values.
		Intent i = route(od, R.id.imagebutton_route_line_map_bus);
		JSONObject plan = JSON.parseObject(i.getStringExtra("resultJSON")).getJSONObject("response")
				.getJSONObject("result").getJSONArray("routes").getJSONObject(0);
		JSONObject leg = plan.getJSONArray("lineInfo").getJSONObject(0);
		RouteGoActivity g = open(i);
		ExpandableListView list = g.findViewById(R.id.bus_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(View.VISIBLE, g.findViewById(R.id.route_bus_layout).getVisibility());
		// Each group is a BusRouteLineInfo named after its plan's first leg.
		BusRouteLineInfo first = (BusRouteLineInfo) a.getGroup(0);
		assertEquals(leg.getString("lineName"), first.getLineName());
		assertTrue(first.getLineInfo(), first.getLineInfo().matches("步行\\d\\.\\d公里,预计" + plan.getString("time") + "分钟"));
		String[] steps = new String[a.getChildrenCount(0)];
		for (int k = 0; k < steps.length; k++) steps[k] = ((BusRouteItemInfo) a.getChild(0, k)).getMain();
		// The five steps are start, walk to the boarding stop, ride, walk to the destination, and
		// arrival.
		assertEquals(5, steps.length);
		assertEquals("从我的位置出发", steps[0]);
		assertTrue(steps[1], steps[1].matches("步行\\d+米到达" + leg.getString("startStation")));
		assertEquals("在" + leg.getString("startStation") + "乘坐" + leg.getString("lineName") + "，经过" + leg.getIntValue("stationNum")
				+ "站，在" + leg.getString("endStation") + "下车", steps[2]);
		assertTrue(steps[3], steps[3].matches("步行\\d+米到达北京站"));
		assertEquals("到达北京站", steps[4]);
		list.expandGroup(0);
		AppHost.idle(100);
		shot(g, "bus-plans");

		g.findViewById(R.id.plan_3).performClick();
		// plan_3 triggers a new request, so the test waits until the list has a new adapter
		// instance.
		await(() -> a != list.getExpandableListAdapter());
		AppHost.idle(100);
		// The chosen strategy button turns black_06 and plan_1 goes back to btn_white.
		assertEquals(g.getResources().getColor(R.color.black_06), ((ColorDrawable) g.findViewById(R.id.plan_3).getBackground()).getColor());
		assertEquals(g.getResources().getColor(R.color.btn_white), ((ColorDrawable) g.findViewById(R.id.plan_1).getBackground()).getColor());
		// The refetched plans are compared with a direct busRoute call using strategy 2 and the
		// same two points.
		List<Object> byWalk = JSON.parseObject(new GetXMLByHTTP().busRoute("110000", 2, "116.397", "39.908", "116.4272", "39.9025"))
				.getJSONObject("response").getJSONObject("result").getJSONArray("routes");
		ExpandableListAdapter b = list.getExpandableListAdapter();
		// The group count and each group's line name must match the server's routes in order.
		assertEquals(byWalk.size(), b.getGroupCount());
		for (int k = 0; k < byWalk.size(); k++)
			assertEquals(((JSONObject) byWalk.get(k)).getJSONArray("lineInfo").getJSONObject(0).getString("lineName"),
					((BusRouteLineInfo) b.getGroup(k)).getLineName());

		CNMKMapView map = ((MapViewActor) g.findViewById(R.id.mapViewActor)).getMapView();
		// Tapping a plan's map icon hides the plan list and draws that plan as three polylines,
		// all on the map.
		b.getGroupView(0, false, null, list).findViewById(R.id.showMapIcon).performClick();
		assertEquals(View.GONE, g.findViewById(R.id.route_bus_layout).getVisibility());
		assertEquals(3, g.polylineList.size());
		assertTrue(map.getOverlays().containsAll(g.polylineList));
		for (int k = 0; k < 20; k++) { // the map redraws its layers after the nudge it animates
			Thread.sleep(50);
			AppHost.idle(100);
		}
		shot(g, "bus-map");
		// look_other_bus brings the plan list back.
		g.findViewById(R.id.look_other_bus).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.route_bus_layout).getVisibility());
	}

	// J22: too short a way for any line gives the one walking plan the engine names 步行至终点
	@Test
	public void busPlanWithoutLineIsWalking() throws Exception {
		AppHost.launch();
		RouteODSetActivity od = open(odIntent("d", "天安门", "116.3975", "39.9087"));
		RouteGoActivity g = open(route(od, R.id.imagebutton_route_line_map_bus));
		ExpandableListAdapter a = ((ExpandableListView) g.findViewById(R.id.bus_list)).getExpandableListAdapter();
		// With no line, the engine returns one plan with three steps, and the middle step is a
		// WALK item.
		assertEquals(1, a.getGroupCount());
		assertEquals("步行至终点", ((BusRouteLineInfo) a.getGroup(0)).getLineName());
		assertEquals(3, a.getChildrenCount(0));
		assertEquals(BusRouteItemInfo.ItemEnum.WALK, ((BusRouteItemInfo) a.getChild(0, 1)).getRouteType());
		assertTrue(((BusRouteItemInfo) a.getChild(0, 1)).getMain().matches("步行\\d+米到达天安门"));
	}

	/* ---------- helpers ---------- */

	/** The extras RouteMapPointActivity and PoiSearchActivity hand to RouteODSetActivity. */
	private static Intent odIntent(String odSet, String name, String lon, String lat) {
		// lon and lat are passed as strings, as the calling screens do.
		return new Intent(RuntimeEnvironment.getApplication(), RouteODSetActivity.class).putExtra("od_set", odSet)
				.putExtra("locationName", name).putExtra("lon", lon).putExtra("lat", lat);
	}

	/** The extras RouteODSetActivity's RouteTask hands to RouteGoActivity: 王府井百货大楼 to 天安门. */
	private static Intent goIntent(int mode, String resultJSON) {
		// The coordinates are fixed, so the distance and midpoint checks in the drive and walk
		// tests can be worked out from them.
		return new Intent(RuntimeEnvironment.getApplication(), RouteGoActivity.class).putExtra("o_name", "王府井百货大楼")
				.putExtra("o_lon", "116.4108").putExtra("o_lat", "39.9141").putExtra("d_name", "天安门")
				.putExtra("d_lon", "116.3975").putExtra("d_lat", "39.9087").putExtra("route_mode", mode).putExtra("resultJSON", resultJSON);
	}

	/**
	 * Location.distanceBetween writes metres into m[0], and the result is converted to kilometres.
	 */
	private static double straightKm() {
		float[] m = new float[1];
		Location.distanceBetween(39.9141, 116.4108, 39.9087, 116.3975, m);
		return m[0] / 1000;
	}

	/**
	 * Parses labels such as "3.2km" into 3.2.
	 */
	private static double km(String s) {
		return Double.parseDouble(s.replace("km", ""));
	}

	/**
	 * Drawables loaded separately are different objects but share a ConstantState when they come
	 * from the same resource, so that is what is compared.
	 */
	private static boolean icon(Activity a, int id, int drawable) {
		return ((ImageView) a.findViewById(id)).getDrawable().getConstantState() == a.getResources().getDrawable(drawable).getConstantState();
	}

	/**
	 * A null adapter means no search has filled the list yet, which counts as zero rows.
	 */
	private static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Lets the screen's city lookup, which starts 500 ms after it resumes and runs off the UI thread, come back. */
	private static void located() throws InterruptedException {
		// The idle passes the 500 ms delay. A task queued on AsyncTask's serial executor runs only
		// after those queued before it, so once the latch releases, that earlier work is done and
		// the last idle delivers its result.
		AppHost.idle(1000);
		CountDownLatch lookedUp = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(lookedUp::countDown);
		lookedUp.await();
		AppHost.idle(100);
	}

	/**
	 * Enters the keyword, taps enter, and idles long enough for the results to show.
	 */
	private static void search(PoiSearchActivity ps, String key) {
		((EditText) ps.findViewById(R.id.poi_search_index)).setText(key);
		ps.findViewById(R.id.poi_search_enter).performClick();
		AppHost.idle(1000);
	}

	/** Picks the named place in SelectMapActivity and returns what it gives back. */
	private static Intent pickOnMap(Intent pick, String name) throws Exception {
		// The save button enables only once the picker is ready, so the place list is read after
		// that.
		SelectMapActivity sm = open(pick);
		await(() -> sm.findViewById(R.id.button_share_car_save).isEnabled());
		ListView l = sm.findViewById(R.id.listview_share_car);
		int row = 0;
		while (!name.equals(((Map<?, ?>) l.getAdapter().getItem(row)).get("poiName"))) row++;
		// This list has no header, so the adapter row and the click position are the same.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		sm.findViewById(R.id.button_share_car_save).performClick();
		// Saving finishes the picker, and its result is read from the shadow for the caller to
		// deliver.
		assertTrue(sm.isFinishing());
		return shadowOf(sm).getResultIntent();
	}

	/** Chooses a mode, taps the route button and returns the RouteGoActivity intent RouteTask starts. */
	private static Intent route(RouteODSetActivity od, int mode) throws Exception {
		// Earlier starts are discarded first, so the intent returned is the one the route button
		// starts.
		drain(od);
		od.findViewById(mode).performClick();
		od.findViewById(R.id.title_index).performClick();
		return awaitStarted(od);
	}

	/** Forgets the activities started so far (the pickers' too). */
	private static void drain(Activity a) {
		// Each call removes one recorded start, and the loop stops when none remain.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static Intent awaitStarted(Activity a) throws Exception {
		// The test waits until RouteTask starts something, then checks that it is RouteGoActivity.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteGoActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Back during guidance: the exit confirmation. */
	private static DialogFragment back(Activity a) {
		// A full down and up of the back key is sent, then the dialog is found by its stopGuide
		// tag, and it must be showing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(100);
		DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("stopGuide");
		assertTrue(d.getDialog().isShowing());
		return d;
	}

	private static Paint paint(CNMKOverlayPolyline p) throws Exception {
		// The polyline's colour is only in its private mPaint, so it is read by reflection.
		java.lang.reflect.Field f = CNMKOverlayPolyline.class.getDeclaredField("mPaint");
		f.setAccessible(true);
		return (Paint) f.get(p);
	}

	/**
	 * The idle lets pending layout and drawing finish before the screenshot, which is named with a
	 * "route-" prefix.
	 */
	private static void shot(Activity a, String name) throws Exception {
		AppHost.idle(100);
		AppHost.shot(a, "route-" + name);
	}
}
