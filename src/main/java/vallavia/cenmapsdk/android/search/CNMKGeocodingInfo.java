package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * 单个地理编码结果
 * 
 */
public class CNMKGeocodingInfo {

	/**
	 * 地理位置的类型
	 */
	private String mGeoType = null;
	/**
	 * 地理位置的名称
	 */
	private String mName = null;
	/**
	 * 地理位置地址
	 */
	private String mAddr = null;
	/**
	 * 地理位置的坐标点
	 */
	private GeoPoint mGeoPoint = null;
	/**
	 * 精度范围
	 */
	private int mScale;
	/**
	 * 位置编码
	 */
	private String mAdcode = null;

	/**
	 * 
	 * Function: 获取 地理位置的类型<br>
	 * 
	 * @return
	 */
	public String getGeoType() {
		// All string fields start null, and setters store null as given.
		return mGeoType;
	}

	/**
	 * 
	 * Function: 设置 地理位置的类型<br>
	 * 
	 * @param geoType
	 */
	public void setGeoType(String geoType) {
		this.mGeoType = geoType;
	}

	/**
	 * 
	 * Function: 获取 地理位置的名称<br>
	 * 
	 * @return
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 
	 * Function: 设置 地理位置的名称<br>
	 * 
	 * @param Name
	 */
	public void setName(String Name) {
		this.mName = Name;
	}

	/**
	 * 获取 地理位置地址
	 * 
	 * @return
	 */
	public String getAddr() {
		return mAddr;
	}

	/**
	 * 设置 地理位置地址
	 * 
	 * @param Addr
	 */
	public void setAddr(String Addr) {
		this.mAddr = Addr;
	}

	/**
	 * 
	 * Function: 获取 地理位置的坐标点<br>
	 * 
	 * @return
	 */
	public GeoPoint getGeoPoint() {
		// Null until set. The point is stored without copying.
		return mGeoPoint;
	}

	/**
	 * 
	 * Function: 设置 地理位置的坐标点<br>
	 * 
	 * @param GeoPoint
	 */
	public void setGeoPoint(GeoPoint GeoPoint) {
		this.mGeoPoint = GeoPoint;
	}

	/**
	 * 
	 * Function: 获取 精度范围<br>
	 * 
	 * @return
	 */
	public int getScale() {
		// Reads 0 until setmScale, the setter for this value, is called.
		return mScale;
	}

	/**
	 * 
	 * Function: 设置 精度范围<br>
	 * 
	 * @param Scale
	 */
	public void setmScale(int Scale) {
		this.mScale = Scale;
	}

	/**
	 * 
	 * Function: 获取 位置编码<br>
	 * 
	 * @return
	 */
	public String getAdcode() {
		return mAdcode;
	}

	/**
	 * 
	 * Function: 设置 位置编码<br>
	 * 
	 * @param Adcode
	 */
	public void setAdcode(String Adcode) {
		this.mAdcode = Adcode;
	}

}
