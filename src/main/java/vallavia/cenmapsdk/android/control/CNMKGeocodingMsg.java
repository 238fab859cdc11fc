/*
 * Builds a geocoding query for an address or place, sends it through an HTTP session, and turns
 * the XML reply into a list of named, located points. A caller fills the request with
 * buildParamGeocoding first, then run performs the exchange and posts a finish message carrying
 * mID. The same object is the SAX content handler: startElement and characters collect each
 * element's text into pstr, and endElement moves that text into the current point fields or the
 * status fields. Results and errors stay in fields (mResult, mError, mErrorContent) for the
 * receiver of the finish message to read.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKGeocodingInfo;
import vallavia.cenmapsdk.android.search.CNMKGeocodingResult;
import vallavia.cenmapsdk.android.search.poi.CNMKGeocodingReqParam;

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

class CNMKGeocodingMsg extends DefaultHandler implements ICNMKThreadMsg{
	String mURL = null;
	String mOutBody = null;
	Map<String, String> mMapHeaders = new HashMap<String, String>();
	/**
	 * Passed as the argument of the finish message posted at the end of run.
	 */
	int mID = 0;
	/**
	 * Stays null until a result element closes, so a reply without one leaves it null even when
	 * the status code reports success.
	 */
	CNMKGeocodingResult mResult = null;
	/**
	 * Set by a failed exchange or parse and by any statusCode other than the exact text 120000; a
	 * later statusCode element overwrites an earlier outcome.
	 */
	boolean mError = false;
    String mErrorContent = null;
	private String  mDataContent = null;
    private String mTagName = null;
    /**
     * Fields of the point being parsed; they are not cleared between geoPointInfo elements, so a
     * point missing a child keeps that value from the previous point.
     */
    private String mName;
    private String mAdcode;
    private String mGeoType;
    private String mAddr;
    private GeoPoint mGeoPoint;
    /**
     * Last lon and lat read; lon must come before lat inside a point, because the GeoPoint is
     * built when lat closes, from the x held at that moment.
     */
    private double x, y;
    private int mScale;
    private boolean mFirstParse = true;
	/**
	 * Replaced by a new list each time a result element opens, so each result collects only the
	 * points inside it.
	 */
	private ArrayList<CNMKGeocodingInfo> mInnerCodinginfos = null;
	/**
	 * Text collected for the element currently open; see characters.
	 */
	private String pstr = "";
	
	
	/**
	 * Builds a form-encoded query string, wraps it in a SOAP envelope for geocodingquery/geo and
	 * records the headers for it. A language outside 0..1 falls back to 0, so 5 gives language=0.
	 * Empty fields are left out; address, province, city and county are URL-encoded as UTF-8,
	 * while adcode goes in as given. If encoding a field throws, that field is skipped and the
	 * rest still build. The only value returned is true.
	 */
	public boolean buildParamGeocoding(CNMKGeocodingReqParam in_parameter){
		String send_content = "";
		//language
		if(in_parameter.getLanguage()>=0 && in_parameter.getLanguage()<=1){
			send_content += "language="+Integer.toString(in_parameter.getLanguage());
		}
		else{
			send_content += "language=0";
		}
		
		//address
		if(!in_parameter.getAddr().equals("")){
			try {
				// URLEncoder turns a space into + and each non-ASCII character into %XX escapes of
				// its UTF-8 bytes.
				send_content += "&querystr="+URLEncoder.encode(in_parameter.getAddr(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		//adcode
		if(!in_parameter.getCityCode().equals(""))
		{
			send_content += "&adcode="+in_parameter.getCityCode();
		}
		//province
		if(!in_parameter.getProvince().equals("")){
			try {
				send_content += "&province="+URLEncoder.encode(in_parameter.getProvince(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		//city
		if(!in_parameter.getCity().equals(""))
		{
			try {
				send_content += "&city="+URLEncoder.encode(in_parameter.getCity(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		//county
		if(!in_parameter.getCounty().equals("")){
			try {
				send_content += "&district="+URLEncoder.encode(in_parameter.getCounty(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
        mOutBody = CNMKSearchMgr.packSoapEnvelop(send_content,"geocodingquery","geo");
        mMapHeaders.put("Content-Type", CNMKSearchMgr.getHeaderContentType());
		mMapHeaders.put("SOAPAction",  CNMKSearchMgr.getHeaderSOAPAction("geocodingquery", "geo"));
        return true;
	}
	
	/**
	 * Sends the request, parses the reply, then posts MSG_SEARCH_GEOCODING_FINISH with mID
	 * whatever happened, because the post sits after both catch blocks; the receiver must check
	 * mError. Returns 0 in every path.
	 */
	@Override
	public int run() {
        int ret = 0;
        try {

            mError = false;
            mOutBody.getBytes("UTF-8");
            CNMKHttpSession session = new CNMKHttpSession();

            // A false open skips the exchange and marks the request failed, leaving mErrorContent
            // as it was.
            if (session.open(mOutBody)){
                session.receiveData();
                try {
                    mFirstParse = true;
                    // getRecvDataBuf hands back the whole backing array, whose bytes past the
                    // received count are still zero, so the decoded text is cut just after the
                    // closing tag below.
                    String xml = new String(session.getRecvDataBuf(),"UTF-8");

                    // drop everything after the closing response tag
                    xml = xml.substring(0,xml.indexOf("</response>") + 11);
                    mDataContent = xml;

                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser saxParser = factory.newSAXParser();
                    XMLReader xmlReader = saxParser.getXMLReader();
                    // External general and parameter entities are turned off so the parser does
                    // not load outside content named in the reply.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    // This object receives the SAX events, so parsing fills its fields directly.
                    xmlReader.setContentHandler(this);
                    InputSource input = new InputSource(new StringReader(xml));
                    input.setEncoding("UTF-8");
                    xmlReader.parse(input);

                }
                catch(Exception e0){
                    // Any decoding or parse failure is recorded here, and the second pass below
                    // then runs.
                    e0.printStackTrace();
                    mError = true;
                    mErrorContent = e0.toString();
                }

                // An error from either a failed parse or a non-success statusCode triggers one
                // more parse of the saved text with the same handler; that pass can reset mError
                // through its statusCode, and if it throws, the outer catch records it.
                mFirstParse = false;
                if (mError) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser saxParser = factory.newSAXParser();
                    XMLReader xmlReader = saxParser.getXMLReader();
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xmlReader.setContentHandler(this);
                    InputSource input = new InputSource(new StringReader(mDataContent));
                    input.setEncoding("UTF-8");
                    xmlReader.parse(input);
                }



            } else {
                mError = true;
            }
        } catch (Exception e) {

            // Failures from the session or the second pass land here; the finish message is still
            // posted below.
            e.printStackTrace();
            mError = true;
            mErrorContent = e.toString();

        }



        CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_GEOCODING_FINISH, mID);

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
		// Stores the qName for characters and clears pstr, so text from the previous element never
		// carries into this one.
		mTagName = qName;
		pstr = "";
		if(localName.equals("result")){
    		mInnerCodinginfos = new ArrayList<CNMKGeocodingInfo>();
    	}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
        // Each closing geoPointInfo becomes one CNMKGeocodingInfo built from the current field
        // values; it must sit inside a result element, because the list exists only after result
        // opens.
        if (localName.equals("geoPointInfo")) {
            CNMKGeocodingInfo info = new CNMKGeocodingInfo();
            info.setName(mName);
            info.setAdcode(mAdcode);
            info.setGeoType(mGeoType);
            info.setAddr(mAddr);
            info.setGeoPoint(mGeoPoint);
            mInnerCodinginfos.add(info);
        }
        else if (localName.equals("result")){
        	// The result takes the list gathered since result opened, which is empty if no
        	// geoPointInfo closed inside it.
        	mResult = new CNMKGeocodingResult();
            mResult.setmGeoCodeinfos(mInnerCodinginfos);
        }
        else if(localName.equals("statusCode")){
    		// Only the exact text 120000 clears the error flag; any other code, including empty
    		// text, sets it.
    		if(pstr.equals("120000"))
    			mError = false;
    		else
    			mError = true;
    		pstr = "";
    	}
    	else if(localName.equals("errorMsg")){
    		mErrorContent = pstr;
    		pstr = "";
    	}
    	else if(localName.equals("name")){
    		mName = pstr;
    		pstr = "";
    	}
    	else if(localName.equals("address")){
    		mAddr = pstr;
    		pstr = "";
    	}
    	else if(localName.equals("adcode")){
    		mAdcode = pstr;
    		pstr = "";
    	}
    	else if(localName.equals("geotype")){
    		mGeoType = pstr;
    		pstr = "";
    	}
    	else if(localName.equals("lon")){
    		// Double.valueOf throws NumberFormatException on empty or non-numeric text; that ends
    		// the parse and is caught in run.
    		x = Double.valueOf(pstr);
    		pstr = "";
    	}
    	else if(localName.equals("lat")){
    		y = Double.valueOf(pstr);
    		// GeoPoint takes latitude first, so lat 39.9 read after lon 116.4 gives GeoPoint(39.9,
    		// 116.4).
    		mGeoPoint = new GeoPoint(y, x);
    		pstr = "";
    	}
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node across several calls, so text is appended. pstr is cleared
		// at each start tag and at a matching end tag. Text between an end tag and the next start
		// tag is kept under the old tag name until the next start tag drops it.
		String text = new String(ch,start,length);
    	// Only these eight element names collect text; text of any other element, such as
    	// whitespace directly inside geoPointInfo, is ignored.
    	if(mTagName.equals("statusCode"))
    		pstr += text;
    	else if(mTagName.equals("errorMsg"))
    		pstr += text;
    	else if(mTagName.equals("name"))
    		pstr += text;
    	else if(mTagName.equals("address"))
    		pstr += text;
    	else if(mTagName.equals("adcode"))
    		pstr += text;
    	else if(mTagName.equals("geotype"))
    		pstr += text;
    	else if(mTagName.equals("lon"))
    		pstr += text;
    	else if(mTagName.equals("lat"))
    		pstr += text;
		
	}
}
