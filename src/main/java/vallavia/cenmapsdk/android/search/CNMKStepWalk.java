/*
 * Walking route data model: a result holds routes, each route holds step records, and each step
 * holds its own point list. CNMKStepWalk has start, end and via nodes, a distance summary, a step
 * count, context text, a language code and the step list.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.search.driver.CNMKDistsum;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;

import java.util.ArrayList;

public class CNMKStepWalk {

	private CNMKPlanNode mStartNode;   
	private CNMKPlanNode mEndNode;
    /**
     * Set only through setStepCount and never derived from mStepList. getStepCount can therefore
     * differ from getStepList().size().
     */
    private int mSegcnt;
    private CNMKDistsum mDistsum;
    
    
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

	/**
	 * Created empty in the constructor, so getViaNodeList is non-null unless a null list is passed
	 * to the list setter.
	 */
	private ArrayList<CNMKPlanNode> mViaNodeList;
	
	private String context;
	
    private int langCode;
    
    public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}

	private ArrayList<CNMKStepWalkInfo> mStepList;
	
	/**
	 * Both lists start empty here, so the single-node setViaNodeList and getStepList work without
	 * any prior setup.
	 */
	public CNMKStepWalk(){
		mViaNodeList = new ArrayList<CNMKPlanNode>();
		mStepList = new ArrayList<CNMKStepWalkInfo>();
	}
	public ArrayList<CNMKStepWalkInfo> getStepList() {
		return mStepList;
	}
	 
	
	/**
	 * Replaces the list object outright. The getter then returns the caller's list itself.
	 */
	public void setmStepList(ArrayList<CNMKStepWalkInfo> stepList) {
		this.mStepList = stepList;
	} 
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..size()-1 of the current step list.
	 */
	public CNMKStepWalkInfo getIndexRouteStep(int index) {
		return mStepList.get(index);
	}

	public ArrayList<CNMKPlanNode> getViaNodeList() {
		return mViaNodeList;
	}

	/**
	 * Despite its name, this overload appends one node instead of replacing the list. Three calls
	 * yield three via nodes in call order.
	 */
	public void setViaNodeList(CNMKPlanNode viaPoint) {
		this.mViaNodeList.add(viaPoint);
	}
	/**
	 * Replaces the whole list. Later single-node calls append to the list passed in here.
	 */
	public void setViaNodeList(ArrayList<CNMKPlanNode> viaNodeList) {
		this.mViaNodeList = viaNodeList;
	}
	public int getLangCode() {
		return langCode;
	}
	public void setLangCode(int langCode) {
		this.langCode = langCode;
	}
	public int getStepCount() {
		return mSegcnt;
	}
	public void setStepCount(int a_iSegcnt) {
		this.mSegcnt = a_iSegcnt;
	}
	
}
