/*
 * Lets the user mark routes of one city as favourites, stored alongside those of other cities.
 * onCreate takes the city name and code from the intent and loads the stored favourites from the
 * comma-separated preference indexFavNew2. It also reads the city's route lines from an asset text
 * file. List taps toggle the key cityname-citycode-line in favRouteList, and getView draws a mark
 * for each row found there. Touch-up on the OK button writes the whole list back, while the back
 * button leaves the preference unchanged.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;

public class IndexRoutesActivity extends UIActivity implements View.OnTouchListener,AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener{

	private ViewAdpter adpter = null;
	ListView listview;
	ImageButton button_back;
	ImageButton button_ok;
	String cityname;
	String citycode;
	/**
	 * Route lines from the asset file, one per row; the same list backs the adapter.
	 */
	List<String> dataList = new ArrayList<String>();  
	/**
	 * Favourite keys of the form cityname-citycode-line for all cities; entries of other cities
	 * stay untouched and are saved back together with this city's.
	 */
	List<String> favRouteList = new ArrayList<String>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the call throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.index_routes_layout);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cityname = bundle.getString("cityname");
			citycode = bundle.getString("citycode");
		}
		
		// When the key is absent the default holds a single entry; splitting on commas gives one
		// key per favourite.
		String[] favArray = GreenTravelOlApp.sharedPreferences.getString("indexFavNew2","北京-110000-市中心-110098-2-市中心").split(",");
		
		for(int i=0;i<favArray.length;i++){
			favRouteList.add(favArray[i]);
		}
		InputStreamReader inputReader = null;
		// 从各个城市的txt中读取道路名
		try {
			// The route file is chosen by city code. If it is missing or unreadable, the error is
			// only logged and the list keeps whatever lines were read, possibly none.
			inputReader = new InputStreamReader(getResources().getAssets()
					.open("index/" + citycode + ".txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				dataList.add(line.trim());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the reader releases the asset stream even when reading failed part way.
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		button_back = (ImageButton) findViewById(R.id.index_button_back);
		button_ok = (ImageButton) findViewById(R.id.button_ok);
		listview = (ListView) findViewById(R.id.area_list);
		button_back.setOnTouchListener(this);
		button_ok.setOnTouchListener(this);
		listview.setOnItemSelectedListener(this);
		listview.setOnItemClickListener(this);
		adpter = new ViewAdpter(this, dataList);
		listview.setAdapter(adpter);
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap removes the key if present and appends it otherwise, so two taps restore the set;
		// remove(Object) drops only the first equal entry.
		if(favRouteList.contains(cityname+"-"+citycode+ "-" +dataList.get(position))){
			favRouteList.remove(cityname+"-"+citycode+ "-" +dataList.get(position));
		}else{
			favRouteList.add(cityname+"-"+citycode+ "-" +dataList.get(position));
		}
		adpter.setSelectItem(position);
		// The redraw re-runs getView, which reads favRouteList, so the mark follows the toggle.
		adpter.notifyDataSetChanged();
	
	}

	private class ViewAdpter extends BaseAdapter {

		private Context context;
		private List<String> list;
		private int selectedIndex = -1;

		public ViewAdpter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated once and then reused; the holder caches the two views so a
			// recycled row needs no lookups.
			if (convertView == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				RelativeLayout inflate;
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(inflater);
				inflate = (RelativeLayout) vi.inflate(
						R.layout.more_city_setting_adapter, null);
				holder = new ViewHolder();
				holder.indexsel = (ImageView) inflate
						.findViewById(R.id.iv_current_city);
				holder.AreanName = (TextView) inflate
						.findViewById(R.id.tv_city_name);
				inflate.setTag(holder);
				convertView = inflate;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the part before the first '-' is shown, while the favourite key uses the full
			// line: a line "A-12-3-A" shows "A" but is stored as cityname-citycode-A-12-3-A.
			String[] tempStr = list.get(position).split("-");
			holder.AreanName.setText(tempStr[0]);
			if (isInFavList(cityname+"-"+citycode+ "-" +list.get(position)) != -1) {
				holder.indexsel.setVisibility(View.VISIBLE);
			} else {
				holder.indexsel.setVisibility(View.GONE);
			}
			return convertView;
		}

		// 初始化设置
		public void setSelectItem(int selectItem) {
			selectedIndex = selectItem;
		}

		private class ViewHolder {
			public TextView AreanName;

			public ImageView indexsel;

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both buttons work on raw touch events: ACTION_DOWN sets the pressed image, and ACTION_UP
		// restores it and acts. Returning false leaves the event unconsumed.
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.index_button_back:
			switch (action) {

			case MotionEvent.ACTION_DOWN:
				button_back
						.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				button_back.setBackgroundResource(R.drawable.icon_web_back);
				finish();
				break;
			}
			break;
		case R.id.button_ok:
			switch (action) {

			case MotionEvent.ACTION_DOWN:
				button_ok.setBackgroundResource(R.drawable.refactor_complete_h);
				break;
			case MotionEvent.ACTION_UP:
				button_ok.setBackgroundResource(R.drawable.refactor_complete);
				// Nothing selected keeps the stored list, which never holds an empty entry.
				if (favRouteList.isEmpty()) {
					finish();
					break;
				}
				// Joins the entries with commas, the separator onCreate splits on; commit writes
				// synchronously before the activity closes.
				String stringToSave = favRouteList.get(0);
				for(int i=1;i<favRouteList.size();i++){
					stringToSave = stringToSave + "," + favRouteList.get(i);
				}
				SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences.edit();
				editor.putString("indexFavNew2", stringToSave);
				editor.commit();
				finish();
				break;
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Linear search that returns the first index equal to routeName, or -1 when there is none.
	 */
	public int isInFavList(String routeName) {
		int position = -1;
		for (int i=0; i<favRouteList.size(); ++i){
			if (routeName.equals(favRouteList.get(i))){
				position = i;
				break;
			}
		}
		return position;
	}
	
	
}
