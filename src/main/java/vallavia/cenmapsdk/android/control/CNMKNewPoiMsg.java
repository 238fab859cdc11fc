/*
 * Runs one keyword place search on a worker thread and parses the XML reply into a
 * CNMKNewPoiResult. buildParam must come first: it stores the request parameters and builds the
 * query URL around a fixed center point and a 10000 radius. run fetches the URL and feeds the body
 * to this object as a SAX handler. It then posts MSG_NEWSEARCH_POI_TYPE_FINISH with mID to the
 * manager, whether parsing succeeded or mError was set. During parsing, characters gathers text
 * for the tracked tags into pstr, endElement copies it into per-result fields, and each closed
 * result is converted to a GeoPoint through bd_decrypt.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKNewPoiInfo;
import vallavia.cenmapsdk.android.search.CNMKNewPoiResult;
import vallavia.cenmapsdk.android.search.poi.CNMKNewPoiKeyReqParam;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CNMKNewPoiMsg  extends DefaultHandler implements ICNMKThreadMsg{	
	
	/**
	 * Base request address; buildParam appends the query, location, radius and paging parameters
	 * to it.
	 */
	protected  static String NEWPOI_SEARCH= "http://api.map.baidu.com/place/v2/search?&ak=YOUR_BAIDU_AK&output=xml";
	
	private CNMKNewPoiKeyReqParam mParam;
	String mURL = null;
	String mOutBody = null;
	Map<String,String> mMapHeaders = new HashMap<String,String>();
	int mID = 0;
	boolean mError = false;
	String mErrorContent = null;
	private String mDataContent = null;
	private boolean mFirstParse = true;
	private String mTagName = null;
	/**
	 * Text buffer for the element being read; it is reset at every element start and after each
	 * tracked element ends.
	 */
	private String pstr="";
    private String total;
    private ArrayList<CNMKNewPoiInfo> mPoiInfo;
    private String name="";
    private String lat="";
    private String lng="";
    private String address="";
    CNMKNewPoiResult mResult;
	/**
	 * String.valueOf turns a null key into "null"; the key is then UTF-8 URL-encoded, so "coffee
	 * shop" becomes "coffee+shop". Always returns true.
	 */
	public boolean buildParam(CNMKNewPoiKeyReqParam aParam){
		mParam = aParam;
		String key = String.valueOf(aParam.getKey());
		try {
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer keyParam = new StringBuffer();
		keyParam.append("&query="+key);
		keyParam.append("&location=30.751422,120.761541");
		keyParam.append("&radius=10000");
		keyParam.append("&page_size="+aParam.getPage_size());
		keyParam.append("&page_num="+aParam.getPage_num());
		mURL = NEWPOI_SEARCH + keyParam.toString();
		return true;
	}
	@Override
	public int run() {
		int ret = 0;
		try{
			mError = false;
			HttpGet httpget = new HttpGet(mURL);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse hreq = httpClient.execute(httpget);
			// A status other than 200 sets mError and leaves mResult unchanged.

			if(hreq.getStatusLine().getStatusCode() == 200){
				String xml = EntityUtils.toString(hreq.getEntity());
				System.out.println(xml);
				SAXParserFactory factory = SAXParserFactory.newInstance(); 
				// The handler matches local names, which only a namespace-aware parser reports.
				factory.setNamespaceAware(true);
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(this);
				// external entities are never resolved
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				InputSource in = new InputSource(new StringReader(xml));
				in.setEncoding("UTF-8");
				reader.parse(in);
			} else {
				mError = true;
			}
		} catch (Exception ex) {

			ex.printStackTrace();
			mError = true;
			mErrorContent = ex.toString();
		}
		// Posted on both success and failure, so the receiving side always learns the task ended;
		// mID lets the receiver tell searches apart.
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_NEWSEARCH_POI_TYPE_FINISH, mID);
		return ret;
	}
	@Override
	public void startDocument() throws SAXException {
		
	}
	@Override
	public void endDocument() throws SAXException {
		
	}
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
			// characters filters on this qualified name while endElement matches local names; for
			// unprefixed tags the two are the same.
			mTagName =qName;
			pstr = "";

			// A fresh list for each results element keeps entries from an earlier response out of
			// this one.
			if(localName.equals("results")){
				mPoiInfo = new ArrayList<CNMKNewPoiInfo>();
			}
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if(localName.equals("total")){	
			total = pstr;
			pstr="";
		}else if(localName.equals("results")){	
			mResult = new CNMKNewPoiResult();
			mResult.setmPois(mPoiInfo);
			mResult.setPage_num(mParam.getPage_num());
			mResult.setPage_size(mParam.getPage_size());
			mResult.setTotal(Integer.parseInt(total));
		}else if(localName.equals("result")){
			CNMKNewPoiInfo cninfo = new CNMKNewPoiInfo();
			cninfo.setName(name);
			cninfo.setAddress(address);
			double blat = Double.parseDouble(lat);
			double blon = Double.parseDouble(lng);
			String o2latlon = bd_decrypt(blat,blon);
			if(o2latlon==null||o2latlon.equals("")){
				return;
			}
			String[] latlon = o2latlon.split(",");
			if(latlon.length!=2||latlon[0].equals("")||latlon[1].equals("")){
				return;
			}
			// bd_decrypt returns longitude first, so part 1 (latitude) is passed before part 0
			// (longitude).
			GeoPoint gp = new GeoPoint(Double.parseDouble(latlon[1]), Double.parseDouble(latlon[0]));
			cninfo.setGp(gp);
			mPoiInfo.add(cninfo);
		}else if(localName.equals("name")){
			name =pstr.replaceAll("\r", "").replaceAll("\n", "").trim();
			pstr="".trim();
		}else if(localName.equals("lat")){
			lat =pstr;
			pstr="";
		}else if(localName.equals("lng")){
			lng =pstr.trim();
			pstr="";
		}else if(localName.equals("address")){
			address =pstr.replaceAll("\r", "").replaceAll("\n", "").trim();
			pstr="";
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		String str = new String(ch,start,length);
		if(mTagName.equals("total")){
			pstr = pstr+str;				
		}else if(mTagName.equals("name")){
			pstr = pstr+str;
		}else if(mTagName.equals("lat")){
			pstr = pstr+str;
		}else if(mTagName.equals("lng")){
			pstr = pstr+str;
		}else if(mTagName.equals("address")){
			pstr = pstr+str ;
		}			
	}
	
    /**
     * Equals pi times 3000 divided by 180, about 52.36; both conversions scale coordinates by it
     * inside sin and cos.
     */
    double x_pi = 3.14159265358979324d * 3000.0d / 180.0d;
    void bd_encrypt(double gg_lat, double gg_lon,double bd_lat,double bd_lon){  
      double x = gg_lon, y = gg_lat;  
      double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);  
      double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);  
      bd_lon = z * Math.cos(theta) + 0.0065;  
      bd_lat = z * Math.sin(theta) + 0.006;  
    }  
    /** 
     * 百度坐标转国测局坐标 
     * @param bd_lat 百度纬度
     * @param bd_lon 百度经度
     * @return "经度,纬度"
     */  
    public String bd_decrypt(double bd_lat, double bd_lon){  
      // Example: latitude 0.006 and longitude 0.0065 give x = y = 0, so z = 0 and both outputs are
      // zero.
      double x = bd_lon - 0.0065, y = bd_lat - 0.006;  
      double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);  
      double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);  
      double gg_lon = z * Math.cos(theta);  
      double gg_lat = z * Math.sin(theta);  
      return gg_lon+","+gg_lat;
    }  	
	}
