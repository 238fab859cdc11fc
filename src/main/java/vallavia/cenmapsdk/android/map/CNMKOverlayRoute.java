/*
 * Draws a route on the map and produces per-step guidance text. setData turns each route step into
 * a GuidePointInfo and one Chinese or English instruction sentence, replaces the via-point
 * markers, and starts an empty per-zoom cache of screen points. draw fills that cache once per
 * zoom level by projecting the simplified shape points. On every frame it shifts and scales the
 * cached points by how far the map centre has moved and by the map's scale ratio, then draws only
 * the segments that cross the screen. setData must run before draw or onLayout, because they use
 * the cache map it creates.
 */
package vallavia.cenmapsdk.android.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.CommonUtils;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKPaintStyle;
import vallavia.cenmapsdk.android.search.driver.CNMKRoute;
import vallavia.cenmapsdk.android.search.driver.CNMKRouteMarkerPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 类描述: <p> 绘路线类型 </p> */
public class CNMKOverlayRoute extends CNMKItemizedOverlay<CNMKOverlayItem> {
    /** 始点 */
    private static final int GUIDE_POINT_TYPE_START = 0;
    /** 终点 */
    private static final int GUIDE_POINT_TYPE_END = 1;
    /** 步行路段 */
    private static final int GUIDE_POINT_TYPE_FOOT = 2;
    /** 司机驾驶路段 */
    private static final int GUIDE_POINT_TYPE_CAR = 3;
    /** 经过点 */
    private static final int GUIDE_POINT_TYPE_VIA = 4;

    /** 显示密度 */
    private static int mDispSizeType = 1;
    /**
     * Static, so every constructor overwrites the screen size seen by all instances.
     */
    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;
    /**
     * Static and shared by all instances; each setData with bRouteIcon on replaces it, and draw
     * reloads it on every frame.
     */
    protected static CNMKRouteMarkerPoint mMarkerPoint;

    /** 某一缩放级别下路线的屏幕坐标缓存及对应的地图中心点 */
    private class RouteShapeInfo {
        /**
         * Map centre at the moment the screen points were cached; draw compares it with the
         * current centre to get the pan offset.
         */
        public GeoPoint mMapCenterPT = new GeoPoint(0, 0);
        /**
         * Raw projected pixels for all shape segments, appended one after another into a single
         * polyline.
         */
        public ArrayList<Point> mScrPoints = new ArrayList<Point>();
    }

    /** 计算结果集 */
    public CNMKRoute mRoute = null;
    /** 绘制路线组 */
    private ArrayList<GuidePointInfo> mGuidePointInfos = null;
    /** 客户端显示view */
    private CNMKMapView mMapView = null;
    /** 客户端显示者 */
    private Context mActivityContext = null;
    /** 路线坐标组 */
    private HashMap<Integer, RouteShapeInfo> mRouteShapes = null;

    /** 线条 */
    Paint mLinePaint;

    /**
     * Refreshed at the start of each draw; its width and height act as the clip rectangle for
     * segment visibility.
     */
    private DisplayMetrics mDispMetrics;
    /** 是否绘制途经点 */
    private boolean bRouteIcon = true;
    /**
     * 中文导航内容
     */
    private ArrayList<String> mMyChGuideContent;

    /**
     * English sentences, one per step; setData sets this list or the Chinese list to null
     * depending on the route's language code.
     */
    private ArrayList<String> mMyEnGuideContent;

    /**
     * 类描述: <p> 路段信息 </p>
     */
    class GuidePointInfo {
        /** 指示内容 */
        public String mGuideContent;
        /** 地理信息 */
        public GeoPoint mGeoPoint;
        /** group 类型 */
        public int mGuidePointType;
        /** 方向标志 */
        public int mDirectionFlag;
        /** 终点角度 */
        public int mLastAngle;

        public String getGuideContent() {
            return mGuideContent;
        }

        public void setGuideContent(String guideContent) {
            this.mGuideContent = guideContent;
        }

        public GeoPoint getGeoPoint() {
            return mGeoPoint;
        }

        public void setGeoPoint(GeoPoint geoPoint) {
            this.mGeoPoint = geoPoint;
        }

        public int getGuidePointType() {
            return mGuidePointType;
        }

        public void setGuidePointType(int guidePointType) {
            this.mGuidePointType = guidePointType;
        }

        public int getDirectionFlag() {
            return mDirectionFlag;
        }

        public void setDirectionFlag(int directionFlag) {
            this.mDirectionFlag = directionFlag;
        }

        public int getLastAngle() {
            return mLastAngle;
        }

        public void setLastAngle(int lastAngle) {
            this.mLastAngle = lastAngle;
        }

    }

    /** 构造函数：记录Activity与地图view，并根据屏幕密度确定显示尺寸类型 */
    public CNMKOverlayRoute(Activity activity, CNMKMapView mapview) {
        // No default marker is passed, and createItem never builds items; the overlay's items come
        // only from the count in size().
        super(null);
        this.mActivityContext = activity;
        this.mMapView = mapview;

        mDispMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDispMetrics);
        mScreenWidth = mMapView.mMgr.getScreenWidth();
        mScreenHeight = mMapView.mMgr.getScreenHeight();

        // Buckets the dpi into the static size type. For example, 120 gives 0, 160 gives 1 and 240
        // gives 2. Because the field is static, the last instance built sets it for all instances.
        int iDispSize = mMapView.mMgr.getScreenDesityDpi();
        if (iDispSize <= 120) {
            mDispSizeType = 0;
        } else if (iDispSize <= 180) {
            mDispSizeType = 1;
        } else {
            mDispSizeType = 2;
        }
    }

    /**
     * 方法描述： <p> 显示密度类型 </p>
     * 
     * @return 0：低密度；1：中密度；2：高密度
     */
    public static int getDispSizeType() {
        return mDispSizeType;
    }

    /**
     * 方法描述： <p> 设置路线 </p>
     * 
     * @param route
     */
    public void setData(CNMKRoute route) {
        // A null route is ignored and the previous route, text and cache stay in place.
        if (route != null) {
            mRoute = route;
            mGuidePointInfos = new ArrayList<GuidePointInfo>();
            int step_count = 0;
            String strTmpCh = "";
            String strTmpEn = "";
            mMyChGuideContent = new ArrayList<String>();
            mMyEnGuideContent = new ArrayList<String>();
            step_count = route.getStepCount();
            if (step_count != 0) {
                /** 批量拼装导航信息 */
                for (int k = 0; k < step_count; k++) {
                    CNMKDriveRouteInfo step = route.getIndexRouteStep(k);
                    GuidePointInfo guidePointInfo = new GuidePointInfo();
                    List<GeoPoint> list = step.getClist();
                    // The guide point is the last coordinate of the step's polyline, so each step
                    // needs at least one point.
                    guidePointInfo.mGeoPoint = list.get(list.size() - 1);
                    guidePointInfo.mGuideContent = step.getGuideContent();
                    // Angle runs from two points before the end (or one before, when the list has
                    // only two points) to the last point. For example, with 5 points it is taken
                    // from index 2 to index 4, and with 2 points from index 0 to index 1.
                    int idx0 = list.size() - 1;
                    int idx1 = 0;
                    if (idx0 > 1) {
                        idx1 = idx0 - 2;
                    } else {
                        idx1 = idx0 - 1;
                    }
                    double angle = CNMKCommon.calcAngleBy2Point(list.get(idx1).getLongitudeE6(),
                            list.get(idx1).getLatitudeE6(), list.get(idx0).getLongitudeE6(), list.get(idx0).getLatitudeE6());
                    guidePointInfo.mLastAngle = (int) angle;

                    // Every step is marked as a driving segment; the other type constants are not
                    // assigned here.
                    guidePointInfo.mGuidePointType = GUIDE_POINT_TYPE_CAR;

                    guidePointInfo.mDirectionFlag = step.getDirFlag();
                    
                    // 将路段信息加入集合中
                    mGuidePointInfos.add(guidePointInfo);
                    /** 根据查询的结果集(这里是折线点坐标)将导航信息转化成文字信息部分 */
                    System.out.println("===" + step.getGuideContent());
                    // Guide content is a semicolon-separated record: field 0 feeds the Chinese
                    // text, field 1 the English text, field 2 the direction, field 3 a distance
                    // parsed as a float, field 4 a following suffix and field 5 an optional
                    // trailer.
                    String s[] = null;
                    try {
                        // The limit of -1 keeps trailing empty fields, so the field indexes stay
                        // aligned even when the last fields are blank.
                        s = step.getGuideContent().split(";", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the first step's sentence gets the departure prefix.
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
                        strTmpCh += "行驶";
                        strTmpEn += " running ";
                        // The distance is parsed and printed back as a float. For example, "1.5"
                        // gives "约1.5" and "about 1.5 ".
                        float dist = Float.parseFloat(s[3]);
                        strTmpCh += "约" + dist;
                        strTmpEn += " about " + dist + " ";
                    }
                    if (!CommonUtils.convertString(s[4]).equals("")) {
                        strTmpCh += s[4] + "后";
                        strTmpEn += s[4];
                    }
                    // Field 5 may be absent; the index error is swallowed so the sentence is still
                    // kept.
                    try {
                        if (!CommonUtils.convertString(s[5]).equals("")) {
                            strTmpCh += s[5];
                            strTmpEn += s[5];
                        }
                    } catch (Exception e) {

                    }

                    // Every step except the last ends by naming the road of the next step, taken
                    // from its field 0 (Chinese) or field 1 (English), and closing with ";". For
                    // example, "A;B;east;1.5;km" followed by a step "C;D;..." gives
                    // "从起点出发，沿A向east行驶约1.5km后进入C;".
                    if (k != (step_count - 1)) {
                        String sName = route.getIndexRouteStep(k + 1).getGuideContent().split(";")[0];
                        String eName = route.getIndexRouteStep(k + 1).getGuideContent().split(";", -1)[1];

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
                    // 语言代码：1 中文，2 英文
                    if (route.getLangCode() == 1) {
                        mMyChGuideContent.add(strTmpCh);
                        mMyEnGuideContent = null;
                    } else {
                        if (route.getLangCode() == 2) {
                            mMyEnGuideContent.add(strTmpEn);
                            mMyChGuideContent = null;
                        }
                    }
                    // Each step's sentence is built from scratch, so each list entry matches
                    // exactly one step.
                    strTmpCh = "";
                    strTmpEn = "";
                }
            }
            /** 清理Absolutelayout覆盖物 */
            for (int i = mMapView.getChildCount() - 1; i >= 0; i--) {
                if (mMapView.getChildAt(i) instanceof AbsoluteLayout) {
                    mMapView.removeViewAt(i);
                }
            }
            /** 创建途经点覆盖物 */
            if (bRouteIcon) {
                // Creates a new shared marker object for this route's via nodes.
                mMarkerPoint = new CNMKRouteMarkerPoint();
                mMarkerPoint.initViaPoint(mRoute.getViaNodeList(), mMapView);
            }
            mMapView.mMap.mInitRouteLine = true;
            // A fresh cache drops the screen points projected for the previous route at every zoom
            // level.
            mRouteShapes = new HashMap<Integer, RouteShapeInfo>();
            // Runs after mGuidePointInfos is filled, so size() already reports the new step count.
            super.populate();
        }
    }

    public void flushLine() {
        // nanoTime times 1000 divided by 1e9 comes out in milliseconds.
        long when = (System.nanoTime() * 1000) / 1000000000;
        // The new Canvas has no bitmap, so the effect that matters is draw's side work: filling
        // the cache and reloading the via-point markers.
        Canvas c = new Canvas();
        draw(c, mMapView, false, when);
    }

    /**
     * 方法描述： <p> 获取中文路段组信息 </p>
     * 
     * @return
     */
    public ArrayList<String> getChGuideFragmentInfo() {
        return mMyChGuideContent;
    }

    /**
     * 方法描述： <p> 获取英文路段信息 </p>
     * 
     * @return
     */
    public ArrayList<String> getEnGuideFragmentInfo() {
        return mMyEnGuideContent;
    }

    /** 将地图移动到指定节点位置 */
    public void animateTo() {
        // Centres the map on the first item; nothing happens when there are no steps.
        if (size() > 0) {
            onTap(0);
        }
    }

    /** 单击一个指定覆盖物发现感兴趣的覆盖物数据 */
    @Override
    protected boolean onTap(int index) {
        CNMKOverlayItem item = getItem(index);
        // 将地图中心点移动到选中点击的覆盖物上
        mMapView.getController().animateTo(item.getPoint());
        // The base handling runs after the map has started animating to the item.
        super.onTap(index);
        return true;
    }

    /** 不创建覆盖物项 */
    @Override
    protected CNMKOverlayItem createItem(int i) {
        return null;
    }

    /** 路段数量 */
    @Override
    public int size() {
        // Reports 0 until setData has built the step list.
        return mGuidePointInfos == null ? 0 : mGuidePointInfos.size();
    }

    /** 清除路线屏幕坐标缓存 */
    void onLayout(int k, int l, int i1, int j1) {
        // Emptying the cache makes the next draw re-project the route at the current zoom and
        // centre.
        mRouteShapes.clear();
    }

    /**
     * 绘制路线：按缩放级别缓存路线点的屏幕坐标，根据地图中心偏移与缩放比例换算后，只绘制与屏幕相交的线段
     */
    @Override
    public boolean draw(Canvas canvas, CNMKMapView mapView, boolean shadow, long when) {
        CNMKProjection pj = (CNMKProjection) mapView.getProjection();
        ((Activity) this.mActivityContext).getWindowManager().getDefaultDisplay().getMetrics(mDispMetrics);
        int curZoomLevel = mapView.getZoomLevel();
        /** 路线路段绘制 */
        if (mRoute != null) {
            ArrayList<ArrayList<GeoPoint>> shapePoints = mRoute.getShapePoints();

            if (shapePoints != null && shapePoints.size() > 0) {
                /** 查找当前缩放级别的路线缓存 */
                RouteShapeInfo routeShapeInfo = mRouteShapes.get(curZoomLevel);
                if (routeShapeInfo == null) {
                    /** 如果未找到表示改段路线尚未初始化，如第一次 */
                    routeShapeInfo = new RouteShapeInfo();
                    int point_segment_count = shapePoints.size();
                    ArrayList<GeoPoint> newSegShapePoints = new ArrayList<GeoPoint>();
                    for (int i = 0; i < point_segment_count; i++) {
                        /** 检索每段点内容 */
                        ArrayList<GeoPoint> shapePointsPreSeg = shapePoints.get(i);
                        /** 拟合每段节点 */
                        CNMKCommon.compressShapePointsByScale(shapePointsPreSeg, curZoomLevel, newSegShapePoints);
                        int point_count = newSegShapePoints.size();
                        for (int j = 0; j < point_count; j++) {
                            // 实际点从每段起始点开始累加起来
                            Point scrPoint = new Point();
                            // Raw pixels are tied to the centre recorded just below. Later frames
                            // correct for panning with the offset instead of projecting again.
                            pj.toPixelsRaw(newSegShapePoints.get(j), scrPoint);
                            routeShapeInfo.mScrPoints.add(scrPoint);
                        }
                    }
                    /** 锁定屏幕中心位置 */
                    routeShapeInfo.mMapCenterPT.setLatitudeE6(mapView.getCenter().getLatitudeE6());
                    routeShapeInfo.mMapCenterPT.setLongitudeE6(mapView.getCenter().getLongitudeE6());
                    /** 路线坐标组 */
                    mRouteShapes.put(Integer.valueOf(curZoomLevel), routeShapeInfo);
                }

                /** 开始绘制 */
                int point_count = routeShapeInfo.mScrPoints.size();
                if (point_count > 1) {
                    Point scrPT0 = new Point();
                    Point scrPT1 = new Point();
                    Point newScrMapCenterPT = new Point();
                    Point oldScrMapCenterPT = new Point();
                    /** 锁定新的屏幕中心位置 */
                    pj.toPixels(mapView.getCenter(), newScrMapCenterPT);
                    /** 锁定老的屏幕中心位置 */
                    pj.toPixels(routeShapeInfo.mMapCenterPT, oldScrMapCenterPT);
                    /** 位移偏移量 */
                    int x_offset = newScrMapCenterPT.x - oldScrMapCenterPT.x;
                    int y_offset = newScrMapCenterPT.y - oldScrMapCenterPT.y;
                    x_offset -= mapView.mMap.mOffsetX;
                    y_offset -= mapView.mMap.mOffsetY;

                    /** 读取原属第0索引节点 */
                    scrPT0.x = (int) routeShapeInfo.mScrPoints.get(0).x;
                    scrPT0.y = (int) routeShapeInfo.mScrPoints.get(0).y;
                    // With a scale ratio other than 1, each point is scaled about the screen
                    // centre. For example, with centre x 240, ratio 2 and point x 300, the result
                    // is 240 + (60 × 2) = 360. Adding 0.5 rounds positive products to the nearest
                    // integer.
                    if (mMapView.mMap.mScaleRatio != 1.0) {
                        int x_scale_pos = (int) (((double) (scrPT0.x - mMapView.mMap.mCenterScrX)) * mMapView.mMap.mScaleRatio + 0.5);
                        int y_scale_pos = (int) (((double) (scrPT0.y - mMapView.mMap.mCenterScrY)) * mMapView.mMap.mScaleRatio + 0.5);
                        scrPT0.x = mMapView.mMap.mCenterScrX + x_scale_pos;
                        scrPT0.y = mMapView.mMap.mCenterScrY + y_scale_pos;
                    }
                    scrPT0.x -= x_offset;
                    scrPT0.y -= y_offset;

                    // After the first visible segment, this counts every off-screen segment that
                    // follows, not only consecutive ones; more than 50 ends the loop.
                    int countNoDrawWhenDrawed = 0;
                    boolean bDrawed = false;
                    for (int i = 1; i < point_count; i++) {
                        scrPT1.x = (int) routeShapeInfo.mScrPoints.get(i).x;
                        scrPT1.y = (int) routeShapeInfo.mScrPoints.get(i).y;
                        if (mMapView.mMap.mScaleRatio != 1.0) {
                            int x_scale_pos = (int) (((double) (scrPT1.x - mMapView.mMap.mCenterScrX)) * mMapView.mMap.mScaleRatio + 0.5);
                            int y_scale_pos = (int) (((double) (scrPT1.y - mMapView.mMap.mCenterScrY)) * mMapView.mMap.mScaleRatio + 0.5);
                            scrPT1.x = mMapView.mMap.mCenterScrX + x_scale_pos;
                            scrPT1.y = mMapView.mMap.mCenterScrY + y_scale_pos;
                        }

                        scrPT1.x -= x_offset;
                        scrPT1.y -= y_offset;

                        /** 检测一条线段是否与屏幕相交 */
                        if (CNMKCommon.isLineCrossingRect(scrPT0, scrPT1, mDispMetrics.widthPixels, mDispMetrics.heightPixels)) {
                            /** 如果相交，连接两点 */
                            bDrawed = true;
                            /** 获取笔属性 */
                            if (mLinePaint == null) {
                                CNMKPaintStyle ps = new CNMKPaintStyle();
                                setPaintStyle(ps);
                            }
                            /** 绘制线条 */
                            canvas.drawLine(scrPT0.x, scrPT0.y, scrPT1.x, scrPT1.y, mLinePaint);
                        } else {
                            if (bDrawed) {
                                countNoDrawWhenDrawed++;
                                // 超过50个线段没画 就不画了
                                if (countNoDrawWhenDrawed > 50) {
                                    break;
                                }
                            }

                        }

                        // The end point becomes the next segment's start, and already carries the
                        // scale and offset.
                        scrPT0.x = scrPT1.x;
                        scrPT0.y = scrPT1.y;
                        if (countNoDrawWhenDrawed > 50) {
                            break;
                        }
                    }
                }
            }
        }

        // Via-point markers are reloaded on every frame, whether or not any route line was drawn.
        if (mMarkerPoint != null) {
            /** 重绘途经点图标 */
            mMarkerPoint.reloadRouteMarkerPoint(mMapView);
        }
        // The base overlay is drawn only at zoom level 3 or above; below that, the method reports
        // true without drawing it.
        if (curZoomLevel >= 3) {
            return super.draw(canvas, mapView, shadow, when);
        } else {
            return true;
        }
    }

    /** 设置线属性 */
    public void setPaintStyle(CNMKPaintStyle ps) {
        // Each call builds a new Paint, which replaces the style of every later draw.
        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(ps.getStrokeWidth());
        mLinePaint.setColor(ps.getColor());
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        // Set after setColor, so this fixed alpha of 220 out of 255 overrides any alpha in the
        // style's colour.
        mLinePaint.setAlpha(220);
        mLinePaint.setAntiAlias(true);
    }

    /** 自定义途经点 */
    public void setRouteMarkerIcon(Drawable drawables[]) {
        // The drawables are stored statically, so they apply to the markers of every instance.
        CNMKRouteMarkerPoint.setDrawables(drawables);
    }

    /*********************************************************************************
     * 函数功能：是否绘制途径点 传入参数：boolean flag：绘制途径点时常量为true；不绘制途径点时常量为false 返回值：无
     **********************************************************************************/
    public void setRouteIcon(boolean flag) {
        // Takes effect only at the next setData, which decides whether to create via-point
        // markers.
        bRouteIcon = flag;
    }

    /*********************************************************************************
     * 函数功能：删除路径上的图标 传入参数：无 返回值：无
     **********************************************************************************/
    public void deleteRouteIcon() {
        if (mMarkerPoint != null) {
            // Removes the marker views from the map, while mMarkerPoint is kept and is still
            // reloaded by draw.
            mMarkerPoint.deleteViaPoint(mMapView);
        }
    }
}
