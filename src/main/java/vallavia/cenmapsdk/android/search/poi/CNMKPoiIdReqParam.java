package vallavia.cenmapsdk.android.search.poi;

/**
 * 根据POIID查POI参数。
 * 在设置POIid之后进行查询
 * id都每一个poi对应的内码，adcode和searchtype可省略
 */
public class CNMKPoiIdReqParam {
	/**
	 *POI id
	 **/
	private String mPOIid;
	/**
	 *行政区 
	 **/
	private String mAdcode;
	/**
	 *召回范围种类
	 **/
	private String mSearchtype;
	/**
	 * 语言
	 */
	private int mLanguage;
	
	public CNMKPoiIdReqParam()
	{
		mPOIid = "";
		mAdcode = "";
		// The search type defaults to all. setSearchtype ignores null and empty, so it never
		// becomes empty.
		mSearchtype = "all";
		mLanguage = 0;
	}
	
	/**
	 * 返回POI ID
	 * @return POI ID
	 */
	public String getPOIid(){
		return this.mPOIid;	
	}
	
	/**
	 * 设置POI ID
	 * @param a_sPOIid POI ID
	 */
	public void setPOIid(String a_sPOIid){
		// The POI id is stored as given, with no check.
		mPOIid = a_sPOIid;
	}
	
	/**
	 * 返回行政编码
	 * @return 行政编码
	 */
	public String getAdcode(){
		return mAdcode;
	}
	
	/**
	 * 设置行政编码
	 * @param a_sAdcode 行政编码
	 */
	public void setAdcode(String a_sAdcode){
		// Only 100000 to 999998 is accepted. Null, non-numeric or out-of-range input prints a
		// message and leaves the adcode unchanged.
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
	 * 返回要检索的类别
	 * @return 检索类别
	 */
	public String getSearchtype(){
		return mSearchtype;
	}
	
	/**
	 * 设置要检索的类别
	 * @param a_sSearchtype 类别
	 */
	public void setSearchtype(String a_sSearchtype){
		if(a_sSearchtype == null)
			return;
			else if(!a_sSearchtype.equals("")){
				mSearchtype = a_sSearchtype;
			}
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
	
}
