/*
 * Lets the user turn push notifications on or off and pick one of four cities, with changes held
 * only in fields until the set button is released. onCreate reads isPush and push_setting_city
 * from the app's shared preferences and uses them to set the switch image, show or hide the city
 * list and mark the stored city. The toggle listener flips isPush, and the city clicks move the
 * single check mark and set pushCity. Only a released touch on the set button writes both values
 * back, so leaving through the back button keeps the old saved settings.
 */
package rocket.travel.hmi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

/**
 * 推送设置
 */
public class MorePushSettingActivity extends UIActivity implements View.OnTouchListener, View.OnClickListener{
	private RelativeLayout city_bj, city_sz, city_gz, city_sh;
	private ToggleButton pushSetting;
	private LinearLayout setCity;
	private ImageButton pushSettingBack, pushSettingSet;
	private ImageView butn_bj, butn_sz, butn_gz, butn_sh;
	private ProgressDialog mpDialog;
	String code;
	/**
	 * Working copies of the two saved settings: they change on every tap but reach shared
	 * preferences only in onTouch; the initial values match the defaults read in onCreate.
	 */
	boolean isPush = true;
	String pushCity = "beijing";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_push_setting_layout);
		pushSettingBack = (ImageButton) this.findViewById(R.id.more_setting_push_back);
		butn_bj = (ImageView) findViewById(R.id.push_butn_bj);
		butn_sz = (ImageView) findViewById(R.id.push_butn_sz);
		butn_gz = (ImageView) findViewById(R.id.push_butn_gz);
		butn_sh = (ImageView) findViewById(R.id.push_butn_sh);
		city_bj = (RelativeLayout) findViewById(R.id.push_city_bj);
		city_sz = (RelativeLayout) findViewById(R.id.push_city_sz);
		city_gz = (RelativeLayout) findViewById(R.id.push_city_gz);
		city_sh = (RelativeLayout) findViewById(R.id.push_city_sh);
		pushSetting = (ToggleButton) findViewById(R.id.togglebutton_push);
		pushSettingSet = (ImageButton) findViewById(R.id.more_setting_push_set);
		setCity = (LinearLayout) findViewById(R.id.push_city);
		// 监听点击事件
		pushSettingSet.setOnTouchListener(this);
		city_bj.setOnClickListener(this);
		city_sz.setOnClickListener(this);
		city_gz.setOnClickListener(this);
		city_sh.setOnClickListener(this);
		pushSettingBack.setOnTouchListener(this);
		// 默认选择
		isPush = GreenTravelOlApp.sharedPreferences.getBoolean("isPush", true);
		// A stored city that matches none of the four names skips every branch below, so each
		// check mark keeps its layout visibility.
		pushCity = GreenTravelOlApp.sharedPreferences.getString("push_setting_city", "beijing");
		// 判断推送按钮是否被选中，并显示
		pushSetting.setBackgroundResource(isPush ? R.drawable.switch_on : R.drawable.switch_off);
		setCity.setVisibility(isPush ? View.VISIBLE : View.GONE);
		// Flips isPush on each check change instead of reading isChecked, then redraws the switch
		// image and city list from the field; e.g. isPush true becomes false, shows switch_off and
		// hides the city list.
		pushSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isPush){
					isPush = false;
					pushSetting.setBackgroundResource(R.drawable.switch_off);
				}else{
					isPush = true;
					pushSetting.setBackgroundResource(R.drawable.switch_on);
				}
				setCity.setVisibility(isPush ? View.VISIBLE : View.GONE);

			}
		});
		// 默认选择城市
		if("beijing".equals(pushCity)){
			butn_bj.setVisibility(View.VISIBLE);
		}else if("shanghai".equals(pushCity)){
			butn_sh.setVisibility(View.VISIBLE);
		}else if("guangzhou".equals(pushCity)){
			butn_gz.setVisibility(View.VISIBLE);
		}else if("shenzhen".equals(pushCity)){
			butn_sz.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 统计
		StatisticsTool.onPause();
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(MorePushSettingActivity.this);
	}

	@Override
	protected void onResume() {
		// 统计
		StatisticsTool.onResume("902103", "");
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(MorePushSettingActivity.this);
	}

	@Override
	public void onClick(View v) {
		GreenTravelOlApp.sharedPreferences.edit();
		// Each case shows one check image and hides the other three, so exactly one city stays
		// marked, and records the city key that the set button later saves.
		switch (v.getId()) {
		case R.id.push_city_bj:
			butn_bj.setVisibility(View.VISIBLE);
			butn_sz.setVisibility(View.GONE);
			butn_gz.setVisibility(View.GONE);
			butn_sh.setVisibility(View.GONE);
			pushCity = "beijing";
			break;
		case R.id.push_city_sh:
			butn_bj.setVisibility(View.GONE);
			butn_sz.setVisibility(View.GONE);
			butn_gz.setVisibility(View.GONE);
			butn_sh.setVisibility(View.VISIBLE);
			pushCity = "shanghai";
			break;
		case R.id.push_city_gz:
			butn_bj.setVisibility(View.GONE);
			butn_sz.setVisibility(View.GONE);
			butn_gz.setVisibility(View.VISIBLE);
			butn_sh.setVisibility(View.GONE);
			pushCity = "guangzhou";
			break;
		case R.id.push_city_sz:
			butn_bj.setVisibility(View.GONE);
			butn_sz.setVisibility(View.VISIBLE);
			butn_gz.setVisibility(View.GONE);
			butn_sh.setVisibility(View.GONE);
			pushCity = "shenzhen";
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// 按钮
		if (v.getId() == R.id.more_setting_push_back) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.icon_web_back);
				finish();
				break;
			}
		} else if (v.getId() == R.id.more_setting_push_set && action == MotionEvent.ACTION_UP) {
			GreenTravelOlApp.sharedPreferences.edit().putBoolean("isPush", isPush).putString("push_setting_city", pushCity).commit();
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
