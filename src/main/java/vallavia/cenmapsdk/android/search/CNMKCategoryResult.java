package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * 地图行业分类结果类
 * 
 * 包含所有分类
 * 
 */
public class CNMKCategoryResult {
	ArrayList<CNMKCategoryInfo> mPoiTypes;

	/**
	 * 获取行业分类列表
	 * 
	 * @return
	 */
	public ArrayList<CNMKCategoryInfo> getPoiTypes() {
		return mPoiTypes;
	}

	/**
	 * 根据搜索结果重新设置 行业分类列表
	 * 
	 * @param poiTypes
	 */
	public void setPoiTypes(ArrayList<CNMKCategoryInfo> poiTypes) {
		this.mPoiTypes = poiTypes;
	}

	/**
	 * 根据搜索结果重新设置 行业分类列表
	 * 
	 * @param types
	 */
	public void setTypes(ArrayList<CNMKCategoryInfo> types) {
		// Same effect as setPoiTypes; both replace mPoiTypes.
		mPoiTypes = types;
	}

	/**
	 * 获取 寻找到的结果数量
	 * 
	 * @return 结果数量
	 */
	public int getTypeCount() {
		// Throws if no list has been set; there is no null fallback here.
		return mPoiTypes.size();
	}

	/**
	 * 获取 结果列表
	 * 
	 * @return 结果列表
	 */
	public ArrayList<CNMKCategoryInfo> getTypeList() {
		return mPoiTypes;
	}

	/**
	 * 获取 第几个分类
	 * 
	 * @param nIndex
	 *            第几个分类
	 * 
	 * @return 分类
	 */
	public CNMKCategoryInfo getType(int nIndex) {
		// nIndex must be 0 to getTypeCount() - 1.
		return mPoiTypes.get(nIndex);
	}

}
