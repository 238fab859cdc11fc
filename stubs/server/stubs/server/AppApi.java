/*
 * Stand-in for the app's own services (GetXMLByHTTP and the screens that load server pages): tracks,
 * password mail, followed routes, traffic index rankings, real-time bus lines, Weibo pages, the
 * JSON GIS calls (key search, admin by point, drive/walk/bus routes) and the Baidu geocoder. Each
 * answer is computed from the request and the data set; formats are those the app's parsers read.
 */
package stubs.server;

import static stubs.server.StubServer.*;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class AppApi {
	static final double BUS_M_PER_MIN = 20000 / 60.0, WALK_M_PER_MIN = 5000 / 60.0;
	static final int HEADWAY_MIN = 6;

	/** Bus lines near lng/lat (radius shrinks with lev) as tracks "lonE6 latE6,dlon dlat,..." with a speed from their jam. */
	static String track(Req r) {
		double lon = r.d("lng", 0), lat = r.d("lat", 0), radius = 40000 / Math.pow(2, Math.max(0, r.i("lev", 11) - 10));
		JSONArray tracks = new JSONArray();
		for (Line l : lines) {
			if (l.reverse) continue;
			boolean near = false;
			for (double[] p : l.pt) near |= dist(lon, lat, p[0], p[1]) <= radius;
			if (!near) continue;
			StringBuilder ls = new StringBuilder();
			long px = 0, py = 0;
			for (double[] p : l.pt) {
				long x = Math.round(p[0] * 1e6), y = Math.round(p[1] * 1e6);
				ls.append(ls.length() == 0 ? "" : ",").append(x - px).append(' ').append(y - py);
				px = x;
				py = y;
			}
			double[] m = l.pt[l.pt.length / 2];
			tracks.add(o("linestring", ls.toString(), "speed", 80 / (1 << jam(m[0], m[1]))));
		}
		return o("tracks", tracks).toJSONString();
	}

	static String resetPassword(Req r) {
		boolean known = data.getJSONArray("users").contains(r.p("email").trim().toLowerCase());
		return o("code", known ? 0 : 1, "msg", known ? "重置邮件已发送" : "邮箱未注册").toJSONString();
	}

	/** POST stores the followed routes of this X-PID and type; GET gives them back as {"setting":[{"favroads":..}]}. */
	static String favroads(Req r) {
		String key = r.header("X-PID") + "/" + r.p("type");
		if (r.method.equals("POST")) {
			favroads.put(key, r.p("favroads"));
			return o("code", 0).toJSONString();
		}
		JSONArray setting = new JSONArray();
		if (favroads.containsKey(key)) setting.add(o("favroads", favroads.get(key)));
		return o("setting", setting).toJSONString();
	}

	static double index(JSONArray area) {
		return Math.round(area.getDoubleValue(1) * rush() * 10) / 10.0;
	}

	/** Index of each area of the city now, wrapped as data(...) (the app drops 5 leading and 1 trailing characters). */
	static String cityRanking(Req r) {
		JSONObject c = city(r.p("code"));
		JSONArray list = new JSONArray();
		if (c != null) for (Object a : data.getJSONObject("indexAreas").getJSONArray(c.getString("adcode")))
			list.add(o("area", ((JSONArray) a).getString(0), "index", f1(index((JSONArray) a))));
		return "data(" + o("trafficIndexList", list).toJSONString() + ")";
	}

	/** Cities (all, or those of cityCodes) ranked by the index of their 市区 area now. */
	static String countryRanking(Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : list("cities")) {
			if (!r.p("cityCodes").isEmpty() && !Arrays.asList(r.p("cityCodes").split(",")).contains(c.getString("adcode"))) continue;
			for (Object a : data.getJSONObject("indexAreas").getJSONArray(c.getString("adcode")))
				if (((JSONArray) a).getString(0).equals("市区")) l.add(o("city", c.getString("name") + "市区", "cIndex", index((JSONArray) a)));
		}
		l.sort(Comparator.comparingDouble((JSONObject j) -> -j.getDoubleValue("cIndex")));
		JSONArray out = new JSONArray();
		for (JSONObject j : l) out.add(o("ranking", String.valueOf(out.size() + 1), "city", j.getString("city"), "cIndex", f1(j.getDoubleValue("cIndex"))));
		return out.toJSONString();
	}

	/** Line names (both directions) starting with the typed text. */
	static String smartTip(Req r) {
		JSONArray names = new JSONArray();
		for (Line l : lines) if (!r.p("busline").isEmpty() && l.name.startsWith(r.p("busline"))) names.add(l.name);
		return names.isEmpty() ? "{}" : o("busline", names).toJSONString();
	}

	/** keyquery.json?searchtype=busline: lines of the city named key (or starting with it), site "station,lon,lat;...". */
	static String buslineQuery(Req r) {
		JSONArray res = new JSONArray();
		for (Line l : lines) {
			if (!l.adcode.equals(r.p("adcode")) || r.p("key").isEmpty() || !l.name.startsWith(r.p("key"))) continue;
			StringBuilder site = new StringBuilder();
			for (int i = 0; i < l.st.length; i++) site.append(i == 0 ? "" : ";").append(l.st[i]).append(',').append(f6(l.pt[i][0])).append(',').append(f6(l.pt[i][1]));
			res.add(o("name", l.name, "site", site.toString()));
		}
		return o("response", o("statusCode", 120000, "result", o("totalCount", res.size(), "keyresult", res))).toJSONString();
	}

	/** keyquery.json road/cross/poi search of a city, paged. */
	static String keyquery(Req r) {
		List<JSONObject> l = pois(r.p("adcode"), r.p("key"), r.p("searchtype"), "");
		JSONArray res = new JSONArray();
		for (JSONObject p : page(l, r.i("pageNumber", 1), r.i("pageCount", 10)))
			res.add(o("id", p.getString("id"), "name", p.getString("name"), "address", p.getString("addr"), "type", p.getString("type"),
					"adcode", p.getString("adcode"), "geom", o("type", "MultiPoint", "coordinates", p.getJSONArray("pts"))));
		return o("response", o("statusCode", 120000, "result", o("totalCount", l.size(), "pageNumber", r.i("pageNumber", 1), "keyresult", res))).toJSONString();
	}

	/** Buses of one line direction now (one every HEADWAY_MIN minutes from its first station), and the nearest one before stationid. */
	static String realBus(Req r) {
		Line l = line(r.p("lineid"));
		if (l == null) return o("status", "404", "message", "no such line").toJSONString();
		LocalTime now = LocalTime.now(CHINA);
		double t = now.toSecondOfDay() / 60.0, total = l.cum[l.cum.length - 1];
		int target = l.index(r.p("stationid"));
		JSONArray stations = new JSONArray(), buses = new JSONArray();
		StringBuilder linepoints = new StringBuilder();
		for (int i = 0; i < l.st.length; i++) {
			stations.add(o("name", l.st[i], "lon", f6(l.pt[i][0]), "lat", f6(l.pt[i][1])));
			linepoints.append(i == 0 ? "" : ";").append(f6(l.pt[i][0])).append(',').append(f6(l.pt[i][1]));
		}
		JSONObject nearest = null;
		for (int k = 0; ; k++) {
			double s = ((t % HEADWAY_MIN) + k * HEADWAY_MIN) * BUS_M_PER_MIN;
			if (s >= total) break;
			int i = 0;
			while (l.cum[i + 1] <= s) i++;
			double toNext = l.cum[i + 1] - s, f = (s - l.cum[i]) / (l.cum[i + 1] - l.cum[i]);
			boolean arriving = toNext < 150;
			buses.add(o("busid", l.base + "-" + k, "preStation", l.st[arriving ? i + 1 : i], "nextStation", l.st[i + 1],
					"travelstatus", arriving ? "1" : "2", "nextStationDist", String.valueOf(Math.round(toNext)),
					"nextStationArrTime", String.valueOf((int) Math.ceil(toNext / BUS_M_PER_MIN)),
					"lon", f6(l.pt[i][0] + (l.pt[i + 1][0] - l.pt[i][0]) * f), "lat", f6(l.pt[i][1] + (l.pt[i + 1][1] - l.pt[i][1]) * f)));
			if (target >= 0 && s <= l.cum[target]) { // buses come in rising s: the last one before the station is nearest
				double d = l.cum[target] - s;
				nearest = o("stationamount", String.valueOf(target - i), "stationdist", String.valueOf(Math.round(d)),
						"stationarrtime", String.valueOf((int) Math.ceil(d / BUS_M_PER_MIN)));
			}
		}
		JSONObject res = o("status", "200", "linename", l.name, "stationlist", stations, "buslist", buses);
		if (nearest != null) res.put("nearestbus", nearest);
		res.put("linepointlist", linepoints.toString());
		return res.toJSONString();
	}

	/** One page (3 posts) of the Weibo posts of the chosen provinces, cities and types, as HTML. */
	static String weibo(Req r) {
		List<String> prov = Arrays.asList(r.p("province").split(",")), cities = Arrays.asList(r.p("city").split(",")),
				types = Arrays.asList(r.p("type").split(","));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject w : list("weibo"))
			if ((prov.contains("all") || prov.contains(w.getString("province")))
					&& (cities.contains("all") || w.getString("city").isEmpty() || cities.contains(w.getString("city")))
					&& (types.contains("all") || types.contains(w.getString("type")))) l.add(w);
		int pageNo = Math.max(1, r.i("pageno", 1));
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>交通微博</title></head><body>");
		for (JSONObject w : page(l, pageNo, 3))
			sb.append("<div class=\"post\"><b>").append(esc(w.getString("user"))).append("</b> <span>").append(esc(w.getString("time")))
					.append("</span><p>").append(esc(w.getString("text"))).append("</p></div>");
		if (page(l, pageNo, 3).isEmpty()) sb.append("<p>没有更多微博</p>");
		return sb.append("<p class=\"page\">第").append(pageNo).append("页，共").append((l.size() + 2) / 3).append("页</p></body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Baidu geocoder: location=lat,lon (GCJ-02) -> the point, its address and the POIs within 3 km, BD-09. */
	static String geocoder(Req r) {
		String[] a = r.p("location").split(",");
		double[] c = {Double.parseDouble(a[1]), Double.parseDouble(a[0])}, b = bd(c[0], c[1]);
		List<JSONObject> l = pois("", "", "poi,cross", "");
		l.removeIf(p -> Gis.near(p, c) > 3000);
		l.sort(Comparator.comparingDouble(p -> Gis.near(p, c)));
		JSONObject city = cityAt(c[0], c[1]);
		JSONArray pois = new JSONArray();
		for (JSONObject p : l.subList(0, Math.min(10, l.size()))) {
			double[] q = bd(pt(p)[0], pt(p)[1]);
			pois.add(o("name", p.getString("name"), "addr", p.getString("addr"), "distance", String.valueOf(Math.round(Gis.near(p, c))),
					"point", o("x", f6(q[0]), "y", f6(q[1]))));
		}
		String address = !l.isEmpty() ? l.get(0).getString("addr") : city != null ? city.getString("province") : "";
		return o("status", 0, "result", o("location", o("lng", f6(b[0]), "lat", f6(b[1])), "formatted_address", address,
				"addressComponent", o("province", city == null ? "" : city.getString("province"), "city", city == null ? "" : city.getString("name") + "市"),
				"pois", pois)).toJSONString();
	}

	static String adminJson(Req r) {
		JSONObject c = cityAt(r.d("lon", 0), r.d("lat", 0));
		if (c == null) return o("response", o("statusCode", 120001, "result", o())).toJSONString();
		return o("response", o("statusCode", 120000, "result", o("adcode", c.getString("adcode"), "name", c.getString("name"),
				"province", c.getString("province")))).toJSONString();
	}

	/**
	 * routequery.json: one stand-in route per bit of costModel (15: four), in bit order: direct, round
	 * either corner, through the middle (the direct way where a variant adds nothing); shpflag=2085
	 * adds jamlist/linkshpidxlist.
	 */
	static String driveJson(Req r) {
		List<double[]> way = Gis.points(r.p("point"), true);
		boolean jams = r.p("shpflag").equals("2085");
		JSONArray routes = new JSONArray();
		for (int v = 0; v < 4; v++) {
			if ((r.i("costModel", 1) & (1 << v)) == 0) continue;
			List<double[]> w = Gis.variant(way, v);
			if (w == null) w = way;
			List<Gis.Leg> legs = Gis.route(w, true, false);
			JSONArray segs = new JSONArray();
			for (Gis.Leg g : legs) {
				JSONArray coords = new JSONArray();
				for (double[] p : g.pts) coords.add(new JSONArray(Arrays.asList(Double.valueOf(f6(p[0])), Double.valueOf(f6(p[1])))));
				JSONObject seg = o("roadName", g.road, "dir", g.dir, "action", g.action, "dist", f1(g.len),
						"clist", o("geometry", o("type", "LineString", "coordinates", coords)));
				if (jams) {
					seg.put("jamlist", Gis.jamCodes(g, "0 00 0"));
					seg.put("linkshpidxlist", Gis.join(g.idx));
				}
				segs.add(seg);
			}
			routes.add(o("envelope", Gis.envelope(legs), "distsum", o("dist", f1(Gis.sum(legs, false) / 1000), "unit", "km"),
					"duration", o("duration", String.valueOf(Math.round(Gis.sum(legs, true))), "unit", "min"), "segmt", segs));
		}
		return o("response", o("statusCode", 120000, "result", o("routeInfo", routes))).toJSONString();
	}

	/** walkquery.json?coordsequence=x1,y1,x2,y2: the two points joined, at 5 km/h. */
	static String walkJson(Req r) {
		List<Gis.Leg> legs = Gis.route(Gis.points(r.p("coordsequence"), false), false, false);
		JSONArray segs = new JSONArray();
		for (Gis.Leg g : legs) segs.add(o("roadName", g.road, "dist", f1(g.len), "clist", Gis.flat(g.pts)));
		JSONObject route = o("envelope", Gis.envelope(legs), "distsumInfo", o("distsumInfo", f1(Gis.sum(legs, false) / 1000), "unit", "km"),
				"duration", o("duration", String.valueOf(Math.round(Gis.sum(legs, true))), "unit", "min"), "segmt", segs);
		return o("response", o("statusCode", 120000, "result", o("routeInfo", new JSONArray(Arrays.<Object>asList(route))))).toJSONString();
	}

	/**
	 * bustransferquery.json: for each line direction of the city, board at the station nearest the
	 * start and alight at the one nearest the end (further along); plans that walk less than 3 km and
	 * less than the whole way, by time (strategy 2: by walking). None: one walking plan without a line.
	 * Coordinates are degrees x 460800.
	 */
	static String busTransfer(Req r) {
		double[] s = {r.d("spx", 0) / U, r.d("spy", 0) / U}, e = {r.d("epx", 0) / U, r.d("epy", 0) / U};
		double direct = dist(s[0], s[1], e[0], e[1]);
		List<JSONObject> plans = new ArrayList<JSONObject>();
		for (Line l : lines) {
			if (!l.adcode.equals(r.p("acode"))) continue;
			int bi = -1, ai = -1;
			double best = Double.MAX_VALUE;
			for (int i = 0; i < l.st.length; i++) for (int j = i + 1; j < l.st.length; j++) {
				double w = dist(s[0], s[1], l.pt[i][0], l.pt[i][1]) + dist(l.pt[j][0], l.pt[j][1], e[0], e[1]);
				if (w < best) { best = w; bi = i; ai = j; }
			}
			if (bi < 0 || best >= Math.min(direct, 3000)) continue;
			double ride = l.cum[ai] - l.cum[bi], min = best / WALK_M_PER_MIN + ride / BUS_M_PER_MIN + (ai - bi);
			List<double[]> mid = new ArrayList<double[]>(Arrays.asList(l.pt).subList(bi + 1, ai));
			JSONObject leg = o("lineName", l.name, "startStation", l.st[bi], "endStation", l.st[ai], "stationNum", ai - bi,
					"dist", f1(ride / 1000), "walkLine", Gis.flat(Arrays.asList(s, l.pt[bi])),
					"spx", u(l.pt[bi][0]), "spy", u(l.pt[bi][1]), "epx", u(l.pt[ai][0]), "epy", u(l.pt[ai][1]), "clist", Gis.flat(mid));
			plans.add(o("lineName", l.base, "time", String.valueOf(Math.round(min)), "walkDis", f1(best / 1000), "dist", f1((best + ride) / 1000),
					"lineInfo", new JSONArray(Arrays.<Object>asList(leg)), "toDistLine", Gis.flat(Arrays.asList(l.pt[ai], e))));
		}
		plans.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue(r.i("strategy", 0) == 2 ? "walkDis" : "time")));
		if (plans.isEmpty()) plans.add(o("time", String.valueOf(Math.round(direct / WALK_M_PER_MIN)), "walkDis", f1(direct / 1000),
				"dist", f1(direct / 1000), "lineInfo", new JSONArray(), "toDistLine", Gis.flat(Arrays.asList(s, e))));
		return o("response", o("statusCode", 120000, "result", o("strategy", r.i("strategy", 0), "routes", plans))).toJSONString();
	}
}
