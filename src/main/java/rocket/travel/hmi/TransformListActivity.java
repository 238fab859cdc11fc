/*
 * Shows a city's routes as a list grouped under first-letter title rows, and lets the user add or
 * remove routes from the favourites list kept in static fields of TransformFavoritesNewActivity.
 * onCreate reads the city id from the intent, attaches a ViewAdapter whose fillList rebuilds the
 * shared allRouteList from InitialCityAndRoute, then sets up up to five route-type filter buttons.
 * A type button replaces the adapter and refills the list for its type index. A tap on a route
 * toggles its membership in the favourites list, and getView redraws each row's check icon by
 * looking that list up through isAdd.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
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

import com.vallavia.GetXMLByHTTP;
import com.vallavia.prase.InitialCityAndRoute;
import com.vallavia.prase.Route;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

 /**
 * 路线列表界面，按首字母分组显示当前城市的路线，用户可以选择加入到关注列表中
 */
public class TransformListActivity extends UIActivity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnTouchListener {



	/**
	 * Filled from the "cityCode" extra and passed to every InitialCityAndRoute lookup as the city
	 * key.
	 */
	int cityId = 0;  //定义当前城市的id
	
	private ImageButton mBtnReturn = null; // 返回
	private ImageButton mBtnOk = null; // 完成
	private ListView lvRoutes;
	private ViewAdapter viewAdapter = null;
	public static int mActivityState;

	/**
	 * Flat list of title rows and route rows rebuilt by fillList. ListView positions index
	 * straight into it, so getView, onItemClick and doSelRouteItem all depend on it matching the
	 * current adapter.
	 */
	public List<RouteItemEx> allRouteList = new ArrayList<RouteItemEx>();
	public static RouteItemEx mSearchRouteItem = null;
	Button mBtnDel = null; // 删除道路
 
	/**
	 * Index 0 is the "all routes" button, and indices 1 to 5 map directly to the type index stored
	 * in mTypeIdx.
	 */
	Button [] mTypeButton = new Button[6];
	
	//当前界面显示的路线类型索引号
	//0代表显示所有路线
	//大于0代表显示对应类型下的全部路线
	int mTypeIdx = 0;
	
	Button set_ok;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transform_list_layout);

		Bundle bundleRecv;		
		bundleRecv = getIntent().getExtras();
		// The intent must carry extras, because getExtras is dereferenced at once. A missing
		// "cityCode" key yields 0.
		cityId = bundleRecv.getInt("cityCode");	  //从上一界面获取当前城市id	

		// 界面列表的适配器
		viewAdapter = new ViewAdapter(this);

		// 当前界面的所有的路线和类别列表
		lvRoutes = (ListView) findViewById(R.id.list_all_routes);
		lvRoutes.setAdapter(viewAdapter);
		lvRoutes.setOnItemSelectedListener(this);
		lvRoutes.setOnItemClickListener(this);
		set_ok = (Button)findViewById(R.id.transform_setting_ok);	
		set_ok.setOnTouchListener(this);
		// fillList runs before init_type_button, so it relies on mTypeIdx already being 0 from its
		// field initializer.
		viewAdapter.fillList();

		// 点击返回按钮
		mBtnReturn = (ImageButton) findViewById(R.id.transform_list_back);
		mBtnReturn.setOnTouchListener(this);

		// 完成按钮
		mBtnOk = (ImageButton) findViewById(R.id.transform_list_ok);
		mBtnOk.setOnTouchListener(this);

		mTypeButton[0] = (Button) findViewById(R.id.type_btn0);
		mTypeButton[1] = (Button) findViewById(R.id.type_btn1);
		mTypeButton[2] = (Button) findViewById(R.id.type_btn2);
		mTypeButton[3] = (Button) findViewById(R.id.type_btn3);
		mTypeButton[4] = (Button) findViewById(R.id.type_btn4);
		mTypeButton[5] = (Button) findViewById(R.id.type_btn5);
		
		init_type_button();
	}

	public void onResume() {
		// Clears the tapped position and forces every row to redraw, so check icons reflect the
		// favourites list as it is now, which may have changed while this screen was hidden.
		viewAdapter.selectedIndex =-1;
		viewAdapter.notifyDataSetInvalidated();
		super.onResume();
		StatisticsTool.onResume("102104", "");
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticsTool.onPause();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Every control acts on ACTION_UP, and the method returns true for all views, so it
		// consumes the whole gesture. The back button sets its pressed drawable on down and
		// finishes on up without restoring it.
		int action = event.getAction();
		switch(view.getId()) {
		case R.id.transform_list_back:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource( R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				finish();
				break;
			default:
				break;
			}
		
			break;
			
		case R.id.transform_list_ok:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource( R.drawable.refactor_complete_h);
				break;
			case MotionEvent.ACTION_UP:				
					view.setBackgroundResource( R.drawable.refactor_complete);
					// Only this button reports RESULT_OK. The back button and transform_setting_ok
					// finish without setting a result, so the caller sees RESULT_CANCELED.
					setResult(RESULT_OK);
					finish();
				break;
			default:
				break;
			}
			break;
		case R.id.transform_setting_ok:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.button_green_dn);

				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.drawable.button_green_up);
				finish();
				break;
			default:
				break;
			}			
			
			break;
		case R.id.type_btn0:
			// Non-UP events and a tap on the type already shown are swallowed, so the list is only
			// rebuilt when the filter really changes.
			if((mTypeIdx == 0) || (action != MotionEvent.ACTION_UP))
				return true;
			mTypeIdx = 0;
			// A fresh adapter starts with selectedIndex -1. fillList then clears and refills the
			// shared allRouteList for the new mTypeIdx.
			viewAdapter = new ViewAdapter(this);
			lvRoutes.setAdapter(viewAdapter);
			lvRoutes.setOnItemSelectedListener(this);
			lvRoutes.setOnItemClickListener(this);
			viewAdapter.fillList();
			break;

		case R.id.type_btn1:
			if((mTypeIdx == 1) || (action != MotionEvent.ACTION_UP))
				return true;
			mTypeIdx = 1;
			viewAdapter = new ViewAdapter(this);
			lvRoutes.setAdapter(viewAdapter);
			lvRoutes.setOnItemSelectedListener(this);
			lvRoutes.setOnItemClickListener(this);
			viewAdapter.fillList();
			break;
			
		case R.id.type_btn2:
			if((mTypeIdx == 2) || (action != MotionEvent.ACTION_UP))
				return true;
			mTypeIdx = 2;
			viewAdapter = new ViewAdapter(this);
			lvRoutes.setAdapter(viewAdapter);
			lvRoutes.setOnItemSelectedListener(this);
			lvRoutes.setOnItemClickListener(this);
			viewAdapter.fillList();
			break;
			
		case R.id.type_btn3:
			if((mTypeIdx == 3) || (action != MotionEvent.ACTION_UP))
				return true;
			mTypeIdx = 3;
			viewAdapter = new ViewAdapter(this);
			lvRoutes.setAdapter(viewAdapter);
			lvRoutes.setOnItemSelectedListener(this);
			lvRoutes.setOnItemClickListener(this);
			viewAdapter.fillList();
			break;
			
		case R.id.type_btn4:
			if((mTypeIdx == 4) || (action != MotionEvent.ACTION_UP))
				return true;
			mTypeIdx = 4;
			viewAdapter = new ViewAdapter(this);
			lvRoutes.setAdapter(viewAdapter);
			lvRoutes.setOnItemSelectedListener(this);
			lvRoutes.setOnItemClickListener(this);
			viewAdapter.fillList();
			break;
			
		case R.id.type_btn5:
			if((mTypeIdx == 5) || (action != MotionEvent.ACTION_UP))
				return true;
			mTypeIdx = 5;
			viewAdapter = new ViewAdapter(this);
			lvRoutes.setAdapter(viewAdapter);
			lvRoutes.setOnItemSelectedListener(this);
			lvRoutes.setOnItemClickListener(this);
			viewAdapter.fillList();
			break;

		default:
			break;
		}

		return true;
	}
	
	/**
	 * Button i (1 to 5) stays visible only while i-1 < nTypeCount. For example, with nTypeCount 3,
	 * buttons 1 to 3 get the names of type indices 1 to 3, and buttons 4 and 5 become GONE. Type
	 * indices passed to InitialCityAndRoute are therefore 1-based.
	 */
	private void init_type_button() {
		//默认显示所有路线
		mTypeIdx = 0;
		//获取当前城市下路线类型的个数
		int nTypeCount = InitialCityAndRoute.getRouteTypeCountByCityID(cityId);
		
		mTypeButton[0].setOnTouchListener(this);
		
		for(int i = 1; i < 6; i++) {
			if((i-1) < nTypeCount) {
				//获取路线类型名称，并显示按键
				String type_name = InitialCityAndRoute.getRouteTypeNameByCityID(cityId, i);
				mTypeButton[i].setText(type_name);
			} else {
				mTypeButton[i].setVisibility(android.view.View.GONE);
			}	
			mTypeButton[i].setOnTouchListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Records the tapped position and redraws the rows before toggling, so the other rows hide
		// their icons unless isAdd finds their route.
		viewAdapter.setSelectItem(position);
		viewAdapter.notifyDataSetInvalidated();
		doSelRouteItem(position, view);
		  
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Focus selection only stores the index. It triggers no redraw and no toggle.
		viewAdapter.setSelectItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	
	 /**
	  * Temporary holder used only while fillList sorts routes by first letter.
	  */
	 public class RouteInfo {
			public String routeID;
			public String pyFirstWord;
			public String name;

			public RouteInfo() {
				pyFirstWord = "";
				name = "";
			}
		}
	 /**
	  * One list row. Title rows carry only first_py and leave route_id null. Route rows carry the
	  * name, the id and the letter of their group.
	  */
	 public static class RouteItemEx {
			String first_py;
			String route_name;
			String route_id;
			boolean is_title;
		}

	private class ViewAdapter extends BaseAdapter {
		private Context context;
		/**
		 * -1 means no row has been tapped. getView only uses it to decide which rows must hide
		 * their icon.
		 */
		public int selectedIndex = -1;
		public ViewAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 装配数据 按照city id 装配所有的路 装配的数据在全局变量allRouteList中 1.第一个英文字符 2.路名
		 */
		public void fillList() {
			allRouteList.clear();
			if(mTypeIdx == 0) //显示所有路线
			{
				String curr_py = "";
				int nRouteCnt = InitialCityAndRoute.getRouteCountByCityID(cityId);
				// A slot stays null when the lookup returns no route for that index.
				RouteInfo[] routeinfos = new RouteInfo[nRouteCnt];
				for (int i = 0; i < nRouteCnt; i++) {
					RouteInfo routeInfo = new RouteInfo();
					Route route = InitialCityAndRoute.getRouteByCityIDAndIdx(cityId , i);
					if (route != null) {
						routeInfo.routeID = route.getImgid();
						routeInfo.pyFirstWord = route.getFirstletter();
						routeInfo.name = route.getImgname();
						
						// These three names get a fixed group letter instead of the one stored on
						// the route. "CBD" is filed under "#".
						if(routeInfo.name.equals("笋岗路"))
							routeInfo.pyFirstWord = (new String("S"));
						if(routeInfo.name.equals("重庆南路"))
							routeInfo.pyFirstWord = (new String("C"));
						if(routeInfo.name.equals("CBD"))
							routeInfo.pyFirstWord = (new String("#"));

						routeinfos[i] = routeInfo;
					}
				}

				// Exchange sort on the first byte of pyFirstWord in the default charset. For
				// example, with "S" (83) before "C" (67), 83 > 67 swaps them, and "#" (35) lands
				// ahead of every capital letter. An empty letter makes getBytes()[0] throw. The
				// catch swaps only when entry j is the empty one, so empty letters collect at the
				// front. Entries whose first bytes are equal keep no guaranteed order.
				for (int i = 0; i < nRouteCnt; i++) {
					for (int j = i + 1; j < nRouteCnt; j++) 
					{
						try {
							int value0 = routeinfos[i].pyFirstWord.getBytes()[0];
							int value1 = routeinfos[j].pyFirstWord.getBytes()[0];
							if (value0 > value1) {
								RouteInfo routeinfo = routeinfos[i];
								routeinfos[i] = routeinfos[j];
								routeinfos[j] = routeinfo;
							}
						} catch (Exception e) {
							if (routeinfos[j].pyFirstWord == null
									|| routeinfos[j].pyFirstWord.length() == 0) {
								RouteInfo routeinfo = routeinfos[i];
								routeinfos[i] = routeinfos[j];
								routeinfos[j] = routeinfo;
							}
						}
					}
				}

				// A title row is inserted whenever the letter differs from the previous one. For
				// example, sorted letters C, C, S give five rows: title C, route, route, title S,
				// route. Because curr_py starts as "", routes with an empty letter get no title
				// row.
				for (int i = 0; i < nRouteCnt; i++) {
					if (!curr_py.equals(routeinfos[i].pyFirstWord)) {
						RouteItemEx item = new RouteItemEx();
						item.first_py = routeinfos[i].pyFirstWord;
						item.is_title = true;
						curr_py = routeinfos[i].pyFirstWord;
						allRouteList.add(item);
					}
					RouteItemEx item = new RouteItemEx();
					item.first_py = routeinfos[i].pyFirstWord;
					item.route_name = routeinfos[i].name;
					item.route_id = routeinfos[i].routeID;
					item.is_title = false;
					allRouteList.add(item);
				}
			}
			else //显示某一类别的路线
			{
				String curr_py = "";
				// Same steps as the all-routes branch, but the count and the routes come from the
				// lookups filtered by mTypeIdx.
				int nRouteCnt = InitialCityAndRoute.getRouteCountByTypeIdxAndCityID(mTypeIdx,cityId);	

				RouteInfo[] routeinfos = new RouteInfo[nRouteCnt];
				
				for (int i = 0; i < nRouteCnt; i++) 
				{
					RouteInfo routeInfo = new RouteInfo();
					Route route = InitialCityAndRoute.getRouteByCityIDAndTypeAndIdx(cityId, mTypeIdx, i);
					if (route != null) 
					{
						routeInfo.routeID = route.getImgid();
						routeInfo.pyFirstWord = route.getFirstletter();
						routeInfo.name = route.getImgname();
						if(routeInfo.name.equals("笋岗路"))
							routeInfo.pyFirstWord = (new String("S"));
						if(routeInfo.name.equals("重庆南路"))
							routeInfo.pyFirstWord = (new String("C"));
						if(routeInfo.name.equals("CBD"))
							routeInfo.pyFirstWord = (new String("#"));
						
						routeinfos[i] = routeInfo;
					}
				}
				for (int i = 0; i < nRouteCnt; i++) 
				{
					for (int j = i + 1; j <nRouteCnt; j++) 
					{
						try {
							int value0 = routeinfos[i].pyFirstWord.getBytes()[0];
							int value1 = routeinfos[j].pyFirstWord.getBytes()[0];
							if (value0 > value1) {
								RouteInfo routeinfo = routeinfos[i];
								routeinfos[i] = routeinfos[j];
								routeinfos[j] = routeinfo;
							}
						} catch (Exception e) {
							if (routeinfos[j].pyFirstWord == null
									|| routeinfos[j].pyFirstWord.length() == 0) {
								RouteInfo routeinfo = routeinfos[i];
								routeinfos[i] = routeinfos[j];
								routeinfos[j] = routeinfo;
							}
						}
					}
				}
				
				// An exception while grouping is only printed, so allRouteList may be left partly
				// filled.
				try{
				//此时已经是按字母顺序排好的
				for (int i = 0; i < nRouteCnt; i++) 
				{
					//没有重复的就是首字母添加标题进去
						if (!curr_py.equals(routeinfos[i].pyFirstWord)) 
						{
							RouteItemEx item = new RouteItemEx();
							item.first_py = routeinfos[i].pyFirstWord;
							item.is_title = true;
							curr_py = routeinfos[i].pyFirstWord;
							allRouteList.add(item);
						
						}
						RouteItemEx item = new RouteItemEx();
						item.first_py = routeinfos[i].pyFirstWord;
						item.route_name = routeinfos[i].name;
						item.route_id = routeinfos[i].routeID;
						item.is_title = false;
						allRouteList.add(item);										
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (allRouteList.get(position) instanceof RouteItemEx) {

				RouteItemEx item = allRouteList.get(position);

				ViewHolder holder;

				// Inflates the row and caches its two views in a ViewHolder only on first use.
				// Recycled views reuse the holder from their tag.
				if (null == convertView) {
					String serviceString = Context.LAYOUT_INFLATER_SERVICE;
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(serviceString);
					convertView = (RelativeLayout) inflater
							.inflate(R.layout.transform_list_adapter, null);

					holder = new ViewHolder();

					holder.tvName = (TextView) convertView
							.findViewById(R.id.tv_route_name);
					holder.isSelected = (ImageView) convertView
							.findViewById(R.id.iv_current_rounte);
					// 设置到convertView的tag中
					convertView.setTag(holder);

				} else { // 存在,复用convertView
					holder = (ViewHolder) convertView.getTag();
				}

				// A row counts as a title only when it is flagged as a title and has no route id.
				// It gets a tinted background, black text and a hidden check icon.
				if (item.is_title && item.route_id == null) {
					// 设置颜色 ffb8cdde
					
					convertView.setBackgroundColor( -4665890 );

					// 设置字体大小
					holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

					// 设置text
					holder.tvName.setText(item.first_py);

					holder.tvName.setTextColor( -16777216);
					holder.isSelected.setVisibility(View.GONE);
					Log.v("transfrom", item.first_py + item.route_id
							+ item.route_name + item.is_title + 0);
				} else {

					// 设置颜色
					convertView.setBackgroundColor(-1);
					// Row views are recycled, so the icon must be reset here. A row at
					// selectedIndex keeps whatever visibility its recycled view had, and isAdd
					// below turns the icon on for any route in the favourites list.
					if (position != selectedIndex)
						holder.isSelected.setVisibility(View.GONE);
					// 设置text
						holder.tvName.setText(item.route_name);
					holder.tvName.setTextColor(-16777216);
					// 设置字体大小
					holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					if (isAdd(item.route_id)) {
						// 如果拥有的数据中有，则显示图片
						Log.v("transfrom", "已经选中是" + item.first_py
								+ item.route_id + item.route_name
								+ item.is_title);
						holder.isSelected.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions in allRouteList.
			return position;
		}

		@Override
		public int getCount() {
			int cnt = allRouteList.size();
			return cnt;
		}

		@Override
		public Object getItem(int position) {
			return allRouteList.get(position);
		}

		public void setSelectItem(int selectItem) {
			selectedIndex = selectItem;
		}

		private class ViewHolder {
			public TextView tvName;
			public ImageView isSelected;
		}
	}

	// 判断道路是否已在关注列表中
	private Boolean isAdd(String id) {
		// Linear scan of the favourites list that skips title rows and stops at the first route
		// whose id equals id.
		Boolean ret = false;
		int route_cnt = TransformFavoritesNewActivity.routeList.size();
		for (int i = 0; i < route_cnt; i++) {
			TransformFavoritesNewActivity.RouteItem roun = TransformFavoritesNewActivity.routeList.get(i);
			if (!roun.is_title && roun.route_id.equals(id)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Uses the tapped row's icon visibility as the current membership state. If the icon is
	 * visible and the favourites list holds exactly one entry (title rows count towards size),
	 * removal is refused. If it is visible and the list holds more, the route is removed.
	 * Otherwise the route is added.
	 */
	private void doSelRouteItem(int selidx, View view) {
		RouteItemEx item = allRouteList.get(selidx);
		if (!item.is_title) {
			ImageView isSelected = (ImageView) view
					.findViewById(R.id.iv_current_rounte);
			if(isSelected.getVisibility() ==View.VISIBLE &&TransformFavoritesNewActivity.routeList.size()==1)
			{
				showToast("请最少保留一张简图");
				
			}
			else if(isSelected.getVisibility() == View.VISIBLE && TransformFavoritesNewActivity.routeList.size() > 1)
			{
				delSelRouteItem(item.route_id);
				isSelected.setVisibility(View.GONE);
			}
			else {
				int ret = 0;
				String cityid ;
				// AddRouteItem takes the city's code string, not the numeric cityId used for the
				// other lookups.
				cityid = InitialCityAndRoute.getCityByID(cityId).getCityCode();
				
				// 关注列表中没有的道路加入进去
				ret = TransformFavoritesNewActivity.AddRouteItem(item.route_id,
						item.route_name, cityid);

				// -2 means the favourites list is full, -1 means the route is already there, and 0
				// means it was added. Only success marks the favourites as changed and shows the
				// icon.
				switch (ret) {
				case -2:
					isSelected.setVisibility(View.GONE);
					showToast("超出条数限制，请先删除");
					break;
				case -1:
					isSelected.setVisibility(View.GONE);
					showToast("道路已经在关注列表当中");
					break;
				case 0:
					TransformFavoritesNewActivity.mIsRouteChanged = true;
					isSelected.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			
			}

		}
	}

	/**
	 * Removes the first non-title entry with a matching id and flags the change. The break is
	 * needed because route_cnt was read before the removal.
	 */
	private void delSelRouteItem(String id) {
		int route_cnt = TransformFavoritesNewActivity.routeList.size();
		for (int i = 0; i < route_cnt; i++) {
			TransformFavoritesNewActivity.RouteItem roun = TransformFavoritesNewActivity.routeList.get(i);
			if (!roun.is_title && roun.route_id.equals(id)) {
				TransformFavoritesNewActivity.routeList.remove(roun);
				TransformFavoritesNewActivity.mIsRouteChanged = true;
				break;
			}
		}
	}

	/**
	 * Posts the roads with the "transform" tag off the UI thread, and reports true regardless of
	 * what postRoads does.
	 */
	private class uploadPushSettingAsyncTask extends
			AsyncTask<String, Void, Boolean> {


		@Override
		protected Boolean doInBackground(String... params) {
			GetXMLByHTTP gx = new GetXMLByHTTP();
			gx.postRoads(TransformListActivity.this, "transform");
			return true;

		}
	}

	/**
	 * Back finishes without setting a result. Returning false leaves the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
