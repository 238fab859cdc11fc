package vallavia.cenmapsdk.android.search.poi;

/**
 * 地理编码查询参数。
 * 在设置geocodingname之后进行查询。
 * 地理编码是将地址描述转换为地理坐标
 */
public class CNMKGeocodingReqParam {
	/**
	 *城市名称编码 
	 **/
	private String mCityCode;
	/**
	 *省 如北京市
	 **/
	private String mProvince;
	/**
	 *城市 北京为空
	 **/
	private String mCity;
	/**
	 * 区县
	 */
	private String mCounty;
	/**
	 * 作为参数时的结构化地址字符串，空格分隔。
	 */
	private String mAddr;
	/**
	 * 返回数据中的语言
	 */
	private int mLanguage;
	
	public CNMKGeocodingReqParam()
	{
		mCityCode = "";
		mProvince = "";
		mCity ="";
		mCounty = "";
		mAddr = "";
		mLanguage = 0;
	}
	
	/**
	 * 返回城市名称编码
	 * @return 城市名称编码
	 */
	public String getCityCode(){
		return mCityCode;
	}
	
	/**
	 * 设置城市名称编码，须为6位数字
	 * @param a_sCityCode 城市名称编码
	 */
	public void setCityCode(String a_sCityCode){
		// Null or non-numeric input makes parseInt throw, which leaves icode at -1. Only 100000 to
		// 999998 is accepted. Anything else prints a message and keeps the previous code.
		int icode=-1;
		try{
			icode = Integer.parseInt(a_sCityCode);
		}
		catch( NumberFormatException e){
			System.out.println("输入应该转换为数字！");
		}
		
		// 只接受6位数字
		if(!((icode<999999) & (99999 < icode)))
			System.out.println("输入不是adcode");
		else
		{
			mCityCode = a_sCityCode;
		}
	}
	
	/**
	 * 返回省
	 */
	public String getProvince(){
		return mProvince;
	}
	
	/**
	 * 设置省
	 * @param a_sProvince
	 */
	public void setProvince(String a_sProvince){
		// Must not be null. Input is cut to its first 100 chars, so a 120-char name keeps only
		// 100. The city, county and address setters follow the same rule.
		if(a_sProvince.length() > 100)
			mProvince = a_sProvince.substring(0, 100);
		else
			mProvince = a_sProvince;
	}
	
	/**
	 * 返回城市
	 * @return 城市
	 */
	public String getCity(){
		return mCity;
	}
	
	/**
	 * 设置城市名称
	 * @param s_sCity 城市名称
	 */
	public void setCity(String s_sCity){
		if(s_sCity.length() > 100)
			mCity = s_sCity.substring(0,100);
		else
			mCity = s_sCity;
	}
	
	/**
	 * 返回区县
	 * @return 区县
	 */
	public String getCounty(){
		return mCounty;
	}
	
	/**
	 * 设置区县
	 * @param a_sCounty 区县
	 */
	public void setCounty(String a_sCounty){
		if(a_sCounty.length() > 100)
			mCounty = a_sCounty.substring(0,100);
		else
			mCounty = a_sCounty;
	}
	
	/**
	 * 返回地址
	 * @return 地址
	 */
	public String getAddr(){
		return mAddr;
	}
	
	/**
	 * 设置地址
	 * @param a_sAddr 地址
	 */
	public void setAddr(String a_sAddr){
		if(a_sAddr.length() > 100)
			mAddr = a_sAddr.substring(0, 100);
		else
			mAddr = a_sAddr;
	}
	
	/**
	 * 返回语言
	 */
	public int getLanguage(){
		return this.mLanguage;
	}
	
	/**
	 * 设置语言，大于10时设为0
	 * @param a_iLanguage 语言
	 */
	public void setLanguage(int a_iLanguage){
		// Only values above 10 are reset. Negatives are stored as given.
		if(a_iLanguage > 10)
			this.mLanguage = 0;
		else
			this.mLanguage = a_iLanguage;
	}
}
