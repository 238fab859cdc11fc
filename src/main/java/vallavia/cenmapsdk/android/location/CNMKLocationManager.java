/*
 * Tracks device position by asking the Android LocationManager for updates and GPS satellite
 * events, and by receiving fixes from a location-library callback that it turns into CNMKLocation
 * objects. Each converted fix is stored as the current location and then passed through
 * onLocationChanged, which throttles by time and distance before sending it to every registered
 * ICNMKLocationListener. Satellite events refresh one shared GpsStatus object, which is forwarded
 * to the same listeners while GPS is flagged and started. mStatus enforces the call order: init,
 * then start, with stop and unInit undoing them.
 */
package vallavia.cenmapsdk.android.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.control.CNMKLocationMgr;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 其主要功能有：
 * <ul>
 * <li>1.提供了gps及网络定位信息</li>
 * <li>2.提供了定位频率设置功能</li>
 * <li>3.提供了区分gps及网络定位功能</li>
 * <li>4.提供定位服务状态监测及gps卫星序列个数接口</li>
 * <li>使用方法：
 * <p>
 * 最基本使用方法：<br>
 * 1.调用init初始化类<br>
 * 2.调用start开始监听定位数据<br>
 * 3.调用getCurLocationInfo来获取相应定位数据<br>
 * 4.调用unInit反初始化该类
 * </p>
 * <p>
 * 其他调用：<br>
 * 调用getGpsStatus来获取相应gps服务状况数据<br>
 * 调用setNoitifyInternal来设置更新定位数据的频率<br>
 * 调用isGpsEnable来获取gps定位服务是否有效<br>
 * 调用isNetworkEnable来获取网络定位服务是否有效<br>
 * </p>
 * </li>
 * </ul>
 * */

public class CNMKLocationManager implements ICNMKLocationListener {

	/** 只单独使用GPS，此时，gps定位服务一直为有效，网络定位服务一直为无效，不受函数isGpsEnable及isNetworkEnable影响 */
	public static final int MK_GPS_PROVIDER = 1;
	/** 只单独使用网络，此时，gps定位服务一直为无效，网络定位服务一直为有效，不受函数isGpsEnable及isNetworkEnable影响 */
	public static final int MK_NETWORK_PROVIDER = 2;
	/** GPS及网络都使用，此时，gps定位服务及网络定位服务都有效，受函数isGpsEnable及isNetworkEnable影响 */
	public static final int MK_PROVIDER_ALL = 3;
	/** 上下文，主要用于取得定位services */
	private Context mAppContext = null;
	/** 定位mgr */
	private LocationManager mLocationMgr = null;
	/** 移动G的mgr */
	private CNMKLocationMgr mTransBlockMgr = null;
	/** 定位时间监听 */
	private MyLocationListener mMyLocationListner = new MyLocationListener();
	/** 卫星状况监听 */
	private MyGpsStatusListener mMyGpsStatusListener = new MyGpsStatusListener();
	/** 卫星定位状态 */
	private GpsStatus mGpsStatus = null;
	/** 当前定位数据 */
	private CNMKLocation mCurLocation = null;
	/** 上次定位数据 */
	private CNMKLocation mPreLocation = null;
	/** 通知时间间隔,缺省为5秒 */
	private long mNotifyInternal = 5;
	/** 上次取得定位信息时间 */
	private long mPreGetLocTimeMillis = 0;

	/**
	 * 设定可取得的定位服务类型标志, 用MK_PROVIDER_ALL, MK_GPS_PROVIDER 或
	 * MK_NETWORK_PROVIDER setting up.
	 */
	private int mLocProviderFlag = 0;

	/** 定位监听器列表 */
	private List<ICNMKLocationListener> mLocationListenerList = new ArrayList<ICNMKLocationListener>();
	/** 定位类内部状态 */
	private static int STATUS_IDLE = 0;
	/**
	 * mStatus moves from IDLE (0) to INIT (1) in init, to START (2) in start, back to INIT in
	 * stop, and back to IDLE in unInit.
	 */
	private static int STATUS_INIT = 1;
	private static int STATUS_START = 2;
	/** 类当前状态，初始为IDLE状态，完成init调用后为STATUS_INIT状态,完成start调用后为STATUS_START状态 */
	private int mStatus = STATUS_IDLE;

	/**
	 * onNotify has an empty body, so distance notifications delivered to this listener have no
	 * effect.
	 */
	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}

	/**
	 * 定位类构造函数.
	 * 
	 */
	public CNMKLocationManager() {
	}

	/**
	 * 初始化方法，取得手机上系统定位服务类，并将状态置为STATUS_INIT状态 语法：  public boolean init(Context
	 * appContext);
	 * 
	 * @param appContext
	 *            系统上下文
	 * @see android.content.Context
	 * @return  true成功  false失败
	 */
	public boolean init(Context appContext) {
		// 初始化定位
		if (appContext == null) {
			// A null context fails without changing any state.
			return false;
		}

		// A repeated init returns true and keeps the earlier context and provider flag.
		if (mStatus != STATUS_IDLE) {
			return true;
		}

		// Until start stores a real flag, both isGpsEnable and isNetworkEnable report true.
		mLocProviderFlag = MK_PROVIDER_ALL;

		mAppContext = appContext;
		// start and stop call into mLocationMgr, so they depend on this lookup having run; the
		// status checks only reach those calls after init.
		mLocationMgr = (LocationManager) mAppContext
				.getSystemService(Context.LOCATION_SERVICE);

		mStatus = STATUS_INIT;

		return true;
	}

	/**
	 * 注销类及清空相应变量，将状态置为IDLE状态, 语法：  public boolean unInit(); 
	 * @return  true成功  false失败
	 */
	public boolean unInit() {
		// stop runs before mLocationMgr is cleared, so the system listeners are removed while the
		// manager reference is still set.
		if (mStatus != STATUS_IDLE) {
			this.stop();
			mAppContext = null;
			mLocationMgr = null;
			mGpsStatus = null;
			mCurLocation = null;
			mPreLocation = null;
			mNotifyInternal = 5;
			mPreGetLocTimeMillis = 0;
			mLocProviderFlag = MK_PROVIDER_ALL;// setting up.
			// Registered listeners are dropped, so callers must register again after the next
			// init.
			mLocationListenerList.clear();

		}

		// This also runs when already IDLE, so unInit always returns true.
		mStatus = STATUS_IDLE;
		return true;
	}

	/**
	 * 启动获取定位服务，将状态置为STATUS_START状态，根据指定的定位服务提供方式开启定位服务
	 * 语法：  public boolean start（int nProviderFlag） ;
	 * @param nProviderFlag  设定可取得的定位服务类型标志<br>
	 *            MK_PROVIDER_ALL 全定位  MK_GPS_PROVIDER GPS定位   MK_NETWORK_PROVIDER 网络定位
	 * @return  true成功  false失败
	 */
	public boolean start(int nProviderFlag) {
		// An already started manager ignores the new flag; to change providers, call stop and then
		// start.
		if (mStatus == STATUS_START) {
			return true;
		}

		// start is rejected until init has run.
		if (mStatus == STATUS_IDLE)
			return false;

		this.stop();

		// The flag is masked with 3, so 1, 2 and 3 pass; for example 4 & 3 = 0, and the call
		// returns false at the end without registering anything.
		if ((nProviderFlag & MK_PROVIDER_ALL) != 0) {
			mTransBlockMgr = CNMKAPImgr.getMgr().getLocationMgr();
			// 接收GPS信号
			mLocationMgr.addGpsStatusListener(mMyGpsStatusListener);

			// 监听到位置改变时候并回调响应方法
			// minTime：间隔的时间设置，即每Time毫秒侦听一次
			// minDistance：间隔的距离设置
			// listener：位置改变事件回调
			if (mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& (nProviderFlag & MK_GPS_PROVIDER) != 0) {
				// GPS is preferred when the device has it enabled and the flag includes it, with a
				// minimum interval of 1000 ms and a minimum distance of 0.
				mLocationMgr.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						mMyLocationListner);
			} else if (mLocationMgr
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					&& (nProviderFlag & MK_NETWORK_PROVIDER) != 0) {
				// Network updates use a 5000 ms minimum interval and are used only when the GPS
				// branch was not taken.
				mLocationMgr.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 5000, 0,
						mMyLocationListner);
			} else {
				// The fallback registers GPS regardless of the flag; for example, flag 2 with the
				// network provider disabled still lands here.
				mLocationMgr.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						mMyLocationListner);
			}
			// The stored flag is the requested one, not the provider actually registered, and it
			// drives isGpsEnable, isNetworkEnable and GPS status forwarding.
			mLocProviderFlag = nProviderFlag;
			mStatus = STATUS_START;
			return true;
		}
		return false;
	}

	/**
	 * 停止定位服务，将状态置为STATUS_INIT状态
	 * 语法：  public boolean stop()
	 * @return  true成功  false失败
	 */
	public boolean stop() {
		// stop only acts in START; in INIT or IDLE it returns false and touches nothing.
		if (mStatus == STATUS_INIT)
			return false;

		if (mStatus == STATUS_IDLE)
			return false;

		// 停止服务相应的监听
		mLocationMgr.removeGpsStatusListener(mMyGpsStatusListener);
		mLocationMgr.removeUpdates(mMyLocationListner);

		// Clearing the previous fix means the first fix after a restart cannot be dropped by the
		// distance check; mPreGetLocTimeMillis is kept.
		mPreLocation = null;

		mStatus = STATUS_INIT;
		return true;

	}

	/**
	 * 设置通知定位信息的时间间隔
	 * 语法：  public boolean setNoitifyInternal(int iMaxSecond,int iMinSecond)
	 * @param iMaxSecond 设定通知定位信息的时间间隔（秒）
	 * @param iMinSecond 最小时间间隔，仅用于参数校验
	 * @return true成功  false失败
	 */
	public boolean setNoitifyInternal(int iMaxSecond, int iMinSecond) {
		// Accepts iMaxSecond >= iMinSecond >= 0; for example (10, 2) stores 10, while (1, 2) and
		// (5, -1) are rejected, and iMinSecond itself is not kept.
		if (iMaxSecond < iMinSecond || iMinSecond < 0) {
			return false;
		}
		// The value is in seconds; onLocationChanged multiplies it by 1000.
		mNotifyInternal = iMaxSecond;

		return true;
	}

	/**
	 * get Internal.
	 * @return mNotifyInternal
	 */
	public long getNoitifyInternal() {
		return mNotifyInternal;
	}

	/**
	 * 获取当前的定位值  语法：  public CNMKLocation getCurLocationInfo() 
	 * @return CNMKLocation
	 */
	public CNMKLocation getCurLocationInfo() {
		// This is null until the first converted fix arrives; stop leaves it in place and only
		// unInit clears it.
		return mCurLocation;
	}

	/**
	 * 获取以前的定位值 ，语法：  public CNMKLocation getPreLocationInfo() 
	 * @see CNMKLocation
	 * @return CNMKLocation
	 */
	public CNMKLocation getPreLocationInfo() {
		// This holds the last fix actually sent to listeners, not simply the fix before the
		// current one.
		return mPreLocation;
	}

	/**
	 *  获取当前Gps状态  语法：  public GpsStatus getGpsStatus() 
	 * @return 可以通过GpsStatus来获得卫星状态，有效卫星数等信息
	 */
	public GpsStatus getGpsStatus() {
		return mGpsStatus;
	}

	/**
	 *  是否初始化 
	 *  @return true已经初始化  false未初始化
	 */
	boolean isInited() {
		// Both INIT and START count as initialized.
		if (mStatus == STATUS_IDLE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 是否启动  语法：  boolean isStarted() 
	 * @return  true已经启动  false未启动
	 */
	boolean isStarted() {
		if (mStatus == STATUS_START) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否支持GPS定位，如果gps可用，则返回true
	 * 语法：   public boolean isGpsEnable() ; 
	 * @return  true 可用   false 不可用
	 */
	public boolean isGpsEnable() {
		// This reads only the stored flag, not whether the device's GPS provider is on.
		if ((mLocProviderFlag & MK_GPS_PROVIDER) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否支持网络定位，如果网络可用，则返回true 
	 * @return  true 可用   false 不可用
	 */
	public boolean isNetworkEnable() {
		if ((mLocProviderFlag & MK_NETWORK_PROVIDER) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 监听定位 
	 * @param listener
	 *            定位监听器
	 */
	public void requestLocationUpdates(
			ICNMKLocationListener listener) {
		// There is no duplicate check, so a listener added twice is called twice per event;
		// removeUpdates removes one occurrence.
		mLocationListenerList.add(listener);
	}

	/**
	 * 取消定位  
	 * @param listener
	 *            定位监听器
	 */
	public void removeUpdates(ICNMKLocationListener listener) {
		mLocationListenerList.remove(listener);
	}

	/**
	 * @see vallavia.cenmapsdk.android.location.ICNMKLocationListener#
	 *      onLocationChanged
	 *      (vallavia.cenmapsdk.android.location.CNMKLocation)
	 */
	@Override
	public void onLocationChanged(CNMKLocation location) {
		// Null fixes are ignored and leave the timer and the previous fix unchanged.
		if (location != null) {
			long nCurTime = System.currentTimeMillis();
			// Example: with an interval of 5 and a last delivery at 10000 ms, a fix at 16000 ms
			// gives 6000 >= 5000 and is delivered.
			if ((nCurTime - mPreGetLocTimeMillis) >= (mNotifyInternal * 1000)) {
				mPreGetLocTimeMillis = nCurTime;

			} else {
				/*
				 * 时间小于设置的接收数据间隔，如果经纬度线路在设置的距离差以内，则舍弃 否则 接收数据，并更新上次获取的参数
				 */

				if (mPreLocation != null
						&& location.distanceTo(mPreLocation) < 6) {
					// Inside the interval, a fix less than 6 from the last delivered fix, as
					// measured by CNMKLocation.distanceTo, is dropped; for example, a fix at 12000
					// ms that is 4 away from it.
					return;
				}
				// A fix that moved far enough is delivered early and restarts the interval from
				// now.
				mPreGetLocTimeMillis = nCurTime;

			}

			// size() is read again on every pass, so a listener added during dispatch is also
			// called for this fix.
			for (int i = 0; i < mLocationListenerList.size(); i++) {
				ICNMKLocationListener listener = mLocationListenerList.get(i);
				listener.onLocationChanged(location);
			}
			// The delivered fix becomes the reference for the next distance check and for
			// getPreLocationInfo.
			mPreLocation = location;

		}
	}

	/**
	 * @see ICNMKLocationListener# onGPSStatusChanged
	 *       (android.location.GpsStatus)
	 */
	@Override
	public void onGPSStatusChanged(GpsStatus status) {
		// loop registering listener list.
		if ((mLocProviderFlag & MK_GPS_PROVIDER) != 0
				&& mStatus == STATUS_START) {
			// Listeners receive the shared mGpsStatus instance, which is refilled in place on
			// later satellite events and by checkGPSValid.
			for (int i = 0; i < mLocationListenerList.size(); i++) {
				ICNMKLocationListener listener = mLocationListenerList.get(i);
				listener.onGPSStatusChanged(status);
			}
		}
	}

	/**
	 * GPS卫星检测状态监听 
	 */
	private class MyGpsStatusListener implements GpsStatus.Listener {
		/**
		 * 当GPS状态改变时需要处理的内容
		 */
		public void onGpsStatusChanged(int event) {
			// get the gps status.
			switch (event) {
			// Only satellite status events are handled; first-fix, started and stopped events fall
			// through to default.
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (mGpsStatus == null) {
					// The first call creates the GpsStatus; later calls pass it back so the same
					// object is filled again.
					mGpsStatus = mLocationMgr.getGpsStatus(null);
					// GpsStatus获取的时候返回NULL，接下来的时候作为参数传入。这样接下来返回值就是传入的对象。它告诉位置服务填充实例。这样的话，可以避免gc的不断分配
				} else {
					mLocationMgr.getGpsStatus(mGpsStatus);
				}
				// 通知当前状态
				onGPSStatusChanged(mGpsStatus);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 位置监听 
	 */
	private class MyLocationListener implements LocationListener {

		/**
		 * 当位置改变时候触发的方法
		 */
		public void onLocationChanged(Location location) {
		}

		/**
		 * Called when the provider is disabled
		 *   @param provider
		 */
		@Override
		public void onProviderDisabled(String provider) {
			Log.e("cenmapapi", provider + "disable");

		}

		/**
		 * Called when the provider is enabled
		 */
		@Override
		public void onProviderEnabled(String provider) {
			Log.e("cenmapapi", provider + "disable");
		}

		/**
		 * Called when the provider status changes
		 * 
		 * @param provider
		 * @param status
		 * @param extras
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e("cenmapapi", provider + "onStatusChanged");
		}

	}

	/**
	 * 实现定位回调
	 */
	public class MyBDLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Double.MIN_VALUE in either coordinate marks a fix without a position, and such fixes
			// are skipped.
			if (location.getLatitude() != Double.MIN_VALUE
					&& location.getLongitude() != Double.MIN_VALUE) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());

				// The library's radius is stored as the CNMKLocation accuracy, alongside latitude,
				// longitude, time, altitude and location type.
				CNMKLocation mLocation = new CNMKLocation();
				mLocation.setLatitude(location.getLatitude());
				mLocation.setLongitude(location.getLongitude());
				mLocation.setTime(location.getTime());
				mLocation.setAltitude(location.getAltitude());
				mLocation.setAccuracy(location.getRadius());
				mLocation.setLocType(location.getLocType());
				// The current location is set before throttling, so getCurLocationInfo returns
				// this fix even if onLocationChanged withholds it from listeners.
				mCurLocation = mLocation;
				onLocationChanged(mLocation);
			}

		}

		@SuppressWarnings("null")
		public void onReceivePoi(BDLocation poiLocation) {

			if (poiLocation == null)
				return;
			if (poiLocation.getLatitude() != Double.MIN_VALUE
					&& poiLocation.getLongitude() != Double.MIN_VALUE) {

				// Builds the same CNMKLocation fields as onReceiveLocation and also stores the
				// result as the current location.
				CNMKLocation mLocation = new CNMKLocation();
				mLocation.setLatitude(poiLocation.getLatitude());
				mLocation.setLongitude(poiLocation.getLongitude());
				mLocation.setTime(poiLocation.getTime());
				mLocation.setAltitude(poiLocation.getAltitude());
				mLocation.setAccuracy(poiLocation.getRadius());
				mLocation.setLocType(poiLocation.getLocType());
				mCurLocation = mLocation;
				if (mLocation != null
						|| mPreLocation.distanceTo(mLocation) >= 6) {
					onLocationChanged(mLocation);
				}
			}
		}
	}

	/**
	 * 搜到至少3颗用于定位的卫星，认为GPS有效 
	 */
	private boolean checkGPSValid() {
		// This refill changes the same object that listeners were handed through
		// onGPSStatusChanged.
		if (mGpsStatus == null) {
			mGpsStatus = mLocationMgr.getGpsStatus(null);
		} else {
			mLocationMgr.getGpsStatus(mGpsStatus);
		}
		// 获取卫星数量
		Iterable<GpsSatellite> getsattellitesnum = mGpsStatus.getSatellites();
		Iterator<GpsSatellite> iter = getsattellitesnum.iterator();
		int count = 0;

		while (iter.hasNext()) {
			GpsSatellite locGpsSatellite = iter.next();
			// Only satellites used in the fix count; for example, 12 visible with 2 used gives
			// false, and 3 or more used gives true.
			if (locGpsSatellite.usedInFix())
				count++;
		}
		if (count < 3)
			return false;
		else
			return true;
	}

	/**
	 * 设置定位方式及相应定位参数
	 */
	private void setLocationOption(int iWorkMode) {
		// The option asks for gcj02 coordinates, a 3000 ms scan span, address type "all", 10 POIs
		// and no cached results.
		LocationClientOption option = new LocationClientOption();
		// 不打开GPS
		option.setOpenGps(false);

		option.setCoorType("gcj02"); // 返回gcj02坐标系的定位结果
		// 设置产品线名称
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(false);
		option.setAddrType("all");// 设置地址信息
		option.setScanSpan(3000);
		// Only network-only mode (2) gets priority 2; both 1 and 3 get priority 1.
		if (iWorkMode == MK_NETWORK_PROVIDER) {
			// 只使用网络时网络优先
			option.setPriority(2);
		} else {
			option.setPriority(1);
		}
		// 设置返回的POI个数
		option.setPoiNumber(10);
		// 禁用缓存定位结果
		option.disableCache(true);

	}

	/**
	 * 判断字符串是否为数字
	 */
	protected boolean isNumeric(String str) {
		// matches() requires the whole string to be ASCII digits, so signs, decimal points and
		// spaces fail; the pattern is compiled on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 判断网络连接是否可用
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is null, which is reported as not connected.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return (network.isAvailable());
		} else
			return false;
	}

	/**
	 * wifi网络是否可用
	 */
	@SuppressWarnings("unused")
	private boolean isWifiEnable() {
		// Reads mAppContext, which is only set between init and unInit.
		WifiManager wifiManager = (WifiManager) mAppContext
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 判断GPS是否开启
	 */
	@SuppressWarnings("unused")
	private boolean isGps_Enable() {
		// Queries the device setting through a fresh LocationManager, independent of
		// mLocProviderFlag and mLocationMgr.
		LocationManager alm = (LocationManager) mAppContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else
			return false;
	}

	/**
	 * 
	* 参数1：网络是否连接、 参数2：WiFi是否打开、 参数3：GPS是否打开。
	 */
	public void statusLoc() {
		// The total starts at 1 and adds 2, 3 or 4 for each unavailable item; for example, no
		// network and GPS off gives 1 + 2 + 4 = 7.
		int locinfo = 1;
		if (!isNetworkConnected()) {
			locinfo += 2;
		}
		if (!isWifiEnable()) {
			locinfo += 3;
		}
		if (!isGps_Enable()) {
			locinfo += 4;
		}
	}
}
