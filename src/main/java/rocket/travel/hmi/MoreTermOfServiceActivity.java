/*
 * Shows the terms of service from a bundled asset in a WebView and closes when the confirm button
 * is released. When the static mNeedOpenMain is true the screen sets RESULT_OK before finishing,
 * so a caller that started it for a result can tell the user confirmed; otherwise the result stays
 * at the Activity default, RESULT_CANCELED.
 */
package rocket.travel.hmi;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class MoreTermOfServiceActivity extends UIActivity implements
		View.OnTouchListener {
	WebView webview;
	ImageButton ok;

	/** 为 true 时，点击确定后返回 RESULT_OK. */
	public static boolean mNeedOpenMain = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_term_of_service_layout);
		ok = (ImageButton) findViewById(R.id.more_term_of_service_ok);
		ok.setOnTouchListener(this);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webview.loadUrl("file:///android_asset/term_of_service.html");
	}

	/**
	 * Returns true so this listener consumes every event: pressed image on ACTION_DOWN, normal
	 * image and close on ACTION_UP.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (view.getId()) {
		case R.id.more_term_of_service_ok:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.refactor_complete_h);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.drawable.refactor_complete);
				// The flag is static, so a value set by one caller holds for every later instance
				// until it is changed.
				if (mNeedOpenMain) {
					setResult(RESULT_OK);
				}
				this.finish();
				break;
			}
		}
		return true;
	}

	public void onResume() {
		StatisticsTool.onResume("902105", "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
