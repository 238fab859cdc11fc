package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * 坐标点行政边界范围检索辅助类。
 * 在设置GeoPoint、是否获取精确边界坐标和语言。
 */
public class CNMKadminByPointReqParam {
	/**
	 * 检索点
	 */
	private GeoPoint mGeoPoint;
	/**
	 * 是否获取精确的边界坐标
	 */
	private int mGeometry;
	/**
	 * 返回语言类型
	 */
	private int mLanguage;
	
	/**
	 * mGeoPoint stays null until setGeoPoint is called.
	 */
	public CNMKadminByPointReqParam()
	{
		mGeometry = 0;
		mLanguage = 0;
	}
	
	
	/**
	 * 返回查询点数据
	 * @return 检索点
	 */
	public GeoPoint getGeoPoint(){
		return mGeoPoint;
	}
	
	/**
	 * 设置检索点
	 * @param a_oGeoPoint 检索点
	 */
	public void setGeoPoint(GeoPoint a_oGeoPoint){
		this.mGeoPoint = a_oGeoPoint;
	}
	
	/**
	 * 返回精确数据标志
	 * @return 精确数据标志
	 */
	public int getGeometry(){
		return this.mGeometry;
	}
	
	/**
	 * 设置精确数据标志，默认为0
	 * @param a_iGeometry 精确数据标志 0：为行政区边界简化图，1：为行政区边界精确图
	 */
	public void setGeometry(int a_iGeometry){
		// Unlike the circle variant, any value is stored here, including values outside 0 and 1.
		this.mGeometry = a_iGeometry;
	}
	
	/**
	 * 返回语言类型
	 * @return 语言类型
	 */
	public int getLanguage(){
		return this.mLanguage;
	}
	
	/**
	 * 设置语言类型，大于10时设为0
	 * @param a_iLanguage 语言类型
	 */
	public void setLanguage(int a_iLanguage){
		// Only values above 10 reset to 0. Negatives are stored as given.
		if(a_iLanguage > 10)
			this.mLanguage = 0;
		else
		this.mLanguage = a_iLanguage;
	}
}
