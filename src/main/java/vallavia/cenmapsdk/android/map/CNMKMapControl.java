package vallavia.cenmapsdk.android.map;

import android.graphics.Point;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * Forwards camera calls to the map view and turns D-pad presses on the map's inner view into
 * scrolling. Constructing it installs it as that view's key listener.
 */
public class CNMKMapControl implements View.OnKeyListener {
	private CNMKMapView mMapView = null;

	/**
	 * Constructor 
	 * 
	 * @param mapView
	 */
	CNMKMapControl (CNMKMapView mapView) {
		mMapView = mapView;
		// A View holds a single key listener, so this replaces any listener set on mMap before.
		mapView.mMap.setOnKeyListener(this);
	}
	
	/**
	 * Method description : Set center to the geopoint with animation.
	 * 
	 * @param geopoint The middle point.
	 */
	public void animateTo(GeoPoint geopoint) {
		mMapView.animateTo(geopoint, null, null);
	}

	/**
	 * Method description : Set center to the geopoint with animation.While
	 * animation stops, message will be sent.
	 * 
	 * @param geopoint The middle point
	 * @param message The message delivered.
	 */
	public void animateTo(GeoPoint geopoint, Message message) {
		mMapView.animateTo(geopoint, message, null);
	}

	/**
	 * Method description : Set center to the geopoint with animation.While
	 * animation stops, Runnable will run.
	 * 
	 * @param geopoint Central point.
	 * @param run Run when the animation is finished.
	 */
	public void animateTo(GeoPoint geopoint, Runnable run) {
		mMapView.animateTo(geopoint, null, run);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean bret = false;

		// Only key-down events from the map's own view are handled. Held keys repeat as key-down,
		// so holding one keeps scrolling. Anything else returns false and passes through.
		if (mMapView.mMap == view && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_UP: 
					// Each press moves the map by a fixed 50 screen units.
					scrollBy(0, -50);
					bret = true;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN: 
					scrollBy(0, 50);
					bret = true;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT: 
					scrollBy(-50, 0);
					bret = true;
					break; 
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					scrollBy(50, 0);
					bret = true;
					break;
			}
		}
		return bret;
	}

	/**
	 * Method description : Scroll the screen and update the map.
	 */
	public void scrollBy (int x, int y)
	{
	    // A zero offset skips the map update entirely.
	    if (x != 0 || y != 0)
	    	mMapView.scrollMapByScrSpan(x, y);
	}

	/**
	 * Method description : Set center to the geopoint.
	 * 
	 * @param geopoint Central point.
	 */
	public void setCenter(GeoPoint geopoint) {
		// While a zoom is running the new center is dropped, not queued.
		if (!mMapView.isZooming())
			mMapView.setCenter(geopoint);
	}

	/**
	 * Method description : Set zooming level and return current level.
	 * 
	 * @param nZoomLevel Zooming level.
	 * @return
	 */
	public int setZoomLevel(int nZoomLevel) {
		mMapView.setZoomLevel(nZoomLevel);
		// Returns the level read back from the view, not the argument.
		return mMapView.getZoomLevel();
	}
	
	/**
	 * Method description : Get current Zooming level.
	 * 
	 * @return
	 */
	public int getZoomLevel()
	{
		return mMapView.getZoomLevel();
	}

	/**
	 * Method description : Stop animation.
	 * 
	 * @param bImmdUpdate whether update the map immediately.
	 */
	public void stopAnimation (boolean bImmdUpdate)
	{
		mMapView.stopAnimation(bImmdUpdate);
	}

	/**
	 * Method description : Stop Scrolling.
	 */
	public void stopPanning ()
	{
		// Re-applies the current center. This has no effect while zooming, because setCenter skips
		// then.
		GeoPoint geoPoint = mMapView.getCenter();
		this.setCenter(geoPoint);
	}

	/**
	 * Method description : Zoom in the map by 1 level.
	 * 
	 * @return
	 */
	public boolean zoomIn() {
		return mMapView.zoomIn();
	}

	/**
	 * Method description : The scale level Zoom in specified point.
	 * 
	 * @param xPixel x of specific point.
	 * @param yPixel y of specific point.
	 * @return
	 */
	public boolean zoomInFixing(int xPixel, int yPixel) {
		// The geo point under the pixel must be taken before zooming, since the projection changes
		// with the zoom level.
		GeoPoint geoPoint = mMapView.getProjection().fromPixels(xPixel, yPixel);
		
		boolean bzoom = zoomIn();
		if (bzoom)
		{
			Point pt = new Point();
			mMapView.getProjection().toPixels(geoPoint, pt);
			// Scrolls by the offset between the point's new pixel and the original one. E.g.
			// original (100,200) and new (160,280) give scrollBy(60,80).
			scrollBy(pt.x - xPixel, pt.y - yPixel);
		}
		return bzoom;
	}

	/**
	 * Method description : Zoom out the map by 1 level.
	 * 
	 * @return
	 */
	public boolean zoomOut() {
		return mMapView.zoomOut();
	}

	/**
	 * Method description : The scale level Zoom out at specified point.
	 * 
	 * @param xPixel x of Screen coordinates.
	 * @param yPixel y of Screen coordinates.
	 * @return
	 */
	public boolean zoomOutFixing(int xPixel, int yPixel) {
		GeoPoint geoPoint = mMapView.getProjection().fromPixels(xPixel, yPixel);
		
		// When the zoom fails, no scroll is made and false is returned.
		boolean bzoom = zoomOut();
		if (bzoom)
		{
			Point pt = new Point();
			mMapView.getProjection().toPixels(geoPoint, pt);
			scrollBy(pt.x - xPixel, pt.y - yPixel);
		}
		return bzoom;
	}

	/**
	 * Method description : Set zooming level and eyesight Distance.
	 * 
	 * @param nSpanLatitudeE6S Eyesight distance at Y direction (E6).
	 * @param nSpanLongitudeE6S Eyesight Distance at X direction (E6).
	 */
	public void zoomToSpan(int nSpanLatitudeE6S, int nSpanLongitudeE6S) 
	{
		// Any running animation is stopped with an immediate update before the span changes.
		stopAnimation (true);
		mMapView.zoomToSpan(nSpanLatitudeE6S, nSpanLongitudeE6S);
	}
	
	/**
	 * Method description : Set the zooming level according to two cross points.
	 * 
	 * @param startPos One rectangular point.
	 * @param endPos Another rectangular point.
	 */
	public void autoZoomLevel(GeoPoint startPos, GeoPoint endPos)
	{		
		// The zoom is set first, then the view animates to the midpoint. The sums use int
		// arithmetic, so halves truncate: 39900001 + 39900002 gives 39900001. x holds the latitude
		// and y the longitude.
		mMapView.autoZoomLevel(startPos.getLatitudeE6(), startPos.getLongitudeE6(), endPos.getLatitudeE6(), endPos.getLongitudeE6());
		//Set Center
		double x = (startPos.getLatitudeE6() + endPos.getLatitudeE6()) / 2;
		double y = (startPos.getLongitudeE6() + endPos.getLongitudeE6()) / 2;
		this.animateTo(new GeoPoint((int)x, (int)y));
	}
}
