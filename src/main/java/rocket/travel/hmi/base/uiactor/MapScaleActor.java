/*
 * Pair of zoom buttons that inflates its layout and forwards clicks to a registered
 * UIMapViewListener, which does the actual zooming. The zoom-in button calls onMapDown and the
 * zoom-out button calls onMapUp. regMapViewListener must be called before any click, and
 * setMapView before getZoomLevel. onDestroy drops the listener.
 */
package rocket.travel.hmi.base.uiactor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import rocket.travel.hmi.R;
import rocket.travel.hmi.base.UIMapViewListener;

/**
 * 基于android地图的缩放控件
 * 
 */
public class MapScaleActor extends RelativeLayout {

    private ImageButton scale_in_btn = null;// 放大
    private ImageButton scale_out_btn = null; // 缩小

    private MapViewActor mapView;

    private UIMapViewListener iMapViewListener;

    private int maxZoomLevel;

    public MapScaleActor(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.zoom_scale_actor, this, true);
        scale_in_btn = (ImageButton) this.findViewById(R.id.scale_in_btn);
        scale_out_btn = (ImageButton) this.findViewById(R.id.scale_out_btn);

        // 注册button
        scale_in_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zoom-in click goes to onMapDown. A click before regMapViewListener, or after
                // onDestroy, calls through a null listener.
                iMapViewListener.onMapDown();
            }
        });

        scale_out_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                iMapViewListener.onMapUp();
            }
        });
    }

    /**
     * 设置相应的mapView
     * 
     * @param mapView
     */
    public void setMapView(MapViewActor mapView) {
        this.mapView = mapView;
    }

    /**
     * 获取相应的level
     * 
     * @return
     */
    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * 获取缩放的级别
     * 
     * @return
     */
    public int getZoomLevel() {
       // Reads straight from the map view, so it needs setMapView to have been called.
       return mapView.getZoomLevel();
    }
    
    /**
     * 注册地图操作的接口
     * 
     * @param iMapViewListener
     */
    public void regMapViewListener(UIMapViewListener iMapViewListener) {
        this.iMapViewListener = iMapViewListener;
    }

    /**
     * 移除地图的操作接口
     */
    private void removeMapViewListener() {
        this.iMapViewListener = null;
    }

    /**
     * 隐藏对应的view
     */
    public void hide() {
        // Hides only the two buttons; the container keeps its own visibility.
        scale_in_btn.setVisibility(View.GONE);
        scale_out_btn.setVisibility(View.GONE);
    }

    /**
     * 显示相关的view
     */
    public void shown() {
        scale_in_btn.setVisibility(View.VISIBLE);
        scale_out_btn.setVisibility(View.VISIBLE);
    }

    public void onDestroy() {
        this.removeMapViewListener();
    }
}
