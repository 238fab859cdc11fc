package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoCircle;

import java.util.ArrayList;

/**
 * 范围圆随时检索参数。
 * 在设置shape之后进行查看
 * adcode和范围二者设置其一
 * searchtype范围种类
 * keyword关键词
 * category类别过滤
 */
public class CNMKPoiCircleReqParam {
	/**
	 *行政区编码 
	 **/
	private String mAdcode;
	/**
	 *范围  
	 **/
	private GeoCircle mCircle;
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
	/**
	 * 默认框内
	 */
	private int mInRadis;
	/**
	 * 是否使用barid作为每页的首个点
	 */
	private int mSeq;
	
	public CNMKPoiCircleReqParam()
	{
		mAdcode = "";
		mKey = "";
		mSearchtype = "";
		this.mCategory = null;
		this.mPageNumber = 1;
		this.mPageCount = 10;
		mLanguage = 0;
		mInRadis = 0;
		this.mSeq = 0;
	}
	
	/**
	 * 是否为框内，默认为0
	 * @return 默认查询0：框内；1：全部
	 */
	public int getInRadis(){
		return mInRadis;
	}
	
	/**
	 * 设置是否为框内
	 * @param inRadis 0：框内；1：全部
	 */
	public void setInRadis(int inRadis){
		// Only 0 or 1 is accepted. Other values are ignored.
		if((inRadis>=0)&&(inRadis<2))
			this.mInRadis = inRadis;
	}
	
	/**
	 * 返回seq
	 * @return seq
	 */
	public int getSeq(){
		return mSeq;
	}
	
	/**
	 * 设置请求文件seq
	 * @param seq 请求文件seq
	 */
	public void setSeq(int seq){
		this.mSeq = seq;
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
		// Unparsable or null input leaves icode at -1, so it fails the range check. A rejected
		// code prints a message and keeps the previous value.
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
	 * @param a_sKey 关键字
	 */
	public void setKey(String a_sKey){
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
	 * 设置要检索的类别
	 * @param a_sSearchtype 要检索的类别
	 */
	public void setSearchtype(String a_sSearchtype){
		// Null and empty are ignored. In this class the default is the empty string.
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
	 * 设置类别列表，只保留6位数的类别
	 * @param a_iCategory 类别列表
	 */
	public void setCategory(ArrayList<Integer> a_iCategory){
		if(a_iCategory == null)
		{
			this.mCategory = null;
			return;
		}
		
		// A new list is built, so the caller's list is not kept. Only 100000 to 999998 survive, so
		// [123456, 12345] gives [123456]. A null element throws on unboxing. A null list clears
		// the filter.
		ArrayList<Integer> tmpCategory = new ArrayList<Integer>();
		for(int i = 0; i<a_iCategory.size();++i){
			int t = a_iCategory.get(i);
			if((99999 < t) && (t < 999999)){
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
	
	/**
	 * 设置语言，大于10时设为0
	 * @param a_iLanguage 语言
	 */
	public void setLanguage(int a_iLanguage){
		if(a_iLanguage > 10)
			this.mLanguage = 0;
		else
		this.mLanguage = a_iLanguage;
	}
	
	/**
	 * 返回检索圆形区域
	 * @return 圆形区域
	 */
	public GeoCircle getCircle(){
		return this.mCircle;
	}
	
	/**
	 * 设置检索圆形区域，半径不在10到500000之间时设为500
	 * @param a_oCircle 圆形区域
	 */
	public void setCircle(GeoCircle a_oCircle){
		// The radius is changed on the caller's own circle, which is then stored, not copied. For
		// example, a radius of 5 or 600000 becomes 500, while 10 and 500000 are kept. A null
		// circle throws.
		int t = a_oCircle.getRadius();
		if(500000 < t | t < 10)
			a_oCircle.setRadius(500);
		mCircle = a_oCircle;
	}
}
