package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * 地图城市检索结果类
 * 
 */
public class CNMKCityResult {
	/**
	 * 城市信息列表
	 */
	ArrayList<CNMKCityInfo> mCitys;

	/**
	 * 获取城市信息
	 * 
	 * @return
	 */
	public ArrayList<CNMKCityInfo> getCitys() {
		return mCitys;
	}

	/**
	 * 根据搜索结果重新设置 城市信息
	 * 
	 * @param citys
	 */
	public void setCitys(ArrayList<CNMKCityInfo> citys) {
		this.mCitys = citys;
	}

	/**
	 * 获取 寻找到的结果数量
	 * 
	 * @return 结果数量
	 */
	public int getCityCount() {
		// Throws if setCitys was never called.
		return mCitys.size();
	}

	/**
	 * 获取 那个城市
	 * 
	 * @param nIndex
	 *            哪个城市
	 * 
	 * @return 那个城市
	 */
	public CNMKCityInfo getCity(int nIndex) {
		// nIndex must be 0 to getCityCount() - 1.
		return mCitys.get(nIndex);
	}
}
