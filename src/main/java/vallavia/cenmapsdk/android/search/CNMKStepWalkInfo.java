/*
 * One step of a walking route: a Dist, Chinese and English road names, a direction, an action, a
 * point count, a point list and guide text. Points can be set as a whole list or appended one at a
 * time.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.Dist;

import java.util.ArrayList;

public class CNMKStepWalkInfo { 
	/**
	 * Starts as a new Dist instance, so getDist is non-null until setDist is given null.
	 */
	private Dist dist = new Dist();
	private String chiRoadName;
	private String engRoadName;
	private String dir;
	private String action;
	/**
	 * Set independently of clist. getClistcnt reports what was stored, not clist.size().
	 */
	private int clistcnt;
	private ArrayList<GeoPoint> clist;
	
    private String  mGuideContent;


	/**
	 * The point list starts empty, so addClist works right after construction.
	 */
	public CNMKStepWalkInfo(){
		clist = new ArrayList<GeoPoint>();
	}

	public Dist getDist() {
		return dist;
	}
	public void setDist(Dist dist) {
		this.dist = dist;
	}
	public String getChiRoadName() {
		return chiRoadName;
	} 
	public void setChiRoadName(String chiRoadName) {
		this.chiRoadName = chiRoadName;
	}
	public String getEngRoadName() {
		return engRoadName;
	}
	public void setEngRoadName(String engRoadName) {
		this.engRoadName = engRoadName;
	} 
	public String getDir() {
		return dir;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getClistcnt() {
		return clistcnt;
	}
	public void setClistcnt(int clistcnt) {
		this.clistcnt = clistcnt;
	}
	public ArrayList<GeoPoint> getClist() {
		return clist;
	}
	/**
	 * Keeps the caller's list by reference. Later addClist calls append to that same list, and the
	 * caller sees the additions.
	 */
	public void setClist(ArrayList<GeoPoint> clist) {
		this.clist = clist;
	}
	/**
	 * Appends at the end, so points keep the order of the calls.
	 */
	public void addClist(GeoPoint point){
		this.clist.add(point);
	}

    public String getGuideContent() {
        return mGuideContent;
    }

    public void setGuideContent(String guideContent) {
        mGuideContent = guideContent;
    }
	
}
