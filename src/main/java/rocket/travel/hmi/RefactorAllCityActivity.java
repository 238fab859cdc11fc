/*
 * Offers a fixed list of cities, minus those already in the static
 * TrafficCitySettingActivity.cityList, for the user to add. Tapping a row toggles its name in
 * selectedData and redraws the list, so each row's check mark follows that list. Releasing the OK
 * button appends the selections to the shared static list, sets RESULT_OK and finishes.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class RefactorAllCityActivity extends UIActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	ListView listview;
	ImageButton button_add;
	private ViewAdpter adpter = null;
	private List<String> listData = new ArrayList<String>();
	/**
	 * Holds the toggled city names in tap order; it is the sole source of the check marks and of
	 * what gets committed.
	 */
	private List<String> selectedData = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.refactor_all_city_layout);
		button_add = (ImageButton) findViewById(R.id.refactor_all_city_button_ok);
		button_add.setOnTouchListener(this);
		listview = (ListView) findViewById(R.id.refactor_listview_all_city);
		listview.setOnItemSelectedListener(this);
		listview.setOnItemClickListener(this);
		List<String> array = getallCityList();
		// Removing the already configured cities means the selection can only add names that are
		// not yet in the shared list.
		array.removeAll(TrafficCitySettingActivity.cityList);
		listData = array;
		adpter = new ViewAdpter(this, listData);
		listview.setAdapter(adpter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsTool.onResume("108103", "");
	}

	/**
	 * Pressing the OK button switches it to the highlighted background, and releasing it restores
	 * the background and commits. Returning false leaves the event to any other handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.refactor_all_city_button_ok:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				button_add.setBackgroundResource(R.drawable.refactor_complete_h);
				return false;
			case MotionEvent.ACTION_UP:
				button_add.setBackgroundResource(R.drawable.refactor_complete);
				// Appends in tap order without checking for duplicates; the list shown was
				// filtered against cityList when the screen was created.
				TrafficCitySettingActivity.cityList.addAll(selectedData);
				setResult(RESULT_OK);
				finish();
				return false;
			}
			break;
		}

		return false;
	}

	List<String> getallCityList() {
		List<String> list = new ArrayList<String>();
		list.add("北京");
		list.add("福州");
		list.add("杭州");
		list.add("南京");
		list.add("宁波");
		list.add("青岛");
		list.add("上海");
		list.add("深圳");
		list.add("沈阳");
		list.add("石家庄");
		list.add("武汉");
		list.add("长春");
		list.add("长沙");
		list.add("重庆");
		list.add("珠海");
		list.add("广州");
		list.add("成都");
		list.add("中山");
		list.add("东莞");
		list.add("佛山");
		list.add("金华");
		list.add("厦门");
		list.add("苏州");
		list.add("天津");
		list.add("温州");
		list.add("无锡");
		return list;
	}

	public void onItemSelected(AdapterView<?> arg0, View view, int position,
			long id) {

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the same row twice adds its name and then removes it.
		if (selectedData.contains(listData.get(position))) {
			selectedData.remove(listData.get(position));
		} else {
			selectedData.add(listData.get(position));
		}
		adpter.setSelectItem(position);
		// Redrawing reruns getView, which reads selectedData to show or hide each check mark.
		adpter.notifyDataSetChanged();
	}

	private class ViewAdpter extends BaseAdapter {
		@SuppressWarnings("unused")
		private int selectedIndex = -1;
		private Context context;
		private List<String> list;

		public ViewAdpter(Context c, List<String> list2) {
			this.context = c;
			this.list = list2;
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

		private class ViewHolder {
			public TextView AreanName;
			public ImageView indexsel;
		}

		public View getView(int position, View convertView,
				android.view.ViewGroup parent) {
			ViewHolder holer;
			if (convertView == null) {
				LayoutInflater Inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = (RelativeLayout) Inflater.inflate(
						R.layout.more_city_setting_adapter, null);
				holer = new ViewHolder();
				holer.indexsel = (ImageView) convertView
						.findViewById(R.id.iv_current_city);
				holer.AreanName = (TextView) convertView
						.findViewById(R.id.tv_city_name);

				convertView.setTag(holer);

			} else {
				holer = (ViewHolder) convertView.getTag();

			}
			holer.AreanName.setText(list.get(position));
			// Visibility depends on membership in selectedData, not on selectedIndex.
			if (selectedData.contains(list.get(position))) {
				holer.indexsel.setVisibility(View.VISIBLE);
			} else {
				holer.indexsel.setVisibility(View.GONE);
			}
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			selectedIndex = selectItem;
		}

	}
}
