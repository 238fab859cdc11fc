/*
 * Draws a walking route on the map as line segments and turns its steps into readable guide
 * sentences. setData stores the route, records start and end guide points, builds one Chinese or
 * English sentence per step from the step's semicolon-separated guide fields, removes
 * AbsoluteLayout children from the map view, optionally creates via-point markers, and then
 * populates the base overlay. draw strokes each step's coordinate list with the default paint or
 * the one from setPaintStyle, reloads the via markers, and runs the base drawing only at zoom 3 or
 * above. setData has to run before size reports any items, and before onLayout, which clears the
 * shape map that setData creates.
 */
package vallavia.cenmapsdk.android.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import vallavia.cenmapsdk.android.CommonUtils;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKStepWalk;
import vallavia.cenmapsdk.android.search.CNMKStepWalkInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKPaintStyle;
import vallavia.cenmapsdk.android.search.driver.CNMKStepWalkMarkerPoint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <br>功能简述:电子地图工作层中的路线工作层。
 * <br>功能详细描述:该类继承于{@link CNMKItemizedOverlay}类，由CenMapSDK管理。
 */
public class CNMKOverlayStepWalk extends CNMKItemizedOverlay<CNMKOverlayItem> {
    /**
     * Screen size read from the map manager; static, so every construction overwrites it for all
     * instances.
     */
    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;
    private static final int GUIDE_POINT_TYPE_START = 0;
    private static final int GUIDE_POINT_TYPE_END = 1;
    private static final int GUIDE_POINT_TYPE_FOOT = 2;
    private static final int GUIDE_POINT_TYPE_CAR = 3;
    private static final int GUIDE_POINT_TYPE_VIA = 4;
    public CNMKStepWalk mRoute = null;
    private ArrayList<GuidePointInfo> mGuidePointInfos = null;
    private CNMKMapView mMapView = null;
    private Context mActivityContext = null;
    private HashMap<Integer, RouteShapeInfo> mRouteShapes = null;
    /**
     * Size class from screen density: 0 up to 120 dpi, 1 up to 180 dpi, 2 above that. It is
     * static, so the overlay constructed last decides it for every caller of getDispSizeType.
     */
    private static int mDispSizeType = 1;
    /**
     * Static, so draw and deleteRouteIcon in any instance act on the marker set created by the
     * most recent setData.
     */
    protected static CNMKStepWalkMarkerPoint mMarkerPoint;
    /**
     * When false, setData skips creating via-point markers; changing it affects only later setData
     * calls.
     */
    private boolean bRouteIcon = true;
    /**
     * Stays null until setPaintStyle is called, and draw then falls back to a blue 10-pixel
     * stroke.
     */
    Paint mLinePaint;
    private DisplayMetrics mDispMetrics;
    /**
     * Per-step guide sentences: after setData, language code 1 keeps only the Chinese list and
     * nulls the English one, code 2 does the opposite, and any other code leaves both lists empty.
     */
    private ArrayList<String> mMyChGuideContent;
    private ArrayList<String> mMyEnGuideContent;

    /**
     * <br>功能简述:构造方法。
     */
    public CNMKOverlayStepWalk(Activity activity, CNMKMapView mapView) {
        super(null);
        mActivityContext = activity;
        mMapView = mapView;
        mDispMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDispMetrics);
        mScreenWidth = mMapView.mMgr.getScreenWidth();
        mScreenHeight = mMapView.mMgr.getScreenHeight();
        // Example: 160 dpi gives size class 1, and 240 dpi gives class 2.
        int dpi = mMapView.mMgr.getScreenDesityDpi();
        if (dpi <= 120) {
            mDispSizeType = 0;
        } else if (dpi <= 180) {
            mDispSizeType = 1;
        } else {
            mDispSizeType = 2;
        }
    }

    /**
     * <br>功能简述:获取显示尺寸类型标识。
     * <br>功能详细描述:用于判断地图在手机上呈现尺寸的大小.
     */
    public static int getDispSizeType() {
        return mDispSizeType;
    }

    /**
     * <br>功能简述:保存线路规划结果。该函数内部调用{@link CNMKItemizedOverlay#populate}函数。
     */

    public void setData(CNMKStepWalk route) {
        // A null route returns early and keeps the previous route and guide data.
        if (route == null) {
            return;
        }
        mRoute = route;
        // Fresh lists on each call, so guide points and sentences from an earlier route are not
        // carried over.
        mGuidePointInfos = new ArrayList<GuidePointInfo>();
        String strTmpCh = "";
        String strTmpEn = "";
        mMyChGuideContent = new ArrayList<String>();
        mMyEnGuideContent = new ArrayList<String>();

        GeoPoint geoPoint = null;
        GuidePointInfo guidePointInfo = null;
        // The start point is added before the end point, so when both positions exist index 0 is
        // the start and index 1 is the end.
        geoPoint = mRoute.getStartNode().getPos();
        if (geoPoint != null) {
            guidePointInfo = new GuidePointInfo();
            guidePointInfo.mGeoPoint = geoPoint;
            guidePointInfo.mGuidePointType = GUIDE_POINT_TYPE_START;
            mGuidePointInfos.add(guidePointInfo);
        }
        geoPoint = mRoute.getEndNode().getPos();
        if (geoPoint != null) {
            guidePointInfo = new GuidePointInfo();
            guidePointInfo.mGeoPoint = geoPoint;
            guidePointInfo.mGuidePointType = GUIDE_POINT_TYPE_END;
            mGuidePointInfos.add(guidePointInfo);
        }
        // Each step's guide content is read as semicolon-separated fields: field 0 appears only in
        // the Chinese text, field 1 only in the English text, field 2 in both, field 3 is a
        // walking distance that must parse as a float, and fields 4 and 5 are appended text.
        int step_count = route.getStepList().size();
        if (step_count != 0) {
            for (int k = 0; k < step_count; k++) {
                CNMKStepWalkInfo step = route.getStepList().get(k);
                guidePointInfo = new GuidePointInfo();
                step.getClist();
                System.out.println("==" + step.getGuideContent());
                String s[] = null;
                try {
                    // A limit of -1 keeps trailing empty fields, so "a;;" splits into three
                    // entries instead of one. Without it the fixed indexes below would miss fields
                    // that are empty at the end.
                    s = step.getGuideContent().split(";", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the first step's sentence starts with the departure phrase.
                if (k == 0) {
                    strTmpCh += "从起点出发，";
                    strTmpEn += "From the starting point of departure，";

                }
                if (!CommonUtils.convertString(s[0]).equals("")) {
                    strTmpCh += "沿" + s[0];
                }
                if (!CommonUtils.convertString(s[1]).equals("")) {
                    strTmpEn += "Along " + s[1];
                }
                if (!CommonUtils.convertString(s[2]).equals("")) {
                    strTmpCh += "向" + s[2];
                    strTmpEn += " to " + s[2];
                }
                if (!CommonUtils.convertString(s[3]).equals("")) {
                    strTmpCh += "步行";
                    strTmpEn += " walking ";
                    // Example: a field of "120" is printed as "120.0", because the float is
                    // concatenated as parsed.
                    float dist = Float.parseFloat(s[3]);
                    strTmpCh += "约" + dist;
                    strTmpEn += " about " + dist + " ";
                }
                if (!CommonUtils.convertString(s[4]).equals("")) {
                    strTmpCh += s[4] + "后";
                    strTmpEn += s[4];
                }
                try {
                    // Field 5 is read inside a try because the content may have only five fields;
                    // in that case the raw content is printed and the sentence ends without it.
                    if (!CommonUtils.convertString(s[5]).equals("")) {
                        strTmpCh += s[5];
                        strTmpEn += s[5];
                    }
                } catch (Exception e) {
                    System.out.println("==" + step.getGuideContent());
                }
                // Every step except the last ends by naming the next step's road (field 0 for
                // Chinese, field 1 for English) and a ";". With no name, only the ";" is added.
                if (k != step_count - 1) {
                    String sName = route.getStepList().get(k + 1).getGuideContent().split(";")[0];
                    String eName = route.getStepList().get(k + 1).getGuideContent().split(";", -1)[1];
                    if (!CommonUtils.convertString(sName).equals("")) {
                        strTmpCh += "进入" + sName + ";";
                    } else {
                        strTmpCh += ";";
                    }
                    if (!CommonUtils.convertString(eName).equals("")) {
                        strTmpEn += " enter " + eName + ";";
                    } else {
                        strTmpEn += ";";
                    }
                }

                // 1: Chinese, 2: English
                if (route.getLangCode() == 1) {
                    mMyChGuideContent.add(strTmpCh);
                    mMyEnGuideContent = null;
                } else if (route.getLangCode() == 2) {
                    mMyEnGuideContent.add(strTmpEn);
                    mMyChGuideContent = null;
                }

                // Reset so that each list entry holds exactly one step's sentence.
                strTmpCh = "";
                strTmpEn = "";
            }
        }

        // Walks backwards so that removing a child does not shift the indexes still to be checked;
        // this removes every AbsoluteLayout child of the map view.
        for (int i = mMapView.getChildCount() - 1; i >= 0; i--) {
            if (mMapView.getChildAt(i) instanceof AbsoluteLayout) {
                mMapView.removeViewAt(i);
            }
        }

        if (bRouteIcon) {
            mMarkerPoint = new CNMKStepWalkMarkerPoint();
            mMarkerPoint.initViaPoint(mRoute.getViaNodeList(), mMapView);
        }
        mMapView.mMap.mInitRouteLine = true;
        // A new, empty shape map for this route; onLayout only clears it.
        mRouteShapes = new HashMap<Integer, RouteShapeInfo>();
        // Called last, after the guide point list is filled, because size reads that list.
        super.populate();
    }

    public void flushLine() {
        // nanoTime times 1000 divided by 1e9 equals nanoseconds divided by 1e6, which is
        // milliseconds; for example, 5,000,000,000 ns gives 5000.
        long when = System.nanoTime() * 1000 / 1000000000;
        // Draws onto a new Canvas that is not attached to the map view, which still runs draw's
        // marker reload.
        Canvas c = new Canvas();
        draw(c, mMapView, false, when);
    }

    public ArrayList<String> getChGuideFragmentInfo() {
        return mMyChGuideContent;
    }

    public ArrayList<String> getEnGuideFragmentInfo() {
        return mMyEnGuideContent;
    }

    /**
     * <br>功能简述:视图中央显示路线数据。
     */
    public void animateTo() {
        if (size() > 0) {
            onTap(0);
        }
    }

    @Override
    protected boolean onTap(int index) {
        CNMKOverlayItem item = getItem(index);
        mMapView.getController().animateTo(item.getPoint());
        super.onTap(index);
        return true;
    }

    @Override
    protected CNMKOverlayItem createItem(int index) {
        return null;
    }

    @Override
    public int size() {
        // Zero until setData has built the guide point list.
        return mGuidePointInfos == null ? 0 : mGuidePointInfos.size();
    }

    void onLayout(int nLeft, int nTop, int nWidth, int nHeight) {
        mRouteShapes.clear();
    }

    @Override
    public boolean draw(Canvas canvas, CNMKMapView mapView, boolean shadow, long when) {
        CNMKProjection pj = (CNMKProjection) mapView.getProjection();
        ((Activity) mActivityContext).getWindowManager().getDefaultDisplay().getMetrics(mDispMetrics);
        int curZoomLevel = mapView.getZoomLevel();
        Paint paint;
        // A paint set through setPaintStyle takes precedence over the built-in default.
        if (mLinePaint == null) {
            paint = new Paint();
            paint.setStrokeWidth(10f); // 画笔宽度
            paint.setColor(Color.BLUE); // 画笔颜色
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAlpha(220);
            paint.setAntiAlias(true); // 反锯齿
        } else {
            paint = mLinePaint;
        }

        if (mRoute != null) {
            ArrayList<CNMKStepWalkInfo> mStepList = mRoute.getStepList();
            if (mStepList != null && mStepList.size() > 0) {
                for (int i = 0; i < mStepList.size(); i++) {
                    int k = 0;
                    CNMKStepWalkInfo nrouteinfo = mStepList.get(i);
                    // Connects consecutive coordinates within a step: n points give n-1 segments,
                    // and a step with zero or one point draws nothing. No segment joins the last
                    // point of one step to the first point of the next.
                    for (k = 0; k < nrouteinfo.getClist().size() - 1; k++) {
                        Point pos1 = new Point();
                        GeoPoint pt1 = nrouteinfo.getClist().get(k);
                        pos1 = mapView.getProjection().toPixels(pt1, pos1);
                        Point pos2 = new Point();
                        GeoPoint pt2 = nrouteinfo.getClist().get(k + 1);
                        pos2 = mapView.getProjection().toPixels(pt2, pos2);
                        canvas.drawLine(pos1.x, pos1.y, pos2.x, pos2.y, paint);
                    }

                }
            }
        }

        // Reloaded on every draw, so the via markers follow map panning and zooming.
        if (mMarkerPoint != null) {
            mMarkerPoint.reloadRouteMarkerPoint(mMapView);
        }


        // Below zoom 3 only the route line is drawn; the base overlay's items are skipped and true
        // is returned.
        if (curZoomLevel >= 3) {
            return super.draw(canvas, mapView, shadow, when);
        } else {
            return true;
        }
    }


    /**
     * Pairs a map center with a list of screen points; nothing in this class fills it.
     */
    private class RouteShapeInfo {
        public GeoPoint mMapCenterPT = new GeoPoint(0, 0);
        public ArrayList<Point> mScrPoints = new ArrayList<Point>();
    }

    /**
     * One guide point; the type is one of the GUIDE_POINT_TYPE constants, and setData fills in
     * only the position and the type.
     */
    class GuidePointInfo {
        public GeoPoint mGeoPoint;
        public int mGuidePointType;
        public String mGuideContent;
        public int mDirectionFlag;
        public int mLastAngle;

        public String getGuideContent() {
            return mGuideContent;
        }

        public void setGuideContent(String mGuideContent) {
            this.mGuideContent = mGuideContent;
        }

        public GeoPoint getGeoPoint() {
            return mGeoPoint;
        }

        public void setGeoPoint(GeoPoint mGeoPoint) {
            this.mGeoPoint = mGeoPoint;
        }

        public int getGuidePointType() {
            return mGuidePointType;
        }

        public void setGuidePointType(int mGuidePointType) {
            this.mGuidePointType = mGuidePointType;
        }

        public int getDirectionFlag() {
            return mDirectionFlag;
        }

        public void setDirectionFlag(int mDirectionFlag) {
            this.mDirectionFlag = mDirectionFlag;
        }

        public int getLastAngle() {
            return mLastAngle;
        }

        public void setLastAngle(int mLastAngle) {
            this.mLastAngle = mLastAngle;
        }

    }

    /**
     * <br>功能简述:设置路线样式。
     */
    public void setPaintStyle(CNMKPaintStyle ps) {
        // Uses the style's stroke width and color, plus the same round cap, alpha 220 and
        // anti-aliasing as the default paint.
        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(ps.getStrokeWidth());
        mLinePaint.setColor(ps.getColor());
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setAlpha(220);
        mLinePaint.setAntiAlias(true);
    }

    /**
     * <br>功能简述:设置途经点图片。
     */
    public void setRouteMarkerIcon(Drawable[] ds) {
        // Static on the marker class, so the icons apply to every overlay's via markers.
        CNMKStepWalkMarkerPoint.setDrawables(ds);

    }

    public void setRouteIcon(boolean flag) {
        bRouteIcon = flag;
    }

    public void deleteRouteIcon() {
        // Does nothing if setData has not created any markers.
        if (mMarkerPoint != null) {
            mMarkerPoint.deleteViaPoint(mMapView);
        }
    }

}
