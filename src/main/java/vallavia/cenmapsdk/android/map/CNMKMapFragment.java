/*
 * Hosts one CNMKMapView in a support Fragment and ties the map manager's running state to the
 * fragment lifecycle. The view is attached once with setMapView, then initMapActivity caches its
 * map manager and initializes it; this must happen before onResume or onPause, since both call the
 * cached manager. onCreate records the orientation and sets VM heap hints, and orientation changes
 * swap the screen size shared through CNMKOverlayRoute.
 */
package vallavia.cenmapsdk.android.map;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import vallavia.cenmapsdk.android.control.CNMKMapMgr;

import dalvik.system.VMRuntime;

public class CNMKMapFragment extends Fragment
{
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, passed as the VM minimum heap size in onCreate.
	 */
	private static final int CWJ_HEAP_SIZE = 10 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	
	private CNMKMapView mMapView = null;
	private CNMKMapMgr mMapMgr = null;
	/**
	 * Last orientation seen; onCreate replaces the undefined start value so the first
	 * configuration change compares against a real orientation.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	protected boolean isLocationDisplayed() 
	{
        return (mMapView != null) ? mMapView.mMap.isHasMyLocationOverlay() : false;
	}
	
	/**
	 * Only one view may be attached: a second call throws, and a successful call always returns
	 * true.
	 */
	public boolean setMapView(CNMKMapView mapView)
	{
		if(mMapView != null)
		{
			throw new RuntimeException("A mapview has been created!!");
		}
		mMapView = mapView;
		
		return true;		
	}

	/**
	 * Requires setMapView first, otherwise it throws; the manager cached here is the one onResume
	 * starts and onPause stops.
	 */
	public boolean initMapActivity()
	{
		if(mMapView == null)
		{
			throw new RuntimeException("A mapview has not been created!!");
		}
		mMapMgr = mMapView.mMgr.getMapMgr();
		//Initialize	
		mMapView.init();
		
		return true;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	 public void onConfigurationChanged(Configuration newConfig) 
	 {
	    super.onConfigurationChanged(newConfig);
		// Only an orientation change swaps the shared width and height.
		if (newConfig.orientation == mOrientation)
			return;
		mOrientation = newConfig.orientation;
		// Example: width 480 and height 800 become width 800 and height 480.
		int nTmpScreenWidth = CNMKOverlayRoute.mScreenHeight;   
		CNMKOverlayRoute.mScreenHeight = CNMKOverlayRoute.mScreenWidth;
		CNMKOverlayRoute.mScreenWidth = nTmpScreenWidth;
	 }
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);       
    	mOrientation = getResources().getConfiguration().orientation;
    	VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);    	
    	VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
    }
	
	public void onPause()
	{
		// The manager is stopped before the base pause runs.
		mMapMgr.stop();
		
		super.onPause();
	}
		
	public void onDestroy()
	{
		if(mMapView != null)
			mMapView.destory();
		
		// Cleared after destroying so isLocationDisplayed reports false from now on.
		mMapView = null;
		super.onDestroy();
	}
	
	public void onResume()
	{
		// After restarting the manager, the view's current bounds are pushed to the map so it
		// matches the layout it has now.
		mMapMgr.start();
		if (mMapView != null)
			mMapView.mMap.adjustBoundary(mMapView.getLeft(), mMapView.getTop(), mMapView.getWidth(), mMapView.getHeight());


		super.onResume();
	}
}
