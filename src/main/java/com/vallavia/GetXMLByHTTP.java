/*
 * Wraps each HTTP call the app makes to its traffic, community, taxi, order, bus and map services,
 * and returns the response body as a string, bitmap, byte array or parsed list. initReg must run
 * first: it fills the static pid and clientInfo, which most later requests send as the X-PID and
 * User-Agent headers, and both stay empty until then. Most methods get a new client from
 * getHttpClient. The event methods instead share GreenTravelOlApp.httpclient under a lock.
 * Failures are logged and swallowed, so callers mostly see "" or null rather than an exception.
 * Some calls also store their results: weather goes into TransformBuffer.cityWeather, map files go
 * to storage through fio, and favourite roads go into shared preferences.
 */
package com.vallavia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.util.Log;

import vallavia.cenmapsdk.android.GeoPoint;

import com.alibaba.fastjson.JSON;
import com.vallavia.prase.InitialCityAndRoute;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import rocket.travel.hmi.GreenTravelOlApp;
import rocket.travel.hmi.NetworkStateReceiver;
import rocket.travel.hmi.TransformFavoritesNewActivity;
import rocket.travel.hmi.bean.TraicEventBean;
import rocket.travel.hmi.util.CommonUtil;
import vallavia.cenmapsdk.android.CNMKCommon;

public class GetXMLByHTTP {
	/**
	 * Base address that most relative API paths below are appended to. Because it is public and
	 * static, changing it redirects every instance at once.
	 */
	public static String endpoints = "http://mobile.service.example:8000";
	public static String endpoints_community = "http://mobile.service.example:21290/CommunityService";
	public static String endpoints_community_test = "http://mobile.service.example:8008/CommunityService";
	public static String taxiUrl = "http://taxi.service.example/TaxiIndex/";
	public static String imageUrl = "http://mobile.service.example/";
	public static String orderUrl = "http://mobile.service.example:8090/OrderManager";
	/**
	 * Read once from the JVM system property "bus_url" when the class loads, so the property must
	 * be set before first use to take effect.
	 */
	public static String bus_url=System.getProperty("bus_url", "http://203.0.113.10:7001");
	public static String sinaInfoUrl = "https://api.weibo.com/2/users/show.json";
	public static String url_v2 = "http://mobile.service.example:9000/touChuanWebService/TouchuanService_v2";

	//事件服务地址
	private static String eventHostAndPort = "http://mobile.service.example:8087/EventService/";

	/**
	 * Used by getXYByPicname and GetNetBitmap to write downloaded map text and image bytes to
	 * storage under the picture name.
	 */
	FileIOUtils fio = new FileIOUtils();
	public Map<String, List<Road>> cityRoadMap = new HashMap<String, List<Road>>();
	/**
	 * Socket read timeout in milliseconds (15 s). getHttpClient applies it to every client it
	 * creates.
	 */
	private static final int SO_TIMEOUT = 15 * 1000;
	/**
	 * Connection timeout in milliseconds (15 s). getHttpClient applies it alongside SO_TIMEOUT.
	 */
	private static final int REQUEST_TIMEOUT = 15 * 1000;
	/**
	 * Holds "" until initReg builds it from the device details. Requests made before that send an
	 * empty User-Agent.
	 */
	public static String clientInfo = "";
	/**
	 * Device identifier, assigned from the imei argument in initReg. reportString sends it as a
	 * plain "pid" header; most other calls send it as X-PID.
	 */
	public static String pid = "";
	// http get请求,返回字符串
	public String getStringByURL(String httpUrl) {
		// Shared GET helper used by the weather, traffic, track, favourite-road, map-text and
		// history-point methods. It returns "" on a non-200 status or on any exception, so callers
		// only need to test for empty.
		Log.v("time", "httpUrl----=" + httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		
		Log.v("time", "httpUrl-----=" + httpUrl);
		String strXML = "";
		try {
			HttpClient httpclient = getHttpClient();
			
			// Each request carries the device identity headers from the static fields. Their
			// values depend on initReg having run earlier in the process.
			httpRequest.addHeader("Content-Type", "text/json");
			httpRequest.addHeader("X-PID", pid);
			httpRequest.addHeader("User-Agent", clientInfo);
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "getStringByURL--返回码"
					+ httpResponse.getStatusLine().getStatusCode());
			Log.v("time", "getStringByURL--返回httpUrl" + httpUrl);
			// The entity is read into a string only on 200. Any other status leaves the result "",
			// and so does an exception thrown while reading.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strXML = EntityUtils.toString(httpResponse.getEntity());
				Log.v("time", "getStringByURL--返回httpUrl" + strXML);
			} else {
				strXML = "";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strXML;
	}
	
	// 保存当前关注路线并提交到服务器
	public String postServer(String httpUrl,Context context,String type){
		
		// Sends the favourite routes currently held in TransformFavoritesNewActivity.routeList, so
		// that list must be filled before the call. The type argument is passed through as a form
		// field.
		HttpPost httpRequest = new HttpPost(httpUrl);
		String strXML = "";
		try {
			httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			httpRequest.addHeader("X-PID", pid);
			httpRequest.addHeader("User-Agent", clientInfo);
			// Rebuilds the list as Road objects, copying route id, city code and route name and
			// resolving the city name. If the city lookup fails, the exception lands in the catch
			// below before anything is saved or sent.
			List<Road> curroadlist=new ArrayList<Road>();
			for (int i=0;i<TransformFavoritesNewActivity.routeList.size();i++){
				Road r=new Road();
				TransformFavoritesNewActivity.RouteItem ri= TransformFavoritesNewActivity.routeList.get(i);
				r.setRoad(ri.route_id);
				r.setCity(ri.city);
				String cityName=InitialCityAndRoute.getCityByCode(ri.city).getCityName();
				r.setRoad_name(ri.route_name);
				r.setCity_name(cityName);
				curroadlist.add(r);
			}
			// The same JSON text serves twice: it is saved locally under "favroads" and it becomes
			// the form value sent to the server.
			String jsonString = JSON.toJSONString(curroadlist);
			SharedPreferences.Editor editor=GreenTravelOlApp.sharedPreferences.edit();
			// The local copy is committed before the request is sent, so shared preferences
			// reflect the new list even when the upload then fails or returns non-200.
			editor.putString("favroads", jsonString);
			editor.commit();
			Log.v("time", "jsonString="+jsonString);
			// Only the JSON is URL-encoded, via encodeParam. The type value goes into the form
			// body as given. For example, "[{...}]" becomes "favroads=%5B%7B...%7D%5D&type="
			// followed by the type.
			String param="favroads="+encodeParam(jsonString)+"&type="+type;
			httpRequest.setEntity(new StringEntity(param,HTTP.UTF_8));
			HttpClient httpclient = getHttpClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strXML = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strXML = "";
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		return strXML;
	}
	
	
	
	/**
	 * Posts to the same favroadsNew endpoint as postRoads. The caller supplies the favroads text
	 * instead of it being built from the route list.
	 */
	public String postSetting(String type,String favroads){
		String httpUrl=endpoints+"/api2/v3/favroadsNew?format=json";
		HttpPost httpRequest = new HttpPost(httpUrl);
		String strXML = "";
		try {
			httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			httpRequest.addHeader("X-PID", pid);
			httpRequest.addHeader("User-Agent", clientInfo);
			
			// favroads is concatenated without encoding, unlike in postServer, so the caller must
			// pass a value that is already form-encoded.
			String param="favroads="+favroads+"&type="+type;
			httpRequest.setEntity(new StringEntity(param,HTTP.UTF_8));
			HttpClient httpclient = getHttpClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strXML = EntityUtils.toString(httpResponse.getEntity());
				Log.v("time", "postSetting="+strXML+"--------code"+httpResponse.getStatusLine().getStatusCode());
			} else {
				strXML = "";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		return strXML;
	}

	// http post请求,注册设备信息
	public String initReg(String imei, String sys_version, String model,
			String model_ver) {
		// For example, model "M", model_ver "2", sys_version "7.0" give
		// "M,2,android,7.0,android_1.5.0". The version suffix is fixed in the code.
		clientInfo = model + "," + model_ver + ",android," + sys_version
				+ ",android_1.5.0";
		// These two static assignments are the only writes to pid and clientInfo in this class.
		// Every later request that sends the identity headers depends on them.
		pid = imei;
		Log.v("time", "clientInfo=" + clientInfo);
		String httpUrl = endpoints + "/api/v1/phone/";
		HttpPost httpRequest = new HttpPost(httpUrl);
		// This registration call authenticates with a fixed Basic header and sends XML, unlike the
		// form or JSON calls elsewhere.
		httpRequest.addHeader("Authorization",
				"Basic YOUR_BASIC_AUTH");
		httpRequest.addHeader("Accept", "application/xml");
		httpRequest.addHeader("Content-Type",
				"application/xml;charset=UTF-8");
		httpRequest.addHeader("Connection", "Keep-Alive");
		// The XML body is built by plain string concatenation with no escaping. Values containing
		// characters such as "<" or "&" therefore reach the server as they are.
		String strXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		strXML += "<request>\n";
		strXML += "<pid>" + imei + "</pid>\n";
		strXML += "<model_name>" + model + "</model_name>\n";
		strXML += "<model_vers>" + model_ver + "</model_vers>\n";
		strXML += "<os_name>android</os_name>\n";
		strXML += "<os_vers>" + sys_version + "</os_vers>\n";
		strXML += "</request>\n";
		Log.v("time", "strXML=" + strXML);
		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			// 设置参数
			httpRequest.setEntity(new StringEntity(strXML));
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// A non-200 status returns "" at once, skipping the response log below. Exceptions
			// fall through to that log with the still-empty string.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "XMLStirng=" + XMLStirng);
		return XMLStirng;
	}

	// gzip压缩
	public byte[] compress(String str) {
		// Both a null and an empty string yield null rather than an empty gzip stream.
		if (str == null || str.length() == 0) {
			return null;
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			java.util.zip.GZIPOutputStream gzip = new GZIPOutputStream(out);
			// getBytes() with no argument encodes with the platform default charset before
			// compressing.
			gzip.write(str.getBytes());
			// Closing the gzip stream writes the gzip trailer into out. The bytes must be read
			// only after this, otherwise the archive would be truncated.
			gzip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	// http post请求,返回字符串 - 上报轨迹
	public String reportString(String repStr) {
		// Uploads a track report as a gzip body built by compress. It identifies the device
		// through a plain "pid" header rather than X-PID.
		String httpUrl = endpoints + "/api/v4/flowdata/";
		HttpPost httpRequest = new HttpPost(httpUrl);
		httpRequest.addHeader("Authorization",
				"Basic YOUR_BASIC_AUTH");
		httpRequest.addHeader("Content-Type", "application/zip");
		httpRequest.addHeader("Accept", "application/json");
		httpRequest.addHeader("pid", pid);

		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			// 设置参数
			httpRequest.setEntity(new ByteArrayEntity(compress(repStr)));
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Returns "" on non-200 without logging. Exceptions leave the result "" and are logged
			// below.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "上报轨迹返回" + XMLStirng);
		return XMLStirng;
	}

	// http post请求,返回字符串 - 上报轨迹
		public String reportString4ordercar(String repStr,String uid,String carid) {
			// Same gzip upload scheme as reportString, but aimed at the vehicle upload path. It
			// identifies the sender by the uid and car id headers instead of pid.
			String httpUrl = endpoints + "/vehicleManage/v1/upload";
			HttpPost httpRequest = new HttpPost(httpUrl);
			httpRequest.addHeader("Authorization",
					"Basic YOUR_BASIC_AUTH");
			httpRequest.addHeader("Content-Type", "application/zip");
			httpRequest.addHeader("Accept", "application/json");
			httpRequest.addHeader("uid", uid);
			httpRequest.addHeader("id", carid);

			String XMLStirng = "";
			try {
				HttpClient httpclient = getHttpClient();
				// 设置参数
				httpRequest.setEntity(new ByteArrayEntity(compress(repStr)));
				// 取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return "";
				}
				XMLStirng = EntityUtils.toString(httpResponse.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e4) {
				e4.printStackTrace();
			}
			Log.v("zc", "上报轨迹返回" + XMLStirng);
			return XMLStirng;
		}

	// 根据城市ID 获取该城市天气
	public String getWeatherByCity(int cityID) {
		// Converts the numeric city ID to the city code that the weather URL needs. The lookup is
		// done through InitialCityAndRoute.
		String cityCode = InitialCityAndRoute.getCityByID(cityID).getCityCode();
		String httpUrl = endpoints + "/api/v1/city/" + cityCode + "/weather/"
				+ "?format=xml";
		String weather = getStringByURL(httpUrl);
		String mintemp = "", maxtemp = "", condi = "";
		String weatherString = "";
		if (weather != null && !"".equals(weather)) {
			// Each value is sliced out by plain string search rather than an XML parser. The start
			// offset skips the opening tag: 10 characters for "<min_temp>" and "<max_temp>", 11
			// for "<condition>".
			int index_start = weather.indexOf("<min_temp>");
			int index_end = weather.indexOf("</min_temp>");
			// A tag is used only when both markers are found, the start index is above 0 and the
			// start comes before the end. Otherwise that field stays "".
			if (index_start > 0 && index_end > 0 && index_start < index_end)
				mintemp = weather.substring(index_start + 10, index_end);
			index_start = weather.indexOf("<max_temp>");
			index_end = weather.indexOf("</max_temp>");
			if (index_start > 0 && index_end > 0 && index_start < index_end)
				maxtemp = weather.substring(index_start + 10, index_end);
			index_start = weather.indexOf("<condition>");
			index_end = weather.indexOf("</condition>");
			if (index_start > 0 && index_end > 0 && index_start < index_end)
				condi = weather.substring(index_start + 11, index_end);
		}
		// For example, condition C, min 3 and max 10 give "C,3-10". An empty or failed response
		// gives ",-".
		weatherString = condi + "," + mintemp + "-" + maxtemp;
		// The result is cached under the city ID as a string even when it is the empty ",-" form.
		// The cache entry is therefore overwritten on every call.
		TransformBuffer.cityWeather.put(String.valueOf(cityID), weatherString);
		return weatherString;
	}
	
	
	
	
	
	// 根据经纬度 获取附近车辆信息
	public String getJsonBylonlat(String lat, String lon,int level) {
		try {
			String jsonString=null;
			// Latitude and longitude go into the query as given, with no encoding or validation.
			// Level is passed as "lev".
			String httpUrl = endpoints + "/sns/v3/track?lng="
					+ lon + "&lat=" + lat + "&lev="
					+ level;
			
			jsonString = getStringByURL(httpUrl);
			if (jsonString != null && !"".equals(jsonString)) {
				// Only the "tracks" member of the JSON response is returned. If parsing throws,
				// the catch below turns the failure into "".
				jsonString=JSON.parseObject(jsonString).getString("tracks");
			}else{
				jsonString="";
			}
			
			return jsonString;
		} catch (Exception e4) {
			// 解析失败时返回空串
			return "";
		}
	}

	//获取关注路线信息
	public String getRoads(String type){
		// A thin wrapper around getStringByURL, with type placed unencoded in the query string.
		String httpUrl = endpoints + "/api2/v3/favroadsNew?type="+type+"&format=json";
		String roads = getStringByURL(httpUrl);
		return roads;
	}
	
	//提交关注路线信息
	public String postRoads(Context context,String type){
		String httpUrl = endpoints + "/api2/v3/favroadsNew?format=json";
		// All the work, including saving to shared preferences, happens in postServer. This method
		// only supplies the URL.
		String roads = postServer(httpUrl,context,type);
		return roads;
	}
	
	
	// 根据城市ID获取道路交通信息
	public String getTransformByCity(int cityID) {
		String transform = "";
		String city = InitialCityAndRoute.getCityByID(cityID).getCityCode();
		// TrafficStats.getTotalRxBytes counts bytes received by the whole device. The logged
		// difference can therefore include traffic from other apps, and it is used only for the
		// log.
		long before_request = TrafficStats.getTotalRxBytes();
		String httpUrl = endpoints + "/api/v1/city/" + city
				+ "/traffic/?format=xml";
		transform = getStringByURL(httpUrl);
		Log.v("time", "transform="+transform);
		long after_request = TrafficStats.getTotalRxBytes();
		Log.v("time", "一个城市的交通流量是" + city
				+ (after_request - before_request) + "字节");
		return transform;
	}

	// 根据图片名称 获取坐标信息
	public String getXYByPicname(String picname) {
		String transform = "";
		// Fetches the coordinate text that pairs with the map image of the same name, served from
		// the mapdata path under endpoints.
		String httpUrl = endpoints + "/media/mapdata/map/" + picname + ".txt";
		transform = getStringByURL(httpUrl);
		// Only non-empty responses are written to storage, so a failed fetch never overwrites an
		// earlier saved copy.
		if (transform != null && !"".equals(transform)) {
			fio.writeFileToSD(transform, picname);
		}
		return transform;
	}

	public Bitmap GetNetBitmap(String picname) {
		URL imageUrl = null;
		Bitmap bitmap = null;
		try {
			// Builds the PNG address for the same picture name used by getXYByPicname.
			imageUrl = new URL(endpoints + "/media/mapdata/map/" + picname
					+ ".png");
			Log.v("time", "imageUrl=" + imageUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// The whole image is read into memory first, so the same bytes can be both stored and
			// decoded.
			byte[] bitmapbyte = readStream(is);
			// The raw bytes are saved before decoding, so the file is kept even if decoding later
			// runs out of memory.
			fio.storeInSD(bitmapbyte, picname);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// ARGB_8888 uses four bytes per pixel, which is why this method guards against
			// OutOfMemoryError.
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeByteArray(bitmapbyte, 0,
					bitmapbyte.length, opts);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.v("time", "bitmap 抛出异常了");
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
		}
		return bitmap;
	}

	public Bitmap drawBitmap(Bitmap bmp, String transform, String XYString) {
		Bitmap bmp_final = null;
		boolean abnormal = false;
		try {
			DrawBitmap db = new DrawBitmap();
			db.bmp = bmp;
			ParseXML px = new ParseXML();
			// Feeds the coordinate text and the traffic text to ParseXML. The secList it builds is
			// then drawn onto the bitmap passed in.
			px.initList(XYString, transform);
			db.renderPic(px.secList);
			// The drawn result is whatever DrawBitmap holds after renderPic, so it may be the same
			// object as bmp.
			bmp_final = db.bmp;
		} catch (OutOfMemoryError e) {
			if (abnormal) {
				Log.v("time", "drawBitmap：清理bitmap");
				bmp_final.recycle();
				bmp_final = null;
			}
		}
		// Returns null when an OutOfMemoryError is caught. Other exceptions are not caught and
		// propagate to the caller.
		return bmp_final;
	}

	// 获取网络数据
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Sets only a connect timeout of 5 s, with no read timeout.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// The input stream is opened before the status check. HttpURLConnection throws IOException
		// on error statuses, so those reach the caller as an exception, while other non-200 codes
		// return null.
		InputStream inStream = conn.getInputStream();
		try {
			if (conn.getResponseCode() == 200) {
				return readStream(inStream); // 返回一个byte[]
			}
			return null;
		} finally {
			inStream.close();
			conn.disconnect();
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and closes it, so callers must not use the
	 * stream afterwards. Returns null if any read fails.
	 */
	public static byte[] readStream(InputStream inStream) {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return outStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getLimitNum() {
		String XMLStirng = "";
		// A plain GET without the X-PID or User-Agent headers, unlike most calls in this class.
		String httpUrl = endpoints + "/api2/v2/limitNum/";
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "XMLStirng=" + XMLStirng);
		return XMLStirng;
	}

	// 社交化分享
	public String snsShare(int to, String content, String img) {
		String httpUrl = endpoints + "/api/v4/share";
		Log.v("zc", "分享url" + httpUrl);
		HttpPost httpRequest = new HttpPost(httpUrl);
		String XMLStirng = "";
		try {
			MultipartEntity mpEntity = new MultipartEntity();
			FileBody image = new FileBody(new File(img));
			FormBodyPart fb = new FormBodyPart("media", image);
			mpEntity.addPart(fb);
			// Identity is sent as form parts ("pid", "ua") rather than headers. This makes the
			// upload depend on initReg like the header-based calls.
			mpEntity.addPart("pid", new StringBody(pid, Charset.forName(HTTP.UTF_8)));
			mpEntity.addPart("ua", new StringBody(clientInfo, Charset.forName(HTTP.UTF_8)));
			// The integer to selects the type: 0 for sinaweibo, 1 for qqweibo, 2 for weChat, 3 for
			// weChatFriends, 4 for qzone. Any other value sends no "type" part at all.
			if (to == 0) {
				mpEntity
						.addPart("type", new StringBody("sinaweibo", Charset.forName(HTTP.UTF_8)));
			} else if (to == 1) {
				mpEntity.addPart("type", new StringBody("qqweibo", Charset.forName(HTTP.UTF_8)));
			} else if (to==2){
				mpEntity.addPart("type", new StringBody("weChat", Charset.forName(HTTP.UTF_8)));
				}else if (to==3){
					mpEntity.addPart("type", new StringBody("weChatFriends", Charset.forName(HTTP.UTF_8)));
					}
				else if (to==4) {
					mpEntity.addPart("type", new StringBody("qzone", Charset.forName(HTTP.UTF_8)));
				}
			mpEntity.addPart("content", new StringBody(content, Charset.forName(HTTP.UTF_8)));
			httpRequest.setEntity(mpEntity);
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("zc", "分享微博通知接口返回码" + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				XMLStirng = EntityUtils.toString(httpResponse.getEntity());
				Log.v("zc", "分享微博通知接口返回" + XMLStirng);
			} else {
				XMLStirng = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return XMLStirng;
	}

	// 请求共享事件
	public String getEventBylonlat(String lat, String lon,int level) {
		String XMLStirng = "";
		// Coordinates travel in the query string of a POST with no body. The ver=2 flag is fixed.
		String httpUrl = endpoints + "/sns/v3/event?lng=" + lon + "&lat=" + lat+"&ver=2";
		Log.v("time", "共享事件url" + httpUrl);
		HttpPost httpRequest = new HttpPost(httpUrl);
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Accept", "application/json");
		httpRequest.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		try {
			// Requests through the application-wide client are serialized with this lock, so that
			// only one event request uses it at a time.
			synchronized (GreenTravelOlApp.httpclient) {
				HttpResponse httpResponse = GreenTravelOlApp.httpclient
						.execute(httpRequest);
				Log.v("time", "共享事件listcode="
						+ httpResponse.getStatusLine().getStatusCode());
				if (httpResponse == null
						|| httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return "";
				}
				XMLStirng = EntityUtils.toString(httpResponse.getEntity());
				// Consuming the entity releases the connection back to the shared client's pool
				// for the next locked request.
				httpResponse.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "共享事件XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	
	/**
	 * 请求获得点击范围内的交通事件列表
	 * @param citycode    城市ID
	 * @param lt          左上
	 * @param rb          右下
	 * @param maxcount    最大事件数量
	 * @param eventlevel  事件等级
	 * @param tile        地图版本号
	 * @return            事件列表
	 */
	public List<TraicEventBean> getTraicEventList(String citycode, String lt,
			String rb, String maxcount, String eventlevel, String tile) {
		StringBuilder sbURL = new StringBuilder();
		sbURL.append(eventHostAndPort);
		// eventlevel and restype are always present, even when eventlevel is null. The other
		// filters are added only when they are non-null and non-empty. For example, eventlevel 1
		// with citycode 110000 gives "...range?eventlevel=1&restype=json&citycode=110000".
		sbURL.append("raditionshow/range?");
		sbURL.append("eventlevel=").append(eventlevel).append("&restype=json");
		if(citycode!=null&&!"".equals(citycode))
		sbURL.append("&citycode=").append(citycode);
		if(lt!=null&&!"".equals(lt))
		sbURL.append("&lt=").append(lt);
		if(rb!=null&&!"".equals(rb))
		sbURL.append("&rb=").append(rb);
		if(maxcount!=null&&!"".equals(maxcount))
		sbURL.append("&maxcount=").append(maxcount);
		if(tile!=null&&!"".equals(tile))
		sbURL.append("&tile=").append(tile);

		HttpGet req = new HttpGet(sbURL.toString());
		List<TraicEventBean> traicEventList = new ArrayList<TraicEventBean>();
		try {
			synchronized (GreenTravelOlApp.httpclient) {
				// Uses the shared application client under its lock, like getEventBylonlat,
				// instead of a fresh one from getHttpClient.
				HttpResponse resp = GreenTravelOlApp.httpclient.execute(req);
				if (resp != null
						&& resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String respStr = EntityUtils.toString(resp.getEntity());
					JSONObject jObj1 = new JSONObject(respStr);
					JSONObject jObj2 = new JSONObject();
					// The events are expected at response.result as a JSON array. A missing key
					// throws JSONException, which is caught and leaves the list empty.
					jObj2 = jObj1.getJSONObject("response");
					JSONArray jArrResult = new JSONArray();
					jArrResult = jObj2.getJSONArray("result");
					if (jArrResult.length() > 0) {
						for (int i = 0; i < jArrResult.length(); i++) {
							TraicEventBean traicEventBean = new TraicEventBean();
							JSONObject evenOne = jArrResult.getJSONObject(i);
							// Every event must carry all the fields read here. If one is missing,
							// getInt or getDouble throws and the events added before it are
							// returned as a partial list.
							traicEventBean.setEventId(evenOne.getInt("eventId"));
							traicEventBean.setEventReason(evenOne
									.getInt("eventReason"));
							traicEventBean.setEventReasonType(evenOne
									.getInt("eventReasonType"));
							traicEventBean.setEventRestrict(evenOne
									.getInt("eventRestrict"));
							traicEventBean.setEventRestrictType(evenOne
									.getInt("eventRestrictType"));
							double lat = evenOne.getDouble("linkLatitude");
							double lon = evenOne.getDouble("linkLongitude");
							// The GeoPoint takes latitude first, then longitude, as the JSON
							// fields are read.
							traicEventBean.setPoint(new GeoPoint(lat, lon));
							traicEventBean.setRoadLevel(evenOne
									.getInt("roadLevel"));
							traicEventList.add(traicEventBean);

						}
					}
				}
				// The entity is consumed on both 200 and non-200 responses, so the shared
				// connection is released either way.
				resp.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return traicEventList;
	}

	


	/**
	 * 请求交通事件的详细信息
	 * @param id
	 * @return
	 */
	public String getTraicEventDetail(int id) {
		String respStr = "";
		String eventAddress = eventHostAndPort;
		// For example, id 42 produces the query string "raditiondetail?id=42&restype=json"
		// appended to eventHostAndPort.
		String s = "id="+id+"&restype=json";
		HttpGet req = new HttpGet(eventAddress + "raditiondetail?" + s);
		try {
			synchronized (GreenTravelOlApp.httpclient) {
				// Same shared, locked client as the other event calls. The non-200 return happens
				// inside the lock and skips consumeContent.
				HttpResponse resp = GreenTravelOlApp.httpclient.execute(req);
				Log.v("time", "getEventDetail statusCode: "
						+ resp.getStatusLine().getStatusCode());
				if (resp == null
						|| resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return "";
				}
				respStr = EntityUtils.toString(resp.getEntity());
				resp.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("time", "getEventDetail resp: " + respStr);
		return respStr;
	}

	public List<String> getEventByCity(String cityCode){
        List<String> list = new ArrayList<String>();
        SimpleDateFormat df3 = new SimpleDateFormat("yyyyMMddHHmm"); 
        long ts= System.currentTimeMillis(); 
        String strdate=df3.format(ts);
 
        // 请求地址未配置,直接返回空列表
        String requestUrl = null;
        if (requestUrl == null || requestUrl.equals("")) {
            return list;
        }
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            reader = new BufferedReader(new
                    InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = null;
            while((line = reader.readLine())!=null) {
                list.add(line);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
                if(connection != null) {
                    connection.disconnect();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return list;
	}
	
	
	
	//根据事件id查询事件
	public String queryEvent(String id,String uid) {
		// id and uid are concatenated into the query without encoding.
		String httpUrl = endpoints + "/sns/v3/findEvent?id="+id+"&uid="+uid;
		Log.v("time", "url=" + httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "查询事件返回listcode="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				XMLStirng = EntityUtils.toString(httpResponse.getEntity());
				Log.v("time", "查询事件返回" + XMLStirng);
			} else {
				XMLStirng = "";
			}

		} catch (Exception e4) {
			e4.printStackTrace();
		}
		return XMLStirng;
	}
	
	// 提交共享事件支持/反对
	public String optionEvent(int eventid,int uid,int type,Context context) {
		String httpUrl = endpoints + "/sns/v3/optionEvent";
		HttpPost httpRequest = new HttpPost(httpUrl);
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		// All three values are integers, so the body has no characters that need form encoding.
		String param = "event=" + eventid + "&uid="+uid+"&type=" + type;

		Log.v("time", "param=" + param);

		String XMLStirng = "";
		try {
			// StringEntity(String) uses HttpClient's default charset here. This is harmless for a
			// purely numeric body.
			httpRequest.setEntity(new StringEntity(param));
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "支持反对listcode="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "支持反对XMLStirng=" + XMLStirng);
		return XMLStirng;
	}

	
	public String resetPassword(String email) {
		String httpUrl = endpoints + "/user/v3/find/passwd";
		HttpPost httpRequest = new HttpPost(httpUrl);
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		// The email is URL-encoded, so characters such as "+" or "@" survive form decoding on the
		// server.
		String param = "email=" + encodeParam(email);
		Log.v("time", "param=" + email);
		Log.v("time", "X-PID="+pid+" User-Agent="+clientInfo);
		String XMLStirng = "";
		try {
			httpRequest.setEntity(new StringEntity(param));
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "忘记密码code="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		}  catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "忘记密码XMLStirng=" + XMLStirng);
		return XMLStirng;
	}

	public String getTrafficIndex(String cityName,String areaName,Context context) {
		String url=endpoints + "/api2/v3/trafficIndex2?format=json";
		HttpPost httpRequest = new HttpPost(url);
		// City and area names are concatenated unencoded. The entity below is UTF-8, so non-ASCII
		// names are sent as raw UTF-8 bytes inside a form body.
		String param="cityname="+cityName+"&areaname="+areaName;
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Accept","application/json");
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		Log.v("time", "param=" + param);
		Log.v("time", "X-PID="+pid+" User-Agent="+clientInfo);
		Log.v("time", url+"指数请求地址------");
		String XMLStirng = "";
		try {
			httpRequest.setEntity(new StringEntity(param,HTTP.UTF_8));
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "获取交通指数code="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "获取交通指数XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	

	
	public String getTaxiIndex(String lat, String lon) {
		// Goes to the separate taxiUrl host. Longitude comes before latitude in the query, and the
		// catalog and format values are fixed.
		String url=taxiUrl+"tq?action=1&lon="+lon+"&lat="+lat+"&catalog=1&format=json";
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		Log.v("time", "param=" + lon+"-"+lat);
		Log.v("time", "X-PID="+pid+" User-Agent="+clientInfo);
		Log.v("time", url+"指数请求地址------");
		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "获取打车指数code="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			// The body is passed through CommonUtil.decodeUnicode before it is returned and
			// logged.
			XMLStirng = CommonUtil.decodeUnicode(EntityUtils.toString(httpResponse.getEntity()));
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "获取打车指数XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	
	
	public String getHistoryPoint (double lon, double lat) {
		// Delegates to getStringByURL, so the identity headers and the ""-on-failure rule apply.
		// The query values other than the coordinates are fixed in the URL.
		String url=taxiUrl + "tq?action=4&lon=" + lon + "&lat=" + lat + "&radius=0.018&catalog=1";
		String historyPointString = getStringByURL(url);
		return historyPointString;
	}
	
	
	/**
	 * Fetches any absolute URL as an image. It returns null on a non-200 status, on any exception,
	 * or when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap getImge(String url) {

		Bitmap XMLStirng = null;
		HttpGet httpRequest = new HttpGet(url);
		ByteArrayOutputStream bos = null;
		InputStream is = null;
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "sssssszc2"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = httpResponse.getEntity().getContent();
				byte[] bytes = new byte[1024];
				bos = new ByteArrayOutputStream();
				int count;
				// Buffers the whole body in memory before decoding, using 1024-byte reads.
				while ((count = is.read(bytes)) != -1) {				
					bos.write(bytes, 0 , count);
				}
				byte[] data = bos.toByteArray();
				
			     BitmapFactory.Options opts = new BitmapFactory.Options();
		   	     opts.inPreferredConfig = Bitmap.Config.RGB_565;
		   	     // Decodes with the default BitmapFactory settings.
		   	     XMLStirng = BitmapFactory.decodeByteArray(data, 0, data.length);
			} 
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Both streams are closed here on every path, including the non-200 case, where both
			// are still null and are skipped.
			try {
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return XMLStirng;
	}
	
	public String getProductList() {
		// Uses the separate orderUrl host. The POST carries only headers, with no body.
		String url=orderUrl+"/product?format=json";
		HttpPost httpRequest = new HttpPost(url);
		
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		Log.v("time", "X-PID="+pid+" User-Agent="+url);
		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "获取商品列表code="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "获取商品列表XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	
	
	public String getTrafficTimp() {
		// A POST with no body. The extra "charset" header is sent alongside the charset already
		// given in Content-Type.
		String url=endpoints + "/api2/v3/cityTimep";
		HttpPost httpRequest = new HttpPost(url);
		
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		httpRequest.addHeader("charset", "UTF-8");
		Log.v("time", "X-PID="+pid+" User-Agent="+clientInfo);
		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "获取交通信息的时间戳code="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "获取交通信息的时间戳XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	
	public String getQuestionDesc() {
		// Same header set as getTrafficTimp, but sent as a GET.
		String url=endpoints + "/api2/v3/QualificationsDesc";
		HttpGet httpRequest = new HttpGet(url);
		
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		httpRequest.addHeader("charset", "UTF-8");
		Log.v("time", "X-PID="+pid+" User-Agent="+clientInfo);
		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.v("time", "获取有奖调查描述code="
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("time", "获取有奖调查描述XMLStirng=" + XMLStirng);
		return XMLStirng;
	}

	// 返回设置了超时参数的DefaultHttpClient
	public HttpClient getHttpClient() {
		// Builds a new client on every call, so calls through this helper share no connection pool
		// or cookies with each other.
		HttpClient client = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		client = new DefaultHttpClient(httpParams);
		return client;
	}

	/**
	 * For example, "a b&c" becomes "a+b%26c". If UTF-8 were unsupported, the raw value would be
	 * returned unencoded.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	
	// 公交智能提示
	public String smartTip(String keyword) {
		String httpUrl = "";
		String XMLStirng = "";
		// The keyword is encoded here, unlike the keys in oneLineInfo and poiSearchIndex.
		httpUrl =bus_url+"/RealDataPro/busline?busline="+encodeParam(keyword);
		Log.v("ljr", "智能提示url" + httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
		  HttpClient httpclient = getHttpClient();
		  HttpResponse httpResponse = httpclient.execute(httpRequest);
		  Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
		  if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			  return "";
		  }
		  XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e4) {
		e4.printStackTrace();
		}
		Log.v("time", "XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	
	
	// 搜索公交线路,关键字截去括号及其后内容
	public String oneLineInfo(String keyword) {
		String httpUrl = "";
		String XMLStirng = "";
		// Text from the first "(" onward is cut off, but only when "(" is not the first character.
		// For example, "300(ring)" becomes "300", while "(x)" stays as it is.
		if(keyword.indexOf('(')>0){
			keyword = keyword.substring(0,keyword.indexOf('('));
		}
		// The rest of the query is fixed, including area code 110000, page 1 with 10 results, and
		// the t value. Only the keyword varies, and it is inserted unencoded.
		httpUrl ="http://www.service.example/fkgis-gateway/TYMON_201404031056/gis/keyquery.json?adcode=110000&key="+keyword+"&searchtype=busline&pageNumber=1&pageCount=10&language=0&t=1396493772685";
		Log.v("ljr", "搜索线路url" + httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
		  HttpClient httpclient = getHttpClient();
		  HttpResponse httpResponse = httpclient.execute(httpRequest);
		  Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
		  if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			  return "";
		  }
		  XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e4) {
		e4.printStackTrace();
		}
		Log.v("time", "XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	
	/**
	 * 根据线路名称和站点名称查询
	 *
	 * @param lineName
	 * @param station
	 * @return
	 */
	public String oneLineInfoDetail(String lineName, String station) {
		String httpUrl = "";
		String XMLStirng = "";
		// lineName and station go into the query as given. bzcode, linepointflag, citycode 110000
		// and t are fixed.
		httpUrl = bus_url+"/RealBusService/getRealBusData?bzcode=123&lineid="+lineName+"&stationid="+station+"&linepointflag=1&citycode=110000&t=1";
		Log.v("ljr", "线路详情url" + httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
		  HttpClient httpclient = getHttpClient();
		  HttpResponse httpResponse = httpclient.execute(httpRequest);
		  Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
		  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			  XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		   } else {
			XMLStirng = "";
		}
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e4) {
		e4.printStackTrace();
		}
		return XMLStirng;
	}
	

    /**
	 * 逆地理查询
	 *
	 * @param lon
	 * @param lat
	 * @return
	 */
	public String findPoi(double lon, double lat) {
		String httpUrl = "";
		String XMLStirng = "";
		// Reverse-geocodes through a public map geocoder. Its location parameter is latitude
		// first, then longitude, the opposite order from the method's arguments.
		httpUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&coordtype=gcj02ll&location="+lat+","+lon+"&output=json&pois=1";
		Log.v("zc", "搜索线路url" + httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
		  HttpClient httpclient = getHttpClient();
		  HttpResponse httpResponse = httpclient.execute(httpRequest);
		  Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
		  if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			  return "";
		  }
		  XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e4) {
		e4.printStackTrace();
		}
		Log.v("time", "XMLStirng=" + XMLStirng);
		return XMLStirng;
	}
	

	public String getDtmVersionCode() {
		// Skips the request entirely when NetworkStateReceiver.netWork is false, and returns "".
		if(!NetworkStateReceiver.netWork){
			return "";
		}
		String versionCode = "";
		// The base address can be overridden by the "dtm_url" system property, which is read on
		// each call.
		String httpUrl = System.getProperty("dtm_url", "http://203.0.113.30:9601") + "/VecService/dtmShpVersion";
		URL url = null;
		HttpURLConnection connection = null;
		InputStream inStream = null;
		ObjectInputStream in  = null;
		try {
			url = new URL(httpUrl);
			connection = (HttpURLConnection ) url.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.connect(); // 进入连接
			int responseCode = connection.getResponseCode();
			if(responseCode == 200) {
				inStream = connection.getInputStream();
				in = new ObjectInputStream(inStream);
				// 先读长度,再读版本号字节
				short s = in.readShort();
				// The body is a 2-byte length followed by that many bytes. For example, length 3
				// followed by three bytes gives a 3-character version. A length of zero or less
				// leaves "".
				if(s > 0) {
					byte[] by = new byte[s];
					in.read(by, 0, s);
					// new String(byte[]) decodes the bytes with the platform default charset.
					versionCode = new String(by);
				}
				// The connection is disconnected only after a 200 response. The finally block
				// closes just the streams.
				connection.disconnect(); 
			}
		} catch (IOException e) {
			e.printStackTrace();
			versionCode = "";
		} finally{
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return versionCode;
	}

	
	/**
	 * 根据经纬度反查城市code
	 *
	 * @param lon
	 * @param lat
	 * @return
	 */
	public String getCityCode(int lon,int lat) {
		String city = null;
		// findAddress is private, so a new instance is used only to reach it. It takes no state
		// from this instance.
		GetXMLByHTTP gxbh = new GetXMLByHTTP();
		// lon and lat arrive as integer millionths of a degree. For example, 116400000 becomes
		// 116.4 before the lookup.
		String poiResult = gxbh.findAddress(1.0*lon/1000000,1.0*lat/1000000);
		if (poiResult != null && !poiResult.equals("")) {
			com.alibaba.fastjson.JSONObject	resultJson = JSON.parseObject(poiResult);
			if (resultJson != null) {
				try {
					 // Reads response.result.adcode. Any missing level throws, which is swallowed
					 // and leaves city null.
					 city = resultJson.getJSONObject("response").getJSONObject("result").getString("adcode");
				} catch (Exception e) {}
				if (city != null && !city.equals("")) {
					// A 6-digit code is cut to its first four digits plus "00". Codes starting 11,
					// 12, 50 or 31 are then collapsed to their whole-region code. For example,
					// "110105" gives "110100" and then "110000", while "440305" gives "440300".
					// Codes of any other length are returned as they are.
					if (city.length() == 6) {
						 city = city.substring(0, 4) + "00";
						 if (city.startsWith("11")) {
							 city = "110000";
						 } else if (city.startsWith("12")) {
							 city = "120000";
						 } else if (city.startsWith("50")) {
							 city = "500000";
						 } else if (city.startsWith("31")) {
							 city = "310000";
						 }
					}
				}
			}
		}
		// Returns null whenever the lookup gives an empty or unparsable response, or no adcode.
		return city;
		
		
	}
	
	private String findAddress(double lon,double lat) {
		String XMLStirng = "";
		// Coordinates are decimal degrees here, printed with Java's default double formatting.
		String httpUrl = "http://www.service.example/fkgis-gateway/1/gis/reversegeocoding/adminbypoint.json?lon="+lon+"&lat="+lat;
		if (httpUrl != null && !httpUrl.equals("")) {
			HttpGet httpRequest = new HttpGet(httpUrl);
			try {
				HttpClient httpclient = getHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return "";
				}
				XMLStirng = EntityUtils.toString(httpResponse.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e4) {
				e4.printStackTrace();
			}
			Log.v("time", "XMLStirng=" + XMLStirng);
		} else {
			XMLStirng = null;
		}
		return XMLStirng;
	}
	
	// 驾车路径规划
	public String driveRoute(String sLon,String sLat,String eLon,String eLat) {
		String XMLStirng = "";
		// Degrees are scaled by CNMKCommon.DEGREE2UNIT and truncated toward zero by the int cast.
		// The parsing happens outside the try, so a non-numeric argument throws
		// NumberFormatException to the caller.
		int sLon_int = (int)(Double.parseDouble(sLon)*CNMKCommon.DEGREE2UNIT);
		int sLat_int = (int)(Double.parseDouble(sLat)*CNMKCommon.DEGREE2UNIT);
		int eLon_int = (int)(Double.parseDouble(eLon)*CNMKCommon.DEGREE2UNIT);
		int eLat_int = (int)(Double.parseDouble(eLat)*CNMKCommon.DEGREE2UNIT);
		// The point list has the form "0,startLon,startLat,0,endLon,endLat". shpflag and costModel
		// are fixed for driving.
		String httpUrl = "http://www.service.example/fkgis-gateway/ere/gis/routequery/routequery.json?point=0,"
				+sLon_int+","+sLat_int+",0,"+eLon_int+","+eLat_int+"&shpflag=5&costModel=15";
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
		  HttpClient httpclient = getHttpClient();
		  HttpResponse httpResponse = httpclient.execute(httpRequest);
		  Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
		  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			  XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		   } else {
			XMLStirng = "";
		}
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e4) {
		e4.printStackTrace();
		}
		return XMLStirng;
	}
	
	// 步行路径规划
	public String walkRoute(String sLon,String sLat,String eLon,String eLat) {
		String XMLStirng = "";
		// Same scaling and truncation as driveRoute. Invalid numbers likewise escape as
		// NumberFormatException.
		int sLon_int = (int)(Double.parseDouble(sLon)*CNMKCommon.DEGREE2UNIT);
		int sLat_int = (int)(Double.parseDouble(sLat)*CNMKCommon.DEGREE2UNIT);
		int eLon_int = (int)(Double.parseDouble(eLon)*CNMKCommon.DEGREE2UNIT);
		int eLat_int = (int)(Double.parseDouble(eLat)*CNMKCommon.DEGREE2UNIT);
		// coordsequence has the form "startLon,startLat,endLon,endLat", without the leading zeros
		// that the route query uses.
		String httpUrl = "http://www.service.example/fkgis-gateway/ere/gis/walkquery/walkquery.json?coordsequence="
				+sLon_int+","+sLat_int+","+eLon_int+","+eLat_int+"&retflag=1";
		Log.v("zc", "步行规划url"+httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
		  HttpClient httpclient = getHttpClient();
		  HttpResponse httpResponse = httpclient.execute(httpRequest);
		  Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
		  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			  XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		   } else {
			XMLStirng = "";
		}
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e4) {
		e4.printStackTrace();
		}
		return XMLStirng;
	}
	
	
	/**
	 * 公交导航
	 * @param acode
	 * @param type
	 * @param spx
	 * @param spy
	 * @param epx
	 * @param epy
	 * @return
	 */
	public String busRoute(String acode, int type, String spx, String spy,String epx,String epy) {

		String url="http://www.service.example/fkgis-gateway/TYMON_201604261435/gis/busquery/bustransferquery.json?";
		// Rounds to the nearest unit with Math.round instead of truncating as the other route
		// methods do, and keeps the result as a long.
		long startX = Math.round((Double.parseDouble(spx)) * CNMKCommon.DEGREE2UNIT);
		long startY = Math.round((Double.parseDouble(spy)) * CNMKCommon.DEGREE2UNIT);
		long endX = Math.round((Double.parseDouble(epx)) * CNMKCommon.DEGREE2UNIT);
		long endY = Math.round((Double.parseDouble(epy)) * CNMKCommon.DEGREE2UNIT);

		String param = "acode=" + acode + "&strategy=" + type + "&shpinfoflag="
				+ 1 + "&spx=" + startX + "&spy=" + startY + "&epx=" + endX
				+ "&epy=" + endY;
		// Starts as null, so this method returns null (not "") on a non-200 status or an
		// IOException. Only IOException is caught; parse and runtime errors propagate.
		String result = null;
		try {
			HttpGet request = new HttpGet(url + param);
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	// 蚯蚓图路径查询
	public String trafficRoute(String sLon,String sLat,String eLon,String eLat) {
		String XMLStirng = "";
		int sLon_int = (int)(Double.parseDouble(sLon)*CNMKCommon.DEGREE2UNIT);
		int sLat_int = (int)(Double.parseDouble(sLat)*CNMKCommon.DEGREE2UNIT);
		int eLon_int = (int)(Double.parseDouble(eLon)*CNMKCommon.DEGREE2UNIT);
		int eLat_int = (int)(Double.parseDouble(eLat)*CNMKCommon.DEGREE2UNIT);
		// Same route endpoint and point format as driveRoute, differing only in the fixed shpflag
		// and costModel values.
		String httpUrl = "http://www.service.example/fkgis-gateway/ere/gis/routequery/routequery.json?point=0,"
				+sLon_int+","+sLat_int+",0,"+eLon_int+","+eLat_int+"&shpflag=2085&costModel=1";
		Log.v("zc", "蚯蚓图url"+httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
		  HttpClient httpclient = getHttpClient();
		  HttpResponse httpResponse = httpclient.execute(httpRequest);
		  Log.v("time", "zc2" + httpResponse.getStatusLine().getStatusCode());
		  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			  XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		   } else {
			XMLStirng = "";
		}
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e4) {
		e4.printStackTrace();
		}
		return XMLStirng;
	}
	
	public String gettrafficReport() {
		String url=endpoints + "/api/v4/showTarget";
		HttpGet httpRequest = new HttpGet(url);
		
		httpRequest.addHeader("X-PID", pid);
		httpRequest.addHeader("User-Agent", clientInfo);
		// Asks the server to close the connection after replying.
		httpRequest.addHeader("Connection", "close");
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		String XMLStirng = "";
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			XMLStirng = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		Log.v("zc", "获取交通报告返回="+XMLStirng);
		return XMLStirng;
	}
	
	

	/**
	 * 获取指数排名
	 * @param code
	 * @return
	 */
	public String getCityRanking(String code){
		// The host and port are written out in full rather than taken from endpoints, so changing
		// endpoints does not affect this call.
		String httpUrl = "http://mobile.service.example:8000/api/v4/ctrafficIndexList?code="+code;
		HttpGet httpRequest = new HttpGet(httpUrl);
		String strXML = "";
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strXML = EntityUtils.toString(httpResponse.getEntity());
				// 去掉返回内容的前5个字符和最后1个字符
				strXML=strXML.substring(5, strXML.length()-1);
			} else {
				strXML = "";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		return strXML;
	}
	
	
	//查询城市中心
	public String queryCityCenterRanking(String area,String  timeRange,String cityCodes,String method){
		String content="";
		try {
			// Uses a DefaultHttpClient without the timeouts that getHttpClient sets, so a stalled
			// server can block this call indefinitely.
			HttpClient client = new DefaultHttpClient();  
            HttpPost request = new HttpPost(url_v2);
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>(); 
            postParameters.add(new BasicNameValuePair("area", area));
            postParameters.add(new BasicNameValuePair("timeRange", timeRange));
            postParameters.add(new BasicNameValuePair("cityCodes", cityCodes));
            postParameters.add(new BasicNameValuePair("method", method));
			// UrlEncodedFormEntity encodes each parameter in UTF-8, so these values need no manual
			// encoding.
			request.setEntity(new UrlEncodedFormEntity(postParameters,HTTP.UTF_8));  
            HttpResponse response = client.execute(request);  
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                content = EntityUtils.toString(response.getEntity(), "utf-8"); 
            }
		} catch (Exception e) {
			
		}
		// Every failure is swallowed silently without logging and leaves "".
		return content;
		
	}
	
	
	/**
	 * 地理编码搜索
	 *
	 * @param key
	 * @param code
	 * @param pageNumber
	 * @param pageCount
	 * @return
	 */
	public String poiSearchIndex(String key, String code, String pageNumber, String pageCount) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		// The current time, formatted as a 12-digit minute stamp, becomes part of the path segment
		// "TYMON_<stamp>".
		String time = df.format(new Date());
		// The base address comes from the "poi_search_url" system property, read on each call.
		// key, code and the paging values are inserted unencoded.
		String url = System.getProperty("poi_search_url", "http://203.0.113.20:80") + "/fkgis-gateway/TYMON_"+time+"/gis/keyquery.json?adcode="+code+"&key="+key+"&searchtype=road,cross,poi"+"&pageNumber="+pageNumber+"&pageCount="+pageCount;
		String JsonString = null;
		
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JsonString = EntityUtils.toString(httpResponse.getEntity());
			} else {
				JsonString = "";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		
		// Returns null when an exception occurs before a status is read, and "" on a non-200
		// status.
		return JsonString;
	}
	
	
}
