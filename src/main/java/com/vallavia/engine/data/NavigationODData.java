/*
 * Bean for the origin and destination of a route plan, with each endpoint's place name and
 * coordinates kept as text. It has no logic.
 */
package com.vallavia.engine.data;

/**
 * 路线规划的起点(O)和终点(D)：名称和经纬度（度，字符串）
 */
public class NavigationODData {
	private String O_poi_name;
	/**
	 * The coordinates are stored as strings, so no numeric parsing or range check happens in this
	 * class.
	 */
	private String O_lon;
	private String O_lat;
	private String D_poi_name;
	private String D_lon;
	private String D_lat;

	public String getO_poi_name() {
		return O_poi_name;
	}

	public void setO_poi_name(String o_poi_name) {
		O_poi_name = o_poi_name;
	}

	public String getO_lon() {
		return O_lon;
	}

	public void setO_lon(String o_lon) {
		O_lon = o_lon;
	}

	public String getO_lat() {
		return O_lat;
	}

	public void setO_lat(String o_lat) {
		O_lat = o_lat;
	}

	public String getD_poi_name() {
		return D_poi_name;
	}

	public void setD_poi_name(String d_poi_name) {
		D_poi_name = d_poi_name;
	}

	public String getD_lon() {
		return D_lon;
	}

	public void setD_lon(String d_lon) {
		D_lon = d_lon;
	}

	public String getD_lat() {
		return D_lat;
	}

	public void setD_lat(String d_lat) {
		D_lat = d_lat;
	}
}
