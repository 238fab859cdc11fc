/*
 * Shows a local HTML page in a WebView and gives its script an object named inforSetting that
 * opens city settings, supplies the start string and closes the screen. The page is reloaded in
 * each onResume after the stored city is read again, so returning from the settings screen shows
 * the new city. A spinner dialog appears at every load and is dismissed by onPageFinished. Links
 * the page follows are handed to other apps. Script alerts appear as toasts, and the other script
 * dialogs are answered without any UI.
 */
package rocket.travel.hmi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class InformationActivity extends UIActivity{
	
	WebView main;
	
	private static final String TAG = "InformationActivity";
	
	RelativeLayout content;
	
	private ProgressDialog mpDialog;

	/**
	 * Static fallback city shared by all instances, used by setInit only when the stored value is
	 * empty.
	 */
	public static String city;
	
	String citys;
	
	/**
	 * Value of the maodian extra, appended to the start string; when the extra is absent it is
	 * null and concatenates as "null".
	 */
	String parms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		citys = GreenTravelOlApp.sharedPreferences.getString("info_setting_city", "beijing");
		setContentView(R.layout.traffic_index_layout_new);
		
		content = (RelativeLayout)findViewById(R.id.traffic_index_content_test);
		
		main = (WebView) findViewById(R.id.index_webview_test);

		parms = getIntent().getStringExtra("maodian");

		WebSettings setting = main.getSettings();
		// 设置
		setting.setSupportZoom(false);

		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		
		setting.setBuiltInZoomControls(false);
		main.setHorizontalScrollBarEnabled(false);// 水平不显示
		main.setHorizontalScrollbarOverlay(false); // 水平不覆盖
		main.setVerticalScrollBarEnabled(false); // 垂直不显示
		main.setVerticalScrollbarOverlay(false); // 垂直不覆盖
		// 设置Web视图
		main.setWebViewClient(new InfromationWebClient());
		main.setWebChromeClient(new HarlanWebChromeClient());

		/*
		 * 增加了一个javaScript的接口，可以被JavaScript脚本调用.
		 */
		main.addJavascriptInterface(new Object() {
			public void setting() {
				Intent inte = new Intent();
				inte.setClass(InformationActivity.this, InformationCitySettingActivity.class);
				InformationActivity.this.startActivity(inte);
			}
			
			public String setInit() {
				// citys is read with a default, so this fallback runs when the stored value is an
				// empty string. Testing "".equals first keeps a null citys from throwing. For
				// example, citys "shanghai" and parms "x" give "shanghai|x".
				if("".equals(citys) || citys == null){
					if(city == null){
						city = "beijing";
					}
					citys = city;
				}
				final String info = citys + "|" + parms;
				Log.v("zc","info is "+info );
				return info;

			}

			public void gotoPrePage() {
				InformationActivity.this.finish();
			}
		}, "inforSetting");
		
	}

	@Override
	protected void onDestroy() {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Read again before loadUrl so setInit returns the city picked on the settings screen.
		citys = GreenTravelOlApp.sharedPreferences.getString("info_setting_city", "beijing");
		main.loadUrl("file:///android_asset/informationIndex.html");
		
		showProgressDialog("正在请求数据.....");
		
		// Only these four city keys are reported; any other value skips the StatisticsTool call.
		if ("beijing".equals(citys)) {
			StatisticsTool.onResume("107101", "北京");
		
		} else if ("shanghai".equals(citys)) {
			StatisticsTool.onResume("107101", "上海");
		
		} else if ("guangzhou".equals(citys)) {
			StatisticsTool.onResume("107101", "广州");
			
		} else if ("shenzhen".equals(citys)) {
			StatisticsTool.onResume("107101", "深圳");
			
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void showProgressDialog(String str) {
		// Closes any dialog still open so only one spinner exists, then shows a new cancelable
		// one.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.setMessage(str);
		mpDialog.show();
	}
	
	public void disMissProgressDialog() {
		// Called from onPageFinished; mpDialog is already set by then, since onResume shows it
		// right after starting the load.
		mpDialog.dismiss();
	}

	// /*---------------------WebViewClient定义 --------------*/
	class InfromationWebClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		// 链接交给系统浏览器打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			Log.d(TAG, "shouldOverrideUrlLoading"); 
			Log.v("index", url);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri CONTENT_URI_BROWSERS = Uri.parse(url);
			intent.setData(CONTENT_URI_BROWSERS);
			InformationActivity.this.startActivity(intent);
			return true;
		}
		// 页面加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			disMissProgressDialog();
		}

	}

	class HarlanWebChromeClient extends WebChromeClient {
		
		/**
		处理webView弹出的各种对话框。
		参数1：webview主体
		参数2：正式的url地址
		参数3：弹出的信息
		参数4：弹出框确定按钮
		**/
		
		//alert(string);形式的使用Toast显示
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Toast mToast = Toast.makeText(InformationActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG);
			mToast.show();
			
			Log.d(TAG, "弹出了提示框");
			Log.d(TAG, message);
			// The page's script waits until the result is confirmed; returning true tells the
			// WebView not to show its own dialog.
			result.confirm();
			// 返回true表示已处理该对话框
			return true;
		}

		
		//confirm(string);直接确认
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			Log.d(TAG, "弹出了确认框");
			// Confirm and before-unload answers are always positive, so page script proceeds as if
			// the user agreed.
			result.confirm();
			return true;
		}

		//prompt(string);直接确认
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			Log.d(TAG, "弹出了输入框");
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			Log.d(TAG, "弹出了离开确认框");
			result.confirm();
			return true;
		}
	}

}
