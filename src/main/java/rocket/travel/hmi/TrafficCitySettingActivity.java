/*
 * Edits the user's ordered city list, held in the static cityList and saved as a comma-joined
 * string under "myCity". onCreate loads the saved string into cityList, with Beijing as the
 * default. RefactorViewAdapter draws the rows straight from cityList. Tapping a row toggles a
 * delete button on it, and that button removes the tapped index. The add button opens
 * RefactorAllCityActivity for a result and refreshes the rows when it returns RESULT_OK. The OK
 * button joins cityList back into a string, saves it and returns RESULT_OK.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class TrafficCitySettingActivity extends UIActivity 
		implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener
{
	private RefactorViewAdapter viewAdapter = null;
	private ListView listview;
	/**
	 * Static, so it outlives the activity. onCreate clears it first, so reopening the screen does
	 * not duplicate entries.
	 */
	public static List<String> cityList = new ArrayList<String>();
	ImageButton button_add;
	ImageButton button_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refactor_traffic_city_layout);
		
		cityList.clear();
		String cityListString = GreenTravelOlApp.sharedPreferences.getString("myCity", null);
		if (cityListString == null) {
			cityList.add("北京");
		} else {
			// Entries are not trimmed: the OK handler joins with "," and no spaces, so "北京,上海"
			// splits back to ["北京", "上海"].
			String[] cities = cityListString.split(",");			
			for (int i=0; i < cities.length; i++) {
				cityList.add(cities[i]);
			}
		}
		
		viewAdapter = new RefactorViewAdapter(this);
		viewAdapter.context = this;
		listview = (ListView) findViewById(R.id.refactor_listview_setting);
		listview.setAdapter(viewAdapter);
		listview.setOnItemSelectedListener(this);
		listview.setOnItemClickListener(this);
		button_add = (ImageButton)findViewById(R.id.refactor_city_button_add);
    	button_ok = (ImageButton)findViewById(R.id.refactor_city_button_ok);
    	button_add.setOnTouchListener(this);
    	button_ok.setOnTouchListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Passes the current cities as a comma-joined string to the statistics call.
		StatisticsTool.onResume("108102", getCityStr());
	}
	
	String getCityStr()
	{
		// Needs at least one entry, because it starts from index 0. For ["北京", "上海", "广州"] it
		// returns "北京,上海,广州".
		String cityStr = cityList.get(0);
		for (int i=1; i < cityList.size(); i++) {
			cityStr = cityStr + "," + cityList.get(i);
		}
		return cityStr;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{		
		int action = event.getAction();
		switch (view.getId())
    	{
        	case R.id.refactor_city_button_add:
        		switch (action)
        		{
        			case MotionEvent.ACTION_DOWN:
        				view.setBackgroundResource(R.drawable.refactor_add_h);
        				break;
        			case MotionEvent.ACTION_UP:
        				view.setBackgroundResource(R.drawable.refactor_add);
        				
        				Intent intent = new Intent();
        				intent.setClass(this, RefactorAllCityActivity.class);
        				// 781 is the request code that onActivityResult matches.
        				startActivityForResult(intent, 781);
        				break;
        		}
        		break;
        		
        	case R.id.refactor_city_button_ok:
        		switch (action)
        		{
        			case MotionEvent.ACTION_DOWN:
        				view.setBackgroundResource(R.drawable.refactor_complete_h);
        				break;
        			case MotionEvent.ACTION_UP:	
        				view.setBackgroundResource(R.drawable.refactor_complete);
        				// Builds the same join as getCityStr and saves it as the new "myCity".
        				String cityStr = cityList.get(0);
            			for (int i=1; i < cityList.size(); i++)
            				cityStr = cityStr + "," + cityList.get(i);
            			SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences.edit();
            			editor.putString("myCity", cityStr);
            			editor.commit();
            			// RESULT_OK tells the caller the list may have changed.
            			setResult(RESULT_OK);
            			finish();
        				break;
        		}
        		break;
    	}
		// Returning true consumes every touch on both buttons.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case 781:
				// Only the rows are redrawn here; cityList itself is not changed in this method.
				if (RESULT_OK == resultCode)
					viewAdapter.notifyDataSetInvalidated();	
				break;
			
		}
	}
	
	
	
	@Override
	public void onClick(View view) 
	{
    	switch(view.getId())
    	{
    		case R.id.btn_del:
    			// At least one city must remain; getView also shows the delete button only when
    			// there are two or more.
    			if (cityList.size() > 1)
    				doDelFavoriteRoute();
    			break;
    	}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		viewAdapter.setSelectItem(position);
        // Invalidating makes getView run again for the rows, which shows or hides the selected
        // row's delete button as setSelectItem decided.
        viewAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Selection by focus records the index, hides the delete button and redraws the rows.
		viewAdapter.setSelectItem(position);
		viewAdapter.showDel = false;
		viewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{	
	}
	
	
	public void doDelFavoriteRoute()
	{
    	// Removes the row last tapped. selectedIndex is kept, so the highlight moves to whichever
    	// row now sits at that position.
    	cityList.remove(viewAdapter.selectedIndex);
    	viewAdapter.showDel = false;
    	viewAdapter.notifyDataSetInvalidated();
    }
	
	public class RefactorViewAdapter extends BaseAdapter
	{
	    private Context context;
	    /**
	     * -1 means no row has been tapped yet.
	     */
	    public int selectedIndex = -1;
	    /**
	     * Whether the selected row shows its delete button; set by setSelectItem and cleared after
	     * a delete or a focus selection.
	     */
	    private boolean showDel = false;
	    
	    private class ViewHolder
	    {
	    	public ImageView ivIcon;
	        public TextView tvName;
	        public ImageView btnDel;
	        public ImageView dragIcon;
	    }
	    
	    public void setSelectItem(int selectItem) 
		{
	    	// Example: tapping row 2 first shows its delete button; tapping row 2 again hides it;
	    	// then tapping row 3 shows the button on row 3.
	    	showDel = (selectItem == selectedIndex) ? !showDel : true;
	    	selectedIndex = selectItem;
		}
	    
	    public RefactorViewAdapter(Context context) 
	    {  
	    	this.context = context;  
	    } 
	    
	
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {	    	
	    	if (cityList.get(position) instanceof String)
		    {
	    		String cityName = cityList.get(position);
	        	ViewHolder holder = null;
	
	        	if (convertView == null)
	        	{
		            // Inflates a new row only when there is no recycled view. The holder cached in
		            // the tag saves repeated findViewById calls.
		            convertView = (RelativeLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.transform_favorites_adapter, null);
	
		            holder = new ViewHolder();
		            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		            holder.tvName = (TextView) convertView.findViewById(R.id.tv_route_name);
		            holder.btnDel = (ImageView) convertView.findViewById(R.id.btn_del);
		            holder.dragIcon = (ImageView) convertView.findViewById(R.id.img);
	
		            convertView.setTag(holder);
		        } 
		        else
		        	holder = (ViewHolder) convertView.getTag();
	
	    		// Tapping the selected row again toggles the delete button off
	    		if (position == selectedIndex)
				{
					// The toggle reads the state kept by setSelectItem, not the recycled view.
					if (!showDel)
					{
						holder.ivIcon.setImageResource(R.drawable.list_item);
						holder.btnDel.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder.ivIcon.setImageResource(R.drawable.list_item_selected);
						// Each draw of the selected row routes the button's click to the activity,
						// whose onClick matches it by the btn_del id.
						if (cityList.size() > 1)
						{
							holder.btnDel.setVisibility(View.VISIBLE);
							holder.btnDel.setOnClickListener(TrafficCitySettingActivity.this);  	
						}
					}
				}
				else {
					// Every row other than the selected one gets the plain icon and a hidden
					// delete button, which also resets recycled views.
					holder.ivIcon.setImageResource(R.drawable.list_item);
					holder.btnDel.setVisibility(View.INVISIBLE);
				}
	
	    		holder.tvName.setText(cityName);
		    }

	        return convertView;
	    }
	    
    	public long getItemId(int position)
        {  
            return position;  
        }  
        
        public int getCount()
        {  
            // Reads the static list on each call, so rows follow any change to cityList after a
            // notify.
            int cnt = cityList.size();  
            return cnt;  
        }
        
        public Object getItem(int position)
        {  
            return cityList.get(position);  
        }    
    }
}
