/*
 * Wrapper around the map SDK's CNMKMapView. It inflates a layout that holds the map view, and
 * initComponent looks that view up; most methods then delegate to it. The map controller is
 * fetched lazily on the first setCenter, zoomIn or zoomOut call and then cached. Order of calls
 * matters: initComponent must run before any method that reads mapView. onDestroy releases the
 * view and sets the field to null, and later delegating calls then find it null.
 */
package rocket.travel.hmi.base.uiactor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKManager;
import vallavia.cenmapsdk.android.map.CNMKMapControl;
import vallavia.cenmapsdk.android.map.CNMKMapFragment;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.ICNMKProjection;

import rocket.travel.hmi.R;

/**
 * 自定义的mapview
 */
public class MapViewActor extends RelativeLayout {

    // 放大缩小的级别
    private int zoomLevel;

    // 地图移动的中心点
    private GeoPoint center;

    // mapView修改
    private CNMKMapView mapView;

    // 地图的控制点
    private CNMKMapControl mMapController;

    public MapViewActor(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.map_view_actor, this, true);
    }

    /**
     * 刷新view
     */
    @Override
    public void invalidate() {
        // Redraws the inner map view as well as this container.
        this.mapView.invalidate();
        super.invalidate();
    }

    /**
     * 初始化组件
     */
    public void initComponent() {
        // Looks up the view in the inflated layout. Until this runs, mapView is null.
        this.mapView = (CNMKMapView) this.findViewById(R.id.mapView);
        // Starts with the traffic, satellite and passable-road layers off and the scale bar and
        // built-in zoom controls on. Overlays keep drawing while the map zooms.
        this.mapView.setTraffic(false);
        mapView.setSatellite(false);
        mapView.setPassableRoadInfo(false);
        mapView.setScale(true);
        mapView.setBuiltInZoomControls(true);
        mapView.setDrawOverlayWhenZooming(true);
        // 把MapView作为MapFragment的一部分传递下去
        CNMKMapFragment fragment = new CNMKMapFragment();
        fragment.setMapView(this.mapView);
        fragment.initMapActivity();
    }

    /**
     * 设置我们的个中心点
     * 
     * @param g
     */
    public void setCenter(GeoPoint g) {
        // The controller is fetched once and cached; both setCenter variants, zoomIn and zoomOut
        // share this lazy lookup.
        if (mMapController == null) {
            mMapController = this.mapView.getController();
        }
        mMapController.setCenter(g);
    }

    /**
     * 设置中心点和缩放级别
     * 
     * @param g
     * @param zoomLevel
     */
    public void setCenter(GeoPoint g, int zoomLevel) {
        if (mMapController == null) {
            mMapController = this.mapView.getController();
        }
        // The centre is applied first, then the zoom level, both through the cached controller.
        mMapController.setCenter(g);
        mMapController.setZoomLevel(zoomLevel);
    }

    /**
     * 获取到缩放的级别
     * 
     * @return int
     */
    public int getZoomLevel() {
        return this.mapView.getZoomLevel();
    }

    /**
     * 将要缩放到的级别
     * 
     * @return
     */
    public int getWillScaleLevel() {
        return this.mapView.getWillScaleLevel();
    }

    /**
     * 获取到地图的中心点
     * 
     * @return
     */
    public GeoPoint getCenter() {
        return this.mapView.getCenter();
    }

    /**
     * 获取到最大的缩放级别
     * 
     * @return
     */
    public int getMaxZoomLevel() {
        return this.mapView.getMaxZoomLevel();
    }

    /**
     * 设置地图的级别
     * 
     * @param zoomLevel
     */
    public void setZoomLevel(int zoomLevel) {
        this.mapView.setZoomLevel(zoomLevel);
    }

    /**
     * 是否需要实时路况
     * 
     * @param traffic
     */
    public void setTraffic(boolean traffic) {
        this.mapView.setTraffic(traffic);
    }

    /**
     * 传入绘制道路的状态
     * 
     * @param drawJamLineState
     */
    public void setTrafficJamState(byte drawJamLineState) {
        this.mapView.setTrafficJamState(drawJamLineState);
    }

    /**
     * 注册点击事件
     * 
     * @param l
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Overrides View's method so the listener is attached to the SDK's inner map instead of to
        // this container.
        this.mapView.getMap().setOnTouchListener(l);
    }

    /**
     * 移除绑定的点击事件
     */
    private void removeOnTouchListener() {
        // Passes null through the override above, which removes the listener from the inner map.
        this.setOnTouchListener(null);
    }

    /**
     * 做地图屏幕和经纬度的转换
     * 
     * @return
     */
    public ICNMKProjection getProjection() {
        return this.mapView.getProjection();
    }

    /**
     * 获取地图的管理器
     * 
     * @return
     */
    public CNMKManager getMapMgr() {
        // Exposes the view's public mMgr field directly.
        return this.mapView.mMgr;
    }

    /**
     * 左上角的GeoPoint
     * 
     * @return
     */
    public GeoPoint getTLDegree() {
        return this.mapView.getTLDegree();
    }

    /**
     * 右下角的GeoPoint
     * 
     * @return
     */
    public GeoPoint getBRDegree() {
        return this.mapView.getBRDegree();
    }

    /**
     * 是否需要实时路况
     * 
     * @return
     */
    public boolean isTraffic() {
        return this.mapView.isTraffic();
    }

    /**
     * 获取到cnmapview
     *
     * @return
     */
    public CNMKMapView getMapView() {
        return this.mapView;
    }
    
    public void zoomIn() {
        if (mMapController == null) {
            mMapController = this.mapView.getController();
        }
        mMapController.zoomIn();
    }
    
    public void zoomOut() {
        if (mMapController == null) {
            mMapController = this.mapView.getController();
        }
        mMapController.zoomOut();
    }
    
    /**
     * 是否显示对话框
     * 
     * @param showActivity
     */
    public void setShowActivity(boolean showActivity) {
        this.mapView.setShowActivity(showActivity);
    }
    
    /**
     * 释放资源
     */
    public void onDestroy() {
        // Runs before the null check and goes through mapView, so it needs the view to still be
        // set.
        this.removeOnTouchListener();
        if (this.mapView != null) {
            // Frees the SDK view and drops the reference; later delegating calls then find mapView
            // null.
            this.mapView.destory();
            this.mapView = null;
        }
    }
}
