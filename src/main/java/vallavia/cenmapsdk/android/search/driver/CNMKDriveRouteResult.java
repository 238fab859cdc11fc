package vallavia.cenmapsdk.android.search.driver;

import java.util.ArrayList;

/**
 * 驾驶Search返回的结果对象，其中包含查询路线的一系 列属性（如：状态码）和 CNMKRoute数组.
 * 使用getRouteCount()来获取CNMKRoute的总数目 使用getRoute(int index)来获取 CNMKRoute对象.
 *
 */
public class CNMKDriveRouteResult {


	/**
	 * 驾驶模式
	 */
	public static final int ROUTE_TYPE_DRIVING = 1;

	
	/**
	 * 地图引擎返回码
	 */
	private int mStatusCode;
	
	/**
	 * 返回 路线 的list的消息id
	 */
	private String mResponseID;

	/**
	 * 返回 路线 的list
	 */
	private ArrayList<CNMKRoute> mRoutes = new ArrayList<>();

	/**
	 * 返回地图引擎返回码
	 */
	public int getStatusCode() {
		return mStatusCode;
	}
	
	/**
	 * 设置地图引擎返回码
	 */
	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	/**
	 * 返回 路线 的list的消息id
	 */
	public String getResponseID() {
		return mResponseID;
	}

	/**
	 * 设置 路线 的list的消息id
	 */
	public void setResponseID(String responseID) {
		this.mResponseID = responseID;
	}
	/**
	 * 获得当前搜索得到的路线的条数.
	 */
	public int getRouteCount() {
		// Returns 0 when no route was added. The list is never null.
		return mRoutes.size();
	}

	/**
	 * 获得搜索结果中的某一条路线规划
	 * 
	 * @param nIndex
	 *            索引
	 * @return index对应的路线规划 {@link CNMKRoute}
	 */
	public CNMKRoute getRoute(int nIndex) {
		// nIndex must be in 0..getRouteCount()-1, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		return mRoutes.get(nIndex);
	}

	/**
	 * 添加route
	 */
	public void addRoute(CNMKRoute mCNMKRoute){
		// Routes keep insertion order, so index 0 is the first one added.
		mRoutes.add(mCNMKRoute);
	}

}
