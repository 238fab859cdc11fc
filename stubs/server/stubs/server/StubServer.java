/*
 * Stand-in for the app's servers, which can't be had: the mobile API (mobile.service.example:8000
 * and :9000), the real-time bus service (bus_url, port 7001), the Weibo page service
 * (api.roadinfo.example:8091), and on port 80 the map tiles, GIS searches and routing
 * (www.service.example, www.mapservice.example, routing.example, the poi_search_url address) and the
 * Baidu geocoder and place search (api.map.baidu.com). One in-process server on 127.0.0.1 answers
 * each request from its parameters and the data set in stubs/server/data (read from the file
 * system, relative to the project root; -Dstub.server.data=DIR to move it). Host names resolve here
 * through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts); the app's fixed IP addresses come from the
 * system properties bus_url, poi_search_url and dtm_url, which start() sets to this machine when unset.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
	/** Ports the app's URLs name: GIS/tiles/Baidu 80, bus 7001, mobile API 8000, Weibo 8091, ranking 9000. */
	public static final int[] PORTS = {80, 7001, 8000, 8091, 9000};
	static final String DIR = System.getProperty("stub.server.data", "stubs/server/data");
	static final String JSON_T = "application/json;charset=utf-8", XML_T = "text/xml;charset=utf-8",
			HTML_T = "text/html;charset=utf-8";
	static final java.time.ZoneId CHINA = java.time.ZoneId.of("Asia/Shanghai");
	static JSONObject data;
	static final List<Line> lines = new ArrayList<Line>();
	/** Location reports received (POST /api/v4/flowdata/, gunzipped), oldest first. */
	public static final List<String> flowData = Collections.synchronizedList(new ArrayList<String>());
	static final Map<String, String> favroads = new ConcurrentHashMap<String, String>();
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	private static ExecutorService pool;

	/** Binds every port on 127.0.0.1 (once; later calls do nothing) and points the app's fixed-IP settings here. */
	public static synchronized void start() {
		// a copy of this class in another class loader (another Robolectric sandbox) may hold the ports
		if (!servers.isEmpty() || System.getProperty("stub.server.running") != null) return;
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DIR, "data.json")), StandardCharsets.UTF_8));
			lines.clear();
			for (Object o : data.getJSONArray("buslines")) {
				JSONObject l = (JSONObject) o;
				lines.add(new Line(l, false));
				lines.add(new Line(l, true));
			}
			pool = Executors.newCachedThreadPool();
			for (int port : PORTS) {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				s.createContext("/", StubServer::handle);
				s.setExecutor(pool);
				s.start();
				servers.add(s);
			}
		} catch (IOException e) {
			stop();
			throw new UncheckedIOException(e);
		}
		System.setProperty("stub.server.running", "true");
		setIfAbsent("bus_url", "http://127.0.0.1:7001");
		setIfAbsent("poi_search_url", "http://127.0.0.1:80");
		setIfAbsent("dtm_url", "http://127.0.0.1:80");
	}

	public static synchronized void stop() {
		if (!servers.isEmpty()) System.clearProperty("stub.server.running");
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
		if (pool != null) pool.shutdownNow();
		pool = null;
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server on 127.0.0.1, ports 80 7001 8000 8091 9000");
	}

	private static void setIfAbsent(String key, String value) {
		if (System.getProperty(key) == null) System.setProperty(key, value);
	}

	/** One request: path, decoded query (and form body) parameters, raw body, headers. */
	static final class Req {
		final String path, method;
		final Map<String, String> q = new HashMap<String, String>();
		final byte[] body;
		final HttpExchange ex;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getPath();
			method = ex.getRequestMethod();
			body = readAll(ex.getRequestBody());
			parse(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8));
		}

		private void parse(String s) {
			if (s == null) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), dec(kv.substring(i + 1)));
			}
		}

		String p(String k) { String v = q.get(k); return v == null ? "" : v; }
		double d(String k, double def) { try { return Double.parseDouble(p(k)); } catch (NumberFormatException e) { return def; } }
		int i(String k, int def) { try { return Integer.parseInt(p(k).trim()); } catch (NumberFormatException e) { return def; } }
		String header(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }
	}

	static final class Res {
		final int code; final String type; final byte[] body;
		Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
		Res(String type, String text) { this(200, type, text.getBytes(StandardCharsets.UTF_8)); }
	}

	static void handle(HttpExchange ex) throws IOException {
		Res r;
		try {
			r = route(new Req(ex));
		} catch (RuntimeException e) {
			r = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	static Res route(Req r) throws IOException {
		String p = r.path;
		int g = p.indexOf("/gis/");
		if (g >= 0) return Gis.answer(p.substring(g + 5), r);
		if (p.startsWith("/tile/")) return Gis.tile(p, r);
		switch (p) {
		case "/sns/v3/track": return new Res(JSON_T, AppApi.track(r));
		case "/user/v3/find/passwd": return new Res(JSON_T, AppApi.resetPassword(r));
		case "/api/v4/flowdata/":
			flowData.add(new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(r.body))), StandardCharsets.UTF_8));
			return new Res(JSON_T, "{\"code\":0}");
		case "/api2/v3/favroadsNew": return new Res(JSON_T, AppApi.favroads(r));
		case "/api/v4/ctrafficIndexList": return new Res(JSON_T, AppApi.cityRanking(r));
		case "/touChuanWebService/TouchuanService_v2": return new Res(JSON_T, AppApi.countryRanking(r));
		case "/traffic_report/ad_invite.html": return new Res(200, HTML_T, Files.readAllBytes(Paths.get(DIR, "ad_invite.html")));
		case "/RealDataPro/busline": return new Res(JSON_T, AppApi.smartTip(r));
		case "/RealBusService/getRealBusData": return new Res(JSON_T, AppApi.realBus(r));
		case "/WeiboService/weibo2": return new Res(HTML_T, AppApi.weibo(r));
		case "/geocoder/v2/": return new Res(JSON_T, AppApi.geocoder(r));
		case "/place/v2/search": return new Res(XML_T, Gis.placeSearch(r));
		case "/rpe/": return new Res(XML_T, Gis.retinfo(r, "bypass", true));
		case "/stepwalk/": return new Res(XML_T, Gis.retinfo(r, "coordsequence", false));
		default: return new Res(404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toByteArray();
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	/* ---------- data set ---------- */

	static List<JSONObject> list(String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray(key)) l.add((JSONObject) o);
		return l;
	}

	/** The city of an adcode: its own code or a district code under it (110105 -> 北京). */
	static JSONObject city(String adcode) {
		for (JSONObject c : list("cities")) {
			String code = c.getString("adcode"), prefix = code.replaceAll("0+$", "");
			if (code.equals(adcode) || (adcode.length() == 6 && adcode.startsWith(prefix))) return c;
		}
		return null;
	}

	/** The city whose box holds the point, nearest centre first; null outside all. */
	static JSONObject cityAt(double lon, double lat) {
		JSONObject best = null;
		for (JSONObject c : list("cities")) {
			JSONArray b = c.getJSONArray("box");
			if (lon < b.getDoubleValue(0) || lat < b.getDoubleValue(1) || lon > b.getDoubleValue(2) || lat > b.getDoubleValue(3)) continue;
			if (best == null || dist(lon, lat, c) < dist(lon, lat, best)) best = c;
		}
		return best;
	}

	static double dist(double lon, double lat, JSONObject c) {
		return dist(lon, lat, c.getDoubleValue("lon"), c.getDoubleValue("lat"));
	}

	/** First point of a POI or road, {lon, lat}. */
	static double[] pt(JSONObject poi) {
		JSONArray a = poi.getJSONArray("pts").getJSONArray(0);
		return new double[] {a.getDoubleValue(0), a.getDoubleValue(1)};
	}

	/** POIs (and roads, crossings) matching every filter given: adcode, key in name or address, types, categories. */
	static List<JSONObject> pois(String adcode, String key, String types, String cats) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject c = adcode.isEmpty() ? null : city(adcode);
		for (JSONObject p : list("pois")) {
			if (!adcode.isEmpty() && (c == null || !c.getString("adcode").equals(p.getString("adcode")))) continue;
			if (!key.isEmpty() && !p.getString("name").contains(key) && !p.getString("addr").contains(key)) continue;
			if (!types.isEmpty() && !types.contains("all") && !(","  + types + ",").contains("," + p.getString("type") + ",")) continue;
			if (!cats.isEmpty() && !("," + cats + ",").contains("," + p.getString("cat") + ",")) continue;
			l.add(p);
		}
		return l;
	}

	static List<JSONObject> page(List<JSONObject> l, int pageNumber, int pageCount) {
		int from = Math.max(0, (pageNumber - 1) * pageCount);
		return from >= l.size() ? new ArrayList<JSONObject>() : l.subList(from, Math.min(l.size(), from + pageCount));
	}

	/** Traffic load now: about 0.6 at night, 1.1 at the 8:00 and 18:00 peaks. */
	static double rush() {
		LocalTime t = LocalTime.now(CHINA);
		double h = t.getHour() + t.getMinute() / 60.0;
		return 0.6 + 0.5 * (Math.exp(-(h - 8) * (h - 8) / 2) + Math.exp(-(h - 18) * (h - 18) / 2));
	}

	/** Jam level at a point: 3 red near a city centre, 2 yellow, 1 green; the jam zone grows with rush(). */
	static int jam(double lon, double lat) {
		double d = Double.MAX_VALUE;
		for (JSONObject c : list("cities")) d = Math.min(d, dist(lon, lat, c));
		double f = rush();
		return d < 3000 * f ? 3 : d < 8000 * f ? 2 : 1;
	}

	/** One direction of a bus line: "1路(老山公交场站-四惠枢纽站)", its stations and distances along it. */
	static final class Line {
		final String base, name, adcode;
		final boolean reverse;
		final String[] st;
		final double[][] pt;
		final double[] cum;

		Line(JSONObject l, boolean reverse) {
			JSONArray s = l.getJSONArray("stations");
			int n = s.size();
			base = l.getString("name");
			this.reverse = reverse;
			adcode = l.getString("adcode");
			st = new String[n];
			pt = new double[n][];
			cum = new double[n];
			for (int i = 0; i < n; i++) {
				JSONArray a = s.getJSONArray(reverse ? n - 1 - i : i);
				st[i] = a.getString(0);
				pt[i] = new double[] {a.getDoubleValue(1), a.getDoubleValue(2)};
				if (i > 0) cum[i] = cum[i - 1] + dist(pt[i - 1][0], pt[i - 1][1], pt[i][0], pt[i][1]);
			}
			name = base + "(" + st[0] + "-" + st[n - 1] + ")";
		}

		int index(String station) {
			for (int i = 0; i < st.length; i++) if (st[i].equals(station)) return i;
			return -1;
		}
	}

	static Line line(String name) {
		for (Line l : lines) if (l.name.equals(name)) return l;
		return null;
	}

	/* ---------- geometry ---------- */

	static final double U = 460800;

	/** Metres between two points (degrees). */
	static double dist(double lon1, double lat1, double lon2, double lat2) {
		double x = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)) * 111320, y = (lat2 - lat1) * 110540;
		return Math.sqrt(x * x + y * y);
	}

	/** Direction code of the way from a to b: 1 东 2 东北 3 北 4 西北 5 西 6 西南 7 南 8 东南, 0 none. */
	static int dir(double[] a, double[] b) {
		if (dist(a[0], a[1], b[0], b[1]) < 1) return 0;
		double deg = Math.toDegrees(Math.atan2(b[1] - a[1], (b[0] - a[0]) * Math.cos(Math.toRadians(a[1]))));
		return (int) Math.floorMod(Math.round(deg / 45), 8L) + 1;
	}

	/** Points every ~step metres along the polyline, its own points kept. */
	static List<double[]> densify(List<double[]> pts, double step) {
		List<double[]> out = new ArrayList<double[]>();
		out.add(pts.get(0));
		for (int i = 1; i < pts.size(); i++) {
			double[] a = pts.get(i - 1), b = pts.get(i);
			int n = Math.max(1, Math.min(40, (int) (dist(a[0], a[1], b[0], b[1]) / step)));
			for (int k = 1; k <= n; k++) out.add(new double[] {a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n});
		}
		return out;
	}

	static double length(List<double[]> pts) {
		double d = 0;
		for (int i = 1; i < pts.size(); i++) d += dist(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
		return d;
	}

	/** GCJ-02 to BD-09 (the Baidu answers' coordinates). */
	static double[] bd(double lon, double lat) {
		double xpi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * xpi);
		double t = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * xpi);
		return new double[] {z * Math.cos(t) + 0.0065, z * Math.sin(t) + 0.006};
	}

	/** WGS-84 to GCJ-02, the published offset formula (coordinate encryption). */
	static double[] gcj(double lon, double lat) {
		double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105, y = lat - 35;
		double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
				+ (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
				+ (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
		double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
				+ (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
				+ (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
		double rad = lat / 180 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		dLat = dLat * 180 / ((a * (1 - ee)) / (magic * sq) * Math.PI);
		dLon = dLon * 180 / (a / sq * Math.cos(rad) * Math.PI);
		return new double[] {lon + dLon, lat + dLat};
	}

	static String f1(double v) { return String.format(java.util.Locale.ROOT, "%.1f", v); }
	static String f6(double v) { return String.format(java.util.Locale.ROOT, "%.6f", v); }
	static long u(double deg) { return Math.round(deg * U); }

	/** Ordered JSON object from key/value pairs. */
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}
}
