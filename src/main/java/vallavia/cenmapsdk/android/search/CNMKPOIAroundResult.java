package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * 周边搜索结果类
 * 
 */
public class CNMKPOIAroundResult {
	/**
	 * 周边搜索搜索结果
	 */
	private ArrayList<CNMKPOIAroundInfo> mPoiAroundInfos;
	/**
	 * 搜索总页数
	 */
	private int mPageCount;
	/**
	 * 当前页数
	 */
	private int mPageNumber;
	/**
	 * 搜索总条数
	 */
	private int mTotalCount;

	/**
	 * 
	 * Function: 获取 周边搜索搜索结果<br>
	 * 
	 * @return
	 */
	public ArrayList<CNMKPOIAroundInfo> getPoiByAroundInfo() {
		// Null until setPoiByAroundInfo is called. The list is shared, with no copy.
		return mPoiAroundInfos;
	}

	/**
	 * 根据搜索结果重新设置 周边搜索搜索结果
	 * 
	 * @param a_oPoiAroundInfos
	 */
	public void setPoiByAroundInfo(ArrayList<CNMKPOIAroundInfo> a_oPoiAroundInfos) {
		this.mPoiAroundInfos = a_oPoiAroundInfos;
	}

	/**
	 * 
	 * Function: 获取 搜索总页数<br>
	 * 
	 * @return
	 */
	public int getPageCount() {
		// The counter setters are setmPageCount, setmPageNumber and setmTotalCount. Each value
		// reads 0 until set.
		return mPageCount;
	}

	/**
	 * 
	 * Function: 设置 搜索总页数<br>
	 * 
	 * @param PageCount
	 */
	public void setmPageCount(int PageCount) {
		this.mPageCount = PageCount;
	}

	/**
	 * 
	 * Function: 获取 当前页数<br>
	 * 
	 * @return
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * 
	 * Function: 设置 当前页数<br>
	 * 
	 * @param PageNumber
	 */
	public void setmPageNumber(int PageNumber) {
		this.mPageNumber = PageNumber;
	}

	/**
	 * 
	 * Function: 获取 搜索总条数<br>
	 * 
	 * @return
	 */
	public int getTotalCount() {
		return mTotalCount;
	}

	/**
	 * 
	 * Function: 设置 搜索总条数<br>
	 * 
	 * @param TotalCount
	 */
	public void setmTotalCount(int TotalCount) {
		this.mTotalCount = TotalCount;
	}

}
