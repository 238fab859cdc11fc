/*
 * Hosts a WebView page chosen by the static entryHTML and connects it to native screens in both
 * directions. Page scripts call the JSAndroidBridge object to set the city label, open a native
 * activity or fetch init JSON. Each bridge call stores its argument in a field and posts a
 * Runnable to mHandler, so the UI work runs on the main thread. Native code answers by loading
 * javascript: URLs through jsCallbackMethod, as initTrafficPage does after the traffic page loads
 * or after the city-setting screen returns OK.
 */
package rocket.travel.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavia.GetXMLByHTTP;

import rocket.travel.hmi.base.UIActivity;

public class RefactorTrafficActivity extends UIActivity implements
		View.OnTouchListener {

	private ImageButton button_setting;
	private ImageButton button_share;
	private RelativeLayout topbar;
	private WebView webview;
	private TextView label_city;

	/**
	 * Must be set before this activity is created. onCreate appends it to the asset path, and
	 * onPageFinished calls equals on it, so a null value would load a wrong URL and then throw.
	 */
	public static String entryHTML;

	public int pageIndex;

	/**
	 * Built while the activity is constructed on the main thread, so every Runnable posted here
	 * runs on the UI thread, which is the only place the views may be touched.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Set from outside this class. onResume reloads the page once and clears the flag. The reload
	 * fires onPageFinished again, so the traffic page is re-initialised.
	 */
	public static boolean needReload = false;

	private String myCityCode = "";
	private String myPageName = "";
	String firstRoad;

	Runnable runnableMM = new Runnable() {

		@Override
		public void run() {
		}
	};

	/**
	 * Reads myCityCode when it runs, not when it is posted, so if setCurrentCity is called twice
	 * before it runs, the later code is shown.
	 */
	Runnable runnableUiSetText = new Runnable() {

		@Override
		public void run() {
			label_city.setText(cityNameFromCode(myCityCode));
		}
	};

	Runnable runnableUiGotoPage = new Runnable() {

		@Override
		public void run() {
			gotoNativePage(myPageName);
		}
	};

	/**
	 * Passes the city name currently shown in the label and the firstRoad string last set by
	 * gotoSigraPage to the next screen.
	 */
	Runnable runnableUiGotoSigraPage = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(RefactorTrafficActivity.this,
					TransfromIndexNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("citynameFromRefactor",
					label_city.getText().toString());
			bundle.putString("firstRoad", firstRoad);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refactor_traffic_layout);
		// 初始化所有控件
		topbar = (RelativeLayout) findViewById(R.id.refactor_traffic_topbar);
		button_setting = (ImageButton) findViewById(R.id.refactor_traffic_button_setting);
		button_share = (ImageButton) findViewById(R.id.refactor_traffic_button_share);
		label_city = (TextView) findViewById(R.id.refactor_traffic_label_city);
		webview = (WebView) findViewById(R.id.refactor_webview);
		// 绑定监听器
		button_setting.setOnTouchListener(this);
		button_share.setOnTouchListener(this);

		// Tabs 2 and 3 get a fixed title. For other tabs the layout text stays until the page
		// calls setCurrentCity.
		if (Main.selectedIndex == 2)
			label_city.setText("发现");
		else if (Main.selectedIndex == 3)
			label_city.setText("个人");

		WebSettings settings = webview.getSettings();
		settings.setSupportZoom(false); // 禁止缩放
		settings.setJavaScriptEnabled(true); // 设置支持JS
		settings.setDomStorageEnabled(true); // 启用 HTML5 DOM storage
		settings.setBuiltInZoomControls(false);

		// 禁止显示滚动条
		webview.setHorizontalScrollBarEnabled(false);// 水平不显示小竖条
		webview.setHorizontalScrollbarOverlay(false);// 水平不显示小竖条
		webview.setVerticalScrollBarEnabled(false);// 垂直不显示小横条
		webview.setVerticalScrollbarOverlay(false);// 垂直不显示小横条

		// 让Webview新页面在当前页面打开(不重写会调用系统浏览器打开)
		webview.setWebViewClient(new UserWebClient());
		// 与JS交互调用confirm prompt onjsbeforeunload的重写
		webview.setWebChromeClient(new HarlanWebChromeClient());
		// 设置JS调用入口
		webview.addJavascriptInterface(new Object() {
			// WebView calls bridge methods off the UI thread, so these methods only store the
			// argument and post work to mHandler.
			public void setCurrentCity(String currentCity) {
				myCityCode = currentCity;
				Log.v("zc", "setCurrentCity" + cityNameFromCode(currentCity));
				new Thread() {
					@Override
					public void run() {
						mHandler.post(runnableUiSetText);
					}
				}.start();
			}

			public void gotoPage(String pageName) {
				Log.v("zc", pageName);
				myPageName = pageName;
				new Thread() {
					@Override
					public void run() {
						mHandler.post(runnableUiGotoPage);
					}
				}.start();
			}

			public void gotoSigraPage(String param) {
				firstRoad = param;
				Log.v("zc", "gotosigrapage is " + firstRoad);
				new Thread() {
					@Override
					public void run() {
						mHandler.post(runnableUiGotoSigraPage);
					}
				}.start();
			}

			// Returns a fixed JSON string that the page reads at start-up. The width, height and
			// density are constants, not the device's real values.
			public String initmethod() {
				String initParam = "{\"area\":[{\"city\":\"上海\",\"city_code\":\"310000\",\"route_id\":\"0021_103_001\",\"route_name\":\"全市路况\",\"timep\":\"\"}],\"width\":320,\"height\":460,\"density\":\"2.0\",\"url\":\"http://graphics.example:8088/GraphicService_pics/v1/getPic/\"}";
				return initParam;
			}
		}, "JSAndroidBridge");

		// 加载本地HTML，注意路径 assets/personal/
		webview.loadUrl("file:///android_asset/personal"
				+ "/" + entryHTML);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("zc", "refactor resume");
		if (needReload) {
			webview.reload();
			needReload = false;
		}
	}

	/**
	 * Loading a "javascript:" URL runs the script in the current page rather than navigating. A
	 * semicolon is appended so the caller passes a bare expression.
	 */
	private void jsCallbackMethod(String jsparam) {
		Log.v("zc", "----jsCallbackMethod----" + "param is " + jsparam);
		webview.loadUrl("javascript:" + jsparam + ";");
	}

	/**
	 * Maps a page name from the web page to a native screen. For WebLevel1Activity, the static
	 * entryHTML must be set before startActivity because that activity reads it. An unmatched name
	 * does nothing.
	 */
	private void gotoNativePage(String param) {
		if (param.equals("map")) {
			Main.mInstance.showTabIndex(1);
		} else if (param.equals("sigra")) {
			Intent intent = new Intent();
			intent.setClass(this, TransfromIndexNewActivity.class);
			startActivity(intent);
		} else if (param.equals("survey")) {
			Intent intent = new Intent();
			intent.setClass(this, CellMarketActivityDetails.class);
			startActivity(intent);
		} else if (param.equals("bus")) {
			Intent intent = new Intent();
			intent.setClass(this, BusQueryActivity.class);
			startActivity(intent);
		} else if (param.equals("sharecar")) {
			Intent intent = new Intent(this, WebLevel1Activity.class);
			WebLevel1Activity.entryHTML = "pcar_index.html";
			startActivity(intent);
		} else if (param.equals("weibo")) {
			Intent intent = new Intent();
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
		} else if (param.equals("news")) {
			Intent intent = new Intent();
			intent.setClass(this, InformationActivity.class);
			startActivity(intent);
		} else if (param.equals("setting")) {
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
		} else if (param.equals("trips")) {
			Intent intent = new Intent(this, WebLevel1Activity.class);
			WebLevel1Activity.entryHTML = "trip_collection.html";
			startActivity(intent);
		} else if (param.equals("report")) {
			Intent intent = new Intent();
			intent.setClass(this, WebLevel1Activity.class);
			WebLevel1Activity.entryHTML = "ad_invite.html";
			startActivity(intent);
		}
	}

	/**
	 * Builds the city list from the comma-separated "myCity" preference and hands it to the page
	 * together with the stored longitude, latitude and client info, each as a quoted string
	 * argument.
	 */
	public void initTrafficPage() {
		String city;
		String script;

		String myCitys = GreenTravelOlApp.sharedPreferences.getString("myCity",
				null);
		if (myCitys != null) {
			String[] cityArray = myCitys.split(",");
			// Names are converted to codes and joined with "_". For example, "上海,杭州" becomes
			// "101020100_101210101". Unknown or empty names fall back to Beijing's code, as does a
			// missing preference.
			city = cityCodeFromName(cityArray[0]);
			for (int i = 1; i < cityArray.length; i++) {
				city = city + "_" + cityCodeFromName(cityArray[i]);
			}
		} else {
			city = cityCodeFromName("北京");
		}
		script = "window.callbackInitTrafficPage('"
				+ GreenTravelOlApp.lon02frombaidu + "','"
				+ GreenTravelOlApp.lat02frombaidu + "','" + city + "','"
				+ GetXMLByHTTP.clientInfo + "')";
		jsCallbackMethod(script);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for every event is what makes the ACTION_UP arrive. If the listener
		// returned false on ACTION_DOWN, it would get no further events for that gesture.
		int action = event.getAction();
		switch (view.getId()) {
		case R.id.refactor_traffic_button_setting:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				Intent intent = new Intent();
				intent.setClass(RefactorTrafficActivity.this,
						TrafficCitySettingActivity.class);
				// This request code must match the case in onActivityResult, or the refresh after
				// a city change never runs.
				this.startActivityForResult(intent, 765);
				break;
			}
			break;
		case R.id.refactor_traffic_button_share:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// The share button asks the page to refresh itself through its own callbackRefresh
				// function.
				String script = "window.callbackRefresh()";
				jsCallbackMethod(script);
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 城市设置返回
		case 765:
			if (resultCode == RESULT_OK) {
				// Only an OK result re-initialises the page, and only after a one-second delay. A
				// cancelled city setting leaves the page unchanged.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						initTrafficPage();
					}
				}, 1000);
			}
			break;

		default:
			break;
		}
	}

	class UserWebClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Both checks are needed. Only the traffic page, once it has fully loaded, receives
			// initTrafficPage. Other entry pages and any sub-resources or other URLs loaded in
			// this WebView get no call.
			if (entryHTML.equals("traffic_group.html") && url.endsWith("traffic_group.html")) {
				initTrafficPage();
			} else if (entryHTML.equals("transfromIndex2.html")) {

			}

		}
	}

	// 自己写的手机网页与JS交互各种监听
	class HarlanWebChromeClient extends WebChromeClient {
		// 处理javascript中的confirm
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			// Each handler answers the dialog at once without showing it and returns true so
			// WebView shows no default dialog. Confirm and beforeunload thus always proceed, and
			// prompt confirms with no entered value.
			result.confirm();
			return true;
		}

		// 处理javascript中的prompt
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			result.confirm();
			return true;
		}

		// 处理WebView中onjsbeforeUnload窗口
		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return true;
		}
	}

	/**
	 * Inverse of cityCodeFromName over the same city pairs. Any unmatched code yields "北京", so
	 * both methods must be edited together to keep a round trip exact.
	 */
	public String cityNameFromCode(String cityCode) {
		String cityName = "北京";
		if (cityCode.equals("101010100")) {
			cityName = "北京";
		} else if (cityCode.equals("101230101")) {
			cityName = "福州";
		} else if (cityCode.equals("101210101")) {
			cityName = "杭州";
		} else if (cityCode.equals("101190101")) {
			cityName = "南京";
		} else if (cityCode.equals("101210401")) {
			cityName = "宁波";
		} else if (cityCode.equals("101120201")) {
			cityName = "青岛";
		} else if (cityCode.equals("101020100")) {
			cityName = "上海";
		} else if (cityCode.equals("101280601")) {
			cityName = "深圳";
		} else if (cityCode.equals("101070101")) {
			cityName = "沈阳";
		} else if (cityCode.equals("101090101")) {
			cityName = "石家庄";
		} else if (cityCode.equals("101200101")) {
			cityName = "武汉";
		} else if (cityCode.equals("101060101")) {
			cityName = "长春";
		} else if (cityCode.equals("101250101")) {
			cityName = "长沙";
		} else if (cityCode.equals("101040100")) {
			cityName = "重庆";
		} else if (cityCode.equals("101280701")) {
			cityName = "珠海";
		} else if (cityCode.equals("101280101")) {
			cityName = "广州";
		} else if (cityCode.equals("101270101")) {
			cityName = "成都";
		} else if (cityCode.equals("101281701")) {
			cityName = "中山";
		} else if (cityCode.equals("101281601")) {
			cityName = "东莞";
		} else if (cityCode.equals("101280800")) {
			cityName = "佛山";
		} else if (cityCode.equals("101210901")) {
			cityName = "金华";
		} else if (cityCode.equals("101230201")) {
			cityName = "厦门";
		} else if (cityCode.equals("101190401")) {
			cityName = "苏州";
		} else if (cityCode.equals("101030100")) {
			cityName = "天津";
		} else if (cityCode.equals("101210701")) {
			cityName = "温州";
		} else if (cityCode.equals("101190201")) {
			cityName = "无锡";
		}
		return cityName;
	}

	/**
	 * Any unmatched name, including an empty one, yields Beijing's code "101010100", which matches
	 * this method's first branch.
	 */
	public String cityCodeFromName(String cityName) {
		String cityCode = "101010100";
		if (cityName.equals("北京")) {
			cityCode = "101010100";
		} else if (cityName.equals("福州")) {
			cityCode = "101230101";
		} else if (cityName.equals("杭州")) {
			cityCode = "101210101";
		} else if (cityName.equals("南京")) {
			cityCode = "101190101";
		} else if (cityName.equals("宁波")) {
			cityCode = "101210401";
		} else if (cityName.equals("青岛")) {
			cityCode = "101120201";
		} else if (cityName.equals("上海")) {
			cityCode = "101020100";
		} else if (cityName.equals("深圳")) {
			cityCode = "101280601";
		} else if (cityName.equals("沈阳")) {
			cityCode = "101070101";
		} else if (cityName.equals("石家庄")) {
			cityCode = "101090101";
		} else if (cityName.equals("武汉")) {
			cityCode = "101200101";
		} else if (cityName.equals("长春")) {
			cityCode = "101060101";
		} else if (cityName.equals("长沙")) {
			cityCode = "101250101";
		} else if (cityName.equals("重庆")) {
			cityCode = "101040100";
		} else if (cityName.equals("珠海")) {
			cityCode = "101280701";
		} else if (cityName.equals("广州")) {
			cityCode = "101280101";
		} else if (cityName.equals("成都")) {
			cityCode = "101270101";
		} else if (cityName.equals("中山")) {
			cityCode = "101281701";
		} else if (cityName.equals("东莞")) {
			cityCode = "101281601";
		} else if (cityName.equals("佛山")) {
			cityCode = "101280800";
		} else if (cityName.equals("金华")) {
			cityCode = "101210901";
		} else if (cityName.equals("厦门")) {
			cityCode = "101230201";
		} else if (cityName.equals("苏州")) {
			cityCode = "101190401";
		} else if (cityName.equals("天津")) {
			cityCode = "101030100";
		} else if (cityName.equals("温州")) {
			cityCode = "101210701";
		} else if (cityName.equals("无锡")) {
			cityCode = "101190201";
		}
		return cityCode;
	}

}
