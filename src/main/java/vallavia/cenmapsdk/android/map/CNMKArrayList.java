/*
 * Keeps a list that makes its map view redraw whenever an element is added with add(E), removed
 * with remove(Object), or the list is cleared. It does this by asking the view's controller to
 * animate to a point next to the current center.
 */
package vallavia.cenmapsdk.android.map;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * 
 * 重新定义此类，主要是当图层发生变化时，刷新CNMKMapView视图
 * 
 */
public class CNMKArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = -7610683397322402792L;

	
	public CNMKArrayList(CNMKMapView mapView)
	{
		mMapView = mapView;
	}

	private CNMKMapView mMapView = null;
	
	@Override
	public void clear()
	{
		super.clear();
		
		flashMap();
		
	}
	
	public boolean remove(Object object) {

	    boolean _result = super.remove(object);

	    flashMap();
	    
	    return _result;
	    

	    }
	
	
	public boolean add(E object) {

	    boolean _result = super.add(object);

	    flashMap();
	    

	    return _result;
	    

	    }
	
	
	private void flashMap()
	{
		if(mMapView != null && (mMapView.getCenter() != null))
		{
			 // The target is one E6 unit of latitude north of the current center, so the
			 // controller is asked to move to a point that differs from where the map already is.
			 // When the view or its center is null, nothing is requested.
			 GeoPoint geopoint = new GeoPoint(mMapView.getCenter().getLatitudeE6()+1,mMapView.getCenter().getLongitudeE6());
		     mMapView.getController().animateTo(geopoint);
		}
	}
}
