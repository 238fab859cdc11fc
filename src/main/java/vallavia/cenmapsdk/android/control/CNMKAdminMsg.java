/*
 * Looks up the administrative areas that cover a point, a circle or a rectangle through a SOAP
 * service, and parses the XML reply into a CNMKAdminResult. One buildParam method must be called
 * first: it fills mOutBody and the headers, and run then sends that body through a
 * CNMKHttpSession. run parses the reply with this object as the SAX handler. startElement records
 * the current tag, characters collects that tag's text in pstr, and endElement turns the text into
 * fields, adding CNMKAdminInfo entries when an areainfo or result element ends. Last, run posts
 * MSG_SEARCH_ADMIN_FINISH with mID.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.GeoCircle;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.search.CNMKAdminInfo;
import vallavia.cenmapsdk.android.search.CNMKAdminResult;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByPointReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByRectReqParam;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class CNMKAdminMsg extends DefaultHandler  implements ICNMKThreadMsg 
{
	int i = 0;
	String mURL = null;
	String mOutBody = null;
	Map<String, String> mMapHeaders = new HashMap<String, String>();

	int mID = 0;
	boolean mError = false;
	String mErrorContent = null;
	private String mDataContent = null;
	private boolean mFirstParse = true;
	private String mTagName = null;
	private String  mAdcode;
	private String  mAreaname;
	private double  centerx;
	private double  centery;
	/**
	 * Center of the current area, built when centerlat ends from centery and the centerx stored
	 * earlier.
	 */
	private GeoPoint  mGeoPoint;
	private String  mProvince;
	private Double  linkx;
	private Double  linky;
	private String  mCity;
	private String  mPhoneprefix;
	private GeoPoint  mGeoPointLink;
	/**
	 * Points of the current area's outline; a new list is made at each geometry start and filled
	 * by the string pairs.
	 */
	private ArrayList<GeoPoint>  mGeometry;
    CNMKAdminResult mResult;
    /**
     * True while the next string element is the first one after a coordinate start, and so is read
     * as longitude.
     */
    private boolean  mLineTypeFlag = true;
    private ArrayList<CNMKAdminInfo>  admininfo = null;
    /**
     * Text collected for the element now open; each endElement branch that reads it empties it
     * again.
     */
    private String pstr = "";
	/**
	 * Stays true until some areainfo ends, so a result end adds its own entry only when the reply
	 * had no areainfo elements.
	 */
	private boolean  arearinfofalg = true;

	
	/**
	 * Builds a query string of language, lon/lat when a point is set, and geometry, then wraps it
	 * for the reversegeocoding service's adminbypoint call; it always returns true.
	 */
	public boolean buildParamPoint(CNMKadminByPointReqParam a_oParam) 
	{
		String send_content = "";

		// A negative language is sent as 0.
		if(a_oParam.getLanguage() < 0)
			send_content += "language=" + 0;
		else
			send_content += "language=" + a_oParam.getLanguage();
		
		if(a_oParam.getGeoPoint() != null)
		{
			GeoPoint a_oGeoPoint = a_oParam.getGeoPoint();
			
			// Both E6 values are divided by 1000000 times MapConfig.coordScale; with a coordScale
			// of 1, a longitudeE6 of 116397000 is sent as 116.397.
			send_content += "&lon=" + a_oGeoPoint.getLongitudeE6() / (1000000.0 * MapConfig.coordScale) 
				+ "&lat=" + a_oGeoPoint.getLatitudeE6() / (1000000.0 * MapConfig.coordScale);
		}
		
		// Only 0 and 1 pass; a geometry of 5, for example, is sent as 0.
		if(a_oParam.getGeometry() >= 0 && a_oParam.getGeometry() <= 1)
		{
			send_content += "&geometry=" + a_oParam.getGeometry();
		}
		else
		{
			send_content += "&geometry=" + 0;
		}
		
		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "reversegeocoding", "adminbypoint");
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("reversegeocoding", "adminbypoint"));
		
		return true;
	}
	
	/**
	 * Same layout as buildParamPoint, but it sends a circle center as cenLon/cenLat plus a radius,
	 * for the adminbycircle call.
	 */
	public boolean buildParamCircle(CNMKadminByCircleReqParam a_oParam) 
	{
		String send_content = "";
		
		if(a_oParam.getLanguage() < 0)
			send_content += "language=" + 0;
		else
			send_content += "language=" + a_oParam.getLanguage();
		
		if(a_oParam.getGeoCircle() != null)
		{
			GeoCircle a_oCircle = a_oParam.getGeoCircle();
			send_content += "&cenLon=" + a_oCircle.getCenterPos().getLongitudeE6()/(1000000.0 * MapConfig.coordScale)
				 + "&cenLat=" + a_oCircle.getCenterPos().getLatitudeE6()/(1000000.0 * MapConfig.coordScale);
			
			// A radius from 0 to 500000 is kept; any other value, such as 600000 or -1, is sent as
			// 1000. With no circle set, neither center nor radius is sent.
			if(a_oCircle.getRadius() >= 0 && a_oCircle.getRadius() <= 500000)
			{
				send_content += "&radius=" + a_oCircle.getRadius();
			}
			else
			{
				send_content += "&radius=" + 1000;
			}
		}
		if(a_oParam.getGeometry() >= 0 && a_oParam.getGeometry() <= 1)
		{
			send_content += "&geometry=" + a_oParam.getGeometry();
		}
		else
		{
			send_content += "&geometry=" + 0;
		}
		
		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "reversegeocoding", "adminbycircle");

		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("reversegeocoding", "adminbycircle"));
		
		return true;
	}
	
	/**
	 * Sends the left-bottom corner as lbLon/lbLat and the right-top corner as rtLon/rtLat, each
	 * scaled like the point coordinates, for the adminbyrect call.
	 */
	public boolean buildParamRect(CNMKadminByRectReqParam a_oParam) 
	{
		String send_content = "";
		
		if(a_oParam.getLanguage() < 0)
			send_content += "language=" + 0;
		else
			send_content += "language=" + a_oParam.getLanguage();
		
		if(a_oParam.getGeoRect() != null)
		{
			GeoRect a_oGeoRect = a_oParam.getGeoRect();

			send_content += "&lbLon=" + a_oGeoRect.leftLon / (1000000.0 * MapConfig.coordScale)
				+ "&lbLat=" + a_oGeoRect.bottomLat / (1000000.0 * MapConfig.coordScale)
				+ "&rtLon=" + a_oGeoRect.rightLon / (1000000.0 * MapConfig.coordScale)
				+ "&rtLat=" + a_oGeoRect.topLat / (1000000.0 * MapConfig.coordScale);
		}
		if(a_oParam.getGeometry() >= 0 && a_oParam.getGeometry() <= 1)
		{
			send_content += "&geometry=" + a_oParam.getGeometry();
     	}
		else
		{
			send_content += "&geometry=" + 0;
		}
		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "reversegeocoding", "adminbyrect");
		
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("reversegeocoding", "adminbyrect"));
		
		return true;
	}

	// Turns off resolving of external entities where the parser supports it.
	private static void disableExternalEntities(XMLReader reader)
	{
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e) {
			// parser does not support these features
		}
	}
	
	@Override
	public int run() 
	{
		int ret = 0;
		
		try {
			mError = false;
			// If no buildParam method ran, mOutBody is null and this throws; the outer catch then
			// records the error.
			mOutBody.getBytes("UTF-8");
			CNMKHttpSession a_oSession = new CNMKHttpSession();
			// If open returns false nothing is received or parsed, and the finish message is still
			// posted.
			if (a_oSession.open(mOutBody)) {
				a_oSession.receiveData();
				try {
                   mFirstParse = true;
				   String str = new String(a_oSession.getRecvDataBuf(),"UTF-8");
				   
                   // The 11 added characters are the length of "</response>", so the closing tag
                   // is kept and anything after it is cut off; with no such tag the text is left
                   // whole.
                   if (str.indexOf("</response>") >= 0)
                       str = str.substring(0, str.indexOf("</response>")+11);
                   // Kept so that the second pass below can parse the same text.
                   mDataContent = str;
                   SAXParserFactory factory = SAXParserFactory.newInstance();
	               XMLReader reader = factory.newSAXParser().getXMLReader();
                   disableExternalEntities(reader);
                   reader.setContentHandler(this);
                   InputSource is = new InputSource(new StringReader(str));
                   is.setEncoding("UTF-8");
                   reader.parse(is);
				}
				catch (Exception e1) {
				    e1.printStackTrace();
				    mError = true;
				    mErrorContent = e1.toString();
				}
				mFirstParse = false;
				// When mError is set after the first pass, whether by an exception or by a
				// statusCode other than the expected one, the text is parsed again with this
				// handler; an exception from that pass goes to the outer catch.
				if(mError)
				{
					 SAXParserFactory factory = SAXParserFactory.newInstance();
		             XMLReader reader = factory.newSAXParser().getXMLReader();
		             disableExternalEntities(reader);
		             reader.setContentHandler(this);
		             InputSource is = new InputSource(new StringReader(mDataContent));
		             is.setEncoding("UTF-8");
		             reader.parse(is);			}
			}
	
		}
		catch (Exception e) {
			e.printStackTrace();
			mError = true;
			mErrorContent = e.toString();
		}
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_ADMIN_FINISH, mID);

		return ret;
	}
	
	public void startDocument() throws SAXException {}
    
    public void endDocument() throws SAXException {}

	/**
	 * The qName is kept for characters, while the element checks here and in endElement compare
	 * localName.
	 */
	public void startElement(String namespaceURI, String localName,String qName, Attributes attr) throws SAXException {
		mTagName = qName;
		if (localName.equals("coordinate")) 
		{
			mLineTypeFlag = true;

		}
        if (localName.equals("result"))
		{
        	
			// A result start makes a new result and list; the areainfo and result branches of
			// endElement add to these, so they need a result start before them.
			mResult = new CNMKAdminResult();
			admininfo = new ArrayList<CNMKAdminInfo>();
		}
        if(localName.equals("geometry"))
		{
			mGeometry = new ArrayList <GeoPoint>();

		}

	
	}
   

	public void endElement(String namespaceURI, String localName, String qName){ 
		// Clearing the tag stops characters from collecting whitespace or text that follows an end
		// tag.
		mTagName = "";
		// Builds one entry from the current field values. These fields are not cleared between
		// areas, so a value missing from one areainfo keeps the previous area's value.
		if(localName.equals("areainfo"))
		{
			CNMKAdminInfo adminfo = new CNMKAdminInfo();
			adminfo.setAdcode(mAdcode);
			adminfo.setAreaname(mAreaname);
			adminfo.setGeoPoint(mGeoPoint);
			adminfo.setGeometry(mGeometry);
			adminfo.setProvince(mProvince);
			adminfo.setCity(mCity);
			adminfo.setPhoneprefix(mPhoneprefix);
			admininfo.add(adminfo);
			mResult.setAdminInfos(admininfo);
			arearinfofalg = false;
		}
		else if(localName.equals("result") && (arearinfofalg)){
			CNMKAdminInfo adminfo = new CNMKAdminInfo();
			adminfo.setAdcode(mAdcode);
			adminfo.setAreaname(mAreaname);
			adminfo.setGeoPoint(mGeoPoint);
			adminfo.setGeometry(mGeometry);
			adminfo.setProvince(mProvince);
			adminfo.setCity(mCity);
			adminfo.setPhoneprefix(mPhoneprefix);
			admininfo.add(adminfo);
			mResult.setAdminInfos(admininfo);
		}else if(localName.equals("statusCode"))
		{
			// Text equal to 120000 clears mError; any other text sets it.
			if(pstr.equals("120000"))
			{
				mError = false;
			}
			else{
				mError = true;
			}
			pstr = "";
		}else if(localName.equals("errorMsg"))
		{
			mErrorContent = pstr;
			pstr="";
		}else if(localName.equals("adcode"))
		{
			
			mAdcode=pstr;
			pstr ="";
		}else if(localName.equals("areaname"))
		{
			mAreaname=pstr;
			pstr="";
		}else if(localName.equals("phoneprefix"))
		{
			mPhoneprefix=pstr;
			pstr ="";
		}else if((localName.equals("centerlon")))
		{
			// Double.valueOf throws on empty or non-numeric text, which stops the parse and makes
			// run record an error.
			centerx=Double.valueOf(pstr);
			pstr ="";
		}else if(localName.equals("centerlat"))
		{
			centery=Double.valueOf(pstr);
			// GeoPoint takes latitude first; centerlon must end before centerlat, or the point
			// uses the previous longitude.
			mGeoPoint = new GeoPoint (centery,centerx);
			pstr ="";
		}else if((localName.equals("province")))
		{
			mProvince=pstr;
			pstr ="";
		}else if((localName.equals("city")))
		{
			mCity=pstr;
			pstr="";
		}else if((localName.equals("string")))
		{
		// The first string after a coordinate start becomes linkx. Each string after it, up to the
		// next coordinate start, becomes a latitude paired with that same linkx and appended to
		// mGeometry, which a geometry start must already have created.
		if(mLineTypeFlag)
		{
			linkx =Double.valueOf(pstr);
			mLineTypeFlag = false;
		}
		else
		{
			linky = Double.valueOf(pstr);
			mGeoPointLink=new GeoPoint(linky.doubleValue(),linkx.doubleValue());
			mGeometry.add(mGeoPointLink);
		}
		pstr ="";
		}
	}

	
	/**
	 * A parser may split one text node over several calls, so the text is appended to pstr instead
	 * of replacing it; text is kept only for the listed tags.
	 */
	public void characters(char[] ch, int start, int length) {
		String  str = new String(ch, start,length);

		if(mTagName.equals("statusCode"))
	    	{
	    		pstr+=str;
	    	}
		if(mTagName.equals("errorMsg"))
	    	{
	    		pstr+=str;
	    	}
		if(mTagName.equals("adcode"))
	    	{
	    		pstr+=str;
	    	}
		if(mTagName.equals("areaname"))
	    	{
	    		pstr+=str;
	    	}
		if(mTagName.equals("phoneprefix"))
	    	{
	    		pstr+=str;
	    	}
		if(mTagName.equals("centerlon"))
		{
			pstr+=str;
		}
		if(mTagName.equals("centerlat"))
	    {
			pstr+=str;
		}
      
	    if(mTagName.equals("province"))
		{
			pstr+=str;
		}
	    if((mTagName.equals("city")))
		{
			pstr+=str;
		}

		if((mTagName.equals("string")))
		{
			pstr+=str;
		}
		
	
	}

	
}
