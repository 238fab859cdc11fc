package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * 逆地理编码查询参数。
 * 在设置geopoint之后进行查询。
 * 逆地理编码是将地理坐标转换为地址描述
 */
public class CNMKReverseGeocodingReqParam {
	/**
	 *经纬度  
	 **/
	private GeoPoint mGeoPoint;
	/**
	 *查询抽取类型
	 **/
	private int mSearchType;
	/**
	 *半径 
	 **/
	private int mRadius;
	/**
	 * 语言类型
	 */
	private int mLanguage;

	/**
	 * mGeoPoint has no default and stays null until setGeoPoint is called.
	 */
	public CNMKReverseGeocodingReqParam(){
		mLanguage = 0;
		mSearchType = 0;
		mRadius = 300;
	}

	/**
	 * 返回地理坐标点
	 * @return 地理坐标点
	 */
	public GeoPoint getGeoPoint(){
		return this.mGeoPoint;
	}
	
	/**
	 * 设置地理编码坐标点
	 * @param a_oGeoPoint 地理编码坐标点
	 */
	public void setGeoPoint(GeoPoint a_oGeoPoint){
		this.mGeoPoint = a_oGeoPoint;
	}
	
	/**
	 * 返回查询类型
	 * @return 路口POI查询标识
	 */
	public int getSearchType(){
		return mSearchType;
	}
	
	/**
	 * 设置查询类型，0：都查询，1，查询路口，2：查询POI
	 * @param a_iSearchType 路口POI查询标识
	 */
	public void setSearchType(int a_iSearchType){
		// The type is stored without a range check. The documented values are 0, 1 and 2.
		this.mSearchType = a_iSearchType;
	}
	
	/**
	 * 返回半径
	 * @return 半径
	 */
	public int getRadius(){
		return this.mRadius;
	}
	
	/**
	 * 设置半径查询道路、POI sType有用
	 * @param a_iRadius 半径
	 */
	public void setRadius(int a_iRadius){
		// Only 1 to 4999999 is accepted. Zero, negatives and larger values are ignored, keeping
		// the previous radius (300 by default).
		if((a_iRadius>0) && (a_iRadius<5000000))
			this.mRadius = a_iRadius;
	}
	
	/**
	 * 返回语言
	 * @return 语言
	 */
	public int getLanguage(){
		return this.mLanguage;
	}
	
	/**
	 * 设置语言，大于10时设为0
	 * @param a_iLanguage 语言
	 */
	public void setLanguage(int a_iLanguage){
		if(a_iLanguage > 10)
			this.mLanguage = 0;
		else
		this.mLanguage = a_iLanguage;
	}
}
