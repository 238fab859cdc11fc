/*
 * Result of a new-style drive route search: a String status code, a response id and the
 * CNMKNewRoute alternatives. The route list has no initial value, so it must be supplied whole
 * through setRoutes before it is counted or indexed.
 */
package vallavia.cenmapsdk.android.search.driver;

import java.util.ArrayList;

public class CNMKNewDriveRouteResult {

    /**
     * 地图引擎返回码
     */
    private String mStatusCode;

    /**
     * 返回 路线 的list的消息id
     */
    private String mResponseID;


    /**
     * 返回 路线 的list
     */
    private ArrayList<CNMKNewRoute> mRoutes;


    /**
     * 返回地图引擎返回码
     */
    public String getStatusCode() {
        return mStatusCode;
    }

    /**
     * 设置地图引擎返回码
     */
    public void setStatusCode(String mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    /**
     * 返回返回消息id
     */
    public String getResponseID() {
        return mResponseID;
    }

    public void setResponseID(String mResponseID) {
        this.mResponseID = mResponseID;
    }


    public ArrayList<CNMKNewRoute> getRoutes() {
        return mRoutes;
    }

    /**
     * 获得当前搜索得到的路线的条数.
     */
    public int getRouteCount() {
        // Throws NullPointerException while mRoutes is still null.
        return mRoutes.size();
    }

    public void setRoutes(ArrayList<CNMKNewRoute> routes) {
        this.mRoutes = routes;
    }

    /**
     * 获得搜索结果中的某一条路线规划
     *
     * @param nIndex 索引
     * @return index对应的路线规划 {@link CNMKNewRoute}
     */
    public CNMKNewRoute getRoute(int nIndex) {
        // Valid indexes run from 0 to getRouteCount() - 1; any other index makes the list throw
        // IndexOutOfBoundsException.
        return mRoutes.get(nIndex);
    }
}
