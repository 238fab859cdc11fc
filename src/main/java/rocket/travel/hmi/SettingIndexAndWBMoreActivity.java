/*
 * Lets the user pick entries from a fixed list in one of two modes, chosen by the static
 * MoreSettingIndexAndWBActivity.TabName. In "WEIBO" mode the user picks several microblog cities
 * or types, saved as a comma-separated string under "weiboSel_" plus the cityName extra. In
 * "INDEX" mode the user picks one area of a city, saved under "selArea". onCreate picks the list
 * from the cityName extra and builds ViewAdpter. The set seleectWeiBo is shared by onCreate,
 * onItemClick, onTouch and the adapter's getView. getView fills that set with every item when
 * nothing was stored, and in INDEX mode it also writes the clicked area.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class SettingIndexAndWBMoreActivity extends UIActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	String cityName = "beijing";
	ImageButton index_back;
	ImageButton index_ok;
	TextView title;
	TextView desc;
	ListView areaListView;
	private ViewAdpter adpter = null;
	SharedPreferences sharedPreferences;
	String seleectWeiBoStr = null;
	Set<String> seleectWeiBo = null;
	List<String> list = new ArrayList<String>();
	/**
	 * Passed as the page id to StatisticsTool.onResume.
	 */
	static String classNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Uses the application's shared preferences, so these keys are shared with every other
		// screen that reads them.
		sharedPreferences = GreenTravelOlApp.sharedPreferences;
		setContentView(R.layout.more_setting_index_more_layout);

		Bundle data = this.getIntent().getExtras();
		// The extra picks the list and is also the key suffix: "city" or "type" in WEIBO mode,
		// "beijing" or "shenzhen" in INDEX mode.
		cityName = data.getString("cityName");
		index_back = (ImageButton) findViewById(R.id.more_setting_index_back);
		index_ok = (ImageButton) findViewById(R.id.more_setting_index_ok);
		areaListView = (ListView) findViewById(R.id.list_city_area);
		title = (TextView) findViewById(R.id.more_setting_index_title);
		desc = (TextView) findViewById(R.id.textView_weibo);

		index_back.setOnTouchListener(this);
		index_ok.setOnTouchListener(this);

		areaListView.setOnItemSelectedListener(this);
		areaListView.setOnItemClickListener(this);

		if ("WEIBO".equals(MoreSettingIndexAndWBActivity.TabName)) {
			// A stored value has the form that onTouch and onItemClick write, for example "北京,
			// 上海". Splitting on "," and trimming each part gives the set {"北京", "上海"}.
			seleectWeiBoStr = sharedPreferences.getString("weiboSel_"
					+ cityName, null);
			// With nothing stored the set stays null here; getView later fills it with every item,
			// so all items start selected.
			if (seleectWeiBoStr != null) {
				seleectWeiBo = new HashSet<String>();
				String[] weiboSel = seleectWeiBoStr.split(",");
				for (String weiboItem : weiboSel) {
					seleectWeiBo.add(weiboItem.trim());
				}
			}
			Log.v("sdk", "进入activity" + seleectWeiBoStr);

			title.setText("交通微博关注设置");
			desc.setVisibility(View.VISIBLE);
			index_back.setVisibility(View.VISIBLE);

			if ("city".equals(cityName)) {
				// Each getter also replaces the activity's list field, so that field holds the
				// same items the adapter shows, and onItemClick indexes it by row position.
				adpter = new ViewAdpter(this, getWeiBoCityList(), cityName);
			} else if ("type".equals(cityName)) {
				adpter = new ViewAdpter(this, getWeiBoTypeList(), cityName);
			}

		} else if ("INDEX".equals(MoreSettingIndexAndWBActivity.TabName)) {
			if ("beijing".equals(cityName)) {
				adpter = new ViewAdpter(this, getBeijingArea(), cityName);
			} else if ("shenzhen".equals(cityName)) {
				adpter = new ViewAdpter(this, getShenzhenArea(), cityName);
			}
		}
		areaListView.setAdapter(adpter);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.more_setting_index_back:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				index_back.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				index_back.setBackgroundResource(R.drawable.icon_web_back);
				finish();
				break;
			}
			break;
		case R.id.more_setting_index_ok:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				index_ok.setBackgroundResource(R.drawable.refactor_complete_h);
				break;
			case MotionEvent.ACTION_UP:
				index_ok.setBackgroundResource(R.drawable.refactor_complete);
				if ("WEIBO".equals(MoreSettingIndexAndWBActivity.TabName)) {
					// Set.toString() gives "[a, b]", and the key carries the cityName, so the
					// "city" and "type" selections are kept apart. The saved order follows HashSet
					// iteration, not list order.
					Log.v("sdk", seleectWeiBo.toString());
					if (seleectWeiBo != null) {
						// Strip the surrounding brackets of Set.toString()
						String selectedWeiBo = seleectWeiBo.toString()
								.substring(1,
										seleectWeiBo.toString().length() - 1);
						editor.putString("weiboSel_" + cityName,
								selectedWeiBo);
						editor.commit();
					}
				}
				finish();
				break;
			}
			break;
		}
		// Returning false lets the button's own touch handling run after this listener.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Every list getter rebuilds the shared list field from scratch and returns it.
	 */
	List<String> getBeijingArea() {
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

	List<String> getShenzhenArea() {
		list = new ArrayList<String>();
		list.add("全市");
		list.add("中心城区");
		list.add("原特区外");
		list.add("市主骨干网");
		list.add("区主干网");
		list.add("福田");
		list.add("罗湖");
		list.add("南山");
		list.add("盐田");
		list.add("宝安");
		list.add("龙岗");
		return list;
	}

	List<String> getWeiBoCityList() {
		list = new ArrayList<String>();
		list.add("北京");
		list.add("上海");
		list.add("广州");
		list.add("深圳");
		return list;
	}

	List<String> getWeiBoTypeList() {
		list = new ArrayList<String>();
		list.add("交通");
		list.add("公安");
		list.add("媒体");
		list.add("气象");
		list.add("铁路");
		list.add("民航");
		list.add("地铁");
		list.add("旅游");
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if ("WEIBO".equals(MoreSettingIndexAndWBActivity.TabName)) {

			// Membership is tested by searching for the item's text inside the set's printed form,
			// not by Set.contains.
			if (seleectWeiBo.toString().indexOf(list.get(position)) > -1) {
				// At least one item must stay selected: removing the only member is refused and a
				// toast is shown instead.
				if (seleectWeiBo.size() == 1) {
					showToast("请至少选择一项！");
				} else {

					seleectWeiBo.remove(list.get(position).trim());
				}
			} else {
				seleectWeiBo.add(list.get(position).trim());
			}

			// The selection is saved on every click, so it is kept even if the user leaves with
			// back instead of OK.
			if (seleectWeiBo != null) {
				String selectedWeiBo = seleectWeiBo.toString().substring(1,
						seleectWeiBo.toString().length() - 1);
				editor.putString("weiboSel_" + cityName, selectedWeiBo);
				editor.commit();
			}

		}
		// Both modes record the clicked row, but only the INDEX branch of getView reads it. The
		// redraw is what stores the INDEX choice.
		adpter.setSelectItem(position);
		adpter.notifyDataSetChanged();
	}

	/**
	 * Draws one row per item and marks which rows are chosen, reading and writing the same
	 * preferences as the activity.
	 */
	private class ViewAdpter extends BaseAdapter {

		private Context context;
		private List<String> list;
		/**
		 * Prefix shown before each area in INDEX rows: "beijing" and "shenzhen" map to their
		 * Chinese names, and any other value is kept as given.
		 */
		private String parm;

		private class ViewHolder {
			public ImageView indexsel;
			public TextView AreanName;
		}

		public void setSelectItem(int selectItem) {
			selectedIndex = selectItem;
		}

		public ViewAdpter(Context context, List<String> list,
				final String parm) {
			this.context = context;
			this.list = list;
			if ("beijing".equals(parm)) {
				this.parm = "北京";
			} else if ("shenzhen".equals(parm)) {
				this.parm = "深圳";
			} else {
				this.parm = parm;
			}
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return this.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * -1 means no row has been clicked on this screen yet, so rows are marked from the stored
		 * "selArea" instead.
		 */
		private int selectedIndex = -1;

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			SharedPreferences.Editor editor = sharedPreferences.edit();

			String selectArea = "";
			if ("INDEX".equals(MoreSettingIndexAndWBActivity.TabName)) {
				selectArea = sharedPreferences.getString("selArea", null);
			}

			if (convertView == null) {
				convertView = (RelativeLayout) ((LayoutInflater) context
						.getSystemService("layout_inflater")).inflate(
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

			if ("INDEX".equals(MoreSettingIndexAndWBActivity.TabName)) {
				// Rows read "<city>-<item>", and two Shenzhen items get an extra word inserted
				// after the dash. The stored value uses the plain item text.
				if("市主骨干网".equals(this.list.get(position))){
					holder.AreanName.setText(parm+"-全"+  this.list.get(position));
				}else if("区主干网".equals(this.list.get(position))){
					holder.AreanName.setText(parm+"-中心城"+  this.list.get(position));
				}else{
					holder.AreanName.setText(parm+"-"+  this.list.get(position));
				}
				
				// First use in Beijing: with nothing stored, row 0 is ticked and saved. With parm
				// "北京" and item "全路网", "北京-全路网" is saved.
				if (selectArea == null && position == 0) {
					if ("北京".equals(parm)) {
						holder.indexsel.setImageResource(R.drawable.icon_ok_black);
						holder.indexsel.setVisibility(View.VISIBLE);
						editor.putString("selArea", parm + "-" + list.get(position));
						editor.commit();
						selectArea = parm + "-" + list.get(position);
					}
				}

				// A row is ticked when its item text occurs in the stored string. For example,
				// stored "深圳-南山" ticks the "南山" row.
				if (selectedIndex < 0 && selectArea != null
						&& selectArea.indexOf(list.get(position).trim()) > -1) {
					holder.indexsel.setImageResource(R.drawable.icon_ok_black);
					holder.indexsel.setVisibility(View.VISIBLE);
				} else if (position == selectedIndex) {
					editor.putString("selArea", parm + "-" + list.get(position));
					editor.commit();
					holder.indexsel.setImageResource(R.drawable.icon_ok_black);
					holder.indexsel.setVisibility(View.VISIBLE);
				} else {
					holder.indexsel.setVisibility(View.GONE);
				}

			} else if ("WEIBO".equals(MoreSettingIndexAndWBActivity.TabName)) {
				holder.AreanName.setText(list.get(position));
				
				// When nothing was stored, every item starts selected, and this set becomes the
				// one onItemClick and onTouch update.
				if (seleectWeiBo == null) {
					seleectWeiBo = new HashSet<String>();
					for (String str : list) {
						seleectWeiBo.add(str.trim());
					}
					holder.indexsel.setVisibility(View.VISIBLE);
				}
				
				// Uses the same substring test on the set's printed form as onItemClick.
				if (seleectWeiBo != null
						&& seleectWeiBo.toString().indexOf(list.get(position)) > -1) {
					holder.indexsel.setVisibility(View.VISIBLE);
				} else{
					holder.indexsel.setVisibility(View.GONE);
				}			
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		// The statistics and analytics resume calls are paired with the pause calls in onPause.
		StatisticsTool.onResume(classNum, "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
