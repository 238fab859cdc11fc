/*
 * Carries one reported track, made of its encoded coordinate string and its average speed, ready
 * for JSON serialization.
 */
package com.vallavia;

/**
 * 一条分享轨迹：linestring为"经度 纬度,经度差 纬度差,..."（E6整数），speed为速度(km/h)
 */
public class Track {
	private String linestring;
	private int speed;

	public String getLinestring() {
		return linestring;
	}

	public void setLinestring(String linestring) {
		this.linestring = linestring;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}
}
