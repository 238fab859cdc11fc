package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * A line through the given points, drawn segment by segment with the given paint.
 */
public class CNMKOverlayPolyline extends CNMKOverlay {
	private GeoPoint[] mPoints = new GeoPoint[0];
	private Paint mPaint = new Paint();

	public CNMKOverlayPolyline() {
	}

	public void setData(GeoPoint[] points) {
		mPoints = points;
	}

	public void setPaint(Paint paint) {
		mPaint = paint;
	}

	/**
	 * Each point goes through the map's projection, and consecutive points are joined.
	 */
	@Override
	public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
		ICNMKProjection projection = mapView.getProjection();
		Point prev = null;
		for (int i = 0; i < mPoints.length; i++) {
			Point cur = projection.toPixels(mPoints[i], null);
			if (prev != null) {
				canvas.drawLine(prev.x, prev.y, cur.x, cur.y, mPaint);
			}
			prev = cur;
		}
	}
}
