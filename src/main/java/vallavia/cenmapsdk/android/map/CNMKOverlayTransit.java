/*
 * Shows the start and end points of a transit route as tappable icons on the map. setData creates
 * two guide points from the route's start and end nodes, using their Chinese names as titles, and
 * populate then has the base class build items through createItem. createItem picks an icon file
 * from the point type and a screen-size class fixed in the constructor. Tapping an item centers
 * the map on it and, when enabled, shows its title in a toast; animateTo taps item 0, the start.
 */
package vallavia.cenmapsdk.android.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.Toast;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.CNMKRoute;

import java.util.ArrayList;

/**
 * <br>功能简述:电子地图工作层中的换乘工作层。
 * <br>功能详细描述:该类继承于{@link CNMKItemizedOverlay}类，由CenMapSDK管理。
 */
public class CNMKOverlayTransit extends CNMKItemizedOverlay<CNMKOverlayItem> {
    private static final int GUIDE_POINT_TYPE_START = 0;
    private static final int GUIDE_POINT_TYPE_END = 1;
    private static final int GUIDE_POINT_TYPE_BUS = 2;
    private static final int GUIDE_POINT_TYPE_WALK = 3;
    private static final int GUIDE_POINT_TYPE_SUBWAY = 4;
    private ArrayList<GuidePointInfo> mGuidePoints = null;
    private CNMKMapView mMapView = null;
    private Context mActivity = null;
    /**
     * Size class used to pick the l, m or h icon suffix.
     */
    private int mDispSizeType = 1;
    /**
     * When false, a tap only centers the map and shows no toast.
     */
    public boolean mUseToast = true;
    private DisplayMetrics mDisplayMetrics;

    /**
     * <br>功能简述:该类的构造方法。
     */
    public CNMKOverlayTransit(Activity activity, CNMKMapView mapView) {
        super(null);
        mActivity = activity;
        mMapView = mapView;
        mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Both dimensions must fit the limit: 320x480 fails the first test but passes the second,
        // giving class 1, while 480x800 gives class 2.
        if ((mDisplayMetrics.widthPixels <= 320) && (mDisplayMetrics.heightPixels <= 320)) {
            mDispSizeType = 0;
        } else if ((mDisplayMetrics.widthPixels <= 480) && (mDisplayMetrics.heightPixels <= 480)) {
            mDispSizeType = 1;
        } else {
            mDispSizeType = 2;
        }
    }

    /**
     * <br>功能简述:视图中央显示路线数据。
     */
    public void animateTo() {
        if (size() > 0) {
            onTap(0);
        }
    }


    /**
     * <br>功能简述:保存线路规划结果。该函数内部调用{@link CNMKItemizedOverlay#populate}函数。
     *
     * @param route 线路信息对象。
     */
    public void setData(CNMKRoute route) {
        // 起点和终点作为导航点
        mGuidePoints = new ArrayList<GuidePointInfo>();
        // The fixed order makes index 0 the start and index 1 the end, which both the type choice
        // below and animateTo rely on.
        CNMKPlanNode[] nodes = {route.getStartNode(), route.getEndNode()};
        for (int i = 0; i < nodes.length; i++) {
            GuidePointInfo guidePointInfo = new GuidePointInfo();
            guidePointInfo.mGeoPoint = nodes[i].getPos();
            guidePointInfo.mGuidePointType = i == 0 ? GUIDE_POINT_TYPE_START : GUIDE_POINT_TYPE_END;
            guidePointInfo.mGuideContent = nodes[i].getChiName();
            mGuidePoints.add(guidePointInfo);
        }
        // Populate runs only after the list is filled, because size and createItem read it.
        super.populate();
    }


    @Override
    protected CNMKOverlayItem createItem(int index) {
        // Indexed by guide point type: 0 start, 1 end, 2 bus, 3 foot, 4 rail.
        String[] typeNames = {"start", "end", "bus", "foot", "rail", "car"};
        GuidePointInfo guidePointInfo = mGuidePoints.get(index);
        CNMKOverlayItem overlayItem = new CNMKOverlayItem(guidePointInfo.mGeoPoint, guidePointInfo.mGuideContent, null);
        StringBuilder name = new StringBuilder(32);
        // Example: an end point in size class 2 loads "icon_nav_end_h.png".
        name.append("icon_nav_").append(typeNames[guidePointInfo.mGuidePointType]).append('_').append(new char[]{'l', 'm', 'h'}[mDispSizeType]).append(".png");
        Drawable drawable = CNMKCommon.loadBmp(mActivity, name.toString());
        // Start and end icons are anchored at their bottom center so the tip sits on the point;
        // other types are centered on it.
        if ((guidePointInfo.mGuidePointType == GUIDE_POINT_TYPE_START) || (guidePointInfo.mGuidePointType == GUIDE_POINT_TYPE_END)) {
            overlayItem.setMarker(boundCenterBottom(drawable));
        } else {
            overlayItem.setMarker(boundCenter(drawable));
        }
        return overlayItem;
    }

    @Override
    public int size() {
        return mGuidePoints == null ? 0 : mGuidePoints.size();
    }

    @Override
    protected boolean onTap(int index) {
        CNMKOverlayItem overlayItem = getItem(index);
        mMapView.getController().animateTo(overlayItem.getPoint());
        // Items with a null title get no toast.
        if (mUseToast && (overlayItem.getTitle() != null)) {
            Toast.makeText(mActivity, overlayItem.getTitle(), Toast.LENGTH_LONG).show();
        }
        super.onTap(index);
        return true;
    }

    @Override
    public boolean draw(Canvas canvas, CNMKMapView mapView, boolean shadow, long when) {
        // Adds nothing beyond the base overlay's item drawing.
        return super.draw(canvas, mapView, shadow, when);
    }

    private class GuidePointInfo {
        public GeoPoint mGeoPoint;
        public int mGuidePointType;
        public String mGuideContent;
    }
}
