/*
 * Manages asynchronous map search requests. Each public search method checks the permission flag
 * and the network, takes a new id from a shared counter, builds a request message, records it in
 * one of three pending maps and queues it with the thread manager obtained from CNMKAPImgr. When a
 * worker finishes, procMsg receives a completion message carrying that id, passes the stored
 * result, error code and error text to the registered ICNMKSearchListener, and drops the pending
 * entry. cancelSearchById and stop withdraw pending requests from both the maps and the thread
 * manager. Static helpers build timestamped service addresses and decode delta-encoded shape
 * coordinate bytes into GeoPoint lists.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Message;
import android.util.Log;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKPoiResult;
import vallavia.cenmapsdk.android.search.ICNMKSearchListener;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.CNMKStepWalkReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKEncryptionReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKGeocodingReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKNewPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiAroundReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiIdReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiRectReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKReverseGeocodingReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByPointReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByRectReqParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CNMKSearchMgr {
	
	/**
	 * Set only by onPermissionOk and never cleared in this class. Until it is set, every search
	 * method returns -1 and queues nothing.
	 */
	private boolean mPermissionOk = false;
	
	/**
	 * May be null. procMsg still removes finished entries in that case, so any result that
	 * completes before setSearchListener is called is discarded.
	 */
	private ICNMKSearchListener mSearchListener = null;
	// 保存用户各类搜索请求
	private Map<Integer, CNMKPoiSearchMsg> mMapSearchPoiMsgs = new HashMap<Integer, CNMKPoiSearchMsg>();
	/**
	 * Pending driving, new driving and walking requests keyed by search id. procMsg checks each
	 * value with instanceof before casting, because the map holds several message classes.
	 */
	private Map<Integer, ICNMKThreadMsg> mMapSearchRouteMsgs = new HashMap<Integer, ICNMKThreadMsg>();
	/**
	 * Holds all remaining request kinds keyed by id: city, category, encryption, geocoding,
	 * reverse geocoding, new POI, admin and around searches.
	 */
	private Map<Integer, ICNMKThreadMsg> mMapOtherMsgs = new HashMap<Integer, ICNMKThreadMsg>();
	
	/**
	 * The last id handed out; it is incremented before use, so the first request gets 101. One
	 * counter serves all three maps, so each id lives in only one map, and real ids never equal
	 * the status codes -1 or 3 or the initial 0.
	 */
	private int mSearchIDs = 100;
	// 服务IP地址
	static String SERVICE_API_URL = "";
	
	// 矩形行政区域查询类型
	static final int SEARCH_TYPE_RECTBOUNDARY_NAME = 1;
    static final int SEARCH_TYPE_RECTBOUNDARY_TYPE = 2;
    
    // 圆形行政区域信息查询类型
    static final int SEARCH_TYPE_CIRBOUNDARY_NAME = 3;
    static final int SEARCH_TYPE_CIRBOUNDARY_TYPE = 4;
    
    // 城市信息查询接口查询类型
    static final int SEARCH_TYPE_CITY_NAME = 5;
    static final int SEARCH_TYPE_CITY_TYPE = 6;
    
    /**
     * Inserted between SERVICE_API_URL and the timestamp in every address built by buildURL,
     * packSoapEnvelop and getHeaderSOAPAction; URL_TITLE_END follows the timestamp.
     */
    private static String URL_TITLE = "IPV6LBS_";
	private static String URL_TITLE_END = "/gis/";
	
	// poi默认每页显示数目
	static int mPoiCountPrePage = 20;
	
	/**
	 * init and start do no work and always report 0.
	 */
	int init(){
		return 0;
	}
	
	/**
	 * Teardown is the same as stop: every pending request is withdrawn and forgotten.
	 */
	int destory(){
		return stop();
	}
	
	int start(){
		return 0;
	}
	
	/**
	 * Always returns 0. After this, completion messages for earlier ids find no entry, so procMsg
	 * skips the callback for them.
	 */
	int stop(){
		int nRet = 0;
		// 清空所有下载信息
		clearDownloadMsg();
		
		return nRet;
	}
	
	// 消息分发
	boolean procMsg(Message msg){
		// true tells the caller that this manager handled the message. false lets the caller route
		// it elsewhere.
		boolean bUser = true;
		// In every branch msg.obj must hold the Integer search id. The pending entry is removed
		// whether or not the listener was called, so each id reports at most once.
		if (msg.what == CNMKManager.MSG_SEARCH_POI_TYPE_FINISH) {
			int id = (Integer) msg.obj;
			CNMKCategorySearchMsg poi_msg = (CNMKCategorySearchMsg) mMapOtherMsgs.get(id);
			if ((poi_msg!=null)&&(mSearchListener!=null)) {
				mSearchListener.onGetCategorySearchResult(poi_msg.mResult, id, poi_msg.mError, poi_msg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}else if (msg.what == CNMKManager.MSG_SEARCH_CITYS_FINISH) {
			int id = (Integer) msg.obj;
			CNMKCitysSearchMsg poi_msg = (CNMKCitysSearchMsg) mMapOtherMsgs.get(id);
			if ((poi_msg!=null)&&(mSearchListener!=null)) {
				mSearchListener.onGetCityResult(poi_msg.mResult, id, poi_msg.mError, poi_msg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}else if (msg.what == CNMKManager.MSG_SEARCH_TRANS_CITYS_FINISH) {
			
		}else if(msg.what == CNMKManager.MSG_SEARCH_POI_FINISH){
			// Keyword, rectangle, circle, id and paging POI searches all share this branch and
			// report through onGetPoiResult.
			int poi_id = (Integer)msg.obj;
			CNMKPoiSearchMsg poi_msg = mMapSearchPoiMsgs.get(poi_id);
			if((poi_msg!=null) && (mSearchListener!=null)){
				mSearchListener.onGetPoiResult(poi_msg.mResult, poi_id, poi_msg.mError, poi_msg.mErrorContent);
			}
			mMapSearchPoiMsgs.remove(poi_id);
		}else if(msg.what == CNMKManager.MSG_SEARCH_ROUTE_FINISH){
			int id = (Integer)msg.obj;
			ICNMKThreadMsg route_msg = mMapSearchRouteMsgs.get(id);
			// If the stored entry is not the expected class, it is dropped without a callback but
			// still removed.
			if((route_msg!=null) && (mSearchListener!=null) && (route_msg instanceof CNMKDrivingRouteSearchMsg)){
				CNMKDrivingRouteSearchMsg myMsg = (CNMKDrivingRouteSearchMsg)route_msg;
				mSearchListener.onGetDriverRouteResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapSearchRouteMsgs.remove(id);
		}
		
		else if(msg.what == CNMKManager.MSG_NEWSEARCH_ROUTE_FINISH){
			// Same pattern as the driving branch, but only a CNMKNewDRouteSearchMsg triggers
			// onGetNewDriverRouteResult.
			int id = (Integer)msg.obj;
			ICNMKThreadMsg route_msg = mMapSearchRouteMsgs.get(id);
			if((route_msg!=null) && (mSearchListener!=null) && (route_msg instanceof CNMKNewDRouteSearchMsg)){
				CNMKNewDRouteSearchMsg myMsg = (CNMKNewDRouteSearchMsg)route_msg;
				mSearchListener.onGetNewDriverRouteResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapSearchRouteMsgs.remove(id);
		}else if(msg.what == CNMKManager.MSG_SEARCH_STEPWALK_FINISH){
			int id = (Integer)msg.obj;
			ICNMKThreadMsg route_msg = mMapSearchRouteMsgs.get(id);
			if((route_msg!=null) && (mSearchListener!=null) && (route_msg instanceof CNMKStepWalkMsg)){
				CNMKStepWalkMsg myMsg = (CNMKStepWalkMsg)route_msg;
				mSearchListener.onGetStepWalkResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapSearchRouteMsgs.remove(id);
		}else if (msg.what == CNMKManager.MSG_SEARCH_GEOCODING_FINISH) {
			int id = (Integer)msg.obj;
			ICNMKThreadMsg route_msg = mMapOtherMsgs.get(id);
			if((route_msg!=null) && (mSearchListener!=null) && (route_msg instanceof CNMKGeocodingMsg)){
				CNMKGeocodingMsg myMsg = (CNMKGeocodingMsg)route_msg;
				mSearchListener.onGetGeoCodingResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}else if (msg.what == CNMKManager.MSG_SEARCH_REVERSEGEOCODING_FINISH) {
			int id = (Integer)msg.obj;
			ICNMKThreadMsg thred_msg = mMapOtherMsgs.get(id);
			if((thred_msg!=null) && (mSearchListener!=null) && (thred_msg instanceof CNMKReverseGeoCodingMsg)){
				CNMKReverseGeoCodingMsg myMsg = (CNMKReverseGeoCodingMsg)thred_msg;
				mSearchListener.onGetReverseGeoCodingResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}
		
		else if (msg.what == CNMKManager.MSG_NEWSEARCH_POI_TYPE_FINISH) {
			int id = (Integer)msg.obj;
			ICNMKThreadMsg thred_msg = mMapOtherMsgs.get(id);
			if((thred_msg!=null) && (mSearchListener!=null) && (thred_msg instanceof CNMKNewPoiMsg)){
				CNMKNewPoiMsg myMsg = (CNMKNewPoiMsg)thred_msg;
				mSearchListener.onGetNewPoiResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}
		
		else if (msg.what == CNMKManager.MSG_SEARCH_ADMIN_FINISH) {
			int id = (Integer)msg.obj;
			ICNMKThreadMsg thred_msg = mMapOtherMsgs.get(id);
			if((thred_msg!=null) && (mSearchListener!=null) && (thred_msg instanceof CNMKAdminMsg)){
				CNMKAdminMsg myMsg = (CNMKAdminMsg)thred_msg;
				mSearchListener.onGetAdminResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}else if (msg.what == CNMKManager.MSG_SEARCH_POIAROOUND_FINISH) {
			int id = (Integer)msg.obj;
			ICNMKThreadMsg thred_msg = mMapOtherMsgs.get(id);
			if((thred_msg!=null) && (mSearchListener!=null) && (thred_msg instanceof CNMKPoiAroundMsg)){
				CNMKPoiAroundMsg myMsg = (CNMKPoiAroundMsg)thred_msg;
				mSearchListener.onGetPOIAroundResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}else if (msg.what == CNMKManager.MSG_SEARCH_ENTRYPTION_FINISH) {
			int id = (Integer)msg.obj;
			ICNMKThreadMsg thred_msg = mMapOtherMsgs.get(id);
			if((thred_msg!=null) && (mSearchListener!=null) && (thred_msg instanceof CNMKEncryptionMsg)){
				CNMKEncryptionMsg myMsg = (CNMKEncryptionMsg)thred_msg;
				mSearchListener.onGetEncryptionResult(myMsg.mResult, id, myMsg.mError, myMsg.mErrorContent);
			}
			mMapOtherMsgs.remove(id);
		}
		else{
			// Any message code not listed above reaches here and is left for the caller.
			bUser = false;
		}
		return bUser;
	}
	
	/**
	 * Unlocks all search and cancel methods for the lifetime of this object.
	 */
	void onPermissionOk(){
		mPermissionOk = true;
	}
	
	/**
	 * Replaces any earlier listener. Passing null silences callbacks while finished entries keep
	 * draining from the maps.
	 */
	public void setSearchListener(ICNMKSearchListener searchListener){
		mSearchListener = searchListener;
	}
	
	/**
	 * 获取POI每页的数目
	 * @return 每页的数目
	 */
	public static int getPoiPageCapacity(){  
		// Static, so the value is shared by every instance of this manager.
		return mPoiCountPrePage;
	}
	
	/**
	 * 设置poi每页的数目，默认为20
	 * @param num  每页的数目
	 */
	public static void setPoiPageCapacity(int num){
		// Stored exactly as given, with no check against zero or negative values.
		mPoiCountPrePage = num;
	}
	
	/**
	 * 获取城市列表
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int cityListSearch(){
		int id = 0;
		// do/while(false) serves as a breakable block, so each failed check can break to the
		// single return with its status code.
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if (!CNMKAPImgr.isNetworkConn()) {
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			// Example: with mSearchIDs at 100, id becomes 101 and the counter stays at 101, so the
			// next call yields 102. The counter moves only after both checks pass, so rejected
			// calls use up no id.
			mSearchIDs = id;
			
			CNMKCitysSearchMsg msg = new CNMKCitysSearchMsg();
			msg.mID = id;
			// Builds the same message class as subCityListSearch, with fixed arguments in place of
			// caller values.
			msg.buildParam("", 0);
			
			// The entry is registered before sendMsg, so it already exists when the request can
			// complete and procMsg looks it up.
			mMapOtherMsgs.put(id, msg);
			
			// The request is only queued here. Its result arrives later through procMsg and the
			// listener, never as this method's return value.
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		} while (false);
		
		return id;
	}
	/**
	 * 根据城市code，获取城市列表
	 * @param a_strCityCode 城市code
	 * @param a_iRec 是否递归查询城市包含的城市，1（递归） 0（直接查询城市包含城市）
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int subCityListSearch(String a_strCityCode,int a_iRec){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if (!CNMKManager.isNetworkConn()) {
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKCitysSearchMsg msg = new CNMKCitysSearchMsg();
			msg.mID = id;
			msg.buildParam(a_strCityCode, a_iRec);
			
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		} while (false);
		
		return id;
	}
	/**
	 * 获取公交换乘城市列表（未支持）
	 * @return 固定返回-1
	 */
	public int transitCityListSearch(){
		int id = 0;
		do {
			// Always -1, with no permission or network check and nothing queued.
			id = -1;
			
		} while (false);
		
		return id;
	}
	
	/**
	 * 获取城市poi类别列表，返回一级类别列表
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int categoryListSearch(){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if (!CNMKManager.isNetworkConn()) {
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKCategorySearchMsg msg = new CNMKCategorySearchMsg();
			msg.mID = id;
			// The no-argument form calls buildParam, while the level form below calls
			// buildParamLevel. Both use the same message class and report through
			// onGetCategorySearchResult.
			msg.buildParam();
			
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		} while (false);
		
		return id;
	}
	/**
	 * 获取城市poi类别列表，返回某一级别列表
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int categoryListSearch(int a_iLevel){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if (!CNMKManager.isNetworkConn()) {
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKCategorySearchMsg msg = new CNMKCategorySearchMsg();
			msg.mID = id;
			msg.buildParamLevel(a_iLevel);
			
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		} while (false);
		
		return id;
	}
	
	/**
	 * 查询加密串
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
    public int entryptionSearch(CNMKEncryptionReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if (!CNMKManager.isNetworkConn()) {
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKEncryptionMsg msg = new CNMKEncryptionMsg();
			msg.mID = id;
			// Reported later through onGetEncryptionResult when MSG_SEARCH_ENTRYPTION_FINISH
			// arrives with this id.
			msg.buildParam(a_oParam);
			
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		} while (false);
		
		return id;
    }

	/**
	 * 公交换乘搜索（未支持）<br>
	 * <br>
	 * @param start   起始点
	 * @param end     终点
	 * @param cityCode  城市code
	 * @param policy  公交换乘策略
	 * @return 固定返回0
	 */
	public int transitSearch(CNMKPlanNode start, CNMKPlanNode end, String cityCode, int policy){
		// The arguments are ignored and nothing is queued or stored.
		int id = 0;
		return id;		

	}
	
	/**
	 * 驾车搜索方案<br>
	 * <br>可以设置途经点，可以设置最短策略、少收费。<br>
	 * 
	 * @param param 驾车路线规划参数
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int drivingSearch(CNMKDriveRouteReqParam param){
		int id = 0;
		do{
			if(!mPermissionOk){
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKDrivingRouteSearchMsg msg = new CNMKDrivingRouteSearchMsg();
			msg.mID = id;
			// Goes into the route map. procMsg calls onGetDriverRouteResult only for
			// MSG_SEARCH_ROUTE_FINISH with a CNMKDrivingRouteSearchMsg under this id.
			msg.buildParam(param);
			// 存储
			mMapSearchRouteMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	

	/**
	 * 驾车搜索方案<br>
	 * <br>可以设置途经点，可以设置最短策略、少收费。<br>
	 * 
	 * @param param 驾车路线规划参数
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int newdrivingSearch(CNMKNewDriveRouteReqParam param){
		int id = 0;
		do{
			if(!mPermissionOk){
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKNewDRouteSearchMsg msg = new CNMKNewDRouteSearchMsg();
			msg.mID = id;
			// Also goes into the route map, but completion is matched on
			// MSG_NEWSEARCH_ROUTE_FINISH and reported through onGetNewDriverRouteResult.
			msg.buildParam(param);
			// 存储
			mMapSearchRouteMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}

	/**
	 * 步行路线搜索<br>
	 * 
	 * @param param 步行规划检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int stepWalkSearch(CNMKStepWalkReqParam param){
		int id = 0;
		do{
			if(!mPermissionOk){
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKStepWalkMsg msg = new CNMKStepWalkMsg();
			msg.mID = id;
			// Walking results come back on MSG_SEARCH_STEPWALK_FINISH and go to
			// onGetStepWalkResult.
			msg.buildParam(param);
			// 存储
			mMapSearchRouteMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}

	
	/**
	 * 矩形范围内poi搜索<br>
	 * 
	 * @param  a_oParam 检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int poiSearchInRect(CNMKPoiRectReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKPoiSearchMsg msg = new CNMKPoiSearchMsg();
			msg.mID = id;
			// Rectangle searches share CNMKPoiSearchMsg and the POI map with keyword, id, circle
			// and paging searches. Only the builder method differs.
			msg.buildParamRect(a_oParam);
			
			// 存储
			mMapSearchPoiMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	
	/**
	 * Poi 关键字搜索<br>
	 * @param a_oParam 检索参数
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int poiSearch(CNMKPoiKeyReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKPoiSearchMsg msg = new CNMKPoiSearchMsg();
			msg.mID = id;
			msg.buildParamPOI(a_oParam);
			
			// 存储
			mMapSearchPoiMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	
	/**
	 * 新接口 Poi 关键字搜索<br>
	 * @param a_oParam 检索参数
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int newpoiSearch(CNMKNewPoiKeyReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKNewPoiMsg msg = new CNMKNewPoiMsg();
			msg.mID = id;
			// Unlike poiSearch, new POI requests are kept in mMapOtherMsgs and reported through
			// onGetNewPoiResult, not onGetPoiResult.
			msg.buildParam(a_oParam);
			
			// 存储
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	
	/**
	 * poi搜索<br>
	 * 通过poi_id进行poi搜索
	 * 
	 * @param a_oParam  检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int poiSearchById(CNMKPoiIdReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKPoiSearchMsg msg = new CNMKPoiSearchMsg();
			msg.mID = id;
			// The id-based builder on the message is named poiSearchById. It only fills in
			// parameters; sending still happens below.
			msg.poiSearchById(a_oParam);
			
			// 存储
			mMapSearchPoiMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	/**
	 * poi搜索——圆形区域<br>
	 * @param a_oParam   检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int poiSearchInCircle(CNMKPoiCircleReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKPoiSearchMsg msg = new CNMKPoiSearchMsg();
			msg.mID = id;
			msg.buildParamCircle(a_oParam);
			
			// 存储
			mMapSearchPoiMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	/**
	 * Geocoding搜索<br>
	 * @param a_oParam   检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int geocoding(CNMKGeocodingReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKGeocodingMsg msg = new CNMKGeocodingMsg();
			msg.mID = id;
			// Stored with the other non-POI, non-route requests and reported through
			// onGetGeoCodingResult.
			msg.buildParamGeocoding(a_oParam);
			
			// 存储
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	
	/**
	 * 逆Geocoding搜索<br>
	 * @param a_oParam   检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int reverseGeocoding(CNMKReverseGeocodingReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKReverseGeoCodingMsg msg = new CNMKReverseGeoCodingMsg();
			msg.mID = id;
			// Reverse geocoding completes on MSG_SEARCH_REVERSEGEOCODING_FINISH and goes to
			// onGetReverseGeoCodingResult.
			msg.buildParam(a_oParam);
			
			// 存储
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	/**
	 * 城市矩形范围内行政区域检索<br>
	 * @param a_oParam   检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int adminByRect(CNMKadminByRectReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKAdminMsg msg = new CNMKAdminMsg();
			msg.mID = id;
			// The rectangle, point and circle admin searches all use CNMKAdminMsg and the single
			// onGetAdminResult callback, so callers can tell them apart only by the returned id.
			msg.buildParamRect(a_oParam);
			
			// 存储
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	
	/**
	 * 坐标点周边的行政区域查询<br>
	 * @param a_oParam   检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int adminByPoint(CNMKadminByPointReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKAdminMsg msg = new CNMKAdminMsg();
			msg.mID = id;
			// Point variant: only the builder call differs from adminByRect and adminByCircle.
			msg.buildParamPoint(a_oParam);
			
			// 存储
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	/**
	 * 圆形范围内行政区域查询<br>
	 * @param a_oParam   检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int adminByCircle(CNMKadminByCircleReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKAdminMsg msg = new CNMKAdminMsg();
			msg.mID = id;
			// Circle variant: same storage and callback as the other two admin searches.
			msg.buildParamCircle(a_oParam);
			
			// 存储
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	/**
	 * 周边poi查询<br>
	 * @param a_oParam   检索条件
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int poiAround(CNMKPoiAroundReqParam a_oParam){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKPoiAroundMsg msg = new CNMKPoiAroundMsg();
			msg.mID = id;
			// Reported through onGetPOIAroundResult when MSG_SEARCH_POIAROOUND_FINISH arrives.
			msg.buildParam(a_oParam);
			
			// 存储
			mMapOtherMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		}while(false);
		
		return id;
	}
	
	
	/**
	 * 获取指定页的POI搜索结果
	 * @param result poi搜索结果对象
	 * @param page_num 要获取的页码
	 * @return 搜索结果ID(>0)，-1为权限错误，3为网络未连接
	 */
	public int goToPoiPage(CNMKPoiResult result, int page_num){
		int id = 0;
		do {
			if (!mPermissionOk) {
				id = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				id = 3;
				break;
			}
			
			// 生成搜索id
			id = mSearchIDs + 1;
			mSearchIDs = id;
			
			CNMKPoiSearchMsg msg = new CNMKPoiSearchMsg();
			msg.mID = id;
			// Paging issues a fresh id rather than reusing the original search's id, so the
			// requested page arrives through onGetPoiResult under the new id.
			msg.buildParamGoToPoiPage(result, page_num);
			
			// 存储
			mMapSearchPoiMsgs.put(id, msg);
			
			CNMKAPImgr.getMgr().getThreadMgr().sendMsg(msg);
		} while (false);
		return id;
	}
	
	
	/**
	 * 使用搜索ID取消该次搜索<br>
	 * 
	 * @param a_nId 搜索ID
	 * @return 0表示成功，-1为权限错误，3为网络未连接
	 */
	public int cancelSearchById(int a_nId){
		// Returns a status, not an id. When the network is down it returns 3 and cancels nothing,
		// even though cancelling needs no network traffic here.
		int nRet = 0;
		do{
			if(!mPermissionOk){
				nRet = -1;
				Log.i("cennavisdk_search", "mPermissionFailed");
				break;
			}else if(CNMKManager.isNetworkConn() == false){
				// 网络未连接
				nRet = 3;
				break;
			}
			
			// The maps are searched in the order POI, route, other. Because ids come from one
			// counter, at most one map matches. An unknown or already finished id changes nothing
			// and still returns 0.
			ICNMKThreadMsg msg = mMapSearchPoiMsgs.get(a_nId);
			if(msg != null){
				// poi
				CNMKAPImgr.getMgr().getThreadMgr().removeMsg(msg);
				mMapSearchPoiMsgs.remove(a_nId);
			}else{
				msg = mMapSearchRouteMsgs.get(a_nId);
				if(msg != null){
					// route
					CNMKAPImgr.getMgr().getThreadMgr().removeMsg(msg);
					mMapSearchRouteMsgs.remove(a_nId);
				}else{
					msg = mMapOtherMsgs.get(a_nId);
					if(msg != null){
						// others
						CNMKAPImgr.getMgr().getThreadMgr().removeMsg(msg);
						mMapOtherMsgs.remove(a_nId);
					}
				}
			}
			
			break;
		}while(false);
		
		return nRet;
	}
	

	/**
	 * 清空所有下载信息
	 */
	private void clearDownloadMsg(){
		// Each queued request is withdrawn from the thread manager before its map is emptied, so
		// no request registered here is still queued or tracked afterwards.
		for(Map.Entry<Integer, CNMKPoiSearchMsg> entry : mMapSearchPoiMsgs.entrySet()){
			// The lookup by key returns the same object as entry.getValue().
			CNMKPoiSearchMsg msg = mMapSearchPoiMsgs.get(entry.getKey());
			CNMKAPImgr.getMgr().getThreadMgr().removeMsg(msg);
		}
		mMapSearchPoiMsgs.clear();
		
		for(Map.Entry<Integer, ICNMKThreadMsg> entry : mMapSearchRouteMsgs.entrySet()){
			ICNMKThreadMsg msg = mMapSearchRouteMsgs.get(entry.getKey());
			CNMKAPImgr.getMgr().getThreadMgr().removeMsg(msg);
		}
		mMapSearchRouteMsgs.clear();
		
		for(Map.Entry<Integer, ICNMKThreadMsg> entry : mMapOtherMsgs.entrySet()){
			ICNMKThreadMsg msg = mMapOtherMsgs.get(entry.getKey());
			CNMKAPImgr.getMgr().getThreadMgr().removeMsg(msg);
		}
		mMapOtherMsgs.clear();
	}
	
	/**
	 * 服务器IP+api
	 * @return String 服务器IP+api 
	 */
	public static String buildURL(String wsIF){
		// Joins the server address, URL_TITLE, the 14-digit timestamp from getCur, URL_TITLE_END
		// and wsIF. Unlike packSoapEnvelop, it adds no slash, method or query.
		String currentURL = SERVICE_API_URL + URL_TITLE + getCur() + URL_TITLE_END + wsIF;
		return currentURL;
	}
	
	/**
	 * 拼接请求地址
	 * @return String 请求地址
	 */
	static String packSoapEnvelop(String sendContent,String wsIF,String mathod){
		// Because getCur is called on each build, two addresses built in different seconds differ
		// in the timestamp part.
		StringBuilder sbSoapEnvelop = new StringBuilder();
		sbSoapEnvelop.append(SERVICE_API_URL); // 服务器ip
		sbSoapEnvelop.append(URL_TITLE);  // 平台方前缀
		sbSoapEnvelop.append(getCur());      // 日期
		sbSoapEnvelop.append(URL_TITLE_END);
		
		// The equals("") checks call methods on wsIF, mathod and sendContent, so all three must be
		// non-null or a NullPointerException is thrown.
		if(!wsIF.equals("")){
			sbSoapEnvelop.append(wsIF.trim());
			sbSoapEnvelop.append("/");
		}
		
		if(!mathod.equals("")){
			sbSoapEnvelop.append(mathod.trim());	// 服务方法
		}
		
		// For example, wsIF "poi", method "search" and content "k=v" end the address with
		// /gis/poi/search.xml?k=v after the timestamp. With empty content, neither the extension
		// nor the query is added.
		if(!sendContent.equals("")){
			sbSoapEnvelop.append(".xml?");
			sbSoapEnvelop.append(sendContent);	//发送的内容
		}
		
		return sbSoapEnvelop.toString();
	}
	
	/**
	 * 获取现在时间
	 * @return String 获取现在时间 例 20120820111759
	 */
	static String getCur(){
		// A new formatter is made on each call, using the default time zone. The pattern always
		// yields 14 digits: year, month, day, hour, minute, second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String curTime=sdf.format(new Date());//一个时间对象，格式变成字符串了
		return curTime;
	}
	
	/**
	 * header内容类型
	 * @return String header内容类型 
	 */
	static String getHeaderContentType(){
		// Fixed value, returned as a fresh String on every call.
		return new String("text/xml;charset=utf-8");
	}
	
	/**
	 * header消息服务地址
	 * @param wsIF   服务端接口
	 * @param mathod 服务方法
	 * 
	 * @return String  header消息服务地址
	 */
	static String getHeaderSOAPAction(String wsIF,String mathod){
		// Unlike packSoapEnvelop, this always appends wsIF, a slash and mathod, even when they are
		// empty, and never adds an extension or query.
		StringBuilder sbSoapEnvelop = new StringBuilder();
		sbSoapEnvelop.append(SERVICE_API_URL); // 服务器ip
		sbSoapEnvelop.append(URL_TITLE);  // 平台方前缀
		sbSoapEnvelop.append(getCur());      // 日期
		sbSoapEnvelop.append(URL_TITLE_END);
		sbSoapEnvelop.append(wsIF);
		sbSoapEnvelop.append("/");
		sbSoapEnvelop.append(mathod);
		return sbSoapEnvelop.toString();
	}
	
	/**
	 * 解析服务端返回shape坐标串
	 * 首点为两个4字节绝对坐标，其后每点为两个2字节增量
	 * @param a_btShpPoints 返回的shape坐标串
	 * @param a_lPointCnt 返回的shape坐标点数
	 * @param points 解析结果
	 */
	static void parseShapePoints(byte[] a_btShpPoints, long a_lPointCnt, ArrayList<GeoPoint> points){
    	// lX and lY hold the running absolute coordinates. Each later point adds its deltas to
    	// them.
    	long lX = 0,lY = 0;
    	int iOffset = 0;
    	// The first point takes 8 bytes (X then Y, 4 bytes each); each later point takes 4. For
    	// example, 3 points need 8 + 4 + 4 = 16 bytes.
    	lX = CNMKCommon.byteTolong(a_btShpPoints[iOffset++],a_btShpPoints[iOffset++],a_btShpPoints[iOffset++],a_btShpPoints[iOffset++]);
    	lY = CNMKCommon.byteTolong(a_btShpPoints[iOffset++],a_btShpPoints[iOffset++],a_btShpPoints[iOffset++],a_btShpPoints[iOffset++]);
    	
    	// The GeoPoint is built with Y first and X second, each cast to int and passed through
    	// CNMKCommon.wgs84ToE6.
    	points.add(new GeoPoint(CNMKCommon.wgs84ToE6((int)lY), CNMKCommon.wgs84ToE6((int)lX)));
    	
    	// Starts at 1 because the first point is already added. With a_lPointCnt of 0 or 1 the
    	// loop does not run, but the first point is still read and added, so at least 8 bytes are
    	// required.
    	for (int ii=1; ii<a_lPointCnt; ii++) {
    		// Example: if the first X is 1000 and byteToshort yields 5 and then -3 for later
    		// points, the X values become 1005 and 1002.
    		lX = lX + CNMKCommon.byteToshort(a_btShpPoints[iOffset++],a_btShpPoints[iOffset++]);
    		lY = lY + CNMKCommon.byteToshort(a_btShpPoints[iOffset++],a_btShpPoints[iOffset++]);
    		
    		points.add(new GeoPoint(CNMKCommon.wgs84ToE6((int)lY), CNMKCommon.wgs84ToE6((int)lX)));
    	}
    	
    }
	
}
