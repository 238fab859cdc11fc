/*
 * A map fragment that inflates the map layout and configures the map view with traffic, satellite
 * and overpass layers off and the scale bar on. It then registers the view with the base fragment
 * and initializes it, and finally enables zoom controls and centers the map on a fixed coordinate.
 */
package rocket.travel.hmi.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapFragment;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.search.CNMKSearch;

import rocket.travel.hmi.R;

/**
 * 地图主界面
 * 
 */
@SuppressWarnings("deprecation")
public class MapFragment extends CNMKMapFragment {

	CNMKMapView mMapView = null;

	// 搜索实例对象
	CNMKSearch mSearch = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate map_view  
		View t = inflater.inflate(R.layout.map_view, container, false);
		//set vallavia mapView  
		mMapView = (CNMKMapView) t.findViewById(R.id.mapView);
		// 是否开启路况显示
		mMapView.setTraffic(false);
		// 是否开启卫星显示;
		mMapView.setSatellite(false);
		// 是否开启立交桥显示
		mMapView.setPassableRoadInfo(false);
		// 是否显示比例尺；
		mMapView.setScale(true);
		// The view is registered with the base class and initMapActivity runs before zoom controls
		// and centering are set; keep the later map settings after these two calls.
		super.setMapView(mMapView);

		initMapActivity();

		mMapView.setBuiltInZoomControls(true);

		// 如果想要在缩放过程中，显示marker覆盖物，需要设置为true
		mMapView.setDrawOverlayWhenZooming(true);

		// 设置初始坐标
		GeoPoint point = new GeoPoint((int) (41.81145 * 1E6 * MapConfig.LV),
				(int) (123.43806 * 1E6 * MapConfig.LV));
		// The degrees are scaled to integer microdegrees and by MapConfig.LV. For example,
		// 41.81145 becomes 41811450 times LV, truncated to an int.
		mMapView.getController().setCenter(point);

		return t;
	}

}
