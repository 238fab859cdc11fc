package vallavia.cenmapsdk.android.map;

import android.graphics.Point;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * Converts between screen pixels and geographic points for the map.
 */
public interface ICNMKProjection
{
	public GeoPoint fromPixels(int paramInt1, int paramInt2);
	public Point toPixels(GeoPoint paramGeoPoint, Point paramPoint);
	public float metersToEquatorPixels(float paramFloat);
}
