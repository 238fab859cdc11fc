/*
 * Mutable model of one city and its route diagrams, filled in stages. XmlController sets the code,
 * name and diagram id, and the route list and per-type lists are filled later through the getters.
 */
package com.vallavia.prase;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其简图路线，来自assets/city/citylist.xml的一个city元素和该城市的路线文件
 */
public class City {
	private int cityID;
	private String cityName;
	private String cityCode;
	/** 全市简图的图片id */
	private String simpleMap;
	/**
	 * Starts empty and is replaced through setRouteList. The three type lists have no setters, so
	 * they can only be filled in place through their getters.
	 */
	private List<Route> routeList = new ArrayList<Route>();
	/** 区域（全市简图、区域简图）、街道（道路简图）、火车站（交通枢纽） */
	private List<Route> type1List = new ArrayList<Route>();
	private List<Route> type2List = new ArrayList<Route>();
	private List<Route> type3List = new ArrayList<Route>();
	/**
	 * Public counters with no logic here; nothing in this class keeps them in line with the list
	 * sizes.
	 */
	public int type0count;
	public int type1count;
	public int type2count;
	public int type3count;
	/** 有路线的类型个数(0-3) */
	public int typeCount;

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getSimpleMap() {
		return simpleMap;
	}

	public void setSimpleMap(String simpleMap) {
		this.simpleMap = simpleMap;
	}

	public List<Route> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<Route> routeList) {
		this.routeList = routeList;
	}

	public List<Route> getType1List() {
		return type1List;
	}

	public List<Route> getType2List() {
		return type2List;
	}

	public List<Route> getType3List() {
		return type3List;
	}
}
