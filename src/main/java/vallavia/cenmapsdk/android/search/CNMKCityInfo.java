package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * One administrative area of the city list: adcode, names, centre and its sub areas.
 */
public class CNMKCityInfo {
	private String mCode;
	private String mName;
	private String mLat;
	private String mLon;
	private String mEnname;
	private String mParentcode;
	private ArrayList<CNMKCityInfo> mCityList = new ArrayList<CNMKCityInfo>();

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/** Centre latitude in degrees, as the server wrote it. */
	public String getLat() {
		return mLat;
	}

	public void setLat(String lat) {
		mLat = lat;
	}

	/** Centre longitude in degrees, as the server wrote it. */
	public String getLon() {
		return mLon;
	}

	public void setLon(String lon) {
		mLon = lon;
	}

	public String getEnname() {
		return mEnname;
	}

	public void setEnname(String enname) {
		mEnname = enname;
	}

	/** The adcode of the area this one belongs to ("0" for a top level area). */
	public String getParentcode() {
		return mParentcode;
	}

	public void setParentcode(String parentcode) {
		mParentcode = parentcode;
	}

	public ArrayList<CNMKCityInfo> getCityList() {
		return mCityList;
	}

	public void setCityList(ArrayList<CNMKCityInfo> cityList) {
		mCityList = cityList;
	}
}
