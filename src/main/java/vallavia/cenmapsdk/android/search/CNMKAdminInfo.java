package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * Holder for one administrative area. All fields start null. Setters store references as given, so
 * points and lists are shared with the caller.
 */
public class CNMKAdminInfo {

	/*
	 * 行政区编码(ADCODE)
	 */
	private String mAdcode = null;
	/*
	 * 行政区名称
	 */
	private String mAreaname = null;
	/*
	 * 电话区号
	 */
	private String mPhoneprefix = null;
	/*
	 * 经纬度
	 */
	private GeoPoint mGeoPoint = null;
	/*
	 * 省级行政名称
	 */
	private String mProvince = null;
	/*
	 * 地级行政区编码
	 */
	private String mCity = null;
	/*
	 * 行政区面状轮廓
	 */
	private ArrayList<GeoPoint> mGeometry = null;

	/**
	 * 
	 * Function: 获取 行政区编码（ADCODE）<br>
	 * 
	 * @return
	 */
	public String getAdcode() {
		return mAdcode;
	}

	/**
	 * 
	 * Function: 设置 行政区编码（ADCODE）<br>
	 * 
	 * @param Adcode
	 */
	public void setAdcode(String Adcode) {
		this.mAdcode = Adcode;
	}

	/**
	 * 
	 * Function: 获取 行政区名称 <br>
	 * 
	 * @return
	 */
	public String getAreaname() {
		return mAreaname;
	}

	/**
	 * 
	 * Function: 设置 行政区名称 <br>
	 * 
	 * @param Areaname
	 */
	public void setAreaname(String Areaname) {
		this.mAreaname = Areaname;
	}

	/**
	 * 
	 * Function: 获取 电话区号<br>
	 * 
	 * @return
	 */
	public String getPhoneprefix() {
		return this.mPhoneprefix;
	}

	/**
	 * 
	 * Function: 设置 电话区号<br>
	 * 
	 * @param Phoneprefix
	 */
	public void setPhoneprefix(String Phoneprefix) {
		this.mPhoneprefix = Phoneprefix;
	}

	/**
	 * 
	 * Function: 获取 经纬度<br>
	 * 
	 * @return
	 */
	public GeoPoint getGeoPoint() {
		// The point passed to setGeoPoint is kept as is; no copy is made.
		return mGeoPoint;
	}

	/**
	 * 
	 * Function: 设置 经纬度<br>
	 * 
	 * @param GeoPoint
	 */
	public void setGeoPoint(GeoPoint GeoPoint) {
		this.mGeoPoint = GeoPoint;
	}

	/**
	 * 
	 * Function: 获取 省级行政名称<br>
	 * 
	 * @return
	 */
	public String getProvince() {
		return mProvince;
	}

	/**
	 * 
	 * Function: 设置 省级行政名称<br>
	 * 
	 * @param Province
	 */
	public void setProvince(String Province) {
		this.mProvince = Province;
	}

	/**
	 * 
	 * Function: 获取 地级行政区编码<br>
	 * 
	 * @return
	 */
	public String getCity() {
		return mCity;
	}

	/**
	 * 
	 * Function: 设置 地级行政区编码<br>
	 * 
	 * @param City
	 */
	public void setCity(String City) {
		this.mCity = City;
	}

	/**
	 * 
	 * Function: 获取 行政区面状轮廓<br>
	 * 
	 * @return
	 */
	public ArrayList<GeoPoint> getGeometry() {
		// Same list instance as was set, so caller edits change this outline. Null until
		// setGeometry is called.
		return mGeometry;
	}

	/**
	 * 
	 * Function: 设置 行政区面状轮廓<br>
	 * 
	 * @param Geometry
	 */
	public void setGeometry(ArrayList<GeoPoint> Geometry) {
		this.mGeometry = Geometry;
	}
}
