/*
 * Drives a tiled map display: it keeps the map centre, scale and stage size, asks the core engine
 * which tiles cover the view, and queues one MyTileMap per tile on the view's thread manager. Each
 * tile's run fetches base, satellite, annotation-traffic and hotpoint bitmaps and posts
 * MSG_MAP_UPDATED back, where procMsg hands them to the engines and render draws the layers.
 * Traffic has a second pipeline: requestDtm queues a MyDtmTotalMsg whose run computes traffic
 * tiles and may queue one MyDtmMapMsg jam query, and whose doDtm rebuilds mDtmUnitMap and queues
 * MyDtmTileMsg downloads. Two Timer ids feed MyTimerHandler, one for 30 ms move-animation ticks
 * and one for a 15 s traffic refresh. The expected order is init, start, then setMapStageSize
 * before moves take effect; stop cancels timers and queued downloads, and destory also recycles
 * tile bitmaps.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Of the fields below, only mReqMapDtm is guarded by a lock, through synchronizing on this
 * instance in takeReqMapDtm and in MyDtmTotalMsg.run.
 */
public class CNMKMapMgr {
	//ItsmarT types defined
	private static final int TIMER_MOVE_ANIMATING_ID = 1;		// move animation timer ID
	private static final int TIMER_MOVE_ANIMATING_ELAPSE = 30;	// 30ms
	private static final int TIMER_ITM_UPDATED_ID = 2;			// ITM updated timer ID
	private static final int TIMER_ITM_UPDATED_RTIC = 15000;		// 15S
	
	/**
	 * Bounds in E6 degrees used by ptInBoundRect; the check is active only when all four are above
	 * zero, so the zero defaults disable it.
	 */
	public static int BOUND_MIN_LONGITUDE = 0;
	public static int BOUND_MIN_LATITUDE = 0;
	public static int BOUND_MAX_LONGITUDE = 0;
	public static int BOUND_MAX_LATITUDE = 0;
	
	// map context
	private ICNMapUpdateListener mMapListener=null;
	/**
	 * When false, the coordinate conversions return null, render draws nothing and every download
	 * helper skips or recycles its bitmap.
	 */
	private boolean mPermissionOk=true;
	/**
	 * Makes start and stop idempotent; setMapStageSize and setMapStageCenterPos ignore calls while
	 * it is false.
	 */
	private boolean mStarted=false;
	private int mMapStageW =0;
	private int mMapStageH =0;
	/**
	 * -1 in both coordinates means no anchor yet, so the first setMapStageSize places the anchor
	 * at the stage middle instead of rescaling.
	 */
	private int mMapStageCenterX = -1;
	private int mMapStageCenterY = -1;
	/**
	 * init resets this to false, so traffic stays off after init until setTraffic(true).
	 */
	private boolean mEnableIts=true;		//是否开启交通路况
	private boolean mSatellite = false; //是否开启卫星影像
	/**
	 * init sets both this flag and the PASS flag to true.
	 */
	private boolean mHotPointEnable = false; //是否开启卫星热点
	private boolean mPASSEnable = false; //是否开启PASS图层
	/**
	 * GeoPoint takes latitude first here, matching init's reset of the same two E6 values.
	 */
	private GeoPoint mMapCenterPT = new GeoPoint(28232320,112957506) ;// center point
	/**
	 * Scale numbers come from the core engine in init; every setter keeps mCurScale inside
	 * mMinScale..mMaxScale.
	 */
	public  int mCurScale = 0;	// current scale NO.
	public  int mMaxScale = 0;	// max scale NO.
	public int mMinScale = 0;		// min scale NO.
	/**
	 * Placeholder tile: each MyTileMap starts with it as mTmpBmp, and download_map scales it when
	 * LV_flag is set and a downloaded tile fails to decode.
	 */
	private Bitmap mLandBmp = null;
	/**
	 * Tiles covering the current view; requestMap replaces the map wholesale but reuses entries
	 * for IDs still visible so their flags and in-flight state survive.
	 */
	private Map<CNMKMapCoreEngine.TileMapID, MyTileMap > mMapUnitMap = new HashMap<CNMKMapCoreEngine.TileMapID, MyTileMap>();
	/**
	 * Keyed by timer id together with mMapTimerTask; setTimer refuses an id already present, so
	 * each id has at most one timer.
	 */
	private Map<Integer, Timer> mMapTimer = new HashMap<Integer, Timer>();
	private Map<Integer, MyTaskTimer> mMapTimerTask = new HashMap<Integer, MyTaskTimer>();
	private MyTimerHandler mTimerHandler = new MyTimerHandler();
	/**
	 * The running animation; OnAnimateing runs a tick only when the message carries this same
	 * instance, so nulling it invalidates ticks already queued.
	 */
	private MyMapMovingMsg mMovingMsg = null;
	/**
	 * Slot for the one jam query allowed in flight: MyDtmTotalMsg.run fills it only when null and
	 * takeReqMapDtm empties it; it starts with an unsent instance, so no jam query is queued until
	 * something such as clearDownloadMsg empties it.
	 */
	private MyDtmMapMsg mReqMapDtm = new MyDtmMapMsg();			//itsmart request ititle for itm
	/**
	 * Traffic tile messages for the view, rebuilt by MyDtmTotalMsg.doDtm, drawn by renderDtm and
	 * emptied by the clear and stop helpers.
	 */
	private Map<CNMKMapCoreEngine.TileMapID, MyDtmTileMsg> mDtmUnitMap = new HashMap<CNMKMapCoreEngine.TileMapID, MyDtmTileMsg>(); //tile
	/**
	 * The latest traffic batch; requestDtm marks the previous one exited before replacing it, so a
	 * superseded batch's run and doDtm do nothing.
	 */
	MyDtmTotalMsg mMyDtmTotalMsg = null;
	CNMKMapView mMapview; //map
	CNMKMapCoreEngine mMapEngine;	//map core engine
	CNMKVectorCharEngine mVectorCharEngine;		//vertru char core engine
	CNMKDtmThreadMgr mDtmThreadMgr;		// ITsmarT thread manager
	CNMKDtmCoreEngine mDtmEngine;		// ITsmarT core engine
	CNMKAnnoteCoreEngine mAnnoteEngine;
	CNMKHotPointEngine mHotPointEngine;	// Hotpoint core engine
	private boolean isShowActivity = true;  //是否显示专题活动(如:热点、PASS 、交通数据)


	// ctor
	CNMKMapMgr(CNMKMapView mapview,CNMKManager mCNMKManager) {
		// All engines are bound to the view here but initialised only in init, so init must run
		// before start or any request.
		mMapview = mapview;
		mMapEngine = new CNMKMapCoreEngine(mapview);
		mVectorCharEngine = new CNMKVectorCharEngine(mapview,mCNMKManager);
		mDtmThreadMgr = new CNMKDtmThreadMgr(mapview);
		mDtmEngine = new CNMKDtmCoreEngine(mapview);
		mAnnoteEngine = new CNMKAnnoteCoreEngine(mapview,mCNMKManager);
		mHotPointEngine = new CNMKHotPointEngine(mapview,mCNMKManager); // hotpoint
	}

	public void setMapUpdateListener(ICNMapUpdateListener mapListener) {

		this.mMapListener = mapListener;
	}

	/**
	 * Each of the traffic, annotation and hotpoint URLs is applied only when non-null and
	 * non-empty, so passing null keeps the engine's current value; the detailed traffic URL is
	 * passed on only together with the basic traffic URL.
	 */
	public static void setAPIURL(String mapAPIURL, String trafficAPIURL, String trafficElaborateAPIURL, String annoteAPIURL, String hotpointAPIUTL,String passAPIUTL)
	{
		if(trafficAPIURL!=null && !trafficAPIURL.equals(""))
		{
			CNMKDtmCoreEngine.setTrafficTileAPI(trafficAPIURL, trafficElaborateAPIURL);
		}
		if(annoteAPIURL!=null && !annoteAPIURL.equals(""))
		{
			CNMKAnnoteCoreEngine.setAnnoteAPI(annoteAPIURL);
		}
		if(hotpointAPIUTL!=null &&!hotpointAPIUTL.equals(""))
		{
			CNMKHotPointEngine.setHotPointAPI(hotpointAPIUTL);
		}
	}

	/**
	 * Null or empty input leaves the engine's jam query URL unchanged.
	 */
	public static void setJamInfoURL(String jamInfoURL){
		if(null != jamInfoURL && !jamInfoURL.equals("")){
			CNMKDtmCoreEngine.TRAFFIC_JAMINFO_URL = jamInfoURL;
		}
	}
	
	// init map context
	// @return 0 is successful, other is failed. @parm@
	int init(CNMKMapView mapview) {
		// Resets view state to defaults, initialises each engine with the API manager's absolute
		// path and reads the scale range; the returned code is the hotpoint engine's init result
		// only, so failures of the other engines are not reported.
		mMapview = mapview;
		mDtmThreadMgr.init();
		mPermissionOk=true;
		mStarted = false;
		mMapStageCenterX = -1;
		mMapStageCenterY = -1;
		mMapStageW =0;
		mMapStageH =0;
		mEnableIts=false;
		mHotPointEnable = true;
		mPASSEnable = true;
		mMapCenterPT.setLongitudeE6(112957506);
		mMapCenterPT.setLatitudeE6(28232320);
		mCurScale = 0;
		mMaxScale = 0;
		mMinScale = 0;
		mMapEngine.init(CNMKAPImgr.getMgr().getAbsolutePath());
		mVectorCharEngine.init(CNMKAPImgr.getMgr().getAbsolutePath());
		mDtmEngine.init(CNMKAPImgr.getMgr().getAbsolutePath());
		mAnnoteEngine.init(CNMKAPImgr.getMgr().getAbsolutePath());
		int ret = mHotPointEngine.init(CNMKAPImgr.getMgr().getAbsolutePath()); //hotpoint
		// Read only after mMapEngine.init, which supplies the range.
		mMinScale=mMapEngine.getMinScale();
		mMaxScale=mMapEngine.getMaxScale();
		// Starts in the middle of the range, e.g. min 3 and max 18 give (3+18)/2 = 10 by integer
		// division.
		mCurScale=(mMinScale+mMaxScale)/2;
		mLandBmp = CNMKCommon.loadBmpFromAsset(CNMKAPImgr.getMgr().getContext(), "land.png");
		return ret;
	}

	int destory() {

		// Stopping first cancels the timers and removes queued downloads before the bitmaps they
		// might touch are recycled below.
		stop();

		// After this the conversions return null and render draws nothing until onPermissionOk or
		// init sets the flag again.
		mPermissionOk=false;
		mMapEngine.destory();
		mVectorCharEngine.destory();
		mDtmEngine.destory();
		mAnnoteEngine.destory();
		// The returned code is the hotpoint engine's result only.
		int ret = mHotPointEngine.destory();
		mDtmThreadMgr.destory();
		for(CNMKMapCoreEngine.TileMapID mapID:mMapUnitMap.keySet()) {
			MyTileMap tileMap = mMapUnitMap.get(mapID);
			if(tileMap.mTmpAnnodataBmp!=null) {
				tileMap.mTmpAnnodataBmp.recycle();
				tileMap.mTmpAnnodataBmp=null;
			}
			if(tileMap.mTmpBmp!=null) {
				tileMap.mTmpBmp.recycle();
				tileMap.mTmpBmp=null;
			}
			if(tileMap.mTmpHotPointBmp!=null) {
				tileMap.mTmpHotPointBmp.recycle();
				tileMap.mTmpHotPointBmp=null;
			}
			if(tileMap.mTmpPassdataBmp!=null) {
				tileMap.mTmpPassdataBmp.recycle();
				tileMap.mTmpPassdataBmp=null;
			}
		}
		mMapUnitMap.clear();
		mStarted = false;
		return ret;
	}

	public int start() {
		// A second call returns 0 without restarting anything; otherwise the hotpoint engine's
		// start result is returned.
		int ret=0;
		if (!mStarted) {
			mDtmThreadMgr.start();
			mMapEngine.start();
			mVectorCharEngine.start();
			mDtmEngine.start();
			mAnnoteEngine.start();
			ret = mHotPointEngine.start();// HotPoint start
			mStarted = true;
		}
		return ret;
	}

	public int stop() {
		// Tears down in order: animation and timers so no tick can call requestMap, then the
		// queued tile and traffic messages, then the engines, returning the thread manager's stop
		// result.
		int ret = 0;
		if(mStarted) {
			stopAnimate();

			// Each Timer and its TimerTask are cancelled and both maps cleared, so setTimer can
			// schedule the same ids again after a later start.
			for (Integer timerID : mMapTimer.keySet()) {		// kill all timers
				Timer timer = mMapTimer.get(timerID);
				timer.cancel();
			}
			mMapTimer.clear();

			for (Integer timerID: mMapTimerTask.keySet()) {		// kill all timers
				MyTaskTimer task = mMapTimerTask.get(timerID);
				task.cancel();
			}
			mMapTimerTask.clear();

			clearDownloadMsg();

			mMapEngine.stop();
			mVectorCharEngine.stop();
			mDtmEngine.stop();
			mAnnoteEngine.stop();
			mHotPointEngine.stop();// HotPoint stop
			ret = mDtmThreadMgr.stop();

			mStarted = false;
			return ret;
		}
		return ret;
	}


	public void setMapStageSize(int srcW, int srcH)
	{
		// Ignored before start, which is why a size set before start has no effect until this is
		// called again.
		if (!mStarted)
			return;

		if (mMapStageW != srcW || mMapStageH != srcH)
		{
			// A size change invalidates the current tiles, so the animation is stopped and all
			// queued downloads and tile entries are dropped before tiles are requested again.
			stopAnimate();

			clearDownloadMsg();
			
			// First call: the anchor goes to the middle, e.g. a 480x800 stage gives (240,400).
			if (mMapStageCenterX==-1 && mMapStageCenterY==-1)
				{mMapStageCenterX=srcW/2;
				mMapStageCenterY=srcH/2;
				}
			else
				{
				// The anchor keeps its relative position through the double division, e.g.
				// (240,400) in 480x800 resized to 800x480 becomes (400,240); integer division here
				// would yield 0.
				mMapStageCenterX = (int)((double)mMapStageCenterX/mMapStageW * srcW);
				mMapStageCenterY = (int)((double)mMapStageCenterY/mMapStageH * srcH);
				}
			
			mMapStageW=srcW;
			mMapStageH=srcH;
			mMapEngine.setMapSageInfo(srcW, srcH, mMapStageCenterX, mMapStageCenterY);
			requestMap();
			if(mMapListener!=null)
				mMapListener.onMapUpdated();
		}
	}
	
	public int getMapStageW() {
		return mMapStageW;
	}
	
	public int getMapStageH() {
		return mMapStageH;
	}


	public void setMapStageCenterPos(int x, int y)
	{
		// Moves the screen pixel at which the map centre is drawn; unchanged values and calls
		// before start do nothing.
		if (!mStarted)
			return;

		if (mMapStageCenterX != x || mMapStageCenterY != y)
		{
			mMapStageCenterX = x;
			mMapStageCenterY = y;
			mMapEngine.setMapSageInfo(mMapStageW, mMapStageH, mMapStageCenterX, mMapStageCenterY);
			requestMap();
			if(mMapListener!=null)
				mMapListener.onMapUpdated();
		}
	}
	
	public int getMapStageCenterX() {
		return mMapStageCenterX;
	}
	
	public int getMapStageCenterY() {
		return mMapStageCenterY;
	}
	
	public GeoPoint convertScr2Map(int x, int y) {
		// Returns null while permission is off, so callers must check before use.
		if(!mPermissionOk)
			return null;
		return mMapEngine.convertScr2Map(x,  y);
	}
	
	public Point convertMap2Scr(int lon, int lat) {
		if(!mPermissionOk)
			return null;
		return mMapEngine.convertMap2Scr(lon,  lat);
	}
	
	// render map to canvas
	public void render(Canvas canvas) {
		// Draws in fixed order: grey background, base tiles, satellite tiles, traffic tiles,
		// annotation traffic tiles, hotpoints; every tile layer is skipped unless at least one
		// visible tile has a base bitmap flag set.
		if(!mPermissionOk)
			return;
		
		boolean bret=false;
		for (CNMKMapCoreEngine.TileMapID tileID : mMapUnitMap.keySet()) {
			MyTileMap tileMap = mMapUnitMap.get(tileID);
			if (tileMap!=null && tileMap.mRet0) {
				bret=true;
				break;
			}
		}
		// Areas with no tile drawn stay this grey.
		canvas.drawRGB(226,226,226);
		if(bret) {		// map bgImage
			for (CNMKMapCoreEngine.TileMapID tileID : mMapUnitMap.keySet()) {
				MyTileMap tileMap = mMapUnitMap.get(tileID);
				if(tileMap!=null)
					tileMap.render(canvas);
			}
		}
		if(bret) {		// vertor char data
			for (CNMKMapCoreEngine.TileMapID tileID : mMapUnitMap.keySet()) {
				MyTileMap tileMap = mMapUnitMap.get(tileID);
				if(tileMap!=null)
					tileMap.renderVertorChardata(canvas);
			}
		}
		// Traffic tiles are drawn independently of the base-tile check, as long as traffic is on.
		if (hasTraffic())
			renderDtm(canvas); //itsmart

		if(bret){		// anno data
			// Annotation tiles are drawn only with traffic on and for will-scale levels 5 to 9.
			// This is the same range in which MyTileMap.run downloads them and in which requestDtm
			// refuses to fetch traffic, so the two traffic sources never overlap.
			if(hasTraffic() && mMapview.getWillScaleLevel() >=5 && mMapview.getWillScaleLevel() <= 9)
			{
				for (CNMKMapCoreEngine.TileMapID mapid : mMapUnitMap.keySet()) {
					MyTileMap tileMap = mMapUnitMap.get(mapid);
					if(tileMap!=null)
						tileMap.renderAnodata(canvas);
				}
			}
		}
		// Hotpoints go on top; a tile contributes only when the hotpoint engine holds a bitmap for
		// it.
		if(bret) {		// hotpoint
			for (CNMKMapCoreEngine.TileMapID mapid : mMapUnitMap.keySet()) {
				MyTileMap tileMap = mMapUnitMap.get(mapid);
				if(tileMap!=null)
					tileMap.renderHotPointdata(canvas);
			}
		}
	}
	
	public void setTraffic(boolean on) {
		if(!mPermissionOk)
			return;
		boolean oldItsOn = mEnableIts;
		// Assigned before requestMap so that requestMap's traffic check and MyTileMap.run's
		// hasTraffic see the new state; the block below runs only on an actual change.
		mEnableIts = on;
		if (oldItsOn != on) {
			if (on) {
				requestMap(); // init requests for ITM data (requestDtm) and the raster traffic tiles
				setTimer(TIMER_ITM_UPDATED_ID, TIMER_ITM_UPDATED_RTIC, null);
			} else {
				killTimer(TIMER_ITM_UPDATED_ID);
				stopDtmDownloadMsg();
				requestMap(); // drops the raster traffic tiles
			}

			if (mMapListener != null) { // to activity
				mMapListener.onMapUpdated();
			}
		}
	}


	/**
	 * 切换交通路况的显示
	 * @param state 交通路况图层的切换
	 */
	public void setTrafficJamState(byte state) {

		// A state equal to the engine's current one returns at once; otherwise the new state is
		// stored and traffic is requested again, and setTimer leaves an already running refresh
		// timer in place so repeated calls keep one timer.
		if (null != mDtmEngine) {

			if(mDtmEngine.getDTMJamElaborat()==state)
				return;
			mDtmEngine.setDTMJamState(state);
		}
		requestDtm(); // init requests for ITM data
		setTimer(TIMER_ITM_UPDATED_ID, TIMER_ITM_UPDATED_RTIC, null);
		if (mMapListener != null) { // to activity
			mMapListener.onMapUpdated();
		}
	}

	public void setShowActivity(boolean flag){
		// Read only by requestDtm, which refuses all traffic requests while this is false.
		this.isShowActivity = flag;
	}

	public void setPass(boolean on){
		// Only stores the flag; no tiles are requested again here.
		if(!mPermissionOk)
			return;
		mPASSEnable = on;
	}

	/**
	 * 是否开启热点
	 * @param on
     */
	public void setHotPoint(boolean on){
		// Read by MyTileMap.run, so it affects tiles downloaded after the change.
		if(!mPermissionOk)
			return;
		mHotPointEnable = on;
	}

	/**
	 *   @return 是否开启路况信息
	 */
	public boolean hasTraffic() {
		return mEnableIts;
	}

	/**
	 * 是否开启卫星图层
	 * @return
     */
    public boolean hasSatellite(){ return mSatellite;}

	/**
	 * 是否开启卫星热点
	 * @return
     */
	public boolean hasHotPoint(){ return mHotPointEnable;}

	/**
	 * 是否开启PASS图层
	 * @return
     */
	public boolean hasPASS(){return mPASSEnable;}
	/**
	 * 
	 * @param geoPoint 要设置的中心位置
	 */
	public void setMapCenter(GeoPoint geoPoint) {
		
		// The early return also requires existing tiles, so a first call with the default centre
		// still loads tiles.
		if (mMapCenterPT.equals(geoPoint) && mMapUnitMap.size()>0)
			return;

		stopAnimate();
		
		// The area code lookup uses the requested point even when the bound check below rejects
		// it.
		mAnnoteEngine.getCode.getCurAdcode(geoPoint);// 获取当前的城市编码

		// A point outside the bounds leaves the centre where it is, but tiles are still requested
		// and listeners notified.
		if(ptInBoundRect(geoPoint)) {
			mMapCenterPT.setLatitudeE6(geoPoint.getLatitudeE6());	// update map center position
			mMapCenterPT.setLongitudeE6(geoPoint.getLongitudeE6());
		}

		requestMap();		// request map tiles

		if(mMapListener!=null)
			mMapListener.onMapUpdated();
	}
	
	/**
	 * Edges count as inside; e.g. with bounds 100..200 on both axes, a point at latitude 200
	 * passes and 201 fails and shows the toast when a context exists.
	 */
	private boolean ptInBoundRect(GeoPoint geoPoint) {
		boolean inBound=true;
		if(BOUND_MIN_LONGITUDE>0&&BOUND_MIN_LATITUDE>0
				&&BOUND_MAX_LONGITUDE>0&&BOUND_MAX_LATITUDE>0) { //判断引申区域是否设置
			if(geoPoint.getLatitudeE6()<BOUND_MIN_LATITUDE||geoPoint.getLatitudeE6()>BOUND_MAX_LATITUDE 
					|| geoPoint.getLongitudeE6()<BOUND_MIN_LONGITUDE||geoPoint.getLongitudeE6()>BOUND_MAX_LONGITUDE)
				inBound=false;
			if(!inBound && CNMKMapView.mContext!=null) {
				Toast.makeText(CNMKMapView.mContext, "当前位置超出范围", Toast.LENGTH_SHORT).show();
			}
		}
		
		return inBound;
	}

	/**
	 * 移动地图中心
	 * @param x	x
	 * @param y	y
	 */
	public void moveMapCenter(int x, int y) {

		// x and y are pixel offsets from the stage anchor; the new centre is the map point under
		// the anchor plus the offset, so x=100 centres the point 100 px to the right of the
		// anchor.
		if (x==0 && y==0)
			return;

		stopAnimate();

		// calculate the postion by moving
		GeoPoint geoPoint = convertScr2Map(mMapStageCenterX+x, mMapStageCenterY+y);
		mAnnoteEngine.getCode.getCurAdcode(geoPoint);// 获取当前的城市编码

		if(ptInBoundRect(geoPoint))
		{
			mMapCenterPT.setLatitudeE6(geoPoint.getLatitudeE6());
			mMapCenterPT.setLongitudeE6(geoPoint.getLongitudeE6());
		}

		requestMap();

		if(mMapListener!=null)
			mMapListener.onMapUpdated();
		
	}

	/**
	 * 
	 *刷新地图
	 */
	public void flashMap() {
		// Re-requests tiles for the unchanged centre and scale, so entries whose flags were reset
		// get queued again.
		requestMap();
		if(mMapListener!=null)
			mMapListener.onMapUpdated();
	}

	/**
	 * 根据当前的经纬度来重新初始化地图
	 *
	 */
	public void reInitMap(){
		// Drops every tile's bitmap references and empties mMapUnitMap, so the next requestMap
		// creates fresh entries with all flags false; only the PASS bitmap is recycled here.
		for(CNMKMapCoreEngine.TileMapID mapID:mMapUnitMap.keySet()) {
			MyTileMap tileMap = mMapUnitMap.get(mapID);
			if(tileMap.mTmpAnnodataBmp!=null) {
				tileMap.mTmpAnnodataBmp=null;
			}
			if(tileMap.mTmpBmp!=null) {
				tileMap.mTmpBmp=null;
			}
			if(tileMap.mTmpHotPointBmp!=null) {
				tileMap.mTmpHotPointBmp=null;
			}
			if(tileMap.mTmpPassdataBmp!=null) {
				tileMap.mTmpPassdataBmp.recycle();
				tileMap.mTmpPassdataBmp=null;
			}
		}
		mMapUnitMap.clear();
		// The engine's requestT is called after the entries are gone.
		mMapEngine.requestT();
	}
	
	public GeoPoint getMapCenter() {
		// Returns the live field rather than a copy, so a caller that changes it moves the centre
		// without requesting tiles.
		return mMapCenterPT;
	}


	/**
	 * 移动到指定的中心坐标
	 * @param geoPoint 经纬度
	 */
	public void animateTo(GeoPoint geoPoint) {
		// An equal point is ignored; otherwise a new move is built and driven by 30 ms timer
		// ticks, or, when buildMoveInfo refuses, the map jumps straight there.
		if (mMapCenterPT.equals(geoPoint))
			return;
		
		stopAnimate();
		mMovingMsg= new MyMapMovingMsg();
		if(mMovingMsg.buildMoveInfo(geoPoint))
			setTimer(TIMER_MOVE_ANIMATING_ID, TIMER_MOVE_ANIMATING_ELAPSE, mMovingMsg);
		else
			{
			setMapCenter(geoPoint);
			}
	}

	/**
	 * 停止ATIMATE（打破动画中心设置的停滞状态）
	 */
	public void stopAnimate() {
		// Clearing the field before killing the timer makes any tick already queued in the handler
		// fail the identity check in OnAnimateing.
		mMovingMsg=null;
		killTimer(TIMER_MOVE_ANIMATING_ID);
	}
	
	public void finishAnimate() {
		// Jumps to the destination through setMapCenter, which itself calls stopAnimate, before
		// the field is cleared here.
		if(mMovingMsg!=null) {
			mMovingMsg.finish();
			mMovingMsg = null;
		}
		killTimer(TIMER_MOVE_ANIMATING_ID);
	}

	/**
	 * 是否AIMATING--->判断
	 * @return
	 */
	public boolean isAnimate() {
		return (mMovingMsg!=null);
	}
	
	
	/**
	 * 
	 * @param x			pos x
	 * @param y			pos y
	 * @param scaleNo	scale
	 */
	public void moveMapCenterAndZoom(int x, int y, int scaleNo) {

		// Returns only when there is no offset and the scale is out of range; otherwise an
		// out-of-range scale is clamped, e.g. range 3..18 with scaleNo 20 and x=5 moves the centre
		// and sets scale 18.
		if (x==0 && y==0 && !(scaleNo>=mMinScale&&scaleNo<=mMaxScale)) {
			return;
		}

		stopAnimate();

		// A zero offset keeps the centre, so this also acts as a plain zoom that clamps.
		if (x!=0 || y!=0) {

			GeoPoint geoPoint = convertScr2Map(mMapStageCenterX+x, mMapStageCenterY+y);
			if(ptInBoundRect(geoPoint)) {
				mMapCenterPT.setLatitudeE6(geoPoint.getLatitudeE6());
				mMapCenterPT.setLongitudeE6(geoPoint.getLongitudeE6());
			}
		}

		if (scaleNo<mMinScale)
			mCurScale = mMinScale;
		else if (scaleNo>mMaxScale)
			mCurScale = mMaxScale;
		else
			mCurScale = scaleNo;

		requestMap();

		if(mMapListener!=null)
			mMapListener.onMapUpdated();
	}

	/**
	 * 设置地图级别
	 * @param scaleNo	scaleNo
	 */
	public void setZoom(int scaleNo) {
		// Unlike moveMapCenterAndZoom, an out-of-range scale is ignored rather than clamped, and
		// the current scale returns at once.
		if(!(scaleNo>=mMinScale&&scaleNo<=mMaxScale))
			return;
		if(mCurScale==scaleNo)
			return;

		stopAnimate();

		mCurScale=scaleNo;
		// A new scale makes every tile entry obsolete, so queued downloads and entries are dropped
		// before the request.
		clearDownloadMsg();
		
		requestMap();

		if(mMapListener!=null)
			mMapListener.onMapUpdated();
	}

	/**
	 * 获得缩放级别
	 * @return  缩放级别
	 */
	public int getZoom(){
		return mCurScale;
	}

	/**
	 * 已知span计算地图级别
	 * @param latSpanE6 纬度的E6的显示跨度
	 * @param lonSpanE6	经度的E6显示跨度
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6){
		
		// The engine picks the scale; a result outside the range or equal to the current one is
		// ignored by setZoom.
		int scale = mMapEngine.getZoomToSpan(latSpanE6, lonSpanE6);
		setZoom(scale);
	}

	/**
	 * 已知两点地理坐标自动计算缩放等级
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 *
	 */
	public void autoZoomLevel(int lat1,int lon1,int lat2,int lon2){
		// Same path as zoomToSpan, with the engine deriving the scale from the two points.
		int scale = mMapEngine.autoZoomLevel(lat1,lon1,lat2,lon2);
		setZoom(scale);
	}

	// 设置定时器
	private boolean setTimer(int timerID, int elapse, Object obj) {
		// Schedules with Timer.schedule(task, delay, period): the first tick after elapse ms, then
		// every elapse ms; each id gets its own Timer thread, and the task only posts to
		// mTimerHandler. Returns false for a non-positive id or elapse or an id already running.
		boolean started=false;
		if (timerID>0 && elapse>0 && mMapTimer.get(timerID)==null)
		{
			Timer timer = new Timer();
			MyTaskTimer task = new MyTaskTimer();
			task.mTimer = mTimerHandler;
			task.mTimerID = timerID;
			task.mElapse = elapse;
			task.mObj = obj;

			mMapTimer.put(timerID, timer);
			mMapTimerTask.put(timerID, task);

			timer.schedule(task, elapse, elapse);
			started=true;
		}
		return started;
	}

	// 关闭定时器
	private boolean killTimer(int timerID) {
		// Cancels both the Timer and its task and removes them; returns false when the id has no
		// timer.
		boolean killed=false;
		if (timerID>0 && mMapTimer.get(timerID)!=null)
		{
			mMapTimer.get(timerID).cancel();
			mMapTimerTask.get(timerID).cancel();
			mMapTimer.remove(timerID);
			mMapTimerTask.remove(timerID);
			killed=true;
		}

		return killed;
	}

	// request地图（自定义分块图片）
	private int requestMap() {
		// Builds the tile set for the current centre and scale; if the core engine's request
		// fails, -1 is returned and mMapUnitMap is left unchanged.
		int ret=-1;

		// The other engines are asked for their tiles only after the core engine accepted the
		// request, since the loop below iterates the core engine's result.
		ret = mMapview.mMapMgr.mMapEngine.requestLocMap(mMapCenterPT.getLongitudeE6(),mMapCenterPT.getLatitudeE6(),mCurScale);
		if(ret!=0)
			return -1;

		mMapview.mMapMgr.mVectorCharEngine.requestLocMap();
		mMapview.mMapMgr.mAnnoteEngine.requestLocMap();
		mMapview.mMapMgr.mHotPointEngine.requestLocMap();

		Map<CNMKMapCoreEngine.TileMapID, MyTileMap > newMapUnitMap = new HashMap<CNMKMapCoreEngine.TileMapID, MyTileMap>();

		// The iterator yields 0 while tiles remain, so after the loop ret holds the final non-zero
		// iterator code, which is what the method returns on success.
		for(ret=mMapview.mMapMgr.mMapEngine.iterQueryTileMapBegin();ret==0;ret=mMapview.mMapMgr.mMapEngine.iterQueryTileMapNext()) {
			CNMKMapCoreEngine.TileMapID mapID = mMapview.mMapMgr.mMapEngine.iterGetCurQueryTileMapID();
			MyTileMap tileMap = mMapview.mMapMgr.mMapUnitMap.get(mapID);
			// A new entry starts with each layer flag set from that engine's cache, so cached
			// layers are not downloaded again.
			if(tileMap==null) {
				tileMap = new MyTileMap();// create the map
				tileMap.mMapUrl = mMapview.mMapMgr.mMapEngine.iterGetCurQueryTileMapURL();// update the map's url
				tileMap.setTileMapID(mapID);
				if(mMapview.mMapMgr.mMapEngine.iterIsCurTileMapHasCache())
					tileMap.mRet0 = true;


				if(mMapview.mMapMgr.mVectorCharEngine.isTileMapHasCache(mapID))
					tileMap.mRet3 = true;			// update the vetor chardata

				if(mMapview.mMapMgr.mAnnoteEngine.isTileMapHasCache(mapID)) //anno
					tileMap.mRet1 = true;

				if(mMapview.mMapMgr.mHotPointEngine.isTileMapHasCache(mapID)) //hoypoint
					tileMap.mRet2 = true;

			}
			newMapUnitMap.put(mapID,tileMap);
		}


		// Entries that fell out of view have their queued message removed from the thread manager
		// before the map is swapped.
		for(CNMKMapCoreEngine.TileMapID mapID:mMapview.mMapMgr.mMapUnitMap.keySet()) {
			MyTileMap tileMap = mMapview.mMapMgr.mMapUnitMap.get(mapID);
			//check whether a map is in load action
			if(tileMap==null)
				continue;
			MyTileMap tileMapNew = newMapUnitMap.get(tileMap.mTileMapID);
			if(tileMapNew==null) {
				mMapview.mMgr.getThreadMgr().removeMsg(tileMap);
			}
		}
		mMapUnitMap=newMapUnitMap;

		for(CNMKMapCoreEngine.TileMapID mapID:mMapview.mMapMgr.mMapUnitMap.keySet()) {
			MyTileMap tileMap = mMapview.mMapMgr.mMapUnitMap.get(mapID);
			if(tileMap==null)
				continue;
			// An entry is queued when its base or annotation flag is false and no download is
			// marked; since mRet1 becomes true only through download_annodata, such an entry is
			// queued again on later calls once procMsg has cleared the download mark.
			if ((tileMap.mRet0==false || tileMap.mRet1==false)  && tileMap.mMapDownloadAction == false) {
				tileMap.mMapDownloadAction = true;
				mMapview.mMapMgr.mMapview.mMgr.getThreadMgr().sendMsg(tileMap);
			}
		}

		// request ITM downloading
		if(mEnableIts) {
			requestDtm();
		}
			
		return ret;
	}


	/**
	 * 请求交通信息
	 * */
	private int requestDtm() {
		// Returns -1 without queueing when activities are hidden, when TRFFIC_MODE is "1", or at
		// will-scale levels 5 to 9, where the annotation tiles carry traffic; otherwise returns 0.
		if(!isShowActivity)
			return -1;
		if (CNMKManager.TRFFIC_MODE.equals("1") || (mMapview.getWillScaleLevel()>=5 && mMapview.getWillScaleLevel()<=9)) {
			return -1;
		}

		// The previous batch is marked exited so its run and doDtm become no-ops, and the thread
		// manager is asked to drop queued traffic messages, given the tile IDs of the current
		// view.
		if(mMyDtmTotalMsg!=null) { // 取消之前的请求
			mMyDtmTotalMsg.mIsExited=true;
			//移除之前使用的ITS图层
			final ArrayList<CNMKMapCoreEngine.TileMapID> listIDs = mMapview.mMapMgr.mDtmEngine.calcRequestTile(
					mMapEngine.mScale,mMapEngine.mScreenW,mMapEngine.mScreenH,mMapEngine.mCenter_x,mMapEngine.mCenter_y,
					new GeoPoint(mMapEngine.mCenterPos.getLatitudeE6(),mMapEngine.mCenterPos.getLongitudeE6()));
			mMapview.mMapMgr.mDtmThreadMgr.removeAllMsgExceptMyDtmMapMsg(listIDs);
			mMyDtmTotalMsg = null;
		}
		
		// The engine's view parameters are copied into the batch so its run works on one
		// consistent snapshot even if the view changes meanwhile.
		mMyDtmTotalMsg = new MyDtmTotalMsg();
		mMyDtmTotalMsg.mScale = mMapEngine.mScale;
		mMyDtmTotalMsg.mScreenW = mMapEngine.mScreenW;
		mMyDtmTotalMsg.mScreenH = mMapEngine.mScreenH;
		mMyDtmTotalMsg.mCenter_x = mMapEngine.mCenter_x;
		mMyDtmTotalMsg.mCenter_y = mMapEngine.mCenter_y;
		mMyDtmTotalMsg.mCenterPos = new GeoPoint(mMapEngine.mCenterPos.getLatitudeE6(),mMapEngine.mCenterPos.getLongitudeE6());
		mMapview.mMapMgr.mDtmThreadMgr.sendMsg(mMyDtmTotalMsg);
		return 0;
	}
	
	// 消息处理
	boolean procMsg(Message msg) {
		// Layer-update messages reset that layer's flag on every visible tile and call flashMap,
		// then return false; MSG_MAP_UPDATED applies a finished worker message and returns true;
		// other messages return false.
		boolean result = false;
		if(msg.what == CNMKManager.MSG_MAP_TRAFFIC_UPDATED) {
			// Clearing both the annotation flag and the download mark lets requestMap queue every
			// visible tile again.
			for(CNMKMapCoreEngine.TileMapID mapID:mMapview.mMapMgr.mMapUnitMap.keySet()) {
				MyTileMap tileMap = mMapview.mMapMgr.mMapUnitMap.get(mapID);
				tileMap.mRet1 = false;
				tileMap.mMapDownloadAction = false;
			}
			flashMap();
			return result;
		}
		else if (msg.what == CNMKManager.MSG_MAP_PASS_UPDATED){
			// Clears only the PASS flag, which does not make requestMap queue a tile by itself.
			for(CNMKMapCoreEngine.TileMapID mapID:mMapview.mMapMgr.mMapUnitMap.keySet()) {
				MyTileMap tileMap = mMapview.mMapMgr.mMapUnitMap.get(mapID);
				tileMap.mRet4 = false;
			}
			flashMap();
			return result;
		}

		else if(msg.what == CNMKManager.MSG_MAP_HOTPOINT_UPDATED){
			// Clears the hotpoint flag so the next run of each tile downloads hotpoints again.
			for(CNMKMapCoreEngine.TileMapID mapID:mMapview.mMapMgr.mMapUnitMap.keySet()) {
				MyTileMap tileMap = mMapview.mMapMgr.mMapUnitMap.get(mapID);
				tileMap.mRet2 = false;
			}
			flashMap();
			return result;
		}
		else if (msg.what== CNMKManager.MSG_MAP_VERTORCHAR_UPDATED){
			// Clears the satellite flag so the next run of each tile downloads that layer again.
			for(CNMKMapCoreEngine.TileMapID mapID:mMapview.mMapMgr.mMapUnitMap.keySet()) {
				MyTileMap tileMap = mMapview.mMapMgr.mMapUnitMap.get(mapID);
				tileMap.mRet3 = false;
			}
			flashMap();
			return result;
		}

		else if (msg.what == CNMKManager.MSG_MAP_TRAFFIC_FLASH) {
			// Only triggers a redraw; no tiles are requested.
			if(mMapListener!=null)
				mMapview.mMapMgr.mMapListener.onMapUpdated();
		} else if (msg.what == CNMKManager.MSG_MAP_UPDATED) {
			if(msg.obj instanceof MyTileMap) {
				// A tile no longer in mMapUnitMap is stale and ignored; a current one pushes its
				// bitmaps to the engines and clears its download mark. A single run posts several
				// times, so doMap can run more than once per download.
				MyTileMap tileMap = (MyTileMap)msg.obj;
				if(tileMap!=null && mMapview.mMapMgr.mMapUnitMap.get(tileMap.mTileMapID)!=null) {
					tileMap.doMap();
					tileMap.mMapDownloadAction=false;
					if(tileMap.mRet0 && mMapListener!=null)//map bitmap
						mMapview.mMapMgr.mMapListener.onMapUpdated();
				}
			} else if(msg.obj instanceof MyDtmMapMsg) { //itsmart
				// A successful reply updates the engine's jam data; the slot is emptied either
				// way, so the next batch may queue a new query.
				MyDtmMapMsg dtmMsg = (MyDtmMapMsg)msg.obj;
				if(dtmMsg!=null) {
					if(dtmMsg.mRet) {
						mMapview.mMapMgr.mDtmEngine.updateDtm(dtmMsg.mDtmHeadJam,dtmMsg.result,null);
					}
					mMapview.mMapMgr.takeReqMapDtm();
					if(mEnableIts && dtmMsg.mRet && mMapview.mMapMgr.mMapListener!=null)
						mMapview.mMapMgr.mMapListener.onMapUpdated();
				}
			} else if(msg.obj instanceof MyDtmTileMsg) { //tile
				// Tiles still in mDtmUnitMap are decoded and marked idle; for tiles no longer
				// there, any decoded bitmap is recycled.
				MyDtmTileMsg tileMap = (MyDtmTileMsg) msg.obj;
				if(tileMap!=null && mDtmUnitMap.get(tileMap.mTileMapID)!=null) {
					tileMap.doDtm();
					tileMap.mDtmDownloadAction=false;
					if(mEnableIts && tileMap.mRet && mMapview.mMapMgr.mMapListener != null)
						mMapview.mMapMgr.mMapListener.onMapUpdated();
				} else {
					if(tileMap.mCurDtmTile!=null && tileMap.mCurDtmTile.mBitmap!=null) { // to free dtmTile.bitmap
						tileMap.mCurDtmTile.mBitmap.recycle();
						tileMap.mCurDtmTile.mBitmap=null;
						System.gc();
					}
				}
			}
				else if(msg.obj instanceof MyDtmTotalMsg) {//multi tiles
				// doDtm returns at once when this batch has been superseded, but the listener is
				// still notified.
				MyDtmTotalMsg myTotalMsg = (MyDtmTotalMsg) msg.obj;
				myTotalMsg.doDtm();
				if(mMapListener!=null)
					mMapListener.onMapUpdated();
			}
			result=true;
		}
		return result;
	}

	void onPermissionOk() {
		// Turns rendering, conversions and downloads back on after destory.
		mPermissionOk=true;
	}

	private void clearDownloadMsg() {
		// Removes every queued tile message and empties the map, so the next requestMap creates
		// fresh entries; the same is done for the jam query slot and the traffic tiles.
		for(CNMKMapCoreEngine.TileMapID mapID : mMapUnitMap.keySet()) {
			MyTileMap msg = mMapUnitMap.get(mapID);
			if(msg!=null)
				mMapview.mMgr.getThreadMgr().removeMsg(msg);
		}
		mMapUnitMap.clear();

		MyDtmMapMsg reqMsg=takeReqMapDtm();
		if (reqMsg!=null){
			mDtmThreadMgr.removeMsg(reqMsg);
		}

		for(CNMKMapCoreEngine.TileMapID mapID: mDtmUnitMap.keySet()) {
			MyDtmTileMsg msg = mDtmUnitMap.get(mapID);
			mDtmThreadMgr.removeMsg(msg);
		}
		mDtmUnitMap.clear();
	}

	private void stopMapDownloadMsg() {
		// Keeps the entries and clears the download mark only when the message was still queued,
		// so a tile already running keeps its mark until procMsg clears it.
		for(CNMKMapCoreEngine.TileMapID mapID:mMapUnitMap.keySet()) {
			MyTileMap msg = mMapUnitMap.get(mapID);
			if(msg!=null)
				if ( mMapview.mMgr.getThreadMgr().removeMsg(msg))
					msg.mMapDownloadAction=false;
		}

	}

	/**
	 * Shares the monitor with the block in MyDtmTotalMsg.run, so emptying the slot here and the
	 * test-and-fill there never interleave.
	 */
	private synchronized MyDtmMapMsg takeReqMapDtm() {
		MyDtmMapMsg msg=mReqMapDtm;
		mReqMapDtm=null;
		return msg;
	}

	private void stopDtmDownloadMsg() {

		// Same as the traffic half of clearDownloadMsg, except that a tile's download mark is
		// cleared only when its message was still queued.
		MyDtmMapMsg reqMsg=takeReqMapDtm();
		if (reqMsg!=null){
			mDtmThreadMgr.removeMsg(reqMsg);
		}

		for(CNMKMapCoreEngine.TileMapID mapID: mDtmUnitMap.keySet()) {
			MyDtmTileMsg msg = mDtmUnitMap.get(mapID);
			boolean bRet=mDtmThreadMgr.removeMsg(msg);
			if (bRet)
				msg.mDtmDownloadAction=false;
		}
		mDtmUnitMap.clear();
	}

	/**
	 * 渲染ITM信息
	 * @param
	 */
	private void renderDtm(Canvas canvas) {
		// Screen positions are recomputed first so every traffic tile draws at the current view
		// position.
		mDtmEngine.calcTileMapPos();
		for(CNMKMapCoreEngine.TileMapID tileID:mDtmUnitMap.keySet()) {
			MyDtmTileMsg tileMap = mDtmUnitMap.get(tileID);
			if (tileMap!=null)
				tileMap.drawDtm(canvas);
		}
	}
	
	/**
	 * One jam-info query for the box and level in mDtmHeadJam; run executes on the traffic thread
	 * and always posts itself back so procMsg can empty the request slot.
	 */
	class MyDtmMapMsg implements ICNMKThreadMsg{
		CNMKDtmCoreEngine.DtmHeadJam mDtmHeadJam;
		String result;
		boolean mRet=false;
		
		@Override
		public int run() {
			// Refused under the same conditions as requestDtm, but still posted back so the slot
			// is released.
			if (CNMKManager.TRFFIC_MODE.equals("1") || (mMapview.getWillScaleLevel()>=5 && mMapview.getWillScaleLevel()<=9)) {
				mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
				return -1;
			}

			int detail=mDtmEngine.getDTMJamElaborat();
			String url=CNMKDtmCoreEngine.TRAFFIC_JAMINFO_URL;
			int gzip=1;
			// Box corners come from the head's lb and rt points in degrees; gzip is fixed at 1 and
			// passed both in the query and to the session.
			String params="services?x1="+mDtmHeadJam.lb.getLongitudeD()+"&y1="+mDtmHeadJam.lb.getLatitudeD()
					+"&x2="+mDtmHeadJam.rt.getLongitudeD()+"&y2="+mDtmHeadJam.rt.getLatitudeD()
					+"&level="+mDtmHeadJam.level+"&detail="+detail+"&gzip="+gzip;
			CNMKHttpSession httpSession = new CNMKHttpSession();	// apply for http connection
			try {
				boolean is_ret=false;
				int tryCount=0;
				// Up to four attempts: tryCount reaches 1, 2, 3, then 4, which exceeds 3 and ends
				// the loop even on failure.
				while(is_ret==false) {
					is_ret=httpSession.sendRequestRTICJam(url, params,gzip);
					tryCount++;
					if (tryCount>3)
						break;
				}
				if (is_ret){
					mRet=true;
					result=httpSession.getResultRTICJam();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Posted after success and failure alike; mRet tells procMsg whether result holds
			// data.
			mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
			return 0;
		}
	}
	
	/**
	 * One traffic tile: run on the traffic thread downloads raw bytes into buf, doDtm on the
	 * message side decodes them through the engine, and drawDtm renders the engine's tile.
	 */
	class MyDtmTileMsg implements ICNMKThreadMsg{
		CNMKMapCoreEngine.TileMapID mTileMapID = null;
		boolean mRet = false;
		String mDtmUrl = null;
		boolean mDtmDownloadAction = false;
		CNMKDtmCoreEngine.DtmTile mCurDtmTile = null;
		byte[] buf;
		int bufLen;
		
		public void setTileDtmID(CNMKMapCoreEngine.TileMapID tileID) {
			mTileMapID = tileID;
		}

		/**
		 * 加载交通路况信息
		 */
		public void doDtm() {
			// Nothing is decoded when the download got no data; mRet becomes true only when the
			// engine produced a tile.
			if (buf!=null && bufLen!=0) {
				mCurDtmTile = mDtmEngine.saveMapTile(mTileMapID, buf, bufLen);
				if (mCurDtmTile!=null)
					mRet=true;
				if (mRet && mCurDtmTile!=null) {
					mDtmEngine.updateMapTile(mTileMapID, mCurDtmTile);
				}
			}
		}

		/**
		 * Downloads only when the engine has no tile for this ID; a cached tile returns without
		 * posting, so doDtm is not called for it.
		 */
		@Override
		public int run() {
			int ret=0;
			CNMKDtmCoreEngine.DtmTile dtmTile = mDtmEngine.getCurrentDtmTileById(mTileMapID);
			if(dtmTile==null) {//cache not found, thus download async
				ret = download_dtm();
			}
			return ret;
		}

		/**
		 * 绘制交通信息
		 * @param canvas
         */
		private void drawDtm(Canvas canvas) {
			// Draws only tiles that the engine has finished building and placed on screen.
			CNMKDtmCoreEngine.DtmTile dtmTile = mDtmEngine.getCurrentDtmTileById(mTileMapID);
			if(dtmTile!=null && dtmTile.buildOK && dtmTile.mScrPos!=null)
				mDtmEngine.renderTile(mTileMapID, dtmTile, canvas);
		}

		/**
		 * 下載交通信息
		 * @return
         */
		private int download_dtm() {
			// Sends a JSON body naming the scale number and the tile as "x_y", e.g. scale 12, x
			// 3370, y 1710 give MapLevel "12" and TileList "3370_1710"; up to four attempts as in
			// MyDtmMapMsg, and the message is posted back whatever the outcome.
			mRet = false;
			int ret=0;
			String version = "15_Q2";
			int zoom = mTileMapID.mScaleNo;
			int x = mTileMapID.mX;
			int y = mTileMapID.mY;
			String data="{\"DtmShp\":{\"MapVersion\":\""+version
							+"\",\"Data\":[{"
							+"\"MapLevel\":"+"\""+zoom+"\","
							+"\"TileList\":"+"\""+x+"_"+y+"\"}]}}";
			CNMKHttpSession httpSession = new CNMKHttpSession();	// apply for http connection
			try {
				boolean is_ret=false;
				int tryCount=0;
				while(is_ret==false) {
					is_ret=httpSession.sendJSON2DTM(mDtmUrl, data);
					tryCount++;
					if (tryCount>3)
						break;
				}
				if(is_ret) {
					buf = httpSession.getRecvDataBuf();
					bufLen = httpSession.getRecvDataByteNum();
				}
				httpSession.closeHttpConnectionDtm();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
			
			return ret;
		}
	}

	/**
	 * A traffic batch: run on the traffic thread computes the tiles covering the view into
	 * mCurTileMaps and may queue the jam query, then posts itself; doDtm installs those tiles in
	 * the engine and rebuilds mDtmUnitMap. requestDtm sets mIsExited on the batch it replaces.
	 */
	private class MyDtmTotalMsg implements ICNMKThreadMsg {
		int mScale=0;
		int mScreenW=0;
		int mScreenH=0;
		int mCenter_x=0;
		int mCenter_y=0;
		GeoPoint mCenterPos=null;
		Map<CNMKMapCoreEngine.TileMapID, CNMKDtmCoreEngine.DtmTile> mCurTileMaps = null;
		boolean mIsExited = false;

		int doDtm() {
			if(mIsExited)
				return 0;

			// The engine's iterator below walks the tile set computed in run, so it must be
			// installed first.
			mDtmEngine.mCurTileMaps = mCurTileMaps;
			
			//loop every dtm maps request 
			Map<CNMKMapCoreEngine.TileMapID, MyDtmTileMsg> newMapUnitMap = new HashMap<CNMKMapCoreEngine.TileMapID, MyDtmTileMsg>();			
			// Entries for IDs still present are reused so their cached and in-flight state
			// survives; new ones take their cache state from the engine.
			for(int ret=mDtmEngine.iterQueryTileMapBegin();ret==0;ret=mDtmEngine.iterQueryTileMapNext()) {
				CNMKMapCoreEngine.TileMapID mapID = mDtmEngine.iterGetCurQueryTileMapID();
				MyDtmTileMsg tileMap = mDtmUnitMap.get(mapID);
				if(tileMap==null) {
					tileMap = new MyDtmTileMsg();
					tileMap.mDtmUrl = mDtmEngine.iterGetCurQueryTileMapURL();
					tileMap.setTileDtmID(mapID);
					if(mDtmEngine.iterIsCurTileMapHasCache())
						tileMap.mRet = true;
				}
				newMapUnitMap.put(mapID,tileMap);
			}

			mDtmUnitMap = newMapUnitMap;

			//loop for every map
			for(CNMKMapCoreEngine.TileMapID mapID : mDtmUnitMap.keySet()) {
				// Tiles already cached or decoded are skipped; a tile whose download is still
				// marked is only logged, not queued twice.
				MyDtmTileMsg tileMap = mDtmUnitMap.get(mapID);
				//check whether a map is in load action
				if(tileMap==null || tileMap.mRet==true) 
					continue;
				if (tileMap.mDtmDownloadAction == false) {
					tileMap.mDtmDownloadAction = true;
					mDtmThreadMgr.sendMsg(tileMap);
				} else {
					Log.e("MyDtmTileMsg","DtmDownloadActioning");
				}
			}
			return 0;
		}

		/**
		 * The tile set is computed from the snapshot taken in requestDtm plus the view's current
		 * corner degrees.
		 */
		@Override
		public int run() { //this be called when msg sent by dtmMgr.sendMsg(myDtmTotalMsg)

			if(mIsExited)
				return 0;

			mCurTileMaps = new HashMap<CNMKMapCoreEngine.TileMapID, CNMKDtmCoreEngine.DtmTile>(); //itsmart tiles

			//request head Jam, 这里算到了图片数据的请求列表
			CNMKDtmCoreEngine.DtmHeadJam dtmHeadJam = mDtmEngine.requestDtm(
					mMapview.getTLDegree(),mMapview.getBRDegree(),mScale,mScreenW, mScreenH, mCenter_x, mCenter_y, mCenterPos,mCurTileMaps);

			//图片数据
			MyDtmMapMsg msg = null;
			// Test-and-fill on the request slot under the shared monitor, so at most one jam query
			// is queued until procMsg or a clear empties the slot.
			synchronized (CNMKMapMgr.this) {
				if (dtmHeadJam!=null && mReqMapDtm==null){
					msg = new MyDtmMapMsg();//create download msg
					msg.mDtmHeadJam=dtmHeadJam;
					mReqMapDtm=msg;
				}
			}
			if (msg!=null)
				mDtmThreadMgr.sendMsg(msg);

			mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
			return 0;
		}
	}
	
	// used to timer processing
	private class MyTaskTimer extends TimerTask {
		/**
		 * Runs on the Timer thread and only forwards its id and object as a Message, so the actual
		 * work runs on mTimerHandler's thread.
		 */
		public int mTimerID;
		public int mElapse;
		public Handler mTimer = null;
		public Object mObj=null;

		@Override
		public void run() {
			Message message = new Message();
			message.what = mTimerID;
			message.obj = mObj;

			if (mTimer != null)
				mTimer.sendMessage(message);
		}
	}
	
	/**
	 * Speeds are in screen pixels per second, X positive to the right and Y positive upward, so
	 * screen y is subtracted; 400 px/s is the nominal speed and 5000 ms the longest move.
	 */
	private class MyMapMovingMsg  {
		private GeoPoint mMovedPoint;		// moving dest
		private float mStepMoveSpeedX;	// move speed
		private float mStepMoveSpeedY;
		float MOVE_SCR_PIXELS_COUNT_PRE_SEC=400;
		int MOVE_FNISH_TICK = 5000;
		private long mPreTick=0;		// used to record time
		private long mPreDistance=0;
		

		/**
		 * Returns false, so animateTo jumps instead, when the target is more than 3200 px away or
		 * conversion throws; e.g. an offset of DX 300 and DY 400 gives length 500 and speeds 240
		 * and 320 px/s, about 1250 ms each.
		 */
		public boolean buildMoveInfo(GeoPoint movedPoint) {
			boolean bret=true;
			
			mMovedPoint = movedPoint;
			try{
				Point scrPT = convertMap2Scr(mMovedPoint.getLongitudeE6(), mMovedPoint.getLatitudeE6());
				
				int DXPixel = scrPT.x-mMapStageCenterX;
				int	DYPixel = mMapStageCenterY-scrPT.y;
				
				double length = Math.sqrt((double)DXPixel*DXPixel+(double)DYPixel*DYPixel);
			
				if(length>3200) {
					bret=false;
				}
				else {
				    mStepMoveSpeedX = (float)(MOVE_SCR_PIXELS_COUNT_PRE_SEC*DXPixel/length);
				    mStepMoveSpeedY = (float)(MOVE_SCR_PIXELS_COUNT_PRE_SEC*DYPixel/length);
				    
				    double move_time1 = ((double)DXPixel/mStepMoveSpeedX*1000), move_time2 = ((double)DYPixel/mStepMoveSpeedY*1000);	            
				    // Moves longer than 5000 ms are sped up to finish in 5 s, using integer pixels
				    // over 5000/1000 = 5, e.g. 3000 px along X gives 7500 ms, so the speed becomes
				    // 600 px/s.
				    if((move_time1 >move_time2? move_time1 : move_time2)> MOVE_FNISH_TICK) {
				    	mStepMoveSpeedX = (float)(DXPixel/(MOVE_FNISH_TICK/1000));
					    mStepMoveSpeedY = (float)(DYPixel/(MOVE_FNISH_TICK/1000));
				    }
				    
				    mPreTick = SystemClock.uptimeMillis();
				    long dx = mMovedPoint.getLongitudeE6()-mMapEngine.mCenterPos.getLongitudeE6();
					long dy = mMovedPoint.getLatitudeE6()-mMapEngine.mCenterPos.getLatitudeE6();
					// Squared E6 distance from the engine's centre to the target, used by run to
					// stop once the distance stops shrinking.
					mPreDistance = dx*dx+dy*dy;
				}
			}
			catch(Exception e) {
				bret = false;
			}
			
			return bret;
		}

		/**
		 * Each tick moves by speed times the seconds since the last tick, e.g. 30 ms at 240 px/s
		 * gives 7.2 px, truncated to 7 when converted back to a map point.
		 */
		public boolean run() {
			long curTick = SystemClock.uptimeMillis();
			float tick_span = (float)(curTick-mPreTick)/1000.0f;
			GeoPoint geoPoint = convertScr2Map((int)(mMapStageCenterX+mStepMoveSpeedX*tick_span),(int)(mMapStageCenterY-mStepMoveSpeedY*tick_span));
			mPreTick=curTick;

			int lon_span = mMovedPoint.getLongitudeE6()-geoPoint.getLongitudeE6();
			int lat_span = mMovedPoint.getLatitudeE6()-geoPoint.getLatitudeE6();
			// The sign of remaining span times speed is not positive once an axis has reached or
			// passed the target; with both axes there the move ends, otherwise a passed axis is
			// snapped to the target value.
			if(lon_span*mStepMoveSpeedX<=0 && lat_span*mStepMoveSpeedY<=0) {
				finish();
				killTimer(TIMER_MOVE_ANIMATING_ID);
			}else{
				if(lon_span*mStepMoveSpeedX<=0)
					geoPoint.setLongitudeE6(mMovedPoint.getLongitudeE6());
				if(lat_span*mStepMoveSpeedY<=0)
					geoPoint.setLatitudeE6(mMovedPoint.getLatitudeE6());
				mMapCenterPT.setLatitudeE6(geoPoint.getLatitudeE6());
				mMapCenterPT.setLongitudeE6(geoPoint.getLongitudeE6());
				requestMap();

				if(mMapListener != null)
					mMapListener.onMapUpdated();
			}

			// A second stop rule: if the squared distance to the engine's centre did not decrease
			// since the last tick, the move ends at the target.
			long dx = mMovedPoint.getLongitudeE6()-mMapEngine.mCenterPos.getLongitudeE6();
			long dy = mMovedPoint.getLatitudeE6()-mMapEngine.mCenterPos.getLatitudeE6();
			long curDistance = dx*dx+dy*dy;
			if(mPreDistance<=curDistance) {
				mPreDistance=0;
				finish();
				killTimer(TIMER_MOVE_ANIMATING_ID);
			}else
				mPreDistance = curDistance;
			
			return true;
		}
		
		public void finish() {
			// Jumps exactly to the target; setMapCenter calls stopAnimate, which clears mMovingMsg
			// and the timer.
			setMapCenter(mMovedPoint);
		}
	}
	
	/**
	 * Created at field initialisation, so the default Handler constructor binds it to the looper
	 * of the thread that constructs CNMKMapMgr.
	 */
	private class MyTimerHandler extends Handler {
		
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case TIMER_MOVE_ANIMATING_ID:	// animating
					OnAnimateing(message);
					break;
				case TIMER_ITM_UPDATED_ID:
					OnITMUpdated(message);	// ITM updting processing
					break;
				default:
					break;
			}
		}
		
		/**
		 * A tick whose object is not the current mMovingMsg is stale and kills the animation timer
		 * instead of moving.
		 */
		private void OnAnimateing(Message message) {
			synchronized ("lock") {
				MyMapMovingMsg movingMsg = (MyMapMovingMsg)message.obj;
				if(mMovingMsg==movingMsg && movingMsg!=null)
					mMovingMsg.run();
				else
					killTimer(TIMER_MOVE_ANIMATING_ID);
			}
		}

		/*
			每隔15秒刷新一次交通路况
		 */
		private void OnITMUpdated(Message message) {
			//reload ITM info in this
			requestDtm();
		}
	}
	
	/**
	 * One visible tile: run on the tile thread fetches each enabled layer into the temporary
	 * bitmaps and posts the tile back; doMap then pushes them into the engines. mRet0 marks the
	 * base bitmap, mRet1 annotation traffic, mRet2 hotpoints, mRet3 satellite, mRet4 the PASS
	 * layer, and mMapDownloadAction that the tile is queued or running.
	 */
	private class MyTileMap implements ICNMKThreadMsg {
		/**
		 * Source size cropped from each decoded tile when it is scaled by MapConfig.LV.
		 */
		static final int TILE_MAP_WIDTH=256;
		static final int TILE_MAP_HEIGHT=256;

		/**
		 * Timestamp of the last hotpoint or satellite download, passed to the engines in doMap;
		 * base and annotation downloads do not set it.
		 */
		String mTmpDate;
		CNMKMapCoreEngine.TileMapID mTileMapID = null;
		String mMapUrl;
		boolean mRet0=false;				// request return0
		boolean mRet1=false;				// request return1
		boolean mRet2=false;				// request return2
		boolean mRet3=false;				// request return3
		boolean mRet4=false;				// request return4
		boolean mMapDownloadAction=false;	// is in loading action
		Bitmap mTmpAnnodataBmp=null; 		// for update
		Bitmap mTmpPassdataBmp=null; 		// for update
		Bitmap mTmpHotPointBmp=null; 		// for update
		//for VetorChar
		Bitmap mTmpVertorCharBmp=null;		// for update
		/**
		 * Starts as the land placeholder, so a tile shows it until a real bitmap is decoded;
		 * render prefers the engine's bitmap when one exists.
		 */
		Bitmap mTmpBmp=mLandBmp;
			
		public MyTileMap() {
		}

		public void setTileMapID(CNMKMapCoreEngine.TileMapID tileID) {
			mTileMapID = tileID;
		}

		/*
			将下载成功的图片更新到各引擎的缓存中
		 */
		public void doMap() {
			// Each layer is pushed only when its flag is set; repeated calls push the same bitmaps
			// again.
			if(mRet0)
				mMapview.mMapMgr.mMapEngine.updateMapTile(mTileMapID, mTmpBmp,mTmpDate);
			if(mRet3) { //vertorchar
				mMapview.mMapMgr.mVectorCharEngine.updateMapTile(mTileMapID, mTmpVertorCharBmp,mTmpDate);
			}
			if(mRet1)
				mMapview.mMapMgr.mAnnoteEngine.updateMapTile(mTileMapID, mTmpAnnodataBmp,mTmpDate);

			if(mRet2)
				mMapview.mMapMgr.mHotPointEngine.updateMapTile(mTileMapID, mTmpHotPointBmp, mTmpDate);
			
		}
		
		public void render(Canvas canvas) {

			// Nothing is drawn when the engine has no entry for this ID, since the screen position
			// comes from that entry.
			CNMKMapCoreEngine.TileMap tileMap = mMapview.mMapMgr.mMapEngine.getTileMap(mTileMapID);
			if (tileMap!=null && tileMap.mBitmap != null) {
				canvas.drawBitmap(tileMap.mBitmap, tileMap.mScrPos.x, tileMap.mScrPos.y, null);
			}
			else if(tileMap!=null && mTmpBmp != null) {
				canvas.drawBitmap(mTmpBmp, tileMap.mScrPos.x, tileMap.mScrPos.y, null);
			}
		}

		public void renderAnodata(Canvas canvas) {

			//bitmap 显示到画布
			CNMKMapCoreEngine.TileMap tileMap = mMapview.mMapMgr.mAnnoteEngine.getTileMap(mTileMapID);
			//显示图片
			if (tileMap!=null && tileMap.mBitmap != null) {
				canvas.drawBitmap(tileMap.mBitmap, tileMap.mScrPos.x, tileMap.mScrPos.y, null);
			}
		}
		public void renderHotPointdata(Canvas canvas) {//hotpoint
			CNMKMapCoreEngine.TileMap tileMap = mMapview.mMapMgr.mHotPointEngine.getTileMap(mTileMapID);
			if (tileMap!=null && tileMap.mBitmap != null) {
				canvas.drawBitmap(tileMap.mBitmap, tileMap.mScrPos.x, tileMap.mScrPos.y, null);
			}
		}

		public void renderVertorChardata(Canvas canvas){
			CNMKMapCoreEngine.TileMap tileMap = mMapview.mMapMgr.mVectorCharEngine.getTileMap(mTileMapID);
			if (tileMap!=null && tileMap.mBitmap != null) {
				canvas.drawBitmap(tileMap.mBitmap, tileMap.mScrPos.x, tileMap.mScrPos.y, null);
			}
		}

		// to download or get cache bmp
		@Override
		public int run() {
			// Fetches in fixed order: base, satellite when enabled, annotation traffic only with
			// traffic on and will-scale 5 to 9, hotpoints when enabled; each helper also posts, so
			// one run can post several updates.
			int ret=0;
			download_map(); // map bitmap

			if(hasSatellite()){
				download_vertorchar();
			}

			int mapViewLevel = mMapview.getWillScaleLevel();
			if(hasTraffic()){
				if (mapViewLevel >= 5 && mapViewLevel <= 9)
					download_annodata(); // 下载交通信息
			}
			if(hasHotPoint()){
				download_hotpoint();
			}

			mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
			return ret;
		}

		private int download_annodata(){
			// Skips when the layer is already held or permission is off; otherwise opens the URL
			// and retries the GET.
			if(mRet1) { //cache has
				return 0;
			}
			if(!mPermissionOk) {// not permission
				return 0;
			}
			String url=mMapview.mMapMgr.mAnnoteEngine.getTileMapURL(mTileMapID);
			CNMKHttpSession httpSession = new CNMKHttpSession();
			boolean is_ret=false;
			is_ret = httpSession.open(url);
			if(is_ret) {
				is_ret = false;
				int i=0;
				// i runs 0 through 3, so at most four GETs with a 3000 timeout each.
				while(i<=3 && !is_ret) {
					is_ret = httpSession.requestGet(3000);
					i++;
				}
			}
			if(is_ret) {
				httpSession.receiveData();
				byte[] buf = httpSession.getRecvDataBuf();
				int length = httpSession.getRecvDataByteNum();
				mTmpAnnodataBmp = mMapview.mMapMgr.mAnnoteEngine.saveMapTile(mTileMapID, buf, length);
				if(mTmpAnnodataBmp!=null) {
					if (MapConfig.LV_flag) {
						Matrix matrix=new Matrix();
						// Scales the 256x256 source region by LV, e.g. LV 1.5 gives a 384x384
						// bitmap; createBitmap needs the decoded tile to be at least 256 px in
						// each direction.
						matrix.postScale((float)MapConfig.LV, (float)MapConfig.LV);
						mTmpAnnodataBmp = Bitmap.createBitmap(mTmpAnnodataBmp, 0, 0, TILE_MAP_WIDTH, TILE_MAP_HEIGHT, matrix, true);
					}
					mRet1=true;
				}
			}
			httpSession.close();

			// Permission is checked again after the download because it can be revoked while the
			// request runs; a revoked download is recycled and not posted.
			if(!mPermissionOk && mTmpAnnodataBmp!=null) {
				mTmpAnnodataBmp.recycle();
				mTmpAnnodataBmp=null;
			} else {

				if(mRet1==false && is_ret == true)
					Log.e("cenmapapi", " AnnoDownloadFailed="+mMapUrl);

				mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
			}

			return 0;
		}

		private int download_hotpoint() {
			// A URL without "http" is skipped before any connection, as is a tile whose hotpoint
			// layer is already held.
			if(mRet2) //cache has
				return 0;

			String url=mMapview.mMapMgr.mHotPointEngine.getTileMapURL(mTileMapID);
			if(url.indexOf("http")==-1)
				return 0;
			if(mPermissionOk == false) // not permission
				return 0;

			CNMKHttpSession httpSession = new CNMKHttpSession();
			boolean is_ret=httpSession.open(url);
			if(is_ret) {
				is_ret=false;
				int i=0;
				while (i<=3 && is_ret==false) {
					is_ret = httpSession.requestGet(3000);
					i++;
				}
			}

			if(is_ret) {
				httpSession.receiveData();
				byte[] buf = httpSession.getRecvDataBuf();
				int length = httpSession.getRecvDataByteNum();
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = format.format(new Date());
				// The same timestamp goes to the engine now and to updateMapTile later in doMap.
				mTmpDate = date;
				mTmpHotPointBmp = mMapview.mMapMgr.mHotPointEngine.saveMapTile(mTileMapID, buf, length,date);
				if(mTmpHotPointBmp!=null) {
					if (MapConfig.LV_flag) {
						Matrix matrix=new Matrix();
						matrix.postScale((float)MapConfig.LV, (float)MapConfig.LV);
						mTmpHotPointBmp = Bitmap.createBitmap(mTmpHotPointBmp, 0, 0, TILE_MAP_WIDTH, TILE_MAP_HEIGHT, matrix, true);
					}
					mRet2=true;
				}
			}
			httpSession.close();

			if(mPermissionOk==false && mTmpHotPointBmp!=null) {
				mTmpHotPointBmp.recycle();
				mTmpHotPointBmp=null;
			}
			else {

				if(mRet2==false && is_ret==true) {
					Log.e("cenmapapi", "hotpointDownloadFailed="+mMapUrl);
				}
				mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
			}


			return 0;
		}

		private int download_vertorchar() {
			// An invalid URL returns -1, which run ignores; the rest follows the hotpoint
			// download.
			if(mRet3) //cache has
				return 0;

			String url=mVectorCharEngine.getTileMapURL(mTileMapID);
			if(url.indexOf("http")==-1)
				return -1;
			if(mPermissionOk == false) // not permission
				return 0;

			CNMKHttpSession httpSession = new CNMKHttpSession();
			boolean is_ret=httpSession.open(url);
			if(is_ret) {
				is_ret=false;
				int i=0;
				while (i<=3 && is_ret==false) {
					is_ret = httpSession.requestGet(3000);
					i++;
				}
			}

			if(is_ret) {
				httpSession.receiveData();
				byte[] buf = httpSession.getRecvDataBuf();
				int length = httpSession.getRecvDataByteNum();
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = format.format(new Date());
				mTmpDate = date;
				//添加卫星影像的处理

				mTmpVertorCharBmp = mVectorCharEngine.saveMapTile(mTileMapID, buf, length,date);
				if(mTmpVertorCharBmp!=null) {
					if (MapConfig.LV_flag) {
						Matrix matrix=new Matrix();
						matrix.postScale((float)MapConfig.LV, (float)MapConfig.LV);
						mTmpVertorCharBmp = Bitmap.createBitmap(mTmpVertorCharBmp, 0, 0, TILE_MAP_WIDTH, TILE_MAP_HEIGHT, matrix, true);
					}
					mRet3=true;
				}
			}
			httpSession.close();

			if(mPermissionOk==false && mTmpVertorCharBmp!=null) {
				mTmpVertorCharBmp.recycle();
				mTmpVertorCharBmp=null;
			}
			else {

				if(mRet3==false && is_ret==true) {
					Log.e("cenmapapi", "vertorcharDownloadFailed="+mMapUrl);
				}
				mMapview.mMgr.postMessage(CNMKManager.MSG_MAP_UPDATED, this);
			}


			return 0;
		}

		private int download_map() {
			// The engine's local store is tried first; a tile found there sets mTmpBmp but leaves
			// mRet0 false, so requestMap can queue it again.
			if(mRet0) {
				return 0;
			}
			if (mPermissionOk==false) {
				return 0;
			}

			Bitmap mTBmp = mMapEngine.saveLocMapTile(mTileMapID);
			if(mTBmp!=null){
				mTmpBmp =  mTBmp;
				if(mPermissionOk==false) {
					if(mTmpBmp!=null) {
						mTmpBmp.recycle();
						mTmpBmp=null;
					}
				}
			}else{ // not cached locally, download it

				CNMKHttpSession httpSession = new CNMKHttpSession();
				if(mMapUrl.indexOf("http")==-1) //无效地址
					return 0;
				boolean is_ret=httpSession.open(mMapUrl);
				if(is_ret) {
					is_ret=false;
					int i=0;
					while (i<=3 && is_ret==false) {
						is_ret = httpSession.requestGet(3000);
						i++;
					}
				}
				if(is_ret) {
					httpSession.receiveData();
					byte[] buf = httpSession.getRecvDataBuf();
					int length = httpSession.getRecvDataByteNum();
					// Without LV_flag a failed decode leaves mTmpBmp null, so render draws nothing
					// for this tile until the engine holds a bitmap.
					mTmpBmp = mMapEngine.saveMapTile(mTileMapID, buf,length);
					if(mTmpBmp!=null) {
						if (MapConfig.LV_flag) {
							Matrix matrix=new Matrix();
							matrix.postScale((float)MapConfig.LV, (float)MapConfig.LV);
							mTmpBmp = Bitmap.createBitmap(mTmpBmp, 0, 0, TILE_MAP_WIDTH, TILE_MAP_HEIGHT, matrix, true);
						}
						mRet0=true;
					} else {
						// With LV_flag, a failed decode substitutes the placeholder at the same
						// scale, so the tile keeps the land background.
						if (MapConfig.LV_flag){
							Matrix matrix = new Matrix();
							matrix.postScale((float)MapConfig.LV, (float)MapConfig.LV);
							mTmpBmp = Bitmap.createBitmap(mLandBmp, 0, 0, TILE_MAP_WIDTH, TILE_MAP_HEIGHT, matrix, true);
						}
					}
				}
				httpSession.close();

				// A download finished after permission was revoked is recycled; a failure after a
				// successful GET is only logged.
				if(mPermissionOk==false && mTmpBmp!=null) {
					mTmpBmp.recycle();
					mTmpBmp=null;
				} else {
					if(mRet0==false && is_ret==true) {
						Log.e("cenmapapi", " MapDownloadFailed="+mMapUrl);
					}
				}


			}
			return 0;
		}
	}

	public static String getSDPath() {
		// Returns null when external storage is not mounted; otherwise the storage root path,
		// which is also printed to standard output.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  //判断sd卡是否存在
		String str = null;
		if (sdCardExist) {                                //如果SD卡存在，则获取跟目录
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录
			System.out.println(sdDir.toString());
			str = sdDir.toString();
		}
		return str;
	}
	
	public static int getFactScale(int zoom) {
		// Delegates directly to the core engine's static conversion for the given scale number.
		return CNMKMapCoreEngine.getFactScale(zoom);
	}
}
