/*
 * Fetches the list of POI categories from the metadataquery SOAP service and parses the reply into
 * a CNMKCategoryResult. buildParam or buildParamLevel must run first to set mOutBody and the
 * headers. run sends the body, parses the reply with this object as the SAX handler and posts
 * MSG_SEARCH_POI_TYPE_FINISH with mID. The handler collects the text of the listed tags in pstr,
 * builds one CNMKCategoryInfo at each poiType end and wraps the list in the result at the result
 * end.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.search.CNMKCategoryInfo;
import vallavia.cenmapsdk.android.search.CNMKCategoryResult;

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

class CNMKCategorySearchMsg extends DefaultHandler implements ICNMKThreadMsg 
{
	String mURL = null;
	String mOutBody = null;
	Map<String, String> mMapHeaders = new HashMap<String, String>();

	int mID = 0;
	boolean mError = false;
	String mErrorContent = null;
	private String mDataContent = null;
	private boolean mFirstParse = true;
	private String mTagName = null;
	
	private String  mTypeCode;
	private String  mTypeName;
	private String  mTypeENName;
	private String  mLevel;
    private ArrayList<CNMKCategoryInfo> mTypes;
	private String pstr = "";
	CNMKCategoryResult mResult;

	/**
	 * Asks for every category with language fixed at 0; it always returns true.
	 */
	public boolean buildParam()
	{
		String send_content = "language=" + 0;

		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "metadataquery", "poitype");

		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("metadataquery", "poitype"));
		
		return true;
	}
	
	public boolean buildParamLevel(int a_iLevel)
	{
		String send_content = "language=" + 0;

		// A level from 0 to 3 is sent; any other value, for example 4, leaves the level parameter
		// out.
		if (a_iLevel >= 0 && a_iLevel <= 3) 
		{
			send_content += "&level=" + a_iLevel;
		}
		mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content, "metadataquery", "poitype");

		mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction", CNMKSearchMgr.getHeaderSOAPAction("metadataquery", "poitype"));
		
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
			mOutBody.getBytes("UTF-8");
			CNMKHttpSession a_oSession = new CNMKHttpSession();
			if (a_oSession.open(mOutBody)) {
				a_oSession.receiveData();
				try {
                   mFirstParse = true;
				   String str = new String(a_oSession.getRecvDataBuf(),"UTF-8");
				   
                   // Unlike the admin request, the tag is not checked first: with no
                   // "</response>", indexOf gives -1 and only the first 10 characters are kept, or
                   // a shorter reply makes substring throw into the catch below.
                   str = str.substring(0, str.indexOf("</response>")+11);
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
				// Parse failures above set mError. Otherwise mError keeps whatever the statusCode
				// handling set.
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
			else {
				mError = true;
			}
	
		}
		catch (Exception e) {
			e.printStackTrace();
			mError = true;
			mErrorContent = e.toString();
		}
		
		// Posted in every case that gets past the outer catch, so listeners can read mError and
		// mErrorContent.
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_POI_TYPE_FINISH, mID);
		return ret;
	}
	
	public void startDocument() throws SAXException {}
    
    public void endDocument() throws SAXException {}

	public void startElement(String namespaceURI, String localName,String qName, Attributes attr) throws SAXException {
		mTagName = qName;
		
		// A result start makes a new list for the poiType entries; a poiType end before any result
		// start finds mTypes null.
		if (localName.equals("result")) 
			mTypes = new ArrayList <CNMKCategoryInfo> ();
	}
   

	public void endElement(String namespaceURI, String localName, String qName){ 
		mTagName = "";

		// A poiType entry needs a level: Integer.valueOf throws when mLevel is null or not a
		// number, and the parse fails. The four fields are then cleared so that the next entry
		// does not inherit them.
		if(localName.equals("poiType")) 
		{
			CNMKCategoryInfo type = new CNMKCategoryInfo();
			type.setCode(mTypeCode);
			type.setName(mTypeName);
			type.setEnname(mTypeENName);
			type.setLevel(Integer.valueOf(mLevel));
			mTypes.add(type);
			mTypeCode = null;
			mTypeName = null;
			mTypeENName = null;
			mLevel = null;
		}
		else if(localName.equals("result"))
		{
			mResult = new CNMKCategoryResult();
			mResult.setTypes(mTypes);
		}
		else if(localName.equals("statusCode"))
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
		}else if(localName.equals("typeCode"))
		{
			
			mTypeCode = pstr;
			pstr ="";
		}else if(localName.equals("typeName"))
		{
			mTypeName = pstr;
			pstr ="";
		}else if(localName.equals("typeEnName"))
		{
			mTypeENName = pstr;
			pstr ="";
		}else if((localName.equals("level")))
		{
			mLevel = pstr;
			pstr ="";
		}
	}

	
	/**
	 * Text may come in several pieces for one element, so it is appended to pstr; text under other
	 * tags, or after an end tag, is dropped.
	 */
	public void characters(char[] ch, int start, int length) {
		String  str = new String(ch, start,length);
		
	    if(mTagName.equals("statusCode"))
	    	{
	    		pstr+=str;
	    	}
	    else if(mTagName.equals("errorMsg"))
	    	{
	    		pstr+=str;
	    	}
	    else if(mTagName.equals("typeCode"))
	    	{
	    		pstr+=str;
	    	}
	    else if(mTagName.equals("typeName"))
		{
			pstr+=str;
		}
		else if(mTagName.equals("typeEnName"))
		{
			pstr+=str;
		}
		else if((mTagName.equals("level")))
		{
			pstr+=str;
		}
		
	}

	
}
