/*
 * Lets the user review, remove and reorder nothing but the list of saved traffic-index entries,
 * then writes the list back to shared preferences when the confirm button is released. onResume
 * reads a comma-separated string under the key "indexFavNew2" into the static list indexSel and
 * rebuilds the list view over it. A tap on a row marks it selected so its delete button can
 * appear, and that button's touches come back to onTouch, which removes the entry. The add button
 * opens IndexCityActivity, and the confirm button joins indexSel back into one string, saves it,
 * raises Main.isInitLayout and finishes.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class TrafficIndexFavoritesActivity extends UIActivity implements
		View.OnTouchListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Public and static, so it is reachable from other classes; it is rebuilt from preferences on
	 * every resume, so anything in it that was not saved is lost then.
	 */
	public static List<String> indexSel = null;
	IndexViewAdapter dapt;
	ImageButton favore_ok, favore_add;
	ListView list_view;
	String selectIndexStr = "";
	SharedPreferences sharedPreferences;
	boolean mIsIndexChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cached before anything else because onResume reads the favourites string from this
		// object.
		sharedPreferences = GreenTravelOlApp.sharedPreferences;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_index_favorites_layout);
	}

	void initLayout() {
		favore_ok = (ImageButton) findViewById(R.id.index_favorites_ok);
		favore_add = (ImageButton) findViewById(R.id.index_favorites_add);
		list_view = (ListView) findViewById(R.id.MyListView);
		favore_ok.setOnTouchListener(this);
		favore_add.setOnTouchListener(this);
		list_view.setOnItemClickListener(this);
		list_view.setOnItemSelectedListener(this);
		dapt = new IndexViewAdapter(this);
		list_view.setAdapter(dapt);

	}

	@Override
	protected void onPause() {
		StatisticsTool.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// When no value is stored yet, the single built-in entry is used, so the list always
		// starts with at least one item.
		selectIndexStr = sharedPreferences
				.getString("indexFavNew2", "北京-110000-市中心-110098-2-市中心");

		indexSel = new ArrayList<String>();
		// split always returns at least one element, so indexSel is never empty after loading;
		// each piece is trimmed, so "a, b" becomes "a" and "b".
		String[] indexArr = selectIndexStr.split(",");
		for (String indexItem : indexArr) {
			indexSel.add(indexItem.trim());
		}
		
		// Called on every resume, not in onCreate, so each return from the add screen gets a fresh
		// adapter over the newly loaded list.
		initLayout();
		StatisticsTool.onResume("103102", "");
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.index_favorites_ok:
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				favore_ok.setBackgroundResource(R.drawable.refactor_complete_h);
			}
				break;
			case MotionEvent.ACTION_UP: {
				favore_ok.setBackgroundResource(R.drawable.refactor_complete);
				// Rebuilds the comma-joined form, e.g. ["a","b","c"] gives "a,b,c"; get(0) is safe
				// because loading and deletion both keep at least one entry.
				String stringToSave = indexSel.get(0);
				for (int i = 1; i < indexSel.size(); i++) {
					stringToSave += "," + indexSel.get(i);
				}
				SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences.edit();
				editor.putString("indexFavNew2", stringToSave);
				// commit writes synchronously, so the value is stored before finish() runs.
				editor.commit();
				Log.v("zc", "indexSel is " + indexSel.toString());
				Main.isInitLayout = true;
				finish();
			}
				break;
			}
			break;
		case R.id.index_favorites_add:
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				favore_add.setBackgroundResource(R.drawable.refactor_add_h);
			}
				break;
			case MotionEvent.ACTION_UP: {
				favore_add.setBackgroundResource(R.drawable.refactor_add);
				Intent intent = new Intent();
				intent.setClass(TrafficIndexFavoritesActivity.this,
						IndexCityActivity.class);
				startActivity(intent);
			}
				break;
			}
			break;
		// The delete button of the selected row routes here; the size check keeps the last
		// remaining entry from being removed.
		case R.id.btn_del:
			if (indexSel.size() > 1) {
				indexSel.remove(dapt.selectedIndex);
				dapt.notifyDataSetInvalidated();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own handling of the touch
		// still runs.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dapt.setSelectItem(position);
		dapt.notifyDataSetInvalidated();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public class IndexViewAdapter extends BaseAdapter {
		public int selectedIndex = -1;
		private Context context;

		public IndexViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			int cnt = 0;
			cnt = indexSel.size();
			return cnt;
		}

		/**
		 * Walks the list with a counter to find the entry at position; a position beyond the end
		 * yields an empty string.
		 */
		@Override
		public Object getItem(int position) {
			String indexName = "";
			int i = 0;
			for (String item : indexSel) {
				if (i == position)
					indexName = item;
				i++;
			}
			return indexName;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// 获得容器
				String infService = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) this.context
						.getSystemService(infService);
				// 获得自定义布局
				convertView = (RelativeLayout) li.inflate(
						R.layout.traffic_index_favorites_adapter, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_route_name);
				holder.btnDel = (ImageView) convertView
						.findViewById(R.id.btn_del);
				holder.dragIcon = (ImageView) convertView.findViewById(R.id.img);
		
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Each entry is a dash-separated record; the label is field 0 and field 2, so
			// "A-1-B-2" shows "A-B". An entry needs at least three fields, or indexing tempStr[2]
			// throws.
			int i = 0;
			for (String indexItem : indexSel) {
				if (i == position) {
					String[] tempStr = indexItem.split("-");
					holder.tvName.setText(tempStr[0] + "-" + tempStr[2]);
				}
				i++;
			}
			
			// Selection toggles on the row view's current state: if its delete button is showing,
			// the row goes back to the plain icon; otherwise it gets the selected icon, and the
			// delete button appears only when more than one entry exists.
			if (position == selectedIndex) {
				if (holder.btnDel.getVisibility() == View.VISIBLE) {
					holder.ivIcon.setImageResource(R.drawable.list_item);
					holder.btnDel.setVisibility(View.INVISIBLE);
				} else {
					holder.ivIcon
							.setImageResource(R.drawable.list_item_selected);
					if (indexSel.size() > 1) {
						holder.btnDel.setVisibility(View.VISIBLE);
						holder.btnDel.setOnTouchListener(TrafficIndexFavoritesActivity.this);
					}
				}
			} else {
				holder.ivIcon.setImageResource(R.drawable.list_item);
				holder.btnDel.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectedIndex = selectItem;
		}

		private class ViewHolder {
			public ImageView ivIcon;
			public TextView tvName;
			public ImageView btnDel;
			public ImageView dragIcon;
		}
	}
}
