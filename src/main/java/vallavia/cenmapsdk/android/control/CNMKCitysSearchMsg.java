/*
 * Builds a SOAP administrative-region query, sends it through CNMKHttpSession and parses the XML
 * reply, with this object as its own SAX handler. buildParam must run first to fill mOutBody and
 * the headers. run() then posts the request, cuts the reply at its closing response tag and feeds
 * it through startElement, characters and endElement, which collect flat city records, each with a
 * parent code, into mCitys. After parsing, getCitys turns that flat list into a tree by parent
 * code, and the chosen level goes into mResult. Finally MSG_SEARCH_CITYS_FINISH with mID is posted
 * to the manager, whether the query succeeded or not.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.search.CNMKCityInfo;
import vallavia.cenmapsdk.android.search.CNMKCityResult;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @description 获取城市（及属性）信息请求接口   消息对象
 * 
 * @file CNMKCitysSearchMsg.java
 */
class CNMKCitysSearchMsg extends DefaultHandler implements ICNMKThreadMsg {
	String mURL				 				= null;
	String mOutBody 						= null;
	Map<String, String> mMapHeaders 		= new HashMap<String, String>();
	int mID									= 0;	// 调用结束时POST给上层
	CNMKCityResult mResult;							// 保存结果
	/**
	 * Stays true until run() clears it, so a message that has not run reads as failed.
	 */
	boolean mError							= true;	//  有错误		
	String mErrorContent 					= null;	//  错误信息	
	
	

	private String mDataContent				= null;
	private boolean mFirstParse				= true;
	private String mTagName					= null;
	/**
	 * Flat list of parsed city records in reply order; a new list is made at each result start
	 * tag, and run() later rebuilds it into a tree.
	 */
	private ArrayList<CNMKCityInfo> mCitys;
	
	/**
	 * Fields of the record being parsed; the lat end tag assembles them into one CNMKCityInfo, so
	 * lat must close each record, and a field missing from a record keeps the previous record's
	 * value.
	 */
	private String mCityCode;
	private String mCityName;
	private String mLon;
	private String mLat;
	private String mEnname;
	private String mParentCode;
	
	/**
	 * Text gathered for the current element; cleared at each start tag and after each recognised
	 * end tag.
	 */
	private String pstr 					= "";	
	/**
	 * Every external entity resolves to empty input, so DTDs or entities named in the reply are
	 * never fetched.
	 */
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	/**
	 * 组装请求数据
	 */
	public boolean buildParam(String cityCode,int recursion) {
		
		mURL    				= CNMKSearchMgr.buildURL("");	
		
		// Example: cityCode "110000" with recursion 1 gives
		// "adcode=110000&language=0&recursion=1". A null cityCode sends no adcode, and a recursion
		// outside 0..2, such as -1 or 5, falls back to 2.
		String send_content 	= "";			
		
		//区域编码
		if (cityCode == null)
			send_content += "language=0";
		else
			send_content += "adcode=" + cityCode + "&language=0";
		
		//递归层次
		if(recursion>=0&&recursion<=2){
			send_content += "&recursion="+recursion;
		}else{
			send_content += "&recursion=2";
		}

		// The envelope and the SOAPAction header both use the metadataquery/adcode pair, so the
		// two must change together.
		mOutBody 				= CNMKSearchMgr.packSoapEnvelop(send_content, "metadataquery","adcode");
		
		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("metadataquery","adcode"));
		
		return true;
	}
	

	/**
	 * 线程完成请求并返回
	 */
	@Override
	public int run() {
		int ret = 0;
		try {
			// The flag is cleared before the request. After this only a failed open, a non-120000
			// statusCode or an exception sets it again.
			mError 				= false;
			mOutBody.getBytes("UTF-8");
			CNMKHttpSession session 	= new CNMKHttpSession();
			// A false return from open marks an error and skips receiving and parsing.
			mError 				= !session.open(mOutBody);
			if (!mError) {	
				session.receiveData();
				
				try {
					mFirstParse = true;
					String xml = new String(session.getRecvDataBuf(),"UTF-8");
					// Drops anything after the closing response tag; if the tag is absent, indexOf
					// returns -1 and only the first ten characters remain.
					xml = xml.substring(0, xml.indexOf("</response>")+ "</response>".length());
					mDataContent = xml;
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(this);
					reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
					InputSource in = new InputSource(new StringReader(xml));
					in.setEncoding("UTF-8");
					// Parsing drives the callbacks below, which fill mCitys and mResult and set
					// mError from statusCode.
					reader.parse(in);													
				}catch (Exception e0) {
					e0.printStackTrace();
					mError = true;
					mErrorContent = e0.toString();
				}
				mFirstParse = false;
				// When an error was recorded, the stored reply is parsed a second time; an
				// exception from that pass is caught by the outer handler.
				if(mError){
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						reader.setContentHandler(this);
						reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
						InputSource in = new InputSource(new StringReader(mDataContent));
						in.setEncoding("UTF-8");
						reader.parse(in);	
				}
			}
			

		}catch (Exception e) {
			e.printStackTrace();
			mError=true;
			mErrorContent=e.toString();
		}
	
		// The tree is built only when a result element was seen and at least one city was parsed;
		// otherwise mResult stays as the parser left it, or null.
		if(mResult!=null && mCitys!=null && mCitys.size()>0){
			//行政区划结果处理
			if(mCitys.size()>0){
				// The first record's parent code is taken as the root level, so the top-level
				// entries must come first; records whose parent chain does not reach that level
				// are dropped.
				mCitys = getCitys(mCitys, mCitys.get(0).getParentcode());
			}
			// With root "0", a single top entry is unwrapped to its children and several top
			// entries are kept as they are; for any other root, the first entry's children become
			// the result.
			if(mCitys.get(0).getParentcode().equals("0")){										
				if(mCitys.size()==1){
					mResult.setCitys(mCitys.get(0).getCityList());
				}else{
					mResult.setCitys(mCitys);
				}										
			}else{
				mResult.setCitys(mCitys.get(0).getCityList());
			}								
		}
			
	
		
		// Posted on every path, failures included, so the receiver reads mError and mResult after
		// this message.
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_CITYS_FINISH, mID);
		return ret;
	}
	
	/*
	 * 获取行政区域列表
	 */
	private static ArrayList<CNMKCityInfo> getCitys(ArrayList<CNMKCityInfo> citys,String parentcode){
		// Picks each record whose parent code equals parentcode and attaches its children by
		// searching the whole list again with its code. Example: A(parent "0", code "1") and
		// B(parent "1", code "2") with "0" give [A], with A holding [B].
		ArrayList<CNMKCityInfo> citylist = new ArrayList<CNMKCityInfo>();
		for(int i=0;i<citys.size();i++){
			CNMKCityInfo city = citys.get(i);
			if(city.getParentcode().equals(parentcode)){
				city.setCityList(getCitys(citys, city.getCode()));  
				citylist.add(city);				
			}
	 	}	
		return citylist;	
	}

	
	/*
	 * 数据解析
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		mTagName = qName;
		pstr = "";
		if(localName.equals("result")){
			// Each result element starts a fresh list, discarding records from any earlier one.
			mCitys = new ArrayList<CNMKCityInfo>();

		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// The lat end tag closes a record: the stored fields plus this latitude become one
		// CNMKCityInfo appended to mCitys.
		if(localName.equals("lat")){
			mLat=pstr;
			CNMKCityInfo city = new CNMKCityInfo();
			city.setCode(mCityCode);
			city.setName(mCityName);
			city.setLat(mLat);
			city.setLon(mLon);
			city.setEnname(mEnname);
			city.setParentcode(mParentCode);
			mCitys.add(city);
			pstr="";
		}else if(localName.equals("result")){
			// mResult exists only after a result element closes, which run() checks before
			// building the tree.
			mResult=new CNMKCityResult();			
			mResult.setCitys(mCitys);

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
		}else if(localName.equals("adcode")){
			mCityCode=pstr;
			pstr="";
		}else if(localName.equals("name")){
			 mCityName=pstr;
			 pstr="";
		}else if(localName.equals("lon")){
			mLon=pstr;
			pstr="";
		}else if(localName.equals("enname")){
			mEnname=pstr;
			pstr="";
		}else if(localName.equals("parentCode")){
			mParentCode=pstr;
			pstr="";
		}		
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String str = new String(ch,start,length);
		// Text is kept only inside these data tags and is appended, because one value may arrive
		// in several chunks. Text under any other tag, such as whitespace between elements, clears
		// the buffer.
		if(mTagName.equals("statusCode")){
			pstr=pstr+str;
		}else if(mTagName.equals("errorMsg")){
			pstr=pstr+str;
		}else if(mTagName.equals("adcode")){
			pstr=pstr+str;
		}else if(mTagName.equals("name")){
			pstr=pstr+str;
		}else if(mTagName.equals("lon")){
			pstr=pstr+str;							
		}else if(mTagName.equals("lat")){
			pstr=pstr+str;
		}else if(mTagName.equals("enname")){
			pstr=pstr+str;
		}else if(mTagName.equals("parentCode")){
			pstr=pstr+str;
		}else {
			pstr = "";
		}	
				
	}
	
}
