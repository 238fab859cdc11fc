package com.vallavia.engine.data;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.CNMKCommon;

/**
 * 结果点集实体类<br>
 * RectAndCenterPoint.java <br>
 */

public class RectAndCenterPoint {
	/**
	 * 经度<br>
	 */
	private double lon;
	/**
	 * 维度<br>
	 */
	private double lat;
	/**
	 * 地图缩放级别<br>
	 */
	private int scale;

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * 取矩形中心点 <br>
	 * 功能简述：矩形中心点 <br>
	 *
	 * @param minLon 最小的经度
	 * @param maxLon 最大的经度
	 * @param minLat 最小的维度
	 * @param maxLat 最大的维度
	 * @return GeoPoint 中心点
	 */

	public GeoPoint centerPoint(String minLon, String maxLon, String minLat, String maxLat) {
		//求经度中心点
		double lonCenter = (Double.parseDouble(maxLon) / CNMKCommon.DEGREE2UNIT + Double.parseDouble(minLon) / CNMKCommon.DEGREE2UNIT) / 2;
		//求纬度中心点
		double latCenter = (Double.parseDouble(maxLat) / CNMKCommon.DEGREE2UNIT + Double.parseDouble(minLat) / CNMKCommon.DEGREE2UNIT) / 2;
		//返回中心点
		final GeoPoint point = new GeoPoint(latCenter, lonCenter);
		return point;
	}

	/**
	 * 取矩形中心点 <br>
	 * 功能简述：矩形中心点 <br>
	 *
	 * @param minLon 最小的经度
	 * @param maxLon 最大的经度
	 * @param minLat 最小的维度
	 * @param maxLat 最大的维度
	 * @return GeoPoint 中心点
	 */

	public GeoPoint centerPoint(double minLon, double maxLon, double minLat, double maxLat) {
		//求经度中心点
		final double lonCenter = (minLon + maxLon) / 2;
		//求纬度中心点
		final double latCenter = (minLat + maxLat) / 2;
		//返回中心点
		final GeoPoint point = new GeoPoint(latCenter, lonCenter);
		return point;
	}

	/**
	 * 纬度差的缩放因子 <br>
	 * 功能简述：纬度差的缩放因子 lat为角度值 <br>
	 *
	 * @param minLat 最小的维度
	 * @param maxLat 最大的维度
	 * @return int 纬度的级别
	 */

	public int latSub(double minLat, double maxLat) {
		if (minLat > maxLat) return -1;
		//纬度级别
		return getLatScale(maxLat, minLat);
	}

	/**
	 * 纬度差的缩放因子 <br>
	 * 功能简述：纬度差的缩放因子 lat为大整数值代表角度 <br>
	 *
	 * @param minLat 最小的维度
	 * @param maxLat 最大的维度
	 * @return int 纬度的级别
	 */

	public int latSub(String minLat, String maxLat) {
		//计算维度 最大维度
		final double dMaxLat = Double.parseDouble(maxLat) / CNMKCommon.DEGREE2UNIT;
		//计算维度 最小维度
		final double dMinLat = Double.parseDouble(minLat) / CNMKCommon.DEGREE2UNIT;
		if (dMinLat > dMaxLat) return -1;
		return getLatScale(dMaxLat, dMinLat);
	}

	/**
	 * 计算纬度缩放
	 * @param dMaxLat	最大纬度
	 * @param dMinLat	最小纬度
	 * @return int 纬度级别
	 */
	private int getLatScale(double dMaxLat, double dMinLat) {
		int latScale = 15;
		//纬度差
		final double latSub = dMaxLat - dMinLat;
		if (latSub > 70.89169100000001) {
			latScale = 3;
		} else if (latSub > 36.155574 && latSub < 70.89169100000001) {
			latScale = 4;
		} else if (latSub > 18.141452 && latSub < 36.155574) {
			latScale = 5;
		} else if (latSub > 9.078516 && latSub < 18.141452) {
			latScale = 6;
		} else if (latSub > 4.5404160000000005 && latSub < 9.078516) {
			latScale = 7;
		} else if (latSub > 2.2704069999999987 && latSub < 4.5404160000000005) {
			latScale = 8;
		} else if (latSub > 1.1352589999999978 && latSub < 2.2704069999999987) {
			latScale = 9;
		} else if (latSub > 0.5676380000000023 && latSub < 1.1352589999999978) {
			latScale = 10;
		} else if (latSub > 0.2838220000000007 && latSub < 0.5676380000000023) {
			latScale = 11;
		} else if (latSub > 0.14191199999999782 && latSub < 0.2838220000000007) {
			latScale = 12;
		} else if (latSub > 0.07095600000000246 && latSub < 0.14191199999999782) {
			latScale = 13;
		} else if (latSub > 0.03547799999999768 && latSub < 0.07095600000000246) {
			latScale = 14;
		} else if (latSub > 0.01773899999999884 && latSub < 0.03547799999999768) {
			latScale = 15;
		} else if (latSub > 0.00887000000000171 && latSub < 0.01773899999999884) {
			latScale = 16;
		} else if (latSub < 0.00887000000000171) {
			latScale = 17;
		}
		return latScale;
	}

	/**
	 * 经度差的缩放因子 <br>
	 * 功能简述：经度差的缩放因子 lon为角度值 <br>
	 *
	 * @param minLon 最小的经度
	 * @param maxLon 最大的经度
	 * @return int 经度的级别
	 */
	public int lonSub(double minLon, double maxLon) {
		if (minLon > maxLon) return -1;
		return getLonScale(maxLon, minLon);
	}

	/**
	 * 经度差的缩放因子 <br>
	 * 功能简述：经度差的缩放因子 lon为大整数值代表角度 <br>
	 *
	 * @param minLon 最小的经度
	 * @param maxLon 最大的经度
	 * @return int 经度的级别
	 */

	public int lonSub(String minLon, String maxLon) {
		//计算经度 最大经度
		final double dMaxLon = Double.parseDouble(maxLon) / CNMKCommon.DEGREE2UNIT;
		//计算经度 最小经度
		final double dMinLon = Double.parseDouble(minLon) / CNMKCommon.DEGREE2UNIT;
		if (dMinLon > dMaxLon) return -1;
		return getLonScale(dMaxLon, dMinLon);
	}

	/**
	 * 计算经度缩放级别
	 * @param dMaxLon	最大经度
	 * @param dMinLon	最小经度
	 * @return int 经度级别
	 */
	private int getLonScale(double dMaxLon, double dMinLon) {
		int lonScale = 15;
		//经度差
		final double lonSub = dMaxLon - dMinLon;

		if (lonSub > 63.19335600000001) {
			lonScale = 3;
		} else if (lonSub > 31.59667800000001 && lonSub < 63.19335600000001) {
			lonScale = 4;
		} else if (lonSub > 15.798338999999984 && lonSub < 31.59667800000001) {
			lonScale = 5;
		} else if (lonSub > 7.8991690000000006 && lonSub < 15.798338999999984) {
			lonScale = 6;
		} else if (lonSub > 3.9495840000000015 && lonSub < 7.8991690000000006) {
			lonScale = 7;
		} else if (lonSub > 1.9747919999999937 && lonSub < 3.9495840000000015) {
			lonScale = 8;
		} else if (lonSub > 0.9873960000000039 && lonSub < 1.9747919999999937) {
			lonScale = 9;
		} else if (lonSub > 0.49369900000000655 && lonSub < 0.9873960000000039) {
			lonScale = 10;
		} else if (lonSub > 0.24684899999999743 && lonSub < 0.49369900000000655) {
			lonScale = 11;
		} else if (lonSub > 0.12342499999999745 && lonSub < 0.24684899999999743) {
			lonScale = 12;
		} else if (lonSub > 0.06171199999999999 && lonSub < 0.12342499999999745) {
			lonScale = 13;
		} else if (lonSub > 0.030855999999999995 && lonSub < 0.06171199999999999) {
			lonScale = 14;
		} else if (lonSub > 0.015427999999999997 && lonSub < 0.030855999999999995) {
			lonScale = 15;
		} else if (lonSub > 0.007713999999992893 && lonSub < 0.015427999999999997) {
			lonScale = 16;
		} else if (lonSub < 0.007713999999992893) {
			lonScale = 17;
		}
		return lonScale;
	}
}
