package com.vallavia;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * A position with a time. The distance from the previous point stays 0.0 until it is set.
 */
public class TrackPoint{
	private GeoPoint p;
	private long time;
	private double disFromLastPoint;
	public GeoPoint getP() {
		return p;
	}
	public void setP(GeoPoint p) {
		this.p = p;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public double getDisFromLastPoint() {
		return disFromLastPoint;
	}
	public void setDisFromLastPoint(double disFromLastPoint) {
		this.disFromLastPoint = disFromLastPoint;
	}
	public TrackPoint(GeoPoint p, long time){
		this.p=p;
		this.time=time;	
	}
}
