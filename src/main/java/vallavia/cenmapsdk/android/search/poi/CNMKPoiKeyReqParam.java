package vallavia.cenmapsdk.android.search.poi;

import java.util.ArrayList;

/**
 * 关键字查询参数。
 * 在设置shape之后进行查看
 * adcode和范围二者设置其一，即有城市编码不用，没有就用，如果range给出可不用城市编码
 * searchtype 范围种类默认all
 * keyword关键词
 * category类别过滤 可为空
 * PageNumber页码 默认1，PageCount 每页条数，默认10
 */
public class CNMKPoiKeyReqParam {
	/**
	 *行政区编码 
	 **/
	private String mAdcode;
	/**
	 *查询关键字
	 **/
	private String mKey;
	/**
	 *召回范围种类
	 **/
	private String mSearchtype;
	/**
	 * 副分类过滤
	 */
	private ArrayList<Integer> mCategory;
	/**
	 * 页码
	 */
	private int mPageNumber;
	/**
	 * 每页条数
	 */
	private int mPageCount;
	/**
	 * 语言
	 */
	private int mLanguage;
	
	public CNMKPoiKeyReqParam()
	{
		mAdcode = "";
		mKey = "";
		mSearchtype = "all";
		this.mCategory = null;
		this.mPageNumber = 1;
		this.mPageCount = 10;
		mLanguage = 0;
	}
	
	/**
	 * 设置语言
	 * @param a_iLanguage 语言
	 */
	public void setLanguage(int a_iLanguage){
		// Unlike the language setters of most other request classes, this one stores any value,
		// including values above 10.
		this.mLanguage = a_iLanguage;
	}
	
	/**
	 * 返回行政编号
	 * @return 行政编号
	 */
	public String getAdcode(){
		return mAdcode;
	}
	
	/**
	 * 设置行政编号
	 * @param a_sAdcode 行政编号
	 */
	public void setAdcode(String a_sAdcode){
		// Null or non-numeric input leaves icode at -1. Anything outside 100000 to 999998 prints a
		// message and keeps the old adcode, which is empty by default.
		int icode=-1;
		try{
			icode = Integer.parseInt(a_sAdcode);
		}
		catch( NumberFormatException e){
			System.out.println("输入应该转换为数字！");
		}
		
		// 只接受6位数字
		if(!((icode<999999) & (99999 < icode)))
			System.out.println("输入不是adcode");
		else{
		mAdcode = a_sAdcode;
		}
	}
	
	/**
	 * 返回查询关键字
	 * @return 搜索关键字
	 */
	public String getKey(){
		return mKey;
	}
	
	/**
	 * 设置搜索关键字
	 * @param a_sKey 关键字，超过100个字符时截断
	 */
	public void setKey(String a_sKey){
		// Must not be null. A key over 100 chars keeps only its first 100.
		if(a_sKey.length() > 100)
			mKey = a_sKey.substring(0, 100);
		else
			mKey = a_sKey;
	}
	
	/**
	 * 返回要检索的类别
	 * @return 要检索的类别
	 */
	public String getSearchtype(){
		return mSearchtype;
	}
	
	/**
	 * 设置要检索的类别，默认all
	 * @param a_sSearchtype 要检索的类别
	 */
	public void setSearchtype(String a_sSearchtype){
		if(a_sSearchtype == null)
			return;
		else if(!a_sSearchtype.equals("")){
			mSearchtype = a_sSearchtype;
		}
	}
	
	/**
	 * 返回类别列表
	 * @return 类别列表
	 */
	public ArrayList<Integer> getCategory(){
		return this.mCategory;
	}
	
	/**
	 * 设置类别列表，最大为6位数
	 * @param a_iCategory 类别列表
	 */
	public void setCategory(ArrayList<Integer> a_iCategory){
		if(a_iCategory == null){
			mCategory = null;
			return;
		}
		
		// A fresh list is built from the input. This range also keeps five-digit codes: 10000 to
		// 999998 pass, so [12345, 9999, 999999] gives [12345]. A null element throws on unboxing.
		ArrayList<Integer> tmpCategory = new ArrayList<Integer>();
		for(int i = 0; i<a_iCategory.size();++i){
			int t = a_iCategory.get(i);
			if((9999 < t) && (t < 999999)){
				tmpCategory.add(t);
			}
		}
		this.mCategory = tmpCategory;
	}
	
	/**
	 * 返回页码
	 * @return 页码
	 */	
	public int getPageNumber(){
		return mPageNumber;
	}
	
	/**
	 * 设置页码
	 * @param a_iPageNumber 页码
	 */
	public void setPageNumber(int a_iPageNumber){
		this.mPageNumber = a_iPageNumber;
	}
	
	/**
	 * 返回每页条数
	 * @return 每页条数
	 */
	public int getPageCount(){
		return this.mPageCount;
	}
	
	/**
	 * 设置每页条数
	 * @param a_iPageCount 每页条数
	 */
	public void setPageCount(int a_iPageCount){
		this.mPageCount = a_iPageCount;
	}
	
	/**
	 * 返回语言
	 * @return 语言
	 */
	public int getLanguage(){
		return this.mLanguage;
	}
}
