/*
 * Declares conversions between screen pixel positions and GeoPoints, and from metres to equator
 * pixels.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Point;

import vallavia.cenmapsdk.android.GeoPoint;

public interface ICNMKProjection
{
	public GeoPoint fromPixels(int x, int y);
	public Point toPixels(GeoPoint point, Point out);
	public float metersToEquatorPixels(float meters);
}
