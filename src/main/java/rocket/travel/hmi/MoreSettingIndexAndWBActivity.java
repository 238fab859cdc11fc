/*
 * Settings screen with two modes chosen by the static TabName before launch. In INDEX mode it
 * lists the traffic-index areas of four cities and lets the user tick areas; in WEIBO mode it
 * shows two rows that open SettingIndexAndWBMoreActivity. Ticked areas live in seleectIndex as
 * "city-area" strings: onCreate loads them from the comma-separated preference indexSelectIterm,
 * onItemClick changes them, and saveSelected writes them back when the OK button is released. The
 * city buttons swap in a new ViewAdpter over the list returned by the area methods, which also
 * store that list in the shared field so tap positions index the rows the adapter shows.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

/**
 * 交通指数和微博设置界面
 * 交通指数城市选择最多8个.
 */
public class MoreSettingIndexAndWBActivity extends UIActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	Button button_bj, button_hz, button_sh, button_sz;
	ImageButton setting_back, setting_ok;
	ImageView button_1, button_2;
	RelativeLayout layout_1, layout_2;
	ListView areaListView;

	// 用于设置的TAG
	public static String TabName = "WEIBO";
	// 交通指数区域列表的适配器
	private ViewAdpter adpter = null;
	// 从本地取的设置的参数值列表
	String selectIndexStr = null;
	/**
	 * Starts empty so onItemClick can add to it when no preference is saved; onCreate replaces it
	 * only when a non-empty saved string exists.
	 */
	List<String> seleectIndex = new ArrayList<String>();
	// 当前显示列表的城市名
	String cityName = "北京";
	SharedPreferences sharedPreferences;
	/**
	 * Area list of the city on screen; the area methods reassign it, so positions passed to
	 * onItemClick match the adapter's rows.
	 */
	List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The preferences object comes from a static on the application class and is used again by
		// saveSelected.
		sharedPreferences = GreenTravelOlApp.sharedPreferences;
		super.onCreate(savedInstanceState);
		// A TabName other than INDEX or WEIBO matches neither branch, so no layout is set and no
		// views are bound.
		if ("INDEX".equals(TabName)) {
			selectIndexStr = sharedPreferences.getString("indexSelectIterm",
					null);// 获取默认的选择列表
			if (selectIndexStr != null && !"".equals(selectIndexStr)) {
				seleectIndex = new ArrayList<String>();
				// Entries are stored joined by ", " (see saveSelected), so each split piece is
				// trimmed; e.g. "北京-全路网, 深圳-福田" gives two entries without the leading space.
				String[] indexArr = selectIndexStr.split(",");
				for (String str : indexArr) {
					seleectIndex.add(str.trim());
				}
			}

			setContentView(R.layout.more_setting_index_layout_new);
			button_bj = (Button) findViewById(R.id.btn_bj);
			button_sz = (Button) findViewById(R.id.btn_sz);
			button_hz = (Button) findViewById(R.id.btn_hz);
			button_sh = (Button) findViewById(R.id.btn_sh);
			setting_back = (ImageButton) findViewById(R.id.more_setting_index_back);
			areaListView = (ListView) findViewById(R.id.list_city_area);
			setting_ok = (ImageButton) findViewById(R.id.more_setting_index_ok);
			button_bj.setOnTouchListener(this);
			button_hz.setOnTouchListener(this);
			button_sz.setOnTouchListener(this);
			button_sh.setOnTouchListener(this);
			setting_back.setOnTouchListener(this);
			setting_ok.setOnTouchListener(this);
			areaListView.setOnItemSelectedListener(this);
			areaListView.setOnItemClickListener(this);
			// Beijing is shown first; getBeijingArea also sets the list field, keeping it in step
			// with this adapter.
			adpter = new ViewAdpter(this, getBeijingArea(), cityName);
			areaListView.setAdapter(adpter);

		} else if ("WEIBO".equals(TabName)) {
			setContentView(R.layout.more_setting_weibo_layout);
			layout_1 = (RelativeLayout) findViewById(R.id.weibo_city);
			layout_2 = (RelativeLayout) findViewById(R.id.weibo_type);
			button_1 = (ImageView) findViewById(R.id.button_city);
			button_2 = (ImageView) findViewById(R.id.button_type);
			setting_back = (ImageButton) findViewById(R.id.more_setting_weibo_back);

			button_1.setOnTouchListener(this);
			button_2.setOnTouchListener(this);
			layout_1.setOnTouchListener(this);
			layout_2.setOnTouchListener(this);
			setting_back.setOnTouchListener(this);
		}
	}

	@Override
	protected void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		// The statistics page id depends on the mode; with any other TabName nothing is recorded
		// before the superclass call.
		if ("WEIBO".equals(MoreSettingIndexAndWBActivity.TabName)) {
			StatisticsTool.onResume("105102","");
		}else if("INDEX".equals(MoreSettingIndexAndWBActivity.TabName)){
			StatisticsTool.onResume("103103","");
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Returns false for every view, so the view's own touch handling still runs after this
	 * listener. Back and OK show a pressed image on ACTION_DOWN and act on ACTION_UP.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.more_setting_index_back:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setting_back.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				setting_back.setBackgroundResource(R.drawable.icon_web_back);
				this.finish();
				break;
			default:
				break;
			}
			break;
		case R.id.more_setting_index_ok:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setting_ok.setBackgroundResource(R.drawable.refactor_complete_h);
				break;
			case MotionEvent.ACTION_UP:
				setting_ok.setBackgroundResource(R.drawable.refactor_complete);
				// Selections are written before finish, so the cap of 8 and the stored format come
				// from saveSelected.
				saveSelected();
				this.finish();
				break;
			default:
				break;
			}
			break;
		// The city buttons check no action, so each touch event delivered, down and up alike,
		// rebuilds the adapter and resets the list field for that city.
		case R.id.btn_bj:
			list = getBeijingArea();
			cityName = "北京";
			adpter = new ViewAdpter(MoreSettingIndexAndWBActivity.this,
					list, cityName);
			areaListView.setAdapter(adpter);
			break;
		case R.id.btn_sz:
			list = getShenzhenArea();
			cityName = "深圳";
			adpter = new ViewAdpter(MoreSettingIndexAndWBActivity.this,
					list, cityName);
			areaListView.setAdapter(adpter);
			break;
		case R.id.btn_hz:
			list = getHangZhouArea();
			cityName = "杭州";
			adpter = new ViewAdpter(MoreSettingIndexAndWBActivity.this,
					list, cityName);
			areaListView.setAdapter(adpter);
			break;
		case R.id.btn_sh:
			list = getShangHaiArea();
			cityName = "上海";
			adpter = new ViewAdpter(MoreSettingIndexAndWBActivity.this,
					list, cityName);
			areaListView.setAdapter(adpter);
			break;
		case R.id.more_setting_weibo_back:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setting_back.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				setting_back.setBackgroundResource(R.drawable.icon_web_back);
				this.finish();
				break;
			default:
				break;
			}
			break;
		// The weibo rows also ignore the action and open the next screen on whatever touch event
		// arrives, which for a new gesture is ACTION_DOWN. classNum is set as a static before the
		// launch, and the "cityName" extra carries "city" or "type" rather than a city.
		case R.id.weibo_city:
			Intent intentC = new Intent();
			SettingIndexAndWBMoreActivity.classNum="105103";
			Bundle bunC = new Bundle();
			bunC.putString("cityName", "city");
			intentC.putExtras(bunC);
			intentC.setClass(this, SettingIndexAndWBMoreActivity.class);
			startActivity(intentC);
			break;
		case R.id.weibo_type:
			SettingIndexAndWBMoreActivity.classNum="105104";
			Intent intentT = new Intent();
			Bundle bunT = new Bundle();
			bunT.putString("cityName", "type");
			intentT.putExtras(bunT);
			intentT.setClass(this, SettingIndexAndWBMoreActivity.class);
			startActivity(intentT);
			break;
		}
		return false;
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	// 点击保持选中值
	void saveSelected() {
		// Copies at most 8 trimmed entries: once the copy holds 8, the next entry brings a toast
		// and stops the loop, so with 10 selected the first 8 are saved and the last 2 are
		// dropped.
		List<String> seleectIndexList = new ArrayList<String>();
		if (seleectIndex != null) {
			for (String str : seleectIndex) {
				if (seleectIndexList.size() > 7) {
					showToast("最多关注8个交通指数，收藏失败。");
					break;
				}
				Log.v("index", "当前添加的参数是：" + str.trim());
				seleectIndexList.add(str.trim());
			}
		}
		if (seleectIndexList != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			// List.toString() gives "[a, b]"; cutting the first and last characters leaves "a, b",
			// the form onCreate splits on commas. An empty list gives "", which onCreate treats as
			// nothing saved.
			String str = seleectIndexList.toString().substring(1,
					seleectIndexList.toString().length() - 1);

			// The same string goes to both keys; commit writes synchronously before the activity
			// finishes.
			editor.putString("indexSelectIterm", str);
			editor.putString("indexShowIterm", str);
			Log.v("index", "设置参数是：" + str);
			editor.commit();// 提交修改
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Membership is tested by searching the joined text of seleectIndex for the bare area
		// name, while adding and removing use the full "city-area" key; e.g. tapping 福田 under 深圳
		// adds "深圳-福田", and tapping it again finds "福田" and removes "深圳-福田".
		if(seleectIndex.toString().indexOf(list.get(position))>-1){
			// The last remaining entry cannot be removed, so at least one stays selected; no upper
			// limit applies here, as the cap of 8 is applied only on save.
			if (seleectIndex.size() == 1) {
				showToast("只关注一个交通指数了，不能再删除了。");
			} else {
				seleectIndex.remove(cityName + "-" + list.get(position).trim());
			}
		}else{
			Log.v("index", "当前参数是：" + cityName + "-" + list.get(position).trim());
			seleectIndex.add(cityName + "-" + list.get(position).trim());
		}
		Log.v("index", "当前参数列表是：" + seleectIndex.toString());
		// notifyDataSetChanged makes getView redraw every row's tick from seleectIndex.
		adpter.setSelectItem(position);
		adpter.notifyDataSetChanged();
	}

	/**
	 * Adapter over one city's area names; parm is the city prefix shown before each name.
	 */
	private class ViewAdpter extends BaseAdapter {
		private Context context;
		private List<String> list;
		private String parm;
		private int selectedIndex = -1;

		public ViewAdpter(Context context, List<String> list, String parm) {
			this.context = context;
			this.list = list;
			// The keys beijing and shenzhen map to Chinese names; any other value, including the
			// Chinese names this activity passes, is used as given.
			if ("beijing".equals(parm)) {
				this.parm = "北京";
			} else if ("shenzhen".equals(parm)) {
				this.parm = "深圳";
			} else {
				this.parm = parm;
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag, while a reused row takes its holder from the tag.
			if (convertView == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = null;
				li = (LayoutInflater) context.getSystemService(inflater);
				convertView = (RelativeLayout) li.inflate(
						R.layout.more_city_setting_adapter, null);
				holder = new ViewHolder();
				holder.indexsel = (ImageView) convertView
						.findViewById(R.id.iv_current_city);
				holder.AreanName = (TextView) convertView
						.findViewById(R.id.tv_city_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text and tick are set only in INDEX mode; in other modes a recycled row keeps
			// whatever it showed before.
			if ("INDEX".equals(MoreSettingIndexAndWBActivity.TabName)) {
				// Extra words go into the label only: 市主骨干网 under 深圳 shows as "深圳-全市主骨干网", while
				// the stored key stays "深圳-市主骨干网".
				if ("市主骨干网".equals(list.get(position))) {
					holder.AreanName.setText(parm + "-全"
							+ (String) list.get(position));
				} else if ("区主干网".equals(list.get(position))) {
					holder.AreanName.setText(parm + "-中心城"
							+ (String) list.get(position));
				} else {
					holder.AreanName.setText(parm + "-"
							+ (String) list.get(position));
				}
				// The tick uses the same substring test as onItemClick, so a row looks ticked
				// whenever its name appears anywhere in the joined selection text.
				if(seleectIndex != null && seleectIndex.toString().indexOf(list.get(position))>-1){
					holder.indexsel.setVisibility(View.VISIBLE);
				}else{
					holder.indexsel.setVisibility(View.GONE);
				}

			}
			return convertView;
		}

		/** 设置选中项 */
		public void setSelectItem(int selectItem) {
			selectedIndex = selectItem;
		}

		private class ViewHolder {
			public TextView AreanName;
			public ImageView indexsel;
		}
	}

	// 北京切换到地区列表显示
	List<String> getBeijingArea() {
		// Each area method builds a fresh list, stores it in the activity's list field and returns
		// it.
		list = new ArrayList<String>();
		list.add("全路网");
		list.add("二环内");
		list.add("二环至三环");
		list.add("三环至四环");
		list.add("四环至五环");
		list.add("西城区");
		list.add("海淀区");
		list.add("朝阳区");
		list.add("丰台区");
		list.add("石景山区");
		return list;
	}

	// 深圳像切换到地区列表显示
	List<String> getShenzhenArea() {
		list = new ArrayList<String>();
		list.add("全市");
		list.add("中心城区");
		list.add("原特区外");
		list.add("市主骨干网");
		list.add("福田");
		list.add("罗湖");
		list.add("南山");
		list.add("盐田");
		list.add("宝安");
		list.add("龙岗");
		return list;
	}

	// 杭州切换到地区列表显示
	List<String> getHangZhouArea() {
		list = new ArrayList<String>();
		list.add("核心区");
		list.add("城西片区");
		list.add("城北片区");
		list.add("城东片区");
		list.add("城南片区");
		list.add("西湖风景区");
		return list;
	}

	// 上海切换到地区列表显示
	List<String> getShangHaiArea() {
		list = new ArrayList<String>();
		list.add("总路网(快速路)");
		list.add("共和~蕴川(南北东侧)");
		list.add("济阳~仙霞(中环内侧)");
		list.add("仙霞~济阳(中环外侧)");
		list.add("共和~延西(内环外侧)");
		list.add("鲁班~共和(南北东侧)");
		list.add("鲁班~济阳(南北西侧)");
		list.add("蕴川~共和(南北西侧)");
		list.add("共和~仙霞(中环外侧)");
		list.add("杨浦~鲁班(内环内侧)");
		list.add("申江~济阳(中环内侧)");
		list.add("逸仙西侧");
		list.add("沪闵东侧");
		list.add("军工~共和(中环外侧)");
		list.add("延西~鲁班(内环外侧)");
		list.add("共和~军工(中环内侧)");
		list.add("延安北侧");
		list.add("济阳~申江(中环外侧)");
		list.add("济阳~鲁班(南北东侧)");
		list.add("逸仙东侧");
		list.add("沪闵西侧");
		list.add("共和~杨浦(内环内侧)");
		list.add("仙霞~共和(中环内侧)");
		list.add("杨浦~共和(内环外侧)");
		list.add("延安南侧");
		list.add("鲁班~杨浦(内环外侧)");
		list.add("共和~鲁班(南北西侧)");
		list.add("总路网(地面道路)");
		list.add("城隍庙");
		list.add("静安寺");
		list.add("中山公园");
		list.add("上海南站");
		list.add("打浦桥");
		list.add("大柏树");
		list.add("五角场");
		list.add("老北站");
		list.add("徐家汇");
		list.add("上海火车站");
		list.add("金桥");
		list.add("沪太");
		list.add("瑞金医院");
		list.add("南京路商圈");
		list.add("新华医院");
		list.add("陆家嘴");
		list.add("人民广场");
		list.add("虹口足球场");
		list.add("上海西站");
		list.add("新天地");
		return list;
	}

}
