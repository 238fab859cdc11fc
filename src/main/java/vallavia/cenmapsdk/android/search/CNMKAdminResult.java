package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * 存放行政区level查询的结果类
 * 
 */
public class CNMKAdminResult {
	/*
	 * 行政区信息
	 */
	private ArrayList<CNMKAdminInfo> mAdminInfos;

	/**
	 * 总页数
	 */
	private int mPageCount;
	/**
	 * 页数
	 */
	private int mPageNumber;
	/**
	 * 总条数
	 */
	private int mTotalCount;

	/**
	 * 
	 * Function: 获取 行政区信息<br>
	 * 
	 * @return
	 */
	public ArrayList<CNMKAdminInfo> getAdminInfos() {
		// Null until setAdminInfos is called. The list is shared with whoever set it.
		return mAdminInfos;
	}

	/**
	 * 根据搜索结果重新设置 行政区信息
	 * 
	 * @param AdminInfos
	 */
	public void setAdminInfos(ArrayList<CNMKAdminInfo> AdminInfos) {
		this.mAdminInfos = AdminInfos;
	}

	/**
	 * 
	 * Function: 获取 总页数<br>
	 * 
	 * @return
	 */
	public int getPageCount() {
		// The setters here are named setmPageCount, setmPageNumber and setmTotalCount. All three
		// ints read 0 until set.
		return mPageCount;
	}

	/**
	 * 
	 * Function: 设置 总页数<br>
	 * 
	 * @param PageCount
	 */
	public void setmPageCount(int PageCount) {
		this.mPageCount = PageCount;
	}

	/**
	 * 
	 * Function: 获取 页数<br>
	 * 
	 * @return
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * 
	 * Function: 设置 页数<br>
	 * 
	 * @param PageNumber
	 */
	public void setmPageNumber(int PageNumber) {
		this.mPageNumber = PageNumber;
	}

	/**
	 * 
	 * Function: 获取 总条数<br>
	 * 
	 * @return
	 */
	public int getTotalCount() {
		return mTotalCount;
	}

	/**
	 * 
	 * Function: 设置 总条数<br>
	 * 
	 * @param TotalCount
	 */
	public void setmTotalCount(int TotalCount) {
		this.mTotalCount = TotalCount;
	}

}
