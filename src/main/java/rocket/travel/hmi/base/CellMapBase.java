/*
 * Base activity for map pages. It builds the map, zoom buttons and back-to-location button from
 * the layout, and it receives location fixes through the static MapActivity set in onCreate.
 * gpsLocked decides whether a fix moves the map: dealBackToSimpleBtn sets it, and a touch on the
 * map clears it through onTouchDown and unLockGps. The page starts the shared location client in
 * onResume and stops it in onPause. initComponent must run after setContentView and before the
 * buttons are used.
 */
package rocket.travel.hmi.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayMyLocation;

import com.baidu.location.BDLocation;
import com.vallavia.DensityUtil;

import rocket.travel.hmi.GreenTravelOlApp;
import rocket.travel.hmi.R;
import rocket.travel.hmi.base.uiactor.BackToMyLocationActor;
import rocket.travel.hmi.base.uiactor.MapScaleActor;
import rocket.travel.hmi.base.uiactor.MapViewActor;

/**
 * 地图页面的基类。布局中需有mapViewActor、mapScaleActor和backToMyLocationActor，
 * 子类在setContentView之后调用initComponent。
 * GPS锁定时地图跟随定位点移动：点击回到我的位置按钮或dealBackToSimpleBtn锁定，触摸地图或unLockGps解除。
 */
public class CellMapBase extends UIActivity {

    /** 当前的地图页面，定位结果通过它的locationChanged送达 */
    public static CellMapBase MapActivity;

    protected MapViewActor viewMapActor;
    protected CNMKMapView mapView;
    protected MapScaleActor mapScaleActor;
    protected BackToMyLocationActor backToMyLocationActor;

    /**
     * Set on the UI thread and read by locationChanged on the callback thread, and read again
     * inside the posted runnable.
     */
    private boolean gpsLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The most recently created map page becomes the receiver, replacing any earlier one.
        MapActivity = this;
    }

    /**
     * 初始化地图、缩放和回到我的位置按钮
     */
    protected void initComponent() {
        // Needs the content view already set; otherwise findViewById returns null and the next
        // call throws.
        viewMapActor = (MapViewActor) findViewById(R.id.mapViewActor);
        viewMapActor.initComponent();
        mapView = viewMapActor.getMapView();
        // Adds the built-in my-location marker once for each initComponent call.
        mapView.getOverlays().add(new CNMKOverlayMyLocation(mapView));

        mapScaleActor = (MapScaleActor) findViewById(R.id.mapScaleActor);
        mapScaleActor.setMapView(viewMapActor);
        // The scale control's down event zooms in and its up event zooms out.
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
                dealBackToSimpleBtn();
            }
        });
        // The button starts in the unlocked icon state, which matches gpsLocked being false.
        backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.NORTHUP);

        viewMapActor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onTouchDown();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTouchUp();
                }
                // 不消费事件，地图照常拖动
                return false;
            }
        });
    }

    /**
     * 回到我的位置并锁定GPS跟随；还没有定位时显示定位中
     */
    protected void dealBackToSimpleBtn() {
        gpsLocked = true;
        // Zero in either coordinate means no fix has arrived yet, because the app starts both at
        // 0.
        if (GreenTravelOlApp.mylatitude != 0 && GreenTravelOlApp.mylongitude != 0) {
            viewMapActor.setCenter(new GeoPoint(GreenTravelOlApp.mylatitude, GreenTravelOlApp.mylongitude));
            backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.LOCATIONGPS);
        } else {
            // Since the lock is already set, the requested fix will center the map through
            // locationChanged when it arrives.
            backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.LOCATING);
            ((GreenTravelOlApp) getApplication()).mLocationClient.requestLocation();
        }
    }

    /**
     * 解除GPS锁定，地图不再跟随定位点
     */
    protected void unLockGps() {
        gpsLocked = false;
        // The null check allows unlocking before initComponent has created the button.
        if (backToMyLocationActor != null) {
            backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.NORTHUP);
        }
    }

    /**
     * 定位结果（可能不在UI线程）。锁定时地图移到新位置
     */
    public void locationChanged(final BDLocation location) {
        // Unlocked pages and invalid fixes return at once, on the caller's thread.
        if (!gpsLocked || location.getLatitude() == Double.MIN_VALUE
                || location.getLongitude() == Double.MIN_VALUE) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lock is checked again on the UI thread, because a touch may have unlocked
                // the map after the post. A null map also guards pages that never called
                // initComponent.
                if (gpsLocked && viewMapActor != null && viewMapActor.getMapView() != null) {
                    viewMapActor.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
                    backToMyLocationActor.updateBackIcon(UICommone.GpsButtonStateEnum.LOCATIONGPS);
                }
            }
        });
    }

    /**
     * 手指按下地图：解除GPS锁定
     */
    protected void onTouchDown() {
        // Any touch on the map unlocks following, so the user's drag is not undone by the next
        // fix.
        unLockGps();
    }

    /**
     * 手指离开地图
     */
    protected void onTouchUp() {
    }

    /**
     * 设置回到我的位置按钮的下边距(dp)
     */
    protected void setBackToMyLocBottomMargin(int dp) {
        setBottomMargin(backToMyLocationActor, dp);
    }

    /**
     * 设置缩放按钮的下边距(dp)
     */
    protected void setScaleActorBottomMargin(int dp) {
        setBottomMargin(mapScaleActor, dp);
    }

    /**
     * Converts dp to px through DensityUtil; for example, 16 dp at density 2 gives 32 px. The
     * view's layout params must be MarginLayoutParams, or the cast throws.
     */
    private void setBottomMargin(View view, int dp) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.bottomMargin = DensityUtil.dip2px(this, dp);
        view.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Main停止了定位，地图页面在前台时自己接收定位
        ((GreenTravelOlApp) getApplication()).mLocationClient.start();
    }

    @Override
    protected void onPause() {
        ((GreenTravelOlApp) getApplication()).mLocationClient.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it is still this page, so a newer map page keeps receiving fixes.
        if (MapActivity == this) {
            MapActivity = null;
        }
        // Both actors are created in the same initComponent call, so checking one is enough to
        // skip pages that never initialized.
        if (viewMapActor != null) {
            mapScaleActor.onDestroy();
            viewMapActor.onDestroy();
        }
        super.onDestroy();
    }
}
