/*
 * Shows a live diagram of one bus line. While the screen is in the foreground, a timer posts
 * message 110 to the handler every sixty seconds; the handler shows the spinner and starts an
 * AsyncTask that fetches the line's JSON over HTTP. On success the task stores the station list,
 * bus list and nearest bus in fields and calls initLayout, which clears the frame, regroups the
 * buses by station index into busInfoDic and draws one 90-pixel row per station with its status
 * icons. Tapping a status icon opens a bubble describing up to two buses, and the outer scroll
 * view is moved so the chosen station is in view.
 */
package rocket.travel.hmi;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;
import com.vallavia.OneStationHasBus;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rocket.travel.hmi.base.UIActivity;

public class BusStationActivity extends UIActivity {

    ScrollView scrollview_outside;
    FrameLayout scrollview_station;
	TextView label_line_no;
	TextView label_start;
	TextView label_nearest_bus;
	ImageButton button_back;
	ImageButton button_map;
	ProgressBar progressbar;
	
	ImageView bubbleView;
	TextView bubble_label1;
	TextView bubble_label2;
	
	/**
	 * Ratio of the screen width to a 720-pixel design width, set in onCreate. Horizontal positions
	 * and most sizes are multiplied by it, while the vertical row offsets below stay in raw
	 * pixels.
	 */
	float scale = 1;
    String oneLineDetailData; // 单条线路实时数据
    JSONArray busList; // 运行车辆列表
    JSONArray stationList; // 站点列表
    /**
     * Keyed by the decimal string of a station's index in stationList. initLayout empties and
     * refills it on each refresh, and statusClickListener reads it using the index carried in a
     * view's tag.
     */
    Map<String, OneStationHasBus> busInfoDic; // 每个站点实时车辆数据
	JSONObject nearestbus; // 距离最近的公交车
	public String linename;
	public String stationName;
	
	/**
	 * Scroll offset that makes the row above the chosen station the top of the view. It is set
	 * while drawing rows and read by the posted scroll after a refresh.
	 */
	int y_interestStation;
	
	
	
    /**
     * A new timer is created in each onResume and cancelled in onPause, so only one refresh loop
     * runs while the screen is visible.
     */
    private Timer timer_one_minute;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_layout);
		
		Log.v("zc", "screenwidth is " + Main.nowWidth);
		// For example, a 1080-pixel-wide screen gives 1080/720.0 = 1.5, so a 520-unit bubble
		// becomes 780 pixels wide.
		scale = (float)(Main.nowWidth/720.0);
		Log.v("zc", "scale is " + scale);
		
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			linename = bundle.getString("linename");
			stationName = bundle.getString("stationName");
		}

		// The map must exist before the first refresh, because initLayout clears it and then fills
		// it.
		busInfoDic = new HashMap<String, OneStationHasBus>();
		
		
		findView();
	}
	
	
	/**
	 * Receives the timer's messages on the main thread. Spinner changes and the AsyncTask launch
	 * happen here instead of on the timer's background thread.
	 */
	final Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 110:
				displayLoading();
				new OneLineDetailAsyncTask().execute("");	
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// 每一分钟刷新一次数据
	    TimerTask task =new TimerTask(){  
	        public void run() {  
	        	Message message = new Message();      
	        	message.what = 110;      
	        	handler.sendMessage(message);  
	        }  
	    };  
	    timer_one_minute = new Timer(true);
	    timer_one_minute.schedule(task, 0, 60*1000);
	   
        MobclickAgent.onResume(this);
	}
	
	
	
	private void findView() {
		scrollview_outside = (ScrollView) findViewById(R.id.scrollview_outside);
		scrollview_station = (FrameLayout) findViewById(R.id.scrollview_bus_station);
		label_line_no = (TextView) findViewById(R.id.textview_bus_station_lineno);
		label_start = (TextView) findViewById(R.id.textview_bus_station_direction);
		label_nearest_bus = (TextView) findViewById(R.id.textview_bus_station_info);
		button_back = (ImageButton) findViewById(R.id.imagebutton_bus_station_back);
		button_map = (ImageButton) findViewById(R.id.imagebutton_bus_station_map);
		progressbar = (ProgressBar) findViewById(R.id.indicator_bus_station);
		
		button_back = (ImageButton) findViewById(R.id.imagebutton_bus_station_back);
		button_map = (ImageButton) findViewById(R.id.imagebutton_bus_station_map);
		// Swaps to the pressed icon on ACTION_DOWN and finishes the activity on ACTION_UP.
		// Returning true consumes every touch event, so the back action comes only from this
		// listener.
		button_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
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
		
		// Passes the same line name and station name on to the map screen, which receives them
		// under the same keys this activity reads in onCreate.
		button_map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BusStationActivity.this, BusMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("linename", linename);
                bundle.putString("stationName", stationName);
                intent.putExtras(bundle);
				BusStationActivity.this.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Shared by every status icon. A tag of 1000 or more is station index + 1000 and selects that
	 * station's arriving buses; a smaller tag is the plain index and selects its just-departed
	 * buses.
	 */
	View.OnClickListener statusClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only one bubble is shown at a time, so any earlier bubble is removed before a new
			// one is built.
			removeBubble();
			
			int tag = Integer.parseInt(v.getTag().toString());
			Log.v("zc", "tag is " + tag);
			
			List<JSONObject> busArray = new ArrayList<JSONObject>();
            int bubble_y;
            
			// Bubble positions follow the 90-pixel row spacing from initLayout. For example, tag
			// 1003 gives 3*90+20+4+80 = 374 pixels down, and tag 3 gives 3*90+20+64+60 = 414, just
			// below that row's lower icon.
			if (tag >= 1000) {
				String index_key = "" + (tag - 1000);
				OneStationHasBus oneStationHasBus = busInfoDic.get(index_key);
				busArray = oneStationHasBus.getArrivalBuses(); // 即将到达

                bubble_y = (tag - 1000)*90 + 20 + 4 + 80;  
            } else {
				String index_key = "" + tag;
				OneStationHasBus oneStationHasBus = busInfoDic.get(index_key);
				busArray = oneStationHasBus.getJustLeaveBuses(); // 刚刚开出
				bubble_y = tag*90 + 20 + 64 + 60; 
            }
			
			// One bus gets the single-line bubble image, 84 units tall. For arriving buses the
			// text is fixed; for departed buses it shows the distance to the next stop in metres
			// and the minutes until arrival.
			if (busArray.size() == 1) {  //还有一辆公交车
				
				String des = "";
				if (tag >= 1000) {
					JSONObject object = busArray.get(0);
					des = "车辆1  即将到站";
				} else {
					JSONObject dic1 = busArray.get(0);
					String stationdistance1 = dic1.getString("nextStationDist");
					String leavetime1 = dic1.getString("nextStationArrTime");
					des = "车辆1,距下一站" + stationdistance1 + "米 预计" + leavetime1 + "分钟到达";
				}
				
				bubbleView = new ImageView(BusStationActivity.this);
				// Width, height and left margin are scaled, but bubble_y is used unscaled,
				// matching the raw-pixel rows it points at.
				LayoutParams lp = new FrameLayout.LayoutParams((int)(520*scale), (int)(84*scale));
				lp.setMargins((int)(70*scale), bubble_y, 0, 0);
				bubbleView.setImageResource(R.drawable.line1);
				scrollview_station.addView(bubbleView, lp);
				bubbleView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeBubble();
					}
				});
				
				bubble_label1 = new TextView(BusStationActivity.this);
				LayoutParams lp_label1 = new FrameLayout.LayoutParams((int)(500*scale), (int)(60*scale));
				lp_label1.setMargins((int)(80*scale), (int)(24*scale)+bubble_y, 0, 0);
				bubble_label1.setTextColor(Color.WHITE);
				bubble_label1.setText(des);
				bubble_label1.setTextSize((int)(14*scale));
				bubble_label1.setGravity(Gravity.LEFT);
				scrollview_station.addView(bubble_label1, lp_label1);
				
				
				
				
				
			} else if (busArray.size() > 1) {

                // With two or more buses, only the first two in the list are described, using the
                // taller two-line bubble image and two labels stacked 50 units apart.
                String des1 = "";
                String des2 = "";
                if (tag >= 1000) {
                    JSONObject object = busArray.get(0);
                    JSONObject object1 = busArray.get(1);
                    des1 = "车辆1  即将到站";
                    des2 = "车辆2  即将到站";
                } else {
                    JSONObject dic1 = busArray.get(0);
                    String stationdistance1 = dic1.getString("nextStationDist");
                    String leavetime1 = dic1.getString("nextStationArrTime");
                    des1 = "车辆1,距下一站" + stationdistance1 + "米 预计" + leavetime1 + "分钟到达";
                    JSONObject dic2 = busArray.get(1);
                    String stationdistance2 = dic2.getString("nextStationDist");
                    String leavetime2 = dic2.getString("nextStationArrTime");
                    des2 = "车辆2,距下一站" + stationdistance2 + "米 预计" + leavetime2
                            + "分钟到达";
                }
                bubbleView = new ImageView(BusStationActivity.this);
                LayoutParams lp = new FrameLayout.LayoutParams(
                        (int) (520 * scale), (int) (112 * scale));
                lp.setMargins((int) (70 * scale), bubble_y, 0, 0);
                bubbleView.setImageResource(R.drawable.line2);
                scrollview_station.addView(bubbleView, lp);

                bubbleView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeBubble();
                    }
                });

                bubble_label1 = new TextView(BusStationActivity.this);
                LayoutParams lp_label1 = new FrameLayout.LayoutParams(
                        (int) (500 * scale), (int) (44 * scale));
                lp_label1.setMargins((int) (80 * scale),
                        (int) (10 * scale) + bubble_y, 0, 0);
                bubble_label1.setTextColor(Color.WHITE);
                bubble_label1.setText(des1);
                bubble_label1.setTextSize((int) (14 * scale));
                bubble_label1.setGravity(Gravity.LEFT);
                scrollview_station.addView(bubble_label1, lp_label1);

                bubble_label2 = new TextView(BusStationActivity.this);
                LayoutParams lp_label2 = new FrameLayout.LayoutParams(
                        (int) (500 * scale), (int) (44 * scale));
                lp_label2.setMargins((int) (80 * scale),
                        (int) (60 * scale) + bubble_y, 0, 0);
                bubble_label2.setTextColor(Color.WHITE);
                bubble_label2.setText(des2);
                bubble_label2.setTextSize((int) (14 * scale));
                bubble_label2.setGravity(Gravity.LEFT);
                scrollview_station.addView(bubble_label2, lp_label2);
			}	
			
		}
	};
	
	/**
	 * Removes whichever bubble views are currently referenced. A tap on the bubble image also
	 * calls this, so the bubble can close itself.
	 */
	private void removeBubble() {
		scrollview_station.removeView(bubbleView);
		scrollview_station.removeView(bubble_label1);
		scrollview_station.removeView(bubble_label2);
	}
	
	/**
	 * Rebuilds the whole diagram from stationList, busList and nearestbus, which onPostExecute
	 * must set before calling this method.
	 */
	private void initLayout() {
		Log.v("zc", "linename=" + linename);
		// The line name is expected in the form number(direction). For example, "12(North-South)"
		// splits into "12" and "North-South)", and the closing bracket is then stripped.
		String[] array = linename.split("\\(");
		label_line_no.setText(array[0]);
		String line_direction = array[1].replace(")", "");
		label_start.setText(line_direction);
		
		if (nearestbus!=null) {
			String stationamount = nearestbus.getString("stationamount");
			// stationdist is in metres and is shown in kilometres to one decimal place. For
			// example, 2360 becomes 2.36, which is displayed as "2.4".
			float distance = Float.parseFloat(nearestbus.getString("stationdist"))/1000;
			DecimalFormat decimalFormat=new DecimalFormat("0.0");
			String str = decimalFormat.format(distance);
			String stationarrtime = nearestbus.getString("stationarrtime");
			label_nearest_bus.setText("距"+stationName+"站"+stationamount+"站"+str+"公里"+stationarrtime+"分钟到达");
		} else {
			label_nearest_bus.setText("暂时没有查询到距" + stationName + "站最近的公交车信息");
		}
		
		// Clearing busInfoDic here, before the loop below, stops buses from the previous refresh
		// from piling up in the per-station lists.
		removeLayout();
		
		
		int length = busList.size();
		
		for (int i = 0; i < length; i++) {
			JSONObject onebus = busList.getJSONObject(i);
			// Each bus is filed under the index of its preStation. The entry for that index is
			// created empty the first time a bus lands there.
			int index = getIndexAtStationList(onebus.getString("preStation"));
			String index_key = String.valueOf(index);
			OneStationHasBus oneStationHasBus = (OneStationHasBus) busInfoDic.get(index_key);
			if (oneStationHasBus == null) {
				oneStationHasBus = new OneStationHasBus();
				oneStationHasBus.setArrivalBuses(new ArrayList<JSONObject>());
				oneStationHasBus.setJustLeaveBuses(new ArrayList<JSONObject>());
				oneStationHasBus.setIndex(index);
				busInfoDic.put(index_key, oneStationHasBus);
			}

			String travelstatus = onebus.getString("travelstatus");
			// Only a travelstatus of exactly "1" counts as arriving; any other value puts the bus
			// in the just-departed list.
			if (travelstatus.equals("1")) {
				oneStationHasBus.getArrivalBuses().add(onebus); // 即将到站
			} else {
				oneStationHasBus.getJustLeaveBuses().add(onebus); // 刚刚开出
			}
		}
		
		
		int a = 90; // 站点之间距离
		int l = 44;
		
		
		int y_used = 20;
		
		
		// The dotted track is built from 44-pixel segments, enough to cover 90 pixels per station
		// plus one extra. For example, 10 stations give 900/44+1 = 21 segments, starting at y =
		// 78.
		int lineCount = stationList.size()*a/l + 1;
		int line_inity = 78;
		for (int i=0; i<lineCount; i++) {
			ImageView imageView = new ImageView(this);
			LayoutParams lp = new FrameLayout.LayoutParams(9, l);
			lp.setMargins((int)(396*scale), line_inity+i*l, 0, 0);
			imageView.setImageResource(R.drawable.bus_dot_line);
			scrollview_station.addView(imageView, lp);
		}
		
		int length1 = stationList.size();
		for (int i=0; i<length1; i++) {
			
			int station_pic_name = R.drawable.station2;
			if (stationList.getJSONObject(i).getString("name").equals(stationName)){
				// For example, if the chosen station is index 3, y_used is 20+3*90 = 290 here, so
				// the view later scrolls to 200.
				y_interestStation = y_used - a; // 当前站点的上一站点的y坐标（要到这个地方，才能看到该站）
				station_pic_name = R.drawable.station1;
			} 
			
			
			// 站点名称
			int label_title_width = 280;
			TextView label_station = new TextView(this);
			LayoutParams lp_label_station = new FrameLayout.LayoutParams((int)(label_title_width*scale), 80);
			lp_label_station.setMargins((int)(40*scale), y_used, 0, 0);
			label_station.setTextColor(getResources().getColor(R.color.bus_station_text_white));
			label_station.setText(stationList.getJSONObject(i).getString("name"));
			label_station.setTextSize(20);
			label_station.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			scrollview_station.addView(label_station, lp_label_station);
			
			// 站点图标
			ImageView imageView_station = new ImageView(this);
			LayoutParams lp_imageView_station = new FrameLayout.LayoutParams((int)(36*scale), (int)(36*scale));
			// Centres the scaled icon vertically inside the 80-pixel row. At scale 1 the offset is
			// (80-36)/2 = 22 pixels below y_used.
			lp_imageView_station.setMargins((int)(384*scale), (80-(int)(36*scale))/2+y_used, 0, 0);		
			imageView_station.setImageResource(station_pic_name);
			scrollview_station.addView(imageView_station, lp_imageView_station);
			
			// 站点数字
			TextView label_station_num = new TextView(this);
			LayoutParams lp_label_station_num = new FrameLayout.LayoutParams((int)(36*scale), (int)(36*scale));
			lp_label_station_num.setMargins((int)(384*scale), (80-(int)(44*scale))/2+y_used, 0, 0);
			label_station_num.setTextColor(Color.WHITE);
			label_station_num.setText("" + (i+1));
			label_station_num.setTextSize((int)(10*scale));
			label_station_num.setGravity(Gravity.CENTER);
			scrollview_station.addView(label_station_num, lp_label_station_num);
			
			
			OneStationHasBus oneStationHasBus = (OneStationHasBus) busInfoDic.get("" + i); // 当前站点的大巴现状
			
			if (oneStationHasBus != null) {
				
				// The arriving icon uses a different image when its first bus's preStation equals
				// the chosen station name.
				if (oneStationHasBus.getArrivalBuses().size() > 0) {
					int picname = 0;
					JSONObject object = (JSONObject) oneStationHasBus.getArrivalBuses().get(0);
					String name = object.getString("preStation");
					if (name.equals(stationName)) {
						picname = R.drawable.arrival; // 即将到站图标
					} else {
						picname = R.drawable.arrival2; // 即将到站图标
					}
				

					ImageView button_status1 = new ImageView(this);
					LayoutParams lp_button_status1 = new FrameLayout.LayoutParams((int)(152*scale), (int)(72*scale));
					lp_button_status1.setMargins((int)(440*scale), (80-(int)(72*scale))/2+y_used, 0, 0);
					button_status1.setImageResource(picname);
					scrollview_station.addView(button_status1, lp_button_status1);
					
					// Adding 1000 lets statusClickListener tell the arriving icon apart from the
					// departed icon of the same row, which is tagged with the plain index i.
					button_status1.setTag(i+1000);
					button_status1.setOnClickListener(statusClickListener);
				} 
				
				if (oneStationHasBus.getJustLeaveBuses().size() > 0) {
					
					ImageView button_status2 = new ImageView(this);
					LayoutParams lp_button_status2 = new FrameLayout.LayoutParams((int)(68*scale), (int)(52*scale));
					lp_button_status2.setMargins((int)(440*scale), y_used+64, 0, 0);
					button_status2.setImageResource(R.drawable.middle);
					scrollview_station.addView(button_status2, lp_button_status2);

					
					button_status2.setTag(i);
					button_status2.setOnClickListener(statusClickListener);
				} 
			}			
			// Moves to the next row 90 pixels down, the same spacing that bubble_y and
			// y_interestStation assume.
			y_used += a;	
		}
	}
	
	/**
	 * Linear search by exact name. When no station matches, the loop runs to the end and the
	 * method returns stationList.size().
	 */
	private int getIndexAtStationList(String name) { // 根据站点名称，获得该站点在stationList上的位置
		int length = stationList.size();
		int i;
		for (i=0; i<length; i++) {
			if (name.equals(stationList.getJSONObject(i).getString("name"))) {
				break;
			}
		}
		return i;
	}
	
	private void removeLayout() {
	
		scrollview_station.removeAllViews();
		
		busInfoDic.clear();
	}
	
	@Override
	protected void onPause() {
		// Cancelling stops any further refresh messages while the screen is not visible; onResume
		// starts a new timer.
		timer_one_minute.cancel();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private class OneLineDetailAsyncTask extends
		AsyncTask<String, Void, Boolean> {

		public OneLineDetailAsyncTask() {

		}

		protected void onPreExecute() {

		}

		/**
		 * Runs on a worker thread and stores the response in oneLineDetailData, which
		 * onPostExecute reads on the main thread. A null or empty response counts as failure.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			GetXMLByHTTP gxbh = new GetXMLByHTTP();
			oneLineDetailData = gxbh.oneLineInfoDetail(linename, stationName);
			Log.v("zc", "oneLineDetailData is " + oneLineDetailData);
			return (oneLineDetailData != null && oneLineDetailData.length() > 0) ?
					true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Called before any result checks, so the spinner is hidden and the buttons are
			// re-enabled on every outcome.
			stopLoading();
			if (result) {
				JSONObject busInfo = JSON.parseObject(oneLineDetailData);
				if (busInfo != null){
					String status = busInfo.getString("status");
					if ("200".equals(status)){
						stationList = busInfo.getJSONArray("stationlist");
						busList = busInfo.getJSONArray("buslist");
						
						// An empty bus list only triggers a notice. The stations are still drawn,
						// with no status icons.
						if (busList.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂无该线路实时数据", Toast.LENGTH_SHORT).show();
						}
						nearestbus = busInfo.getJSONObject("nearestbus");
						
						initLayout();
						
						
						// Posting puts the scroll in the message queue behind the current work, so
						// it runs after the rows just added to the frame have been laid out.
						scrollview_outside.post(new Runnable()
						{  
						    public void run()
						    {  
						    	scrollview_outside.scrollTo(0, y_interestStation);  
						        Log.v("zc", "滚动到指定位置" + y_interestStation);
						    }  								    
						});
						
					}
					else {
						Toast.makeText(getApplicationContext(), "没有查询到相关数据", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}
	}
	
	/**
	 * Disables the back and map buttons while a refresh is loading; stopLoading re-enables them.
	 */
	private void displayLoading() {
		progressbar.setVisibility(View.VISIBLE);
		button_back.setEnabled(false);
		button_map.setEnabled(false);
	}

	private void stopLoading() {
		progressbar.setVisibility(View.GONE);
		button_back.setEnabled(true);
		button_map.setEnabled(true);
	}

	
}
