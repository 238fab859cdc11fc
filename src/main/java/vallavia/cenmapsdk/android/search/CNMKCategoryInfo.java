package vallavia.cenmapsdk.android.search;

/**
 * 地图行业分类信息
 * 
 * 类别的码，分类的名称（中文、英文），该分类的代码
 * 
 */
public class CNMKCategoryInfo {

	/**
	 * 分类名称（中文）
	 */
	private String mTypeName = null;
	/**
	 * 分类名称（英文）
	 */
	private String mTypeENName = null;
	/**
	 * 分类代码
	 */
	private String mTypeCode = null;
	/**
	 * 分类级别
	 */
	private int mLevel = 0;

	/**
	 * 获取 分类名称（中文）
	 * 
	 * @return
	 */
	public String getName() {
		// The name, English name and code are null until set.
		return mTypeName;
	}

	/**
	 * 设置 分类名称（中文）
	 * 
	 * @param a_sTypeName
	 */
	public void setName(String a_sTypeName) {
		this.mTypeName = a_sTypeName;
	}

	/**
	 * 获取 分类代码
	 * 
	 * @return
	 */
	public String getCode() {
		return mTypeCode;
	}

	/**
	 * 设置 分类代码
	 * 
	 * @param a_sTypeCode
	 */
	public void setCode(String a_sTypeCode) {
		this.mTypeCode = a_sTypeCode;
	}

	/**
	 * 获取 分类名称（英文）
	 * 
	 * @return
	 */
	public String getEnname() {
		return mTypeENName;
	}

	/**
	 * 设置 分类名称（英文）
	 * 
	 * @param a_sTypeENName
	 */
	public void setEnname(String a_sTypeENName) {
		this.mTypeENName = a_sTypeENName;
	}

	/**
	 * 获取级别
	 * 
	 * @return
	 */
	public int getLevel() {
		// Reads 0 until setLevel is called, so 0 also means unset.
		return mLevel;
	}

	/**
	 * 设置级别
	 * 
	 * @param a_iLevel
	 */
	public void setLevel(int a_iLevel) {
		this.mLevel = a_iLevel;
	}
}
