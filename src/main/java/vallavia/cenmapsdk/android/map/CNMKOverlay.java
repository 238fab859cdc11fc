package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * A class represents a visual element in the map.
 * Calling super() methods in subclasses allows to handle events passed to the "super" overlay.
 *
 */
public class CNMKOverlay 
{
	/**
	 * Manages tasks to be performed by an Overlay when the map is tapped or any item on the map is selected.
	 *
	 */
	public interface Snappable 
	{
		/**
		 * Manages the tasks when an item is snapped to.
		 * 
		 * @param eventX
		 * @param eventY
		 * @param point
		 * @param mapView
		 * @return once any item is selected successfully
		 */
		boolean onSnapToItem(int eventX, int eventY, Point point, CNMKMapView mapView);
	}
	
	/**
	 * Draws graphics on the canvas.
	 * 
	 * @param canvas The canvas on which the background is drawn.
	 * @param mapView The map view on which tiles are drawn.
	 */
	public boolean draw(Canvas canvas, CNMKMapView mapView, boolean shadow, long when) {
		// Delegates to the three-argument draw and returns false. A subclass may override either
		// one.
		draw(canvas, mapView, shadow);		
		return false;
	}

	/**
	 * Draws graphics on the canvas.
	 * 
	 * @param canvas The canvas on which the background is drawn.
	 * @param mapView The map view on which tiles are drawn.
	 */
	public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) { 
	}

	/**
	 * Controls when MotionEvent occurs on the map.
	 *
	 * @param event
	 * @param mapView
	 */
	public boolean onTouchEvent(MotionEvent event, CNMKMapView mapView) 
	{
		return false;
	}
	
	/**
	 * Updates the Overlay with trackball events.
	 *
	 * @param event
	 * @param mapView
	 */
	public boolean onTrackballEvent(MotionEvent event, CNMKMapView mapView) {
		return false;
	}

	/**
	 * Updates Overlay with information of keyboard key-down events.
	 * 
	 * @param keyCode
	 * @param event
	 * @param mapView
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, CNMKMapView mapView) {
		return false;
	}
	
	/**
	 * Updates Overlay with information of keyboard key-up events.
	 * 
	 * @param keyCode
	 * @param event
	 * @param mapView
	 */	
	public boolean onKeyUp(int keyCode, KeyEvent event, CNMKMapView mapView) {
		return false;
	}

	/**
	 * Indicates whether a tap on the map has been handled.
	 *
	 * @param p
	 * @param mapView
	 */
	public boolean onTap(GeoPoint p, CNMKMapView mapView)
	{
		return false;
	}
	
	
	/**
	 * Draws part of graphics on the canvas.
	 *
	 * @param canvas
	 * @param drawable
	 * @param x The x position.
	 * @param y The y position.
	 * @param bShadow shadow or not
	 */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean bShadow) {
		// The shadow is drawn first at the same offset, so the drawable lies on top of it.
		if (bShadow) {
			Drawable shadow = new CNMKShadowItem().buildShadowDrawable(drawable);
			CNMKShadowItem.buildShadowBounds(shadow, drawable);
			drawAt(canvas, shadow, x, y);
			
			drawAt(canvas, drawable, x, y);
		} else {
			drawAt(canvas, drawable, x, y);
		}
	}
	
	/**
	 * Draws the drawable on the canvas offset by (x, y).
	 *
	 * @param canvas
	 * @param drawable
	 * @param x The x position.
	 * @param y The y position.
	 */
	static void drawAt(Canvas canvas, Drawable drawable, int x, int y) {
	    // Zero-width or zero-height bounds take the intrinsic size of the drawable.
	    Rect rcBound = drawable.getBounds();		
        if (rcBound.width() == 0)
        	rcBound.right = rcBound.left + drawable.getIntrinsicWidth();
        if (rcBound.height() == 0)
        	rcBound.bottom = rcBound.top + drawable.getIntrinsicHeight();
	    
	    // The offset applies only to this draw. Bounds (-10,-20,10,0) at (100,200) are drawn at
	    // (90,180,110,200).
	    drawable.setBounds (rcBound.left + x, rcBound.top + y, rcBound.right + x, rcBound.bottom + y);
	    drawable.draw (canvas);
	    drawable.setBounds (rcBound.left - x, rcBound.top - y, rcBound.right - x, rcBound.bottom - y);
	}
	
	/** The amount along the base axis the shadow is skewed. */
	protected static final float SHADOW_X_SKEW = -.9f;
	/** The amount the shadow is scaled along The y-axis. */
	protected static final float SHADOW_Y_SCALE = .5f;
}
