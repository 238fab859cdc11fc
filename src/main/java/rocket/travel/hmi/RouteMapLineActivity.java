/*
 * Shows a route between two coordinates on a map. onCreate reads the extras, pins start and end
 * markers, then picks the bus, drive or walk drawing path. Drive and walk routes are fetched off
 * the main thread by two AsyncTasks; each stores the response in resultJSON and parses it in
 * onPostExecute, turning each segment into a polyline overlay. Every polyline drawn is recorded in
 * polylineList and every bus marker in anno4remove, so removeMapFeature can clear them before the
 * drive or walk button draws a new route. displayLoading and stopLoading bracket each fetch and
 * disable the buttons in between.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.CellMapBase;
import vallavia.cenmapsdk.android.CNMKCommon;

/**
 * Draws the route between two points passed as extras and fetches the route itself in the
 * background. pageType 1 fetches a driving route and 2 a walking route; 3 draws the bus plan given
 * in routeJSON. A bundle without pageType yields 0, so only the start and end markers appear.
 */
public class RouteMapLineActivity extends CellMapBase implements
		View.OnTouchListener, View.OnClickListener {
	ImageButton button_back;
	ImageButton button_drive;
	ImageButton button_walk;
	ProgressBar progressbar;
	/**
	 * Written by whichever fetch task ran last on its background thread and read in that task's
	 * onPostExecute; null or empty counts as a failed fetch.
	 */
	String resultJSON;
	/**
	 * Decimal strings from the extras, parsed in drawStartEnd and passed unparsed to the route
	 * requests.
	 */
	public String startLon;
	public String startLat;
	public String endLon;
	public String endLat;
	public String routeJSON;
	public int pageType = 1;
	/**
	 * Every polyline this activity adds to the overlays, kept so removeMapFeature can take them
	 * back off.
	 */
	List<CNMKOverlayPolyline> polylineList = new ArrayList<CNMKOverlayPolyline>();
	/**
	 * Bus markers added by displayBusRouteInMap; the start and end markers from drawStartEnd are
	 * not listed here, so they survive removeMapFeature.
	 */
	List<View> anno4remove = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_map_line_layout);
		super.initComponent();
		mapView.getController().setZoomLevel(16);
		MapActivity = this;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.startLon = bundle.getString("startLon");
			this.startLat = bundle.getString("startLat");
			this.endLon = bundle.getString("endLon");
			this.endLat = bundle.getString("endLat");
			this.routeJSON = bundle.getString("routeJSON");
			this.pageType = bundle.getInt("pageType");
		}
		button_back = (ImageButton) findViewById(R.id.imagebutton_route_line_map_back);
		button_drive = (ImageButton) findViewById(R.id.imagebutton_route_line_map_drive);
		button_walk = (ImageButton) findViewById(R.id.imagebutton_route_line_map_walk);
		button_back.setOnTouchListener(this);
		button_drive.setOnClickListener(this);
		button_walk.setOnClickListener(this);
		progressbar = (ProgressBar) findViewById(R.id.indicator_route_line_map);
		// Markers are drawn before any route, so they show even when the fetch fails or returns no
		// route.
		drawStartEnd();
		if (this.pageType == 1) {
			button_drive.setImageResource(R.drawable.map_routing_car_on);
			displayDriveRouteInMap();
		} else if (this.pageType == 2) {
			button_walk.setImageResource(R.drawable.map_routing_pedestrian_on);
			displayWalkRouteInMap();
		} else if (this.pageType == 3) {
			displayBusRouteInMap();
		}

	}

	/**
	 * Centres the map on the start point and pins both ends. The coordinates are used as given,
	 * without the DEGREE2UNIT division applied to the bus data. Markers are 44 by 64 and anchored
	 * bottom-centre, so the bottom edge of the image sits on the point.
	 */
	public void drawStartEnd() {
		double start_lon_double = Double.parseDouble(startLon);
		double start_lat_double = Double.parseDouble(startLat);
		// GeoPoint takes latitude first, while the extras and the service strings list longitude
		// first.
		GeoPoint point_start = new GeoPoint(start_lat_double, start_lon_double);
		mapView.getController().setCenter(point_start);
		double end_lon_double = Double.parseDouble(endLon);
		double end_lat_double = Double.parseDouble(endLat);
		GeoPoint point_end = new GeoPoint(end_lat_double, end_lon_double);
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View location_start = layoutInflater.inflate(
				R.layout.bus_map_bubble_layout, null);
		location_start.setBackgroundResource(R.drawable.bus_start);
		mapView.addView(location_start,
				new CNMKMapView.LayoutParams(44, 64,
						point_start, CNMKMapView.LayoutParams_BOTTOM_CENTER));
		View location_end = layoutInflater.inflate(R.layout.bus_map_bubble_layout,
				null);
		location_end.setBackgroundResource(R.drawable.bus_end);
		mapView.addView(location_end,
				new CNMKMapView.LayoutParams(44, 64,
						point_end, CNMKMapView.LayoutParams_BOTTOM_CENTER));
	}

	/**
	 * Draws the bus plan from routeJSON with no network call. Each lineInfo entry gets an optional
	 * orange walkLine polyline, two bus markers at spx/spy and epx/epy, and an optional blue clist
	 * polyline; a final toDistLine leg follows. A null parse result draws nothing and skips the
	 * refresh.
	 */
	public void displayBusRouteInMap() {
		JSONObject routeJSONObject = JSON.parseObject(routeJSON);
		if(routeJSONObject!=null) {
			JSONArray lineInfo = routeJSONObject.getJSONArray("lineInfo");
			for (int i = 0; i < lineInfo.size(); i++) {
				JSONObject oneLineObject = lineInfo.getJSONObject(i);
				String walkLine = oneLineObject.getString("walkLine");
				if (walkLine != null) {
					// The string is a flat list lon,lat,lon,lat. Halving its count gives the
					// number of points, so "a,b,c,d,e" yields 2 points and the unpaired last value
					// is dropped.
					String[] lonlat = walkLine.split(",");
					int pts_size = lonlat.length / 2;
					GeoPoint[] geoPoints = new GeoPoint[pts_size];
					for (int j = 0; j < pts_size; j++) {
						// Raw values are divided by CNMKCommon.DEGREE2UNIT before becoming
						// GeoPoints; the drive route coordinates skip this division.
						double lon = Double.parseDouble(lonlat[j * 2]) / CNMKCommon.DEGREE2UNIT;
						double lat = Double.parseDouble(lonlat[j * 2 + 1]) / CNMKCommon.DEGREE2UNIT;
						GeoPoint point = new GeoPoint(lat, lon);
						geoPoints[j] = point;
					}
					CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
					polyline.setData(geoPoints);
					Paint paint = new Paint();
					paint.setStrokeWidth(10);
					paint.setAntiAlias(true);
					paint.setColor(this.getResources().getColor(R.color.orange));
					polyline.setPaint(paint);
					mapView.getOverlays().add(polyline);
					polylineList.add(polyline);
				}
				double bus_start_lon_double = Double.parseDouble(oneLineObject
						.getString("spx")) / CNMKCommon.DEGREE2UNIT;
				double bus_start_lat_double = Double.parseDouble(oneLineObject
						.getString("spy")) / CNMKCommon.DEGREE2UNIT;
				GeoPoint bus_point_start = new GeoPoint(bus_start_lat_double,
						bus_start_lon_double);
				double bus_end_lon_double = Double.parseDouble(oneLineObject
						.getString("epx")) / CNMKCommon.DEGREE2UNIT;
				double bus_end_lat_double = Double.parseDouble(oneLineObject
						.getString("epy")) / CNMKCommon.DEGREE2UNIT;
				GeoPoint bus_point_end = new GeoPoint(bus_end_lat_double,
						bus_end_lon_double);
				LayoutInflater layoutInflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View bus_location_start = layoutInflater.inflate(
						R.layout.bus_map_bubble_layout, null);
				bus_location_start.setBackgroundResource(R.drawable.bus_bus);
				mapView.addView(bus_location_start,
						new CNMKMapView.LayoutParams(44, 44,
								bus_point_start,
								CNMKMapView.LayoutParams_BOTTOM_CENTER));
				View bus_location_end = layoutInflater.inflate(
						R.layout.bus_map_bubble_layout, null);
				bus_location_end.setBackgroundResource(R.drawable.bus_bus);
				mapView.addView(bus_location_end,
						new CNMKMapView.LayoutParams(44, 44,
								bus_point_end,
								CNMKMapView.LayoutParams_BOTTOM_CENTER));
				// Tracked so removeMapFeature can take them off when the user switches to drive or
				// walk.
				anno4remove.add(bus_location_start);
				anno4remove.add(bus_location_end);
				String clist = oneLineObject.getString("clist");
				if (clist != null) {
					String[] lonlat = clist.split(",");
					int pts_size = lonlat.length / 2;
					GeoPoint[] geoPoints = new GeoPoint[pts_size];
					for (int j = 0; j < pts_size; j++) {
						double lon = Double.parseDouble(lonlat[j * 2]) / CNMKCommon.DEGREE2UNIT;
						double lat = Double.parseDouble(lonlat[j * 2 + 1]) / CNMKCommon.DEGREE2UNIT;
						GeoPoint point = new GeoPoint(lat, lon);
						geoPoints[j] = point;
					}
					CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
					polyline.setData(geoPoints);
					Paint paint = new Paint();
					paint.setStrokeWidth(10);
					paint.setAntiAlias(true);
					paint.setColor(Color.BLUE);
					polyline.setPaint(paint);
					mapView.getOverlays().add(polyline);
					polylineList.add(polyline);
				}
			}
			// Leg after the last lineInfo entry, drawn in the same orange as walkLine.
			String toDistLine = routeJSONObject.getString("toDistLine");
			if (toDistLine != null) {
				String[] lonlat = toDistLine.split(",");
				int pts_size = lonlat.length / 2;
				GeoPoint[] geoPoints = new GeoPoint[pts_size];
				for (int i = 0; i < pts_size; i++) {
					double lon = Double.parseDouble(lonlat[i * 2]) / CNMKCommon.DEGREE2UNIT;
					double lat = Double.parseDouble(lonlat[i * 2 + 1]) / CNMKCommon.DEGREE2UNIT;
					GeoPoint point = new GeoPoint(lat, lon);
					geoPoints[i] = point;
				}
				CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
				polyline.setData(geoPoints);
				Paint paint = new Paint();
				paint.setStrokeWidth(10);
				paint.setAntiAlias(true);
				paint.setColor(this.getResources().getColor(R.color.orange));
				polyline.setPaint(paint);
				mapView.getOverlays().add(polyline);
				polylineList.add(polyline);
			}
			// One refresh after all overlays and markers are added, rather than one per polyline.
			refreshMap();
		}
	}

	/**
	 * Shows the spinner and disables the buttons first; DriveRouteAsyncTask's onPostExecute undoes
	 * this with stopLoading. The task does not read the string argument.
	 */
	public void displayDriveRouteInMap() {
		displayLoading();
		new DriveRouteAsyncTask().execute("");
	}

	/**
	 * Same bracket as the drive fetch, with WalkRouteAsyncTask calling stopLoading when done.
	 */
	public void displayWalkRouteInMap() {
		displayLoading();
		new WalkRouteAsyncTask().execute("");
	}

	/**
	 * Handles only the back button: the pressed image on ACTION_DOWN, then the normal image and
	 * finish on ACTION_UP. It returns true for every event, so the view consumes the whole
	 * gesture, which Android needs in order to deliver ACTION_UP after ACTION_DOWN.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.imagebutton_route_line_map_back:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				button_back.setImageResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				button_back.setImageResource(R.drawable.icon_web_back);
				finish();
				break;
			}
			return true;
		}
		return true;
	}

	/**
	 * Switching mode first clears the previous route's polylines and bus markers, resets both
	 * button images and highlights the chosen one, then starts the fetch. Clearing first keeps two
	 * routes from being drawn over each other.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imagebutton_route_line_map_drive:
			Log.v("zc", "驾车");
			removeMapFeature();
			resetButtons();
			button_drive.setImageResource(R.drawable.map_routing_car_on);
			displayDriveRouteInMap();
			break;
		case R.id.imagebutton_route_line_map_walk:
			Log.v("zc", "步行");
			removeMapFeature();
			resetButtons();
			button_walk.setImageResource(R.drawable.map_routing_pedestrian_on);
			displayWalkRouteInMap();
			break;
		}
	}

	private void resetButtons() {
		button_drive.setImageResource(R.drawable.map_routing_car);
		button_walk.setImageResource(R.drawable.map_routing_pedestrian);
	}

	/**
	 * Removes each tracked polyline from the overlays and each tracked marker from the map view,
	 * then empties both lists so a later call does not try to remove them again.
	 */
	private void removeMapFeature() {
		Log.v("zc", "polylineList size is " + polylineList.size());
		for (int i = 0; i < polylineList.size(); i++) {
			mapView.getOverlays().remove(polylineList.get(i));
		}
		polylineList.clear();
		for (int i = 0; i < anno4remove.size(); i++) {
			mapView.removeView(anno4remove.get(i));
		}
		anno4remove.clear();
		refreshMap();
	}

	// Toggling the traffic layer makes the map redraw its overlays
	public void refreshMap() {
		mapView.setTraffic(true);
		mapView.setTraffic(false);
		mapView.invalidate();
	}

	/**
	 * Disabling all three buttons keeps the user from starting another fetch or going back until
	 * stopLoading runs.
	 */
	private void displayLoading() {
		progressbar.setVisibility(View.VISIBLE);
		button_back.setEnabled(false);
		button_drive.setEnabled(false);
		button_walk.setEnabled(false);
	}

	private void stopLoading() {
		progressbar.setVisibility(View.GONE);
		button_back.setEnabled(true);
		button_drive.setEnabled(true);
		button_walk.setEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each time this screen stops, start() is called on the application's CNMKAPImgr.
		GreenTravelOlApp app = (GreenTravelOlApp) this.getApplication();
		app.getCNMKAPImgr().start();
	}

	/**
	 * Fetches a walking route off the main thread. Each segment's clist is a flat lon,lat string,
	 * scaled by DEGREE2UNIT and drawn in orange.
	 */
	private class WalkRouteAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			GetXMLByHTTP gxbh = new GetXMLByHTTP();
			// Assigned on the background thread and read in onPostExecute, which AsyncTask runs on
			// the main thread after this method returns.
			resultJSON = gxbh.walkRoute(startLon, startLat, endLon, endLat);
			
			Log.v("zc", "步行返回 is " + resultJSON);
			if (null != resultJSON && resultJSON.length() > 0) {
				return true;
			} else
				return false;
		}

		protected void onPostExecute(Boolean result) {
			// Runs before any parsing, so the buttons come back even when the response is empty or
			// unusable.
			stopLoading();
			if (result) {
				JSONObject driveInfo = JSON.parseObject(resultJSON);
                if(driveInfo!=null) {
                	Integer statusCode = driveInfo.getJSONObject("response").getInteger("statusCode");
                	// Only statusCode 120000 leads to drawing; any other code ends here with no
                	// toast.
                	if (statusCode == 120000) {
        				JSONArray routeInfo = driveInfo.getJSONObject("response").getJSONObject("result").getJSONArray("routeInfo");
        				// Only the first routeInfo entry is drawn; an absent or empty array shows
        				// the no-data toast instead, with duration 0, which is Toast.LENGTH_SHORT.
        				if (routeInfo != null && routeInfo.size() >= 1) {
        					JSONArray segmt = routeInfo.getJSONObject(0).getJSONArray("segmt");
        					for (int i = 0; i < segmt.size(); i++) {
        						JSONObject oneSegmt = segmt.getJSONObject(i);
        						String clist = oneSegmt.getString("clist");
        						if (clist != null) {
        							String[] lonlat = clist.split(",");
        							int pts_size = lonlat.length / 2;
        							GeoPoint[] geoPoints = new GeoPoint[pts_size];
        							for (int j = 0; j < pts_size; j++) {
        								double lon = Double.parseDouble(lonlat[j * 2]) / CNMKCommon.DEGREE2UNIT;
        								double lat = Double.parseDouble(lonlat[j * 2 + 1]) / CNMKCommon.DEGREE2UNIT;
        								GeoPoint point = new GeoPoint(lat, lon);
        								geoPoints[j] = point;
        							}
        							CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
        							polyline.setData(geoPoints);
        							Paint paint = new Paint();
        							paint.setStrokeWidth(10);
        							paint.setAntiAlias(true);
        							paint.setColor(getResources().getColor(R.color.orange));
        							polyline.setPaint(paint);

        							mapView.getOverlays().add(polyline);
        							polylineList.add(polyline);
        						}
        					}
        					refreshMap();
        				} else {
        					Log.v("zc", "没有数据");
        					Toast.makeText(getApplicationContext(),
        							"没有数据，请更换起始点或终点", 0).show();
        				}
                	}
                }
			}
		}
	}

	/**
	 * Same flow as the walk task, except each segment's clist is a JSON object whose
	 * geometry.coordinates holds [lon, lat] pairs, used without scaling and drawn in blue.
	 */
	private class DriveRouteAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			GetXMLByHTTP gxbh = new GetXMLByHTTP();
			resultJSON = gxbh.driveRoute(startLon, startLat, endLon, endLat);
			Log.v("zc", "驾车返回 is " + resultJSON);
			if (null != resultJSON && resultJSON.length() > 0) {
				return true;
			} else
				return false;
		}

		protected void onPostExecute(Boolean result) {
			stopLoading();
			if (result) {
				JSONObject driveInfo = JSON.parseObject(resultJSON);
				if(driveInfo!=null) {
					Integer statusCode = driveInfo.getJSONObject("response").getInteger("statusCode");
					if (statusCode == 120000) {
						JSONArray routeInfo = driveInfo.getJSONObject("response").getJSONObject("result").getJSONArray("routeInfo");
						if (routeInfo != null && routeInfo.size() >= 1) {
							JSONArray segmt = routeInfo.getJSONObject(0).getJSONArray("segmt");
							for (int i = 0; i < segmt.size(); i++) {
								JSONObject oneSegmt = segmt.getJSONObject(i);
								JSONArray coordinates = oneSegmt.getJSONObject("clist").getJSONObject("geometry")
										.getJSONArray("coordinates");
								// One GeoPoint per pair, with index 0 as longitude and index 1 as
								// latitude; for example, [[a,b],[c,d]] gives 2 points.
								int pts_size = coordinates.size();
								GeoPoint[] geoPoints = new GeoPoint[pts_size];
								for (int j = 0; j < pts_size; j++) {
									JSONArray lonlat = coordinates.getJSONArray(j);
									double lon = Double.parseDouble(lonlat.getString(0));
									double lat = Double.parseDouble(lonlat.getString(1));
									GeoPoint point = new GeoPoint(lat, lon);
									geoPoints[j] = point;
								}
								CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
								polyline.setData(geoPoints);
								Paint paint = new Paint();
								paint.setStrokeWidth(10);
								paint.setAntiAlias(true);
								paint.setColor(Color.BLUE);
								polyline.setPaint(paint);

								mapView.getOverlays().add(polyline);
								polylineList.add(polyline);
							}
							refreshMap();
						} else {
							Log.v("zc", "没有数据");
							Toast.makeText(getApplicationContext(),
									"没有数据，请更换起始点或终点", 0).show();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired so the analytics library can time the
		// visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
