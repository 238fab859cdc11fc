/*
 * Draws a red distance bar near the bottom-left of the map. The label comes from tabScale and the
 * ground length from iScale, both indexed by zoom level minus 3, so the zoom must lie in 3 to 17
 * or the lookup throws. getScalePixel turns that length into pixels at the map centre, and the
 * view starts hidden.
 */
package vallavia.cenmapsdk.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.GeoPoint;

public class CNMKScale extends View {
	private CNMKMapView mapview;

	private static double EarthRadius = 6378137.0;

	private static int MinLatitude = -85051128;
	private static int MaxLatitude = 85051128;
	private static double MinLongitude = -180;
	private static double MaxLongitude = 180;

	private String[] tabScale = { "2000km", "1000km", "500km", "200km", "100km",
			"50km", "20km", "10km", "5km", "2km", "1km", "500m", "200m",
			"100m", "50m" };
	private int[] iScale = { 200000000, 100000000, 50000000, 20000000,
			10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000,
			20000, 10000, 5000 };

	public CNMKScale(Context context, CNMKMapView mapview) {
		super(context);
		this.mapview = mapview;
		this.setVisibility(View.GONE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setColor(Color.RED);

		int scale = getScalePixel();
		String label = tabScale[mapview.getZoomLevel() - 3];
		// Positions use the map view's height, not this view's. The bar lies 15 px above that
		// edge, with 5 px ticks rising at both ends.
		int h = mapview.getHeight() - 30;
		canvas.drawText(label, (scale + 10 - label.length() * 10) / 2, h + 14,
				mPaint);

		canvas.drawLine(5, h + 10, 5, h + 15, mPaint);
		canvas.drawLine(5, h + 15, scale + 5, h + 15, mPaint);
		canvas.drawLine(scale + 4, h + 10, scale + 4, h + 15, mPaint);
	}

	private int getScalePixel() {
		GeoPoint p = mapview.getCenter();
		int zoom = mapview.getZoomLevel();

		float latitude = Clip(p.getLatitudeE6(), MinLatitude, MaxLatitude);
		// The formula gives the 1:N map scale at 96 pixels per inch. iScale is in centimetres, so
		// dividing gives on-screen centimetres, and view_sacle (96/2.54) turns them into pixels.
		// Example at the equator, zoom 17, coordScale 1: 5000 / 4514 × 37.795 ≈ 41 px.
		double scale = 2 * Math.PI * EarthRadius
				* Math.cos(latitude / (1E06 * MapConfig.coordScale) * Math.PI / 180)
				* 96 / ((double) 256 * MapConfig.coordScale * Math.pow(2, zoom) * 0.0254);
		double view_sacle = 37.795275590551185;
		return (int) (iScale[zoom - 3] / scale * view_sacle);
	}

	private static float Clip(float n, float minValue, float maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}
}
