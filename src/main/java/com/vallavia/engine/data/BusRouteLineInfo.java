/*
 * One transfer option: its steps, walking distance and time, with getters that fill in defaults on
 * first read and keep them.
 */
package com.vallavia.engine.data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**<p>公交换乘路线信息，包含公交和步行详细信息
 */
public class BusRouteLineInfo {
	
	private String lineName;
    private List<BusRouteItemInfo> routeLineList;
    private float walkDis;
    private String time;
    private String lineInfo;
    
    public String getLineName() {
    	if(lineName == null) {
    		this.lineName = "步行至终点";
    	}
		return lineName;
	}
    public String getLineInfo() {
    	// Built once and cached, so later setWalkDis or setTime calls do not change it; a walkDis
    	// of 2.36 formats as 2.4.
    	if(lineInfo == null) {
    		DecimalFormat df = new DecimalFormat();
			String style = "0.0";//定义要显示的数字的格式  
			df.applyPattern(style);
    		this.lineInfo = "步行"+df.format(walkDis)+"公里,预计"+this.time+"分钟";
    	}
		return lineInfo;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public float getWalkDis() {
		return walkDis;
	}
	public void setWalkDis(float walkDis) {
		this.walkDis = walkDis;
	}
	public List<BusRouteItemInfo> getRouteLineList() {
		if(routeLineList == null) {
			// Callers add steps to the returned list, which this object keeps.
			routeLineList = new ArrayList<BusRouteItemInfo>();
		}
		return routeLineList;
	}
}
