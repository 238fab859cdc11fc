/*
 * Plans a driving route through a remote routing service and turns its XML reply into route
 * objects. buildParam scales the start, via and end positions into integers and joins them with
 * the cost, avoid and language options and a departure timestamp into a query URL. It also keeps
 * the request for later use. run fetches that URL, cuts the reply down to its retinfo element and
 * parses it with this object as the SAX handler, so startElement, characters and endElement fill
 * shared fields and build steps, then routes, then the result. Three lookup methods turn
 * direction, action and extra-info codes into text in the request language, and run ends by
 * posting a finish message carrying mID.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKDistsum;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteResult;
import vallavia.cenmapsdk.android.search.driver.CNMKNewJamInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewRoute;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.Dist;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import vallavia.cenmapsdk.android.CNMKCommon;

/**
 * Acts both as the ICNMKThreadMsg whose run does the request and as the SAX handler for its own
 * reply. The parse state therefore lives in instance fields, one instance serves one request, and
 * buildParam must be called before run.
 */
public class CNMKNewDRouteSearchMsg extends DefaultHandler implements
		ICNMKThreadMsg {
	
	/**
	 * Base address of the route service. buildParam puts its query parameters, each starting with
	 * "&", straight after the trailing "?".
	 */
	protected static String ROUTE_CALC = "http://www.mapservice.example/rpe/?";
	
	String mURL = null;

	StringBuffer mStrTxt = new StringBuffer();
	
	/**
	 * Request kept by buildParam. endElement later reads its start, end and via points and its
	 * language code, so it must be set before any reply is parsed.
	 */
	CNMKNewDriveRouteReqParam mParam = null;
	/**
	 * Assigned only when the closing retinfo tag is reached, so a reply that fails before that
	 * point leaves it as it was.
	 */
	CNMKNewDriveRouteResult mResult = null;

	/**
	 * run clears this flag before fetching and sets it when the session does not open or an
	 * exception escapes the fetch or parse. mErrorContent gets the exception text only in the
	 * exception case.
	 */
	boolean mError = false;
	String mErrorContent = null;
	
	//XML(start)
	private String mTagName = null;
	
	/**
	 * These fields hold the latest text of each child element of the reply, so one segment's
	 * values stay until the next element of the same name closes. Of these, endElement reads only
	 * distsum, dist, dir, action, addinfo, clist, jamlist, linkshpidxlist and the name fields.
	 */
	private String costmodel;  
	private String spx;
	private String spy;
	private String epx;            
	private String epy;            
	private String duration;       
	private String duration2;      
	private String departure;      
	private String consumption;    
	private String traffic;        
	private String dir;
	private String action;
	private String distsum;
	private String distsumunit ;
	private String durationunit ;
	private String duration2unit;
	private String consumptionunit ;
	private String distunit ;
	private String namelan;
	private String name;
	private String name1;
	private String name2;
	/**
	 * Holds text collected for the current element. startElement clears it so that whitespace
	 * collected after an earlier closing tag cannot leak into the next value, and each handled
	 * endElement copies it to a field and clears it again.
	 */
	private String pstr = "";
	private String envelope;       
	private String via1distance;   
	private String via1side;       
	private String segcnt;         
	private String partid;         
	private String dist;           
	private String addinfo;        
	private String passinfo;       
	private String category;       
	private String lanecntS;       
	private String lanecntE;       
	private String clistcnt;
	private String clist;          
	private String llist;          
	private String rlist;          
	private String jamlist;        
	private String linkshpidxlist; 
	/**
	 * Traffic pieces of the current segment. It is replaced with a new list when linkshpidxlist
	 * closes, and that same list is handed to the step when segmt closes.
	 */
	private ArrayList<CNMKNewJamInfo> rjam;   
	/**
	 * Steps of the route being parsed. It is created when a route element opens and handed to the
	 * route when it closes.
	 */
	private ArrayList<CNMKNewDriveRouteInfo> mStepList; 
	/**
	 * Routes found in the reply. It is created when retinfo opens and wrapped into mResult when
	 * retinfo closes.
	 */
	private ArrayList<CNMKNewRoute> mRoutes;	
	
	//XML (end)
	
	private CNMKNewDriveRouteInfo ndrinfo;
	private CNMKNewRoute nroute;
	
	private CNMKDriveRouteInfo mCurStep = null;
	
	/**
	 * Passed as the argument of the finish message that run posts.
	 */
	int mID = 0;
	
	GeoPoint mStartPos = null;
	GeoPoint mEndPos = null;

	public CNMKNewDRouteSearchMsg() {
		
	}
	
	/**
	 * Builds mURL from the request and stores the request in mParam, and it returns true on every
	 * path. Positions are read through getPos() without null checks, so the start and end points
	 * must be present.
	 */
	public boolean buildParam(
			CNMKNewDriveRouteReqParam param) {

		mParam = param;
		
		//拼出bypass 参数
		//起终点位置
		int spy = (int)(param.getStartPoint().getPos().getLatitudeE6() * 0.4608);
		// Each microdegree coordinate is multiplied by 0.4608 and truncated by the int cast. For
		// example, a latitude of 39,900,000 gives 18,385,920 and a longitude of 116,400,000 gives
		// 53,637,120, which become "0,53637120,18385920," with x (longitude) before y.
		int spx = (int)(param.getStartPoint().getPos().getLongitudeE6() * 0.4608);          
		String bypass = "0,"+spx+","+spy+",";
		
		int epy = (int)(param.getEndPoint().getPos().getLatitudeE6() * 0.4608);  
		int epx = (int)(param.getEndPoint().getPos().getLongitudeE6() * 0.4608); 			
		
		//示例:  bypass=0,22414,92778,0,22417,92785,0,22419,92792,0,22690,92823,0,22710,92842,0,22719,92929,0,22723,92952,0,22725,92990
		//途经点信息
		ArrayList<CNMKPlanNode> mViaPoint = param.getViaPoint();
		// Via points are added in list order between start and end, one "0,x,y," triple each. A
		// null or empty list leaves just the start and end triples.
		if (mViaPoint != null){
			if (mViaPoint.size() > 0){
				for (int i = 0; i<mViaPoint.size(); i++){
					CNMKPlanNode zplannode = mViaPoint.get(i);
					int zpy = (int)(zplannode.getPos().getLatitudeE6() * 0.4608);                             
					int zpx = (int)(zplannode.getPos().getLongitudeE6() * 0.4608);					
					bypass += "0,"+zpx+","+zpy+",";
				}
			}
		}
		//起终点位置
		bypass += "0,"+epx+","+epy;
		
		StringBuffer format = new StringBuffer();
		format.append("&callback=GetRouteCallback");
		format.append("&bypass="+bypass);
		
		//算路方案
		format.append("&costmodel="+param.getCostModel());
		//避让方案
		format.append("&avoidkind="+param.getAvoidKind());
		//语言版本
		format.append("&language="+param.getLangCode());
		format.append("&retflag=2101");
		
		//格式化当前日期
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");//设置日期格式		
		String time = df.format(new Date());
		format.append("&departuretime="+time);
		// The query starts with "&", so the final URL reads base + "?&callback=..." and holds
		// every parameter added above.
		mURL = ROUTE_CALC + format.toString();
		
		return true;
	}
	
	/**
	 * Fetches the URL built by buildParam and parses the reply synchronously, so by the time the
	 * finish message is posted the result fields are filled. The return value is 0 on every path,
	 * and callers learn of a failure only through mError.
	 */
	@Override
	public int run() {
		int ret = 0;
		
		try {
			mError = false;
			
			CNMKHttpSession session = new CNMKHttpSession();
			
			// When the session does not open, nothing is read or parsed and only mError is set.
			if (session.open(mURL)){
				
				System.out.println("驾车====="+mURL);
				
				session.receiveData();
				
				String xml = new String(session.getRecvDataBuf(), "UTF-8");	
				// "</retinfo>" has 10 characters, so adding 10 to its index keeps the closing tag
				// and drops anything sent after it, leaving a single complete document for the
				// parser.
				xml = xml.substring(0, xml.indexOf("</retinfo>")+10);
				
				System.out.println(xml);
				//使用SAX解析XML返回的路线规划信息																
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// The handlers match on localName, which SAX fills in reliably only when the
				// parser is namespace aware.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 禁止解析外部实体
				try {
					// A reader that does not support these features throws SAXException, which is
					// ignored, so parsing goes ahead either way.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				
				// Because this object is the content handler, the callbacks below write into this
				// instance's fields during the parse.
				reader.setContentHandler(this);
				InputSource in = new InputSource(new StringReader(xml));
				in.setEncoding("UTF-8");
				// Exceptions from the handlers, such as a number that fails to parse, stop the
				// parse here and reach the catch below.
				reader.parse(in); 	
				
			} else {
				mError = true;
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			
			mError = true;
			mErrorContent = e.toString();
		}
		
		// The finish message is posted in every case: on success, on an exception (mError set),
		// and when the session fails to open (mError set and mResult not built).

		CNMKAPImgr.getMgr().postMessage(
				CNMKManager.MSG_NEWSEARCH_ROUTE_FINISH, mID);
		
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
		// The last opened tag name decides in characters which text is collected. It is not
		// restored when a child closes, so the reset of pstr here is what keeps stray text out.
		mTagName = localName;
		pstr = "";
		if (localName.equals("retinfo")) {
						
			mRoutes = new ArrayList<CNMKNewRoute>();							
		} else if (localName.equals("route")) {
			// getValue(0) takes the first attribute whatever its name and returns null when the
			// element has none. The cost model and the unit fields below come from it.
			costmodel  = attr.getValue(0);
			mStepList = new ArrayList<CNMKNewDriveRouteInfo>();
		}				
		else if (localName.equals("distsum")) {
			//总行驶距离单位
			distsumunit = attr.getValue(0);
		} else if (localName.equals("segmt")) {			
			
		} else if (localName.equals("duration")) {
			durationunit = attr.getValue(0);
		} else if (localName.equals("duration2")){
			duration2unit = attr.getValue(0);
		} else if (localName.equals("consumption")){
			consumptionunit = attr.getValue(0);			
		} else if (localName.equals("dist")) {						
			distunit = attr.getValue(0);
		} else if (localName.equals("name")) {	
			namelan = attr.getValue(0);//获取道路 类型，1中文，2英文
		} 		
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			 {
		// Closing retinfo wraps every route collected so far into a new result. This is the only
		// place mResult is assigned.
		if (localName.equals("retinfo")) {
			mResult = new CNMKNewDriveRouteResult();
			mResult.setRoutes(mRoutes);
		} else if (localName.equals("route")) {
			// A route copies the start and end points and language from the request rather than
			// from the reply. distsum must have been read earlier in the same route, because
			// Float.parseFloat fails on null.
			nroute = new CNMKNewRoute();
			nroute.setmStepList(mStepList);
			nroute.setStartNode(mParam.getStartPoint());
			nroute.setEndNode(mParam.getEndPoint());
			CNMKDistsum mDistsum = new CNMKDistsum();
			mDistsum.setUnit(distsumunit);
			nroute.setLangCode(mParam.getLangCode());
			mDistsum.setValue(Float.parseFloat(distsum));
			// setViaNodeList is called once per node, in the order start, end, then each via point
			// in request order.
			nroute.setViaNodeList(mParam.getStartPoint());
			nroute.setViaNodeList(mParam.getEndPoint());
			ArrayList<CNMKPlanNode> vialist = mParam.getViaPoint();
			if (vialist != null && vialist.size()>0){
				for (int i=0;i<vialist.size();i++){
					nroute.setViaNodeList(vialist.get(i));
				}
			}			
			nroute.setDistsum(mDistsum);
			mRoutes.add(nroute);
		} 
		else if (localName.equals("distsum")) { //总行驶距离
			distsum=pstr;
			System.out.println("distsum=="+distsum);
			pstr="";						
		} else if (localName.equals("segmt")) {
			
			// The values used here come from child elements that closed earlier. The segment needs
			// dist, dir, addinfo and action to have appeared by now, and it takes the rjam list
			// built by the last linkshpidxlist.
			ndrinfo = new CNMKNewDriveRouteInfo();			
			ndrinfo.setRjam(rjam);
			Dist dt = new Dist();
			dt.setUnit(distunit);
			dt.setValue(Float.parseFloat(dist));
			ndrinfo.setDist(dt);
			ndrinfo.setChiRoadName(name1);
			ndrinfo.setEngRoadName(name2);
			ndrinfo.setDir(handleDir(Integer.parseInt(dir),mParam.getLangCode()));
			// An addinfo of "0" means the step text comes from the action code, and any other
			// value replaces it with the extra-info text. For example, addinfo "3" in English
			// gives " Enter high speed" whatever action holds.
			if (addinfo.equals("0"))
				ndrinfo.setAction(handleAction(Integer.parseInt(action),mParam.getLangCode()));
			else
				ndrinfo.setAction(handleaddinfo(Integer.parseInt(addinfo),mParam.getLangCode()));
			 // The lookups return "" for unlisted codes or languages, so an empty action becomes a
			 // single space.
			 if (ndrinfo.getAction() == null || ndrinfo.getAction().equals(""))
			 	ndrinfo.setAction(" ");
			// The guide text joins six parts with ";". For example, road names A and B, direction
			// 1 in English, dist "120" with unit u, and action 1 give "A;B; East ;120.0;u; Turn
			// Left ".
			String mGuideContent = (ndrinfo.getChiRoadName()+";"+ndrinfo.getEngRoadName()+";"+ndrinfo.getDir()+
					";"+ndrinfo.getDist().getValue()+";"+ndrinfo.getDist().getUnit()+";"+ndrinfo.getAction());
			System.out.println(addinfo+"=="+action+"=="+mGuideContent);
			ndrinfo.setGuideContent(mGuideContent);
			mStepList.add(ndrinfo);									
		} else if (localName.equals("spx")) {
			spx=pstr;
			pstr="";
		} else if (localName.equals("spy")) {
			spy=pstr;
			pstr="";
		} else if (localName.equals("epx")) {
			epx=pstr;
			pstr="";
		} else if (localName.equals("epy")) {
			epy=pstr;
			pstr="";
		} else if (localName.equals("duration")) {
			duration=pstr;
			pstr="";
		} else if (localName.equals("duration2")) {
			duration2=pstr;
			pstr="";
		} else if (localName.equals("departure")) {
			departure=pstr;
			pstr="";
		} else if (localName.equals("consumption")) {
			consumption=pstr;
			pstr="";
		} else if (localName.equals("traffic")) {
			traffic=pstr;
			pstr="";
		} else if (localName.equals("envelope")) {
			envelope=pstr;
			pstr="";
		} else if (localName.equals("via1distance")) {
			via1distance=pstr;
			pstr="";
		} else if (localName.equals("via1side")) {
			via1side=pstr;
			pstr="";
		} else if (localName.equals("segcnt")) {
			segcnt=pstr;
			pstr="";
		} else if (localName.equals("partid")) {
			partid=pstr;
			pstr="";
		} else if (localName.equals("dist")) {
			dist=pstr;
			pstr="";
		} else if (localName.equals("dir")) {
			dir=pstr;
			pstr="";
		} else if (localName.equals("action")) { 
			action=pstr;
			pstr="";
		} else if (localName.equals("addinfo")) {
			addinfo=pstr;
			pstr="";
		} else if (localName.equals("passinfo")) {
			passinfo=pstr;
			pstr="";
		} else if (localName.equals("category")) {
			category=pstr;
			pstr="";
		} else if (localName.equals("lanecntS")) {
			lanecntS=pstr;
			pstr="";
		} else if (localName.equals("lanecntE")) {
			lanecntE=pstr;
			pstr="";
		} else if (localName.equals("name")) {
			name=pstr;
			pstr="";
			// The text is filed by this element's first attribute and, for "1", by the request
			// language, then cleared. name1 and name2 are never reset, so a segment with no names
			// keeps the previous segment's values.
			if (namelan.equals("1")){// 1中文
				if (mParam.getLangCode()==1) {//中文
					name1= name; 
					name ="";
				}
				else {// 英文
					name2= name;	
					name ="";	}
				
			}
			if (namelan.equals("2")){
				name2= name;	//英文
				name ="";	
			
			}
		} else if (localName.equals("clistcnt")) {
			clistcnt=pstr;
			pstr="";
		} else if (localName.equals("clist")) {
			clist=pstr;
			pstr="";
		} else if (localName.equals("llist")) {
			llist=pstr;
			pstr="";
		} else if (localName.equals("rlist")) {
			rlist=pstr;
			pstr="";
		} else if (localName.equals("jamlist")) {
			jamlist=pstr;
			pstr="";
		} else if (localName.equals("linkshpidxlist")) {
			// linkshpidxlist holds point indexes into clist, which lists x,y pairs, so each index
			// is doubled to reach its x entry. One jam piece is built per index, and its jam code
			// comes from jamlist entry i.
			linkshpidxlist=pstr;
			rjam = new ArrayList<CNMKNewJamInfo>();
			String[] rindex=linkshpidxlist.split(",");
			String[] cLink=clist.split(",");	
			String[] jlist=jamlist.split(",");	
			int s,e;
			CNMKNewJamInfo cjinfo ;
			int jam;
			for (int i=0;i<rindex.length;i++){
				   
					// For each index, the piece runs from its own point to the next index's point,
					// and the last piece runs to the end of clist. For example, indexes "0,2,5"
					// over 14 numbers give pieces 0 to 4, 4 to 10 and 10 to 13, that is points
					// 0–2, 2–5 and 5–6, so neighbouring pieces share an end point.
					s=Integer.parseInt(rindex[i])*2;
					if (i+1>rindex.length-1){
						e=cLink.length-1;
					}else {
						e=Integer.parseInt(rindex[i+1])*2;
					}
					cjinfo =new CNMKNewJamInfo();
					// Only the first character of each jamlist entry is read. Codes 7 and 0 are
					// shown as 1, so for example "3" stays 3 and "0" becomes 1.
					jam = Integer.parseInt(jlist[i].substring(0, 1));
					if ( jam== 7 || jam == 0){		//未知或者畅通将这种拥挤状态显示为畅通			
						jam = 1;
					}
					cjinfo.setJam(jam);
					ArrayList<GeoPoint> rjlist = new ArrayList<GeoPoint>();	
					for (int j=s;j<=e;j+=2){
						// Entry j is x and j+1 is y. Both are divided by CNMKCommon.DEGREE2UNIT
						// and given to GeoPoint as (lat, lon). On the last piece e is odd, so j
						// stops at e-1 and j+1 still stays inside the array.
						double lon=Long.parseLong(cLink[j])/CNMKCommon.DEGREE2UNIT;
						double lat=Long.parseLong(cLink[j+1])/CNMKCommon.DEGREE2UNIT;
						GeoPoint g=new GeoPoint(lat,lon);
						rjlist.add(g);
					}	
					cjinfo.setList(rjlist);
					rjam.add(cjinfo);
				}
			pstr="";
		}
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX can deliver one element's text in several calls, so chunks are appended, and only
		// for tags that endElement later moves into a field. Text of any other tag is dropped.
		String str = new String(ch, start, length);

		if (mTagName.equals("distsum")) {
			pstr += str;
		} else if (mTagName.equals("spx")) {
			pstr += str;
		} else if (mTagName.equals("spy")) {
			pstr += str;
		} else if (mTagName.equals("epx")) {
			pstr += str;
		} else if (mTagName.equals("epy")) {
			pstr += str;
		} else if (mTagName.equals("duration")) {
			pstr += str;
		} else if (mTagName.equals("duration2")) {
			pstr += str;
		} else if (mTagName.equals("departure")) {
			pstr += str;
		} else if (mTagName.equals("consumption")) {
			pstr += str;
		} else if (mTagName.equals("traffic")) {
			pstr += str;
		} else if (mTagName.equals("envelope")) {
			pstr += str;
		} else if (mTagName.equals("via1distance")) {
			pstr += str;
		} else if (mTagName.equals("via1side")) {
			pstr += str;
		} else if (mTagName.equals("segcnt")) {
			pstr += str;
		} else if (mTagName.equals("partid")) {
			pstr += str;
		} else if (mTagName.equals("dist")) {
			pstr += str;
		} else if (mTagName.equals("dir")) {
			pstr += str;
		} else if (mTagName.equals("action")) {
			pstr += str;
		} else if (mTagName.equals("addinfo")) {
			pstr += str;
		} else if (mTagName.equals("passinfo")) {
			pstr += str;
		} else if (mTagName.equals("category")) {
			pstr += str;
		} else if (mTagName.equals("lanecntS")) {
			pstr += str;
		} else if (mTagName.equals("lanecntE")) {
			pstr += str;
		} else if (mTagName.equals("name")) {
			pstr += str;
		} else if (mTagName.equals("clistcnt")) {
			pstr += str;
		} else if (mTagName.equals("clist")) {
			pstr += str;
		} else if (mTagName.equals("llist")) {
			pstr += str;
		} else if (mTagName.equals("rlist")) {
			pstr += str;
		} else if (mTagName.equals("jamlist")) {
			pstr += str;
		} else if (mTagName.equals("linkshpidxlist")) {
			pstr += str;
		}
	}
	
	/**
	 * Maps direction codes 0–8 to compass names, Chinese for language 1 and English with padding
	 * spaces for language 2. Any other code or language returns "".
	 */
	private String handleDir(int dir,int lang) {
		
		String sDir = "";
		
		if (lang == 1){
			switch (dir) {
			case 0:
				sDir = "无方向";
				break;

			case 1:
				sDir = "东";
				break;

			case 2:
				sDir = "东北";
				break;

			case 3:
				sDir = "北";
				break;

			case 4:
				sDir = "西北";
				break;

			case 5:
				sDir = "西";
				break;

			case 6:
				sDir = "西南";
				break;

			case 7:
				sDir = "南";
				break;

			case 8:
				sDir = "东南";
				break;
			}
		
		}
		else if (lang == 2){
			switch (dir) {
			case 0:
				sDir = " Invalid ";
				break;
	
			case 1:
				sDir = " East ";
				break;
	
			case 2:
				sDir = " Northeast ";
				break;
	
			case 3:
				sDir = " North ";
				break;
	
			case 4:
				sDir = " Northwest ";
				break;
	
			case 5:
				sDir = " West ";
				break;
	
			case 6:
				sDir = " Southwest ";
				break;
	
			case 7:
				sDir = " South ";
				break;
	
			case 8:
				sDir = " Southeast ";
				break;
			}
		}
		
		return sDir;
	}
	
	/**
	 * Maps action codes 0–17, 38 and 39 to turn text in Chinese (language 1) or English (language
	 * 2). Any other code or language returns "", which endElement replaces with a space.
	 */
	private String handleAction(int action,int lang) {
		
		String sAction = "";
		
		if (lang == 1){
			switch (action) {
			case 0:
				sAction = "无动作";
				break;
				
			case 1:
				sAction = "左转";
				break;
				
			case 2:
				sAction = "右转";
				break;
			                
			case 3:
				sAction = "靠左";
				break;
				
			case 4:
				sAction = "靠右";
				break;
				
			case 5:
				sAction = "偏左转";
				break;
				
			case 6:
				sAction = "偏右转";
				break;
				
			case 7:
				sAction = "左后转";
				break;
				
			case 8:
				sAction = "右后转";
				break;
				
			case 9:
				sAction = "左转掉头";
				break;
				
			case 10:
				sAction = "右转掉头";
				break;

			case 11:
				sAction = "并线";
				break;
			case 12:
				sAction = "减速行驶";
				break;

			case 13:
				sAction = "直行";
				break;

			case 14:
				sAction = "靠左直行";
				break;

			case 15:
				sAction = "靠右直行";
				break;

			case 16:
				sAction = "进入环岛";
				break;

			case 17:
				sAction = "退出环岛";
				break;

			case 38:
				sAction = "到达目的地.";
				break;

			case 39:
				sAction = "到达途径地";
				break;
			}	
		}
		else if (lang == 2){
			switch (action) {
			case 0:
				sAction = " Invalid ";
				break;
				
			case 1:
				sAction = " Turn Left ";
				break;
				
			case 2:
				sAction = " Turn Right ";
				break;
			                
			case 3:
				sAction = " Keep Left ";
				break;
				
			case 4:
				sAction = " Keep Right ";
				break;
				
			case 5:
				sAction = " Turn Left ";
				break;
				
			case 6:
				sAction = " Turn Right ";
				break;
				
			case 7:
				sAction = " Turn Hard Left ";
				break;
				
			case 8:
				sAction = " Turn Hard Right ";
				break;
				
			case 9:
				sAction = " Left U-Turn ";
				break;
				
			case 10:
				sAction = " Right U-Turn ";
				break;

			case 11:
				sAction = " Pass a Mergence ";
				break;
			case 12:
				sAction = " Drive Slow ";
				break;

			case 13:
				sAction = " Stay Straight ";
				break;

			case 14:
				sAction = " Keep Left Stay Straight ";
				break;

			case 15:
				sAction = " Keep Right Stay Straight ";
				break;

			case 16:
				sAction = " Enter Roundabout ";
				break;

			case 17:
				sAction = " Leave Roundabout ";
				break;

			case 38:
				sAction = " Arrival Destination.";
				break;

			case 39:
				sAction = " Arrival Approach";
				break;
			}	
		}
		return sAction;
	}
	
	/**
	 * Maps extra-info codes to text. 1–8 enter a road kind, 17–24 leave one, 33–39 arrive at a
	 * place, 49–55 take roundabout exits 1 to 7, 56–73 choose an exit, and 80–81 note something
	 * alongside. Other codes or languages return "".
	 */
	private String handleaddinfo(int addinfo,int lang) {
		
		String sAction = "";
		
		if (lang == 2){
			switch (addinfo) {
			case 0:
				sAction = " Invalid";
				break;
				
			case 1:
				sAction = " Enter the main road";
				break;
				
			case 2:
				sAction = " Enter the auxiliary road";
				break;
			                
			case 3:
				sAction = " Enter high speed";
				break;
				
			case 4:
				sAction = " Entry ramp";
				break;
				
			case 5:
				sAction = " Into the elevated";
				break;
				
			case 6:
				sAction = " Enter Bridge";
				break;
				
			case 7:
				sAction = " Enter tunnel";
				break;
				
			case 8:
				sAction = " Enter the city high speed";
				break;

			case 17:
				sAction = " Leave the main road";
				break;

			case 18:
				sAction = " Leave the auxiliary road";
				break;

			case 19:
				sAction = " Leave high speed";
				break;

			case 20:
				sAction = " Leave ramp";
				break;

			case 21:
				sAction = " Leave the viaduct";
				break;

			case 22:
				sAction = " Leave Bridge";
				break;

			case 23:
				sAction = " Leave tunnel";
				break;

			case 24:
				sAction = " Leave the city high speed";
				break;

			case 33:
				sAction = " Toll station";
				break;

			case 34:
				sAction = " Arrival service area";
				break;

			case 35:
				sAction = " To reach the exit";
				break;

			case 36:
				sAction = " Arrival at the entrance";
				break;

			case 37:
				sAction = " Arrival at the ferry";
				break;

			case 38:
				sAction = " Arrival Destination";
				break;

			case 39:
				sAction = " Arrival Approach";
				break;
			case 49:
				sAction = " Walk around the island first exit";
				break;

			case 50:
				sAction = " Walk around the island second exit";
				break;

			case 51:
				sAction = " Walk around the island third exit";
				break;

			case 52:
				sAction = " Walk around the island fourth exit";
				break;

			case 53:
				sAction = " Walk around the island fifth exit";
				break;

			case 54:
				sAction = " Walk around the island sixth exit";
				break;

			case 55:
				sAction = " Walk around the island seventh exit";
				break;

			case 56:
				sAction = " Go next an exit";
				break;

			case 57:
				sAction = " Go to the left side of the exit";
				break;

			case 58:
				sAction = " Go to the right side of the exit";
				break;

			case 59:
				sAction = " Go to the middle of the exit";
				break;

			case 60:
				sAction = " Take the left first exit";
				break;

			case 61:
				sAction = " Take the left second exit";
				break;

			case 62:
				sAction = " Take the left third exit";
				break;

			case 63:
				sAction = " Take the left fourth exit";
				break;

			case 64:
				sAction = " Take the left fifth exit";
				break;

			case 65:
				sAction = " Take the left sixth exit";
				break;

			case 66:
				sAction = " Take the left seventh exit";
				break;

			case 67:
				sAction = " Go to the right side of the first exit";
				break;

			case 68:
				sAction = " Go to the right side of the second exit";
				break;

			case 69:
				sAction = " Go to the right side of the third exit";
				break;

			case 70:
				sAction = " Go to the right side of the fourth exit";
				break;

			case 71:
				sAction = " Go to the right side of the fifth exit";
				break;

			case 72:
				sAction = " Go to the right side of the sixth exit";
				break;

			case 73:
				sAction = " Go to the right side of the seventh exit";
				break;

			case 80:
				sAction = " Beside a river";
				break;
				
			case 81:
				sAction = " Beside a service area";
				break;

			}	
		}
		else if (lang == 1){
			switch (addinfo) {
			case 0:
				sAction = "无辅助动作";
				break;
				
			case 1:
				sAction = " 进入主路";
				break;
				
			case 2:
				sAction = " 进入辅路";
				break;
			                
			case 3:
				sAction = " 进入高速";
				break;
				
			case 4:
				sAction = " 进入匝道";
				break;
				
			case 5:
				sAction = " 进入高架";
				break;
				
			case 6:
				sAction = " 进入桥梁";
				break;
				
			case 7:
				sAction = " 进入隧道";
				break;
				
			case 8:
				sAction = " 进入都市高速";
				break;

			case 17:
				sAction = " 驶出主路";
				break;

			case 18:
				sAction = " 驶出辅路";
				break;

			case 19:
				sAction = " 驶出高速";
				break;

			case 20:
				sAction = " 驶出匝道";
				break;

			case 21:
				sAction = " 驶出高架";
				break;

			case 22:
				sAction = " 驶出桥梁";
				break;

			case 23:
				sAction = " 驶出隧道";
				break;

			case 24:
				sAction = " 驶出都市高速";
				break;

			case 33:
				sAction = " 到达收费站";
				break;

			case 34:
				sAction = " 到达服务区";
				break;

			case 35:
				sAction = " 到达出口";
				break;

			case 36:
				sAction = " 到达入口";
				break;

			case 37:
				sAction = " 到达渡口";
				break;

			case 38:
				sAction = " 到达目的地";
				break;

			case 39:
				sAction = " 到达途经点";
				break;
			case 49:
				sAction = " 走环岛第1个出口";
				break;

			case 50:
				sAction = " 走环岛第2个出口";
				break;

			case 51:
				sAction = " 走环岛第3个出口";
				break;

			case 52:
				sAction = " 走环岛第4个出口";
				break;

			case 53:
				sAction = " 走环岛第5个出口";
				break;

			case 54:
				sAction = " 走环岛第6个出口";
				break;

			case 55:
				sAction = " 走环岛第7个出口";
				break;

			case 56:
				sAction = " 走下一个出口";
				break;

			case 57:
				sAction = " 走偏左的出口";
				break;

			case 58:
				sAction = " 走偏右的出口";
				break;

			case 59:
				sAction = " 走中间的出口";
				break;

			case 60:
				sAction = " 走左侧第1个出口";
				break;

			case 61:
				sAction = " 走左侧第2个出口";
				break;

			case 62:
				sAction = " 走左侧第3个出口";
				break;

			case 63:
				sAction = " 走左侧第4个出口";
				break;

			case 64:
				sAction = " 走左侧第5个出口";
				break;

			case 65:
				sAction = " 走左侧第6个出口";
				break;

			case 66:
				sAction = " 走左侧第7个出口";
				break;

			case 67:
				sAction = " 走右侧第1个出口";
				break;

			case 68:
				sAction = " 走右侧第2个出口";
				break;

			case 69:
				sAction = " 走右侧第3个出口";
				break;

			case 70:
				sAction = " 走右侧第4个出口";
				break;

			case 71:
				sAction = " 走右侧第5个出口";
				break;

			case 72:
				sAction = " 走右侧第6个出口";
				break;

			case 73:
				sAction = " 走右侧第7个出口";
				break;

			case 80:
				sAction = " 旁边有河流";
				break;
				
			case 81:
				sAction = " 旁边有服务区";
				break;

			}	
		}
		return sAction;
	}

}
