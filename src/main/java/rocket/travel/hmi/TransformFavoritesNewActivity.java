/*
 * Manages the saved list of transfer routes held in the static routeList, which is shared with
 * other screens through AddRouteItem. The list view shows each route as its city name plus route
 * name, taken from InitialCityAndRoute; tapping a row selects it and reveals a delete button that
 * calls back into onClick. Adding opens TransformListActivity for the city passed in the launching
 * intent, and both deleting and adding mark mIsRouteChanged. Leaving by the confirm button or by
 * Back reports the change through setResult and the static flags on Main and
 * TransfromIndexNewActivity.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.vallavia.GetXMLByHTTP;
import com.vallavia.prase.InitialCityAndRoute;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class TransformFavoritesNewActivity extends UIActivity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * One saved route; city holds the code that InitialCityAndRoute.getCityByCode resolves to a
	 * display name.
	 */
	public static class RouteItem {
		boolean is_title;
		public String route_id;
		public String route_name;
		public String city;
	}

	public final static int MAX_CITY_ROUTE_COUNT = 8;
	/**
	 * Static, so routes added through AddRouteItem from other screens show up here once the
	 * adapter is refreshed.
	 */
	public static List<RouteItem> routeList = new ArrayList<RouteItem>();
	public static boolean mIsRunning = false;
	public static Context mTransformContext = null;

	/**
	 * Returns -1 if a route with the same route_id is already present, -2 if the list already has
	 * MAX_CITY_ROUTE_COUNT entries, and 0 after appending. The duplicate check runs first, so with
	 * 8 saved routes, re-adding a saved id gives -1 and a new id gives -2. TextUtils.equals treats
	 * two null ids as equal.
	 */
	public static int AddRouteItem(String route_id, String route_name,
			String city) {
		int routes_cnt = routeList.size();
		for (int index = 0; index < routes_cnt; ++index) {
			if (TextUtils.equals(routeList.get(index).route_id, route_id)) {
				return -1; // 已包含此线路
			}
		}
		if (routes_cnt >= TransformFavoritesNewActivity.MAX_CITY_ROUTE_COUNT) {
			return -2; // 已达到最大值
		}

		TransformFavoritesNewActivity.RouteItem item = new TransformFavoritesNewActivity.RouteItem();
		item.route_id = route_id;
		item.route_name = route_name;
		item.is_title = false;
		item.city = city;
		routeList.add(item);
		return 0;
	}

	private ImageButton mBtnAddRoute = null;
	private ImageButton mBtnReturn = null;
	private ListView lvRoutes;
	private ViewAdapter viewAdapter = null;
	int cityID;

	private int mPosition = -1;
	private Button mBtnDel = null;
	public static boolean mIsRouteChanged = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.transform_favorites_layout);
		Intent intent = getIntent();
		// Throws if the intent carries no extras; the id is forwarded to the add screen as
		// "cityCode".
		cityID = intent.getExtras().getInt("cityID");
		viewAdapter = new ViewAdapter(this);
		viewAdapter.context = this;
		lvRoutes = (ListView) findViewById(R.id.MyListView);
		lvRoutes.setAdapter(viewAdapter);
		lvRoutes.setOnItemSelectedListener(this);
		lvRoutes.setOnItemClickListener(this);
		
		mBtnAddRoute = (ImageButton) findViewById(R.id.transform_favorites_add);
		mBtnAddRoute.setOnClickListener(this);
		
		mBtnReturn = (ImageButton) findViewById(R.id.transform_favorites_ok);
		mBtnReturn.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		// Invalidating on each resume makes the list re-read routeList after returning from the
		// add screen.
		viewAdapter.notifyDataSetInvalidated();
		StatisticsTool.onResume("102102", "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// This exit path matches the confirm button in onClick: the result code -1
		// (Activity.RESULT_OK) and Main.isInitLayout are set only after a change, while needReload
		// is always set.
		if (mIsRouteChanged) {
			setResult(-1); // 返回码
			Log.v("time", "---------imgfdjkfjkd");
			Main.isInitLayout = true;
		}
		TransfromIndexNewActivity.needReload = true;
		finish();
	}

	@Override
	public void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}// onStop

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		viewAdapter.setSelectItem(position);
		viewAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Records the keyboard-selected row without redrawing; only a click redraws to toggle the
	 * delete button.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		viewAdapter.setSelectItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.transform_favorites_ok:
			if (mIsRouteChanged) {
				setResult(-1); // 返回码
				Log.v("time", "---------imgfdjkfjkd");
				Main.isInitLayout = true;
			}
			TransfromIndexNewActivity.needReload = true;
			finish();
			break;
		// 添加
		case R.id.transform_favorites_add:
			goAddFavoriteRoute();			
			break;
		// 删除
		case R.id.btn_del:
			// Guard that keeps at least one saved route.
			if (routeList.size() > 1) {
				doDelFavoriteRoute();
			}
			break;
		}
	}

	// 删除换乘收藏
	public void doDelFavoriteRoute() {
		// Removes the row chosen by the last click or selection; notifyDataSetChanged redraws the
		// list with the remaining routes.
		routeList.remove(viewAdapter.selectedIndex);
		viewAdapter.notifyDataSetChanged();
		setResult(-1); // 返回码
		mIsRouteChanged = true;

	}

	// 添加换乘收藏
	public void goAddFavoriteRoute() {
		InitialCityAndRoute.getCityCount();
		Bundle bun = new Bundle();
		bun.putInt("cityCode", cityID);
		Intent intent = new Intent();
		intent.setClass(TransformFavoritesNewActivity.this,
				TransformListActivity.class);
		intent.putExtras(bun);
		startActivity(intent);
		// The route is counted as changed as soon as the add screen opens, whether or not a route
		// is then added.
		setResult(-1); // 返回码
		mIsRouteChanged = true;
	}

	public class ViewAdapter extends BaseAdapter {

		private Context context;// 运行上下文
		public int selectedIndex = -1;

		public ViewAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 获得项目的选择的项的标识
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得选择的项
		 */
		public Object getItem(int position) {
			return routeList.get(position);
		}

		/**
		 * 项目的数量
		 */
		public int getCount() {
			int cnt = 0;
			cnt = routeList.size();
			return cnt;
		}

		/**
		 * 创建每个项显示的视图
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so the holder is stored as the view's tag and fetched again
			// instead of looking up child views on every call.
			class ViewHolder {
				public ImageView ivIcon;
				public TextView tvName;
				public ImageView btnDel;
				public ImageView dragIcon;
			}
			ViewHolder holder;

			if (routeList.get(position) instanceof TransformFavoritesNewActivity.RouteItem) {
				TransformFavoritesNewActivity.RouteItem item = (TransformFavoritesNewActivity.RouteItem) routeList
						.get(position);
				if (convertView == null) {
					String infService = Context.LAYOUT_INFLATER_SERVICE;
					LayoutInflater li = (LayoutInflater) this.context
							.getSystemService(infService);
					convertView = (RelativeLayout) li.inflate(
							R.layout.transform_favorites_adapter, null);
					holder = new ViewHolder();
					holder.ivIcon = (ImageView) convertView
							.findViewById(R.id.iv_icon);
					holder.tvName = (TextView) convertView
							.findViewById(R.id.tv_route_name);
					holder.btnDel = (ImageView) convertView
							.findViewById(R.id.btn_del);
					holder.dragIcon = (ImageView) convertView
							.findViewById(R.id.img);
					convertView.setTag(holder);
				} else
					holder = (ViewHolder) convertView.getTag();
				// Same toggle as in the traffic-index list: a visible delete button means a second
				// click clears the selected look; otherwise the row is marked and the button shown
				// only when more than one route exists.
				if (position == selectedIndex) {
					if (holder.btnDel.getVisibility() == View.VISIBLE) {
						holder.ivIcon.setImageResource(R.drawable.list_item);
						holder.btnDel.setVisibility(View.INVISIBLE);
					} else {
						holder.ivIcon
								.setImageResource(R.drawable.list_item_selected);
						if (routeList.size() > 1) {
							holder.btnDel.setVisibility(View.VISIBLE);
							holder.btnDel.setOnClickListener(TransformFavoritesNewActivity.this);
						}
					}
				} else {
					holder.ivIcon.setImageResource(R.drawable.list_item);
					holder.btnDel.setVisibility(View.INVISIBLE);
				}
				Log.v("zc", "cityName is " + item.city);
				// The label is "<city name>-<route name>"; getCityByCode must find the stored
				// code, since its result is dereferenced directly.
				String cityName = InitialCityAndRoute.getCityByCode(item.city).getCityName();
				holder.tvName.setText(cityName+"-"+item.route_name);
			}
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectedIndex = selectItem;
		}
	}

	/**
	 * Posts the routes under the "transform" type on a background thread, and reports true however
	 * the post turns out.
	 */
	private class uploadPushSettingAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			GetXMLByHTTP gx = new GetXMLByHTTP();
			gx.postRoads(TransformFavoritesNewActivity.this,"transform");
			return true;
		}
	}
}
