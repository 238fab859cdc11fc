/*
 * Draws part of a bitmap anchored at a geo point, scaled with the zoom level and clipped to the
 * map view. The factor is floatZoom times 2 to the power (zoom minus 5). The anchor's pixel
 * position and the view size are divided by this factor to find the visible region in bitmap
 * space; that region is cut out, enlarged by the factor, drawn at the anchor or at the view edge,
 * and then recycled. setBitmap must be called before draw.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * <br>功能简述:按缩放级别缩放显示的地图图片层。
 */
public class CNMKOverlayZoomPicture extends CNMKOverlay {
	/**
	 * Static, so it scales every instance.
	 */
	public static float floatZoom = 1;
	private Bitmap bitmap;
	private GeoPoint pt;

	public void setBitmap(Bitmap bitmap, GeoPoint pt) {
		this.bitmap = bitmap;
		this.pt = pt;
		
	}

	@Override
	public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
		int mZoomLevel = mapView.getZoomLevel();
		// Example: with floatZoom 1, zoom 5 gives 1, zoom 7 gives 4, and zoom 3 gives 0.25.
		float fTemp = (float) (floatZoom * Math.pow(2, mZoomLevel - 5));
		
		Point p = mapView.getProjection().toPixels(pt, null);
		// Example: an anchor at x -200 with a factor of 4 becomes -50, so the cut starts 50 pixels
		// into the bitmap.
		p.x = (int) Math.floor(p.x / fTemp);
		p.y =(int) Math.floor(p.y / fTemp);

		int w = (int) Math.ceil(mapView.getWidth() / fTemp);
		int h = (int) Math.ceil(mapView.getHeight() / fTemp);
		int y = 0;
		int x = 0;
		if (p.y < 0) {
			y = -p.y;
		}
		if (p.x < 0) {
			x = -p.x;
		}
		int ww = w;
		int hh = h;
		// Clips the cut width to what remains of the bitmap to the right of x.
		if (x + w > bitmap.getWidth()) {
			ww = bitmap.getWidth() - x;
		} else if(x + w < 0){
			ww = 0;
		}

		if ( y + h >= bitmap.getHeight()) {
			hh = bitmap.getHeight() - y;
		}else if(y + h < 0){
			hh =0;
		}
		Bitmap b =null;
		if (ww > 0 && hh > 0) {
			b = Bitmap.createBitmap(bitmap, x, y, ww, hh);
			Bitmap z = small(b, fTemp);
			Paint paint = new Paint();
			// On an axis where the anchor is negative, the bitmap starts before the view, so the
			// cut is drawn at 0; otherwise it is drawn at the anchor scaled back up.
			if (p.y >= 0 && p.x < 0) {
				canvas.drawBitmap(z, 0, p.y * fTemp, paint);
			} else if (p.y >= 0 && p.x >= 0) {
				canvas.drawBitmap(z, p.x * fTemp, p.y * fTemp, paint);
			} else if (p.y < 0 && p.x >= 0) {
				canvas.drawBitmap(z, p.x * fTemp, 0, paint);
			} else {
				canvas.drawBitmap(z, 0, 0, paint);
			}
			if(z != null && z != bitmap)
				z.recycle();
		}else{
			// When the visible region is empty, the top-left 5 by 5 pixels are drawn at the
			// origin; createBitmap throws if the bitmap is smaller than that.
			b = Bitmap.createBitmap(bitmap, 0,0, 5,5);
			Paint paint = new Paint();
			canvas.drawBitmap(b, 0, 0, paint);
		}
		
		// createBitmap can return the source itself when the cut covers the whole immutable
		// bitmap, which is why the source is never recycled here.
		if(b != null && b != bitmap)
			b.recycle();
	}

	private static Bitmap small(Bitmap bitmap, float k) {
		Matrix matrix = new Matrix();
		matrix.postScale(k, k);
		// Scales both axes by k, with filtering turned on.
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}
	

}
