/*
 * Shows one draggable, tappable image marker on the map view for each plan node in a list, and
 * keeps the markers placed at their geographic positions. initViaPoint must run first: it stores
 * the node list and map view and builds three parallel lists (layouts, layout params, image views)
 * whose index i matches node i. reloadRouteMarkerPoint projects each node again and re-adds its
 * image. Dragging a marker sets the coordinates of the GeoPoint that the node's getPos returns,
 * and the next reload reads them. deleteViaPoint detaches everything and sets a flag that makes
 * later reloads do nothing.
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

import java.util.ArrayList;

public class CNMKRouteMarkerPoint {
    /**
     * Index i in this list and the next two belongs to node i of mViaPointList;
     * reloadRouteMarkerPoint depends on that alignment.
     */
    protected ArrayList<AbsoluteLayout> mALayouts = new ArrayList<AbsoluteLayout>();
    protected ArrayList<AbsoluteLayout.LayoutParams> mLayoutParams = new ArrayList<AbsoluteLayout.LayoutParams>();
    protected ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    CNMKMapView mMapView;
    private ArrayList<CNMKPlanNode> mViaPointList;
    /**
     * Shared scratch point: each toPixels call overwrites it, so its x and y are only valid right
     * after the projection that filled them.
     */
    Point out = new Point();
    private static Drawable[] mDrawables;//图标资源
    /**
     * Copies the references into a new array shared by all instances. Entries 0, 1 and 2 serve
     * start, end and other markers, and a null entry falls back to loading an image file. The
     * array must be long enough for the indexes that createRouteMarkerIcon reaches.
     */
    public static void setDrawables(Drawable[] d) {
        mDrawables = new Drawable[d.length];
        for(int i=0;i<d.length;i++){
            mDrawables[i] = d[i];
        }
    }
    /**
     * Set by deleteViaPoint and never cleared; while true, reloadRouteMarkerPoint skips all work.
     */
    private boolean removeIconFlag = false;
    public void initViaPoint(ArrayList<CNMKPlanNode> tmpViaList, final CNMKMapView mapview){
        // The list is kept by reference, not copied, so the drag handler and reloads read and
        // change the caller's nodes.
        mViaPointList = tmpViaList;
        // Must be stored before createRouteMarkerIcon runs below, because the file-loading
        // fallback reads mMapView's context.
        mMapView = mapview;
        // An empty list creates no markers, which leaves the parallel lists empty and makes reload
        // and delete do nothing.
        if(tmpViaList.size()>0){
            for (int index = 0; index < tmpViaList.size(); index++) {
                mapview.getProjection().toPixels(tmpViaList.get((int) index).getPos(), out);
                final AbsoluteLayout aLayout = new AbsoluteLayout(mapview.getContext());
                final ImageView imageview = new ImageView(mapview.getContext());
                imageview.setClickable(true);
                final Drawable d = createRouteMarkerIcon(index);
                imageview.setImageDrawable(d);
                // The view id is the node index; both listeners use it to find their node, so
                // markers map to nodes by position in the list.
                imageview.setId((int)index);
                imageview.setOnTouchListener(new View.OnTouchListener() {
                    // Holds the finger's offset from the view's top-left corner, recorded on
                    // ACTION_DOWN and reused on each ACTION_MOVE.
                    int[] temp = new int[2];
                    public boolean onTouch(View view, MotionEvent event) {
                        final int eventAction = event.getAction();
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        switch (eventAction) {
                            case MotionEvent.ACTION_DOWN:
                                temp[0] = x - view.getLeft();
                                temp[1] = y - view.getTop();
                                aLayout.bringChildToFront(view);
                                view.postInvalidate();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Example: a touch down at raw (300,500) on a view at left 280,
                                // top 460 stores (20,40); a move to (350,520) puts the view at
                                // left 330, top 480.
                                int left = x - temp[0];
                                int top = y - temp[1];
                                int right = left + view.getWidth();
                                int bottom = top + view.getHeight();
                                view.layout(left, top, right, bottom);
                                // Converts the marker's bottom-centre, the same anchor used for
                                // placement. For a 40x60 icon at left 330, top 480, that is screen
                                // point (350,540).
                                GeoPoint pt1 = mMapView.mMgr.getMapMgr().convertScr2Map(left + d.getIntrinsicWidth()/2, top + d.getIntrinsicHeight());
                                GeoPoint pt2 = mViaPointList.get((int)imageview.getId()).getPos();
                                pt2.setLongitudeE6(pt1.getLongitudeE6());
                                pt2.setLatitudeE6(pt1.getLatitudeE6());
                                view.postInvalidate();
                                break;
                        }
                        // Returning false lets the view's own touch handling continue, so a tap
                        // still reaches the click listener below.
                        return false;
                    }
                });
                imageview.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Marker taps for nodes with a null name show nothing.
                        String name = mViaPointList.get((int)imageview.getId()).getChiName();
                        if(name!=null){
                            Toast.makeText(mMapView.getContext(), name, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Offsets by half the width and the full height, so the icon's bottom-centre sits
                // on the projected point. Example: point (200,300) with a 40x60 icon gives x=180,
                // y=240.
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                        d.getIntrinsicWidth(), d.getIntrinsicHeight(), out.x - d.getIntrinsicWidth()/2, out.y - d.getIntrinsicHeight());
                aLayout.addView(imageview, layoutParams);
                Log.d("route", "marker：h="+d.getIntrinsicHeight()+",w="+d.getIntrinsicWidth()+",x="+out.x+",y="+out.y);
                // Each marker gets its own full-overlay layout, sized with CNMKOverlayRoute's
                // screen width and height, so absolute x and y act as map-view pixels.
                mapview.addView(aLayout, CNMKOverlayRoute.mScreenWidth, CNMKOverlayRoute.mScreenHeight);
                mImageViews.add(imageview);
                mALayouts.add(aLayout);
                mLayoutParams.add(layoutParams);
            }
        }
    }
    public void reloadRouteMarkerPoint(CNMKMapView mapview){
        if(!removeIconFlag){
            // The loop bound comes from the marker lists, so the stored node list must still hold
            // at least that many entries.
            int size = mLayoutParams.size();
            for (int i = 0; i < size; i++) {
                // The image is removed first because Android refuses to add a view that already
                // has a parent.
                mALayouts.get(i).removeAllViews();
                mapview.getProjection().toPixels(mViaPointList.get(i).getPos(), out);
                // The same params objects are reused and only x and y change, using the same
                // bottom-centre anchor as initViaPoint.
                mLayoutParams.get(i).x = out.x - mImageViews.get(i).getDrawable().getIntrinsicWidth()/2;
                mLayoutParams.get(i).y = out.y - mImageViews.get(i).getDrawable().getIntrinsicHeight();
                mALayouts.get(i).addView(mImageViews.get(i), mLayoutParams.get(i));
            }
        }
    }
    //0为起点图标，1为终点图标，其余为中间点图标
    private Drawable createRouteMarkerIcon(int iconIndex){
        // getDispSizeType indexes this array, so it has to return 0, 1 or 2. Example: index 0 with
        // size type 1 builds "icon_nav_start_m.png".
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
        // Reached only when no preset drawable exists for this kind of marker.
        return(CNMKCommon.loadBmp(mMapView.getContext(), stringBuilder.toString()));
    }
    /**
     * The flag is never reset. Icons are removed and their layouts detached from the map view.

     */
    public void deleteViaPoint(CNMKMapView mapview){
        removeIconFlag = true;
        // The lists are left filled, and only the flag set above stops a later reload from
        // re-adding the images.
        int size = mLayoutParams.size();
        for (int i = 0; i < size; i++) {
            mALayouts.get(i).removeAllViews();
            mapview.removeView(mALayouts.get(i));
        }
    }
}

