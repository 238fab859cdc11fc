/*
 * Builds a SOAP reverse geocoding request for one coordinate, sends it, and parses the reply into
 * a CNMKReverseGeocodingResult holding one CNMKReverseGeocodingInfo. buildParam fills mOutBody and
 * the headers and must come before run. run posts MSG_SEARCH_REVERSEGEOCODING_FINISH with mID once
 * it is done. The reply may wrap the real XML as escaped text inside an ns1:out element, which run
 * unescapes before parsing. During the parse, startElement tracks the tag, characters gathers its
 * text in pstr, and endElement writes each value straight onto the single info object.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKReverseGeocodingInfo;
import vallavia.cenmapsdk.android.search.CNMKReverseGeocodingResult;
import vallavia.cenmapsdk.android.search.poi.CNMKReverseGeocodingReqParam;

import java.io.StringReader;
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

class CNMKReverseGeoCodingMsg extends DefaultHandler implements ICNMKThreadMsg{

	//reverseGeocoding component
	String mURL = null;
	String mOutBody = null;
	Map<String, String> mMapHeaders = new HashMap<String, String>();
	int mID = 0;
	CNMKReverseGeocodingResult mResult;
	boolean mError = false;
	String mErrorContent = null;
	
	private String mDataContent = null;
	private boolean mFirstParse = true;
	private ArrayList<CNMKReverseGeocodingInfo> mReverseGeoCodeinfos;
	
	private String mId;
	private String mAdcode;
	private String mRestname;
	private String mRoadname;
	private Enum mType;
	private double mDistance;
	/**
	 * Created at result start; every field tag writes into this one object, so each result yields
	 * one entry.
	 */
	private CNMKReverseGeocodingInfo reverseGeoCodingInfo;
	/**
	 * Cleared at every element end so whitespace between elements is not gathered into pstr.
	 */
	private String mTagName = null;
	
	private String pstr = "";
	
	/*
	 * create a mothod to get poi by geopoint
	 */
	public boolean buildParam(CNMKReverseGeocodingReqParam param){
		
		String send_content = "";
		//language
		if(param.getLanguage() < 0 || param.getLanguage() > 1){
			send_content += "language=0";		
		}else{
			send_content += "language=" + param.getLanguage();
		}
		
		//searchtype
		if(param.getSearchType()>=0){
			send_content += "&searchtype=" + param.getSearchType();
		}
		
		//radius
		if(param.getRadius()>0 && param.getRadius() <=500000 ){
			send_content += "&radius=" + param.getRadius() + "&roadradius=" + param.getRadius();
		}else{
			send_content += "&radius=300&roadradius=300";
		}
		
		GeoPoint a_oGeoPoint;
		if(param.getGeoPoint() != null){
			a_oGeoPoint = param.getGeoPoint();
			// Divides each E6 integer by a million times MapConfig.coordScale and sends the
			// resulting double; without a GeoPoint no coordinate is sent.
			send_content += "&lon=" + a_oGeoPoint.getLongitudeE6()/(MapConfig.coordScale*1E6) + "&lat=" +a_oGeoPoint.getLatitudeE6()/(MapConfig.coordScale*1E6);
		}
		
		
		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "", "reversegeocoding");
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("", "reversegeocoding"));
		
		return true;
	}
	
	
	@Override
	public int run() {
		int ret = 0;
		try{
			mError = false;
			
			mOutBody.getBytes("UTF-8");
			CNMKHttpSession session = new CNMKHttpSession();
			// If the session does not open, nothing here sets mError, so the finish message goes
			// out with mError still false from the reset above.
			if (session.open(mOutBody))
			{				
				session.receiveData();
				//parse xml
				try {  
					mFirstParse = true;
					byte[] recvData = session.getRecvDataBuf();
					String xml = new String(recvData, "UTF-8");
					int endIndex = xml.indexOf("</response>");
					xml = xml.substring(0, endIndex + 11);
					// The offset 9 is the length of <ns1:out>, so the substring is exactly the
					// text between the two tags.
					int ndex1 = xml.indexOf("<ns1:out>");
					int ndex2 = xml.indexOf("</ns1:out>");
					if(ndex1 != -1 && ndex2 != -1){
						// On this path the payload is unescaped into mDataContent with its
						// encoding name swapped, then SAX-parsed below.
						mDataContent = xml.substring(ndex1+9, ndex2);
						// The payload arrives with its markup escaped, so the angle brackets must
						// be restored before it can be parsed as XML.
						mDataContent = mDataContent.replaceAll("&lt;", "<");
						mDataContent = mDataContent.replaceAll("&gt;", ">");
						mDataContent = mDataContent.replaceAll("gb2312", "utf-8");
						xml = mDataContent;

						
					}
					// The unwrapped payload, or without an ns1:out wrapper the whole response, is
					// SAX-parsed.
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser parser = spf.newSAXParser();
					XMLReader reader;
					reader = parser.getXMLReader();
					reader.setContentHandler(this);
					reader.setEntityResolver(this);
					InputSource is = new InputSource(new StringReader(xml));  
					is.setEncoding("UTF-8");
					reader.parse(is);
				} catch (Exception e) { 
					mFirstParse = true;
					e.printStackTrace();
					mError = true;
					mErrorContent = e.toString();
				} 
				mFirstParse = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			mError = true;
			mErrorContent = e.toString();
		}
		
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_REVERSEGEOCODING_FINISH, mID);
		return ret;
	}
	
	/*
	 * external entities are never loaded; they resolve to empty content
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
	
	/* 接收文档的开始的通知  
     * @see org.xml.sax.helpers.DefaultHandler#startDocument() 
     */  
	@Override
	public void startDocument() throws SAXException {
	}
	
	/* 接收文档的结尾的通知  
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()  
     */  
	@Override
	public void endDocument() throws SAXException {
	}

	 /* 接收元素开始的通知  
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)  
     */ 
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		mTagName = qName;
		// A parser without namespace support may report an empty localName, so qName is used in
		// its place.
		if(localName == null || localName.length() == 0){
			localName = qName;
		}
		if(localName!=null){
			if(localName.equals("result"))
			{
				mResult = new CNMKReverseGeocodingResult();
				mReverseGeoCodeinfos = new ArrayList<CNMKReverseGeocodingInfo>();
				reverseGeoCodingInfo = new CNMKReverseGeocodingInfo();
			}
		}
		
	}

	 /* 接收元素结束的通知  
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)  
     */ 
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		mTagName = null;
		if(localName == null || localName.length() == 0){
			localName = qName;
		}
		
		if(localName!=null){
			if(localName.equals("result")){
				// The single info is added only when result closes, after all its field tags have
				// set their values on it.
				mReverseGeoCodeinfos.add(reverseGeoCodingInfo);
				mResult.setReverseGeoCodeinfos(mReverseGeoCodeinfos);
				mFirstParse = false;
			}
			else if(localName.equals("id")){
				reverseGeoCodingInfo.setId(pstr);
				pstr = "";
			}
			else if(localName.equals("adcode")){
				reverseGeoCodingInfo.setAdcode(pstr);
				pstr = "";
			}
			else if(localName.equals("restName")){
				reverseGeoCodingInfo.setRestname(pstr);
				pstr = "";
			}
			else if(localName.equals("roadName")){
				reverseGeoCodingInfo.setRoadname(pstr);
				pstr="";
			}
			else if(localName.equals("type")){
				reverseGeoCodingInfo.setType(pstr);
				pstr = "";
			}
			else if(localName.equals("distance")){
				// Double.valueOf throws on empty or non-numeric distance text; run catches it and
				// sets mError and mErrorContent.
				reverseGeoCodingInfo.setDistance(Double.valueOf(pstr));
				pstr = "";
			}
		}
		
	}
	/* 接收字符串的通知  
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int) 
     */  
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside a listed tag is ignored, including whitespace after an end tag, because
		// endElement nulls mTagName.
		if(mTagName!=null){
			String str = new String(ch, start, length);  
			if(mTagName.equals("id")){
				pstr += str;
			}
			else if(mTagName.equals("adcode")){
				pstr += str;
			}
			else if(mTagName.equals("roadName")){
				pstr += str;
			}
			else if(mTagName.equals("restName")){
				pstr += str;
			}
			else if(mTagName.equals("type")){
				pstr += str;
			}
			else if(mTagName.equals("distance")){
				pstr += str;
			}
		}
		
	}
}
