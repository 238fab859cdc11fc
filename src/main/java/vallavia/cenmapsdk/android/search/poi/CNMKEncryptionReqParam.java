package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * 坐标加密查询参数。
 * 在设置gps坐标之后进行加密
 */
public class CNMKEncryptionReqParam {
	/**
	 *传入的为GPS坐标的数组 
	 **/
	private ArrayList<GeoPoint> mArray;
	/**
	 *传入的类型
	 **/
	private int mType;
	
	public CNMKEncryptionReqParam()
	{
		mType = 0;//设置为默认值
	}
	
	/**
	 * 返回坐标数组
	 * @return 坐标数组
	 */
	public ArrayList<GeoPoint> getPt(){
		return mArray;
	}
	
	/**
	 * 设置需要进行加密的GPS坐标
	 * @param pt 加密前原始坐标点
	 */
	public void setPt(ArrayList<GeoPoint> pt){
		// The caller's list is kept as is, not copied, so later changes to it show up here. getPt
		// returns null until this is called.
		this.mArray = pt;
	}
	
	/**
	 * 返回类型
	 * @return 类型
	 */
	public int getType(){
		return this.mType;
	}
	
	/**
	 * 设置类型，默认为0
	 * @param type 类型
	 */
	public void setType(int type){
		this.mType = type;
	}

}
