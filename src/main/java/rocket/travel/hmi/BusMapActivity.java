/*
 * Shows one bus line on the map: its route polyline, numbered stations with start, end and
 * current-station markers, and live bus positions, refreshed while the activity is visible. A
 * timer thread posts message 110 to a main-thread Handler, which shows the progress bar and starts
 * an AsyncTask. The task fetches the line detail for linename and stationName. When the status is
 * "200", it stores the station list, bus list and point string in fields, and displayBus then
 * redraws. Tapping a station or bus marker opens a single info bubble, found through the marker's
 * tag, which is its index in the matching list.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import java.util.Timer;
import java.util.TimerTask;

import rocket.travel.hmi.base.CellMapBase;

public class BusMapActivity extends CellMapBase {
	CNMKOverlayPolyline polyline;
	public String linename;
	public String stationName;
	/**
	 * Holds every station and bus marker added by displayBus, so the next refresh can remove them
	 * all.
	 */
	List<View> anno4remove;
	/**
	 * The single open info bubble. Each marker tap replaces it.
	 */
	View busBubbleAnno;
	ImageButton button_back;
	ProgressBar progressbar;
	JSONArray stationList;
	JSONArray busList;
	String oneLineDetailData;
	String pointsString;
	/**
	 * A new timer is made on each resume, because a cancelled Timer cannot be scheduled again.
	 */
	Timer timer_one_minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置UI Activity Layout
		setContentView(R.layout.bus_map_layout);
		super.initComponent();
		MapActivity = this;
		mapView.getController().setZoomLevel(16);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			linename = bundle.getString("linename");
			stationName = bundle.getString("stationName");
		}
		anno4remove = new ArrayList<View>();
		findView();
	}

	private void findView() {
		button_back = (ImageButton) findViewById(R.id.imagebutton_bus_back);
		progressbar = (ProgressBar) findViewById(R.id.indicator_bus_map);
		// Handles raw touches so the pressed image shows on down. Returning true consumes the
		// gesture so that the up event arrives. Up finishes the activity even if the finger has
		// left the button.
		button_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					button_back.setImageResource(R.drawable.icon_web_back_on);
					break;
				case MotionEvent.ACTION_UP:
					button_back.setImageResource(R.drawable.icon_web_back);
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh the line data immediately and then once a minute
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 110;
				// Sent through the handler because this runs on the timer's thread, while the
				// fetch and the UI updates must start on the main thread.
				handler.sendMessage(message);
			}
		};
		// A daemon timer, so it does not keep the process alive.
		timer_one_minute = new Timer(true);
		timer_one_minute.schedule(task, 0, 60 * 1000);
		MobclickAgent.onResume(this);
	}

	private void displayBus() {
		// Clearing first makes each refresh replace the previous drawing instead of stacking
		// markers.
		removeMapFeature();
		// Points arrive as "lon,lat" pairs split by semicolons. For example,
		// "10.5,20.25;11.0,20.5" gives two points. GeoPoint takes latitude first.
		String[] lonlats = pointsString.split(";");
		int pts_size = lonlats.length;
		GeoPoint[] geoPoints = new GeoPoint[pts_size];
		for (int i = 0; i < pts_size; i++) {
			String[] lonlat = lonlats[i].split(",");
			double lon = Double.parseDouble(lonlat[0]);
			double lat = Double.parseDouble(lonlat[1]);
			GeoPoint point = new GeoPoint(lat, lon);
			geoPoints[i] = point;
		}
		polyline = new CNMKOverlayPolyline();
		polyline.setData(geoPoints);
		Paint paint = new Paint();
		paint.setStrokeWidth(10);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		polyline.setPaint(paint);
		mapView.getOverlays().add(polyline);

		LayoutInflater inflaterTmc = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < stationList.size(); i++) {
			double lon = Double.parseDouble(stationList.getJSONObject(i)
					.getString("lon"));
			double lat = Double.parseDouble(stationList.getJSONObject(i)
					.getString("lat"));
			GeoPoint point = new GeoPoint(lat, lon);
			View stationAnno = inflaterTmc.inflate(
					R.layout.bus_map_bubble_layout, null);
			TextView label_station_num = (TextView) stationAnno
					.findViewById(R.id.bus_map_textview_station_num);
			ImageView imageView = (ImageView) stationAnno
					.findViewById(R.id.bus_map_imageview_station);
			// The first station gets the start marker and the last gets the end marker. Both are
			// 44 by 64 and anchored at bottom centre, so the pin's foot sits on the point. With
			// only one station, just the start marker is used.
			if (i == 0) {
				label_station_num.setText("");
				stationAnno.setBackgroundResource(R.drawable.bus_start);
				mapView.addView(stationAnno,
						new CNMKMapView.LayoutParams(44, 64, point,
								CNMKMapView.LayoutParams_BOTTOM_CENTER));
			} else if (i == stationList.size() - 1) {
				label_station_num.setText("");
				stationAnno.setBackgroundResource(R.drawable.bus_end);
				mapView.addView(stationAnno,
						new CNMKMapView.LayoutParams(44, 64, point,
								CNMKMapView.LayoutParams_BOTTOM_CENTER));
			} else {
				// A middle station whose name equals the passed stationName is marked as the
				// user's stop, and the map pans to it. Other stations show a 1-based number, so
				// index 2 shows 3.
				if (stationList
						.getJSONObject(i)
						.getString("name")
						.equals(stationName)) {
					stationAnno.setBackgroundResource(R.drawable.bus_me);
					label_station_num.setText("");
					mapView.getController().animateTo(point);
				} else {
					imageView.setImageResource(R.drawable.bus_station);
					label_station_num.setText(i + 1 + "");
				}
				mapView.addView(stationAnno,
						new CNMKMapView.LayoutParams(44, 44, point,
								CNMKMapView.LayoutParams_CENTER));
			}
			// The tag is the index into stationList that onClickListenerImpl uses to find the
			// station again.
			stationAnno.setTag(i);
			stationAnno.setOnClickListener(onClickListenerImpl);
			anno4remove.add(stationAnno);
		}
		for (int i = 0; i < busList.size(); i++) {
			double lon = Double.parseDouble(busList.getJSONObject(i).getString(
					"lon"));
			double lat = Double.parseDouble(busList.getJSONObject(i).getString(
					"lat"));
			GeoPoint point = new GeoPoint(lat, lon);
			View stationAnno = inflaterTmc.inflate(
					R.layout.bus_map_bubble_layout, null);
			stationAnno.setBackgroundResource(R.drawable.bus_bus);
			mapView.addView(stationAnno,
					new CNMKMapView.LayoutParams(44, 44, point,
							CNMKMapView.LayoutParams_CENTER));
			// Here the tag indexes busList for onClickListenerImplBus.
			stationAnno.setTag(i);
			stationAnno.setOnClickListener(onClickListenerImplBus);
			anno4remove.add(stationAnno);
		}
	}

	/**
	 * Removes the open bubble, the polyline and every tracked marker, then empties the list so the
	 * next drawing starts from nothing.
	 */
	private void removeMapFeature() {
		mapView.removeView(busBubbleAnno);
		mapView.getOverlays().remove(polyline);
		for (int i = 0; i < anno4remove.size(); i++) {
			mapView.removeView(anno4remove.get(i));
		}
		anno4remove.clear();
	}

	private class OneLineDetailAsyncTask extends
			AsyncTask<String, Void, Boolean> {
		protected Boolean doInBackground(String... args) {
			GetXMLByHTTP gxbh = new GetXMLByHTTP();
			// Runs on a worker thread. The reply is handed over through the oneLineDetailData
			// field and read in onPostExecute on the main thread.
			oneLineDetailData = gxbh.oneLineInfoDetail(linename, stationName);
			Log.v("zc", "oneLineDetailData is "+oneLineDetailData);
			// Only a non-empty reply counts as success. A null or empty reply leaves the map
			// unchanged.
			if (oneLineDetailData != null && oneLineDetailData.length() > 0) {
				return true;
			} else {
				return false;
			}
		}

		protected void onPreExecute() {

		}

		protected void onPostExecute(Boolean result) {
			// Loading stops on every outcome, before any parsing.
			stopLoading();
			if (result) {
				JSONObject busInfo = JSON.parseObject(oneLineDetailData);
				if (busInfo != null) {
					String status = busInfo.getString("status");
					// Any other status shows a no-data toast and keeps the previous drawing. A
					// reply that parses to null shows nothing.
					if ("200".equals(status)) {
						stationList = busInfo.getJSONArray("stationlist");
						busList = busInfo.getJSONArray("buslist");
						pointsString = busInfo.getString("linepointlist");
						displayBus();
					} else {
						Toast.makeText(getApplicationContext(),
								"没有查询到相关数据", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even though the
	 * messages come from the timer thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				displayLoading();
				new OneLineDetailAsyncTask().execute("");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		// Stops refreshing while the activity is not visible. onResume schedules a fresh timer.
		timer_one_minute.cancel();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	OnClickListener onClickListenerImpl = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removing the old bubble first keeps at most one bubble on the map.
			mapView.removeView(busBubbleAnno);
			int tag = Integer.parseInt(v.getTag().toString());
			double lon = Double.parseDouble(stationList.getJSONObject(tag)
					.getString("lon"));
			double lat = Double.parseDouble(stationList.getJSONObject(tag)
					.getString("lat"));
			GeoPoint point = new GeoPoint(lat, lon);
			mapView.getController().setCenter(point);
			LayoutInflater inflaterTmc = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			busBubbleAnno = inflaterTmc.inflate(
					R.layout.bus_map_bubble_short_layout, null);
			TextView label1 = (TextView) busBubbleAnno
					.findViewById(R.id.bus_map_bubble_short_label1);
			label1.setText(stationList.getJSONObject(tag).getString("name"));
			label1.setGravity(Gravity.CENTER);
			// The bubble is anchored at bottom centre on the station, and tapping it closes it.
			mapView.addView(busBubbleAnno, new CNMKMapView.LayoutParams(366,
					114, point, CNMKMapView.LayoutParams_BOTTOM_CENTER));
			busBubbleAnno.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mapView.removeView(busBubbleAnno);
				}

			});
		}

	};
	OnClickListener onClickListenerImplBus = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mapView.removeView(busBubbleAnno);
			int tag = Integer.parseInt(v.getTag().toString());
			double lon = Double.parseDouble(busList.getJSONObject(tag)
					.getString("lon"));
			double lat = Double.parseDouble(busList.getJSONObject(tag)
					.getString("lat"));
			GeoPoint point = new GeoPoint(lat, lon);
			mapView.getController().setCenter(point);
			LayoutInflater inflaterTmc = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			busBubbleAnno = inflaterTmc.inflate(
					R.layout.bus_map_bubble_long_layout, null);
			TextView label1 = (TextView) busBubbleAnno
					.findViewById(R.id.bus_map_bubble_long_label1);

			String nextStation = busList.getJSONObject(tag).getString(
					"nextStation");
			label1.setText("距" + nextStation + "站");
			label1.setGravity(Gravity.CENTER);
			TextView label2 = (TextView) busBubbleAnno
					.findViewById(R.id.bus_map_bubble_long_label2);
			// A travelstatus of "1" shows the arriving-now text. Otherwise the text gives the
			// distance in metres and the minutes to the next station, taken from nextStationDist
			// and nextStationArrTime.
			if (busList.getJSONObject(tag).getString("travelstatus")
					.equals("1")) {
				label2.setText("即将到站");
			} else {
				String munite = busList.getJSONObject(tag).getString(
						"nextStationArrTime");
				String distance = busList.getJSONObject(tag).getString(
						"nextStationDist");
				label2.setText("约" + distance + "米 预计" + munite + "分钟后到站");
			}
			label2.setGravity(Gravity.CENTER);
			mapView.addView(busBubbleAnno, new CNMKMapView.LayoutParams(366,
					114, point, CNMKMapView.LayoutParams_BOTTOM_CENTER));
			busBubbleAnno.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mapView.removeView(busBubbleAnno);
				}

			});
		}

	};

	private void displayLoading() {
		progressbar.setVisibility(View.VISIBLE);
		// Disabling the back button stops its touch listener from receiving events, so the button
		// cannot close the activity while a fetch runs.
		button_back.setEnabled(false);
	}

	private void stopLoading() {
		progressbar.setVisibility(View.GONE);
		button_back.setEnabled(true);
	}
	
}
