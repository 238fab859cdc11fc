/*
 * Mutable record of one step of a drive route: Chinese and English road names, direction and
 * action both as text and as int flags, a guide announcement, a distance and the step's shape
 * points. It is filled through its setters and addClist, and read back through the getters.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

public class CNMKDriveRouteInfo {
	

	  /**
	   * Starts as a new Dist, so getDist is non-null unless setDist(null) was called.
	   */
	  private Dist dist = new Dist();

	  private String chiRoadName;
	  

	  private String engRoadName;
	  

	  private String dir;
	  

	  private String action;
	  

	  /**
	   * A stored count only: addClist does not update it, so it can differ from getClist().size().
	   */
	  private int clistcnt;
	  

	  private ArrayList<GeoPoint> clist = new ArrayList<>();
	  
 /**
 * 方向
 */
	  private int dirFlag;	
	  
 /**
 * 驾驶行为标志
 */
	  private int actionFlag;
	  
 /**
 * 引导播报
 */
    private String mGuideContent;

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

	/**
	 * Returns the live list, so changes made through it change this step.
	 */
	public ArrayList<GeoPoint> getClist() {
		return clist;
	}
	
	public void addClist(GeoPoint pt){
		clist.add(pt);
	}

	public int getDirFlag() {
		return dirFlag;
	}

	public void setDirFlag(int dirFlag) {
		this.dirFlag = dirFlag;
	}

	public int getActionFlag() {
		return actionFlag;
	}

	public void setActionFlag(int actionFlag) {
		this.actionFlag = actionFlag;
	}

	public String getGuideContent() {
		return mGuideContent;
	}

	public void setGuideContent(String guideContent) {
		this.mGuideContent = guideContent;
	}

}
