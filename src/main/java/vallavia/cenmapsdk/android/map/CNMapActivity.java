package vallavia.cenmapsdk.android.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import vallavia.cenmapsdk.android.control.CNMKMapMgr;

import dalvik.system.VMRuntime;

/**
 * 地图集成的Activity
 * 
 */
public abstract class CNMapActivity extends Activity {

	/**
	 * 10 MiB, which is 10485760 bytes.
	 */
	private static final int CWJ_HEAP_SIZE = 10 * 1024 * 1024; // 10M
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * Set the map view hosted by this activity.
	 * 
	 * @param view
	 *            The map view.
	 */
	protected boolean setMapView(CNMKMapView view) {
		mMapView = view;
		return true;
	}

	/**
	 * Called before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {

		if (mMapView != null) {
			// The view is released before the activity's own teardown. The reference is then
			// dropped, so later checks see null.
			mMapView.destory();
		}
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Called when the activity is paused.
	 */
	@Override
	protected void onPause() {

		// mMapMgr is set only by initMapActivity, which must run before the first onResume or
		// onPause.
		mMapMgr.stop();

		super.onPause();
	}

	/**
	 * Called when the activity is resumed.
	 */
	@Override
	protected void onResume() {

		mMapMgr.start();
		if (mMapView != null) {
			// Runs only when a view was set. The bounds are the view's position within its parent
			// and its size.
			mMapView.mMap.adjustBoundary(mMapView.getLeft(), mMapView.getTop(),
					mMapView.getWidth(), mMapView.getHeight());

		}

		super.onResume();
	}

	/**
	 * Called when a new intent is delivered to this activity.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
	}

	/**
	 * Initialize the map
	 */
	public boolean initMapActivity() {

		// setMapView must have been called with a non-null view first.
		mMapMgr = mMapView.mMgr.getMapMgr();

		mMapView.init();

		return true;
	}

	/**
	 * Whether the map shows a my-location overlay.
	 */
	protected boolean isLocationDisplayed() {
		
		return (mMapView != null) ? mMapView.mMap.isHasMyLocationOverlay() : false;
	}

	/**
	 * Whether a route is displayed.
	 */
	protected abstract boolean isRouteDisplayed();

	private CNMKMapView mMapView = null;
	private CNMKMapMgr mMapMgr = null;
}
