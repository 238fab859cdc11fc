package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.GpsStatus;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.location.CNMKLocation;
import vallavia.cenmapsdk.android.location.CNMKLocationManager;
import vallavia.cenmapsdk.android.location.ICNMKLocationListener;

/**
 * The current position: registers with the SDK's CNMKLocationManager on creation and draws the
 * latest fix as a dot inside its accuracy circle until disableMyLocation.
 */
public class CNMKOverlayMyLocation extends CNMKOverlay implements ICNMKLocationListener {
	private CNMKMapView mMapView;
	private CNMKLocationManager mLocationManager;
	private CNMKLocation mLocation = null;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CNMKOverlayMyLocation(CNMKMapView mapView) {
		mMapView = mapView;
		mLocationManager = CNMKAPImgr.getMgr().getLocationManager();
		mLocationManager.requestLocationUpdates(this);
	}

	public void disableMyLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
			mLocation = null;
			mMapView.mMap.mMapRawBufferUpdate = true;
			mMapView.mMap.postInvalidate();
		}
	}

	@Override
	public void onLocationChanged(CNMKLocation location) {
		mLocation = location;
		// Overlays are drawn into the stage when the map re-renders.
		mMapView.mMap.mMapRawBufferUpdate = true;
		mMapView.mMap.postInvalidate();
	}

	@Override
	public void onGPSStatusChanged(GpsStatus status) {
	}

	@Override
	public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
		if (mLocation == null) {
			return;
		}
		ICNMKProjection projection = mapView.getProjection();
		Point pt = projection.toPixels(new GeoPoint(mLocation.getLatitude(), mLocation.getLongitude()), null);
		float radius = projection.metersToEquatorPixels(mLocation.getAccuracy());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x303070ff);
		canvas.drawCircle(pt.x, pt.y, radius, mPaint);
		mPaint.setColor(Color.BLUE);
		canvas.drawCircle(pt.x, pt.y, 8 * mapView.mMgr.getScreenDensity(), mPaint);
	}
}
