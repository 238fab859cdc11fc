/*
 * Loads the city list and each city's route list from bundled XML assets, numbers every city and
 * route into one shared ID space, and keeps the results in static fields for the static getters.
 * praseCityList must run first: it fills cityList, routesArray and each city's per-type counts and
 * lists, and all the getters read these. Each route is sorted into one of three image-type groups.
 * Lookups by type index 0 to 3 read either those groups or the full route list.
 */
package com.vallavia.prase;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class InitialCityAndRoute {
	/**
	 * Lets getCityByID fall back to the parsed list when cityList is still null. Only
	 * praseCityList sets it.
	 */
	private static XmlController handler;
	/**
	 * Indexed by ID. Slot 0 and each city's own ID hold empty placeholder Routes, and the slots
	 * right after a city's ID hold its routes in order.
	 */
	public static Route[] routesArray;
	// 城市列表解析
	public static List<City> cityList;

	public String praseCityList(Context context) {
		InputStream is = null;
		try {
			AssetManager am = context.getResources().getAssets();
			is = am.open("city/citylist.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the asset could not be opened, cityList keeps whatever it held before.
		if (is != null) {
			try {
				handler = new XmlController();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser saxParser = spf.newSAXParser();
				saxParser.parse(is, handler);
				cityList = handler.getCityList();
			} catch (Exception e) {
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		// Each city takes one ID slot, followed by one slot per route
		int cityID = 1;
		// Worked example: cities with 2 and 3 routes get IDs 1 and 4, and their routes take IDs
		// 2-3 and 5-7.
		for (int i = 0; i < cityList.size(); i++) {
			cityList.get(i).setRouteList(
					praseRouteList(context, cityList.get(i).getCityCode()));
			cityList.get(i).setCityID(cityID);
			cityID += (cityList.get(i).getRouteList().size() + 1);
		}

		// routesArray
		int size = 1;
		// The size is 1 for slot 0, plus one slot per city, plus one per route. For the example
		// above that is 1 + 3 + 4 = 8, indices 0 to 7.
		for (int i = 0; i < cityList.size(); i++) {
			size = size + 1;
			size += cityList.get(i).getRouteList().size(); 
		}

		routesArray = new Route[size];
		routesArray[0] = new Route();
		
		for (int i = 0; i < cityList.size(); i++) {
			int curcityID = cityList.get(i).getCityID();
			
			routesArray[curcityID] = new Route();
			cityList.get(i).type0count = cityList.get(i).getRouteList().size();
			
			for(int j = 0; j < cityList.get(i).getRouteList().size(); j++) {
				Route route = cityList.get(i).getRouteList().get(j);
				routesArray[curcityID + j + 1] = route;
				// A route's ID equals its index in routesArray, which getRouteByID relies on.
				route.setId(curcityID + j + 1);
				
				
				// Whole-city and area maps both count as type 1, road maps as type 2 and transport
				// hubs as type 3. Any other image type joins only the full list.
				if("全市简图".equals(route.getImgtype())) {
					cityList.get(i).type1count++;
					cityList.get(i).getType1List().add(route);
				}
				if("区域简图".equals(route.getImgtype())) {
					cityList.get(i).type1count++;
					cityList.get(i).getType1List().add(route);
				}
				if("交通枢纽".equals(route.getImgtype())) {
					cityList.get(i).type3count++;
					cityList.get(i).getType3List().add(route);
				}
				if("道路简图".equals(route.getImgtype())) {
					cityList.get(i).type2count++;
					cityList.get(i).getType2List().add(route);
				}
			}
			
			// typeCount becomes the number of non-empty groups among types 1 to 3, so it ranges
			// from 0 to 3.
			if(cityList.get(i).type1count != 0)
				cityList.get(i).typeCount++;
			if(cityList.get(i).type2count != 0)
				cityList.get(i).typeCount++;
			if(cityList.get(i).type3count != 0)
				cityList.get(i).typeCount++;
		}
		return cityList.size() + "";
	}

	// 线路列表解析
	public List<Route> praseRouteList(Context context, String cityCode) {
		// Stays empty when the asset for the code is missing, or when parsing throws before the
		// handler's list is taken.
		List<Route> routeList = new ArrayList<Route>();
		InputStream is = null;
		try {
			AssetManager am = context.getResources().getAssets();
			is = am.open("city/" + cityCode + ".xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				RouteXMLController handler = new RouteXMLController();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser saxParser = spf.newSAXParser();
				saxParser.parse(is, handler);
				routeList = handler.getRouteList();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return routeList;
	}

	public static int getCityCount() {
		return cityList.size();
	}

	public static City getCityByID(int id) {
		City city = null;
		Log.v("time", "cityList------------------=" + cityList);
		if (cityList != null) {
			// A linear scan that keeps the last match. Returns null when no city has the ID.
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getCityID() == id) {
					city = cityList.get(i);
				}
			}
		} else {
			cityList = handler.getCityList();
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getCityID() == id) {
					city = cityList.get(i);
				}
			}
		}
		return city;
	}

	public static City getCityByCode(String code) {
		City city = null;
		for (int i = 0; i < cityList.size(); i++) {
			if (code.equals(cityList.get(i).getCityCode())) {
				city = cityList.get(i);
			}
		}
		return city;
	}

	public static int getRouteCountByCityID(int cityID) {
		// Assumes the ID belongs to a parsed city.
		City c = getCityByID(cityID);
		return c.getRouteList().size();
	}

	public static Route getRouteByCityIDAndIdx(int cityid, int routeidx) {
		City c = getCityByID(cityid);
		return c.getRouteList().get(routeidx);
	}
	
	public static Route getRouteByID(int routeid) {
		return routesArray[routeid];
	}
	
	/**
	 * Type 0 means all routes and types 1 to 3 mean the image-type groups. Any other index gives
	 * 0.
	 */
	public static int getRouteCountByTypeIdxAndCityID(int typeid, int cityid) {
		City c = getCityByID(cityid);
		if(typeid == 0)
			return c.type0count;
		else if(typeid == 1)
			return c.type1count;
		else if(typeid == 2)
			return c.type2count;
		else if(typeid == 3)
			return c.type3count;
		
		return 0;
	}
	
	public static int getRouteTypeCountByCityID(int cityid) {
		return getCityByID(cityid).typeCount;
	}
	
	public static String getRouteTypeNameByCityID(int cityid, int typeid) {
		// Returns the display label for type index 0 to 3, and an empty string for any other
		// index.
		if(typeid == 0)
			return "全部";
		else if(typeid == 1)
			return "区域";
		else if(typeid == 2)
			return "街道";
		else if(typeid == 3)
			return "火车站";
		return "";
	}
	
	/**
	 * Type 0 has no list here, so it yields null like any unknown type. The index must be below
	 * that group's count.
	 */
	public static Route getRouteByCityIDAndTypeAndIdx(int cityid, int typeid, int index) {
		if(typeid == 1)
			return getCityByID(cityid).getType1List().get(index);
		else if(typeid == 2)
			return getCityByID(cityid).getType2List().get(index);
		else if(typeid == 3)
			return getCityByID(cityid).getType3List().get(index);
		return null;
	}
}
