/*
 * Builds a SOAP request for one of four POI searches (by id, by keyword, inside a rectangle,
 * around a circle), sends it over an HTTP session when run, and parses the XML reply into a
 * CNMKPoiResult, with this object as the SAX handler. One build method must be called before
 * run(). It stores the URL, envelope body and headers in fields that run() reads, and records its
 * parameter object so the result can carry it for paging. During parsing, startElement, characters
 * and endElement share the current tag name, a text buffer and the POI being filled. After the
 * parse, or after a caught exception, run() posts a finish message carrying mID.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.GeoCircle;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.search.CNMKPoiInfo;
import vallavia.cenmapsdk.android.search.CNMKPoiResult;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiIdReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiRectReqParam;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves both as the queued task (run) and as the SAX content handler, so parse callbacks write
 * straight into this object's fields.
 */
class CNMKPoiSearchMsg extends DefaultHandler implements ICNMKThreadMsg {
	
	/**********引用搜索接口的外部数据*********/
	private CNMKPoiKeyReqParam mKeyParam = null;			//POI关键字搜索参数
	private CNMKPoiRectReqParam mRectParam = null;		//POI外包矩形查询参数
	private CNMKPoiCircleReqParam mCircleParam = null;	//POI环形查询参数
	private CNMKPoiIdReqParam mIdParam = null;			//ID查询参数
	
	/**********发送Post请求相关参数*********/
	String mURL = null;							//服务器URL
	String mOutBody = null;						//post请求数据
	Map<String, String> mMapHeaders = new HashMap<String, String>();	//网路消息Header属性
	
	/**********组识接收数据相关参数*********/
	int mID = 0;								//解析服务器返回数据标识
	CNMKPoiResult mResult = null;						//解析服务器返回POI数据
	/**
	 * Cleared at the start of run(). A caught exception or any statusCode other than 120000 sets
	 * it; a statusCode of 120000 clears it again.
	 */
	boolean mError = false;						//服务器返回是否有错误
	String mErrorContent = null;				//服务器返回错误内容
	
	/**
	 * Used as a set of accepted type tokens. Each build method refills it with the same seven
	 * entries, so repeated puts leave it unchanged.
	 */
	private Map<String, String> searchType = new HashMap<String, String>();
	
	/***********解析相关变量******************/
	private String mDataContent = null;			//服务器返回未解析数据
	private String mTagName = null;				//解析到的节点名
	private boolean mFirstParse = true;			//首次解析标识
	/**
	 * Counts string elements seen for the current POI: 0 expects longitude, 1 expects latitude.
	 * Only the end of apttype resets it.
	 */
	private int mLonlatFlag = 0;				//经纬度标识
	private ArrayList<CNMKPoiInfo> mInnerPois = null;	//内部Poi列表
	private CNMKPoiInfo mCurIterPoi = null;				//内部当前Poi对象
	/**
	 * Longitude and latitude of the current POI, held until the second string element builds the
	 * point.
	 */
	private double px;
	private double py;
	
	/**
	 * Builds an id query. A language outside 0..1 becomes 0, adcode and id are added only when
	 * non-empty, and type tokens not in searchType are dropped. Example: language 5, id "A1" and
	 * type "poi,foo,road" give language=0&id=A1&type=poi,road. The id parameter is not attached to
	 * the parsed result, so buildParamGoToPoiPage cannot page an id search.
	 */
	public boolean poiSearchById(CNMKPoiIdReqParam a_oParam){
		mURL = CNMKSearchMgr.buildURL("");
		String language = ""; //语言编码，0：中文，1：英文。如果请求语言输入为其他不合法值，默认为中文。
		String adcode = ""; //行政区划代码。
		String id = "";	//POI的id。
		String types = "";  //查询时需要的条件。如：poi，road，cross
		
		if(a_oParam.getLanguage()>=0&&a_oParam.getLanguage()<=1){
			language+="language="+a_oParam.getLanguage();
		}
		else{
			language+="language="+0;
		}
		if(!a_oParam.getAdcode().equals("")){
			adcode+="&adcode="+a_oParam.getAdcode();
		}
		if(!a_oParam.getPOIid().equals("")){
			id+="&id="+a_oParam.getPOIid();
		}
		
		searchType.put("poi", "poi");
		searchType.put("road", "road");
		searchType.put("cross", "cross");
		searchType.put("apt", "apt");
		searchType.put("busline", "busline");
		searchType.put("busstation", "busstation");
		searchType.put("area", "area");
		if(!a_oParam.getSearchtype().equals("")){
			String[] str=a_oParam.getSearchtype().split(",");
			// Starts as all, so a list with no accepted token is sent as type=all. The first
			// accepted token replaces it wherever that token sits in the list.
			String strTmp="all";
			for(int i=0;i<str.length;i++){
				if(searchType.get(str[i])!=null){
					if(strTmp.equals("all")){
						strTmp=str[i];
					}
					else{
						strTmp+=","+str[i];
					}
				}
			}
			types+="&type="+strTmp;
		}
		
		String send_content=language+adcode+id+types;
		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "keyquery", "idquery");
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("keyquery", "idquery"));
		mIdParam = a_oParam;
		return true;
	}
	
	/**
	 * Builds a keyword query with isresemble fixed at 0 and areaoper at 1. The key is URL-encoded
	 * as UTF-8 so non-ASCII keywords fit in the query string.
	 */
	public boolean buildParamPOI(CNMKPoiKeyReqParam a_oParam){
		mURL = CNMKSearchMgr.buildURL("");
		String strTmp = "";
		String strTmpPageNumber = ""; //查询页码。
		String strTmpPageCount =""; //查询条件。控制每页显示POI数量。范围：0～200
		String strTmpLanguage = ""; //语言编码，0：中文，1：英文。如果请求语言输入为其他不合法值，默认为中文。
		String adcode = ""; //行政区划代码。
		String areaoper = "1"; //areaoper：是否在所选行政区划范围内查询。0表示不区分行政区划；1表示在所选区域范围内查询。
		String resemble = "0";//resemble：是否返回相似结果。0、不返回；1、返回
		String key = "";  //查询关键字。
		String datatype = ""; //查询时需要的条件。最多取5个，之间用”,”分隔。
		String types = ""; //查询搜索类型，以逗号分隔。
		
		if(!a_oParam.getAdcode().equals("")){
			adcode+="adcode="+a_oParam.getAdcode();
		}
		// Only the adcode part lacks a leading ampersand, so with an empty adcode the body begins
		// with &isresemble.
		strTmp+=adcode+"&isresemble="+resemble+"&areaoper="+areaoper;
		
		if(!a_oParam.getKey().equals("")){
			try {
				key+="&key="+URLEncoder.encode( a_oParam.getKey(), "utf8" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		searchType.put("poi", "poi");
		searchType.put("road", "road");
		searchType.put("cross", "cross");
		searchType.put("apt", "apt");
		searchType.put("busline", "busline");
		searchType.put("busstation", "busstation");
		searchType.put("area", "area");
		if(!a_oParam.getSearchtype().equals("")){
			String[] str=a_oParam.getSearchtype().split(",");
			String strTmpType="all";
			for(int i=0;i<str.length;i++){
				if(searchType.get(str[i])!=null){
					// Here the replacement of all depends on index 0. For "poi,foo,road" the
					// result is poi,road; for "foo,poi" the first token is rejected and the result
					// is all,poi.
					if(i==0){
						strTmpType=str[i];
					}
					else{
						strTmpType+=","+str[i];
					}
				}
			}
			types+="&type="+strTmpType;
		}
		if(a_oParam.getCategory()!=null&&a_oParam.getCategory().size()>0){
			ArrayList<Integer> al=a_oParam.getCategory();
			int count=al.size();
			// Only the first five category codes are sent; for example [1,2,3,4,5,6] becomes
			// datatype=1,2,3,4,5.
			if(count>=5){
				count=5;
			}
			for(int i=0;i<count;i++){
				if(i==0){
					datatype+=String.valueOf(al.get(i));
				}
				else{
					datatype+=","+String.valueOf(al.get(i));
				}
			}
			datatype="&datatype="+datatype;
		}
		// A negative page number is sent as 1; zero and positive values pass unchanged.
		if(a_oParam.getPageNumber()<0){
			strTmpPageNumber +="&pageNumber="+1;
		}
		else{
			strTmpPageNumber +="&pageNumber="+a_oParam.getPageNumber();
		}
		// Page sizes 0 through 199 pass through; anything else, including 200, is sent as 10.
		if(a_oParam.getPageCount()>=0&&a_oParam.getPageCount()<200){
			strTmpPageCount +="&pageCount="+a_oParam.getPageCount();
		}
		else{
			strTmpPageCount +="&pageCount="+10;
		}
		if(a_oParam.getLanguage()>=0&&a_oParam.getLanguage()<=1){
			strTmpLanguage +="&language="+a_oParam.getLanguage();
		}
		else{
			strTmpLanguage +="&language="+0;
		}
		// Parts are joined in this order: adcode/isresemble/areaoper, key, type, datatype,
		// pageNumber, pageCount, language.
		strTmp=strTmp+key+types+datatype+strTmpPageNumber+strTmpPageCount+strTmpLanguage;
		mKeyParam = a_oParam;
		mOutBody = CNMKSearchMgr.packSoapEnvelop(strTmp, "", "keyquery");
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("keyquery", "bbox"));
		return true;
	}

	/**
	 * Builds a bounding-box query with the same defaults as the keyword query. It appends each
	 * part to the body as it goes, starting with language so no ampersand leads, and adds the
	 * rectangle corners when one is given.
	 */
	public boolean buildParamRect(CNMKPoiRectReqParam a_oParam) {
		mURL = CNMKSearchMgr.buildURL("");
		String strTmp="";
		String adcode = ""; //行政区划代码。
		String areaoper = "1"; //areaoper：是否在所选行政区划范围内查询。0表示不区分行政区划；1表示在所选区域范围内查询。
		String resemble = "0";//resemble：是否返回相似结果。0、不返回；1、返回
		String key = "";  //查询关键字。
		String datatype = ""; //查询时需要的条件。最多取5个，之间用”,”分隔。
		String types = ""; //查询搜索类型，以逗号分隔。
		String page_index = ""; //查询页码。
		String page_number = ""; //查询条件。控制每页显示POI数量。范围：0～200
		String language = "0"; //language 参数从0开始 “language”：“0”为中文，“1”为英文
		if(a_oParam.getLanguage()>=0&&a_oParam.getLanguage()<=1){
			language =""+a_oParam.getLanguage();
		}
		strTmp+="language="+language;
		strTmp+="&isresemble="+resemble+"&areaoper="+areaoper;
		
		if(!a_oParam.getAdcode().equals("")){
			adcode+="&adcode="+a_oParam.getAdcode();
			strTmp+=adcode;
		}
		
		if(!a_oParam.getKey().equals("")){
			try {
				key+="&key="+URLEncoder.encode( a_oParam.getKey(), "utf8" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strTmp+=key;
		}
		
		searchType.put("poi", "poi");
		searchType.put("road", "road");
		searchType.put("cross", "cross");
		searchType.put("apt", "apt");
		searchType.put("busline", "busline");
		searchType.put("busstation", "busstation");
		searchType.put("area", "area");
		if(!a_oParam.getSearchtype().equals("")){
			String[] str=a_oParam.getSearchtype().split(",");
			String strTmpType="all";
			for(int i=0;i<str.length;i++){
				if(searchType.get(str[i])!=null){
					if(i==0){
						strTmpType=str[i];
					}
					else{
						strTmpType+=","+str[i];
					}
				}
			}
			types+="&type="+strTmpType;
			strTmp+=types;
		}
		if(a_oParam.getCategory()!=null&&a_oParam.getCategory().size()>0){
			ArrayList<Integer> al=a_oParam.getCategory();
			int count=al.size();
			if(count>=5){
				count=5;
			}
			for(int i=0;i<count;i++){
				if(i==0){
					datatype+=String.valueOf(al.get(i));
				}
				else{
					datatype+=","+String.valueOf(al.get(i));
				}
			}
			datatype="&datatype="+datatype;
			strTmp+=datatype;
		}
		if(a_oParam.getPageNumber()<0){
			page_index +="&pageNumber="+1;
		}
		else{
			page_index +="&pageNumber="+a_oParam.getPageNumber();
		}
		strTmp+=page_index;
		if(a_oParam.getPageCount()>=0&&a_oParam.getPageCount()<200){
			page_number +="&pageCount="+a_oParam.getPageCount();
		}
		else{
			page_number +="&pageCount="+10;
		}
		strTmp+=page_number;
		if(a_oParam.getGeoRect()!=null){
			GeoRect a_oGeoRect=a_oParam.getGeoRect();
			// Each corner is divided by 1E06 times MapConfig.coordScale before sending. With
			// coordScale 1, leftLon 116400000 gives lon1=116.4. lon1/lat1 come from the left/top
			// edges and lon2/lat2 from the right/bottom.
			strTmp+="&lon1="+(a_oGeoRect.leftLon/(1E06*MapConfig.coordScale));
			strTmp+="&lon2="+(a_oGeoRect.rightLon/(1E06*MapConfig.coordScale));
			strTmp+="&lat1="+(a_oGeoRect.topLat/(1E06*MapConfig.coordScale));
			strTmp+="&lat2="+(a_oGeoRect.bottomLat/(1E06*MapConfig.coordScale));
		}
		mRectParam = a_oParam;
		mOutBody = CNMKSearchMgr.packSoapEnvelop(strTmp, "keyquery", "bbox");
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("keyquery", "bbox"));
		return true;
	}
	/**
	 * Builds a surround query around a circle. Parts are collected in separate strings and joined
	 * at the end in a fixed order, with areaoper fixed at 1.
	 */
	public boolean buildParamCircle(CNMKPoiCircleReqParam a_oParam) {
		mURL = CNMKSearchMgr.buildURL("");
		String adcode = ""; //行政区划代码。areaoper：是否在所选行政区划范围内查询。0表示不区分行政区划；1表示在所选区域范围内查询。
		String resemble = "0";//resemble：是否返回相似结果。0、不返回；1、返回
		String key = "";  //查询关键字。
		String datatype = ""; //查询时需要的条件。最多取5个，之间用”,”分隔。
		String types = ""; //查询搜索类型，以逗号分隔。
		String page_index = ""; //查询页码。
		String page_number = ""; //查询条件。控制每页显示POI数量。范围：0～200
		String language = "0"; //language 参数从0开始 “language”：“0”为中文，“1”为英文
		String centerlon;
		String centerlat;
		String radius;
		String inradius;
		String seq;
		
		if(!a_oParam.getAdcode().equals("")){
			adcode="adcode="+a_oParam.getAdcode();
		}
		adcode+="&isresemble="+resemble+"&areaoper="+"1";
	
		if(!a_oParam.getKey().equals("")){
			try {
				key+="&key="+URLEncoder.encode( a_oParam.getKey(), "utf8" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		
		searchType.put("poi", "poi");
		searchType.put("road", "road");
		searchType.put("cross", "cross");
		searchType.put("apt", "apt");
		searchType.put("busline", "busline");
		searchType.put("busstation", "busstation");
		searchType.put("area", "area");
		if(!a_oParam.getSearchtype().equals("")){
			String[] str=a_oParam.getSearchtype().split(",");
			String strTmpType="all";
			for(int i=0;i<str.length;i++){
				if(searchType.get(str[i])!=null){
					if(i==0){
						strTmpType=str[i];
					}
					else{
						strTmpType+=","+str[i];
					}
				}
			}
			types+="&type="+strTmpType;
		}
		if(a_oParam.getCategory()!=null&&a_oParam.getCategory().size()>0){
			ArrayList<Integer> al=a_oParam.getCategory();
			int count=al.size();
			if(count>=5){
				count=5;
			}
			for(int i=0;i<count;i++){
				if(i==0){
					datatype+=String.valueOf(al.get(i));
				}
				else{
					datatype+=","+String.valueOf(al.get(i));
				}
			}
			datatype="&datatype="+datatype;
		}
		if(a_oParam.getPageNumber()<0){
			page_index +="&pageNumber="+1;
		}
		else{
			page_index +="&pageNumber="+a_oParam.getPageNumber();
		}
		if(a_oParam.getPageCount()>=0&&a_oParam.getPageCount()<200){
			page_number +="&pageCount="+a_oParam.getPageCount();
		}
		else{
			page_number +="&pageCount="+10;
		}
		if(a_oParam.getLanguage()>=0&&a_oParam.getLanguage()<=1){
			language =""+a_oParam.getLanguage();
		}
		radius=centerlon=centerlat="";
		// Without a circle, centerlon, centerlat and radius stay empty and are left out of the
		// body.
		if(a_oParam.getCircle()!=null){
			GeoCircle a_oCircle=a_oParam.getCircle();
			centerlon="&centerlon="+a_oCircle.getCenterPos().getLongitudeD();
			centerlat="&centerlat="+a_oCircle.getCenterPos().getLatitudeD();
			// Radius is kept only in (0, 500000]; 0, negatives and larger values become 500, so
			// 600000 is sent as radius=500.
			if(a_oCircle.getRadius()>0&&a_oCircle.getRadius()<=500000){
				radius="&radius="+a_oCircle.getRadius();
			}
			else{
				radius="&radius="+500;
			}
		}
		// A negative inner radius and a negative seq are both sent as 0.
		if(a_oParam.getInRadis()<0){
			inradius="&inradius="+0;
		}
		else{
			inradius="&inradius="+a_oParam.getInRadis();
		}
		if(a_oParam.getSeq()<0){
			seq="&seq="+0;
		}
		else{
			seq="&seq="+a_oParam.getSeq();
		}
		String strTmp = adcode+key+types+datatype+page_index+page_number+"&language="+language+centerlon+centerlat+radius+inradius+seq;
		mCircleParam=a_oParam;
		mOutBody = CNMKSearchMgr.packSoapEnvelop(strTmp, "keyquery", "surround");
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("keyquery", "surround"));
		return true;
	}
	
	/**
	 * 构造查询其他页POI的请求数据参数
	 * @param result 原来的搜索结果
	 * @param a_iPage 页索引
	 * @return 页索引与当前页不同时为true，否则为false
	 */
	public boolean buildParamGoToPoiPage(CNMKPoiResult result, int a_iPage) {
		// Page changes edit the stored parameter objects in place before rebuilding. If several
		// are set, each build overwrites the URL, body and headers, so the circle build, run last,
		// wins over rect, which wins over key.
		if(result.getPageIndex() == a_iPage){
			return false;
		}
		else{
			if(result.getKeyParam() != null){
				result.getKeyParam().setPageNumber(a_iPage);
				buildParamPOI(result.getKeyParam());
			}
			if(result.getRectParam() != null){
				result.getRectParam().setPageNumber(a_iPage);
				buildParamRect(result.getRectParam());
			}
			if(result.getCircleParam() != null){
				result.getCircleParam().setPageNumber(a_iPage);
				buildParamCircle(result.getCircleParam());
			}
			return true;
		}
	}

	/**
	 * Returns -1 on every path; the outcome is read from mError, mErrorContent and mResult after
	 * the finish message.
	 */
	@Override
	public int run() {
		int ret = -1;
		try{
			mError = false;
			// The encoded bytes are discarded, so this line matters only if it throws, which the
			// outer catch records as an error.
			mOutBody.getBytes("UTF-8");
			
			CNMKHttpSession session = new CNMKHttpSession();
			// If the session does not open, nothing is parsed, mError stays false, and the finish
			// message is still posted.
			if(session.open(mOutBody))
			{
				session.receiveData();

				try{
					mFirstParse = true;
					String xml = new String(session.getRecvDataBuf(), "UTF-8");
					// Drops everything after the closing response tag. 11 is the length of
					// "</response>", so the tag itself is kept.
					xml = xml.substring(0, xml.indexOf("</response>") + 11);
					mDataContent = xml;
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// The handlers match on localName, which a parser without namespace awareness
					// may leave empty.
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					//不解析外部实体
					try {
						// Turning off external entities stops the parser from loading outside
						// content named in the reply. Parsers that reject these features throw
						// SAXException, which is ignored so parsing still goes ahead.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
					}
					reader.setContentHandler(this);
					InputSource in = new InputSource(new StringReader(xml));
					in.setEncoding("UTF-8");
					// Parsing calls startElement, characters and endElement on this object, which
					// build mResult.
					reader.parse(in);
				}catch(Exception e0){
					e0.printStackTrace();
					// A parse exception, such as a number-format failure on empty text, marks the
					// reply as failed and keeps the exception text as the error.
					mFirstParse = false;
					mError = true;
					mErrorContent = e0.toString();
				}
				
				// Runs whenever mError is set after the first pass, whether by an exception or by
				// a statusCode other than 120000. It re-parses the same trimmed text with a fresh
				// parser, and an exception here goes to the outer catch.
				if(mError){
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					//不解析外部实体
					try {
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
					}
					reader.setContentHandler(this);
					InputSource in = new InputSource(new StringReader(mDataContent));
					in.setEncoding("UTF-8");
					reader.parse(in);
				}
			}
		}catch(Exception e){
			e.printStackTrace();			
			mError = true;
			mErrorContent = e.toString();
		}
		
		// Releases the reply text before notifying.
		mDataContent = null;
		
		//发送通知
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_POI_FINISH, mID);
		
		return ret;
	}
	

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	/**
	 * Records the tag so characters() knows whether to buffer text. Clears the buffer so
	 * whitespace or text left since the last tag is not carried into the next value.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attr) throws SAXException {
		mTagName = localName;
		pstr = "";
		
		// A result element starts a fresh result and POI list; a searchElement starts a fresh POI
		// that its child elements fill.
		if(localName.equals("result"))	{
			//开始节点
			mResult = new CNMKPoiResult();
			mInnerPois = new ArrayList<CNMKPoiInfo>();
		} else if(localName.equals("searchElement")){
			mCurIterPoi = new CNMKPoiInfo();
		}
	}

	/**
	 * Stores buffered text into the field matching the closing tag. Numeric tags go through
	 * Integer.parseInt, so empty or non-numeric text throws and ends the parse. Tags other than
	 * statusCode and errorMsg need an enclosing result or searchElement, because they write into
	 * mResult or mCurIterPoi.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)  {
		if(localName.equals("result")) {
			// POIs are attached only when totalCount was positive.
			if(mResult.getNumPois()>0)
			{
				mResult.setPois(mInnerPois);
			}
			// Each non-null parameter sets the page index; with several set, the circle one,
			// applied last, wins.
			mResult.setKeyParam(mKeyParam);
			if(mKeyParam!=null){
				mResult.setPageIndex(mKeyParam.getPageNumber());
			}
			mResult.setRectParam(mRectParam);
			if(mRectParam!=null){
				mResult.setPageIndex(mRectParam.getPageNumber());
			}
			mResult.setCircleParam(mCircleParam);
			if(mCircleParam!=null){
				mResult.setPageIndex(mCircleParam.getPageNumber());
			}
			
		
			mResult.setSearchID(mID);
		} else if(localName.equals("searchElement")){
			mInnerPois.add(mCurIterPoi);
		}
		else if(localName.equals("statusCode")){
			// Only the text 120000 counts as success.
			if(pstr.equals("120000")){
				mError = false;
			}
			else{
				mError = true;
			}
			pstr="";
		}
		else if(localName.equals("errorMsg")){
				mErrorContent = pstr;
				pstr="";
		}
		else if(localName.equals("pageCount")){
			mResult.setPageSize(Integer.parseInt(pstr));
			pstr="";
		}
		else if(localName.equals("pageNumber")){
			int count=Integer.parseInt(pstr);
			// Resets the POI list, so any searchElement seen before pageNumber is dropped; the
			// value is stored as the current page's POI count.
			mInnerPois=new ArrayList<CNMKPoiInfo>();
			mResult.setCurrentNumPois(count);
			pstr="";
		}
		else if(localName.equals("totalCount")){
			int a=Integer.parseInt(pstr);
			mResult.setNumPois(a);
			// Page count is total over page size, rounded up: total 45 with page size 10 gives 4,
			// plus 1 for the remainder, so 5 pages. If page size is 0 because pageCount was not
			// seen yet, the page count is left unset.
			if(mResult.getPageSize()>0){
				int b=a/mResult.getPageSize();
				if(a%mResult.getPageSize()>0){
					b++;
				}
				mResult.setNumPages(b);
			}
			pstr="";
		}
		else if(localName.equals("id")){
			mCurIterPoi.setId(pstr);
			pstr="";
		}
		else if(localName.equals("pid")){
			mCurIterPoi.setPid(pstr);
			pstr="";
		}
		else if(localName.equals("name")){
			mCurIterPoi.setName(pstr);
			pstr="";
		}
		else if(localName.equals("adcode")){
			mCurIterPoi.setAdcode(pstr);
			pstr="";
		}
		else if(localName.equals("resultType")){
			mCurIterPoi.setResultType(pstr);
			pstr="";
		}
		else if(localName.equals("dataType")){
			mCurIterPoi.setCategory(pstr);
			pstr="";
		}
		else if(localName.equals("string")){
			//第一个string为经度，第二个为纬度
			if(mLonlatFlag==0){
				// Double.valueOf throws on empty or non-numeric text, which ends the parse.
				this.px =  Double.valueOf(pstr);
				
				mLonlatFlag ++;	
			}else {
				if(mLonlatFlag==1){
					this.py = Double.valueOf(pstr);
					// The point is built with the latitude value first. A POI that already holds a
					// point keeps it, and any third or later string only advances the counter.
					GeoPoint geopint = new GeoPoint(py,px);			
					if(mCurIterPoi.getGeoPoint()==null){
						mCurIterPoi.setGeoPoint(geopint);
					}
				}
				mLonlatFlag ++;	
			}
			pstr="";
		}
		else if(localName.equals("address")){
			mCurIterPoi.setAddress(pstr);
			pstr="";
		}
		else if(localName.equals("tel")){
			mCurIterPoi.setTel(pstr);
			pstr="";
		}
		else if(localName.equals("apttype")){
			mCurIterPoi.setApttype(Integer.valueOf(pstr));
			// apttype is the only tag that resets the coordinate counter, so the next POI's first
			// string is read as longitude again.
			mLonlatFlag = 0;
			pstr="";
		}
	}
	/**
	 * Text buffer for the current element. It is appended across characters() calls because a
	 * parser may split one text node into several chunks.
	 */
	private String pstr = "";
	
	
	
	/**
	 * Buffers text only for the tags endElement reads; text under other tags such as result or
	 * searchElement is ignored. mTagName keeps the last opened tag, so text after a closing tag is
	 * buffered too until the next startElement clears it.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {	
		String str = new String(ch, start, length);
		if(mTagName.equals("statusCode")){
			pstr+=str;
		}
		else if(mTagName.equals("errorMsg")){
			pstr+=str;
		}
		else if(mTagName.equals("pageCount")){
			pstr+=str;
		}
		else if(mTagName.equals("pageNumber")){
			pstr+=str;
		}
		else if(mTagName.equals("totalCount")){
			pstr+=str;
		}
		else if(mTagName.equals("id")){
			pstr+=str;
		}
		else if(mTagName.equals("pid")){
			pstr+=str;
		}
		else if(mTagName.equals("name")){
			pstr+=str;
		}
		else if(mTagName.equals("adcode")){
			pstr+=str;
		}
		else if(mTagName.equals("resultType")){
			pstr+=str;
		}
		else if(mTagName.equals("dataType")){
			pstr+=str;
		}
		else if(mTagName.equals("string")){
			pstr+=str;
		}
		else if(mTagName.equals("address")){
			pstr+=str;
		}
		else if(mTagName.equals("tel")){
			pstr+=str;
		}
		else if(mTagName.equals("apttype")){
			pstr+=str;
		}
	}
}
