/*
 * Holds settings for an administrative-boundary search over a rectangle: a GeoRect, a geometry
 * flag and a language code. Each setter stores its value for later reading, and only the language
 * setter checks its input.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoRect;

/**
 * 矩形内行政边界范围检索辅助类。
 * 在设置GeoRect、是否获取精确边界坐标和语言。
 */
public class CNMKadminByRectReqParam {
	/**
	 * 空间检索范围
	 */
	private GeoRect mGeoRect;
	/**
	 * 是否获取精确的边界坐标 0：为行政区边界简化图，1：为行政区边界精确图
	 */
	private int mGeometry;
	/**
	 * 返回语言类型
	 */
	private int mLanguage;
	
	public CNMKadminByRectReqParam()
	{
		// mGeometry is not set here, so it keeps the int default of 0.
		mLanguage = 0;
	}
	
	/**
	 * 返回查询范围数据
	 */
	public GeoRect getGeoRect(){
		return mGeoRect;
	}
	
	/**
	 * 设置检索位置范围，如果要检精确坐标数据，请注意范围
	 */
	public void setGeoRect(GeoRect a_oGeoRect){
		this.mGeoRect = a_oGeoRect;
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
	 */
	public void setGeometry(int a_iGeometry){
		this.mGeometry = a_iGeometry;
	}
	
	/**
	 * 返回语言类型
	 */
	public int getLanguage(){
		return this.mLanguage;
	}
	
	/**
	 * 设置语言类型，大于10时设为0
	 * @param a_iLanguage 语言类型
	 */
	public void setLanguage(int a_iLanguage){
		// Values above 10 fall back to 0, so 12 becomes 0, while negative values are stored
		// unchanged.
		if(a_iLanguage > 10)
			this.mLanguage = 0;
		else
		this.mLanguage = a_iLanguage;
	}
}
