package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * 周边搜索搜索结果
 * 
 * 一个数组―GeoKeyPoint，居中点的经纬度，兴趣点ID，名称，类型名称，地址，距中心点距离，电话，方向，类型，经纬度
 * 
 */
public class CNMKPOIAroundInfo {

	/**
	 * Fields are public, so callers may bypass the setters; the getters only read them.
	 */
	public String mId = null;
	public String mName = null;
	public String mType = null;
	public GeoPoint mGeoPoint = null;
	public ArrayList<GeoPoint> mGeoPointList = null;
	/**
	 * Distance and direction default to 0, which can't be told apart from a real 0.
	 */
	public int mDistance = 0;
	public int mDirection = 0;
	public String mAddr = null;
	public String mTel = null;
	

	/**
	 * 获取 点集合
	 * 
	 * @return
	 */
	public ArrayList<GeoPoint> getGeoPointList() {
		// Null until set. The list is shared with the caller, not copied.
		return mGeoPointList;
	}

	/**
	 * 设置点集合
	 * 
	 * @param a_oGeoPointList
	 */
	public void setGeoPointList(ArrayList<GeoPoint> a_oGeoPointList) {
		this.mGeoPointList = a_oGeoPointList;
	}

	
	/**
	 * 
	 * Function: 获取 兴趣点ID<br>
	 * 
	 * @return
	 */
	public String getId() {
		return mId;
	}

	/**
	 * 
	 * Function: 设置 兴趣点ID<br>
	 * 
	 * @param Id
	 */
	public void setId(String Id) {
		this.mId = Id;
	}

	/**
	 * 获取 兴趣点名称
	 * 
	 * @return
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 设置 兴趣点名称
	 * 
	 * @param Name
	 */
	public void setName(String Name) {
		this.mName = Name;
	}

	/**
	 * 
	 * Function: 获取 兴趣点类型名称<br>
	 * 
	 * @return
	 */
	public String getType() {
		return mType;
	}

	/**
	 * 
	 * Function: 设置 兴趣点类型名称<br>
	 * 
	 * @param Type
	 */
	public void setType(String Type) {
		this.mType = Type;
	}

	/**
	 * 
	 * Function: 获取 兴趣点经纬度<br>
	 * 
	 * @return
	 */
	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}

	/**
	 * 
	 * Function: 设置 兴趣点经纬度<br>
	 * 
	 * @param GeoPoint
	 */
	public void setGeoPoint(GeoPoint GeoPoint) {
		this.mGeoPoint = GeoPoint;
	}

	/**
	 * 
	 * Function: 获取 与中心点距离 <br>
	 * 
	 * @return
	 */
	public int getDistance() {
		return mDistance;
	}

	/**
	 * 
	 * Function: 设置 与中心点距离 <br>
	 * 
	 * @param Distance
	 */
	public void setDistance(int Distance) {
		this.mDistance = Distance;
	}

	/**
	 * 
	 * Function: 获取 距中心点方向<br>
	 * 
	 * @return
	 */
	public int getDirection() {
		return mDirection;
	}

	/**
	 * 
	 * Function: 设置 距中心点方向<br>
	 * 
	 * @param Direction
	 */
	public void setDirection(int Direction) {
		this.mDirection = Direction;
	}

	/**
	 * 
	 * Function: 获取 地址<br>
	 * 
	 * @return
	 */
	public String getAddr() {
		return mAddr;
	}

	/**
	 * 
	 * Function: 设置 地址<br>
	 * 
	 * @param ddr
	 */
	public void setAddr(String ddr) {
		this.mAddr = ddr;
	}

	/**
	 * 获取 电话
	 * 
	 * @return
	 */
	public String getTel() {
		return mTel;
	}

	/**
	 * 设置 电话
	 * 
	 * @param tel
	 */
	public void setTel(String tel) {
		this.mTel = tel;
	}
}
