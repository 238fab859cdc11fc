/*
 * Holds one shared result JSON string in a lazily created instance; setJson returns that instance
 * so a set can chain into other calls.
 */
package com.vallavia.engine.data;

public class RouteResultJson {
	private static RouteResultJson routeResultJson ;
	private String resultJson;
	public String getJson() {
		return resultJson;
	}
	
	public RouteResultJson setJson(String name) {
		resultJson = name;
		return this;
	}
	
	private RouteResultJson() {}
	
	public static RouteResultJson getInstance() {
		if(routeResultJson == null) {
			routeResultJson = new RouteResultJson();
		}
		return routeResultJson;
	}
}
