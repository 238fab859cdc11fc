/*
 * Shows every city from InitialCityAndRoute in a list whose rows each hold up to four city cells,
 * and opens TransformListActivity for the city the user taps. onCreate parses the shared city list
 * if it is still empty, groups it into the city field, and attaches ViewAdpter, which reads city
 * to build one list row per group. Each visible cell gets an OwnOnclickListener carrying that
 * city's ID, and a tap ends this activity after starting the next one. A touch on the back button
 * also finishes the activity.
 */
package rocket.travel.hmi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavia.prase.City;
import com.vallavia.prase.InitialCityAndRoute;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class TransfromCityActivity extends UIActivity implements
		View.OnTouchListener, AdapterView.OnItemSelectedListener {
	ListView list;
	ImageButton back;
	/**
	 * Each inner list is one list row of one to four cities, in the order of
	 * InitialCityAndRoute.cityList; ViewAdpter reads it directly for its count and rows.
	 */
	public List<List<CityItem>> city = new ArrayList<List<CityItem>>();
	private ViewAdpter viewAdapter = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The shared static list is parsed only when it is missing or empty, so the loop below has
		// cities to read.
		if (InitialCityAndRoute.cityList == null
				|| InitialCityAndRoute.cityList.size() == 0) {
			InitialCityAndRoute ini = new InitialCityAndRoute();
			ini.praseCityList(this);
		}
		// Grouping runs only while city is empty, so rows are not appended a second time.
		if (city.size() <= 0) {
			int cityCnt = InitialCityAndRoute.getCityCount();
			City cityInfo = new City();
			List<CityItem> cityList = new ArrayList<CityItem>();
			// group the cities into rows of four
			for (int i = 0; i < cityCnt; i++) {
				cityInfo = InitialCityAndRoute.cityList.get(i);
				CityItem item = new CityItem();

				item.city_id = cityInfo.getCityID();
				item.city = cityInfo.getCityName();
				// A full group is stored before the next city is added, so 10 cities become rows
				// of 4, 4 and 2.
				if (cityList.size() == 4) {
					city.add(cityList);
					cityList = new ArrayList<CityItem>();
				}
				cityList.add(item);
				Log.v("time", "cityInfo.getCityID() :" + cityInfo.getCityID()
						+ "cityInfo.getCityName():" + cityInfo.getCityName());
			}
			// Adds the last, possibly partial, group; with zero cities this adds one empty row
			// whose four cells all stay hidden.
			city.add(cityList);
		}

		// 显示tillte并设置内容和返回按钮
		setContentView(R.layout.transfrom_city_layout);

		list = (ListView) findViewById(R.id.transfrom_city_list);
		back = (ImageButton) findViewById(R.id.transfrom_city_back);

		viewAdapter = new ViewAdpter(this);
		list.setAdapter(viewAdapter);
		list.setOnItemSelectedListener(this);

		back.setOnTouchListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Clears any kept selection and forces the list to rebuild its rows when the activity
		// comes back.
		viewAdapter.selectedIndex = -1;
		viewAdapter.notifyDataSetInvalidated();
		StatisticsTool.onResume("102103", "");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsTool.onPause();
		super.onPause();
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps the back button image while pressed and finishes on release; returning false
		// leaves the touch event unconsumed.
		if (v.getId() == R.id.transfrom_city_back) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.icon_web_back);
				this.finish();
				break;
			}
		}
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from a started activity refreshes the rows.
		if (resultCode == Activity.RESULT_OK) {
			viewAdapter.selectedIndex = -1;
			viewAdapter.notifyDataSetInvalidated();
			viewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Turns each group in city into one row with four fixed slots, showing only as many slots as
	 * the group has cities.
	 */
	private class ViewAdpter extends BaseAdapter {

		private Context context;
		private int selectedIndex = -1;

		public ViewAdpter(Context context) {
			this.context = context;
		}

		public int getCount() {

			return city.size();
		}

		public Object getItem(int position) {
			return city.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			List<CityItem> cityList = new ArrayList<CityItem>();
			cityList = city.get(position);
			ViewHolder holder;
			// Inflates and caches the row's views only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {

				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(inflater);
				convertView = (LinearLayout) li.inflate(
						R.layout.transfrom_city_adpter_layout, null);
				holder = new ViewHolder();
				holder.view1 = (TextView) convertView.findViewById(R.id.city_1);
				holder.view2 = (TextView) convertView.findViewById(R.id.city_2);
				holder.view3 = (TextView) convertView.findViewById(R.id.city_3);
				holder.view4 = (TextView) convertView.findViewById(R.id.city_4);

				holder.layout1 = (RelativeLayout) convertView
						.findViewById(R.id.layout_1);
				holder.layout2 = (RelativeLayout) convertView
						.findViewById(R.id.layout_2);
				holder.layout3 = (RelativeLayout) convertView
						.findViewById(R.id.layout_3);
				holder.layout4 = (RelativeLayout) convertView
						.findViewById(R.id.layout_4);

				holder.img1 = (ImageView) convertView
						.findViewById(R.id.city_1_view);
				holder.img2 = (ImageView) convertView
						.findViewById(R.id.city_2_view);
				holder.img3 = (ImageView) convertView
						.findViewById(R.id.city_3_view);
				holder.img4 = (ImageView) convertView
						.findViewById(R.id.city_4_view);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// bind on every call so recycled rows open the city they now show
			for (int i = 0; i < cityList.size(); i++) {
				switch (i) {
				case 0:
					OwnOnclickListener listener1 = new OwnOnclickListener(
							cityList.get(0).city_id);
					holder.view1.setOnClickListener(listener1);
					break;
				case 1:
					OwnOnclickListener listener2 = new OwnOnclickListener(
							cityList.get(1).city_id);
					holder.view2.setOnClickListener(listener2);
					break;
				case 2:
					OwnOnclickListener listener3 = new OwnOnclickListener(
							cityList.get(2).city_id);
					holder.view3.setOnClickListener(listener3);
					break;
				case 3:
					OwnOnclickListener listener4 = new OwnOnclickListener(
							cityList.get(3).city_id);
					holder.view4.setOnClickListener(listener4);
					break;
				}
			}

			// All four cells are hidden first because a recycled row may have shown four cities
			// while this group has fewer, for example the 2-city last row.
			holder.layout1.setVisibility(View.INVISIBLE);
			holder.layout2.setVisibility(View.INVISIBLE);
			holder.layout3.setVisibility(View.INVISIBLE);
			holder.layout4.setVisibility(View.INVISIBLE);
			for (int i = 0; i < cityList.size(); i++) {
				if (i == 0) {
					holder.view1.setText(cityList.get(i).city);
					// Resets the white background, since a click sets panel_bg_color on the text
					// view and recycled rows would otherwise keep it.
					holder.view1.setBackgroundResource(R.color.white);
					holder.layout1.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					holder.view2.setText(cityList.get(i).city);
					holder.view2.setBackgroundResource(R.color.white);
					holder.layout2.setVisibility(View.VISIBLE);
				} else if (i == 2) {
					holder.view3.setText(cityList.get(i).city);
					holder.layout3.setVisibility(View.VISIBLE);
					holder.view3.setBackgroundResource(R.color.white);
				} else if (i == 3) {
					holder.view4.setText(cityList.get(i).city);
					holder.layout4.setVisibility(View.VISIBLE);
					holder.view4.setBackgroundResource(R.color.white);
				}
			}

			return convertView;

		}

		public void setSelectItem(int selectItem) {
			this.selectedIndex = selectItem;
		}

		private class ViewHolder {
			public TextView view1;
			public TextView view2;
			public TextView view3;
			public TextView view4;
			public ImageView img1;
			public ImageView img2;
			public ImageView img3;
			public ImageView img4;
			public RelativeLayout layout1;
			public RelativeLayout layout2;
			public RelativeLayout layout3;
			public RelativeLayout layout4;

		}
	}

	/**
	 * Holds the city ID fixed at bind time, so the click opens that city even after the row is
	 * reused.
	 */
	private class OwnOnclickListener implements View.OnClickListener {
		int cityCode;

		public OwnOnclickListener(int cityCode) {
			this.cityCode = cityCode;
		}

		@Override
		public void onClick(View v) {
			v.setBackgroundResource(R.color.panel_bg_color);
			Bundle bun = new Bundle();
			// TransformListActivity receives the ID under the key "cityCode".
			bun.putInt("cityCode", cityCode);
			Intent inte = new Intent();
			inte.setClass(TransfromCityActivity.this,
					TransformListActivity.class);
			inte.putExtras(bun);
			TransfromCityActivity.this.startActivity(inte);
			// Finishing here removes this screen from the back stack, so going back from the city
			// list does not return to it.
			TransfromCityActivity.this.finish();

		}

	}

	/**
	 * One city cell's data: the shown name and the ID sent on click.
	 */
	public class CityItem {

		String city;
		int city_id;
	}

}
