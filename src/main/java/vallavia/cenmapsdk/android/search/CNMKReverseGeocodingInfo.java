/*
 * Plain holder for one reverse-geocoding match: an id, an adcode, road and rest names, a type
 * string and a distance. The fields are public, so callers can read or write them directly as well
 * as through the getters and setters.
 */
package vallavia.cenmapsdk.android.search;

public class CNMKReverseGeocodingInfo {

	/**
	 * Every string field starts as an empty string rather than null, so a getter returns "" until
	 * its setter runs.
	 */
	public String mId="";
	public String mAdcode="";
	public String mRoadname =""; 
	public String mRestname =""; 
	public String mType="";
	/**
	 * Starts at 0.0; nothing here sets its unit or range.
	 */
	public double mDistance = 0.0;
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		this.mId = id;
	}
	
	public String getAdcode() {
		return mAdcode;
	}
	
	public void setAdcode(String mAdcode) {
		this.mAdcode = mAdcode;
	}
	
    public String getRoadname() {
        return mRoadname;
    }

    public void setRoadname(String roadname) {
        this.mRoadname = roadname;
    }

    public String getRestname() {
        return mRestname;
    }

    public void setRestname(String restname) {
        this.mRestname = restname;
    }

	
	public String getType() {
		return mType;
	}
	
	public void setType(String mType) {
		this.mType = mType;
	}
	
	public double getDistance() {
		return mDistance;
	}
	
	public void setDistance(double mDistance) {
		this.mDistance = mDistance;
	}
	
}
