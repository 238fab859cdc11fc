// Stand-in for the Baidu location SDK's LocationClient on a device: the position it reports comes
// from the system properties baidu.lat and baidu.lon (degrees, passed on as they are) and the
// optional baidu.speed (km/h) and baidu.city (e.g. "北京市"); without them it reports no fix. start() and requestLocation()
// deliver the fix to the registered listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** 0 when a fix (or no-fix) is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation();
		String lat = System.getProperty("baidu.lat");
		String lon = System.getProperty("baidu.lon");
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		if (lat != null && lon != null) {
			location.latitude = Double.parseDouble(lat);
			location.longitude = Double.parseDouble(lon);
			location.speed = Float.parseFloat(System.getProperty("baidu.speed", "0"));
			location.locType = BDLocation.TypeGpsLocation;
			location.city = System.getProperty("baidu.city");
		}
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
