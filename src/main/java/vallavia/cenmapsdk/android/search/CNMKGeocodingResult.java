package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * 存放地理编码返回的结果
 * 
 */
public class CNMKGeocodingResult {
	/**
	 * 地理编码返回的结果
	 */
	private ArrayList<CNMKGeocodingInfo> mGeoCodeinfos;

	/**
	 * 
	 * Function: 获取 返回结果<br>
	 * 
	 * @return
	 */
	public ArrayList<CNMKGeocodingInfo> getGeoCodeinfos() {
		// Null until setmGeoCodeinfos is called. The list is shared, not copied.
		return mGeoCodeinfos;
	}

	/**
	 * 
	 * Function: 设置 返回结果<br>
	 * 
	 * @param geoCodeinfos
	 */
	public void setmGeoCodeinfos(ArrayList<CNMKGeocodingInfo> geoCodeinfos) {
		this.mGeoCodeinfos = geoCodeinfos;
	}

}
