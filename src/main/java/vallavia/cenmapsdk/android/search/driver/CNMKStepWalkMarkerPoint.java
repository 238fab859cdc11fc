/*
 * Places one draggable, tappable image marker on the map view per plan node for a walking route
 * and keeps each marker pinned to its node's position. initViaPoint must run before the other
 * methods: it records the node list and map view and builds three index-aligned lists of layouts,
 * params and images. reloadRouteMarkerPoint re-projects every node and re-adds its image, and
 * dragging sets the coordinates of the GeoPoint that the node's getPos returns. Layouts are sized
 * by CNMKOverlayStepWalk's screen dimensions, while icon size is chosen with
 * CNMKOverlayRoute.getDispSizeType. deleteViaPoint detaches the views and blocks further reloads.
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
import vallavia.cenmapsdk.android.map.CNMKOverlayRoute;
import vallavia.cenmapsdk.android.map.CNMKOverlayStepWalk;

import java.util.ArrayList;

public class CNMKStepWalkMarkerPoint {
    /**
     * These three lists run in parallel with mViaPointList: entry i of each belongs to node i.
     */
    protected ArrayList<AbsoluteLayout> mALayouts = new ArrayList<AbsoluteLayout>();
    protected ArrayList<AbsoluteLayout.LayoutParams> mLayoutParams = new ArrayList<AbsoluteLayout.LayoutParams>();
    protected ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    CNMKMapView mMapView;
    private ArrayList<CNMKPlanNode> mViaPointList;
    /**
     * Reused for every projection, so its value is overwritten by each toPixels call.
     */
    Point out = new Point();
    private static Drawable[] mDrawables;//图标资源
    /**
     * Stores the references in a fresh static array used by every instance. Index 0 is read for
     * start, 1 for end and 2 for other markers, and a null entry makes createRouteMarkerIcon load
     * a file instead.
     */
    public static void setDrawables(Drawable[] d) {
        mDrawables = new Drawable[d.length];
        for(int i=0;i<d.length;i++){
            mDrawables[i] = d[i];
        }
    }
    /**
     * Once deleteViaPoint sets this, reloads become no-ops for the rest of the object's life.
     */
    private boolean removeIconFlag = false;
    public void initViaPoint(ArrayList<CNMKPlanNode> tmpViaList, final CNMKMapView mapview){
        // The node list is kept by reference, so drags change the caller's nodes and reloads see
        // those changes.
        mViaPointList = tmpViaList;
        // Needed before icon creation on the next lines, because the fallback loader uses
        // mMapView's context.
        mMapView = mapview;
        // With no nodes nothing is created, and later reload and delete loops run zero times.
        if(tmpViaList.size()>0){
            for (int index = 0; index < tmpViaList.size(); index++) {
                mapview.getProjection().toPixels(tmpViaList.get((int) index).getPos(), out);
                final AbsoluteLayout aLayout = new AbsoluteLayout(mapview.getContext());
                final ImageView imageview = new ImageView(mapview.getContext());
                imageview.setClickable(true);
                final Drawable d = createRouteMarkerIcon(index);
                imageview.setImageDrawable(d);
                // The id equals the node's index and is how both listeners find the node they act
                // on.
                imageview.setId((int)index);
                imageview.setOnTouchListener(new View.OnTouchListener() {
                    int[] temp = new int[2];
                    public boolean onTouch(View view, MotionEvent event) {
                        final int eventAction = event.getAction();
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        switch (eventAction) {
                            case MotionEvent.ACTION_DOWN:
                                temp[0] = x - view.getLeft();
                                // The x and y offsets come from raw x and y minus the view's left
                                // and top. Together they keep the grab point
                                // fixed during the drag.
                                temp[1] = y - view.getTop();
                                aLayout.bringChildToFront(view);
                                view.postInvalidate();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Example: with a stored offset of (20,40), a raw move to
                                // (350,520) places the view at left 330, top 480.
                                int left = x - temp[0];
                                int top = y - temp[1];
                                int right = left + view.getWidth();
                                int bottom = top + view.getHeight();
                                view.layout(left, top, right, bottom);
                                // Maps the marker's bottom-centre back to a map point. A 40x60
                                // icon at left 330, top 480 gives screen (350,540).
                                GeoPoint pt1 = mMapView.mMgr.getMapMgr().convertScr2Map(left + d.getIntrinsicWidth()/2, top + d.getIntrinsicHeight());
                                GeoPoint pt2 = mViaPointList.get((int)imageview.getId()).getPos();
                                pt2.setLongitudeE6(pt1.getLongitudeE6());
                                pt2.setLatitudeE6(pt1.getLatitudeE6());
                                view.postInvalidate();
                                break;
                        }
                        // Not consuming the event lets the view's normal handling run, so a plain
                        // tap still triggers onClick.
                        return false;
                    }
                });
                imageview.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A node with a null name produces no toast.
                        String name = mViaPointList.get((int)imageview.getId()).getChiName();
                        if(name!=null){
                            Toast.makeText(mMapView.getContext(), name, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Anchors the bottom-centre of the icon on the projected node. A point at
                // (120,400) with a 30x50 icon gives x=105, y=350.
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                        d.getIntrinsicWidth(), d.getIntrinsicHeight(), out.x - d.getIntrinsicWidth()/2, out.y - d.getIntrinsicHeight());
                aLayout.addView(imageview, layoutParams);
                Log.d("route", "marker：h="+d.getIntrinsicHeight()+",w="+d.getIntrinsicWidth()+",x="+out.x+",y="+out.y);
                // Each marker is wrapped in its own layout covering the overlay area, so the
                // params' x and y are in map-view pixels.
                mapview.addView(aLayout, CNMKOverlayStepWalk.mScreenWidth, CNMKOverlayStepWalk.mScreenHeight);
                mImageViews.add(imageview);
                mALayouts.add(aLayout);
                mLayoutParams.add(layoutParams);
            }
        }
    }
    public void reloadRouteMarkerPoint(CNMKMapView mapview){
        if(!removeIconFlag){
            // The count comes from the params list, so mViaPointList must still hold at least that
            // many nodes.
            int size = mLayoutParams.size();
            for (int i = 0; i < size; i++) {
                // Detaching first avoids Android's error for adding a view that already has a
                // parent.
                mALayouts.get(i).removeAllViews();
                // Projects the node's current position, which may have been moved by a drag.
                mapview.getProjection().toPixels(mViaPointList.get(i).getPos(), out);
                mLayoutParams.get(i).x = out.x - mImageViews.get(i).getDrawable().getIntrinsicWidth()/2;
                mLayoutParams.get(i).y = out.y - mImageViews.get(i).getDrawable().getIntrinsicHeight();
                mALayouts.get(i).addView(mImageViews.get(i), mLayoutParams.get(i));
            }
        }
    }
    //0为起点图标，1为终点图标，其余为中间点图标
    private Drawable createRouteMarkerIcon(int iconIndex){
        // The display size type from CNMKOverlayRoute must be 0, 1 or 2 to index this array.
        // Example: via marker with size type 2 gives "icon_nav_via_h.png".
        final char[] dimensionTypes = new char[]{'l', 'm', 'h'};
        final String[] guidePointTypes = new String[]{"start", "end", "via"};
        StringBuilder stringBuilder = new StringBuilder(32);
        if(iconIndex == 0){
            if(mDrawables!=null && mDrawables[0]!=null){
                return(mDrawables[0]);
            }
            stringBuilder.append("icon_nav_").append(guidePointTypes[0]).append('_').append(dimensionTypes[CNMKOverlayRoute.getDispSizeType()]).append(".png");
        }
        else if(iconIndex == 1){
            if(mDrawables!=null && mDrawables[1]!=null){
                return(mDrawables[1]);
            }
            stringBuilder.append("icon_nav_").append(guidePointTypes[1]).append('_').append(dimensionTypes[CNMKOverlayRoute.getDispSizeType()]).append(".png");
        }
        else{
            if(mDrawables!=null && mDrawables[2]!=null){
                return(mDrawables[2]);
            }
            stringBuilder.append("icon_nav_").append(guidePointTypes[2]).append('_').append(dimensionTypes[CNMKOverlayRoute.getDispSizeType()]).append(".png");
        }
        // Used only when no preset drawable covers this marker kind.
        return(CNMKCommon.loadBmp(mMapView.getContext(), stringBuilder.toString()));
    }
    /**
     * Permanently blocks reloads. The views are removed and the layouts detached from the map view.

     */
    public void deleteViaPoint(CNMKMapView mapview){
        removeIconFlag = true;
        // The marker lists are not cleared; the flag above is what keeps them from being shown
        // again.
        int size = mLayoutParams.size();
        for (int i = 0; i < size; i++) {
            mALayouts.get(i).removeAllViews();
            mapview.removeView(mALayouts.get(i));
        }
    }
}

