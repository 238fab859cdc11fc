/*
 * Shows each node of a via list as a draggable icon, each in its own AbsoluteLayout over a
 * CNMKMapView. initViaPoint builds the icons and fills three parallel lists whose index matches
 * the node index and each image's view id. reloadRouteMarkerPoint repositions the icons from the
 * nodes' current coordinates, and deleteViaPoint detaches them for good. Dragging an icon writes
 * the new map coordinate into the node's own GeoPoint, so the caller's list sees the change.
 */
package vallavia.cenmapsdk.android.search.driver;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKNewOverlayRoute;
import vallavia.cenmapsdk.android.map.CNMKOverlayRoute;

import java.util.ArrayList;

public class CNMKNewRouteMarkerPoint{

    protected ArrayList<AbsoluteLayout> mALayouts = new ArrayList<>();

    protected ArrayList<AbsoluteLayout.LayoutParams> mLayoutParams = new ArrayList<>();

    protected ArrayList<ImageView> mImageViews = new ArrayList<>();

    CNMKMapView mMapView;

    private ArrayList<CNMKPlanNode> mViaPointList;

    /**
     * 屏幕 坐标
     */
    Point out = new Point();

    /**
     * marker Drawable数组
     */
    private static Drawable[] mDrawables;

    /**
     * 设置marker Drawable数组
     *
     * @param ds
     */
    public static void setDrawables(Drawable[] ds) {

        // The static array is shared by every instance and copied element by element, so replacing
        // entries in ds later does not change the icons. ds must not be null, and because entries
        // 1 and 2 are read later it needs at least three entries; a null entry falls back to
        // loading by file name.
        mDrawables = new Drawable[ds.length];

        for (int i = 0; i < ds.length; i++) {
            mDrawables[i] = ds[i];
        }

    }

    private boolean removeIconFlag = false;

    public void initViaPoint(ArrayList<CNMKPlanNode> al,CNMKMapView mapview) {

        this.mViaPointList = al;
        // mMapView must be set before the loop, because createRouteMarkerIcon uses its context
        // when it loads icons by file name.
        this.mMapView = mapview;

        int index;

        if (al.size() > 0) {

            for (int i = 0; i < al.size(); i++) {
                index = i;
                mapview.getProjection().toPixels(al.get(i).getPos(), out);

                final AbsoluteLayout aLayout = new AbsoluteLayout(mapview.getContext());
                final ImageView  imageview = new ImageView(mapview.getContext());
                imageview.setClickable(true);
                // The loop index picks the icon, so entry 0 gets the start icon, entry 1 the end
                // icon and all the rest the via icon.
                final Drawable d = createRouteMarkerIcon(i);
                imageview.setImageDrawable(d);
                imageview.setId(index);

                //icon拖动监听
                imageview.setOnTouchListener(new View.OnTouchListener() {
                    // Grab offset recorded on ACTION_DOWN: the touch x inside the view and the raw
                    // y minus the view's top.
                    int[] temp = new int[2];
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        int eventAction = arg1.getAction();
                        int x = (int) arg1.getRawX();
                        int y = (int) arg1.getRawY();
                        switch (eventAction) {
                            case MotionEvent.ACTION_DOWN:
                                temp[0]=(int) arg1.getX();
                                temp[1]=y-arg0.getTop();
                                aLayout.bringChildToFront(arg0);
                                arg0.postInvalidate();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Subtracting the grab offset keeps the finger on the same spot of
                                // the icon: raw x 500 with a 20 pixel offset gives left 480.
                                int left = x-temp[0];
                                int top = y-temp[1];
                                int right = left + arg0.getWidth();
                                int bottom = top + arg0.getHeight();
                                arg0.layout(left , top , right , bottom);

                                // Converts the icon's bottom-centre, the anchor used when it was
                                // placed, to map coordinates: a 40 by 60 icon with left 480 and
                                // top 300 is converted at (500, 360).
                                GeoPoint pt1 = mMapView.mMgr.getMapMgr().convertScr2Map(left + d.getIntrinsicWidth()/2 , top + d.getIntrinsicHeight());

                                GeoPoint pt2=mViaPointList.get(imageview.getId()).getPos();

                                pt2.setLongitudeE6(pt1.getLongitudeE6());

                                pt2.setLatitudeE6(pt1.getLatitudeE6());
                                arg0.postInvalidate();
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the view's own touch
                        // handling still runs and the click listener can fire.
                        return false;
                    }
                });

                //icon点击监听
                imageview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String name = mViaPointList.get(imageview.getId()).getChiName();
                        if (name != null) {
                            Toast.makeText(mMapView.getContext(), name, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                //点直接显示在mark上方，占绘图坐标点的正上方display
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(d.getIntrinsicWidth(), d.getIntrinsicHeight(), out.x - d.getIntrinsicWidth() / 2, out.y - d.getIntrinsicHeight());
                aLayout.addView(imageview, layoutParams);
                Log.d("route", "marker：" + "h=" + d.getIntrinsicHeight() + ","+"w=" + d.getIntrinsicWidth() + ",x="+out.x +",y="+out.y);

                mapview.addView(aLayout, CNMKNewOverlayRoute.mScreenWidth, CNMKNewOverlayRoute.mScreenHeight);

                mImageViews.add(imageview);
                mALayouts.add(aLayout);

                mLayoutParams.add(layoutParams);

            }
        }
    }

    /**
     * Recomputes each icon's position from its node's current coordinates, drag changes included.
     * mViaPointList is the caller's list and must still hold at least as many entries as there are
     * markers.
     */
    public void reloadRouteMarkerPoint(CNMKMapView mapview) {

        if (!removeIconFlag) {
            for (int index = 0; index < mLayoutParams.size(); index++) {
                // The image is detached before it is re-added, because an Android view that
                // already has a parent cannot be added again.
                mALayouts.get(index).removeAllViews();

                mapview.getProjection().toPixels(mViaPointList.get(index).getPos(), out);

                mLayoutParams.get(index).x = out.x - mImageViews.get(index).getDrawable().getIntrinsicWidth() / 2;
                mLayoutParams.get(index).y = out.y - mImageViews.get(index).getDrawable().getIntrinsicHeight();

                mALayouts.get(index).addView(mImageViews.get(index), mLayoutParams.get(index));
            }
        }
    }

    /**
     * 创建 Marker图标Drawable
     *
     * @param nType 0：起点 1：终点 其他：途经点
     * @return Drawable实例
     */
    private Drawable createRouteMarkerIcon(int nType) {

        // A configured drawable wins; otherwise a file name is built from the point type and a
        // size letter. For example, nType 5 with getDispSizeType() returning 1 gives
        // icon_nav_via_m.png, so getDispSizeType() must return 0, 1 or 2.
        char[] dimensionTypes = {'l', 'm', 'h'};
        String[] guidePointTypes = {"start", "end", "via"};
        StringBuilder stringBuilder = new StringBuilder(32);
        if (nType == 0) {
            if (mDrawables != null && mDrawables[0] != null)
                return mDrawables[0];
            stringBuilder.append("icon_nav_").append(guidePointTypes[0])
                    .append('_').append(dimensionTypes[CNMKOverlayRoute.getDispSizeType()]).append(".png");
        } else if (nType == 1) {
            if (mDrawables != null && mDrawables[1] != null)
                return mDrawables[1];
            stringBuilder.append("icon_nav_").append(guidePointTypes[1])
                    .append('_').append(dimensionTypes[CNMKOverlayRoute.getDispSizeType()]).append(".png");
        } else {
            if (mDrawables != null && mDrawables[2] != null)
                return mDrawables[2];
            stringBuilder.append("icon_nav_").append(guidePointTypes[2])
                    .append('_').append(dimensionTypes[CNMKOverlayRoute.getDispSizeType()]).append(".png");
        }
        return CNMKCommon.loadBmp(mMapView.getContext(), stringBuilder.toString());
    }


    public void deleteViaPoint(CNMKMapView mapview) {

        // Set first so that later reloadRouteMarkerPoint calls cannot re-add the removed icons.
        removeIconFlag=true;
        // Removes the icons and detaches the layouts from the map view. The layouts stay in the lists.
        for (int index = 0; index < mLayoutParams.size(); index++) {
            mALayouts.get(index).removeAllViews();
            mMapView.removeView(mALayouts.get(index));
        }
    }

}
