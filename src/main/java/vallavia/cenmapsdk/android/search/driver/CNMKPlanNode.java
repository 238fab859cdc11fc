/*
 * Route node with optional Chinese and English names and a position. The constructors copy
 * latitude and longitude from the argument into the node's own GeoPoint, so later changes to the
 * argument do not move the node. setPos, by contrast, stores the given object itself, and getPos
 * returns the live one.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

public class CNMKPlanNode {

	private String mChiName;

	private String mEngName;

	private GeoPoint mPT = new GeoPoint();

	public CNMKPlanNode() {
	};

	public CNMKPlanNode(GeoPoint pos) {
		mPT.setLatitudeE6(pos.getLatitudeE6());
		mPT.setLongitudeE6(pos.getLongitudeE6());
	}

	public CNMKPlanNode(String chiName, GeoPoint pos) {
		this.mChiName = chiName;
		mPT.setLatitudeE6(pos.getLatitudeE6());
		mPT.setLongitudeE6(pos.getLongitudeE6());
	}

	public CNMKPlanNode(String chiName,String engName, GeoPoint pos) {
		this.mChiName = chiName;
		this.mEngName=engName;
		mPT.setLatitudeE6(pos.getLatitudeE6());
		mPT.setLongitudeE6(pos.getLongitudeE6());
	}

	public String getChiName() {
		return mChiName;
	}

	public void setChiName(String chiName) {
		this.mChiName = chiName;
	}

	public String getEngName() {
		return mEngName;
	}

	public void setEngName(String engName) {
		mEngName = engName;
	}

	public GeoPoint getPos() {
		return mPT;
	}

	public void setPos(GeoPoint pT) {
		this.mPT = pT;
	}

}
