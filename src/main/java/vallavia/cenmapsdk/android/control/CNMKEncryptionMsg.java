/*
 * Sends a coordinate encryption request as a SOAP call and parses the XML reply into a
 * CNMKEncryptionResult, with this object as its own SAX handler and entity resolver. buildParam
 * turns the request's point list into a point parameter and must succeed before run(). run() posts
 * the body through CNMKHttpSession, cuts the reply at its closing response tag and parses it. The
 * callbacks turn the point text into GeoPoints, store them in mResult when result closes and set
 * mError from statusCode. run() then posts MSG_SEARCH_ENTRYPTION_FINISH with mID on every path.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKEncryptionResult;
import vallavia.cenmapsdk.android.search.poi.CNMKEncryptionReqParam;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @description 坐标加解密请求接口   消息对象
 * 
 * @file CNMKEncryptionMsg.java
 */
public class CNMKEncryptionMsg extends DefaultHandler implements ICNMKThreadMsg{
	String mURL				 								= null;
	String mOutBody											= null;
	Map<String, String> mMapHeaders 						= new HashMap<String, String>();
	int mID													= 0;	// 调用结束时POST给上层
	CNMKEncryptionResult mResult							= null;// 保存结果
	/**
	 * run() clears this before the request and sets it again on a failed open, a parse exception
	 * or a status other than 120000.
	 */
	boolean mError											= false;// 有错误		
	String mErrorContent 									= null;	// 错误信息		
	
	private String mDataContent								= null;
	private boolean mFirstParse								= true;
	private String mTagName									= null;
	/**
	 * Points parsed from the reply; a new list is created at each result start tag.
	 */
	private ArrayList<GeoPoint> mGeoPointinfos				= null;
	private String pstr 									= "";
	private String mName;// 名称
	private String mAddr;// 地址
	private double x;// X坐标
	private double y;// Y坐标
	private int mScale;
	private String mAdcode;// 行政区编码
	private String mGeoType;// 坐标系
	private GeoPoint mGeoPoint;
	
	/**
	 * 组装请求数据
	 * @param a_oParam 请求参数，坐标列表不能为空
	 */
	public boolean buildParam(CNMKEncryptionReqParam a_oParam) {		
		
		String send_content = "";		
		
		boolean isok=true;
		// A null or empty point list returns false without building a body, leaving mOutBody null.
		if(a_oParam.getPt()!=null&&a_oParam.getPt().size()>0){
			String str ="";
			ArrayList<GeoPoint> al = a_oParam.getPt();
			for(int i=0;i<al.size();i++){
				GeoPoint gp = al.get(i);
				if(i==0){
					// Each point is written latitude first, cast to float, with a space inside a
					// pair and a comma between pairs. Example: (39.9, 116.4) and (31.2, 121.5)
					// give "39.9 116.4,31.2 121.5", which URL encoding turns into
					// "39.9+116.4%2C31.2+121.5".
					str =  ((float)gp.getLatitudeD())+" "+((float)gp.getLongitudeD());
				}else{
					str = str + "," + ((float)gp.getLatitudeD())+" "+((float)gp.getLongitudeD());
				}
			}
			try {
				send_content = "point=" + URLEncoder.encode(str,"utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}else{
			return false;
		}
		
		// type is sent only when it is 0 or 1; any other value leaves it out.
		if(a_oParam.getType()>=0&&a_oParam.getType()<=1){
			send_content+="&type="+a_oParam.getType();
		}
		
		// The envelope and the SOAPAction header both use the coordinate/encryption pair, so they
		// must change together.
		mOutBody 				= CNMKSearchMgr.packSoapEnvelop(send_content, "coordinate","encryption");
		
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("coordinate","encryption"));
		
		return isok;
	}
	

	/**
	 * 线程完成请求并返回
	 */
	@Override
	public int run() {
		int ret = 0;
		try {
			mError 				= false;
			mOutBody.getBytes("UTF-8");
			CNMKHttpSession session 	= new CNMKHttpSession();
			if (session.open(mOutBody)) {
				session.receiveData();
				try {
					mFirstParse = true;
					String xml = new String(session.getRecvDataBuf(),"UTF-8");
					// Drops anything after the closing response tag; if the tag is absent, only
					// the first ten characters remain.
					xml = xml.substring(0, xml.indexOf("</response>")+ "</response>".length());
					mDataContent = xml;
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(this);
					// resolveEntity below answers with empty input, so entities named in the reply
					// are not fetched.
					reader.setEntityResolver(this);
					InputSource in = new InputSource(new StringReader(xml));
					in.setEncoding("UTF-8");
					reader.parse(in);													
				}catch (Exception e0) {
					e0.printStackTrace();
					mError = true;
					mErrorContent = e0.toString();
				}

				mFirstParse = false;
				// When an error was recorded, the stored reply is parsed a second time; an
				// exception there is caught by the outer handler.
				if(mError){
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(this);
					reader.setEntityResolver(this);
					InputSource in = new InputSource(new StringReader(mDataContent));
					in.setEncoding("UTF-8");
					reader.parse(in);
				}
			} else {
				mError = true;
			}
		}catch (Exception e) {

			e.printStackTrace();
			mError=true;
			mErrorContent=e.toString();
		}

		// Posted on every path, failures included, so the receiver checks mError before using
		// mResult.
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_ENTRYPTION_FINISH, mID);
		return ret;
	}
	
	/*
	 * 数据解析
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		return new InputSource(new StringReader(""));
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
		// Remembers the tag for characters(), which collects only statusCode, errorMsg and point
		// text.
		mTagName = qName;
		pstr = "";
		if(localName.equals("result")){
			mGeoPointinfos = new ArrayList<GeoPoint>();
		}
	
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if(localName.equals("point")){
			// The reply uses the request's layout: "39.9 116.4,31.2 121.5" yields two GeoPoints. A
			// value that is not a number, or a pair without a space, throws; run() catches it and
			// sets mError.
			String point[] = pstr.split(",");
			for(int i=0;i<point.length;i++){
				String pt[] = point[i].split(" ");
				double lat = Double.parseDouble(pt[0]);
				double lon = Double.parseDouble(pt[1]);
				GeoPoint gp = new GeoPoint(lat,lon);
				this.mGeoPointinfos.add(gp);
			}			
		}else if(localName.equals("result")){
				// mResult is created only when result closes, so a reply without a result element
				// leaves it null.
				mResult = new CNMKEncryptionResult();					
				mResult.setPt(mGeoPointinfos);
				
			}else if(localName.equals("statusCode")){
				 // Only the exact text 120000 counts as success; any other status sets mError.
				 if(pstr.equals("120000")){
					mError=false;
				 }else{
					 mError=true;
					 
				 }
				 pstr="";
			
			}else if(localName.equals("errorMsg")){

				mErrorContent=pstr;
				pstr="";
			}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String str = new String(ch,start,length);
		// Chunks are appended because one value may arrive in several pieces; text under other
		// tags is ignored until the next start tag clears the buffer.
		if(mTagName.equals("statusCode")){
			pstr=pstr+str;
		}else if(mTagName.equals("errorMsg")){
			pstr=pstr+str;
		}else if(mTagName.equals("point")){
			pstr=pstr+str;		
		}
				
	}
	
}
