/*
 * Shows a single place on the map and lets the user make it the origin or destination of a route.
 * onCreate reads lon, lat, name, address and type from the extras, centres the map there, pins a
 * marker and fills the name labels. init_button_map_pint wires the back button, the two set-point
 * actions and a name label that recentres the map. Both set-point actions forward the same extras
 * with an od_set flag to RouteODSetActivity and close this screen.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import rocket.travel.hmi.base.CellMapBase;
import rocket.travel.hmi.base.UIActivity;

public class RouteMapPointActivity extends CellMapBase {
	public String lat;
	public String lon;
	public String locationName;
	public String addr;
	public String type;
	/**
	 * Stays null when no extras arrived, which turns the name label's tap into a no-op.
	 */
	private GeoPoint point;
	private TextView textview_name1;
	private ImageButton button_back;
	private TextView set_d_space;
	private TextView set_o_space;
	private Button button_go;
	/**
	 * Holds the received extras, or an empty Bundle when none came, so the set-point handlers have
	 * a bundle to add od_set to.
	 */
	private Bundle bundle;
	private TextView poiName;
	private TextView poiAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_map_point_layout);
		super.initComponent();
		unLockGps();
		// Must run before poiName and poiAddress get their text further down, since those views
		// are looked up inside it.
		init_button_map_pint();
		mapView.getController().setZoomLevel(16);
		MapActivity = this;
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.lon = bundle.getString("lon");
			this.lat = bundle.getString("lat");
			this.locationName = bundle.getString("locationName");
			this.addr = bundle.getString("addr");
			this.type = bundle.getString("type");
			Log.v("zc","lon="+lon+" lat="+lat+" locationName="+locationName+" addr="+addr+" type="+type);
			double lon_double = Double.parseDouble(lon);
			double lat_double = Double.parseDouble(lat);
			point = new GeoPoint(lat_double, lon_double);
			mapView.getController().setCenter(point);
			
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View location = layoutInflater.inflate(R.layout.bus_map_bubble_layout,
					null);
			location.setBackgroundResource(R.drawable.share_car_position);
			// The 44 by 44 marker is anchored bottom-centre, so its bottom edge sits on the place.
			mapView.addView(location,
					new CNMKMapView.LayoutParams(44	, 44, 
						point, CNMKMapView.LayoutParams_BOTTOM_CENTER));
		} else {
			// Without extras no marker is drawn, and locationName and addr stay null when the
			// labels are filled.
			bundle = new Bundle();
		}
		textview_name1 = (TextView) findViewById(R.id.route_textview_locationName1);
		textview_name1.setText(locationName);
		
		poiName.setText(locationName);
		poiAddress.setText(addr);
		UIActivity.closeDialog();
	}

	private void init_button_map_pint() {
		button_back = (ImageButton) findViewById(R.id.imagebutton_route_point_map_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		set_d_space = (TextView) findViewById(R.id.set_d_space);
		set_d_space.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				// Reuses the received extras and adds od_set "d", so RouteODSetActivity gets the
				// point along with which end to fill, hands it back to its caller and finishes.
				bundle.putString("od_set", "d");
				intent.putExtras(bundle);
				intent.setClass(RouteMapPointActivity.this,
						RouteODSetActivity.class);
				startActivity(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		set_o_space = (TextView) findViewById(R.id.set_o_space);
		set_o_space.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				// Same as the destination action, but marks the point as the origin with "o".
				bundle.putString("od_set", "o");
				intent.putExtras(bundle);
				intent.setClass(RouteMapPointActivity.this,
						RouteODSetActivity.class);
				startActivity(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		poiName = (TextView) findViewById(R.id.key);
		poiName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On a tap the map recentres on the place, and unLockGps is called again as in
				// onCreate.
				if (point != null) {
					mapView.getController().setCenter(point);
					unLockGps();
				}
			}
		});
		poiAddress = (TextView) findViewById(R.id.address);
	}

	public void onClickListener(View view) {
	}
}
