/*
 * Shows the taxi-index help page, bundled as an HTML asset, in a WebView under a fixed title. The
 * back button swaps its pressed image and closes the screen on release.
 */
package rocket.travel.hmi;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class TaxiIndexHelpActivity extends UIActivity implements
		View.OnTouchListener {
	ImageButton helpBack;
	TextView helpTitle;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_index_help_layout);
		helpBack = (ImageButton) findViewById(R.id.taxi_help_back);
		helpTitle = (TextView) findViewById(R.id.taxi_help_title);
		helpBack.setOnTouchListener(this);

		webView = (WebView) findViewById(R.id.webview);
		helpTitle.setText("打车指数帮助");

		WebSettings webSettings = webView.getSettings();
		// The help page is a local file, so the WebView is told not to store passwords or form
		// data.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webView.loadUrl("file:///android_asset/taxi_index_help.html");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.taxi_help_back:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			// Releasing restores the normal image before the screen closes.
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.icon_web_back);
				finish();
				break;
			}
		}
		// Returning false leaves the event to the button's own handling.
		return false;
	}

	@Override
	public void onResume() {

		// Uses a fixed page id string, paired with StatisticsTool.onPause.
		StatisticsTool.onResume("104102", "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Destroys the WebView so its resources are released before the activity goes away.
		webView.destroy();
		super.onDestroy();
	}

}
