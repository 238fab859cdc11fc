/*
 * Holds a list of GeoPoints, stored by reference exactly as given. The list stays null until setPt
 * is called.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * 路线检索加密接口返回的结果
 * 
 */
public class CNMKEncryptionResult {
	/**
	 * 加密点列表
	 */
	private ArrayList<GeoPoint> mList = null;

	/**
	 * 
	 * Function: 获取加密点列表<br>
	 * 
	 * @return
	 */
	public ArrayList<GeoPoint> getPt() {
		return mList;
	}

	/**
	 * 设置加密点列表
	 * 
	 * @param pt
	 */
	public void setPt(ArrayList<GeoPoint> pt) {
		this.mList = pt;
	}
}
