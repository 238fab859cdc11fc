/*
 * Carries the inputs of a walking-route request: start and end plan nodes, a result language code
 * that starts at 1, and a length unit that starts at "km". Both nodes stay null until set, and no
 * setter checks its argument.
 */
package vallavia.cenmapsdk.android.search.driver;

/**
 *  CNMKStepWalkReqParam – 定义 散步路径规划搜索请求参数
 */
public class CNMKStepWalkReqParam {
    private CNMKPlanNode mStartPoint;//起点
    private CNMKPlanNode mEndPoint;//终点
    private int mLanguage = 1;  //搜索结果语言，默认为1
    private String unit = "km";//步行路经长度单位，默认为km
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

    public int getLanguage() {
        return mLanguage;
    }
    public void setLanguage(int language) {
        this.mLanguage = language;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
