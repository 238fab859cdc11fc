/*
 * Lets the user pick one of four cities for information content and saves the choice only when the
 * confirm button is released. onCreate reads the stored city key "info_setting_city" and shows the
 * check indicator of the matching row. onClick moves the indicator and updates pushCity in memory.
 * onTouch handles the two header buttons: back closes without saving, and confirm writes pushCity
 * to GreenTravelOlApp's shared preferences and returns RESULT_OK to the caller.
 */
package rocket.travel.hmi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

/**
 * 
 * 功  能:	资讯城市设置
 * 
 *
 */
public class InformationCitySettingActivity extends UIActivity implements
		View.OnTouchListener, View.OnClickListener {

	private RelativeLayout city_bj;
	private RelativeLayout city_sz;
	private RelativeLayout city_sh;
	private RelativeLayout city_gz;

	private ImageView butn_bj;
	private ImageView butn_sz;
	private ImageView butn_sh;
	private ImageView butn_gz;

	private ImageButton pushSettingBack;
	private ImageButton pushSettingSet;
	/**
	 * Current selection, kept as a lowercase city key such as "shanghai"; it is written to
	 * preferences only by the confirm button.
	 */
	String pushCity = "beijing";

	String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_setting_layout);

		pushSettingBack = (ImageButton) findViewById(R.id.info_back);
		butn_bj = (ImageView) findViewById(R.id.info_butn_bj);
		butn_sz = (ImageView) findViewById(R.id.info_butn_sz);
		butn_gz = (ImageView) findViewById(R.id.info_butn_gz);
		butn_sh = (ImageView) findViewById(R.id.info_butn_sh);
		city_bj = (RelativeLayout) findViewById(R.id.info_city_bj);
		city_sz = (RelativeLayout) findViewById(R.id.info_city_sz);
		city_gz = (RelativeLayout) findViewById(R.id.info_city_gz);
		city_sh = (RelativeLayout) findViewById(R.id.info_city_sh);
		pushSettingSet = (ImageButton) findViewById(R.id.info_set);

		pushSettingSet.setOnTouchListener(this);

		city_bj.setOnClickListener(this);
		city_sz.setOnClickListener(this);
		city_gz.setOnClickListener(this);
		city_sh.setOnClickListener(this);
		pushSettingBack.setOnTouchListener(this);
		
		// A missing key yields "beijing", so the fallback below applies only when an empty string
		// was stored.
		pushCity = GreenTravelOlApp.sharedPreferences.getString("info_setting_city", "beijing");
		
		// An empty stored value falls back to InformationActivity's current city, so the screen
		// opens on the city already being shown.
		if ("".equals(pushCity) || pushCity == null) {
			pushCity = InformationActivity.city;
		}

		// A value other than the four known keys matches no branch, so no indicator is made
		// visible here.
		if ("beijing".equals(pushCity)) {
			butn_bj.setVisibility(View.VISIBLE);

		} else if ("shanghai".equals(pushCity)) {
			butn_sh.setVisibility(View.VISIBLE);

		} else if ("guangzhou".equals(pushCity)) {
			butn_gz.setVisibility(View.VISIBLE);

		} else if ("shenzhen".equals(pushCity)) {
			butn_sz.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// The first resume follows onCreate, so it reports the loaded city, not a later click.
		StatisticsTool.onResume("107102", pushCity);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		// Each case shows exactly one indicator and hides the other three, keeping the marks in
		// step with pushCity.
		switch (v.getId()) {
		case R.id.info_city_bj:
			butn_bj.setVisibility(View.VISIBLE);
			butn_sz.setVisibility(View.GONE);
			butn_gz.setVisibility(View.GONE);
			butn_sh.setVisibility(View.GONE);
			pushCity = "beijing";
			break;
		case R.id.info_city_sh:
			butn_bj.setVisibility(View.GONE);
			butn_sz.setVisibility(View.GONE);
			butn_gz.setVisibility(View.GONE);
			butn_sh.setVisibility(View.VISIBLE);
			pushCity = "shanghai";
			break;
		case R.id.info_city_gz:
			butn_bj.setVisibility(View.GONE);
			butn_sz.setVisibility(View.GONE);
			butn_gz.setVisibility(View.VISIBLE);
			butn_sh.setVisibility(View.GONE);
			pushCity = "guangzhou";
			break;
		case R.id.info_city_sz:
			butn_bj.setVisibility(View.GONE);
			butn_sz.setVisibility(View.VISIBLE);
			butn_gz.setVisibility(View.GONE);
			butn_sh.setVisibility(View.GONE);
			pushCity = "shenzhen";
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		// Both buttons swap to a pressed image on press and restore it on release, acting only on
		// release.
		if (v.getId() == R.id.info_back) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.icon_web_back);
				finish();
				break;
			}

		} else if (v.getId() == R.id.info_set) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.refactor_complete_h);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.refactor_complete);
				// commit writes synchronously before setResult and finish, so the caller can read
				// the new city as soon as it gets RESULT_OK.
				SharedPreferences.Editor share = GreenTravelOlApp.sharedPreferences
						.edit();
				share.putString("info_setting_city", pushCity);
				share.commit();
				setResult(RESULT_OK);
				finish();
				break;

			}

		}

		// Returning false lets the button's own touch handling run. Because ImageButton is
		// clickable, it keeps the gesture, so ACTION_UP still reaches this listener.
		return false;
	}

}
