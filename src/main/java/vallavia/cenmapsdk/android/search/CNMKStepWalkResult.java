/*
 * Walking route result: a list of CNMKStepWalk routes plus a status code and response id, all
 * strings or references stored as given.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

public class CNMKStepWalkResult {

	/**
	 * No initializer. getRouteCount and getRoute throw NullPointerException until setRoutes has
	 * supplied a list.
	 */
	private ArrayList<CNMKStepWalk> mRoutes;
	private String mStatusCode;
    private String mResponseID;
	
	public String getStatusCode() {
		return mStatusCode;
	}
	public void setStatusCode(String statusCode) {
		this.mStatusCode = statusCode;
	}
	

	public String getResponseID() {
		return mResponseID;
	}
	public void setResponseID(String a_sResponseID) {
		this.mResponseID = a_sResponseID;
	}
	
	public ArrayList<CNMKStepWalk> getRoutes() {
		return mRoutes;
	}
	public int getRouteCount(){
		return mRoutes.size();
	}
	public void setRoutes(ArrayList<CNMKStepWalk> Routes) {
		this.mRoutes = Routes;  
	}
	
	/**
	 * Valid indexes are 0..getRouteCount()-1; anything else throws IndexOutOfBoundsException.
	 */
	public CNMKStepWalk getRoute(int index) {
		return mRoutes.get(index);
	}

}
