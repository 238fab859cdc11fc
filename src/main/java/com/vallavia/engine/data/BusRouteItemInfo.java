/*
 * Holds one step of a transit route: its type, two labels, a count text and the points to draw.
 * praseWalkLine and praseBus fill the points from comma-separated coordinate strings, dividing
 * each value by CNMKCommon.DEGREE2UNIT. setPoints stores a single point, and switchColor picks the
 * draw colour from the type.
 */
package com.vallavia.engine.data;

import android.graphics.Color;

import vallavia.cenmapsdk.android.GeoPoint;

import com.alibaba.fastjson.JSONObject;
import vallavia.cenmapsdk.android.CNMKCommon;

/**<p>公交换乘详情每一项</p>
 */
public class BusRouteItemInfo {
    public enum ItemEnum{
    	START,END,WALK,BUS,NO;
    };
	//起点、终点、步行、公交
    private ItemEnum routeType;
    //公交名称或步行
    private String text1;
    //下车站
    private String text2;
    //公里数/站数
    private String main;
    //路线
    private GeoPoint[] points;
	/**
	 * 转换颜色
	 * @return
	 */
	public int switchColor() {
		int reult = Color.BLUE;
		// A null routeType throws NullPointerException here; NO falls to default and stays blue.
		switch(routeType) {
		case BUS:
			reult = Color.BLUE;
			break;
		case WALK:
			reult = Color.rgb(255, 102, 0);
			break;
		case START:
			reult = Color.BLUE;
			break;
		case END:
			reult = Color.RED;
			break;
		default:
			break;
		}
		return reult;
	}
	public ItemEnum getRouteType() {
		return routeType;
	}
	public void setRouteType(ItemEnum routeType) {
		this.routeType = routeType;
	}
	public String getText1() {
		return text1;
	}
	public void setText1(String text1) {
		this.text1 = text1;
	}
	public String getText2() {
		return text2;
	}
	public void setText2(String text2) {
		this.text2 = text2;
	}
	public String getMain() {
		return main;
	}
	public void setTextMain(String main) {
		this.main = main;
	}
	/**
	 * 解析步行路线
	 * @param walkLine
	 */
	public void praseWalkLine(String walkLine) {
		// A null walkLine leaves points as they were.
		if (walkLine != null) {
			String[] lonlat = walkLine.split(",");
			// Values alternate lon, lat, and an odd trailing value is dropped; e.g.
			// "1000,2000,3000" gives one point. Note that GeoPoint takes latitude first.
			int pts_size = lonlat.length / 2;
			points = new GeoPoint[pts_size];
			for (int j = 0; j < pts_size; j++) {
				double lon = Double.parseDouble(lonlat[j * 2])
						/ CNMKCommon.DEGREE2UNIT;
				double lat = Double
						.parseDouble(lonlat[j * 2 + 1]) / CNMKCommon.DEGREE2UNIT;
				GeoPoint point = new GeoPoint(lat, lon);
				points[j] = point;
			}
		}
	}
	/**
	 * 解析公交路线
	 * @param lineOne
	 */
	public void praseBus(JSONObject lineOne) {
		// fastjson getString returns null for a missing key, and parseDouble then throws, so spx,
		// spy, epx and epy must all be present and numeric.
		double bus_start_lon_double = Double.parseDouble(lineOne
				.getString("spx")) / CNMKCommon.DEGREE2UNIT;
		double bus_start_lat_double = Double.parseDouble(lineOne
				.getString("spy")) / CNMKCommon.DEGREE2UNIT;
		GeoPoint bus_point_start = new GeoPoint(bus_start_lat_double,
				bus_start_lon_double);
		double bus_end_lon_double = Double.parseDouble(lineOne
				.getString("epx")) / CNMKCommon.DEGREE2UNIT;
		double bus_end_lat_double = Double
				.parseDouble(lineOne.getString("epy")) / CNMKCommon.DEGREE2UNIT;
		GeoPoint bus_point_end = new GeoPoint(bus_end_lat_double,
				bus_end_lon_double);
		// 公交点集
		String clist = lineOne.getString("clist");
		if (clist != null) {
			String[] lonlat = clist.split(",");
			int pts_size = lonlat.length / 2;
			// Two extra slots frame the clist points with the start and end points; e.g. "1,2,3,4"
			// yields four points in all.
			points = new GeoPoint[pts_size + 2];
			points[0] = bus_point_start;
			for (int j = 0; j < pts_size; j++) {
				double lon = Double.parseDouble(lonlat[j * 2])
						/ CNMKCommon.DEGREE2UNIT;
				double lat = Double
						.parseDouble(lonlat[j * 2 + 1]) / CNMKCommon.DEGREE2UNIT;
				GeoPoint point = new GeoPoint(lat, lon);
				points[j + 1] = point;
			}
			points[pts_size + 1] = bus_point_end;
		} else {
			points = new GeoPoint[] { bus_point_start, bus_point_end };
		}
	}
	public GeoPoint[] getPoints() {
		return points;
	}
	public void setPoints(GeoPoint point) {
		// Replaces any parsed line with a one-point array.
		points = new GeoPoint[1];
		this.points[0] = point;
	}
}
