package vallavia.cenmapsdk.android.control;

/**
 * Told by CNMKMapMgr whenever the map data changed and the view should redraw.
 */
public interface ICNMapUpdateListener {
	public void onMapUpdated();
}
