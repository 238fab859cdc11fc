/*
 * Lets the user choose a route origin, a destination and a travel mode (walk, car or bus), then
 * opens RouteGoActivity with them. Origin and destination are kept in the shared odData; each
 * place picker is a SelectMapActivity started with request code 0 (origin), 1 (destination), 2
 * (home) or 3 (company), and onActivityResult stores what it returns. Home and company are saved
 * as "name,lon,lat" text files, read back by FileExists in onCreate. The start button and the home
 * and company shortcuts run RouteTask, which fetches a bus route in the background only in bus
 * mode before starting RouteGoActivity.
 */
package rocket.travel.hmi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavia.GetXMLByHTTP;
import com.vallavia.engine.ValueUtil;
import com.vallavia.engine.data.NavigationODData;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.SDCardUtils;

public class RouteODSetActivity extends UIActivity {
	private ImageButton backButton; 
	private ImageButton indexButton;
	private RelativeLayout titleLayout;
	private Bundle bundle;
	private String type;
	private TextView poiOEdit;
	private TextView poiDEdit;
	private ImageView carImage;
	private ImageView walkImage;
	private ImageView busImage;
	private ImageView changeButton;
	/**
	 * Currently selected travel mode; set by showCalcMode and read by RouteTask for the mode
	 * number and the bus-only query.
	 */
	private IRouteCalcStatus iRouteCalcStatus;
	private ProgressDialog progressDialog;
	private PercentRelativeLayout goHome,goCompany;
	private TextView homeTextSet;
	private TextView companyTextSet;
	private ImageView goHomeEdit, goCompanyEdit;
	private SDCardUtils sdCard = new SDCardUtils();
	/**
	 * Built once when the activity is constructed; both the home and company files live in this
	 * folder.
	 */
	private final String path = Environment.getExternalStorageDirectory() + "/cenmapapi/homeAndCompany/"; 
	private final String homeFile = "home.txt";
	private final String companyFile = "company.txt";
	/**
	 * Each array holds {name, longitude, latitude} for the saved place; index 0 is also the label
	 * text shown in the bar.
	 */
	private String[] DataArrayHome, DataArrayCompany;
	
	/**
	 * Single origin/destination holder shared by the pickers, the swap button, the shortcuts and
	 * RouteTask; all writes happen on the UI thread before the task is started.
	 */
	private NavigationODData odData = new NavigationODData();
	private class RouteTask extends AsyncTask<String, Void, Boolean>{
        /**
         * Stays null unless bus mode ran the query, and is passed on as is in the "resultJSON"
         * extra.
         */
        String resultJSON;

        @Override
        protected void onPreExecute() {
        	RouteODSetActivity.this.showDialog(RouteODSetActivity.this, "请稍后...正在努力加载", false ,null);
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSucess = true; // only the bus route needs a network query here
            if (RouteODSetActivity.this.iRouteCalcStatus.getRouteMode() == 2) {
                this.resultJSON = RouteODSetActivity.this.bundlePutString(odData.getO_lon(), odData.getO_lat(), odData.getD_lon(), odData.getD_lat());
                isSucess = ValueUtil.isStringValid(this.resultJSON) ? true : false;
            }
            return isSucess;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        	// False only when the bus query returned an invalid string; walk and car modes always
        	// reach the success branch.
        	if (aBoolean) {
                Intent intent = new Intent();
                intent.setClass(RouteODSetActivity.this, RouteGoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("o_name", odData.getO_poi_name());
                bundle.putString("o_lon", odData.getO_lon());
                bundle.putString("o_lat", odData.getO_lat());
                bundle.putString("d_name", odData.getD_poi_name());
                bundle.putString("d_lon", odData.getD_lon());
                bundle.putString("d_lat", odData.getD_lat());
                // Mode number as returned by the state classes: walk 0, car 1, bus 2.
                bundle.putInt("route_mode", RouteODSetActivity.this.iRouteCalcStatus.getRouteMode());
                bundle.putString("resultJSON", this.resultJSON);
                intent.putExtras(bundle);
                RouteODSetActivity.this.startActivity(intent);
        	} else {
        		UIActivity.showToast("抱歉没有查到结果");
        		UIActivity.closeDialog();
        	}
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_od_set_layout);
		
		this.initTitleBar();
		this.initODSetBar();
		this.initHomeCompanyBar();
		// car is already non-null here because field initializers run during construction, before
		// onCreate; initTitleBar must come first because show() touches the three mode icons it
		// assigns.
		this.showCalcMode(car);
		
		bundle = this.getIntent().getExtras();
		// "o" pre-fills the origin and "d" the destination from the launching intent; any other
		// value leaves both empty.
		type = bundle.getString("od_set");
		od_set();
		
		// Allocated before reading so that a later home/company pick can fill them even when no
		// file exists yet; FileExists replaces them with the parsed entry when it does.
		DataArrayHome = new String[3];
		DataArrayCompany = new String[3];		
		if(FileExists(homeFile, 0)) {
			homeTextSet.setText(DataArrayHome[0]);
		}
		if(FileExists(companyFile, 1)) {
			companyTextSet.setText(DataArrayCompany[0]);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				// Either place pick refreshes both labels, so a name set earlier by another path
				// is shown again; a null name leaves its label unchanged.
				odData_o_set(data.getExtras().getString("poiName"), data.getExtras().getString("lon"), data.getExtras().getString("lat"));
				if(odData.getO_poi_name() != null) {
					poiOEdit.setText(odData.getO_poi_name());
				} 
				if(odData.getD_poi_name() != null) {
					poiDEdit.setText(odData.getD_poi_name());
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (resultCode) {
			case RESULT_OK:
				odData_d_set(data.getExtras().getString("poiName"), data.getExtras().getString("lon"), data.getExtras().getString("lat"));
				if(odData.getO_poi_name() != null) {
					poiOEdit.setText(odData.getO_poi_name());
				} 
				if(odData.getD_poi_name() != null) {
					poiDEdit.setText(odData.getD_poi_name());
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (resultCode) {
			case RESULT_OK:
				String homeName = data.getExtras().getString("poiName");
				// Read through get() and cast, so the picker must put these extras as Strings or
				// the cast throws.
				String lon_home = (String) data.getExtras().get("lon");
				String lat_home = (String) data.getExtras().get("lat");
				String home = homeName + "," + lon_home + "," + lat_home;
				
				// Saved in the same "name,lon,lat" form that FileExists and splitEntry parse on
				// the next launch.
				sdCard.writeFileToSD(home, path, homeFile);
				
				homeTextSet.setText(homeName);
				DataArrayHome[0] = homeName;
				DataArrayHome[1] = lon_home;
				DataArrayHome[2] = lat_home;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (resultCode) {
			case RESULT_OK:
				String companyName = data.getExtras().getString("poiName");
				String lon_company = (String) data.getExtras().get("lon");
				String lat_company = (String) data.getExtras().get("lat");
				String company = companyName + "," + lon_company + "," + lat_company;
				
				sdCard.writeFileToSD(company, path, companyFile);
				
				companyTextSet.setText(companyName);
				DataArrayCompany[0] = companyName;
				DataArrayCompany[1] = lon_company;
				DataArrayCompany[2] = lat_company;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void initTitleBar() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		
		backButton = (ImageButton) findViewById(R.id.title_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteODSetActivity.this.finish();
			}
		});

		this.carImage = (ImageView) titleLayout.findViewById(R.id.imagebutton_route_line_map_drive);
		this.carImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RouteODSetActivity.this.showCalcMode(RouteODSetActivity.this.car);
			}
		});
		this.walkImage = (ImageView) titleLayout.findViewById(R.id.imagebutton_route_line_map_walk);
		this.walkImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RouteODSetActivity.this.showCalcMode(RouteODSetActivity.this.walk);
			}
		});
		this.busImage = (ImageView) titleLayout.findViewById(R.id.imagebutton_route_line_map_bus);
		this.busImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RouteODSetActivity.this.showCalcMode(RouteODSetActivity.this.bus);
			}
		});
		
		indexButton = (ImageButton) findViewById(R.id.title_index);
		indexButton.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The destination counts as unset while its label still shows the placeholder
					// text, not by checking odData.
					if("点击设置".equals(poiDEdit.getText())){
						showToast("请输入终点");
					} else {
						// When the origin label shows the current-location text, the origin is
						// filled from the app's current coordinates at click time, turned into
						// strings by concatenation.
						if ("我的位置".equals(poiOEdit.getText())) {
							odData.setO_poi_name("我的位置");
							odData.setO_lon(""+GreenTravelOlApp.mylongitude);
							odData.setO_lat(""+GreenTravelOlApp.mylatitude);
						}
						new RouteTask().execute();
					}
				}
		});
	}
	
	private void initODSetBar() {
		poiOEdit = (TextView)findViewById(R.id.route_o_set);
		poiOEdit.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The waiting dialog is shown before the picker starts; this activity does not
					// close it in onActivityResult.
					showDialog(RouteODSetActivity.this, "请稍后", false, null);
					Intent intent = new Intent();
					intent.setClass(RouteODSetActivity.this, SelectMapActivity.class);
					startActivityForResult(intent, 0);
				}
		});
		poiDEdit = (TextView)findViewById(R.id.route_d_set);
		poiDEdit.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showDialog(RouteODSetActivity.this, "请稍后", false, null);
						Intent intent = new Intent();
						intent.setClass(RouteODSetActivity.this, SelectMapActivity.class);
						startActivityForResult(intent, 1);
					}
		});
		changeButton = (ImageView) findViewById(R.id.imagebutton);
		changeButton.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Swap origin and destination. With only an origin, it becomes the
						// destination and the origin label falls back to the current-location
						// text; with only a destination, it becomes the origin and the destination
						// label returns to the placeholder; with neither set, nothing happens.
						if(odData.getO_poi_name()!=null&&odData.getD_poi_name()==null){
							odData_d_set(odData.getO_poi_name(), odData.getO_lon(), odData.getO_lat());
							odData_o_set(null, null, null);
							poiOEdit.setText("我的位置");
							poiDEdit.setText(odData.getD_poi_name());
						} else if(odData.getO_poi_name()==null&&odData.getD_poi_name()!=null){
							odData_o_set(odData.getD_poi_name(), odData.getD_lon(), odData.getD_lat());
							odData_d_set(null, null, null);
							poiOEdit.setText(odData.getO_poi_name());
							poiDEdit.setText("点击设置");
						} else if(odData.getO_poi_name()!=null&&odData.getD_poi_name()!=null){
							// The origin is copied to temporaries first because odData_o_set
							// overwrites it before the destination takes the old values.
							String o_poi_name_temp = odData.getO_poi_name();
							String o_lon_temp = odData.getO_lon();
							String o_lat_temp = odData.getO_lat();
							odData_o_set(odData.getD_poi_name(), odData.getD_lon(), odData.getD_lat());
							odData_d_set(o_poi_name_temp, o_lon_temp, o_lat_temp);
							poiOEdit.setText(odData.getO_poi_name());
							poiDEdit.setText(odData.getD_poi_name());
						}
					}
				});
		
	}
	
	private void initHomeCompanyBar() {
		goHome = (PercentRelativeLayout) findViewById(R.id.home_view);
		goHome.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An unset home label opens the picker for code 2; a set one routes straight
					// to the saved home from DataArrayHome.
					if("点击设置".equals(homeTextSet.getText())) {
						showDialog(RouteODSetActivity.this, "请稍后", false, null);
						Intent intent = new Intent();
						intent.setClass(RouteODSetActivity.this, SelectMapActivity.class);
						startActivityForResult(intent, 2);
					} else {
						odData.setD_poi_name(DataArrayHome[0]);
						odData.setD_lon(DataArrayHome[1]);
						odData.setD_lat(DataArrayHome[2]);
						if ("我的位置".equals(poiOEdit.getText())) {
							odData.setO_poi_name("我的位置");
							odData.setO_lon(""+GreenTravelOlApp.mylongitude);
							odData.setO_lat(""+GreenTravelOlApp.mylatitude);
						}
						new RouteTask().execute();
					}
				}
		});
		
		goCompany = (PercentRelativeLayout) findViewById(R.id.company_view);
		goCompany.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if("点击设置".equals(companyTextSet.getText())) {
						showDialog(RouteODSetActivity.this, "请稍后", false, null);
						Intent intent = new Intent();
						intent.setClass(RouteODSetActivity.this, SelectMapActivity.class);
						startActivityForResult(intent, 3);
					} else {
						odData.setD_poi_name(DataArrayCompany[0]);
						odData.setD_lon(DataArrayCompany[1]);
						odData.setD_lat(DataArrayCompany[2]);
						if ("我的位置".equals(poiOEdit.getText())) {
							odData.setO_poi_name("我的位置");
							odData.setO_lon(""+GreenTravelOlApp.mylongitude);
							odData.setO_lat(""+GreenTravelOlApp.mylatitude);
						}
						new RouteTask().execute();
					}
				}
		});
		
		homeTextSet = (TextView) findViewById(R.id.home_text_set);
		companyTextSet = (TextView) findViewById(R.id.company_text_set);
		
		// The edit icon always reopens the picker, replacing a saved home even when one exists.
		goHomeEdit = (ImageView) findViewById(R.id.edit_home);
		goHomeEdit.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showDialog(RouteODSetActivity.this, "请稍后", false, null);
						Intent intent = new Intent();
						intent.setClass(RouteODSetActivity.this, SelectMapActivity.class);
						startActivityForResult(intent, 2);
					}
		});
		
		goCompanyEdit = (ImageView) findViewById(R.id.edit_company);
		goCompanyEdit.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showDialog(RouteODSetActivity.this, "请稍后", false, null);
						Intent intent = new Intent();
						intent.setClass(RouteODSetActivity.this, SelectMapActivity.class);
						startActivityForResult(intent, 3);
					}
		});
	}

	/**
	 * i selects the target: 0 fills DataArrayHome, 1 fills DataArrayCompany, and any other value
	 * reads the file but stores nothing and returns false.
	 */
	private boolean FileExists(String textFile, int i) {
		boolean bReval = false;
		String DataString;
		
		DataString = sdCard.readFileFromSD(path, textFile);
		
		// readFileFromSD reports a missing file with the string "false", not null. The content is
		// split in the "name,lon,lat" format written in onActivityResult: index 0 is the name, 1
		// the longitude, 2 the latitude. The last two commas separate the fields, so the name may
		// itself hold commas.
		if(!"false".equals(DataString)) {
			if(0 == i) {
				DataArrayHome = splitEntry(DataString);
				bReval = true;
			} else if(1 == i) {
				DataArrayCompany = splitEntry(DataString);
				bReval = true;
			}
		}
		
		return bReval;
	}
	
	/**
	 * Splits on the last two commas so the name keeps its own commas, e.g. "A,B Park,116.3,39.9"
	 * gives {"A,B Park", "116.3", "39.9"}. With fewer than two commas it falls back to a plain
	 * split, so "Home" gives a one-element array.
	 */
	private String[] splitEntry(String s) {
		int latSep = s.lastIndexOf(',');
		// latSep > 0 is required because searching from latSep - 1 needs a position left of the
		// last comma; a string starting with its only comma gives -1 here.
		int lonSep = latSep > 0 ? s.lastIndexOf(',', latSep - 1) : -1;
		if (lonSep < 0) {
			return s.split(",");
		}
		return new String[] { s.substring(0, lonSep), s.substring(lonSep + 1, latSep), s.substring(latSep + 1) };
	}
	
	/**
	 * Uses the bundle read in onCreate, so it must run after bundle and type are assigned and
	 * after initODSetBar has found the labels.
	 */
	private void od_set() {
		if ("o".equals(this.type)) {
			odData_o_set(bundle.getString("locationName"), bundle.getString("lon"), bundle.getString("lat"));
			poiOEdit.setText(odData.getO_poi_name());
		} else if ("d".equals(this.type)) {
			odData_d_set(bundle.getString("locationName"), bundle.getString("lon"), bundle.getString("lat"));
			poiDEdit.setText(odData.getD_poi_name());
		}
	}
	
	/**
	 * Passing three nulls clears the origin, which the swap button uses to mark it unset.
	 */
	private void odData_o_set(String poi_name, String o_lon, String o_lat) {
		odData.setO_poi_name(poi_name);
		odData.setO_lon(o_lon);
		odData.setO_lat(o_lat);
	}
	
	private void odData_d_set(String poi_name, String d_lon, String d_lat) {
		odData.setD_poi_name(poi_name);
		odData.setD_lon(d_lon);
		odData.setD_lat(d_lat);
	}
	
	/**
	 * Runs on the background thread from RouteTask. Origin coordinates are scaled to integer
	 * millionths for the city lookup, e.g. "116.397128" becomes 116397128; a null or non-numeric
	 * coordinate makes Double.parseDouble throw.
	 */
	private String bundlePutString(String o_lon,String o_lat,String d_lon,String d_lat){
		String resultJSON;
		GetXMLByHTTP getHttp = new GetXMLByHTTP();
		String cityCode = getHttp.getCityCode((int)(Double.parseDouble(o_lon)*1000000),
				(int)(Double.parseDouble(o_lat)*1000000));
		if (!ValueUtil.isStringValid(cityCode)) {
			// When the lookup returns no valid code, this fixed city code is used instead.
			cityCode = "110000";
		}
		resultJSON = getHttp.busRoute(cityCode, 0, o_lon, o_lat, d_lon, d_lat);
		return resultJSON;
	}

	/**
	 * 显示路线的类型
	 */
	private void showCalcMode(IRouteCalcStatus calc) {
		// Stored before show() so RouteTask reads the mode that the highlighted icon shows.
		this.iRouteCalcStatus = calc;
		calc.show();
	}

	/**
	 * 驾车调用方法
	 */
	private class CarCalcStatus extends IRouteCalcStatus {
		public int getRouteMode() {
			return 1;
		}

		public void show() {
			// The base call first resets all three icons to unchecked, so only this mode's icon
			// ends up checked.
			super.show();
			RouteODSetActivity.this.carImage.setImageResource(R.drawable.route_car_check);
		}
	}
	/**
	 * 步行调用方法
	 */
	private class WalkCalcStatus extends IRouteCalcStatus {
		public int getRouteMode() {
			return 0;
		}

		public void show() {
			super.show();
			RouteODSetActivity.this.walkImage.setImageResource(R.drawable.route_walk_check);
		}
	}
	/**
	 * 公交调用方法
	 */
	private class BusCalcStatus extends IRouteCalcStatus {
		public int getRouteMode() {
			return 2;
		}

		public void show() {
			super.show();
			RouteODSetActivity.this.busImage.setImageResource(R.drawable.route_bus_check);
		}
	}
	
	/**
	 * 改变图标的选中状态
	 */
	abstract class IRouteCalcStatus {
		/**
		 * Mode number sent to RouteGoActivity in "route_mode"; 2 also enables the bus query in
		 * RouteTask.
		 */
		public abstract int getRouteMode();

		/**
		 * Inner class using the activity's image views, so it works only after initTitleBar has
		 * assigned them.
		 */
		public void show() {
			RouteODSetActivity.this.walkImage.setImageResource(R.drawable.route_walk_uncheck);
			RouteODSetActivity.this.carImage.setImageResource(R.drawable.route_car_uncheck);
			RouteODSetActivity.this.busImage.setImageResource(R.drawable.route_bus_uncheck);
		}
	}

	/**
	 * One shared instance per mode; showCalcMode switches among them instead of creating new ones.
	 */
	private CarCalcStatus car = new CarCalcStatus();
	private WalkCalcStatus walk = new WalkCalcStatus();
	private BusCalcStatus bus = new BusCalcStatus();
	
}
