/*
 * Central singleton of the map SDK: it loads service endpoints from an asset properties file,
 * prepares storage directories, records device and screen details, and owns the search, location
 * and thread managers. createMgr builds the single instance, whose constructor runs initURL and
 * then envInit. init stores the listener, initializes the sub-managers and queues a logon on the
 * thread manager. start and stop switch the sub-managers on and off under the mStarted flag, and
 * destroy tears them down. Results come back through postMessage onto msgHandler, which offers
 * each message to this class, then the search manager, then the location manager.
 */
package vallavia.cenmapsdk.android.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.location.CNMKLocationManager;
import vallavia.cenmapsdk.android.search.CNMKSearch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class CNMKAPImgr
{
    public static String mAbsolutePath;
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
    static int MSG_SEARCH_ADMIN_FINISH = 13;
    static int MSG_SEARCH_POIAROOUND_FINISH = 14;
    static int MSG_SEARCH_ENTRYPTION_FINISH = 16;
    /**
     * The single instance returned by getMgr; it stays null until createMgr has run once.
     */
    static CNMKAPImgr mAPImgr = null;
    private boolean mStarted;
    private CNMKSearchMgr mSearchMgr;
    private CNMKLocationMgr mLocMgr;
    /**
     * Static so that isNetworkConn can reach it without an instance, which means createMgr must
     * have run before isNetworkConn is called.
     */
    public static Context mAppContext = null;
    private int mSrceenW;
    private int mScreenH;
    private float mScreenDensity;
    private int mScreenDensityDpi;
    private String mStrDeviceId;
    private String mStrSubscriberId;
    private String mStrModel;
    private String mStrSDK;
    private String mStrAbsolutePath;
    private TelephonyManager mTelMgr;
    private String mStrPackLable;
    private CNMKThreadMgr mThreadMgr;
    private ICNMKGeneralListener mGenListener;
    private String mAppCode;
    /**
     * Set by onPermissionOk or onNetwrokOk when a non-negative status arrives, and cleared only by
     * destroy.
     */
    boolean mPermissionOk;
    /**
     * Screen area divided by 384000 (800x480) in integer arithmetic, then reduced by 0.7 when
     * above 1; createMgr and the constructor both assign it.
     */
    static float metricsMultiple;
	private CNMKLocationManager mLocationMgr;
	private CNMKSearch mSearch;
	String mSDCardPath = null;
    
    private CNMKAPImgr(final Context context) {
        this.mStarted = false;
        this.mSearchMgr = new CNMKSearchMgr();
        this.mLocMgr = new CNMKLocationMgr();
        this.mSrceenW = 0;
        this.mScreenH = 0;
        this.mScreenDensity = 1.0f;
        this.mScreenDensityDpi = 0;
        this.mStrDeviceId = "";
        this.mStrSubscriberId = "";
        this.mStrModel = "";
        this.mStrSDK = "";
        this.mStrAbsolutePath = "";
        this.mTelMgr = null;
        this.mStrPackLable = null;
        this.mThreadMgr = new CNMKThreadMgr();
        this.mGenListener = null;
        this.mAppCode = null;
        this.mPermissionOk = false;
        this.mLocationMgr = new CNMKLocationManager();
        this.mSearch = new CNMKSearch();
        // The context is stored before initURL and envInit because both read their assets,
        // services and files through mAppContext.
        CNMKAPImgr.mAppContext = context;
        this.initURL();
        
        // Screen area relative to an 800x480 reference screen (integer division)
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // The product is divided as ints before the float store: 1080x1920 gives 2073600 / 384000
        // = 5, and 320x480 gives 0.
        CNMKAPImgr.metricsMultiple = metrics.widthPixels * metrics.heightPixels / 384000;
        // Only multiples of 2 or more are scaled, so 5 becomes 3.5 while 1 and 0 stay as they are.
        if (CNMKAPImgr.metricsMultiple > 1)
        {
        	CNMKAPImgr.metricsMultiple *= 0.7;
        }
        
        // envInit runs last so that mStrAbsolutePath is set before init passes it to the location
        // manager.
        this.envInit();
    }
    
    Context getContext() {
        return CNMKAPImgr.mAppContext;
    }
    
    public CNMKLocationMgr getLocationMgr() {
        return this.mLocMgr;
    }
    
    CNMKThreadMgr getThreadMgr() {
        return this.mThreadMgr;
    }
    
    public CNMKLocationManager getLocationManager()
    {
    	return mLocationMgr;
    }
    
    public CNMKSearchMgr getSearchMgr() {
        return this.mSearchMgr;
    }
    
    public CNMKSearch getSearcher()
    {
    	return mSearch;
    }
    
    public int getScreenWidth() {
        return this.mSrceenW;
    }
    
    public int getScreenHeight() {
        return this.mScreenH;
    }
    
    public float getScreenDensity() {
        return this.mScreenDensity;
    }
    
    public int getScreenDesityDpi() {
        return this.mScreenDensityDpi;
    }
    
    public String getDeviceId() {
        return this.mStrDeviceId;
    }
    
    public String getSubscriberId() {
        return this.mStrSubscriberId;
    }
    
    public String getStrModel() {
        return this.mStrModel;
    }
    
    public String getStrSDK() {
        return this.mStrSDK;
    }
    
    public String getAbsolutePath() {
        return this.mStrAbsolutePath;
    }
    
    public boolean isPermissionOk() {
        return this.mPermissionOk;
    }
    
    public static CNMKAPImgr getMgr() {
        return CNMKAPImgr.mAPImgr;
    }
    
    /**
     * Later calls return the existing instance and ignore the context they are given.
     */
    public static CNMKAPImgr createMgr(final Context context) {
        if (CNMKAPImgr.mAPImgr != null) {
            return CNMKAPImgr.mAPImgr;
        }
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        CNMKAPImgr.metricsMultiple = metrics.widthPixels * metrics.heightPixels / 384000;
        CNMKAPImgr.mAPImgr = new CNMKAPImgr(context);
        return CNMKAPImgr.mAPImgr;
    }
    
    /**
     * Copies endpoint URLs, scale limits and flags from the asset cnmk_conf.properties into static
     * fields of the engine classes. Only FileNotFoundException and IOException are caught, so any
     * other exception raised while parsing escapes from the constructor.
     */
    private void initURL()
    {
    	Properties props = new Properties();
    	try
    	{
    		    InputStream is = CNMKAPImgr.this.mAppContext.getAssets().open("cnmk_conf.properties");
				props.load(is);
				
				CNMKAnnoteCoreEngine.ANNOTE_API_URL=props.getProperty("TRAFFIC_TILE_API_URL");
				CNMKDtmCoreEngine.TRAFFIC_DTM_API_URL=props.getProperty("TRAFFIC_DTM_API_URL");
				CNMKDtmCoreEngine.TRAFFIC_DTM_ELABORATE_API_URL=props.getProperty("TRAFFIC_DTM_ELABORATE_API_URL");
				CNMKDtmCoreEngine.TRAFFIC_JAMINFO_URL=props.getProperty("TRAFFIC_JAMINFO_URL");
				CNMKHotPointEngine.HOTPOINT_API_URL = props.getProperty("HOTPOINT_API_URL");
				CNMKIsPassEngine.PASS_API_URL = props.getProperty("PASS_API_URL");
				// The cache directory name decides the language: "zhmapcache" selects
				// ZH_MAP_API_URL, and any other name selects EN_MAP_API_URL, which is mirrored
				// into the matching field.
				if (CNMKManager.MAP_CACHE_DIR_NAME.equals("zhmapcache"))
				{
					CNMKManager.MAP_API_URL = props.getProperty("ZH_MAP_API_URL");
					CNMKManager.ZH_MAP_API_URL = CNMKManager.MAP_API_URL;
				}
				else
				{
					CNMKManager.MAP_API_URL = props.getProperty("EN_MAP_API_URL");
					CNMKManager.EN_MAP_API_URL = CNMKManager.MAP_API_URL;
				}
				CNMKMapCoreEngine.MAX_SCALE_NO = Integer.parseInt(props.getProperty("MAXLV"));
				CNMKMapCoreEngine.MIN_SCALE_NO = Integer.parseInt(props.getProperty("MINLV"));
				CNMKVectorCharEngine.VECTORCHAR_API_URL = props.getProperty("GPS_MAP_API_URL");
				
				String strSaveHotPoint = props.getProperty("SAVEHOTOVERLAY");
				// The flag is set only when the value is exactly "1". It is never set back to
				// false here, so an earlier true value persists.
				if(strSaveHotPoint.equals("1")){
					CNMKHotPointEngine.SAVEHOTPOINTFLAG = true;
				}
				
				String strSavePass = props.getProperty("PASS_SAVE");
				if(strSavePass.equals("1")){
					CNMKIsPassEngine.SAVEPASSFLAG = true;
				}
				
				CNMKSearchMgr.SERVICE_API_URL = props.getProperty("SERVICE_API_URL");
				CNMKLocationMgr.COORDADJUST_API_URL = "";
				CNMKManager.TRFFIC_MODE = props.getProperty("TRFFIC_MODE");
				CNMKNewDRouteSearchMsg.ROUTE_CALC = props.getProperty("ROUTE_CALC");
				
				CNMKAnnoteCoreEngine.SERVICE_CODE = "110000,39.525275607639,115.875013020833,40.384767795139,116.999995659722";
				CNMKAnnoteCoreEngine.SERVICE_URL_TIME = false;
				
				is.close();
    	}
    	catch (FileNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
		
    	return ;
    }
    
    
    /**
     * Returns -1 and changes nothing when code is null; otherwise returns 0. The logon result
     * arrives later as a message, so the return value alone does not mean permission was granted.
     */
    public int init(final String code, final ICNMKGeneralListener genListener) {
        int nReturn = 0;
        do {
            if (code == null) {
                nReturn = -1;
                break;
            }
            this.mStarted = false;
            this.mGenListener = genListener;
            this.mAppCode = code;
            // The thread manager is initialized before logon() because logon queues its message on
            // that manager.
            this.mThreadMgr.init();
            this.mSearchMgr.init();
            this.mLocMgr.init(this.getAbsolutePath());
            this.mLocationMgr.init(mAppContext);
            this.mSearch.init();
            
            this.logon();
        } while (false);
        return nReturn;
    }

    /**
     * Same as init but skips the sub-manager initialization, so it relies on those managers having
     * been initialized by an earlier init.
     */
    public int handInit(final String code, final ICNMKGeneralListener genListener) {
        int nReturn = 0;
        do {
            if (code == null) {
                nReturn = -1;
                break;
            }
            this.mStarted = false;
            this.mGenListener = genListener;
            this.mAppCode = code;
            
            this.logon();
        } while (false);
        return nReturn;
    }
    
    /**
     * Stops first when running so the sub-managers are halted before they are destroyed.
     * Permission is cleared, so a later init has to log on again.
     */
    public int destroy() {
        if (this.mStarted) {
            this.stop();
        }
        this.mGenListener = null;
        this.mAppCode = null;
        this.mThreadMgr.destory();
        this.mSearchMgr.destory();
        this.mLocMgr.destory();
        this.mLocationMgr.unInit();
        this.mSearch.destory();
        this.mPermissionOk = false;
        return 0;
    }
    
    /**
     * A second call while running returns 0 without touching anything. mStarted becomes true
     * whatever the thread manager's start returns, and that result is what the method returns.
     */
    public int start() {
        int nReturn = 0;
        do {
            if (this.mStarted) {
                break;
            }
            this.mSearchMgr.start();
            this.mLocMgr.start();
            nReturn = this.mThreadMgr.start();
            // The location manager's start takes the argument 3.
            this.mLocationMgr.start(3);
            this.mStarted = true;
        } while (false);
        return nReturn;
    }
    
    /**
     * Mirrors start in the same order and returns the thread manager's stop result. Calling it
     * while already stopped returns 0.
     */
    public int stop() {
        int nReturn = 0;
        do {
            if (!this.mStarted) {
                break;
            }
            this.mSearchMgr.stop();
            this.mLocMgr.stop();
            nReturn = this.mThreadMgr.stop();
            this.mLocationMgr.stop();
            this.mStarted = false;
        } while (false);
        return nReturn;
    }
    
    /**
     * Lets background work hand results to msgHandler, so the listener callbacks run on the
     * handler's thread.
     */
    void postMessage(final int what, final Object obj) {
        final Message msg = this.msgHandler.obtainMessage(what, obj);
        msg.sendToTarget();
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this instance.
     * Each message goes to the first processor that returns true, and a message that none of them
     * claims is dropped.
     */
    final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            boolean ret = CNMKAPImgr.this.procMsg(msg);
            if (!ret) {
                ret = CNMKAPImgr.this.mSearchMgr.procMsg(msg);
            }
            if (!ret) {
                ret = CNMKAPImgr.this.mLocMgr.procMsg(msg);
            }
        }
    };
    
    boolean procMsg(final Message msg) {
        boolean ret = false;
        do {
            if (msg.what == CNMKAPImgr.MSG_LOGONED) {
                if (this.mGenListener != null) {
                    // A status of 0 or more counts as success and unlocks the sub-managers before
                    // the listener hears it. When no listener is set, the message is still
                    // consumed but the permission is not recorded.
                    if ((int) msg.obj > -1) {
                        this.onPermissionOk();
                    }
                    this.mGenListener.onGetPermissionState((int) msg.obj);
                }
                ret = true;
                break;
            }
            if (msg.what == CNMKAPImgr.MSG_NetWork) {
                if (this.mGenListener != null) {
                    if ((int) msg.obj > -1) {
                        this.onNetwrokOk();
                    }
                    this.mGenListener.onGetNetworkState((int) msg.obj);
                }
                ret = true;
                break;
            }
        } while (false);
        return ret;
    }
    
    void onPermissionOk() {
        this.mPermissionOk = true;
        this.mSearchMgr.onPermissionOk();
        this.mLocMgr.onPermissionOk();
    }
    
    /**
     * Unlike onPermissionOk, this only sets the flag and does not notify the search or location
     * managers.
     */
    void onNetwrokOk() {
        this.mPermissionOk = true;
    }
    
    private void envInit() {
    	mSDCardPath = CNMKCommon.getSDPath();
    	
    	if(mSDCardPath != null){
    		// The base directory is created before its subdirectories because mkdir creates only
    		// one level at a time.
    		mStrAbsolutePath =  mSDCardPath + "/cenmapapi";
    		String dirPath =  mSDCardPath + "/cenmapapi/";
        	File dir = new File(dirPath);
        	if(!dir.exists()){
        		dir.mkdir();
        	}
        	String dirPathch = mSDCardPath + "/cenmapapi/zhmapcache/";
			File dirch = new File(dirPathch);
			if(!dirch.exists()){
				dirch.mkdir();
			}
			
			String dirPathen = mSDCardPath + "/cenmapapi/enmapcache/";
			File diren = new File(dirPathen);
			if(!diren.exists()){
				diren.mkdir();
			}
			//Create gps directory
			String gpsPathen = mSDCardPath + "/cenmapapi/gpsmapcache/";
			File dirgps = new File(gpsPathen);
			if(!dirgps.exists()){
				dirgps.mkdir();
			}
    	}
    	else{
    		// Without an SD card path, the app's internal files directory is used and no cache
    		// subdirectories are created.
    		mStrAbsolutePath = CNMKAPImgr.this.mAppContext.getFilesDir().getAbsolutePath();	
    	}

        this.mTelMgr = (TelephonyManager)CNMKAPImgr.this.mAppContext.getSystemService("phone");
        if (this.mTelMgr != null) {
            // Reading these identifiers can throw SecurityException; in that case both keep the
            // empty strings set in the constructor.
            try {
                this.mStrDeviceId = this.mTelMgr.getDeviceId();
                this.mStrSubscriberId = this.mTelMgr.getSubscriberId();
            }
            catch (SecurityException e) {
                e.printStackTrace();
            }
            // Model and SDK are recorded only when a telephony service exists; otherwise they stay
            // empty.
            this.mStrModel = Build.MODEL;
            this.mStrSDK = Build.VERSION.SDK;
        }
        final WindowManager windowManager = (WindowManager)CNMKAPImgr.this.mAppContext.getSystemService("window");
        final Display display = windowManager.getDefaultDisplay();
        this.mSrceenW = display.getWidth();
        this.mScreenH = display.getHeight();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        this.mScreenDensity = displayMetrics.density;
        final int SdkVs = Integer.parseInt(Build.VERSION.SDK);
        // densityDpi is read by reflection only when the SDK level is above 3. Older levels, and
        // any reflection failure, fall back to 160.
        if (SdkVs > 3) {
            try {
                final Class<?> display_p = Class.forName("android.util.DisplayMetrics");
                final Field density = display_p.getField("densityDpi");
                final int density_value = density.getInt(displayMetrics);
                this.mScreenDensityDpi = density_value;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                this.mScreenDensityDpi = 160;
            }
        }
        else {
            this.mScreenDensityDpi = 160;
        }
        try {
            // The app's display label is kept in mStrPackLable. A lookup failure is logged and
            // leaves it null.
            final PackageInfo pinfo = this.mAppContext.getPackageManager().getPackageInfo(this.mAppContext.getPackageName(), 0);
            this.mStrPackLable = pinfo.applicationInfo.loadLabel(this.mAppContext.getPackageManager()).toString();
        }
        catch (Exception e) {
            Log.d("vallavia", e.getMessage());
            this.mStrPackLable = null;
        }
    }
    // private logon interface
    private void logon() {
        // The message goes to the thread manager, and its run() posts the outcome back to
        // msgHandler.
        final ICNMKThreadMsg msg = new LogonMsg();
        this.mThreadMgr.sendMsg(msg);
    }
    // logon message
    private class LogonMsg implements ICNMKThreadMsg 
    {
        public int run() {
            int nReturn = 0;
            // The status is always 0, which procMsg treats as success.
            CNMKAPImgr.this.postMessage(CNMKManager.MSG_LOGONED, nReturn);
            return nReturn;
        }
    }
    
    //android check network connect
    public static boolean isNetworkConn() {
        // Returns false when there is no active network, and otherwise whether that network
        // reports itself as available.
        boolean isHaveWork = false;
        final ConnectivityManager conManager = (ConnectivityManager)CNMKAPImgr.mAppContext.getSystemService("connectivity");
        final NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            isHaveWork = conManager.getActiveNetworkInfo().isAvailable();
        }
        return isHaveWork;
    }

}
