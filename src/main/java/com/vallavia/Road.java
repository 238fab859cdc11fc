/*
 * Plain data holder for one followed route, pairing the diagram and city identifiers with their
 * display names through getters and setters; it has no logic or validation.
 */
package com.vallavia;

/**
 * 关注的路线：road为简图id，city为城市code
 */
public class Road {
	private String road;
	private String city;
	private String road_name;
	private String city_name;

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRoad_name() {
		return road_name;
	}

	public void setRoad_name(String road_name) {
		this.road_name = road_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
