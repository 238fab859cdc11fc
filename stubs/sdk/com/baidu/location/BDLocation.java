// Stand-in for the Baidu location SDK's BDLocation: one fix. Without a fix latitude and longitude
// stay Double.MIN_VALUE and the type is TypeCriteriaException, as the SDK reports it.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;

	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	double altitude;
	float speed;
	float radius;
	int locType = TypeCriteriaException;
	String time;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	/** km/h. */
	public float getSpeed() {
		return speed;
	}

	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	/** City name such as "北京市" (address type "all"); null when unknown. */
	public String getCity() {
		return city;
	}
}
