/*
 * Lets the user pick a place on a map and returns it to the caller. The map starts on the device
 * position, or on its own center when that position is zero. A background lookup then turns the
 * center into a list where row 0 is the looked-up address and row i, for i above 0, is entry i-1
 * of the pois array. Dragging the map re-runs the lookup once the center has changed. Save
 * converts the chosen row's coordinates and returns lon, lat, poiName and the incoming type as the
 * activity result.
 */
package rocket.travel.hmi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import vallavia.cenmapsdk.android.GeoPoint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rocket.travel.hmi.base.CellMapBase;
import rocket.travel.hmi.base.UIActivity;

public class SelectMapActivity extends CellMapBase {
	Button button_save;

	int lon_up; // 地图滑动之后，地图中心点经度
	/**
	 * Center in microdegrees recorded at touch-down, compared with lon_up and lat_up after the
	 * drag to tell a move from a tap.
	 */
	int lon_down;
	int lat_up;
	int lat_down;
	/**
	 * Index into dataList of the checked row; 0 is the address row, so list and pois indexes
	 * differ by one.
	 */
	int lastSelectedIndex = 0;

	ProgressBar progressBar;
	ListView listview_share_car;
	SimpleAdapter adapter;
	List<Map<String, Object>> dataList;
	JSONArray pois;
	double after_lon = 0;
	double after_lat = 0;
	/**
	 * Raw reply of the last lookup, written on the worker thread and parsed in onPostExecute.
	 */
	String poiResult;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_map_layout);
		super.initComponent();
		initTitleBar();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Echoed back unchanged in the result intent.
			type = bundle.getString("type");
		}

		MapActivity = this;
		mapView.getController().setZoomLevel(16);

		// 解除GPS锁定
		unLockGps();

		button_save = (Button) findViewById(R.id.button_share_car_save);
		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Row 0 takes its lon and lat strings from the reply's location object; other rows
				// read point.x as longitude and point.y as latitude from pois.
				if (lastSelectedIndex == 0) {
					if (dataList != null && dataList.size() > 0) {
						covertBaiduToMars((String) dataList.get(0).get("lon"),
								(String) dataList.get(0).get("lat"));
						// covertBaiduToMars stores its output in after_lon and after_lat, so these
						// reads must follow that call.
						data.putExtra("lon", String.valueOf(after_lon));
						data.putExtra("lat", String.valueOf(after_lat));
						data.putExtra("poiName",
								(String) dataList.get(0).get("poiAddress"));
						data.putExtra("type", type);
						SelectMapActivity.this.setResult(RESULT_OK, data);
						finish();
					} else {
						UIActivity.showToast("请选择有效地址后在保存");
					}
				} else {
					covertBaiduToMars(
							pois.getJSONObject(lastSelectedIndex - 1)
									.getJSONObject("point").getString("x"),
							pois.getJSONObject(lastSelectedIndex - 1)
									.getJSONObject("point").getString("y"));
					data.putExtra("lon", String.valueOf(after_lon));
					data.putExtra("lat", String.valueOf(after_lat));
					data.putExtra("poiName",
							pois.getJSONObject(lastSelectedIndex - 1)
									.getString("name"));
					data.putExtra("type", type);
					SelectMapActivity.this.setResult(RESULT_OK, data);
					finish();
				}

			}
		});

		listview_share_car = (ListView) findViewById(R.id.listview_share_car);
		progressBar = (ProgressBar) findViewById(R.id.indicator_share_car);
		dataList = new ArrayList<Map<String, Object>>();
		pois = new JSONArray();

		adapter = new SimpleAdapter(SelectMapActivity.this, dataList,
				R.layout.share_car_listview_item, new String[] { "poiName",
						"poiAddress", "selected" }, new int[] {
						R.id.share_car_listview_item_label1,
						R.id.share_car_listview_item_label2,
						R.id.imageview_share_car });

		listview_share_car.setAdapter(adapter);
		listview_share_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clears the check on the old row before marking the tapped one; a 0 in "selected"
				// gives the image view no icon.
				if (lastSelectedIndex != -1)
					dataList.get(lastSelectedIndex).put("selected", 0);
				dataList.get(position).put("selected", R.drawable.icon_ok_black);
				lastSelectedIndex = position;
				adapter.notifyDataSetChanged();
			}
		});

		GeoPoint point;
		point = new GeoPoint(GreenTravelOlApp.mylatitude,
				GreenTravelOlApp.mylongitude);
		lon_up = point.getLongitudeE6();
		lat_up = point.getLatitudeE6();

		// When either coordinate is zero, the map's current center is used instead, so the lookup
		// does not run at 0.
		if (lon_up == 0 || lat_up == 0) {
			point = mapView.getCenter();
			lon_up = point.getLongitudeE6();
			lat_up = point.getLatitudeE6();
		}

		mapView.getController().setCenter(point);
		// The lookup reads lon_up and lat_up, so they are set first; save stays disabled until a
		// successful reply calls stopLoading, and an empty reply leaves it disabled.
		new FindPoiTask().execute("");
		displayLoading();
		UIActivity.closeDialog();
	}

	private void initTitleBar() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title);
		titleBar.setVisibility(View.VISIBLE);
		TextView titleTv = (TextView) titleBar
				.findViewById(R.id.title_textView);
		titleTv.setText("选取地点");

		ImageView backIv = (ImageView) titleBar.findViewById(R.id.button_back);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onTouchDown() {
		super.onTouchDown();
		// Records the center before the drag for the comparison in onTouchUp.
		GeoPoint mapCenterGeoPoint = mapView.getCenter();
		lon_down = mapCenterGeoPoint.getLongitudeE6();
		lat_down = mapCenterGeoPoint.getLatitudeE6();
	}

	@Override
	protected void onTouchUp() {
		super.onTouchUp();
		// 地图滑动后，延时200毫秒获取地图中心点
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GeoPoint mapCenterGeoPoint = mapView.getCenter();
				lon_up = mapCenterGeoPoint.getLongitudeE6();
				lat_up = mapCenterGeoPoint.getLatitudeE6();
				// Only a changed center starts a new lookup, so a tap with no drag does not
				// refetch.
				if (lon_up != lon_down || lat_up != lat_down) {
					Log.v("zc", "移动地图了！！！");
					new FindPoiTask().execute("");
					displayLoading();
				}
			}
		}, 200);
	}

	private class FindPoiTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			GetXMLByHTTP gxbh = new GetXMLByHTTP();
			// Converts microdegrees to degrees, e.g. 116397000 becomes 116.397.
			poiResult = gxbh.findPoi((double) lon_up / 1000000.0,
					(double) lat_up / 1000000.0);
			Log.v("zc", "poiResult is " + poiResult);
			// Only a non-empty reply counts as success; null or empty returns false.
			if (poiResult != null && poiResult.length() > 0)
				return true;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				stopLoading();
				// Both lists are emptied together so the offset of one between rows and pois stays
				// true after the refill.
				dataList.clear();
				pois.clear();
				JSONObject resultJson = JSON.parseObject(poiResult);
				if (resultJson != null) {

					String lon = resultJson.getJSONObject("result")
							.getJSONObject("location").getString("lng");
					String lat = resultJson.getJSONObject("result")
							.getJSONObject("location").getString("lat");
					String address = resultJson.getJSONObject("result")
							.getString("formatted_address");
					Map<String, Object> map_first = new HashMap<String, Object>();
					map_first.put("poiName", "[位置]");
					map_first.put("poiAddress", address);
					// The address row starts checked, matching lastSelectedIndex being reset to 0
					// below.
					map_first.put("selected", R.drawable.icon_ok_black);
					map_first.put("lon", lon);
					map_first.put("lat", lat);
					dataList.add(map_first);
					pois = resultJson.getJSONObject("result").getJSONArray(
							"pois");
					for (int i = 0; i < pois.size(); i++) {
						JSONObject poi = pois.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// POI rows keep only name and address for display; their coordinates stay
						// in pois and are read on save.
						map.put("poiName", poi.get("name"));
						map.put("poiAddress", poi.get("addr"));
						map.put("selected", 0);
						dataList.add(map);
					}
					lastSelectedIndex = 0;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void displayLoading() {
		// Disabling save while a lookup runs keeps it from reading a list that is about to be
		// replaced.
		progressBar.setVisibility(View.VISIBLE);
		button_save.setEnabled(false);
	}

	private void stopLoading() {
		progressBar.setVisibility(View.GONE);
		button_save.setEnabled(true);
	}

	// 将百度地图的坐标转为国测局
	private void covertBaiduToMars(String before_lon, String before_lat) {
		Log.v("zc", "before_lon is " + before_lon);
		Log.v("zc", "before_lat is " + before_lat);
		double x_pi = 52.35987755982988;
		// Subtracts fixed offsets, then adjusts radius and angle by small sine and cosine terms
		// before converting back; e.g. lon 116.4065 and lat 39.916 give x 116.4 and y 39.91 before
		// those corrections.
		double x = Double.parseDouble(before_lon) - 0.0065, y = Double
				.parseDouble(before_lat) - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y
				* x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x
				* x_pi);
		// Results go to fields rather than a return value, and each call overwrites the previous
		// pair.
		after_lon = z * Math.cos(theta);
		after_lat = z * Math.sin(theta);
		Log.v("zc", "after_lon is " + after_lon);
		Log.v("zc", "after_lat is " + after_lat);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session tracking is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
