/*
 * One alternative of a new-style drive route: a distance and time summary, start, end and via
 * nodes, a language code, a context string and the ordered CNMKNewDriveRouteInfo steps. Both lists
 * start empty and can be replaced whole, while the CNMKPlanNode overload of setViaNodeList appends
 * a single node.
 */
package vallavia.cenmapsdk.android.search.driver;

import java.util.ArrayList;

public class CNMKNewRoute {    /**
 * 路线总体信息：总距离和总时间
 */
private CNMKDistsum mDistsum;


    /** 路线的起点*/
private CNMKPlanNode mStartNode;

    /** 路线的终点*/
private CNMKPlanNode mEndNode;

    /** 路线的途经点*/
private ArrayList<CNMKPlanNode> mViaNodeList = new ArrayList<>();

    /** 语言代码 */
private int langCode;

    /** 路线详细信息描述*/
private ArrayList<CNMKNewDriveRouteInfo> mStepList = new ArrayList<>();


    /** 表明路线使用城市的名称*/
private String context;

    /**
     * Null until setDistsum is called, since mDistsum has no initial value.
     */
    public CNMKDistsum getDistsum() {
        return mDistsum;
    }

    public void setDistsum(CNMKDistsum distsum) {
        this.mDistsum = distsum;
    }

    public CNMKPlanNode getStartNode() {
        return mStartNode;
    }

    public void setStartNode(CNMKPlanNode startNode) {
        this.mStartNode = startNode;
    }

    public CNMKPlanNode getEndNode() {
        return mEndNode;
    }

    public void setEndNode(CNMKPlanNode endNode) {
        this.mEndNode = endNode;
    }


    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public ArrayList<CNMKNewDriveRouteInfo> getmStepList() {
        return mStepList;
    }

    public void setmStepList(ArrayList<CNMKNewDriveRouteInfo> mStepList) {
        this.mStepList = mStepList;
    }

    public ArrayList<CNMKPlanNode> getViaNodeList() {
        return mViaNodeList;
    }

    /**
     * Appends to the current list; the ArrayList overload further down replaces it.
     */
    public void setViaNodeList(CNMKPlanNode viaNode) {
        this.mViaNodeList.add(viaNode);
    }


    /**
     * 得到超图引擎支持的中英对照语言代码
     *
     * @return 超图引擎支持的中英对照语言代码
     */
    public int getLangCode() {
        return langCode;
    }


    /**
     * 设置超图引擎支持的中英对照语言代码
     *
     * @param langCode 超图引擎支持的中英对照语言代码
     */
    public void setLangCode(int langCode) {
        this.langCode = langCode;
    }

    /**
     * Stores the caller's list itself, so later single-node appends land in that list.
     */
    public void setViaNodeList(ArrayList<CNMKPlanNode> viaemNodeList) {
        this.mViaNodeList = viaemNodeList;
    }
}
