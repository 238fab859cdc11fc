/*
 * Lets the user pick a city from an expandable province-by-province list and hands the chosen name
 * back to the calling screen. onCreate first loads city names from a CSV asset into a map keyed by
 * province, then fills two index-aligned lists: group labels and one city list per group.
 * Provinces with a single city get an empty list, so their group row is itself the pick. The view
 * is set up only after both lists are filled. Every pick path puts a "cityName" extra into the
 * result, sets RESULT_OK and finishes.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rocket.travel.hmi.base.UIActivity;

public class PoiSearchCityListActivity extends UIActivity{
	
	private ExpandableListView poiSearchCityList;	
    /**
     * One entry per group, at the same index as its label in groupList; an empty list means
     * tapping the group row returns the group label directly.
     */
    private List<List<String>> childList;
	private List<String> groupList = new ArrayList<String>();
	private TextView nowCity;
	private ImageView backButton;
	/**
	 * Maps the province key (CSV column 4) to city names (CSV column 1) in file order; it is
	 * created on the first CSV line, so it stays null if the asset has no lines.
	 */
	private Map<String, ArrayList<String>> provinceIncludeCityMap;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_search_city_list_layout);
		
		// cityLoad must run before initProvince, which reads the map. init must run before the
		// text is set below, because nowCity is only assigned inside init.
		cityLoad();
		initProvince();
		init();
		
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		if ("person".equals(type)) {
			nowCity.setText("");
		}
		if (intent.getStringExtra("cityCode")!=null) {
			// For the "index" caller, a cityCode longer than three characters shows only its first
			// three; for example, a five-character value shows characters 0 to 2.
			if (intent.getStringExtra("cityCode").length()>3 && "index".equals(intent.getStringExtra("type"))) {
				nowCity.setText("当前城市："+intent.getStringExtra("cityCode").substring(0,3));
			}else {
				nowCity.setText("当前城市："+intent.getStringExtra("cityCode"));
			}	
		}else {
			nowCity.setText("");
		}
		
	}

	private void init() {
		
		// The adapter reads groupList and childList from the outer activity on every call, so both
		// must already be filled when it is attached.
		poiSearchCityList=(ExpandableListView) findViewById(R.id.city_list);
    	MyExpandableAdapter poiSearchCityAdapter=new MyExpandableAdapter(this);
    	poiSearchCityList.setAdapter(poiSearchCityAdapter);
		
    	backButton = (ImageView) findViewById(R.id.city_list_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		nowCity = (TextView) findViewById(R.id.city_list_now);
		nowCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the raw cityCode extra, not the possibly shortened text shown in the
				// label.
				String cityName = getIntent().getStringExtra("cityCode");
				
				Intent intent = new Intent();
				intent.putExtra("cityName", cityName);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
    	
    	//当点击展开组列表项时，会触发此事件
    	poiSearchCityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group with no children is a single-city province or one the CSV left empty, so
				// the tap finishes with the group label. Returning false keeps the list's own
				// expand handling.
				if (childList.get(groupPosition).size()==0) {
					String cityName = groupList.get(groupPosition);
					
					Intent intent = new Intent();
					intent.putExtra("cityName", cityName);
					setResult(RESULT_OK, intent);
					finish();

				}
				return false;
			}
    	});
    	
    	poiSearchCityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returns the city name exactly as read from CSV column 1.
				String cityName = childList.get(groupPosition).get(childPosition);
				
				Intent intent = new Intent();
				intent.putExtra("cityName", cityName);
				setResult(RESULT_OK, intent);
				finish();
				return false;
			}
		});
		
	}
	
	class MyExpandableAdapter extends BaseExpandableListAdapter
    {
        private Context context;

        public MyExpandableAdapter(Context cc)
        {
            this.context=cc;

        }

        //获取指定组位置、给定的子位置处的数据
        public Object getChild(int groupPosition, int childPosition)
        {
            return childList.get(groupPosition).get(childPosition);
        }
        
        //获取指定组位置、给定的子位置的ID
        public long getChildId(int groupPosition, int childPosition)
        {
            // IDs are plain positions, which is consistent with hasStableIds returning false.
            return childPosition;
        }
        
        //获取指定组中的子元素个数
        public int getChildrenCount(int groupPosition)
        {
            return childList.get(groupPosition).size();
        }

        //获取显示指定组位置、给定的子位置数据用的视图
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent)
        {
            ItemHolder holder=null;
            // Recycled rows keep their ItemHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView==null)
            {
                getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_city_child_layout, null);
                holder=new ItemHolder();
                holder.txt=(TextView) convertView.findViewById(R.id.list_child);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ItemHolder) convertView.getTag();
            }
             
            holder.txt.setText(childList.get(groupPosition).get(childPosition));
            return convertView;
        }

        //获取指定组位置处的数据
        public Object getGroup(int groupPosition)
        {
            return groupList.get(groupPosition);
        }
        
        //获取组的个数
        public int getGroupCount()
        {
            return groupList.size(); 
        }

        //获取指定组位置的ID
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }
        
        //获取显示指定组位置处的视图
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent)
        {
            GroupHolder groupHolder=null;
            if (convertView==null)
            {
                getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_city_group_layout, null);

                groupHolder=new GroupHolder();
                groupHolder.txt=(TextView) convertView.findViewById(R.id.list_group);;
                convertView.setTag(groupHolder);
            }
            else
            {
                groupHolder=(GroupHolder)convertView.getTag();
            }
            
            groupHolder.txt.setText(groupList.get(groupPosition));
            //有子项的组显示展开/收起的箭头，否则隐藏
            if (childList.get(groupPosition).size()!=0) {
            	ImageView mgroupimage = (ImageView) convertView.findViewById(R.id.list_image);
                mgroupimage.setVisibility(0);
                mgroupimage.setImageResource(R.drawable.list_arrow_down_pressed);
            	 if (!isExpanded)
            	 {
        		 	mgroupimage.setImageResource(R.drawable.list_arrow_last_pressed);
        	     }	
			}else {
				ImageView mgroupimage = (ImageView) convertView.findViewById(R.id.list_image);
				mgroupimage.setVisibility(8);
			}
           
            return convertView;
        }
        
        //指示在刷新子项视图时，是否优先使用当前子视图。如果实例中每次检索相同子位置（ groupPosition, childPosition）时传回的是同一个对象，则应该返回true。
        public boolean	hasStableIds()
        {
            return false;
        }
        
        //指定位置的子项是否可以被选中
        public  boolean isChildSelectable(int groupPosition,int childPosition)
        {
            return true;
        }
        
        class ItemHolder
        {
            public TextView txt;
        }
        
        class GroupHolder
        {
            public TextView txt;
        }

    }
	/**
	 * 加载所有城市信息
	 */
	private void cityLoad() {
		BufferedReader reader = null;
		try {
			// Each line must have at least five comma-separated fields. For example, "a,X,b,c,P"
			// appends city X to the list under province key P.
			InputStreamReader inputStreamReader = new InputStreamReader(getResources().getAssets().open("csv/city.csv"));
			reader= new BufferedReader(inputStreamReader);
			String line;
			while ((line=reader.readLine())!=null) {
				String[] item = line.split(",");
				
				if (provinceIncludeCityMap == null) {
					provinceIncludeCityMap = new HashMap<String, ArrayList<String>>();
				}
				if (provinceIncludeCityMap.get(item[4])==null) {
					ArrayList<String> cityList = new ArrayList<String>();
					cityList.add(item[1]);
					provinceIncludeCityMap.put(item[4], cityList);
				}else if (provinceIncludeCityMap.get(item[4])!=null) {
					provinceIncludeCityMap.get(item[4]).add(item[1]);
				}
			}
			//只有一个城市的省份不显示子列表
			Object[] keys = provinceIncludeCityMap.keySet().toArray();
			for (int i = 0; i < provinceIncludeCityMap.size(); i++) {
				if (provinceIncludeCityMap.get(keys[i]).size() == 1) {
					provinceIncludeCityMap.get(keys[i]).clear();
				}
			}
		} catch (IOException e) {
			// An IOException is only logged. The map may then be partial or still null, and
			// initProvince reads it either way.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Labels and map lookups are added in the same order, so label i lines up with child list i.
	 * Some labels, such as the first four, differ from their map keys; a direct group pick returns
	 * the label form.
	 */
	private void initProvince() {
		//把省添加到ArrayList
		groupList.add("北京市");
		groupList.add("上海市");
		groupList.add("天津市");
		groupList.add("重庆市");
		groupList.add("河北");
		groupList.add("山西");
		groupList.add("内蒙古");
		groupList.add("辽宁");
		groupList.add("吉林");
		groupList.add("黑龙江");
		groupList.add("江苏");
		groupList.add("浙江");
		groupList.add("安徽");
		groupList.add("福建");
		groupList.add("江西");
		groupList.add("山东");
		groupList.add("河南");
		groupList.add("湖北");
		groupList.add("湖南");
		groupList.add("广东");
		groupList.add("广西");
		groupList.add("海南");
		groupList.add("四川");
		groupList.add("贵州");
		groupList.add("云南");
		groupList.add("西藏");
		groupList.add("陕西");
		groupList.add("甘肃");
		groupList.add("青海");
		groupList.add("宁夏");
		groupList.add("新疆");
		groupList.add("香港");
		groupList.add("澳门");
		
		//把省的市加到二维的ArrayList中
		if (childList == null) {
			childList = new ArrayList<List<String>>();
		}
		// Map.get gives null for a key that never appeared in the CSV, and that null is stored as
		// the group's child list.
		childList.add(provinceIncludeCityMap.get("北京"));
		childList.add(provinceIncludeCityMap.get("上海"));
		childList.add(provinceIncludeCityMap.get("天津"));
		childList.add(provinceIncludeCityMap.get("重庆"));
		childList.add(provinceIncludeCityMap.get("河北"));
		childList.add(provinceIncludeCityMap.get("山西"));
		childList.add(provinceIncludeCityMap.get("内蒙古"));
		childList.add(provinceIncludeCityMap.get("辽宁"));
		childList.add(provinceIncludeCityMap.get("吉林"));
		childList.add(provinceIncludeCityMap.get("黑龙江"));
		childList.add(provinceIncludeCityMap.get("江苏"));
		childList.add(provinceIncludeCityMap.get("浙江"));
		childList.add(provinceIncludeCityMap.get("安徽"));
		childList.add(provinceIncludeCityMap.get("福建"));
		childList.add(provinceIncludeCityMap.get("江西"));
		childList.add(provinceIncludeCityMap.get("山东"));
		childList.add(provinceIncludeCityMap.get("河南"));
		childList.add(provinceIncludeCityMap.get("湖北"));
		childList.add(provinceIncludeCityMap.get("湖南"));
		childList.add(provinceIncludeCityMap.get("广东"));
		childList.add(provinceIncludeCityMap.get("广西"));
		childList.add(provinceIncludeCityMap.get("海南"));
		childList.add(provinceIncludeCityMap.get("四川"));
		childList.add(provinceIncludeCityMap.get("贵州"));
		childList.add(provinceIncludeCityMap.get("云南"));
		childList.add(provinceIncludeCityMap.get("西藏"));
		childList.add(provinceIncludeCityMap.get("陕西"));
		childList.add(provinceIncludeCityMap.get("甘肃"));
		childList.add(provinceIncludeCityMap.get("青海"));
		childList.add(provinceIncludeCityMap.get("宁夏"));
		childList.add(provinceIncludeCityMap.get("新疆"));
		childList.add(provinceIncludeCityMap.get("香港"));
		childList.add(provinceIncludeCityMap.get("澳门"));
	}
}
