/*
 * Request parameters for a drive route search: start and end nodes, an ordered via point list, and
 * options for language, cost model, number of routes, road preference, highway shape points and
 * distance unit. Read with the field comments, the defaults are Chinese, shortest distance, one
 * route, highway first, shape flag 3 and kilometres.
 */
package vallavia.cenmapsdk.android.search.driver;

import java.util.ArrayList;

public class CNMKDriveRouteReqParam {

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
	/**
	 * 路径规划策略  0：最短时间  1：最短距离
	 */
	private int mCostModel = 1;

	/**
	 * 需要的路径条数
	 */
	private int mNumAlt = 1;
	
	/**
	 * 高速优先:0; 国道优先:1;  省道优先:2
	 */
	private int mCriteria = 0;

	/**
	 * 高速段坐标点控制参数：0-不返回任何高速段坐标点；
	 * 1-返回所有高速段坐标点；
	 * 2-返回规划路线起终点必经的高速段坐标点；
	 * 3-返回非起终点必经的高速段坐标点；
	 */
	private int mShpflag = 3;
	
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

	public int getLangCode() {
		return mLangCode;
	}

	public void setLangCode(int langCode) {
		this.mLangCode = langCode;
	}

	public int getCostModel() {
		return mCostModel;
	}

	public void setCostModel(int costModel) {
		this.mCostModel = costModel;
	}

	public int getNumAlt() {
		return mNumAlt;
	}

	public void setNumAlt(int numAlt) {
		this.mNumAlt = numAlt;
	}

	public int getCriteria() {
		return mCriteria;
	}

	public void setCriteria(int criteria) {
		this.mCriteria = criteria;
	}
	
	/**
	 * There is no setter for this value, so it stays at 3.
	 */
	public int getShpflag() {
		return mShpflag;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String unit) {
		this.mUnit = unit;
	}

	public ArrayList<CNMKPlanNode> getViaPoint() {
		return mViaPoint;
	}

	/**
	 * Appends rather than replaces: each call adds one more via point, and only clearViaPoint
	 * empties the list.
	 */
	public void setViaPoint(CNMKPlanNode viaPoint) {
		this.mViaPoint.add(viaPoint);
	}
	
	public void clearViaPoint(){
		
		// The list is emptied in place, so a list obtained earlier from getViaPoint is emptied as
		// well.
		if (mViaPoint != null) {
			mViaPoint.clear();
		}
	}

	
	
	
}
