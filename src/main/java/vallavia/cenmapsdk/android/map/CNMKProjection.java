/*
 * Converts between geo points and screen pixels, layering the map's scale ratio and pixel offset
 * on top of the map manager's base conversion. toPixels applies the base conversion, then scales
 * about the center, then adds the offset; fromPixels undoes these steps in reverse order.
 * toPixelsRaw returns only the base conversion.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Point;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * <br>功能简述:该类实现两种坐标系的相互转换，ICNMKProjection的具体实现类。
 */
class CNMKProjection implements ICNMKProjection{
    private CNMKMapView mMapView = null;

    /**
     * <br>功能简述:内部构造方法。
     */
    public CNMKProjection(CNMKMapView mapView) {
        mMapView = mapView;
    }

    @Override
    public GeoPoint fromPixels(int x, int y) {
        // The offset is removed first because toPixels adds it last.
        int disx = x - mMapView.mMap.mOffsetX;
        int disy = y - mMapView.mMap.mOffsetY;
        if (mMapView.mMap.mScaleRatio != 1.0) {
            // Undoes the scaling about the center point; for example, with center 240, ratio 2 and
            // disx 340, (340-240)/2 = 50, which gives 290.
            disx = (int) ((disx - mMapView.mMap.mCenterScrX) / (mMapView.mMap.mScaleRatio));
            disy = (int) ((disy - mMapView.mMap.mCenterScrY) / (mMapView.mMap.mScaleRatio));
            disx += mMapView.mMap.mCenterScrX;
            disy += mMapView.mMap.mCenterScrY;
        }
        return mMapView.mMgr.getMapMgr().convertScr2Map(disx, disy);
    }

    @Override
    public float metersToEquatorPixels(float meters) {
        return (float) ((meters) / mMapView.oneMeterToPixels());
    }

    @Override
    public Point toPixels(GeoPoint geoPoint, Point retPoint) {
        Point realPoint = mMapView.mMgr.getMapMgr().convertMap2Scr(geoPoint.getLongitudeE6(), geoPoint.getLatitudeE6());
        if (mMapView.mMap.mScaleRatio != 1.0) {
            // Adding 0.5 before the cast rounds non-negative products to the nearest pixel, while
            // fromPixels truncates, so a round trip can be off by one pixel.
            int disx = (int) ((realPoint.x - mMapView.mMap.mCenterScrX) * mMapView.mMap.mScaleRatio + 0.5);
            int disy = (int) ((realPoint.y - mMapView.mMap.mCenterScrY) * mMapView.mMap.mScaleRatio + 0.5);
            realPoint.x = mMapView.mMap.mCenterScrX + disx;
            realPoint.y = mMapView.mMap.mCenterScrY + disy;
        }
        realPoint.x += mMapView.mMap.mOffsetX;
        realPoint.y += mMapView.mMap.mOffsetY;
        // A caller-supplied point is filled in and returned; otherwise the point from the map
        // manager is returned.
        if (retPoint != null) {
            retPoint.set(realPoint.x, realPoint.y);
            return retPoint;
        }
        return realPoint;
    }

    Point toPixelsRaw(GeoPoint geoPoint, Point scrPoint) {
        // No scale ratio or offset is applied, so this gives the map manager's coordinates before
        // the map is scaled or shifted.
        Point tmpScrPoint = mMapView.mMgr.getMapMgr().convertMap2Scr(geoPoint.getLongitudeE6(), geoPoint.getLatitudeE6());
        if (scrPoint != null) {
            scrPoint.x = tmpScrPoint.x;
            scrPoint.y = tmpScrPoint.y;
            return scrPoint;
        }
        return tmpScrPoint;
    }
}
