/*
 * Shows a traffic-index ranking list that switches between areas inside the user's current city
 * and a ranking of whole cities. Each switch clears the list and starts a fresh UpdateTextTask.
 * Its background step fetches the reply for the mode in rankFlag into responseCityRanking, and its
 * UI step passes that reply to rankList. getRank turns the reply into row maps of rank, name,
 * status and one-decimal index. MySimpleAdapter colours each index cell with the drawable for the
 * same band that getStatus uses for the label. Both the fetch and getRank read rankFlag to pick
 * the reply format.
 */
package rocket.travel.hmi;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallavia.GetXMLByHTTP;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocket.travel.hmi.base.UIActivity;

public class IndexRankActivity extends UIActivity {

	private ImageButton mBtnReturn;

	/**
	 * Selects the mode: "city" ranks the areas of the current city, and any other value (the radio
	 * handler uses "all") ranks whole cities.
	 */
	String rankFlag = "city";

	/**
	 * Six backgrounds, one per band of getStatus in the same order, picked by index in
	 * MySimpleAdapter.getView.
	 */
	private int[] darwBackground = { R.drawable.status_bg_color0,
			R.drawable.status_bg_color1, R.drawable.status_bg_color2,
			R.drawable.status_bg_color3, R.drawable.status_bg_color4,
			R.drawable.status_bg_color5 };

	/**
	 * Raw reply, written on the task's background thread and read in onPostExecute on the UI
	 * thread; AsyncTask makes the write visible there.
	 */
	private String responseCityRanking;
	/**
	 * This and the next two fields, together with cityCodes, are the request parameters used only
	 * in the city-wide mode.
	 */
	private String timeRange_cityRanking = "0";
	private String method_cityRanking = "1";
	private String area = "98";

	String cityCodes = "";

	/**
	 * Read from preferences once in onCreate and turned into a city code for the in-city request,
	 * so a later change of the stored city is seen only when the activity is created again.
	 */
	String myCurrentCity = "";

	RadioGroup radioGroup;
	RadioButton radioCity;
	RadioButton radioCountry;

	ListView listView;
	ProgressBar progressBar;

	GetXMLByHTTP getXBH = new GetXMLByHTTP();
	TransfromIndexNewActivity TINA = new TransfromIndexNewActivity();

	// 一个Activity可能会有多个异步操作（每个异步操作也只能执行一次），而且使用起来也不方便，故产生了AsyncTask
	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;

		UpdateTextTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the fetch and hidden in onPostExecute, so it covers the whole request.
			progressBar.setVisibility(View.VISIBLE);
		}

		// 此为异步线程主要执行的内容
		// doInBackground跟在onPreExecute之后，并不由用户直接调用。它是执行后台计算的地方，其中主要处理比较耗时的操作。
		@Override
		protected Integer doInBackground(Void... params) {
			// If the request throws, responseCityRanking is cleared to null, and onPostExecute
			// parses that.
			try {
				// Chooses the request by mode: the in-city ranking for the current city's code, or
				// the city-wide ranking with the fixed parameters.
				if (rankFlag.equals("city")) {
					String code = TINA.cityCodeFromName(myCurrentCity);
					responseCityRanking = getXBH.getCityRanking(code);
				} else {
					responseCityRanking = getXBH.queryCityCenterRanking(area,
							timeRange_cityRanking, cityCodes,
							method_cityRanking);
				}
			} catch (Exception e) {
				responseCityRanking = null;
			}
			// The result travels through the responseCityRanking field, so the returned Integer
			// stays null and is not used.
			return null;
		}

		// 在doInBackground方法调用完成后，如果没有发生错误将被调用，并且doInBackground方法的返回值将作为此方法的参数
		// 语法结构类似Handler 主要用到更新UI
		@Override
		protected void onPostExecute(Integer i) {
			try {
				// Hidden first, so the bar goes away even when parsing fails and the alert is
				// shown.
				progressBar.setVisibility(View.INVISIBLE);
				// rankList rethrows parse errors, so this alert appears for a bad reply.
				rankList(responseCityRanking);
			} catch (Exception e) {
				// Any exception from rankList ends here and leaves whatever adapter was set
				// before; after a radio switch that is none, so the list stays empty.
				new AlertDialog.Builder(IndexRankActivity.this)
						.setTitle("提示").setMessage("未取到数据")
						.setPositiveButton("确定", null).show();
			}

		}

		// 在调用publishProgress之后被调用
		// 显示异步线程处理进度。
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.refactor_index_rank_layout);

		myCurrentCity = GreenTravelOlApp.sharedPreferences.getString(
				"myCurrentCity", null);

		mBtnReturn = (ImageButton) findViewById(R.id.refactor_index_rank_back);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioCity = (RadioButton) findViewById(R.id.radio0);
		radioCountry = (RadioButton) findViewById(R.id.radio1);
		listView = (ListView) findViewById(R.id.listView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);

		mBtnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IndexRankActivity.this.finish();
			}
		});
		
		
		// Loads the default in-city mode; every later load comes from the radio listener.
		updateList();

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each switch clears the current adapter before starting a new task, so
						// rows of the previous mode are not shown while the new reply loads.
						if (checkedId == radioCity.getId()) {
							try {
								listView.setAdapter(null);
								rankFlag = "city";
								updateList();

							} catch (Exception e) {
								new AlertDialog.Builder(IndexRankActivity.this)
										.setTitle("提示").setMessage("绘图失败")
										.setPositiveButton("确定", null).show();
								return;
							}
						} else {
							try {
								listView.setAdapter(null);
								rankFlag = "all";
								updateList();

							} catch (Exception e) {
								new AlertDialog.Builder(IndexRankActivity.this)
										.setTitle("提示").setMessage("绘图失败")
										.setPositiveButton("确定", null).show();
								return;
							}
						}

					}

				});

	}

	/**
	 * Creates a new task on every call because an AsyncTask instance can be executed only once.
	 */
	private void updateList() {
		UpdateTextTask ut = new UpdateTextTask(IndexRankActivity.this);
		ut.execute();
	}

	/**
	 * If building the adapter fails, the error is rethrown to the caller.
	 */
	private void rankList(String jsonstr) {
		MySimpleAdapter adapter = null;
		try {
			// The from and to arrays map the row keys to the four TextViews of the row layout in
			// order. The rank value is an Integer in one mode and a String in the other, and
			// SimpleAdapter shows either as text.
			adapter = new MySimpleAdapter(
					this,
					getRank(jsonstr),
					R.layout.rank_listview,
					new String[] { "rank", "city", "status", "index" },
					new int[] { R.id.rank, R.id.city, R.id.status, R.id.index });
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Builds one map per row in display order. A missing key throws JSONException, and failures
	 * from Float.parseFloat or substring propagate as unchecked exceptions.
	 */
	private ArrayList<HashMap<String, Object>> getRank(String jsonstr)
			throws JSONException {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if (rankFlag.equals("city")) {

			
			// In-city reply: an object whose trafficIndexList holds an array, read as a string and
			// parsed again, of entries with area and index.
			JSONObject myJsonObject = new JSONObject();
			myJsonObject = new JSONObject(jsonstr);

			JSONArray tempJSONArray;

			tempJSONArray = new JSONArray(
					myJsonObject.getString("trafficIndexList"));
			int countLen = tempJSONArray.length();
			List<myRankList> mylist=new ArrayList<myRankList>();
			for (int i=0; i<countLen; ++i)
			{
			
				JSONObject data1 = tempJSONArray.getJSONObject(i);
				String areaTemp = data1.getString("area");
				// Entries whose area is one of these two names are left out of the ranking.
				if(areaTemp.equals("市中心")||areaTemp.equals("市区")){
					continue;
				}
				 String indexTemp = data1.getString("index");
				float indexTemp2= Float.parseFloat(indexTemp);
				// Rounds to one decimal using DecimalFormat's default half-even rounding, and
				// takes the status from the rounded value so label and colour match the shown
				// number: 3.96 becomes "4.0" and falls in the third band, not the second.
				DecimalFormat df = new DecimalFormat("0.0");

				 String status  = getStatus(Float.parseFloat(df.format(indexTemp2)));
					myRankList mrl=new myRankList(areaTemp,status,df.format(indexTemp2));
					mylist.add(mrl);
			
			}
			 // Sorts by index descending, then by area name ascending. For example, indexes "3.5"
			 // and "5.0" give a difference of -1.5, so compare returns 1 and the 5.0 entry comes
			 // first.
			 Collections.sort(mylist, new Comparator<myRankList>() {
				/**
				 * 此处定义谁在前面排
				 */
				@Override
				public int compare(myRankList o1, myRankList o2) {
					// 先按指数降序排序，
					// 当指数一样时，才进行子排序，根据名字升序
					float result = Float.parseFloat(o1.getIndex())-Float.parseFloat(o2.getIndex());
					if (result == 0) {
						return o1.getCity().compareTo(
								o2.getCity());
					} else {
						if(result<0){
							return 1;
						}else{
							return -1;
						}
					}
				}
			});

			
				// Ranks are assigned after sorting, 1 for the highest index, so tied entries still
				// get distinct consecutive ranks, ordered by name.
				for(int i=0;i<mylist.size();i++){
						String index=mylist.get(i).getIndex();
						String status=mylist.get(i).getStatus();
						String city=mylist.get(i).getCity();
						 HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
							tempHashMap.put("rank", i+1);
							tempHashMap.put("city", city);
							tempHashMap.put("index", index);
							tempHashMap.put("status", status);
							data.add(tempHashMap);
				}
			
		} else {
			// City-wide reply: a top-level array whose entries carry the server's own ranking,
			// kept as given, and a cIndex value; rows keep the array order.
			JSONArray cityRankingArray = new JSONArray(jsonstr);
			int countLen = cityRankingArray.length();
			for (int data1 = 0; data1 < countLen; ++data1) {
				JSONObject tempJSONObject = cityRankingArray
						.getJSONObject(data1);
				String ranking = tempJSONObject.getString("ranking");
				String city = tempJSONObject.getString("city");
				// Drops the last two characters of the city name; a name shorter than two
				// characters throws, which ends in the no-data alert.
				city = city.substring(0, city.length() - 2);
				float index = Float.parseFloat(tempJSONObject
						.getString("cIndex"));
				DecimalFormat df = new DecimalFormat("0.0");
				String status = getStatus(Float.parseFloat(df.format(index)));
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				tempHashMap.put("rank", ranking);
				tempHashMap.put("city", city);
				tempHashMap.put("index", df.format(index));
				tempHashMap.put("status", status);
				data.add(tempHashMap);
			}
		}
		
		return data;
	}

	/**
	 * Maps an index to one of six labels by half-open bands: below 2, [2,4), [4,7), [7,10),
	 * [10,18), and 18 or more. NaN fails every comparison and also lands in the last band. getView
	 * repeats these bounds for colours, so a change to one needs the same change in the other.
	 */
	public String getStatus(float status) {
		String marker;
		if (status < 2) {
			marker = "畅通";
			return marker;
		} else if (status >= 2 && status < 4) {
			marker = "基本畅通";
			return marker;
		} else if (status >= 4 && status < 7) {
			marker = "缓慢";
			return marker;
		} else if (status >= 7 && status < 10) {
			marker = "拥堵";
			return marker;
		} else if (status >= 10 && status < 18) {
			marker = "严重拥堵";
			return marker;
		} else {
			marker = "路网瘫痪";
			return marker;
		}
	}

	/**
	 * Holds the same row list given to SimpleAdapter so getView can read each row's index string.
	 */
	private class MySimpleAdapter extends SimpleAdapter {
		private List<? extends Map<String, ?>> mData;

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mData = data;
		}

		// called when rendering the list
		public View getView(int position, View convertView, ViewGroup parent) {
			// get the row view
			View row = super.getView(position, convertView, parent);
			// 数据
			String index = (String) mData.get(position).get("index");
			// The index is the one-decimal string from getRank, so the band chosen here matches
			// the status label; a non-numeric value would throw while the row is drawn.
			float index2 = Float.parseFloat(index);
			TextView tt = (TextView) row.findViewById(R.id.index);
			Drawable drawableTemp;

			if (index2 < 2) {
				drawableTemp = getResources().getDrawable(darwBackground[0]);
			} else if (index2 >= 2 && index2 < 4) {
				drawableTemp = getResources().getDrawable(darwBackground[1]);
			} else if (index2 >= 4 && index2 < 7) {
				drawableTemp = getResources().getDrawable(darwBackground[2]);
			} else if (index2 >= 7 && index2 < 10) {
				drawableTemp = getResources().getDrawable(darwBackground[3]);
			} else if (index2 >= 10 && index2 < 18) {
				drawableTemp = getResources().getDrawable(darwBackground[4]);
			} else {
				drawableTemp = getResources().getDrawable(darwBackground[5]);
			}

			// Only the index cell gets the band colour. Setting it on every bind means a reused
			// row view is recoloured rather than keeping its old band.
			tt.setBackgroundDrawable(drawableTemp);
			return row;
		}
	}

	// 自定义类，用来返回list的数据，对list进行排序
	class myRankList {
		/**
		 * Sort record for the in-city mode; index stays the formatted string, and the comparator
		 * parses it again on each comparison.
		 */
		String city;
		String status;
		String index;

		public myRankList(String city, String status,String index) {
			this.city = city;
			this.status = status;
			this.index = index;
		}
		
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getIndex() {
			return index;
		}

		public void setIndex(String index) {
			this.index = index;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

	}
}
