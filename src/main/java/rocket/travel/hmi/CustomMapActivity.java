/*
 * Shows the driving route between two points on a map, coloured by traffic state. onCreate reads
 * the destination name and four coordinate strings from the Intent extras, places start and end
 * markers, then starts DriveRouteAsyncTask, which fetches the route JSON off the UI thread into
 * the resultJSON field. onPostExecute parses that JSON on the UI thread, splits each segment of
 * the first route into runs of equal traffic state and adds one coloured polyline per run. The
 * back button is disabled while the request runs, and once it is enabled again, releasing it
 * finishes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.CellMapBase;

/**
 * 路线交通详情展示
 */
public class CustomMapActivity extends CellMapBase implements View.OnTouchListener {

	/**
	 * Longitude and latitude are kept as strings; they are parsed to double for the markers and
	 * passed unchanged to the route request.
	 */
	public String startLon;
	public String startLat;
	public String endLon;
	public String endLat;
	ProgressBar progressbar;// 加载进度条
	String resultJSON; // 驾车服务器请求JSON包
	ImageButton button_back;// 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_traffic_line_layout);
		super.initComponent();
		// Zoom is set before the markers are added, and drawStartEnd then centres the map on the
		// start point.
		mapView.setZoomLevel(16);

		// 获取详情界面传值
		Bundle getBundle = this.getIntent().getExtras();

		TextView textView = (TextView) findViewById(R.id.traffic_title);
		textView.setText("目的地：" + getBundle.getString("locationName"));

		Bundle bundle = this.getIntent().getExtras();
		// 获取起止点坐标
		if (bundle != null) {
			startLon = bundle.getString("startLon");
			startLat = bundle.getString("startLat");
			endLon = bundle.getString("endLon");
			endLat = bundle.getString("endLat");
		}
		// 返回按钮
		button_back = (ImageButton) findViewById(R.id.imagebutton_back);
		button_back.setOnTouchListener(this);

		// 进度加载
		progressbar = (ProgressBar) findViewById(R.id.indicator);

		// 标注
		drawStartEnd();
		// 绘制驾车路线
		displayDriveRouteInMap();

	}

	// 标注路线起始点
	public void drawStartEnd() {
		// 1.获取坐标
		// 1.1 起始点地理坐标
		double start_lon_double = Double.parseDouble(startLon);
		// All four extras must be numeric strings, since parseDouble throws on null or other text;
		// GeoPoint takes latitude first, so each pair is passed in reverse order.
		double start_lat_double = Double.parseDouble(startLat);
		// 得到起始点地理坐标
		GeoPoint point_start = new GeoPoint(start_lat_double, start_lon_double);
		// The map is centred on the start point, not on the middle of the route.
		mapView.getController().setCenter(point_start);

		// 1.2 结束点地理坐标
		double end_lon_double = Double.parseDouble(endLon);
		double end_lat_double = Double.parseDouble(endLat);
		GeoPoint point_end = new GeoPoint(end_lat_double, end_lon_double);

		// 2.addView()
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 2.1 开始点的addView
		View location_start = layoutInflater.inflate(
				R.layout.bus_map_bubble_layout, null);
		location_start.setBackgroundResource(R.drawable.bus_start);

		// Each marker is 44 by 64 and anchored at its bottom centre, so the pin's lower edge sits
		// on the coordinate.
		mapView.addView(location_start, new CNMKMapView.LayoutParams(44, 64,
				point_start, CNMKMapView.LayoutParams_BOTTOM_CENTER));

		// 2.2 结束点的addView
		View location_end = layoutInflater.inflate(
				R.layout.bus_map_bubble_layout, null);
		location_end.setBackgroundResource(R.drawable.bus_end);
		mapView.addView(location_end, new CNMKMapView.LayoutParams(44, 64,
				point_end, CNMKMapView.LayoutParams_BOTTOM_CENTER));
	}

	/**
	 * 显示驾车路径
	 */
	public void displayDriveRouteInMap() {
		displayLoading();
		// doInBackground ignores the empty string parameter and reads the coordinate fields
		// directly.
		new DriveRouteAsyncTask().execute("");
	}

	/**
	 * 驾车线路网络请求
	 */
	private class DriveRouteAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// 开始查询

			// 驾车网络请求
			GetXMLByHTTP gxbh = new GetXMLByHTTP();
			// Runs on a background thread, and the response reaches onPostExecute through the
			// resultJSON field rather than the return value.
			resultJSON = gxbh.trafficRoute(startLon, startLat, endLon, endLat);
			Log.v("zc", "驾车返回 is " + resultJSON);

			// 当JSON包没有返回时
			if (resultJSON == null || resultJSON.length() <= 0) {
				// A null or empty response returns false, so onPostExecute only hides the loading
				// indicator.
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 结束loading动画
			stopLoading();
			if (result) {
				// 展示详细信息
				// 解析
				// 先判断JSON中的statusCode是否为：120000
				JSONObject driveInfo = JSON.parseObject(resultJSON); // 解析JSON数据

				if (driveInfo != null) {
					// Only a statusCode of 120000 leads to drawing; any other code hides the
					// indicator and draws nothing.
					if (driveInfo.getJSONObject("response").getInteger(
							"statusCode") == 120000) {
						JSONArray routeInfo = driveInfo.getJSONObject(
								"response").getJSONObject("result")
								.getJSONArray("routeInfo");

						// 解析routeInfoList
						if (routeInfo == null || routeInfo.size() < 1) {
							Log.v("zc", "没有数据");

							Toast.makeText(getApplicationContext(),
									"没有数据，请更换起始点或终点", Toast.LENGTH_SHORT)
									.show();

						} else {
							// Only the first route in routeInfo is drawn.
							JSONArray segmt = routeInfo.getJSONObject(0)
									.getJSONArray("segmt");

							// 循环得到一段路的所有坐标点信息
							for (int i = 0; i < segmt.size(); i++) {
								// Each segment gives a coordinates array of [lon, lat] pairs and
								// two parallel comma-separated lists: jamlist holds one traffic
								// state per run, and linkshpidxlist holds the coordinate index
								// where that run starts.
								JSONObject oneSegmt = segmt.getJSONObject(i); // 得到一段路的所有信息

								// 坐标点
								JSONArray coordinates = oneSegmt
										.getJSONObject("clist")
										.getJSONObject("geometry")
										.getJSONArray("coordinates");
								// 坐标点数组长度
								int pts_size = coordinates.size();

								// 拥堵状态数组处理
								String[] jam = oneSegmt.getString("jamlist")
										.split(",");
								List<String> jamlist = new ArrayList<String>();
								for (int j = 0; j < jam.length; j++) {
									jamlist.add(jam[j]);
								}

								// linkshpidx数组
								String[] linkshpidx = oneSegmt.getString(
										"linkshpidxlist").split(",");
								List<String> linkshpidxlist = new ArrayList<String>(); // linkshpidx数组
								for (int j = 0; j < linkshpidx.length; j++) {
									linkshpidxlist.add(linkshpidx[j]);
								}

								// 1.处理jamlist
								String onejam = jamlist.get(0);
								// 第一个若为“70 00 0”或“00 00 0”时对其值修改
								if (onejam.equals("70 00 0")
										|| onejam.equals("00 00 0")) { // 当前节点拥堵状态等级为70或00时，设置为20
									// A first entry of "70 00 0" or "00 00 0" is drawn as "20 00
									// 0", giving the rest of the list a defined state to merge
									// against.
									onejam = "20 00 0";
									jamlist.set(0, onejam);
								}

								// 合并与前一段状态相同或状态为70、00的节点
								for (int j = 1; j < jamlist.size(); j++) {
									// Removing entry j from both lists drops that run's start
									// index, so the previous run stretches over it; j -= 1
									// rechecks the entry that slid into slot j. Example: jam
									// 10,10,30,00 with starts 0,5,9,12 merges to jam 10,30 with
									// starts 0,9.
									if (onejam.equals(jamlist.get(j))
											|| jamlist.get(j).equals("70 00 0")
											|| jamlist.get(j).equals("00 00 0")) {
										jamlist.remove(j);
										linkshpidxlist.remove(j);
										j -= 1;
									} else {
										onejam = jamlist.get(j);
									}
								}

								// 2 处理linkshpidxlist
								linkshpidxlist.add("" + (pts_size - 1));

								// The last coordinate index was just appended to close the final
								// run; with 20 points the example starts become 0,9,19, giving
								// runs 0..9 and 9..19.
								for (int j = 0; j < linkshpidxlist.size() - 1; j++) {
									int startIndex = Integer
											.parseInt(linkshpidxlist.get(j));
									int endIndex = Integer
											.parseInt(linkshpidxlist.get(j + 1));

									// Both ends are inclusive, so consecutive polylines share
									// their boundary point and join without gaps.
									GeoPoint[] geoPoints = new GeoPoint[endIndex
											- startIndex + 1];

									for (int k = startIndex; k <= endIndex; k++) {
										JSONArray lonlat = coordinates
												.getJSONArray(k);
										// Index 0 is longitude and index 1 latitude, the reverse
										// of GeoPoint's argument order.
										double lon = Double.parseDouble(lonlat
												.getString(0));
										double lat = Double.parseDouble(lonlat
												.getString(1));

										GeoPoint point = new GeoPoint(lat, lon);
										geoPoints[k - startIndex] = point;
									}

									CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();// 折线图层
									polyline.setData(geoPoints);// 设置坐标

									Paint paint = new Paint();// 属性设置
									paint.setStrokeWidth(10);
									paint.setAntiAlias(true);

									String jamString = jamlist.get(j);

									// States 10, 20 and 30 map to green, yellow and red, and any
									// other state falls back to yellow.
									if (jamString.equals("10 00 0")) {// 10 00
																		// 0代表绿色
										paint.setColor(Color.GREEN);
									} else if (jamString.equals("20 00 0")) {// 20
																				// 00
																				// 0代表黄色
										paint.setColor(Color.YELLOW);
									} else if (jamString.equals("30 00 0")) {// 30
																				// 00
																				// 0代表红色
										paint.setColor(Color.RED);
									} else {
										paint.setColor(Color.YELLOW);
									}

									polyline.setPaint(paint);
									mapView.getOverlays().add(polyline);// 添加
								}
							}
							// 刷新
							refreshMap();

						}
					}
				}
			}
		}
	}

	/**
	 * 展现进度动画
	 */
	private void displayLoading() // 进度条
	{
		progressbar.setVisibility(View.VISIBLE);// 显示加载进度条
		// Android skips a disabled view's touch listener, so onTouch cannot finish the screen
		// until stopLoading re-enables the button.
		button_back.setEnabled(false);
	}

	/**
	 * 停止进度条动画
	 */
	private void stopLoading() // 隐藏进度条
	{
		progressbar.setVisibility(View.GONE);// 停止加载进度条
		button_back.setEnabled(true);

	}

	/**
	 * 按钮按下，弹起操作
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.imagebutton_back:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The icon swaps on press and is restored on release as pressed feedback, and the
				// screen finishes only on release.
				button_back.setImageResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				button_back.setImageResource(R.drawable.icon_web_back);
				finish();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		// Returning true consumes every event, so the button's own click handling never runs.
		return true;
	}

	/**
	 * 重置界面
	 */
	public void refreshMap() {
		// Switching the traffic layer on and then off leaves it off, and invalidate then asks the
		// view to redraw with the overlays added in onPostExecute.
		mapView.setTraffic(true);
		mapView.setTraffic(false);
		mapView.invalidate();
	}

}
