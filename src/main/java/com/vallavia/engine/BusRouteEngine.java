/*
 * Turns a bus transfer query response into route plans and draws their legs as map polylines.
 * Callers first set the shared start and end points and names on the singleton, and each parsed
 * plan reads them. parse builds every plan as a START item, then an optional walk and a BUS item
 * for each lineInfo entry, then an optional final walk and an END item. Walk items come from
 * walkItem, and their lengths are summed by length into the plan's walking distance. draw renders
 * any item that has at least two points.
 */
package com.vallavia.engine;

import android.graphics.Paint;
import android.location.Location;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.engine.data.BusRouteItemInfo;
import com.vallavia.engine.data.BusRouteLineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘方案的解析和绘制。换乘查询返回：
 * <pre>
 * {"response":{"statusCode":120000,"result":{"routes":[
 *   {"time":"35",                      预计用时(分钟)
 *    "lineInfo":[{"lineName":"1路","startStation":"上车站","endStation":"下车站","stationNum":3,
 *                 "walkLine":"x,y,...",  到上车站的步行线(可无)
 *                 "spx":..,"spy":..,"epx":..,"epy":..,"clist":"x,y,..."}, ...],
 *    "toDistLine":"x,y,..."}, ...]}}}   下车后到终点的步行线(可无)
 * </pre>
 * 坐标均为 度×460800。
 */
public class BusRouteEngine {
	/**
	 * Created eagerly and shared, so the endpoints set by one caller stay in place for every later
	 * parse until they are set again.
	 */
	private static BusRouteEngine instance = new BusRouteEngine();

	private GeoPoint startPoint;
	private GeoPoint endPoint;
	private String startName = "";
	private String endName = "";

	private BusRouteEngine() {
	}

	public static BusRouteEngine getInstance() {
		return instance;
	}

	public void setStartPoint(GeoPoint startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(GeoPoint endPoint) {
		this.endPoint = endPoint;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	/**
	 * 解析换乘结果，每个方案依次为起点、步行、公交……步行、终点。结果无效时返回空列表
	 */
	public List<BusRouteLineInfo> parse(String json) {
		// Every early return hands back this empty list, never null, so callers can iterate it
		// without checks.
		List<BusRouteLineInfo> lines = new ArrayList<BusRouteLineInfo>();
		JSONArray routes;
		try {
			JSONObject response = JSON.parseObject(json).getJSONObject("response");
			// Any status code other than 120000 is treated as no result.
			if (response.getIntValue("statusCode") != 120000) {
				return lines;
			}
			routes = response.getJSONObject("result").getJSONArray("routes");
		} catch (Exception e) {
			return lines;
		}
		if (routes == null) {
			return lines;
		}
		for (int i = 0; i < routes.size(); i++) {
			JSONObject route = routes.getJSONObject(i);
			BusRouteLineInfo line = new BusRouteLineInfo();
			List<BusRouteItemInfo> items = line.getRouteLineList();
			float walkMeters = 0;
			String lineName = null;

			BusRouteItemInfo start = new BusRouteItemInfo();
			start.setRouteType(BusRouteItemInfo.ItemEnum.START);
			start.setText1(startName);
			start.setTextMain("从" + startName + "出发");
			start.setPoints(startPoint);
			items.add(start);

			JSONArray lineInfo = route.getJSONArray("lineInfo");
			// A route without lineInfo still produces a plan holding only START, the optional
			// final walk and END.
			for (int j = 0; lineInfo != null && j < lineInfo.size(); j++) {
				JSONObject one = lineInfo.getJSONObject(j);
				String busName = one.getString("lineName");
				String onStation = one.getString("startStation");
				String offStation = one.getString("endStation");

				BusRouteItemInfo walk = walkItem(one.getString("walkLine"), onStation);
				if (walk != null) {
					walkMeters += length(walk.getPoints());
					items.add(walk);
				}

				BusRouteItemInfo bus = new BusRouteItemInfo();
				bus.setRouteType(BusRouteItemInfo.ItemEnum.BUS);
				bus.praseBus(one);
				bus.setText1(busName);
				bus.setText2(offStation);
				bus.setTextMain("在" + onStation + "乘坐" + busName + "，经过" + one.getIntValue("stationNum")
						+ "站，在" + offStation + "下车");
				items.add(bus);
				// Bus names are chained in order, so "1路" then "2路" gives "1路→2路". The name stays
				// null when a plan has no bus legs.
				lineName = (lineName == null) ? busName : lineName + "→" + busName;
			}

			BusRouteItemInfo lastWalk = walkItem(route.getString("toDistLine"), endName);
			if (lastWalk != null) {
				walkMeters += length(lastWalk.getPoints());
				items.add(lastWalk);
			}

			BusRouteItemInfo end = new BusRouteItemInfo();
			end.setRouteType(BusRouteItemInfo.ItemEnum.END);
			end.setText1(endName);
			end.setTextMain("到达" + endName);
			end.setPoints(endPoint);
			items.add(end);

			line.setLineName(lineName);
			// For example, walks of 400 m and 850 m give 1250 / 1000 = 1.25 km.
			line.setWalkDis(walkMeters / 1000f);
			line.setTime(route.getString("time"));
			lines.add(line);
		}
		return lines;
	}

	/**
	 * 把一段线路画成折线，少于两个点时返回null
	 */
	public CNMKOverlayPolyline draw(BusRouteItemInfo item, int width, int color) {
		GeoPoint[] points = item.getPoints();
		// Callers must handle null here, because items with fewer than two points cannot form a
		// line.
		if (points == null || points.length < 2) {
			return null;
		}
		CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
		polyline.setData(points);
		// Each polyline gets its own Paint, so the width and colour apply to this leg only.
		Paint paint = new Paint();
		paint.setStrokeWidth(width);
		paint.setAntiAlias(true);
		paint.setColor(color);
		polyline.setPaint(paint);
		return polyline;
	}

	/** 步行到target的一段，没有步行线时返回null */
	private BusRouteItemInfo walkItem(String walkLine, String target) {
		// Returns null when the walk text fails ValueUtil.isStringValid, so a leg without a walk
		// line adds no item.
		if (!ValueUtil.isStringValid(walkLine)) {
			return null;
		}
		BusRouteItemInfo walk = new BusRouteItemInfo();
		walk.setRouteType(BusRouteItemInfo.ItemEnum.WALK);
		walk.praseWalkLine(walkLine);
		// A walk line that parses to fewer than two points has no length and is dropped rather
		// than shown as a zero-metre walk.
		if (walk.getPoints().length < 2) {
			return null;
		}
		float meters = length(walk.getPoints());
		// Distances under 1000 m are shown as whole metres (850.6 becomes "850米"); longer ones are
		// shown in kilometres with one decimal (1534 becomes "1.5公里").
		String dist = meters < 1000 ? (int) meters + "米" : String.format("%.1f公里", meters / 1000);
		walk.setText1("步行");
		walk.setText2(target);
		walk.setTextMain("步行" + dist + "到达" + target);
		return walk;
	}

	/** 折线长度(米) */
	private static float length(GeoPoint[] points) {
		float sum = 0;
		float[] result = new float[1];
		// Adds the distance between each pair of consecutive points. An array with zero or one
		// point gives 0.
		for (int i = 1; i < points.length; i++) {
			Location.distanceBetween(points[i - 1].getLatitudeD(), points[i - 1].getLongitudeD(),
					points[i].getLatitudeD(), points[i].getLongitudeD(), result);
			sum += result[0];
		}
		return sum;
	}
}
