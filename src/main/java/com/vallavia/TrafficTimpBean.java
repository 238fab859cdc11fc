package com.vallavia;

/**
 * Pairs a timep string with a city id. Both are null until set.
 */
public class TrafficTimpBean {
	private String timep;
	private String cityid;
	public String getTimep() {
		return timep;
	}
	public void setTimep(String timep) {
		this.timep = timep;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
}
