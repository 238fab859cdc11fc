/*
 * Lets the user pick a bus line, then a station on that line, and opens BusStationActivity with
 * both names. Typing in the line field starts SmartTipAsyncTask, which fetches suggestions through
 * GetXMLByHTTP.smartTip and refills linenoList behind lineno_adapter. Picking a suggestion starts
 * OneLineInfoAsyncTask, which fetches the line's details, splits out its station names and
 * installs a new station_adapter. The listeners and the collapse helpers share the selected and
 * collapse flags, and the station list can only be opened once a line has been picked.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

/**
 * Handles clicks for the station field, both arrow buttons and the query button, telling them
 * apart by view id in onClick.
 */
public class BusQueryActivity extends UIActivity implements View.OnClickListener{

	ListView tableview_lineno;
	TextView textfield_station;
	ArrayAdapter<String> lineno_adapter;
	ArrayAdapter<String> station_adapter;
	EditText textfield_lineno;
	ListView tableview_station;
	ImageButton arrow_lineno;
	ImageButton arrow_station;
	ImageButton button_back;
	
	/**
	 * linenoSelected becomes true only when a suggestion is tapped, and any later edit of the line
	 * text clears it.
	 */
	boolean linenoSelected = false;
	/**
	 * True while the matching list is hidden; the collapse helpers and hideAllTable keep these
	 * flags in step with visibility and the arrow icon.
	 */
	boolean linenoCollapse = true;
	boolean stationSelected = false;
	boolean stationCollapse = true;
	ProgressBar indicator_lineno;
	Button button_bus_query;
	/**
	 * Raw replies from the last suggestion and line-info requests, written in doInBackground and
	 * parsed in onPostExecute.
	 */
	String smartTipData;
	String oneLineInfoData;
	/**
	 * linenoList is cleared and refilled in place, so lineno_adapter keeps pointing at it;
	 * stationList may be replaced by a new list, so its adapter is rebuilt.
	 */
	List<String> linenoList;
	List<String> stationList;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_query_layout);
		// Created before findView, which hands linenoList to the line adapter.
		linenoList = new ArrayList<String>();
		stationList = new ArrayList<String>();
		findView();
	}

    private void findView(){
    	tableview_lineno =(ListView)findViewById(R.id.tableview_line);
    	tableview_station = (ListView)findViewById(R.id.tableview_station);
    	textfield_lineno = (EditText)findViewById(R.id.textfield_line);
    	textfield_station = (TextView)findViewById(R.id.textfield_station);
    	arrow_lineno = (ImageButton)findViewById(R.id.arrow_lineno);
    	arrow_station = (ImageButton)findViewById(R.id.arrow_station);
    	indicator_lineno = (ProgressBar)findViewById(R.id.indicator_lineno);
    	
    	button_bus_query = (Button)findViewById(R.id.button_bus_query);
    	button_bus_query.setOnClickListener(this);
    	
    	lineno_adapter = new ArrayAdapter<String>(this,R.layout.bus_listview_font_item,linenoList);
    	tableview_lineno.setAdapter(lineno_adapter);
    	tableview_lineno.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// After a lookup that found nothing, the only entry is the placeholder text, and
				// tapping it does nothing.
				if (!linenoList.get(0).equals("没有数据")){
					// setText fires the TextWatcher, which clears linenoSelected, reopens the line
					// list and starts another lookup; the next steps undo the first two.
					textfield_lineno.setText(linenoList.get(position));
					collapseLinenoTable(true);
					textfield_lineno.clearFocus();
			        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			        imm.hideSoftInputFromWindow(textfield_lineno.getWindowToken(),0); 
					// Set after setText, so the watcher's reset cannot overwrite it.
					linenoSelected = true;
					// The old line's stations and station text are dropped before the new line's
					// stations are fetched.
					stationList.clear();
					textfield_station.setText("");
					new OneLineInfoAsyncTask().execute("");
				}
			}
    		
    	});
    	tableview_station.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
					textfield_station.setText(stationList.get(position));
					collapseStationTable(true);
					stationSelected = true;
			}
    		
    	});
   	textfield_lineno.addTextChangedListener(new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Every change, including those made by setText, shows the spinner and starts a
			// lookup; SmartTipAsyncTask hides the spinner when it finishes.
			indicator_lineno.setVisibility(ProgressBar.VISIBLE);
			new SmartTipAsyncTask().execute("");
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.v("zc", "afterTextChanged");
			// Edited text no longer matches a picked line, so the query button refuses until a
			// suggestion is tapped; the list opens to show new results.
			linenoSelected = false;
			collapseLinenoTable(false);
		}
   		
   	});
   	textfield_station.setOnClickListener(this);
   	arrow_lineno.setOnClickListener(this);
   	arrow_station.setOnClickListener(this);
    button_back = (ImageButton)findViewById(R.id.imagebutton_bus_back);
    // Shows the pressed icon on touch down, then restores it and closes the screen on touch up;
    // returning true consumes every touch event.
    button_back.setOnTouchListener(new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            button_back.setImageResource(R.drawable.icon_web_back_on);
                break;
            case MotionEvent.ACTION_UP:
                button_back.setImageResource(R.drawable.icon_web_back);
                finish();
                break;
            }
            return true;
        }
    });
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.textfield_station:
			Log.v("zc", "点击textfield_station");
			if (stationCollapse){
				collapseStationTable(false);
			}else{
				collapseStationTable(true);
			}
			break;
		case R.id.arrow_lineno:
			Log.v("zc", "点击lineno");
			if (linenoCollapse){ //不收缩
				collapseLinenoTable(false);
			}else{
				// Closing the line list also drops focus and hides the keyboard, as tapping a
				// suggestion does.
				collapseLinenoTable(true);
	        	textfield_lineno.clearFocus();
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.hideSoftInputFromWindow(textfield_lineno.getWindowToken(),0); 
			}
			break;
		case R.id.arrow_station:
			if (stationCollapse){
				collapseStationTable(false);
			}else{
				collapseStationTable(true);
			}
			break; 
		case R.id.button_bus_query:
			// Needs a line picked from the suggestions and a non-empty station field; a line that
			// was only typed in is rejected.
			if (!linenoSelected||textfield_station.getText().toString()==null
							   ||textfield_station.getText().toString().length()<=0){
				Toast.makeText(getApplicationContext(),"请先选择线路和站点",Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.setClass(this, BusStationActivity.class);
				Bundle bundle = new Bundle();
				// The next screen reads the names under the keys linename and stationName.
				bundle.putString("linename", textfield_lineno.getText().toString());
				bundle.putString("stationName", textfield_station.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * Hides both lists and marks both collapsed, so a helper that then opens its own list leaves
	 * only that one open.
	 */
	private void hideAllTable(){
		tableview_lineno.setVisibility(View.GONE);
		tableview_station.setVisibility(View.GONE);
		arrow_lineno.setImageDrawable(getResources().getDrawable(R.drawable.bus_sanjiao2));
		arrow_station.setImageDrawable(getResources().getDrawable(R.drawable.bus_sanjiao2));
		linenoCollapse = true;
		stationCollapse = true;
	}
	/**
	 * true hides only the line list; false first hides both lists through hideAllTable, then shows
	 * the line list with the open-arrow icon.
	 */
	private void collapseLinenoTable(boolean isCollapse){
		if (isCollapse){
			arrow_lineno.setImageDrawable(getResources().getDrawable(R.drawable.bus_sanjiao2));
			tableview_lineno.setVisibility(View.GONE);
			linenoCollapse = true;
		}else{
			hideAllTable();
			arrow_lineno.setImageDrawable(getResources().getDrawable(R.drawable.bus_sanjiao));
			tableview_lineno.setVisibility(View.VISIBLE);
			linenoCollapse = false;
		}
	}
	
	/**
	 * Opening is refused with a toast while linenoSelected is false, leaving the list and
	 * stationCollapse unchanged.
	 */
	private void collapseStationTable(boolean isCollapse){
		if (isCollapse){
			arrow_station.setImageDrawable(getResources().getDrawable(R.drawable.bus_sanjiao2));
			tableview_station.setVisibility(View.GONE);
			stationCollapse = true;
		}else{
			if (linenoSelected){
				hideAllTable();
				arrow_station.setImageDrawable(getResources().getDrawable(R.drawable.bus_sanjiao));
				tableview_station.setVisibility(View.VISIBLE);
				stationCollapse = false;
			}else{
				Toast.makeText(getApplicationContext(),"请先选择线路",Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Fetches the picked line's details behind a dialog that cannot be cancelled, then rebuilds
	 * the station list.
	 */
	private class OneLineInfoAsyncTask extends AsyncTask<String,Void,Boolean>{

		@Override
		protected void onPreExecute(){
			UIActivity.showDialog(BusQueryActivity.this,"请稍后..正在为您查询" , false, null);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			GetXMLByHTTP gxbh = new GetXMLByHTTP();

    		oneLineInfoData = gxbh.oneLineInfo(textfield_lineno.getText().toString());
    		Log.v("zc","oneLineInfoData is "+ oneLineInfoData);
    		// On a null or empty reply, onPostExecute only closes the dialog, so the station list
    		// stays empty.
    		if (oneLineInfoData!=null && oneLineInfoData.length()>0){
    			return true;
    		}else{
    			return false;
    		}
		}
		@Override		
		protected void onPostExecute(Boolean result) {
    		if (result){
				// Expected shape: response.result.keyresult, an array of line objects that each
				// carry name and site.
				JSONObject json_res = JSON.parseObject(oneLineInfoData).getJSONObject("response");
				JSONObject json_result = json_res.getJSONObject("result");
				JSONArray json_keyresult = json_result.getJSONArray("keyresult");
				int length = json_keyresult.size();
				for (int i=0;i<length;i++){
				   JSONObject onelineDic= json_keyresult.getJSONObject(i);
				   // Only the entry whose name equals the current line text is used; if none
				   // matches, stationList stays the cleared list.
				   if (onelineDic.getString("name").equals(textfield_lineno.getText().toString())){
					   // site holds stations separated by semicolons, and the first
					   // comma-separated part of each is its name, so A,1;B,2 gives A and B.
					   String[] temp = onelineDic.getString("site").split(";");
					   List<String> list4dir = new ArrayList<String>();
     				   for (int j =0;j<temp.length;j++){
     					   list4dir.add(temp[j].split(",")[0]);
     				   }
     				  stationList = list4dir;
				      break;
				   }
				}
				// A new adapter is needed because stationList may now be a different list object.
				station_adapter = new ArrayAdapter<String>(BusQueryActivity.this,R.layout.bus_listview_font_item,stationList);
		    	tableview_station.setAdapter(station_adapter);
		    }
    		// Runs on both the success and the failure path.
    		UIActivity.closeDialog();
		}
		
	}
	private class SmartTipAsyncTask extends AsyncTask<String,Void,Boolean>{

		@Override
		protected void onPreExecute(){
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success;
			GetXMLByHTTP gxbh = new GetXMLByHTTP();

    		String name = textfield_lineno.getText().toString();
    		
    			// An empty field skips the request and reports failure, so the previous
    			// suggestions stay on screen.
    			if (name==null || name.equals("")){
    				success = false;
	    		}else{
		    		smartTipData = gxbh.smartTip(name);
		    		Log.v("zc", "smartTipData is "+ smartTipData);
		    		
		    		if (smartTipData!=null && smartTipData.length()>0){
		    			success =  true;
		    		}else{
		    			success = false;
		    		}
	    		}

    		return success;
		}
		@Override		
		protected void onPostExecute(Boolean result) {
    		// The progress indicator is hidden whether or not data came back.
    		indicator_lineno.setVisibility(ProgressBar.GONE);
    		if (result){
    			// Cleared in place so lineno_adapter, which holds this same list, shows the new
    			// contents after notifyDataSetChanged.
    			linenoList.clear();
    			// The reply's busline array holds the suggestions, and each element becomes text
    			// by string concatenation.
    			JSONArray jsonInfoList = JSON.parseObject(smartTipData).getJSONArray("busline");
     			if (jsonInfoList !=null){
     				Log.v("zc", "smartTip有数据");
     				int length = jsonInfoList.size();
     				for (int i=0;i<length;i++){
     					linenoList.add(jsonInfoList.get(i)+"");
     				}
     			}else{
     				Log.v("zc", "smartTip没有数据");
     				linenoList.add("没有数据");
     			}
     			lineno_adapter.notifyDataSetChanged();
 		    }
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticsTool.onResume("111101", "");
		}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		}

}
