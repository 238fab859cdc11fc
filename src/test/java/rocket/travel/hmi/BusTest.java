/*
 * Drives the real-time bus screens under Robolectric against the server's bus data. The find hub's
 * bridge opens BusQueryActivity, whose line and station choice builds the intent for
 * BusStationActivity, whose map button opens BusMapActivity. Each test starts its activities
 * through start(), which records the controllers in resumed so that stopTimers can pause every one
 * after the test. Fetched data arrives asynchronously, so every check on it first waits with await
 * for a field or list to fill. The last test points the static GetXMLByHTTP.bus_url elsewhere and
 * restores it in a finally block, because later tests read the same field.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.await;
import static rocket.travel.hmi.AppHost.bridge;
import static rocket.travel.hmi.AppHost.call;
import static rocket.travel.hmi.AppHost.shot;
import static rocket.travel.hmi.AppHost.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;

/** J11: 发现 -> 实时公交 (BusQueryActivity) -> BusStationActivity -> map button -> BusMapActivity, on the server's bus lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusTest {
	/**
	 * The first of the two lines the server lists for the query 1; the station screen shows it as
	 * 1路 with the direction 老山公交场站-四惠枢纽站.
	 */
	static final String LINE = "1路(老山公交场站-四惠枢纽站)";
	/**
	 * Holds every controller set up by start() in the current test, so that stopTimers can pause
	 * each one; JUnit makes a new instance for each test method, so the list starts empty every
	 * time.
	 */
	private final List<ActivityController<?>> resumed = new ArrayList<ActivityController<?>>();

	@After
	public void stopTimers() {
		for (ActivityController<?> c : resumed) c.pause(); // onPause cancels the one-minute refresh
	}

	@Test
	public void queryFromHubListsLinesAndStations() throws Exception {
		Main main = AppHost.launch().get();
		// Bottom button 3 is the 发现 hub; the idle lets its embedded activity and page come up
		// before the current activity is read.
		main.findViewById(R.id.refactor_bottombar_layout3).performClick();
		AppHost.idle(1000);
		Activity find = main.getLocalActivityManager().getCurrentActivity();
		call(bridge(find, "JSAndroidBridge"), "gotoPage", "bus"); // the 实时公交 button of traffic_find.html
		// gotoPage starts the next screen through Main, so the test waits until Main has a started
		// intent and then builds BusQueryActivity from that very intent.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		BusQueryActivity q = start(BusQueryActivity.class, shadowOf(main).getNextStartedActivity()).get();

		((EditText) q.findViewById(R.id.textfield_line)).setText("1");
		// The line list fills only when the reply for the typed 1 arrives, hence the wait on its
		// count.
		ListView lines = q.findViewById(R.id.tableview_line);
		await(() -> lines.getCount() > 0);
		assertEquals(Arrays.asList(LINE, "1路(四惠枢纽站-老山公交场站)"), items(lines));
		// Choosing the first line loads its 16 stations, in order from its first station to its
		// last.
		click(lines, 0);
		ListView stations = q.findViewById(R.id.tableview_station);
		await(() -> stations.getAdapter() != null && stations.getCount() > 0);
		List<String> names = items(stations);
		assertEquals(16, names.size());
		assertEquals(Arrays.asList("老山公交场站", "八宝山"), names.subList(0, 2));
		assertEquals("四惠枢纽站", names.get(15));

		// With a line chosen, tapping the station field shows the station list.
		q.findViewById(R.id.textfield_station).performClick();
		assertEquals(View.VISIBLE, stations.getVisibility());
		q.findViewById(R.id.arrow_lineno).performClick(); // the line list takes its place
		assertEquals(View.GONE, stations.getVisibility());
		q.findViewById(R.id.textfield_station).performClick(); // one tap opens it again
		assertEquals(View.VISIBLE, stations.getVisibility());
		// Row 4 is the fifth station, 公主坟, which is the name the intent below must carry.
		click(stations, 4);

		// With both a line and a station chosen, the query button starts BusStationActivity with
		// them as the extras linename and stationName.
		q.findViewById(R.id.button_bus_query).performClick();
		Intent next = shadowOf(q).getNextStartedActivity();
		assertEquals(BusStationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(LINE, next.getStringExtra("linename"));
		assertEquals("公主坟", next.getStringExtra("stationName"));
	}

	@Test
	public void stationScreenDrawsStationsAndBuses() throws Exception {
		ActivityController<BusStationActivity> c = station(LINE, "公主坟");
		BusStationActivity s = c.get();
		// busList stays null until the real-time reply is parsed, so this wait marks the end of
		// the fetch.
		await(() -> s.busList != null);
		assertEquals("1路", text(s, R.id.textview_bus_station_lineno));
		assertEquals("老山公交场站-四惠枢纽站", text(s, R.id.textview_bus_station_direction));
		// For example, 距公主坟站3站1.2公里5分钟到达: a count of stops, kilometres with one decimal, then
		// minutes.
		assertTrue(text(s, R.id.textview_bus_station_info).matches("距公主坟站\\d+站\\d+\\.\\d公里\\d+分钟到达"));
		ViewGroup rows = s.findViewById(R.id.scrollview_bus_station);
		StringBuilder numbered = new StringBuilder();
		// Each station row draws its name and then its 1-based number, giving name\n1\n …
		// name\n16\n; markers add no text, otherwise the equality below would fail.
		for (int i = 0; i < s.stationList.size(); i++) numbered.append(s.stationList.getJSONObject(i).getString("name")).append('\n').append(i + 1).append('\n');
		String drawn = AppHost.texts(rows);
		assertEquals(numbered.toString(), drawn);
		assertTrue(drawn.startsWith("老山公交场站\n1\n") && drawn.endsWith("四惠枢纽站\n16\n"));

		// one marker per station a bus is at: i + 1000 arriving there, i just left it
		Set<Integer> expected = new TreeSet<Integer>(), tags = new TreeSet<Integer>();
		for (int k = 0; k < s.busList.size(); k++) {
			JSONObject b = s.busList.getJSONObject(k);
			// A bus with travelstatus 1 is tagged with its preStation index + 1000, and any other
			// bus with the index alone, so preStation at index 3 with status 1 gives 1003. The
			// sets collapse two buses in the same state at one station into one marker.
			expected.add(index(s, b.getString("preStation")) + ("1".equals(b.getString("travelstatus")) ? 1000 : 0));
		}
		View left = null;
		for (int k = 0; k < rows.getChildCount(); k++) {
			View v = rows.getChildAt(k);
			if (v.getTag() == null) continue;
			tags.add((Integer) v.getTag());
			// Untagged children are station rows. Among just-left markers (tags below 1000), left
			// keeps being replaced while the kept one is below index 4. It therefore ends on the
			// first such marker at index 4 or beyond in child order, or on the last one if none is
			// that far.
			if ((Integer) v.getTag() < 1000 && (left == null || (Integer) left.getTag() < 4)) left = v;
		}
		assertFalse(expected.isEmpty());
		assertEquals(expected, tags);

		// a just-left marker's bubble tells the distance and minutes to the next station
		left.performClick();
		JSONObject first = null;
		for (int k = 0; k < s.busList.size() && first == null; k++) {
			JSONObject b = s.busList.getJSONObject(k);
			// The expected bubble uses the first bus in busList that left the marker's station and
			// is not marked as arriving.
			if (index(s, b.getString("preStation")) == (Integer) left.getTag() && !"1".equals(b.getString("travelstatus"))) first = b;
		}
		// For example, nextStationDist 350 and nextStationArrTime 2 give 车辆1,距下一站350米 预计2分钟到达.
		assertEquals("车辆1,距下一站" + first.getString("nextStationDist") + "米 预计" + first.getString("nextStationArrTime") + "分钟到达",
				s.bubble_label1.getText().toString());
		AppHost.idle(100);
		shot(s, "bus-station");
		// Tapping the bubble closes it and detaches its label from the layout.
		s.bubbleView.performClick();
		assertNull(s.bubble_label1.getParent());

		// each resume fetches again and redraws in place
		c.pause();
		// Clearing busList means the wait below can pass only once the resume has fetched again.
		// The unchanged row text shows the rows were redrawn in place rather than added again.
		s.busList = null;
		c.resume();
		await(() -> s.busList != null);
		assertEquals(drawn, AppHost.texts(rows));
	}

	@Test
	public void mapScreenShowsLineStationsAndBuses() throws Exception {
		BusStationActivity s = station(LINE, "公主坟").get();
		await(() -> s.busList != null);
		s.findViewById(R.id.imagebutton_bus_station_map).performClick();
		// BusMapActivity gets its data on its own, hence the second wait on m.busList.
		BusMapActivity m = start(BusMapActivity.class, shadowOf(s).getNextStartedActivity()).get();
		await(() -> m.busList != null);
		CNMKMapView map = m.findViewById(R.id.mapView);
		int n = m.stationList.size();

		// the line through every point of linepointlist, first station to last
		assertTrue(map.getOverlays().contains(m.polyline));
		// There is one polyline point per station, read from the overlay's private point array.
		GeoPoint[] line = points(m.polyline);
		assertEquals(n, line.length);
		// GeoPoints are compared by their string form.
		assertEquals(at(m.stationList.getJSONObject(n - 1)).toString(), line[n - 1].toString());
		// a marker per station and per bus, the map centred on the chosen station
		assertEquals(n + m.busList.size(), m.anno4remove.size());
		for (View v : m.anno4remove) assertTrue(v.getParent() == map);
		assertEquals(at(m.stationList.getJSONObject(4)).toString(), map.getCenter().toString());

		m.anno4remove.get(4).performClick();
		assertEquals("公主坟", ((TextView) m.busBubbleAnno.findViewById(R.id.bus_map_bubble_short_label1)).getText().toString());
		m.anno4remove.get(n).performClick();
		JSONObject bus = m.busList.getJSONObject(0);
		assertEquals("距" + bus.getString("nextStation") + "站", ((TextView) m.busBubbleAnno.findViewById(R.id.bus_map_bubble_long_label1)).getText().toString());
		// An arriving bus (travelstatus 1) shows 即将到站; any other bus shows, for example, 约350米
		// 预计2分钟后到站.
		assertEquals("1".equals(bus.getString("travelstatus")) ? "即将到站"
				: "约" + bus.getString("nextStationDist") + "米 预计" + bus.getString("nextStationArrTime") + "分钟后到站",
				((TextView) m.busBubbleAnno.findViewById(R.id.bus_map_bubble_long_label2)).getText().toString());
		map.getController().setZoomLevel(13); // the screenshot shows a stretch of the line with its stations and buses
		AppHost.idle(1000);
		shot(m, "bus-map");
	}

	@Test
	public void refusalsAndLineTheDataLacks() throws Exception {
		// Unlike the other tests, this one calls AppHost.up() and builds BusQueryActivity straight
		// from an intent, without Main or the hub.
		AppHost.up();
		BusQueryActivity q = start(BusQueryActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusQueryActivity.class)).get();
		// With nothing chosen, both the query button and the station field refuse with a toast.
		q.findViewById(R.id.button_bus_query).performClick();
		assertEquals("请先选择线路和站点", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.textfield_station).performClick();
		assertEquals("请先选择线路", ShadowToast.getTextOfLatestToast());

		((EditText) q.findViewById(R.id.textfield_line)).setText("99路");
		ListView lines = q.findViewById(R.id.tableview_line);
		await(() -> lines.getCount() > 0);
		// A query with no matching line fills the list with the single placeholder row 没有数据.
		assertEquals(Arrays.asList("没有数据"), items(lines));
		click(lines, 0); // the placeholder chooses nothing
		// Resetting the toasts makes the next assertion see a toast raised by this tap, not the
		// identical earlier one.
		ShadowToast.reset();
		q.findViewById(R.id.button_bus_query).performClick();
		assertEquals("请先选择线路和站点", ShadowToast.getTextOfLatestToast());

		// the real-time screen on a line the server lacks (status "404")
		ShadowToast.reset();
		// The server answers this unknown line with status 404; the screen then toasts and leaves
		// busList null.
		BusStationActivity s = station("99路(甲-乙)", "甲").get();
		await(() -> "没有查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(s.busList);

		// no reply at all: the spinner stops, and back and the map button work again on both screens
		String busUrl = GetXMLByHTTP.bus_url;
		// Nothing replies at this address, so the fetch fails; the finally block puts the static
		// URL back for the tests that follow.
		GetXMLByHTTP.bus_url = "http://127.0.0.1:9";
		try {
			BusStationActivity off = station(LINE, "公主坟").get();
			// The back button is re-enabled once the failed fetch has been handled, which is the
			// condition waited on here.
			await(() -> off.findViewById(R.id.imagebutton_bus_station_back).isEnabled());
			assertEquals(View.GONE, off.findViewById(R.id.indicator_bus_station).getVisibility());
			off.findViewById(R.id.imagebutton_bus_station_map).performClick();
			BusMapActivity m = start(BusMapActivity.class, shadowOf(off).getNextStartedActivity()).get();
			await(() -> m.findViewById(R.id.imagebutton_bus_back).isEnabled());
			assertEquals(View.GONE, m.findViewById(R.id.indicator_bus_map).getVisibility());
		} finally {
			GetXMLByHTTP.bus_url = busUrl;
		}
	}

	/** After the app's start, the station screen started with the intent BusQueryActivity builds. */
	private ActivityController<BusStationActivity> station(String line, String stationName) {
		AppHost.launch(); // the app's start: screen width, the map manager
		// These extras mirror the intent BusQueryActivity builds, so the station screen opens
		// without going through the query screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("linename", line);
		bundle.putString("stationName", stationName);
		intent.putExtras(bundle);
		return start(BusStationActivity.class, intent);
	}

	private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the activity is resumed
		// on return and is paused later by stopTimers.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		resumed.add(c);
		return c;
	}

	private static int index(BusStationActivity s, String name) {
		// Returns -1 when no station has that name.
		for (int i = 0; i < s.stationList.size(); i++) if (s.stationList.getJSONObject(i).getString("name").equals(name)) return i;
		return -1;
	}

	private static GeoPoint at(JSONObject station) {
		// Stations hold lat and lon as strings.
		return new GeoPoint(Double.parseDouble(station.getString("lat")), Double.parseDouble(station.getString("lon")));
	}

	private static GeoPoint[] points(CNMKOverlayPolyline line) throws Exception {
		// The polyline keeps its points in a private field, which is read here by reflection.
		Field f = CNMKOverlayPolyline.class.getDeclaredField("mPoints");
		f.setAccessible(true);
		return (GeoPoint[]) f.get(line);
	}

	private static List<String> items(ListView lv) {
		List<String> l = new ArrayList<String>();
		// String.valueOf turns a null item into the text null instead of throwing.
		for (int i = 0; i < lv.getCount(); i++) l.add(String.valueOf(lv.getItemAtPosition(i)));
		return l;
	}

	private static void click(ListView lv, int pos) {
		// Asks the adapter for a fresh row view, so this works whether or not the list has laid
		// out its children; the position also serves as the row id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

}
