/*
 * Shows a bundled help page in a WebView with a back button, and releases the WebView when the
 * activity is destroyed.
 */
package rocket.travel.hmi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import rocket.travel.hmi.base.UIActivity;

/**
 * 交通指数帮助页，显示assets/index_help.html
 */
public class IndexHelpActivity extends UIActivity {
	/**
	 * Kept as a field so that onDestroy can reach it.
	 */
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refactor_index_help_layout);
		ImageButton helpBack = (ImageButton) findViewById(R.id.refactor_index_help_back);
		helpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.refactor_index_help_webview);
		webView.loadUrl("file:///android_asset/index_help.html");
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the superclass teardown so its resources are released
		// together with the activity.
		webView.destroy();
		super.onDestroy();
	}
}
