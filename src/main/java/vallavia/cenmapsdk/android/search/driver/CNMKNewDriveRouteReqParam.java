/*
 * Request parameters for the new-style drive route search: start, end and via nodes, language, an
 * avoid area string, cost model, number of routes, avoid kind and distance unit. Via points can be
 * replaced as a whole list or appended one at a time through the two setViaPoint overloads.
 */
package vallavia.cenmapsdk.android.search.driver;

import java.util.ArrayList;

public class CNMKNewDriveRouteReqParam {
    /**
     * 起点
     */
    private CNMKPlanNode mStartPoint;

    /**
     * 终点
     */
    private CNMKPlanNode mEndPoint;

    /**
     * 途经点
     */
    private ArrayList<CNMKPlanNode> mViaPoint = new ArrayList<>();

    /**
     * 超图引擎支持中英文对照 0：英文 1：中文
     */
    private int mLangCode = 1;


    private String mAvoidArea;

    /**
     * 路径规划策略  0：最快   1：最短
	 * 		2: 不走高速   4: 高速
	 * 		8: 不走渡口   16: 收费
     */
    private int mCostModel;

    /**
     * 需要的路径条数
     */
    private int mNumAlt = 1;


    /**
     * 避走、收费、渡口、高速
     */
    private int mAvoidKind;

    /**
     * 指定输出的距离结果的单位
     */
    private String mUnit = "km";


    public CNMKPlanNode getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(CNMKPlanNode startPoint) {
        this.mStartPoint = startPoint;
    }

    public CNMKPlanNode getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(CNMKPlanNode endPoint) {
        this.mEndPoint = endPoint;
    }

    public ArrayList<CNMKPlanNode> getViaPoint() {
        return mViaPoint;
    }

    /**
     * Stores the caller's list itself, so later single-node appends go into that list. Passing
     * null makes clearViaPoint do nothing and makes the single-node overload throw
     * NullPointerException.
     */
    public void setViaPoint(ArrayList<CNMKPlanNode> viaPoint) {
        this.mViaPoint = viaPoint;
    }

    public int getLangCode() {
        return mLangCode;
    }

    public void setLangCode(int langCode) {
        this.mLangCode = langCode;
    }

    public String getAvoidArea() {
        return mAvoidArea;
    }

    public void setAvoidArea(String avoidArea) {
        this.mAvoidArea = avoidArea;
    }

    public int getCostModel() {
        return mCostModel;
    }

    public void setCostModel(int costModel) {
        this.mCostModel = costModel;
    }

    /**
     * There is no setter, so this returns the int default 0.
     */
    public int getAvoidKind() {
        return mAvoidKind;
    }

    /**
     * Appends one node, unlike the list overload above, which replaces the list.
     */
    public void setViaPoint(CNMKPlanNode viaPoint) {
        this.mViaPoint.add(viaPoint);
    }

    public void clearViaPoint() {

        // Needed here because the list overload of setViaPoint can store null.
        if (mViaPoint != null) {
            mViaPoint.clear();
        }
    }

    public int getNumAlt() {
        return mNumAlt;
    }

    public void setNumAlt(int numAlt) {
        this.mNumAlt = numAlt;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

}
