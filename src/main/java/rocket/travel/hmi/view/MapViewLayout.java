package rocket.travel.hmi.view;

import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayMyLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import rocket.travel.hmi.GreenTravelOlApp;
import rocket.travel.hmi.Main;
import rocket.travel.hmi.MapPopLayer;
import rocket.travel.hmi.R;
import rocket.travel.hmi.base.UICommone;
import rocket.travel.hmi.base.UIMapViewListener;
import rocket.travel.hmi.base.uiactor.BackToMyLocationActor;
import rocket.travel.hmi.base.uiactor.MapScaleActor;
import rocket.travel.hmi.base.uiactor.MapViewActor;

/**
 * 主界面里的地图页：地图、缩放、回到我的位置、图层弹窗（交通信息/分享轨迹）。
 * 地图只能在地图管理器创建之后生成，所以布局map_layout在第一次init时才加载。
 */
public class MapViewLayout extends RelativeLayout {

	public static MapViewLayout mMapViewLayout = null;

	/** 图层开关，1为显示；退出时以"toc"=交通+轨迹+事件保存 */
	public static int transformdisplay = 1;
	public static int trackdisplay = 0;
	public static int eventdisplay = 0;

	/** 没有定位时的地图中心（北京） */
	private static final double DEFAULT_LAT = 39.908;
	private static final double DEFAULT_LON = 116.397;
	private static final int DEFAULT_ZOOM = 12;

	private MapViewActor viewMapActor;
	private CNMKMapView mapView;
	private BackToMyLocationActor backToMyLocationActor;
	private MapPopLayer mapPopLayer;
	private LocationClient mLocationClient;

	/** 锁定时地图跟随定位点 */
	private boolean gpsLocked = false;

	public MapViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示地图页。地图由MapViewActor直接驱动，不挂CNMKMapFragment，所以fragmentManager不需要用到
	 */
	public void init(LocationClient locationClient, FragmentManager fragmentManager) {
		setVisibility(View.VISIBLE);
		if (viewMapActor == null) {
			initComponent(locationClient);
		}
		onResume();
	}

	private void initComponent(LocationClient locationClient) {
		String toc = GreenTravelOlApp.sharedPreferences.getString("toc", null);
		if (toc != null && toc.length() == 3) {
			transformdisplay = toc.charAt(0) - '0';
			trackdisplay = toc.charAt(1) - '0';
			eventdisplay = toc.charAt(2) - '0';
		}

		LayoutInflater.from(getContext()).inflate(R.layout.map_layout, this, true);
		viewMapActor = (MapViewActor) findViewById(R.id.mapViewActor);
		viewMapActor.initComponent();
		mapView = viewMapActor.getMapView();

		mapPopLayer = new MapPopLayer();
		mapPopLayer.mMapView = mapView;
		mapPopLayer.myLoc = new CNMKOverlayMyLocation(mapView);
		mapView.getOverlays().add(mapPopLayer.myLoc);

		MapScaleActor mapScaleActor = (MapScaleActor) findViewById(R.id.mapScaleActor);
		mapScaleActor.setMapView(viewMapActor);
		mapScaleActor.regMapViewListener(new UIMapViewListener() {
			@Override
			public void onMapDown() {
				viewMapActor.zoomIn();
			}

			@Override
			public void onMapUp() {
				viewMapActor.zoomOut();
			}
		});

		backToMyLocationActor = (BackToMyLocationActor) findViewById(R.id.backToMyLocationActor);
		backToMyLocationActor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMyLocation();
			}
		});
		backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.NORTHUP);

		findViewById(R.id.toc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapPopLayer.showPop(getContext(), v);
			}
		});
		findViewById(R.id.imagebutton_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.mInstance.showPoiSearchActivity();
			}
		});
		findViewById(R.id.back_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 交通页面还在下面，收起地图页即可
				setVisibility(View.GONE);
				onPause();
			}
		});

		viewMapActor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && gpsLocked) {
					gpsLocked = false;
					backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.NORTHUP);
				}
				return false;
			}
		});

		mLocationClient = locationClient;
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (gpsLocked && location != null && location.getLatitude() != Double.MIN_VALUE
						&& location.getLongitude() != Double.MIN_VALUE) {
					viewMapActor.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
					backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.LOCATIONGPS);
				}
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		// 定位结果也交给地图SDK的定位管理器，由它通知"我的位置"图层
		mLocationClient.registerLocationListener(CNMKAPImgr.getMgr().getLocationManager().new MyBDLocationListenner());
		mLocationClient.requestLocation();

		if (GreenTravelOlApp.mylatitude != 0 && GreenTravelOlApp.mylongitude != 0) {
			viewMapActor.setCenter(new GeoPoint(GreenTravelOlApp.mylatitude, GreenTravelOlApp.mylongitude),
					DEFAULT_ZOOM);
		} else {
			viewMapActor.setCenter(new GeoPoint(DEFAULT_LAT, DEFAULT_LON), DEFAULT_ZOOM);
		}
		viewMapActor.setTraffic(transformdisplay == 1);
		if (trackdisplay == 1) {
			mapPopLayer.cxt = getContext();
			mapPopLayer.displayTrack(mapView.getCenter(), mapView.getZoomLevel());
		}
		mMapViewLayout = this;
	}

	/**
	 * 回到我的位置并跟随；还没有定位时显示定位中并请求定位
	 */
	private void backToMyLocation() {
		gpsLocked = true;
		if (GreenTravelOlApp.mylatitude != 0 && GreenTravelOlApp.mylongitude != 0) {
			viewMapActor.setCenter(new GeoPoint(GreenTravelOlApp.mylatitude, GreenTravelOlApp.mylongitude));
			backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.LOCATIONGPS);
		} else {
			backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.LOCATING);
			mLocationClient.requestLocation();
		}
	}

	/**
	 * 地图页显示时恢复地图的下载和绘制
	 */
	public void onResume() {
		if (viewMapActor != null && getVisibility() == View.VISIBLE) {
			viewMapActor.getMapMgr().start();
			viewMapActor.setTrafficJamState(UICommone.DTMJamStart);
		}
	}

	/**
	 * 离开地图页时停止地图的下载和绘制
	 */
	public void onPause() {
		if (viewMapActor != null) {
			viewMapActor.getMapMgr().stop();
		}
	}
}
