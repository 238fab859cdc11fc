/*
 * Builds a SOAP request for searching points of interest around a coordinate, sends it over an
 * HTTP session, and SAX-parses the reply into a CNMKPOIAroundResult. buildParam must run first,
 * since run reads the mOutBody it fills. run is then called on a worker thread and posts
 * MSG_SEARCH_POIAROOUND_FINISH with mID whether or not it succeeded. The parse callbacks share
 * state: startElement records the current tag, characters collects its text in pstr, and
 * endElement moves that text into per-entry fields. At each aroundInfo end, those fields go into a
 * new CNMKPOIAroundInfo.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKPOIAroundInfo;
import vallavia.cenmapsdk.android.search.CNMKPOIAroundResult;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiAroundReqParam;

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

class CNMKPoiAroundMsg extends DefaultHandler implements ICNMKThreadMsg{
	//the component of the url 
	String mURL = null;
	String mOutBody = null;
	Map<String, String> mMapHeaders = new HashMap<String, String>();
	int mID = 0;
	/**
	 * Set only when a result element closes, from the entries gathered inside it.
	 */
	public CNMKPOIAroundResult mResult = null;//save the result
	/**
	 * Cleared at the start of run, then set by a session that does not open, by any exception, or
	 * by a statusCode other than 120000.
	 */
	boolean mError = false;
	String mErrorContent = null;
	
	private String mDataContent = null;//save the data of the result
	private String mTagName = null;
	private boolean mFirstParse = true;
	/**
	 * Created fresh at each result start; every closed aroundInfo entry is appended to it.
	 */
	private ArrayList<CNMKPOIAroundInfo> mPoiAroundInfos = null;
	/**
	 * True while the next string value is the first of an x / y pair; reset at each coordinate
	 * start.
	 */
	private boolean mLineTypeFlag = true;
	/**
	 * Raw map used as the set of accepted search type names; it is filled in buildParam.
	 */
	private Map searchType = new HashMap();

	private String mId;
	private String mType;
	private String mName;
	private int mDistance;
	private int mDirection;
	private String mAddress;
	private String mTel;
	private GeoPoint geoPoint = null;
	private double x;
	private double y;
	private ArrayList<GeoPoint> mGeoPointList;
	/**
	 * Text of the element being read; SAX may deliver it over several characters calls, so it is
	 * appended to and then cleared after use.
	 */
	private String pstr = "";
	/**
	 * Set when an entry's type is link, so its coordinate pairs go into mGeoPointList instead of
	 * the single geoPoint.
	 */
	private boolean geotype = false;
	/*
	 * this method is used to pack the parameter into soap request
	 */
	public boolean buildParam(CNMKPoiAroundReqParam param){

		searchType.put("poi", "poi");
		searchType.put("road","road");
		searchType.put("cross","cross");
		searchType.put("apt","apt");
		
		String send_content = "";
		//language
		if(param.getLanguage() < 0 || param.getLanguage() > 1){
			send_content += "language=0";	
		}else{
			send_content += "language=" + param.getLanguage();
		}
		
		//coord
		if(param.getGeoPoint() != null){
			GeoPoint a_oGeoPoint = param.getGeoPoint();
			send_content += "&lon=" + a_oGeoPoint.getLongitudeD() + "&lat=" + a_oGeoPoint.getLatitudeD();
		}
		
		//searchTyp
		if(!param.getSearchType().equals("")){
			// Keeps only names found in searchType. If the first name is rejected, type keeps its
			// default poi and accepted later names are appended: road,cross gives road,cross,
			// bus,road gives poi,road, and bus alone gives poi.
			String[] str = param.getSearchType().split(",");
			String type = "poi";
			for(int i = 0;i < str.length;i++){
				if (searchType.get(str[i])!=null) {
					if (i == 0) {
						type = str[i];
					} else {
						type = type +","+ str[i];
					}
				}
			}
			send_content += "&type="+type;
		} 
		
		//radius
		if(param.getRadius() > 0 && param.getRadius() < 100000){
			send_content += "&radius=" + param.getRadius();
		}
		
		//count
		if(param.getCount() > 0 && param.getCount() <= 100){
			send_content += "&count=" + param.getCount();
		}
		
		//package contents
		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "reversegeocoding", "poiaround");
		// The SOAPAction header names the same service and method as the envelope packed above.
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("reversegeocoding", "poiaround"));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see vallavia.cenmapsdk.android.control.ICNMKThreadMsg#run()
	 */
	@Override
	public int run() {
		int ret = 0;
		try{
			mError = false;
			
			// mOutBody is still null if buildParam was not called; the call then throws here and
			// the outer catch records the error.
			mOutBody.getBytes("UTF-8");
			CNMKHttpSession session = new CNMKHttpSession();
			// If the session does not open, nothing is parsed and mError is set; the finish
			// message is still posted.
			if(session.open(mOutBody))
			{				
				session.receiveData();
				//parse xml
				try {  
					String bytestr = new String(session.getRecvDataBuf(), "UTF-8");
					// Cuts the text just after the closing response tag, which is 11 characters
					// long, so bytes after it never reach the parser.
					int endIndex = bytestr.indexOf("</response>");
					bytestr = bytestr.substring(0, endIndex + 11);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser parser = spf.newSAXParser();
					XMLReader reader;
					reader = parser.getXMLReader();
					// This object is both the content handler and the entity resolver, so parsing
					// fills its own fields.
					reader.setContentHandler(this);
					reader.setEntityResolver(this);
					InputSource is = new InputSource(new StringReader(bytestr));  
					is.setEncoding("UTF-8");
					reader.parse(is);  
				} catch (Exception e) { 
					e.printStackTrace();
					mError = true;
					mErrorContent = e.toString();
				} 
			}
			else
			{
				mError = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			mError = true;
			mErrorContent = e.toString();
		}
		
		
		// Posted after both success and failure, so the receiver can only tell them apart through
		// mError.
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_POIAROOUND_FINISH, mID);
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
		// Every element start resets pstr, so text from an earlier element cannot leak into the
		// next value.
		mTagName = qName;//暂时存储下qName
		pstr = "";
		if(localName.equals("result")){
			mPoiAroundInfos = new ArrayList<CNMKPOIAroundInfo>();
		} else if(localName.equals("aroundInfo")) {
			mId = null;
			mType = null;
			mName = null;
			mDistance = 0;
			mDirection = 0;
			mAddress = null;
			mTel = null;
			geoPoint = null;
		} else if(localName.equals("coordinate")) {
			mLineTypeFlag = true;
		}
	}

	 /* 接收元素结束的通知  
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)  
     */ 
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		
		if(localName.equals("result")) {
			mResult = new CNMKPOIAroundResult();
			if(mPoiAroundInfos != null){
				mResult.setPoiByAroundInfo(mPoiAroundInfos);
			}
		} else if(localName.equals("aroundInfo")) {
			// Fields are cleared when each entry starts, so an entry that lacks a tag leaves that
			// value unset.
			CNMKPOIAroundInfo info = new CNMKPOIAroundInfo();
			info.setId(mId);
			info.setName(mName);
			info.setType(mType);
			// geotype is cleared here so the next entry defaults to a single point; a link entry
			// instead gets the whole list built from its coordinate pairs.
			if(geotype) {
				info.setGeoPointList(mGeoPointList);
				geotype = false;
			} else{
				info.setGeoPoint(geoPoint);
			}
			info.setDistance(mDistance);
			info.setDirection(mDirection);
			info.setAddr(mAddress);
			info.setTel(mTel);
			mPoiAroundInfos.add(info);
		} else if(localName.equals("statusCode")) {
			// Only the text 120000 counts as success; any other status marks the search as failed
			// even if entries were parsed.
			if(pstr.equals("120000"))
				mError = false;
			else 
				mError = true;
			pstr = "";
		} else if(localName.equals("errorMsg")) {
			mErrorContent = pstr;
			pstr = "";
		} else if(localName.equals("id")) {
			mId = pstr;
			pstr = "";
		} else if(localName.equals("type")) {
			mType = pstr;
			pstr = "";
			// A link entry starts a fresh point list, which relies on type closing before that
			// entry's coordinate values.
			if(mType.equals("link")) {
				geotype = true;
				mGeoPointList = new ArrayList<GeoPoint>();
			}
		} else if(localName.equals("name")) {
			mName = pstr;
			pstr = "";
		} else if(localName.equals("distance")) {
			// Integer.valueOf throws on empty or non-numeric text; the exception leaves parse, and
			// run records it in mError and mErrorContent.
			mDistance = Integer.valueOf(pstr);
			pstr = "";
		} else if(localName.equals("mDirection")) {
			mDirection = Integer.valueOf(pstr);
			pstr = "";
		} else if(localName.equals("address")) {
			mAddress = pstr;
			pstr = "";
		} else if(localName.equals("tel")) {
			mTel = pstr;
			pstr = "";
		} else if(localName.equals("string")) {
			// coordinates come as alternating x / y values
			if(mLineTypeFlag){
				x = Double.valueOf(pstr);
				mLineTypeFlag = false;
			} else {
				y = Double.valueOf(pstr);
				// The point takes y as its first argument: values 116.3 then 39.9 give new
				// GeoPoint(39.9, 116.3). For a link entry each pair is also added to the list,
				// while otherwise the last pair wins.
				geoPoint = new GeoPoint(y, x);
				if(geotype)
					mGeoPointList.add(geoPoint);
			}
			pstr = "";			
		}
	}
	
	/* 接收字符串的通知  
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int) 
     */  
	@Override
	public void characters(char[] ch, int start, int length) {
	       // Text is kept only while the last started element is one of the listed tags. mTagName
	       // is not cleared at an element end, so text after such a tag is appended too until the
	       // next start resets pstr.
	       String str = new String(ch, start, length);  
	       if(mTagName.equals("statusCode"))  {
	    	   pstr += str;
	       }
	       else if(mTagName.equals("errorMsg")){
	    	   pstr += str;
	       }
	       else if(mTagName.equals("id")) {
	    	   pstr += str;
	       }
	       else if(mTagName.equals("type")) {
	    	   pstr += str;
	       }   
	       else if(mTagName.equals("name")){
	    	   pstr += str;
	       }
	       else if(mTagName.equals("address")) {
	    	   pstr += str;
	       }
	       else if(mTagName.equals("tel")) {
	    	   pstr += str;
	       }
	       else if(mTagName.equals("distance")) {
	    	   pstr += str;
	       }
	       else if(mTagName.equals("mDirection")) {
	    	   pstr += str;
	       }
	       else if(mTagName.equals("geometry")) pstr += str;
	       else if(mTagName.equals("geotype")) {
	    	   pstr += str;
	       }
	       else if(mTagName.equals("string")) {
	    	   pstr += str;
	       }

	}
}
