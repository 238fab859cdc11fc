package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * 周边查询参数。
 * 在设置点之后进行查看
 */
public class CNMKPoiAroundReqParam {
	/**
	 *查询点 
	 **/
	private GeoPoint mGeoPoint;
	/**
	 *查询类型
	 **/
	private String mSearchType;
	/**
	 *半径
	 **/
	private int mRadius;
	/**
	 * 条数
	 */
	private int mCount;
	/**
	 * 语言
	 */
	private int mLanguage;
	
	/**
	 * mGeoPoint has no default and stays null until setGeoPoint is called.
	 */
	public CNMKPoiAroundReqParam()
	{
		this.mSearchType = "poi";
		this.mRadius = 1000;
		this.mCount = 5;
		this.mLanguage = 0;
	}
	
	/**
	 * 返回查询点
	 * @return 经纬度
	 */
	public GeoPoint getGeoPoint(){
		return this.mGeoPoint;
	}
	
	/**
	 * 设置周边检索点
	 * @param a_oGeoPoint 周边点
	 */
	public void setGeoPoint(GeoPoint a_oGeoPoint){
		this.mGeoPoint = a_oGeoPoint;
	}
	
	/**
	 * 返回查询类型
	 * @return 查询类型
	 */
	public String getSearchType(){
		return this.mSearchType;
	}
	
	/**
	 * 设置查询类型，默认为poi
	 * @param a_sSearchType 查询类型
	 */	
	public void setSearchType(String a_sSearchType){
		// A null or empty type is ignored, so the type never becomes empty. It stays poi unless
		// set.
		if(!(a_sSearchType == null) && !a_sSearchType.equals("")){
			this.mSearchType = a_sSearchType;
		}
	}
	
	/**
	 * 返回半径
	 * @return 半径
	 */	
	public int getRadius(){
		return this.mRadius;
	}
	
	/**
	 * 设置半径
	 * @param a_imRadius 半径
	 */
	public void setRadius(int a_imRadius){
		// A radius outside 0 to 49999 is ignored, and the previous value remains (1000 by
		// default).
		if((a_imRadius>=0) && (a_imRadius<50000))
			this.mRadius = a_imRadius;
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
	
	/**
	 * 返回条数
	 * @return count
	 */
	public int getCount(){
		return this.mCount;
	}
	
	/**
	 * 设置条数
	 * @param a_iCount
	 */
	public void setCount(int a_iCount){
		// The count is stored without any range check.
		this.mCount = a_iCount;
	}
}
