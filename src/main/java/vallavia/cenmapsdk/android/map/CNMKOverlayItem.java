package vallavia.cenmapsdk.android.map;

import android.graphics.drawable.Drawable;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * One item of a CNMKItemizedOverlay: a point with a title, a snippet and an optional marker.
 */
public class CNMKOverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	/** The item's own marker; null means the overlay's default marker is drawn. */
	Drawable mMarker = null;

	public CNMKOverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * The marker for the given state bitset (4 = focused); null means the overlay's default.
	 */
	public Drawable getMarker(int state) {
		return mMarker;
	}
}
