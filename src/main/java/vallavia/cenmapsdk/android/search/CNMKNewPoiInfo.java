package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * One POI of the new POI search: name, address and position.
 */
public class CNMKNewPoiInfo {
	private String mName;
	private String mAddress;
	private GeoPoint mGp;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public GeoPoint getGp() {
		return mGp;
	}

	public void setGp(GeoPoint gp) {
		mGp = gp;
	}
}
