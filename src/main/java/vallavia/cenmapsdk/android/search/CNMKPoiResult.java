package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.search.poi.CNMKPoiCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiIdReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiRectReqParam;

import java.util.ArrayList;

/**
 * POI数据检索结果
 * 
 */
public class CNMKPoiResult {
	/**
	 * 返回结果的语言
	 */
	private int mLanguage;
	/**
	 * 返回poi数量
	 */
	private int mTotalNumPois = 0;
	/**
	 * 搜索poi的列表
	 */
	private ArrayList<CNMKPoiInfo> mPois;
	/**
	 * 当前页的数量
	 */
	private int mCurrentNumPois = 0;
	/**
	 * 总页数
	 */
	private int mPageCount = 10;
	/**
	 * 当前页
	 */
	private int mPageIdx = 1;
	/**
	 * 每页多少条记录
	 */
	private int mSizePrePage = 20;
	/**
	 * 检索ID
	 */
	private int mSearchID;
	/**
	 * key检索
	 */
	private CNMKPoiKeyReqParam mKeyParam = null;
	/**
	 * ID检索
	 */
	private CNMKPoiIdReqParam mIdParam = null;
	/**
	 * 矩形框检索
	 */
	private CNMKPoiRectReqParam mRectParam = null;
	/**
	 * 圆形周边检索
	 */
	private CNMKPoiCircleReqParam mCircleParam = null;
	/**
	 * 检索类型
	 */
	private String mSearchType;

	/**
	 * 
	 * Function: 获取 检索类型<br>
	 * 
	 * @return
	 */
	public String getSearchType() {
		// The setter is named setmSearchType. Null until it is called.
		return mSearchType;
	}

	/**
	 * 
	 * Function: 设置检索类型<br>
	 * 
	 * @param a_sSearchType
	 */
	public void setmSearchType(String a_sSearchType) {
		this.mSearchType = a_sSearchType;
	}

	/**
	 * 
	 * Function: 设置检索ID<br>
	 * 
	 * @param searchID
	 */
	public void setSearchID(int searchID) {
		mSearchID = searchID;

	}

	/**
	 * 
	 * Function: 获取检索ID<br>
	 * 
	 * @return
	 */
	public int getSearchID() {
		// Reads 0 until setSearchID is called.
		return mSearchID;

	}

	/**
	 * 
	 * Function: 设置每页记录数<br>
	 * 
	 * @param size
	 */
	public void setPageSize(int size) {
		mSizePrePage = size;

	}

	/**
	 * 
	 * Function: 获取每页记录数<br>
	 * 
	 * @return
	 */
	public int getPageSize() {
		// Defaults to 20 records per page.
		return mSizePrePage;
	}

	/**
	 * 
	 * Function: 获取 结果显示的语言<br>
	 * 
	 * @return
	 */
	public int getLanguage() {
		// Reads 0 until setLanguage is called.
		return mLanguage;
	}

	/**
	 * 
	 * Function: 设置 结果显示的语言<br>
	 * 
	 * @param a_iLanguage
	 */
	public void setLanguage(int a_iLanguage) {
		this.mLanguage = a_iLanguage;
	}

	/**
	 * 
	 * Function: 获取兴趣点集合<br>
	 * 
	 * @return
	 */
	public ArrayList<CNMKPoiInfo> getPois() {
		return mPois;
	}

	/**
	 * 设置兴趣点集合
	 * 
	 * @param pois
	 */
	public void setPois(ArrayList<CNMKPoiInfo> pois) {
		mPois = pois;
	}

	/**
	 * 获取 第index条兴趣点结果
	 * 
	 * @param index
	 * @return
	 */
	public CNMKPoiInfo getPoi(int index) {
		// Returns null when no list has been set. Otherwise index must be 0 to getPoiCount() - 1.
		return (mPois != null) ? mPois.get(index) : null;
	}

	/**
	 * 获取 兴趣点列表中的数量
	 * 
	 * @return
	 */
	public int getPoiCount() {
		// Counts the held list. mCurrentNumPois and mTotalNumPois are not derived from it and
		// change only through their own setters.
		return (mPois != null) ? mPois.size() : 0;
	}

	/**
	 * 设置 当前页返回poi个数 
	 * 
	 * @param num
	 */
	public void setCurrentNumPois(int num) {
		mCurrentNumPois = num;
	}

	/**
	 * 获取 当前页返回的poi个数
	 * 
	 * @return
	 */
	public int getCurrentNumPois() {
		return mCurrentNumPois;
	}

	/**
	 * 设置 返回的poi总数
	 * 
	 * @param num
	 */
	public void setNumPois(int num) {
		mTotalNumPois = num;
	}

	/**
	 * 获取 返回的poi总数
	 * 
	 * @return
	 */
	public int getNumPois() {
		return mTotalNumPois;
	}

	/**
	 * 设置 返回的页码总数
	 * 
	 * @param pageCount
	 */
	public void setNumPages(int pageCount) {
		mPageCount = pageCount;
	}

	/**
	 * 获取 返回的页码总数
	 * 
	 * @return
	 */
	public int getNumPages() {
		// Defaults to 10 before setNumPages is called.
		return mPageCount;
	}

	/**
	 * 设置 当前列表页码，从1开始纪数
	 * 
	 * @param index
	 */
	public void setPageIndex(int index) {
		mPageIdx = index;
	}

	/**
	 * 获取 返回当前列表页码，从1开始纪数
	 * 
	 * @return
	 */
	public int getPageIndex() {
		// Starts at 1 before any setPageIndex call.
		return mPageIdx;
	}

	/**
	 * 获取 兴趣点ID检索参数
	 * 
	 * @return
	 */
	public CNMKPoiIdReqParam getIdParam() {
		// The four request params are stored independently; nothing here keeps only one of them
		// set.
		return mIdParam;
	}

	/**
	 * 设置兴趣点ID检索参数
	 * 
	 * @param a_oIdParam
	 */
	public void setIdParam(CNMKPoiIdReqParam a_oIdParam) {
		this.mIdParam = a_oIdParam;
	}

	/**
	 * 获取兴趣点关键字检索参数
	 * 
	 * @return
	 */
	public CNMKPoiKeyReqParam getKeyParam() {
		return mKeyParam;
	}

	/**
	 * 设置兴趣点关键字检索参数
	 * 
	 * @param a_oKeyParam
	 */
	public void setKeyParam(CNMKPoiKeyReqParam a_oKeyParam) {
		this.mKeyParam = a_oKeyParam;
	}

	/**
	 * 获取矩形框检索参数
	 * 
	 * @return
	 */
	public CNMKPoiRectReqParam getRectParam() {
		return mRectParam;
	}

	/**
	 * 设置矩形框检索参数
	 * 
	 * @param a_oRectParam
	 */
	public void setRectParam(CNMKPoiRectReqParam a_oRectParam) {
		this.mRectParam = a_oRectParam;
	}

	/**
	 * 获取圆形周边检索参数
	 * 
	 * @return
	 */
	public CNMKPoiCircleReqParam getCircleParam() {
		return mCircleParam;
	}

	/**
	 * 设置圆形周边检索参数
	 * 
	 * @param a_oCircleParam
	 */
	public void setCircleParam(CNMKPoiCircleReqParam a_oCircleParam) {
		this.mCircleParam = a_oCircleParam;
	}

}
