/*
 * Sets up the SDK's runtime for one map view. At construction it reads the storage path, device
 * identifiers, screen size and density from the application context held by CNMKAPImgr, then
 * builds the map manager. init prepares the map and thread managers and queues a logon task. That
 * task's result, like other worker results, comes back through postMessage to a Handler, which
 * handles logon and network codes itself and passes every other code to the map manager. start and
 * stop switch the map and thread managers on and off, guarded by mStarted, and destroy stops first
 * if needed before tearing down each sub-manager.
 */
package vallavia.cenmapsdk.android.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.lang.reflect.Field;

public class CNMKManager {
	CNMKManager mMgr = null;
	private boolean mStarted = false;
	private CNMKSearchMgr mSearchMgr = new CNMKSearchMgr();
	private CNMKLocationMgr mLocMgr = new CNMKLocationMgr();
	private int mSrceenW = 0;
	private int mScreenH = 0;
	private float mScreenDensity = 1.0f;
	private int mScreenDensityDpi = 0; 
	private String mStrDeviceId = "";
	private String mStrSubscriberId = "";
	private String mStrModel = "";
	private String mStrSDK = "";
	private String mStrAbsolutePath = "";
	private TelephonyManager mTelMgr = null;
	private String mStrPackLable = null;
	private CNMKMapMgr mMapMgr;
	private CNMKThreadMgr mThreadMgr = new CNMKThreadMgr();
	private ICNMKGeneralListener mGenListener = null;
	private String mAppCode = null;
	private CNMKMapView mMapview;
	/**
	 * Set true once a logon or network result of zero or more arrives while a general listener is
	 * present; destroy clears it.
	 */
	boolean mPermissionOk = false;
	
	String mSDCardPath = null;
	
	/**
	 * Values for Message.what; procMsg handles only MSG_NetWork and MSG_LOGONED, and msgHandler
	 * hands every other code to the map manager's procMsg.
	 */
	static int MSG_NetWork = 0;
	static int MSG_LOGONED = 1;
	static int MSG_LOC_COORDINATE = 2;
	static int MSG_MAP_UPDATED = 3;
	static int MSG_SEARCH_POI_FINISH = 4;
	static int MSG_SEARCH_ROUTE_FINISH = 5;
	static int MSG_SEARCH_POI_TYPE_FINISH = 6;
	static int MSG_SEARCH_CITYS_FINISH = 7;
	static int MSG_SEARCH_TRANS_CITYS_FINISH = 8;
	static int MSG_MAP_TRAFFIC_UPDATED = 9;	
	static int MSG_MAP_TRAFFIC_FLASH = 10;
	static int MSG_SEARCH_GEOCODING_FINISH = 11;
	static int MSG_SEARCH_REVERSEGEOCODING_FINISH = 12;
	static int MSG_SEARCH_ADMIN_FINISH= 13;
	static int MSG_SEARCH_POIAROOUND_FINISH= 14;
	static int MSG_SEARCH_ENTRYPTION_FINISH = 16;
	static int MSG_MAP_HOTPOINT_UPDATED = 17;	
	static int MSG_MAP_HOTPOINT_FLASH = 18;
	static int MSG_MAP_PASS_UPDATED = 19;	
	static int MSG_MAP_PASS_FLASH = 20;
	static int MSG_NEWSEARCH_ROUTE_FINISH = 21;
	static int MSG_SEARCH_STEPWALK_FINISH = 22;
	static int MSG_NEWSEARCH_POI_TYPE_FINISH = 23;
	static int MSG_MAP_VERTORCHAR_UPDATED = 24;
	static int MSG_MAP_VERTORCHAR_FLASH = 25;
	static SharedPreferences listInfo;


	
	CNMKThreadMgr getThreadMgr(){
		return mThreadMgr;
	}
	
	/**
	 * CNMKAPImgr.mAppContext must already be set, because envInit reads it before the map manager
	 * is built with this manager.
	 */
	public CNMKManager(CNMKMapView mapview){
		envInit();
		mMapMgr = new CNMKMapMgr(mapview,this);
		mMapview = mapview;
	}
	public CNMKMapMgr getMapMgr(){
		return mMapMgr;
	}
	
	public int getScreenWidth(){return mSrceenW;}
	public int getScreenHeight(){return mScreenH;}
	public float getScreenDensity(){return mScreenDensity;}
	public int getScreenDesityDpi(){
		return mScreenDensityDpi;
	}
	public String getDeviceId(){return mStrDeviceId;}
	public String getSubscriberId(){return mStrSubscriberId;}
	public String getStrModel(){return mStrModel;}
	public String getStrSDK(){return mStrSDK;}
	public String getAbsolutePath(){return mStrAbsolutePath;}
	

	public boolean isPermissionOk(){return mPermissionOk;}
	
	/**
	 * These settings are static, so a language change made through any instance applies to every
	 * map; the cache folder starts as zhmapcache.
	 */
	protected  static String MAP_CACHE_DIR_NAME = "zhmapcache";
	protected static String MAP_API_URL="";
	protected static String ZH_MAP_API_URL="";
	protected static String EN_MAP_API_URL="";
	protected static String TRFFIC_MODE="1";

	
	// 设置地图语言
		public void changeLanguage(String language) {


			// Only the exact codes "en" and "zh" change anything; other codes keep the current
			// folder and URL, and a null language throws NullPointerException.
			if (language.equals("en")) {


				MAP_CACHE_DIR_NAME = "enmapcache";
				MAP_API_URL = EN_MAP_API_URL;
			}
			if (language.equals("zh")) {

				MAP_CACHE_DIR_NAME = "zhmapcache";
				MAP_API_URL = ZH_MAP_API_URL;
			}
		}
	
	//清除所有历史图块和缓存
	public void removeHistoryMap() {

		mMapMgr.mMapEngine.clearMap();
		mMapMgr.mVectorCharEngine.clearMap();


	}
	
	/**
	 * Clears the started flag, initialises the map manager and then the thread manager, then hands
	 * a logon task to the thread manager; call start afterwards to run them. Always returns 0.
	 */
	public int init(){
		mStarted = false;
		mMapMgr.init(mMapview);
		mThreadMgr.init();
		logon();
		return 0;
	}
	/**
	 * A null app code returns -1 and does nothing else; otherwise only the started flag is cleared
	 * and a logon task is queued.
	 */
	public int handInit(String strAppCode,ICNMKGeneralListener listener){
		if(strAppCode == null){
			return -1;
		}
		mStarted = false;
		logon();
		return 0;
	}
	/**
	 * Stops first when running, so the map and thread managers see stop before destory; also drops
	 * the listener, the app code and the permission flag.
	 */
	public int destroy(){
		if(mStarted){stop();};		
		mGenListener = null;
		mAppCode = null;
		mThreadMgr.destory();
		mMapMgr.destory();
		mSearchMgr.destory();
		mLocMgr.destory();
		mPermissionOk = false;
		return 0;
	}		
	/**
	 * Repeated calls return 0 without restarting; otherwise the result is the thread manager's
	 * start value.
	 */
	public int start(){
		if(mStarted){return 0;}
		mMapMgr.start();
		int ret = mThreadMgr.start();
		mStarted = true;
		return ret;
	}
	public int stop(){
		if(!mStarted){return 0;}
		mMapMgr.stop();
		int ret = mThreadMgr.stop();
		mStarted = false;
		return ret;
	}	
	
    /**
     * obtainMessage stores msg as what and extra as obj, and sendToTarget queues it on
     * msgHandler's thread, so worker tasks can report results through here.
     */
    void postMessage(final int msg,final Object extra) {
        Message m = msgHandler.obtainMessage(msg, extra);
        m.sendToTarget();
    }
	
    /**
     * For the two handled codes obj must be an Integer. A value of 0 or more (LogonMsg posts 0)
     * marks permission as granted before the listener hears the state; with no listener the
     * message is still consumed and nothing changes. Returns false for any other code.
     */
    boolean procMsg(Message msg) {
		if (msg.what == MSG_LOGONED) {
			if(mGenListener != null){
				if((Integer)msg.obj > -1){
					onPermissionOk();
				}
				mGenListener.onGetPermissionState((Integer) (msg.obj));
			}
			return true;
		} else if (msg.what == MSG_NetWork){
			if(mGenListener != null){
				if((Integer)msg.obj > -1){
					onNetwrokOk();
				}
				mGenListener.onGetNetworkState((Integer) (msg.obj));
			}
			return true;
		}else {
			
			return false;
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructs this manager, which must have one.
	 */
	final Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			boolean ret = procMsg(msg);
			if(!ret){
				mMapMgr.procMsg(msg);
			}
		}

	};  
	
	void onPermissionOk(){
		mPermissionOk = true;
		mMapMgr.onPermissionOk();
	}
	void onNetwrokOk(){
		mPermissionOk = true;
		mMapMgr.onPermissionOk();
	}	

	/**
	 * Prefers <sdcard>/cenmapapi as the working path and creates that folder if absent; without
	 * external storage it uses the app's private files directory. Device id, subscriber id, model
	 * and SDK strings are filled only when a TelephonyManager is returned.
	 */
	private void envInit(){
		mSDCardPath = CNMKCommon.getSDPath();
		if (null != mSDCardPath) {
			mStrAbsolutePath = mSDCardPath + "/cenmapapi";
			String filedir = mSDCardPath + "/cenmapapi/";
			File file = new File(filedir);
			if (!file.exists()) {
				file.mkdir();
			}
		} else {
			mStrAbsolutePath = CNMKAPImgr.mAppContext.getFilesDir()
					.getAbsolutePath();
		}
		mTelMgr = (TelephonyManager) CNMKAPImgr.mAppContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != mTelMgr) {
			mStrDeviceId = mTelMgr.getDeviceId();
			mStrSubscriberId = mTelMgr.getSubscriberId();
			mStrModel = android.os.Build.MODEL;
			mStrSDK = android.os.Build.VERSION.SDK;
		}
		WindowManager wm = (WindowManager) CNMKAPImgr.mAppContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mSrceenW = display.getWidth();
		mScreenH = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mScreenDensity = dm.density;
		// densityDpi is read by reflection; older SDKs fall back to 160
		if(Integer.parseInt(android.os.Build.VERSION.SDK) > 3){
			Class<?> DisplayMetrics = null;
			Field densityDpi;
			try {
				DisplayMetrics = Class.forName("android.util.DisplayMetrics");
				densityDpi = DisplayMetrics.getField("densityDpi");
				mScreenDensityDpi = densityDpi.getInt(dm);
			} catch (Exception e) {
				e.printStackTrace();
				mScreenDensityDpi = 160;
			}
		}else{
			mScreenDensityDpi = 160;
		}
		

		// A failure to read the application label is logged and leaves mStrPackLable null instead
		// of aborting setup.
		try {
			PackageManager pm = CNMKAPImgr.mAppContext.getPackageManager();
			PackageInfo info;
			info = pm.getPackageInfo(CNMKAPImgr.mAppContext
					.getPackageName(), 0);
			mStrPackLable = info.applicationInfo.loadLabel(
					CNMKAPImgr.mAppContext.getPackageManager()).toString();
		} catch (Exception e) {
			Log.d("vallavia", e.getMessage());
			mStrPackLable = null;
		}
	}
	
	private void logon(){
		mThreadMgr.sendMsg(new LogonMsg());
	}
	
	
	/**
	 * Does no network work; run always posts MSG_LOGONED with 0, which procMsg treats as a
	 * successful logon.
	 */
	private class LogonMsg implements ICNMKThreadMsg{
		@Override
		public int run() {
			int ret = 0;

			postMessage(MSG_LOGONED, ret);

			return ret;
		}
	}
	
	/**
	 * Needs CNMKAPImgr.mAppContext; returns false when there is no active network, otherwise
	 * whether that network reports itself available.
	 */
	public static boolean isNetworkConn(){
		boolean isNetworkOn = false;
		ConnectivityManager conManager = (ConnectivityManager) CNMKAPImgr.mAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			isNetworkOn = conManager.getActiveNetworkInfo().isAvailable();
		}
		return isNetworkOn;

	}


}
