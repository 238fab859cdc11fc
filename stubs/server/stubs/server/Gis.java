/*
 * Stand-in for the GIS services behind the map SDK and the app (port 80): POI/admin/geocoding
 * searches answered as the SDK's compact XML (control/*Msg.java parse it element by element), the
 * route stand-ins (points joined, distance, time and jams computed from them) in XML and JSON, the
 * Baidu place search, and the map tiles (one-colour base PNG, transparent overlays).
 */
package stubs.server;

import static stubs.server.StubServer.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Answers the GIS requests from StubServer's shared data set: answer() maps each service path to a
 * builder that filters the cities, POIs and roads and writes the XML reply by hand through x() and
 * coord(), while the JSON calls go to AppApi. Routes all come from route(), which joins each pair
 * of way points with one leg, names it after the nearest road POI within 1500 m of its middle, and
 * times every five-point link from the jam level at that link's middle point. driveXml, retinfo
 * and AppApi's driving and walking calls build on route() and on the variant() way points. tile()
 * checks that a tile path's level numbers agree and, for paths with R and C folders, that those
 * folders match the tile numbers shifted down by level minus 5. It then returns a 256x256 PNG of
 * one colour.
 */
final class Gis {
	private static final String OK = "<response><statusCode>120000</statusCode><errorMsg></errorMsg>";
	private static final Pattern TILE = Pattern.compile(".*/(\\d+)/(?:R(\\d+)/C(\\d+)/)?(\\d+)-(\\d+)-(\\d+)\\.png");

	static Res answer(String tail, Req r) throws IOException {
		switch (tail) {
		case "keyquery.json": return new Res(JSON_T, r.p("searchtype").equals("busline") ? AppApi.buslineQuery(r) : AppApi.keyquery(r));
		case "reversegeocoding/adminbypoint.json": return new Res(JSON_T, AppApi.adminJson(r));
		case "routequery/routequery.json": return new Res(JSON_T, AppApi.driveJson(r));
		case "walkquery/walkquery.json": return new Res(JSON_T, AppApi.walkJson(r));
		case "busquery/bustransferquery.json": return new Res(JSON_T, AppApi.busTransfer(r));
		case "keyquery.xml": case "keyquery/idquery.xml": case "keyquery/bbox.xml": case "keyquery/surround.xml":
			return new Res(XML_T, poi(tail, r));
		case "reversegeocoding/poiaround.xml": return new Res(XML_T, poiAround(r));
		case "metadataquery/poitype.xml": return new Res(XML_T, poiType(r));
		case "metadataquery/adcode.xml": return new Res(XML_T, cityList(r));
		case "reversegeocoding/adminbypoint.xml": case "reversegeocoding/adminbycircle.xml": case "reversegeocoding/adminbyrect.xml":
			return new Res(XML_T, admin(tail, r));
		case "geocodingquery/geo.xml": return new Res(XML_T, geocoding(r));
		case "reversegeocoding.xml": return new Res(XML_T, reverseGeocoding(r));
		case "coordinate/encryption.xml": return new Res(XML_T, encryption(r));
		case "routequery/routequery.xml": return new Res(XML_T, driveXml(r));
		default: return new Res(404, "text/plain", new byte[0]);
		}
	}

	static void x(StringBuilder sb, String tag, Object v) {
		String s = String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(tag).append('>').append(s).append("</").append(tag).append('>');
	}

	static void coord(StringBuilder sb, double[] p) {
		sb.append("<coordinate>");
		x(sb, "string", f6(p[0]));
		x(sb, "string", f6(p[1]));
		sb.append("</coordinate>");
	}

	/* ---------- SDK searches ---------- */

	static String poi(String tail, Req r) {
		if (tail.equals("keyquery.xml") && r.p("key").isEmpty() && r.p("datatype").isEmpty())
			return "<response><statusCode>120002</statusCode><errorMsg>key is empty</errorMsg></response>";
		List<JSONObject> l = pois(r.p("adcode"), r.p("key"), r.p("type"), r.p("datatype"));
		if (tail.endsWith("idquery.xml")) l.removeIf(p -> !p.getString("id").equals(r.p("id")));
		if (tail.endsWith("bbox.xml")) {
			double x1 = Math.min(r.d("lon1", 0), r.d("lon2", 0)), x2 = Math.max(r.d("lon1", 0), r.d("lon2", 0));
			double y1 = Math.min(r.d("lat1", 0), r.d("lat2", 0)), y2 = Math.max(r.d("lat1", 0), r.d("lat2", 0));
			l.removeIf(p -> { double[] a = pt(p); return a[0] < x1 || a[0] > x2 || a[1] < y1 || a[1] > y2; });
		}
		if (tail.endsWith("surround.xml")) {
			double cx = r.d("centerlon", 0), cy = r.d("centerlat", 0), rad = r.d("radius", 500), in = r.d("inradius", 0);
			l.removeIf(p -> { double d = dist(cx, cy, pt(p)[0], pt(p)[1]); return d > rad || d < in; });
			l.sort(Comparator.comparingDouble(p -> dist(cx, cy, pt(p)[0], pt(p)[1])));
		}
		int count = r.i("pageCount", 10) > 0 ? r.i("pageCount", 10) : 10;
		List<JSONObject> pg = page(l, r.i("pageNumber", 1), count);
		StringBuilder sb = new StringBuilder(OK).append("<result>");
		x(sb, "pageCount", count);
		x(sb, "pageNumber", pg.size()); // read by CNMKPoiSearchMsg as the number of POIs on this page
		x(sb, "totalCount", l.size());
		for (JSONObject p : pg) {
			sb.append("<searchElement>");
			x(sb, "id", p.getString("id"));
			x(sb, "pid", "");
			x(sb, "name", p.getString("name"));
			x(sb, "adcode", p.getString("adcode"));
			x(sb, "resultType", p.getString("type"));
			x(sb, "dataType", p.getString("cat"));
			x(sb, "string", f6(pt(p)[0]));
			x(sb, "string", f6(pt(p)[1]));
			x(sb, "address", p.getString("addr"));
			x(sb, "tel", p.getString("tel"));
			x(sb, "apttype", 0);
			sb.append("</searchElement>");
		}
		return sb.append("</result></response>").toString();
	}

	static String poiAround(Req r) {
		double[] c = {r.d("lon", 0), r.d("lat", 0)};
		double rad = r.d("radius", 1000);
		List<JSONObject> l = pois("", "", r.p("type"), "");
		l.removeIf(p -> near(p, c) > rad);
		l.sort(Comparator.comparingDouble(p -> near(p, c)));
		StringBuilder sb = new StringBuilder(OK).append("<result>");
		for (JSONObject p : l.subList(0, Math.min(l.size(), r.i("count", 10)))) {
			boolean road = p.getString("type").equals("road");
			sb.append("<aroundInfo>");
			x(sb, "id", p.getString("id"));
			x(sb, "type", road ? "link" : p.getString("type"));
			x(sb, "name", p.getString("name"));
			x(sb, "distance", Math.round(near(p, c)));
			x(sb, "mDirection", dir(c, pt(p)));
			x(sb, "address", p.getString("addr"));
			x(sb, "tel", p.getString("tel"));
			for (Object a : road ? p.getJSONArray("pts") : p.getJSONArray("pts").subList(0, 1))
				coord(sb, new double[] {((JSONArray) a).getDoubleValue(0), ((JSONArray) a).getDoubleValue(1)});
			sb.append("</aroundInfo>");
		}
		return sb.append("</result></response>").toString();
	}

	/** Metres from c to the nearest point of a POI or along a road. */
	static double near(JSONObject p, double[] c) {
		List<double[]> pts = new ArrayList<double[]>();
		for (Object a : p.getJSONArray("pts")) pts.add(new double[] {((JSONArray) a).getDoubleValue(0), ((JSONArray) a).getDoubleValue(1)});
		double d = Double.MAX_VALUE;
		for (double[] q : densify(pts, 50)) d = Math.min(d, dist(c[0], c[1], q[0], q[1]));
		return d;
	}

	static String poiType(Req r) {
		StringBuilder sb = new StringBuilder(OK).append("<result>");
		for (JSONObject t : list("categories")) {
			if (!r.p("level").isEmpty() && t.getIntValue("level") != r.i("level", 0)) continue;
			sb.append("<poiType>");
			x(sb, "typeCode", t.getString("code"));
			x(sb, "typeName", t.getString("name"));
			x(sb, "typeEnName", t.getString("en"));
			x(sb, "level", t.getIntValue("level"));
			sb.append("</poiType>");
		}
		return sb.append("</result></response>").toString();
	}

	/**
	 * The service cities as top-level areas (parentCode 0), all of them (their districts too with
	 * recursion > 0), or the one of adcode followed by its districts; a district's adcode gives that
	 * district alone (parentCode its city).
	 */
	static String cityList(Req r) {
		String ad = r.p("adcode");
		StringBuilder sb = new StringBuilder(OK).append("<result>");
		for (JSONObject c : list("cities")) {
			if (!ad.isEmpty() && city(ad) != c) continue;
			String code = c.getString("adcode");
			if (ad.isEmpty() || ad.equals(code)) area(sb, code, c.getString("name"), c.getString("en"), c.getString("lon"), c.getString("lat"), "0");
			for (Object o : c.getJSONArray("districts")) {
				JSONArray d = (JSONArray) o;
				if (ad.equals(code) || ad.equals(d.getString(0)) || ad.isEmpty() && r.i("recursion", 0) > 0)
					area(sb, d.getString(0), d.getString(1), d.getString(2), d.getString(3), d.getString(4), code);
			}
		}
		return sb.append("</result></response>").toString();
	}

	/** One record of the city list; lat comes last, it closes the record. */
	static void area(StringBuilder sb, String adcode, String name, String en, String lon, String lat, String parent) {
		x(sb, "adcode", adcode);
		x(sb, "name", name);
		x(sb, "lon", lon);
		x(sb, "enname", en);
		x(sb, "parentCode", parent);
		x(sb, "lat", lat);
	}

	static String admin(String tail, Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		boolean point = tail.endsWith("adminbypoint.xml");
		if (point) {
			JSONObject c = cityAt(r.d("lon", 0), r.d("lat", 0));
			if (c != null) l.add(c);
		} else {
			boolean circle = tail.endsWith("adminbycircle.xml");
			double cx = r.d("cenLon", 0), cy = r.d("cenLat", 0), rad = r.d("radius", 1000);
			for (JSONObject c : list("cities")) {
				JSONArray b = c.getJSONArray("box");
				if (circle ? dist(cx, cy, clamp(cx, b.getDoubleValue(0), b.getDoubleValue(2)), clamp(cy, b.getDoubleValue(1), b.getDoubleValue(3))) <= rad
						: r.d("lbLon", 0) <= b.getDoubleValue(2) && r.d("rtLon", 0) >= b.getDoubleValue(0)
						&& r.d("lbLat", 0) <= b.getDoubleValue(3) && r.d("rtLat", 0) >= b.getDoubleValue(1)) l.add(c);
			}
		}
		if (l.isEmpty()) return "<response><statusCode>120001</statusCode><errorMsg>no administrative area here</errorMsg></response>";
		StringBuilder sb = new StringBuilder(OK).append("<result>");
		for (JSONObject c : l) {
			if (!point) sb.append("<areainfo>");
			x(sb, "adcode", c.getString("adcode"));
			x(sb, "areaname", c.getString("name"));
			x(sb, "centerlon", c.getString("lon"));
			x(sb, "centerlat", c.getString("lat"));
			x(sb, "province", c.getString("province"));
			x(sb, "city", c.getString("name") + "市");
			x(sb, "phoneprefix", c.getString("phone"));
			if (r.p("geometry").equals("1")) {
				JSONArray b = c.getJSONArray("box");
				sb.append("<geometry>");
				for (int[] k : new int[][] {{0, 1}, {2, 1}, {2, 3}, {0, 3}, {0, 1}})
					coord(sb, new double[] {b.getDoubleValue(k[0]), b.getDoubleValue(k[1])});
				sb.append("</geometry>");
			}
			if (!point) sb.append("</areainfo>");
		}
		return sb.append("</result></response>").toString();
	}

	static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

	/** Cities and POIs whose names hold querystr, within the adcode/province/city asked for. */
	static String geocoding(Req r) {
		String q = r.p("querystr");
		StringBuilder sb = new StringBuilder(OK).append("<result>");
		for (JSONObject c : list("cities")) {
			if (!r.p("adcode").isEmpty() && city(r.p("adcode")) != c) continue;
			if (!r.p("province").isEmpty() && !c.getString("province").contains(r.p("province").replace("省", ""))) continue;
			if (!r.p("city").isEmpty() && !r.p("city").contains(c.getString("name"))) continue;
			if (q.isEmpty() || q.contains(c.getString("name")) || c.getString("name").contains(q))
				geoInfo(sb, c.getString("name") + "市", c.getString("province"), c.getString("adcode"), "city", c.getDoubleValue("lon"), c.getDoubleValue("lat"));
			if (q.isEmpty()) continue;
			for (JSONObject p : pois(c.getString("adcode"), "", "", ""))
				if (p.getString("name").contains(q) || q.contains(p.getString("name")))
					geoInfo(sb, p.getString("name"), p.getString("addr"), p.getString("adcode"), p.getString("type"), pt(p)[0], pt(p)[1]);
		}
		return sb.append("</result></response>").toString();
	}

	static void geoInfo(StringBuilder sb, String name, String addr, String adcode, String type, double lon, double lat) {
		sb.append("<geoPointInfo>");
		x(sb, "name", name);
		x(sb, "address", addr);
		x(sb, "adcode", adcode);
		x(sb, "geotype", type);
		x(sb, "lon", f6(lon));
		x(sb, "lat", f6(lat));
		sb.append("</geoPointInfo>");
	}

	/** Nearest POI within radius and nearest road within roadradius of the point. */
	static String reverseGeocoding(Req r) {
		double[] c = {r.d("lon", 0), r.d("lat", 0)};
		double rad = r.d("radius", 300), roadRad = r.d("roadradius", 0) > 0 ? r.d("roadradius", 0) : 300;
		JSONObject city = cityAt(c[0], c[1]), poi = null, road = null;
		for (JSONObject p : pois("", "", "", "")) {
			double d = near(p, c);
			if (p.getString("type").equals("road")) { if (d <= roadRad && (road == null || d < near(road, c))) road = p; }
			else if (d <= rad && (poi == null || d < near(poi, c))) poi = p;
		}
		StringBuilder sb = new StringBuilder("<response><statusCode>120000</statusCode><result>");
		x(sb, "id", poi == null ? "" : poi.getString("id"));
		x(sb, "adcode", city == null ? "" : city.getString("adcode"));
		x(sb, "restName", poi == null ? "" : poi.getString("name"));
		x(sb, "roadName", road == null ? "" : road.getString("name"));
		x(sb, "type", poi == null ? "" : poi.getString("type"));
		x(sb, "distance", poi == null ? "0" : f1(near(poi, c)));
		return sb.append("</result></response>").toString();
	}

	/** WGS-84 "lat lon,lat lon" to the encrypted (GCJ-02) coordinates, same format. */
	static String encryption(Req r) {
		StringBuilder pts = new StringBuilder();
		for (String pair : r.p("point").trim().split(",")) {
			String[] a = pair.trim().split("\\s+");
			double[] g = gcj(Double.parseDouble(a[1]), Double.parseDouble(a[0]));
			pts.append(pts.length() == 0 ? "" : ",").append(f6(g[1])).append(' ').append(f6(g[0]));
		}
		StringBuilder sb = new StringBuilder(OK).append("<result>");
		x(sb, "point", pts);
		return sb.append("</result></response>").toString();
	}

	/* ---------- routes ---------- */

	/** One leg of a route stand-in: the straight way between two points, cut into links of 5 points. */
	static final class Leg {
		List<double[]> pts;
		double len, minutes;
		int dir, action;
		String road;
		final List<Integer> idx = new ArrayList<Integer>(), jams = new ArrayList<Integer>();
	}

	/** Points "flag,x,y,..." (x, y = degrees x 460800) or "x,y,..." as degree pairs. */
	static List<double[]> points(String s, boolean flagged) {
		String[] a = s.split(",");
		List<double[]> l = new ArrayList<double[]>();
		for (int i = flagged ? 1 : 0; i + 1 < a.length; i += flagged ? 3 : 2)
			l.add(new double[] {Double.parseDouble(a[i]) / U, Double.parseDouble(a[i + 1]) / U});
		return l;
	}

	/** Way points of variant v: 0 as asked; 1 and 2 (two points only) round one corner, 3 turns twice halfway across; null if that adds nothing. */
	static List<double[]> variant(List<double[]> way, int v) {
		if (v == 0) return way;
		if (way.size() != 2) return null;
		double[] s = way.get(0), e = way.get(1), k = v == 1 ? new double[] {e[0], s[1]} : new double[] {s[0], e[1]};
		if (dist(s[0], s[1], k[0], k[1]) < 50 || dist(e[0], e[1], k[0], k[1]) < 50) return null;
		if (v == 3) return Arrays.asList(s, new double[] {(s[0] + e[0]) / 2, s[1]}, new double[] {(s[0] + e[0]) / 2, e[1]}, e);
		return Arrays.asList(s, k, e);
	}

	/** Legs joining the way points; drive time from each link's jam (40/20/10 km/h), walk at 5 km/h. */
	static List<Leg> route(List<double[]> way, boolean drive, boolean english) {
		List<Leg> legs = new ArrayList<Leg>();
		for (int i = 1; i < way.size(); i++) {
			double[] a = way.get(i - 1), b = way.get(i);
			Leg g = new Leg();
			// Each leg is only the straight run between two way points as densify() returns it,
			// whereas a routing service follows the road network. The road name is taken from
			// whichever road POI lies nearest, not from a road the leg actually uses.
			g.pts = densify(Arrays.asList(a, b), 200);
			g.len = length(g.pts);
			g.dir = dir(a, b);
			g.action = i == 1 ? 13 : turn(way.get(i - 2), a, b);
			double[] mid = {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
			for (JSONObject p : pois("", "", "road", ""))
				if (near(p, mid) < 1500 && (g.road == null || near(p, mid) < near(road(g.road), mid))) g.road = p.getString("name");
			if (g.road == null) g.road = english ? "Unnamed Road" : "无名道路";
			for (int k = 0; k < g.pts.size() - 1; k += 5) {
				List<double[]> link = g.pts.subList(k, Math.min(g.pts.size(), k + 6));
				double[] m = link.get(link.size() / 2);
				int j = jam(m[0], m[1]);
				g.idx.add(k);
				g.jams.add(j);
				g.minutes += length(link) / 1000 / (drive ? 80.0 / (1 << j) : 5) * 60;
			}
			legs.add(g);
		}
		return legs;
	}

	static JSONObject road(String name) {
		for (JSONObject p : pois("", "", "road", "")) if (p.getString("name").equals(name)) return p;
		return null;
	}

	/** Turn at b coming from a going to c: 13 straight, 1 left, 2 right. */
	static int turn(double[] a, double[] b, double[] c) {
		double x1 = b[0] - a[0], y1 = b[1] - a[1], x2 = c[0] - b[0], y2 = c[1] - b[1];
		double ang = Math.toDegrees(Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2));
		return Math.abs(ang) < 20 ? 13 : ang > 0 ? 1 : 2;
	}

	static double sum(List<Leg> legs, boolean time) {
		double s = 0;
		for (Leg g : legs) s += time ? g.minutes : g.len;
		return s;
	}

	/** "minx,miny,maxx,maxy" in degrees x 460800. */
	static String envelope(List<Leg> legs) {
		double[] e = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (Leg g : legs) for (double[] p : g.pts) {
			e[0] = Math.min(e[0], p[0]); e[1] = Math.min(e[1], p[1]); e[2] = Math.max(e[2], p[0]); e[3] = Math.max(e[3], p[1]);
		}
		return u(e[0]) + "," + u(e[1]) + "," + u(e[2]) + "," + u(e[3]);
	}

	static String flat(List<double[]> pts) {
		StringBuilder sb = new StringBuilder();
		for (double[] p : pts) sb.append(sb.length() == 0 ? "" : ",").append(u(p[0])).append(',').append(u(p[1]));
		return sb.toString();
	}

	static String jamCodes(Leg g, String suffix) {
		StringBuilder sb = new StringBuilder();
		for (int j : g.jams) sb.append(sb.length() == 0 ? "" : ",").append(j).append(suffix);
		return sb.toString();
	}

	static String join(List<Integer> l) {
		StringBuilder sb = new StringBuilder();
		for (int i : l) sb.append(sb.length() == 0 ? "" : ",").append(i);
		return sb.toString();
	}

	/** SDK driving route: routequery.xml?point=0,x,y[,0,x,y],0,x,y&costmodel=&numalt=&lang= */
	static String driveXml(Req r) {
		List<double[]> way = points(r.p("point"), true);
		int lang = r.i("lang", 1), alt = Math.max(1, Math.min(3, r.i("numalt", 1)));
		StringBuilder sb = new StringBuilder("<response><statusCode>120000</statusCode>");
		x(sb, "responseID", Long.toHexString(r.p("point").hashCode() & 0xffffffffL));
		for (int v = 0; v < 3 && alt > 0; v++) {
			List<double[]> w = variant(way, v);
			if (w == null) continue;
			alt--;
			List<Leg> legs = route(w, true, lang == 2);
			double[] end = way.get(way.size() - 1);
			sb.append("<routeInfo><distsum u=\"km\">").append(f1(sum(legs, false) / 1000)).append("</distsum><endPoint>");
			x(sb, "string", f6(end[0]));
			x(sb, "string", f6(end[1]));
			sb.append("</endPoint><duration u=\"min\">").append(f1(sum(legs, true))).append("</duration>");
			sb.append("<consumption u=\"L\">").append(f1(sum(legs, false) / 1000 * 0.08)).append("</consumption>");
			x(sb, "costModel", r.i("costmodel", 0));
			x(sb, "roadIndex", 0);
			x(sb, "toll", 0);
			x(sb, "traffic", 0);
			x(sb, "envelope", envelope(legs));
			x(sb, "via1side", 0);
			x(sb, "via1distance", 0);
			x(sb, "segcnt", legs.size());
			for (Leg g : legs) {
				sb.append("<segmt><roadName>");
				x(sb, "string", lang);
				x(sb, "string", g.road);
				sb.append("</roadName>");
				x(sb, "dir", g.dir);
				sb.append("<dist u=\"m\">").append(f1(g.len)).append("</dist>");
				x(sb, "action", g.action);
				x(sb, "addinfo", 0);
				x(sb, "clistcnt", g.pts.size());
				sb.append("<clist>");
				for (double[] p : g.pts) { x(sb, "string", f6(p[0])); x(sb, "string", f6(p[1])); }
				sb.append("</clist></segmt>");
			}
			sb.append("</routeInfo>");
		}
		return sb.append("</response>").toString();
	}

	/** New driving route (ROUTE_CALC, bypass=0,x,y,...) with jams, or step walk (coordsequence=x,y,...). */
	static String retinfo(Req r, String key, boolean drive) {
		List<double[]> way = points(r.p(key), drive);
		boolean en = r.i("language", 1) == 2, km = drive || r.p("rpunit").equals("0");
		List<Leg> legs = route(way, drive, en);
		StringBuilder sb = new StringBuilder("<retinfo><route A0=\"").append(r.i("costmodel", 0)).append("\">");
		sb.append("<distsum A0=\"").append(km ? "km" : "m").append("\">").append(f1(sum(legs, false) / (km ? 1000 : 1))).append("</distsum>");
		sb.append("<duration A0=\"min\">").append(f1(sum(legs, true))).append("</duration>");
		for (Leg g : legs) {
			sb.append("<segmt><dist A0=\"m\">").append(f1(g.len)).append("</dist>");
			sb.append("<name A0=\"").append(en ? 2 : 1).append("\">").append(g.road).append("</name>");
			x(sb, "dir", g.dir);
			x(sb, "action", g.action);
			x(sb, "addinfo", 0);
			x(sb, "clist", flat(g.pts));
			if (drive) {
				x(sb, "jamlist", jamCodes(g, "0 00 0"));
				x(sb, "linkshpidxlist", join(g.idx));
			}
			sb.append("</segmt>");
		}
		return sb.append("</route></retinfo>").toString();
	}

	/** Baidu place search (XML, BD-09): name or address holds query, nearest location first; radius strict only with radius_limit=true. */
	static String placeSearch(Req r) {
		String[] loc = r.p("location").split(",");
		double lat = loc.length == 2 ? Double.parseDouble(loc[0]) : 0, lon = loc.length == 2 ? Double.parseDouble(loc[1]) : 0;
		List<JSONObject> l = pois("", r.p("query"), "poi", "");
		l.sort(Comparator.comparingDouble(p -> dist(lon, lat, bd(pt(p)[0], pt(p)[1])[0], bd(pt(p)[0], pt(p)[1])[1])));
		if (r.p("radius_limit").equals("true")) l.removeIf(p -> dist(lon, lat, bd(pt(p)[0], pt(p)[1])[0], bd(pt(p)[0], pt(p)[1])[1]) > r.d("radius", 1000));
		int size = r.i("page_size", 10) > 0 ? r.i("page_size", 10) : 10;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?><PlaceSearchResponse><status>0</status><message>ok</message>");
		x(sb, "total", l.size());
		sb.append("<results>");
		for (JSONObject p : page(l, r.i("page_num", 0) + 1, size)) {
			double[] b = bd(pt(p)[0], pt(p)[1]);
			sb.append("<result>");
			x(sb, "name", p.getString("name"));
			sb.append("<location>");
			x(sb, "lat", f6(b[1]));
			x(sb, "lng", f6(b[0]));
			sb.append("</location>");
			x(sb, "address", p.getString("addr"));
			x(sb, "telephone", p.getString("tel"));
			sb.append("</result>");
		}
		return sb.append("</results></PlaceSearchResponse>").toString();
	}

	/* ---------- tiles ---------- */

	/**
	 * Base map (/tile/map/..): one plain colour, a light grey that varies with the tile's x and y; traffic
	 * (/tile/traffic/..): one see-through green; pass, gps, hotpoint: transparent. Paths as the SDK builds them.
	 */
	static Res tile(String p, Req r) throws IOException {
		boolean ok;
		Matcher m = TILE.matcher(p);
		if (p.startsWith("/tile/hotpoint")) ok = r.i("level", -1) >= 0 && r.i("tileX", -1) >= 0 && r.i("tileY", -1) >= 0;
		else if (p.startsWith("/tile/gps/")) ok = true;
		else {
			ok = m.matches() && m.group(1).equals(m.group(4));
			if (ok && m.group(2) != null) {
				int z = Integer.parseInt(m.group(1)), sh = Math.max(0, z - 5);
				ok = Long.parseLong(m.group(2)) == Long.parseLong(m.group(6)) >> sh && Long.parseLong(m.group(3)) == Long.parseLong(m.group(5)) >> sh;
			}
		}
		if (!ok) return new Res(404, "text/plain", new byte[0]);
		int argb = 0;
		// Base tiles carry no map drawing, unlike a map service's tiles, which show the map. The
		// tile gets one grey from 0xC0 to 0xF8, chosen by the last two numbers of the file name a
		// and b as 0xC0 + 8 * ((5a + 3b) % 8). For example, a=1 and b=2 give 11 % 8 = 3, so every
		// pixel is 0xFFD8D8D8.
		if (p.startsWith("/tile/map/")) argb = 0xFF000000 | 0x010101 * (0xC0 + 8 * (int) ((Long.parseLong(m.group(5)) * 5 + Long.parseLong(m.group(6)) * 3) % 8));
		else if (p.startsWith("/tile/traffic/")) argb = TRAFFIC_TILE;
		return new Res(200, "image/png", png(argb));
	}

	/** The traffic tiles' colour: green at a quarter opacity. */
	static final int TRAFFIC_TILE = 0x4032B200;

	/** A 256x256 PNG of one colour. */
	static byte[] png(int argb) throws IOException {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 256; y++) for (int x = 0; x < 256; x++) img.setRGB(x, y, argb);
		return encode(img);
	}

	private static byte[] encode(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
