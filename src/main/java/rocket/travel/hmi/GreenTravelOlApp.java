/*
 * Application object that creates the shared preferences, HTTP client and location client at
 * startup and keeps the latest position in static fields. Each location callback updates that
 * position, adds a track point to a synchronized list and forwards the fix to the current map
 * page. A timer started by startUploadLocation takes the collected points every minute and reports
 * them as one encoded track. pause stops location, the timer and the map manager, and stop also
 * destroys the manager.
 */
package rocket.travel.hmi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.widget.Toast;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.control.ICNMKGeneralListener;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallavia.GetXMLByHTTP;
import com.vallavia.Track;
import com.vallavia.TrackPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import rocket.travel.hmi.base.CellMapBase;
import rocket.travel.hmi.util.Utils;

/**
 * 应用：保存全局设置、HTTP客户端和当前位置，收集定位点并定时上报轨迹
 */
public class GreenTravelOlApp extends Application {

	/** 上报轨迹的间隔 */
	private static final long UPLOAD_PERIOD = 60 * 1000;

	/**
	 * These statics are null until onCreate runs, so they must not be read before the Application
	 * is created.
	 */
	public static SharedPreferences sharedPreferences;
	/** 共用的HTTP客户端，使用时以它加锁 */
	public static HttpClient httpclient;
	public static Context context;

	/** 当前位置（度，gcj02），0表示还没有定位 */
	public static double mylatitude = 0;
	public static double mylongitude = 0;
	/** 定位SDK给出的gcj02坐标 */
	public static double lon02frombaidu = 0;
	public static double lat02frombaidu = 0;
	/** 定位所在城市，如"北京市" */
	public static String myLocCity = "";

	/** 定位客户端，由Main启动和停止 */
	public LocationClient mLocationClient;
	/** 地图SDK的key（meta-data api_key） */
	public String mStrKey;

	private CNMKAPImgr mCNMKAPImgr;
	private Timer mUploadTimer;
	/**
	 * Shared by the location callback thread and the upload timer thread, so every access locks on
	 * this list.
	 */
	private final List<TrackPoint> mTrackPoints = new ArrayList<TrackPoint>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		sharedPreferences = getSharedPreferences("green_travel", Context.MODE_PRIVATE);
		httpclient = new DefaultHttpClient();
		mStrKey = Utils.getMetaValue(this, "api_key");

		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setAddrType("all");
		// Asks the SDK for a fix every 5000 ms while the client is started; this class only
		// configures the client and does not start it.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public CNMKAPImgr getCNMKAPImgr() {
		return mCNMKAPImgr;
	}

	public void setCNMKAPImgr(CNMKAPImgr mgr) {
		mCNMKAPImgr = mgr;
	}

	/**
	 * 开始定时上报收集到的定位点
	 */
	public void startUploadLocation() {
		// Repeated calls are ignored while a timer exists, so a single upload task runs at a time.
		if (mUploadTimer != null) {
			return;
		}
		mUploadTimer = new Timer();
		mUploadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				uploadLocation();
			}
		}, UPLOAD_PERIOD, UPLOAD_PERIOD);
	}

	/**
	 * 把收集到的点作为一条轨迹上报：{"linestring":"经度 纬度,经度差 纬度差,...","speed":km/h}，
	 * 坐标为GeoPoint的E6值。少于两个点时不上报
	 */
	private void uploadLocation() {
		List<TrackPoint> points;
		synchronized (mTrackPoints) {
			// With fewer than two points nothing is taken, so a lone point waits for the next
			// tick.
			if (mTrackPoints.size() < 2) {
				return;
			}
			points = new ArrayList<TrackPoint>(mTrackPoints);
			// 最后一点留作下一段的起点
			mTrackPoints.clear();
			mTrackPoints.add(points.get(points.size() - 1));
		}
		StringBuilder line = new StringBuilder();
		GeoPoint first = points.get(0).getP();
		// The first point is written as absolute E6 values, and each later point as its difference
		// from the one before. For example, 116000000 39000000 followed by 116000100 39000050
		// gives "116000000 39000000,100 50".
		line.append(first.getLongitudeE6()).append(' ').append(first.getLatitudeE6());
		double meters = 0;
		for (int i = 1; i < points.size(); i++) {
			GeoPoint last = points.get(i - 1).getP();
			GeoPoint p = points.get(i).getP();
			line.append(',').append(p.getLongitudeE6() - last.getLongitudeE6())
					.append(' ').append(p.getLatitudeE6() - last.getLatitudeE6());
			// The first point's stored distance is skipped, because it measures the gap to a point
			// that was already reported.
			meters += points.get(i).getDisFromLastPoint();
		}
		long millis = points.get(points.size() - 1).getTime() - points.get(0).getTime();
		Track track = new Track();
		track.setLinestring(line.toString());
		// Metres per millisecond times 3600 gives km/h: 1000 m over 120000 ms is 30 km/h. A zero
		// time span reports 0 instead of dividing by zero.
		track.setSpeed(millis > 0 ? (int) (meters / millis * 3600) : 0);
		// The report is sent from the timer thread, so it does not block the UI.
		new GetXMLByHTTP().reportString(JSON.toJSONString(track));
	}

	/**
	 * 暂停：停止定位、轨迹上报和地图管理器
	 */
	public void pause() {
		mLocationClient.stop();
		if (mUploadTimer != null) {
			// The timer is cleared so that a later startUploadLocation can create a new one.
			mUploadTimer.cancel();
			mUploadTimer = null;
		}
		if (mCNMKAPImgr != null) {
			mCNMKAPImgr.stop();
		}
	}

	/**
	 * 退出：暂停并释放地图管理器
	 */
	public void stop() {
		// pause runs first, so the manager is stopped before it is destroyed.
		pause();
		if (mCNMKAPImgr != null) {
			mCNMKAPImgr.destroy();
			mCNMKAPImgr = null;
		}
	}

	/**
	 * 定位回调：更新当前位置，收集轨迹点，并转给当前的地图页面
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix with a Double.MIN_VALUE coordinate is ignored, leaving the previous position
			// and track unchanged.
			if (location == null || location.getLatitude() == Double.MIN_VALUE
					|| location.getLongitude() == Double.MIN_VALUE) {
				return;
			}
			mylatitude = location.getLatitude();
			mylongitude = location.getLongitude();
			lat02frombaidu = location.getLatitude();
			lon02frombaidu = location.getLongitude();
			if (location.getCity() != null) {
				myLocCity = location.getCity();
			}

			TrackPoint point = new TrackPoint(new GeoPoint(mylatitude, mylongitude), System.currentTimeMillis());
			synchronized (mTrackPoints) {
				// The first point collected gets no distance here. Each later point stores its
				// straight-line distance from the previous one, which the upload sums.
				if (!mTrackPoints.isEmpty()) {
					GeoPoint last = mTrackPoints.get(mTrackPoints.size() - 1).getP();
					float[] result = new float[1];
					Location.distanceBetween(last.getLatitudeD(), last.getLongitudeD(), mylatitude, mylongitude, result);
					point.setDisFromLastPoint(result[0]);
				}
				mTrackPoints.add(point);
			}

			// The fix is forwarded after it is stored. This runs on the SDK's callback thread, so
			// the map page has to switch to the UI thread itself.
			if (CellMapBase.MapActivity != null) {
				CellMapBase.MapActivity.locationChanged(location);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 地图SDK的网络和授权状态
	 */
	public static class MyGeneralListener implements ICNMKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Any nonzero network code shows the toast. It uses the static context, so the
			// Application must already be created.
			if (iError != 0) {
				Toast.makeText(context, "您的网络出错啦！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only negative permission codes are treated as an authorization failure.
			if (iError < 0) {
				Toast.makeText(context, "地图授权失败，请检查key", Toast.LENGTH_LONG).show();
			}
		}
	}
}
