/*
 * Holds one point-of-interest record as plain mutable fields, each with a getter and a setter.
 * Nothing is validated or derived: each setter just replaces its field, so null, empty or negative
 * values pass through unchanged. Fields that were never set read back as null or 0. The two list
 * fields are raw ArrayLists, so their element type is not checked at compile time.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * 
 * ClassName: CNMKPoiInfo <br>
 * 单个兴趣点检索结果<br>
 * 
 */
public class CNMKPoiInfo {
	
    /**
     *分类
     */
    private String mCategory = null;
    /**
     *名称
     */
    private String mName = null;
    /***
     * 标准ID
     */
    private String mId = null;
    /**
     *高新ID
     */
    private String mPid = null;
    /***
     * 结果类型
     */
    private String mResultType = null;  
    /**
     * 行政区编号
     */
    private String mAdcode = null;
    /**
     * 地址
     */
    private String mAddress = null;
    /**
     * 电话
     */
    private String mTel = null;
    /**
     * 距离中心点距离
     */
    private int mDistance = 0;
    /***
     * 怠速能源描述信息
     */
    private String mDesc = null;
    /**
     *坐标
     */
    private GeoPoint mGeoPoint = null;
    /**
     * 怠速能源类型
     */
    private int mApttype = 0;
    /**
     *怠速能源停车点POI
     */
    private ArrayList mAptpoi = null;
    /**
     *怠速能源对应的检索的尾位号关系
     */
    private ArrayList mReferencePoint = null;

    /**
     * 获取标准ID
     */
    public String getId() {
        // Kept apart from mPid; the two ids are set and read independently, and nothing ties one
        // to the other.
        return mId;
    }
    /**
     * 设置标准ID
     */
    public void setId(String id) {
    	this.mId = id;
    }

    /**
     * 获取 高新ID
     */
    public String getPid() {
        return mPid;
    }
    /**
     * 设置高新ID
     */
    public void setPid(String pid) {
    	this.mPid = pid;
    }


    /**
     *  获取兴趣点名称
     */
    public String getName() {
        return mName;
    }
    /**
     *  设置兴趣点名称
     */
    public void setName(String name) {
    	this.mName = name;
    }
    
    
    
    /**
     *  获取结果类型
     */
    public String getResultType() {
        return mResultType;
    }
    /**
     *  设置结果类型
     */
    public void setResultType(String resultType) {
    	this.mResultType = resultType;
    }
    
    
    /**
     *  获取行政区划编码
     */
    public String getAdcode() {
        return mAdcode;
    }
    /**
     *  设置行政区划编码
     */
    public void setAdcode(String adcode) {
    	this.mAdcode = adcode;
    }



    /**
     *  获取地址信息
     */
    public String getAddress() {
        return mAddress;
    }
    /**
     *  设置地址信息
     */
    public void setAddress(String address) {
    	this.mAddress = address;
    }


    /**
     * 获取 兴趣点分类信息
     */
    public String getCategory() {
        return mCategory;
    }
    /**
     *  设置兴趣点分类信息
     */
    public void setCategory(String category) {
    	this.mCategory = category;
    }

    /**
     * 获取 距中心点
     */
    public int getDistance() {
        return mDistance;
    }
    /**
     *  设置距中心点
     */
    public void setDistance(int distance) {
    	// No unit or sign check is made, so a negative value passed in is returned as is.
    	this.mDistance = distance;
    }
    
    
    /**
     * 获取 电话
     */
    public String getTel() {
        return mTel;
    }
    /**
     *  设置电话
     */
    public void setTel(String tel) {
    	this.mTel = tel;
    }
    
    /**
     *获取怠速能源描述信息
     */
    public String getDesc() {
        return mDesc;
    }
    /**
     *设置怠速能源描述信息
     */
    public void setDesc(String desc) {
    	this.mDesc = desc;
    }
 
    /**
     *获取坐标
     */
    public GeoPoint getGeoPoint(){
    	// Returns the same GeoPoint reference that was set, not a copy.
    	return mGeoPoint;
    }
    /**
     *设置坐标
     */
    public void setGeoPoint(GeoPoint geopoint){
    	this.mGeoPoint = geopoint;
    }

    /**
     *获取怠速能源类型
     */
    public int getApttype(){
    	return mApttype;
    	}
    /**
     *设置怠速能源类型
     */
    public void setApttype(int apttype){
    	// Plain int defaulting to 0, so a record whose type was never set cannot be told apart
    	// from one set to 0.
    	this.mApttype = apttype;
    }

    /**
     *获取怠速能源停车点POI
     */
    public ArrayList getAptpoi(){
    	// Returns the list object itself, so adding to or removing from it changes this record's
    	// contents.
    	return mAptpoi;
    }
    /**
     *设置怠速能源停车点POI
     */
    public void setAptpoi(ArrayList aptpoi){
    	// Keeps a reference to the caller's list rather than a copy, so later edits to that list
    	// show up here.
    	this.mAptpoi = aptpoi;
    }
    
    
    /**
     *获取怠速能源对应的检索的尾位号关系
     */
    public ArrayList getReferencePoint(){
    	// Raw ArrayList: callers must cast each element to the type that was stored, and a wrong
    	// cast fails only at run time.
    	return mReferencePoint;
    	}
    /**
     *设置怠速能源对应的检索的尾位号关系
     */
    public void setReferencePoint(ArrayList referencePoint){
    	// Replaces any earlier list outright; passing null makes getReferencePoint return null.
    	this.mReferencePoint = referencePoint;
    }

}
