/*
 * Shows the carpool terms page from a bundled asset in a WebView and closes when the confirm
 * button is released. The button shows a pressed image on ACTION_DOWN and restores it on ACTION_UP
 * before finish; onTouch returns true, so the listener consumes every event it receives.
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

public class MoreShareCarServiceActivity extends UIActivity implements
View.OnTouchListener{
	WebView webview;
	ImageButton ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_share_car_service_layout);
		ok = (ImageButton)findViewById(R.id.imagebutton_share_car_service);
		ok.setOnTouchListener(this);
		webview = (WebView)findViewById(R.id.webview_share_car_service);
		// Form data and passwords are not saved; JavaScript and zoom are enabled for the asset
		// page.
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webview.loadUrl("file:///android_asset/term_of_service_pinche.html");
	}
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (view.getId()){
		case R.id.imagebutton_share_car_service:
			switch(action){
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.refactor_complete_h);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.drawable.refactor_complete);
				this.finish();
				break;
			}
		}
		return true;
	}
	/**
	 * Two statistics page ids are recorded on each resume, one before the superclass call and one
	 * after the Umeng call.
	 */
	public void onResume() {
		StatisticsTool.onResume("902105","");
		super.onResume();
		MobclickAgent.onResume(this);
		
		StatisticsTool.onResume("902110","");
	}

	public void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
