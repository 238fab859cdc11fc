package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoCircle;

/**
 * 圆内行政边界范围检索辅助类。
 * 在设置GeoCircle、是否获取精确边界坐标和语言。
 */
public class CNMKadminByCircleReqParam {
	/**
	 * 圆内边界检索点和半径
	 */
	private GeoCircle mCircle;
	/**
	 * 是否获取精确的边界坐标
	 */
	private int mGeometry;
	/**
	 * 返回语言类型
	 */
	private int mLanguage;
	
	public CNMKadminByCircleReqParam()
	{
		mGeometry = 0;
		mLanguage = 0;
	}
	
	/**
	 * 返回查询范围数据
	 * @return 圆内检索点和半径
	 */
	public GeoCircle getGeoCircle(){
		return mCircle;
	}
	
	/**
	 * 设置圆内边界检索点和半径，半径超出0到50000时设为300
	 * @param a_oCircle 圆内边界检索点和半径
	 */
	public void setGeoCircle(GeoCircle a_oCircle){
		// The caller's circle is modified before it is stored. A radius of 60000 or -1 becomes
		// 300, while 0 and 50000 are kept. A null circle throws.
		int t = a_oCircle.getRadius();
		if(50000 < t | t < 0)
			a_oCircle.setRadius(300);
		mCircle = a_oCircle;
	}
	
	/**
	 * 返回精确数据标志
	 * @return 精确数据标志
	 */
	public int getGeometry(){
		return this.mGeometry;
	}
	
	/**
	 * 设置精确数据标志，超出0到1时设为0
	 * @param a_iGeometry 精确数据标志 0：为行政区边界简化图，1：为行政区边界精确图
	 */
	public void setGeometry(int a_iGeometry){
		// Out-of-range values become 0 rather than being ignored.
		if(1 < a_iGeometry | a_iGeometry < 0)
			a_iGeometry = 0;
		mGeometry = a_iGeometry;
	}
	
	/**
	 * 返回语言类型
	 * @return 语言类型
	 */
	public int getLanguage(){
		return mLanguage;
	}
	
	/**
	 * 设置语言类型，大于10时设为0
	 * @param a_iLanguage 语言类型
	 */
	public void setLanguage(int a_iLanguage){
		if(a_iLanguage > 10)
			this.mLanguage = 0;
		else
		this.mLanguage = a_iLanguage;
	}
}
