/*
 * Mutable record of one step of a new-style drive route: road names, direction, action, guide
 * announcement, distance, shape points and a list of CNMKNewJamInfo segments. Unlike
 * CNMKDriveRouteInfo it has no direction or action flags and carries the rjam list.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

public class CNMKNewDriveRouteInfo {

	private Dist dist = new Dist();

	private String chiRoadName;

	private String engRoadName;

	private String dir;

	private String action;

	/**
	 * Stored count only; addClist leaves it unchanged.
	 */
	private int clistcnt;
	
	/**
	 * 引导播报
	 */
    private String mGuideContent;
    
    
    private ArrayList<CNMKNewJamInfo> rjam = new ArrayList<>();

	private ArrayList<GeoPoint> clist = new ArrayList<>();


	public ArrayList<CNMKNewJamInfo> getRjam() {
		return rjam;
	}

	/**
	 * Replaces the list reference with the caller's list. Null is stored too, after which getRjam
	 * returns null instead of the initial empty list.
	 */
	public void setRjam(ArrayList<CNMKNewJamInfo> rjam)
	{
		this.rjam = rjam;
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

	public void addClist(GeoPoint pt) {
		clist.add(pt);
	}

	public String getGuideContent() {
		return mGuideContent;
	}

	public void setGuideContent(String guideContent) {
		this.mGuideContent = guideContent;
	}
}
