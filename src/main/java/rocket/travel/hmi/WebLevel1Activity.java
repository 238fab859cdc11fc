/*
 * Shows one of several bundled HTML pages, or a remote report page, in a WebView chosen by the
 * static entryHTML, and links that page with native screens. Page script calls native code through
 * two JavaScript objects: one opens map, dial and service screens, closes the activity, starts the
 * avatar photo flow or fetches a social-network profile, while the other only records request
 * types in a shared static map. Native code answers by loading "javascript:" URLs. After the first
 * finished load it calls an init function with client info, pid and often the screen size, and
 * later it forwards map picks and profile results. The photo flow goes camera or gallery, then
 * crop, each step returning through onActivityResult keyed by the RET_ request codes, and
 * entryHTML must be set before the activity starts.
 */
package rocket.travel.hmi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vallavia.cenmapsdk.android.GeoPoint;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class WebLevel1Activity extends UIActivity{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct so each result reaches its own branch.
	 */
	private final int RET_CAMERA = 101;
	private final int RET_GALLERY = 102;
	private final int RET_CROP = 103;
	/**
	 * Used by chooseLocation; its result goes back to the page through callbackChooseLocation.
	 */
	private final int RET_SHARE_CAR = 104;
	private final int RET_POINT_MAP = 105;
	
	private Bitmap mPhotoBmp = null;
	
	/**
	 * Set again in onCreate and cleared on the first onPageFinished, so the init callback runs at
	 * most once per activity instance even if the page later navigates.
	 */
	private boolean firstComeIn = true;
	
	/**
	 * Page name set from outside before this activity starts: onCreate picks the asset folder from
	 * it, onPageFinished the init call and onResume the statistics code. A name none of them lists
	 * loads nothing.
	 */
	public static String entryHTML;
	
	/**
	 * Static, so it is shared by every instance and lives as long as the process; a type, once
	 * seen by getList or invation, is stored as true and never removed here.
	 */
	public static Map<String, Boolean> request = new HashMap<String, Boolean>();
		
	/**
	 * Read only for com_map_personaldetails.html: both go into its init JSON, and publishType
	 * "track" selects a different statistics code in onResume.
	 */
	public static String publishId = "";
	public static String publishType = "";
	
	
	WebView webview;
	ProgressBar progressbar;
	/**
	 * Last JSON text handed to the page's init function; each branch in onPageFinished rebuilds
	 * it.
	 */
	String jsonParam;
	/**
	 * Fixed file on external storage: the camera writes there and onActivityResult reads it back
	 * for cropping, so both must use this same path.
	 */
	String imagePath = Environment.getExternalStorageDirectory().toString()  
	+ "/temp.jpg"; 
	/**
	 * Restores entryHTML, sets up the WebView and both script objects, then loads the page; the
	 * init data is sent later, once the first load finishes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A process restarted in the background has lost the static page name: take the saved one.
		if (savedInstanceState != null) {
			entryHTML = savedInstanceState.getString("entryHTML");
		}
		
		setContentView(R.layout.web_level1_layout);
		firstComeIn = true;
		webview = (WebView)findViewById(R.id.webview_web);
		
		progressbar = (ProgressBar)findViewById(R.id.progressbar);
		WebSettings setting = webview.getSettings();
		
		setting.setSupportZoom(false);
		// The pages need JavaScript to call the bridges and to run the window.callback functions;
		// DOM storage is turned on for them as well.
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setBuiltInZoomControls(false);
		webview.setHorizontalScrollBarEnabled(false);// 去除水平滚动条
		webview.setHorizontalScrollbarOverlay(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(false);
		
		
		
		// UserWebClient hides the progress bar and sends init data when a page finishes; the
		// chrome client answers script dialogs.
		webview.setWebViewClient(new UserWebClient());
		webview.setWebChromeClient(new HarlanWebChromeClient());
		
	
		// Exposed to page script as window.JSAndroidBridge; its methods run on the WebView's
		// bridge thread, not the UI thread.
		webview.addJavascriptInterface(new Object() {  
	        
	    public void gotoPrePage(){  
	    	// Finishing the activity shows the previous screen again; closeThisPage has the same
	    	// effect.
	    	Log.v("zc","gotoPrePage");
	    	finish();
	    }
	    
	    public void gotoServicePage(){
	    	
	    	// Opens the service screen without waiting for a result.
	    	Intent intent = new Intent();
			intent.setClass(WebLevel1Activity.this, MoreShareCarServiceActivity.class);
			startActivity(intent);
	    }
	    public void setUserAvatar(){
	    	// The page calls in on the bridge thread; the dialog needs the UI thread.
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			showSetPhotoDialog();
	    		}
	    	});
	    }
	    
	    /**
         * Close The Current Page 关闭当前页面
         */
	    public void closeThisPage(){
	    	finish();
	    }
	    /**
         * Does nothing.
         */
	    public void routeCloseThisPage(){
	    	
	    }
        /**
         * Make A Phone Call 拨号
         */
	    public void makeACall(String phoneNum){
	    	Log.v("zc","call:"+phoneNum);
	    	// ACTION_DIAL only fills in the dialer; the user still places the call.
	    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNum, null));   
	    	startActivity(intent);
	    }
	    
	    /**
         * turn to map page
         */
	    public void chooseLocation(String type){
	    	// The type goes to SelectMapActivity and is read back from its result, so the page can
	    	// tell which field the pick belongs to.
	    	Log.v("zc","type is " + type);
	    	Intent intent = new Intent();
	    	Bundle bundle = new Bundle();
			bundle.putString("type", type);
			intent.putExtras(bundle);
	    	intent.setClass(WebLevel1Activity.this, SelectMapActivity.class);
			startActivityForResult(intent,RET_SHARE_CAR);
	    	
	    }
	    
	    /**
         * get SNS User Info
         */
	    public void getSNSUserInfo(String platform){
			// The answer does not come back as a return value; it arrives later through
			// window.callbackGetSNSUserInfo.
			getSNSUserInfoImpl(platform);
	    	
	    }
	    
    	/**
         * displayPointInMap： display the point of searched results 
         */
	    public void displayPointInMap(String lon, String lat, String locationName, String addr, String type ){
	    	// Started for RET_POINT_MAP; the coordinates stay strings throughout and are passed on
	    	// as the page gave them.
	    	Intent intent = new Intent(WebLevel1Activity.this, RouteMapPointActivity.class);
	    	Bundle bundle = new Bundle();
			bundle.putString("lon", lon);
			bundle.putString("lat", lat);
			bundle.putString("locationName", locationName);
			bundle.putString("addr", addr);
			bundle.putString("type", type);
			intent.putExtras(bundle);
			startActivityForResult(intent,RET_POINT_MAP);
	    	
	    }
    	/**
         * displayRouteInMap： display a route from its JSON description
         */
	    public void displayRouteInMap(String startLon, String startLat, String endLon, String endLat, String routeJSON){
	    	Intent intent = new Intent(WebLevel1Activity.this, RouteMapLineActivity.class);
	    	Bundle bundle = new Bundle();
			bundle.putString("startLon", startLon);
			bundle.putString("startLat", startLat);
			bundle.putString("endLon", endLon);
			bundle.putString("endLat", endLat);
			bundle.putString("routeJSON", routeJSON);
			// pageType is fixed at 3 here, whereas displayWalkDriveRouteInMap lets the page choose
			// it.
			bundle.putInt("pageType", 3);
			intent.putExtras(bundle);
			startActivity(intent);
	    }
	    
	    /**
         * displayWalkDriveRouteInMap： display a route, the page type is given by the caller
         */
	    public void displayWalkDriveRouteInMap(String startLon, String startLat, String endLon, String endLat, String type){
	    	Intent intent = new Intent(WebLevel1Activity.this, RouteMapLineActivity.class);
	    	Bundle bundle = new Bundle();
			bundle.putString("startLon", startLon);
			bundle.putString("startLat", startLat);
			bundle.putString("endLon", endLon);
			bundle.putString("endLat", endLat);
			// The page must send a decimal integer: "2" gives 2, while "walk" makes
			// Integer.parseInt throw NumberFormatException.
			bundle.putInt("pageType", Integer.parseInt(type));
			intent.putExtras(bundle);
			startActivity(intent);
	    }
    	/**
	     * customRouteGotoMap： display custom route
	     */
	    public void customRouteGotoMap(String startLon, String startLat, String endLon, String endLat, String purpose, String locationName){

	    	// Unlike the other map calls it also passes purpose and locationName, and waits for no
	    	// result.
	    	Intent intent = new Intent(WebLevel1Activity.this, CustomMapActivity.class);
	    	Bundle bundle = new Bundle();
			bundle.putString("locationName", locationName);        
			bundle.putString("purpose", purpose);       
			bundle.putString("startLon", startLon);
			bundle.putString("startLat", startLat);
			bundle.putString("endLon", endLon);
			bundle.putString("endLat", endLat);
			intent.putExtras(bundle);
			startActivity(intent);
	    	
	    }
    }, "JSAndroidBridge");
	
	
	 // Exposed as window.invitation; neither method answers the page, they only mark the type in
	 // the static request map.
	 webview.addJavascriptInterface(new Object() {  
		 	// page and count are not read; only the first call for a type stores true, and later
		 	// calls for that type change nothing.
		 	public void getList(String type, int page, int count){
		 		if(request.get(type) == null){
		 			request.put(type, true);
		 		}
		 	}
		 	
		 	public void invation(String type, String content){//邀请
		 		Log.v("time", "邀请类型是：" + type);
		 		if(request.get(type) == null){
		 			request.put(type, true);
		 			Log.v("time", "邀请类型是：" + type);
		 		}
		 	}
    }, "invitation");
		
		// The two bus pages load from the bus folder, ad_invite.html from the server base in
		// GetXMLByHTTP.endpoints under traffic_report, and the rest from personal; any other name
		// leaves the WebView empty.
		if(entryHTML.equals("pcar_index.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if (entryHTML.equals("poiselect.html")){
			webview.loadUrl("file:///android_asset/bus/" + entryHTML);
		}else if (entryHTML.equals("bus_index.html")){
			webview.loadUrl("file:///android_asset/bus/" + entryHTML);
		}else if (entryHTML.equals("pre_login.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if (entryHTML.equals("com_index.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if (entryHTML.equals("pre_info.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if (entryHTML.equals("com_map_personaldetails.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if (entryHTML.equals("com_message.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if (entryHTML.equals("pre_baseinfo.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if(entryHTML.equals("trip_collection.html")){
			webview.loadUrl("file:///android_asset/personal/" + entryHTML);
		}else if(entryHTML.equals("ad_invite.html")){
			webview.loadUrl(GetXMLByHTTP.endpoints + "/traffic_report/" + entryHTML);
		}
		
	}

	private JSONObject parseJSONObject(String JSONStr) {
		if(JSONStr.startsWith("{")){
			return JSONObject.parseObject(JSONStr);
		} else {
			return null;
		}
	}
	
	/**
	 * Runs script in the page by loading a javascript: URL; for example param window.f('a')
	 * becomes javascript:window.f('a');. Like other WebView calls, it belongs on the UI thread.
	 */
	private  void jsCallbackMethod(String param){
		webview.loadUrl("javascript:"+ param + ";");
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value){
		// null is returned unchanged, so concatenating it into a call gives the text 'null'.
		if(value == null){
			return null;
		}
		// Backslashes are escaped first so the ones added for quotes and line breaks are not
		// doubled; for example, it's becomes it\'s and a newline becomes \n.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
	
	String json = "";
	
	
	
	class UserWebClient extends WebViewClient{

        public void onLoadResource(WebView view, String url){
        	super.onLoadResource(view, url);
        	
        }
        
        public void onPageFinished (WebView view, String url){
        	super.onPageFinished(view, url);
        	
        	// Hidden after every finished load and never shown again here.
        	progressbar.setVisibility(View.GONE);
        	
        	// Only the first finished load sends init data; later loads skip it.
        	if(firstComeIn == true){
        		firstComeIn = false;
        		
        		// isLogin is always 1 and loginUserInfo always empty, so each init call reports
        		// these same values.
        		int isLogin = 1;
        		String loginUserInfo = "";
        		String cientInfo = GetXMLByHTTP.clientInfo;
        		String pid = GetXMLByHTTP.pid;
        		
        		DisplayMetrics dm = new DisplayMetrics();  
        		// The screen size in pixels goes to the pages whose init call takes a width and
        		// height.
        		getWindowManager().getDefaultDisplay().getMetrics(dm);  
        		int nowWidth = dm.widthPixels;  
        		int nowHeight = dm.heightPixels; 
        		
        		// Each branch needs both entryHTML and the loaded URL to match, so if the first
        		// finished load is another page nothing is sent, yet firstComeIn is already used
        		// up.
        		if(entryHTML.equals("pcar_index.html") && url.endsWith("pcar_index.html")){//我要合乘  并且跳转的是首页
        			// jsonParam sits inside single quotes, so the page gets it as text to parse,
        			// for example '{"lon":"x","lat":"y"}'.
        			jsonParam = "{\"lon\":\"" + GreenTravelOlApp.lon02frombaidu + "\",\"lat\":\"" + GreenTravelOlApp.lat02frombaidu + "\"}";
        			String param = "window.callbackInit(" + isLogin + ",'" + loginUserInfo + "'," +
	        					"'" + cientInfo + "','" + pid + "'," + nowWidth + "," + nowHeight + 
	        							",'" + jsonParam + "')";
        			jsCallbackMethod(param);
        			
        		}else if (entryHTML.equals("poiselect.html") && url.endsWith("poiselect.html")){
        			jsonParam = "{\"lon\":\"" + GreenTravelOlApp.lon02frombaidu + "\",\"lat\":\"" + GreenTravelOlApp.lat02frombaidu + "\"}";
        			
        			GetXMLByHTTP util = new GetXMLByHTTP();

        			// The city lookup uses mylongitude and mylatitude, not the lon02frombaidu
        			// values sent in jsonParam.
        			double lon = GreenTravelOlApp.mylongitude;     
        			double lat = GreenTravelOlApp.mylatitude;     
    				GeoPoint geoPoint = new GeoPoint(lat, lon);
    				String cityCode = util.getCityCode(geoPoint.getLongitudeE6(),
    						geoPoint.getLatitudeE6());
        			
        			
        			// The city code from getCityCode is the last argument of the search-page init
        			// call.
        			String param = "window.callbackInitSearchPage(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "','" + jsonParam + "','" + cityCode + "')";
        			jsCallbackMethod(param);
        			
        		}else if (entryHTML.equals("bus_index.html") && url.endsWith("bus_index.html")){

        			jsonParam = "{\"lon\":\"" + GreenTravelOlApp.lon02frombaidu + "\",\"lat\":\"" + GreenTravelOlApp.lat02frombaidu + "\"}";
        			// This init call takes no screen size.
        			String param = "window.callbackInitSettingStartEndPage(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "','" + jsonParam + "')";
        			jsCallbackMethod(param);
        		}else if (entryHTML.equals("pre_login.html") && url.endsWith("pre_login.html")){
        			// These pages get an empty jsonParam, so the last argument reaches the page as
        			// ''.
        			jsonParam = "";
        			String param = "window.callbackInit(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "'," + nowWidth + "," + nowHeight + 
        					",'" + jsonParam + "')";
        			jsCallbackMethod(param);
        		}else if (entryHTML.equals("com_index.html") && url.endsWith("com_index.html")){
        			jsonParam = "";
        			String param = "window.callbackInit(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "'," + nowWidth + "," + nowHeight + 
        					",'" + jsonParam + "')";
        			jsCallbackMethod(param);
        		}else if (entryHTML.equals("pre_info.html") && url.endsWith("pre_info.html")){
        			jsonParam = "";
        			String param = "window.callbackInit(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "'," + nowWidth + "," + nowHeight + 
        					",'" + jsonParam + "')";
        			jsCallbackMethod(param);
        		}else if (entryHTML.equals("com_map_personaldetails.html") && url.endsWith("com_map_personaldetails.html")){
        			// The values come from the static fields, so the caller must set them before
        			// starting the activity.
        			jsonParam = "{\"publishType\":\"" + publishType + "\",\"publishId\":\"" + publishId + "\"}";
        			String param = "window.callbackInit(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "'," + nowWidth + "," + nowHeight + 
        					",'" + jsonParam + "')";
        			jsCallbackMethod(param);
        		}else if (entryHTML.equals("com_message.html") && url.endsWith("com_message.html")){
        			jsonParam = "";
        			String param = "window.callbackInit(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "'," + nowWidth + "," + nowHeight + 
        					",'" + jsonParam + "')";
        			jsCallbackMethod(param);
        		}else if (entryHTML.equals("pre_baseinfo.html") && url.endsWith("pre_baseinfo.html")){
        			jsonParam = "{\"tab\":\"survey\"}";
        			String param = "window.callbackInit(" + isLogin + ",'" + loginUserInfo + "'," +
        					"'" + cientInfo + "','" + pid + "'," + nowWidth + "," + nowHeight + 
        					",'" + jsonParam + "')";
        			jsCallbackMethod(param);
        		}else if (entryHTML.equals("trip_collection.html") && url.endsWith("trip_collection.html")){
        			
        			// Sends only the two coordinates as strings, not the usual init arguments.
        			String param = "window.callbackInitCustomPage('" + GreenTravelOlApp.lon02frombaidu + "','" + GreenTravelOlApp.lat02frombaidu + "')";
        			jsCallbackMethod(param);
        		}
        	}
        	
        	
        }
	}
	/**
	 * Answers every script dialog natively, so the WebView shows none of its own: alert becomes a
	 * toast, and confirm, prompt and beforeunload are accepted at once.
	 */
	class HarlanWebChromeClient extends android.webkit.WebChromeClient {  
        @Override  
        public boolean onJsAlert(WebView view, String url, String message,  
                android.webkit.JsResult result) {  
        	showToast(message);
            // confirm must still be called, or the page's script stays waiting on the alert.
            result.confirm();  
            return true;  
        }  
  
        @Override  
        public boolean onJsConfirm(WebView view, String url, String message,  
                android.webkit.JsResult result) {  
        	
            // Accepting without asking makes confirm() in the page return true.
            result.confirm();  
            return true;  
        }  
  
        @Override  
        public boolean onJsPrompt(WebView view, String url, String message,  
                String defaultValue, android.webkit.JsPromptResult result) {  
        	 
        	result.confirm();  
            return true;  
        }  
  
        @Override  
        public boolean onJsBeforeUnload(WebView view, String url, String message,  
                android.webkit.JsResult result) {  
            result.confirm();  
            return true;
        }  
    }  
	
	private void showSetPhotoDialog(){
		 // Positions match the switch in onClick: 0 camera, 1 gallery, 2 cancel.
		 final String[] item_type = { "相机","相册", "取消" }; 
		 new AlertDialog.Builder(this).setTitle("选取来自") 
		 .setIcon(R.drawable.icon) 
		 .setItems(item_type, new DialogInterface.OnClickListener() { 
		 @Override 
			 public void onClick(DialogInterface dialog, int which) { 
				switch(which){
					case 0: 
						goGetPhotoFromCamera();
					break;
					case 1: 
						goGetPhotoFromGallery();
					break;
					// Cancel just lets the dialog close.
					case 2: 
					break;
				}
		
			} 
		}).show(); 
		
	}
	
	/**
	 * The camera writes its output to imagePath instead of returning it in the result, and
	 * onActivityResult then crops that file.
	 */
	private void goGetPhotoFromCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
		Uri.fromFile(new File(imagePath)));
	      
		startActivityForResult(intent, RET_CAMERA);
	}
	
	private void goGetPhotoFromGallery(){
		// The chooser lets the user pick an app; the picked Uri comes back as the result's data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_UNSPECIFIED);  
        startActivityForResult(Intent.createChooser(intent, "选择图片"), RET_GALLERY);  
	}
	
	
    
    
    /**
     * MIME pattern that matches every image type; the gallery request uses it.
     */
    public final String IMAGE_UNSPECIFIED = "image/*";
    
    private void doneGetPhotoFromCamera(Intent data){
    }
    
    
    
    

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreate, so a restarted process finds the same
		// page name.
		outState.putString("entryHTML", entryHTML);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch handles only resultCode -1, Activity.RESULT_OK, so a cancelled picker,
		// camera or map screen sends nothing to the page.
		switch (requestCode) {
		case RET_CAMERA:
			if(resultCode == -1){
				File picture = new File(imagePath);  
	            // The camera result carries no data, so the photo is read back from imagePath.
	            startPhotoZoom(Uri.fromFile(picture));  
			}
			break;
		case RET_GALLERY:
			if(resultCode == -1){
				// The picked image's Uri is in data; without it there is nothing to crop.
				if(data != null){
					Log.v("zc","data");
					startPhotoZoom(data.getData());
				}
			}
			break;
		case RET_CROP:
			if(resultCode == -1){
				doneGetPhotoFromCamera(data);
			}
			break;
		case RET_SHARE_CAR:
			if(resultCode == -1){
				// With RESULT_OK the map screen must return extras, since getExtras() is used
				// without a null check.
				String lon = data.getExtras().getString("lon");
				String lat = data.getExtras().getString("lat");
				String poiName = data.getExtras().getString("poiName");
				String type = data.getExtras().getString("type");
				Log.v("zc","lon = " + lon);
				Log.v("zc","lat = " + lat);
				Log.v("zc","poiName = " + poiName);
				Log.v("zc","type = " + type);
				// Example: type start, lon 1, lat 2 and name A'B give
				// window.callbackChooseLocation('start','1','2','A\'B').
				String param = "window.callbackChooseLocation('" + type + "','"+ lon +"','"+ lat + "','"+ escapeJs(poiName) +"')";
				jsCallbackMethod(param);
			}
			break;
		case RET_POINT_MAP:
			if(resultCode == -1){
				String lon = data.getExtras().getString("lon");
				String lat = data.getExtras().getString("lat");

				String locationName = data.getExtras().getString("locationName");
				String addr = data.getExtras().getString("addr");
				String type = data.getExtras().getString("type");
				// The page gets lon, lat, the escaped name and the type, in that order.
				String param = "window.callbackDisplayPointInMap ('"+ lon +"','"+ lat + "','"+ escapeJs(locationName) +"','"+ type +"')";
				jsCallbackMethod(param);
			}
			break;
		default:
			break;
		}
		
		// Called after the switch, so the base class also sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Asks an app that handles the crop action for a square 150 by 150 crop of the image; the
	  * result returns under RET_CROP.
	  */
	 public void startPhotoZoom(Uri uri) {  
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, "image/*");  
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
	        intent.putExtra("crop", "true");  
	 
	        // aspectX aspectY 是宽高的比例  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1);  
	 
	        // outputX,outputY 是剪裁图片的宽高  
	        intent.putExtra("outputX", 150);  
	        intent.putExtra("outputY", 150);  
	        intent.putExtra("return-data", true); 
	        intent.putExtra("outputFormat", "JPEG");
	       
	        intent.putExtra("noFaceDetection", true);
	        startActivityForResult(intent, RET_CROP);  
	    }
	 
	 /**
	  * Registers the listener on SNSHandler before getUserInfo starts the lookup. Each outcome
	  * ends in callbackGetSNSUserInfo, with escaped JSON on success and an empty string on error
	  * or cancel.
	  */
	 private void getSNSUserInfoImpl(String platform){
		 SNSHandler.setSnsListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform errorPlatform, int action, Throwable t) {
					Log.v("zc","失败");
					Log.v("zc",String.valueOf(t.getMessage()));
					t.printStackTrace();
					// The page is told, as on a cancel, so it does not wait.
					jsCallbackMethod("window.callbackGetSNSUserInfo('')");
				}
				
				@Override
				public void onComplete(Platform userPlatform, int action, HashMap<String, Object> res) {
					Log.v("zc","获取用户资料成功");
					String platformtype = "";
					// Any other platform leaves userType empty.
					if(userPlatform.getName().equals(SinaWeibo.NAME)){
						platformtype = "sinaweibo";
					}else if(userPlatform.getName().equals(TencentWeibo.NAME)){
						platformtype = "qqweibo";
					}else if(userPlatform.getName().equals(QZone.NAME)){
						platformtype = "qzone";
					}
					String unitId = userPlatform.getDb().getUserId();
					// Birthday is not read from the platform, so birthdate is always sent empty.
					String birthday = "";
					String sex = userPlatform.getDb().getUserGender();
					String username = userPlatform.getDb().getUserName();
					String headurl = userPlatform.getDb().getUserIcon();
					
					//f-> F   m-> M    s->其他
					if("m".equals(sex)){
						sex = "M";
					}else if("f".equals(sex)){
						sex = "F";
					}else {
						sex = "S";
					}
					
					Map<String, String> userMap = new HashMap<String, String>();
					userMap.put("userType", platformtype);
					userMap.put("unitId", unitId);
					userMap.put("birthdate", birthday);
					userMap.put("gender", sex);
					userMap.put("username", username);
					userMap.put("avatarUrl", headurl);
					
					// fastjson serialises the map, for example
					// {"gender":"M","userType":"qzone",...}; key order follows the HashMap and is
					// not fixed.
					String jsonString = JSON.toJSONString(userMap);
					
					// Escaped so an apostrophe or backslash in, say, the user name cannot close
					// the single-quoted string early.
					String param = "window.callbackGetSNSUserInfo('" + escapeJs(jsonString) +"')";
					jsCallbackMethod(param);
				}
				
				@Override
				public void onCancel(Platform cancelledPlatform, int action) {
					String param = "window.callbackGetSNSUserInfo('')";
					jsCallbackMethod(param);
				}
			});
	 SNSHandler.getUserInfo(WebLevel1Activity.this, platform);
	 }
	 
	 
		@Override
	    protected void onResume() {
	        super.onResume();
	        //友盟onresume
	        MobclickAgent.onResume(this);
	        // Reports a page code for the entry page; the details page uses "101" plus 103 for
	        // track or 102 otherwise, so track gives "101103". Pages not listed report nothing.
	        if(entryHTML.equals("com_map_personaldetails.html")){
	    		String pagecode;
	    		if(publishType.equals("track")){
	    			pagecode = "103";
	    		}else {
	    			pagecode = "102";
	    		}
	        	StatisticsTool.onResume("101" + pagecode, "");
	    	}else if (entryHTML.equals("poiselect.html")){
	    		StatisticsTool.onResume("101112", "");
	    	}else if (entryHTML.equals("bus_index.html")){
	    		StatisticsTool.onResume("101113", "");
	    	}else if (entryHTML.equals("pre_login.html")){
	    		StatisticsTool.onResume("901101", "");
	    	}else if (entryHTML.equals("pre_baseinfo.html")){
	    		StatisticsTool.onResume("901102", "");
	    	}else if (entryHTML.equals("pre_info.html")){
	    		StatisticsTool.onResume("901103", "");
	    	}else if (entryHTML.equals("com_index.html")){
	    		StatisticsTool.onResume("109101", "");
	    	}else if (entryHTML.equals("pcar_index.html")){
	    		StatisticsTool.onResume("112101", "");
	    	}else if (entryHTML.equals("com_message.html")){
	    		StatisticsTool.onResume("113101", "");
	    	}
	    	
	    }
		@Override
	    protected void onPause() {
	    	// Pairs with MobclickAgent.onResume in onResume.
	    	super.onPause();
	    	//友盟onPause
	    	MobclickAgent.onPause(this);
	    }
}
