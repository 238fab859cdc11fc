/*
 * Builds a walking-route request URL from a start and end point, fetches the reply over HTTP in
 * run, and parses the XML reply with this object as its own SAX handler. startElement records the
 * open tag and clears the text buffer pstr, characters appends text for a fixed set of tags, and
 * endElement files that text into fields. At a segmt end it builds a segment, at a route end a
 * route, and at the retinfo end the result. buildParam must run before run, because run reads mURL
 * and endElement reads mParam. Three lookup helpers turn direction, action and auxiliary-action
 * codes into Chinese text for language 1 or English text for language 2.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKStepWalk;
import vallavia.cenmapsdk.android.search.CNMKStepWalkInfo;
import vallavia.cenmapsdk.android.search.CNMKStepWalkResult;
import vallavia.cenmapsdk.android.search.driver.CNMKDistsum;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewJamInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKStepWalkReqParam;
import vallavia.cenmapsdk.android.search.driver.Dist;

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
import vallavia.cenmapsdk.android.CNMKCommon;

/**
 * 封装启动线程类
 */
public class CNMKStepWalkMsg extends DefaultHandler implements ICNMKThreadMsg{
	/*URL地址*/
	protected static String STEPWALK_CALC = "http://routing.example/stepwalk/?";
	/*URL*/
	String mURL = null;
	String mOutBody = null;
	Map<String, String> mMapHeaders = new HashMap<String, String>();
	
	/**
	 * Passed as the argument of the finish message that run posts, so the receiver can tell which
	 * task ended; nothing in this class assigns it beyond the initial 0.
	 */
	int	mID = 0;
	/**
	 * Stored by buildParam and read during parsing for the start and end points and the language,
	 * so it must be set before run parses a reply.
	 */
	private CNMKStepWalkReqParam mParam;
	/**
	 * Each String field from here on holds the text or unit attribute of the most recently seen
	 * element of that name. Values are not reset between segments or routes, so a segment whose
	 * reply omits an element reuses the previous segment's value.
	 */
	private String rlist;//routeShp
	private String epy;//dest y
	private String departure;//出发时间
	private String distsumunit;//总距离单位
	private String segcnt ;//段数
	private String costmodel;//路线规划方式
	private String traffic;//交通状况
	private String distsum;//总距离
	private String name1;
	private String name2;
	private String lanecntE;
	private String lanecntS;
	private String passinfo;
	private String addinfo;
	private String action;
	private String consumption;//耗油量
	private String duration;//旅行时间
	private String duration2;//旅行时间2
	private String clist;//coordlist
	private String epx;//dest x
	private String spy;//start y
	private String spx;//start x
	private String dist;//段距离
	private String jamlist;//交通拥堵情况指数
	private String linkshpidxlist;//交通拥堵key值
	private String llist;//segmentlnglatlist
	private String dir;//转向
	private String name;//名称
	private String distunit;//段距离单位
	private String durationunit;//旅行时间的单位
	private String duration2unit;//预计时间2的单位
	private String consumptionunit;//耗油量的单位
	private String clistcnt;//clist节点数
	private String mTagName = null;
	private String partid;
	private String category;
	private String namelan;
	private String envelope;
	private String via1distance;
	private String via1side;
	
	/**
	 * Text buffer for the element being read; a SAX parser may deliver one element's text in
	 * several characters calls, so the pieces are concatenated here and read in endElement.
	 */
	private String pstr = "";	//字符串
	/**
	 * Created at each route start, given one entry per closing segmt, and handed to the route
	 * object when that route closes.
	 */
	private ArrayList<CNMKStepWalkInfo> mStepList;	//分段线信息
	/**
	 * Created when retinfo opens, given one route per closing route element, and wrapped into
	 * mResult when retinfo closes.
	 */
	private ArrayList<CNMKStepWalk> mRoutes;	//路线列表
	private CNMKStepWalk nroute;	//临时路线
	private CNMKDriveRouteInfo mCurStep = null;
	
	/**
	 * Rebuilt at each segmt end; it only holds the segment currently being assembled before it is
	 * added to mStepList.
	 */
	private CNMKStepWalkInfo ndrinfo;
	/**
	 * A new list is made at each clist start and filled at the clist end; the segment built at the
	 * next segmt end keeps this same list by reference.
	 */
	private ArrayList<GeoPoint> cplist;
	/**
	 * Rebuilt from scratch at every linkshpidxlist end, so only the stretches from the last such
	 * element are kept.
	 */
	private ArrayList<CNMKNewJamInfo> rjam;
	
	/**
	 * Reset at the start of run and set when the connection cannot be opened or any exception is
	 * caught, together with mErrorContent.
	 */
	boolean mError = false;
	String mErrorContent = null; 
	
	/**
	 * Only assigned when a retinfo element closes; until then it keeps its earlier value, null on
	 * a fresh instance.
	 */
	CNMKStepWalkResult mResult;	
	GeoPoint mStartPos = null;
	GeoPoint mEndPos = null;
	
	/**
	 * Turns both endpoints into scaled integer coordinates and appends them with fixed query flags
	 * to STEPWALK_CALC, storing the URL in mURL for run. It always returns true.
	 */
	public boolean buildParam(CNMKStepWalkReqParam param)
	{
		mParam = param;
		//构造请求URL
		int y1 = (int)(param.getStartPoint().getPos().getLatitudeE6()*0.4608);
		int x1 = (int)(param.getStartPoint().getPos().getLongitudeE6()*0.4608);
		// The sequence puts x (longitude) before y (latitude) for each point, start first, giving
		// "x1,y1,x2,y2".
		String coordsequence = x1+","+y1+",";
		int y2 = (int)(param.getEndPoint().getPos().getLatitudeE6()*0.4608);
		int x2 = (int)(param.getEndPoint().getPos().getLongitudeE6()*0.4608);
		coordsequence += x2+","+y2;
		
		StringBuffer format = new StringBuffer();
		format.append("&callback=GetRouteCallback");
		format.append("&coordsequence="+coordsequence);
		format.append("&language="+param.getLanguage());
		// Only the exact unit text "km" selects rpunit=0; any other unit selects rpunit=1.
		if (param.getUnit().equals("km")) {	//距离单位
			format.append("&rpunit=0");
		} else {
			format.append("&rpunit=1");
		}
		format.append("&retflag=1&zipflag=0&collectlen=5000"); 
		
		// mURL is the only output; run fails to open a session if buildParam has not been called
		// first.
		mURL = STEPWALK_CALC+format.toString();
		return true;
	}
	
	/**
	 * Opens the session, receives the reply, decodes it as UTF-8, trims it, and parses it
	 * synchronously, so all handler callbacks and mResult are finished before the finish message
	 * is posted. It always returns 0; success or failure is reported through mError.
	 */
	@Override
	public int run()
	{			
		try
		{			
			// Cleared first so a reused instance does not report an earlier failure.
			mError = false;	
			
			CNMKHttpSession httpSession = new CNMKHttpSession();
			
			if (!httpSession.open(mURL))
			{
				mError = true;
			}
			else
			{	
				System.out.println("驾车====="+mURL);
				//发送并接收数据
				httpSession.receiveData();			
				
				//SAX解析
				String xml = new String(httpSession.getRecvDataBuf(), "UTF-8");
				// Keeps the text up to and including the closing retinfo tag, which is 10
				// characters long; if that tag starts at index 500, the substring is 0 to 510, and
				// anything after it is dropped before parsing.
				xml = xml.substring(0, xml.indexOf("</retinfo>")+10);
				System.out.println(xml);
				SAXParserFactory factory = SAXParserFactory.newInstance();  
			    SAXParser parser = factory.newSAXParser();  
			    XMLReader reader = parser.getXMLReader();    
			    try {
			        // 禁止解析外部实体
			        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    } catch (SAXException ignored) {
			        // 解析器不支持这些特性
			    }
			    // This object receives the callbacks, so everything parsed lands in its own
			    // fields.
			    reader.setContentHandler(this);   
			    InputSource in=new InputSource(new StringReader(xml));
			    in.setEncoding("UTF-8");
			    // Parse errors, and number-format errors thrown from endElement while converting
			    // text, leave parse early and are caught below.
			    reader.parse(in);
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception, including one thrown part-way through parsing, marks the task failed
			// and keeps its text for the receiver.
			mError = true;
			mErrorContent = e.toString();
		}
		
		// Posted on every path: on success, when open fails, and when any exception is caught.
		// Receivers must check mError. A failed open sets mError true.
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_STEPWALK_FINISH, mID );
		
		return 0;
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
		// The qName of the last opened element decides where characters() appends text. It is not
		// cleared in endElement, so text after a closing tag still goes to pstr until the next
		// start tag clears it.
		mTagName = qName;
		pstr = "";

		// Branches compare localName, while mTagName, used by characters, holds qName.
		if(localName.equals("retinfo"))
		{		
			mRoutes = new ArrayList<CNMKStepWalk>();
		}
		else if(localName.equals("route"))
		{	
			// The plan mode is taken from the first attribute by position, not by attribute name.
			costmodel = attr.getValue(0);	//路线规划方式
			mStepList = new ArrayList<CNMKStepWalkInfo>();
			
		}
		else if(localName.equals("distsum")){
			// Units come from each element's first attribute at its start and are paired with the
			// element's text when the element or its segment closes.
			distsumunit = attr.getValue(0);
		}
		else if(localName.equals("segmt"))
		{
		}
		else if(localName.equals("duration"))
		{
			durationunit = attr.getValue(0);
		}	
		else if(localName.equals("duration2"))
		{
			duration2unit = attr.getValue(0);
		}	
		else if(localName.equals("consumption"))
		{
			consumptionunit = attr.getValue(0);
		}	
		else if(localName.equals("dist"))
		{
			distunit = attr.getValue(0);
		}	
		else if(localName.equals("clist"))
		{
			// A fresh list per clist keeps each segment's points apart, because earlier segments
			// still hold their own lists.
			cplist = new ArrayList<GeoPoint>();
		}	
		else if(localName.equals("name"))
		{
			// The language code of this name is read here and used when the name element closes.
			namelan = attr.getValue(0);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	{
		if(localName.equals("retinfo"))
		{
			// The result exists only if the reply contains a closing retinfo; if the trimmed text
			// lacks it, mResult is not assigned.
			mResult = new CNMKStepWalkResult();
			mResult.setRoutes(mRoutes);
		}
		else if(localName.equals("route"))
		{
			// A route uses the request's endpoints rather than the parsed spx, spy, epx and epy
			// values, and adds the start then the end node as via nodes.
			nroute = new CNMKStepWalk();			
			nroute.setmStepList(mStepList);
			
			nroute.setStartNode(mParam.getStartPoint());
			nroute.setEndNode(mParam.getEndPoint());
			CNMKDistsum mDistsum = new CNMKDistsum();
			mDistsum.setUnit(distsumunit);
			nroute.setLangCode(mParam.getLanguage());
			// The total distance text becomes a float, so "12.5" gives 12.5f; the unit is the
			// attribute read at the distsum start.
			mDistsum.setValue(Float.parseFloat(distsum));
			nroute.setViaNodeList(mParam.getStartPoint());
			nroute.setViaNodeList(mParam.getEndPoint());
			nroute.setDistsum(mDistsum);
			
			mRoutes.add(nroute);
			
		}
		else if(localName.equals("distsum"))
		{
			// 总距离
			distsum = pstr;
			System.out.println("distsum=="+distsum);
			pstr = "";
		}
		else if(localName.equals("segmt"))
		{
			// Relies on dist, dir, action, addinfo, name1, name2 and cplist having closed earlier
			// in the same segment.
			ndrinfo = new CNMKStepWalkInfo();
			Dist dt = new Dist();
			dt.setUnit(distunit);			
			dt.setValue(Float.parseFloat(dist));
			ndrinfo.setClist(cplist);
			ndrinfo.setDist(dt);
			ndrinfo.setChiRoadName(name1);
			ndrinfo.setEngRoadName(name2);
			ndrinfo.setDir(handleDir(Integer.parseInt(dir),mParam.getLanguage()));
			// An addinfo of "0" means the basic action code is shown; any other addinfo code is
			// shown instead of the action. For example addinfo "33" with language 2 gives " Toll
			// station".
			if(addinfo.equals("0"))
			{
				ndrinfo.setAction(handleAction(Integer.parseInt(action),mParam.getLanguage()));
			}
			else{
				ndrinfo.setAction(handleaddinfo(Integer.parseInt(addinfo),mParam.getLanguage()));
			}
			// A code with no case yields an empty string, which is replaced by one space; action
			// code 20 has no case in handleAction, so it becomes " ".
			if(ndrinfo.getAction() == null || ndrinfo.getAction().equals(""))
			{
				ndrinfo.setAction(" ");
			}
			// Joins the six parts with semicolons. With names "A" and "B", dir 1, dist "120", unit
			// "m" and action 1 in language 2, it is "A;B; East ;120.0;m; Turn Left ".
			String mGuideContent = ndrinfo.getChiRoadName()+";"+ndrinfo.getEngRoadName()
					+";"+ndrinfo.getDir()+";"+ndrinfo.getDist().getValue()+";"
					+ndrinfo.getDist().getUnit()+";"+ndrinfo.getAction();
			ndrinfo.setGuideContent(mGuideContent);
			mStepList.add(ndrinfo);
		}
		else if(localName.equals("spx"))
		{
			spx = pstr;
			pstr = "";
		}
		else if(localName.equals("spy"))
		{
			spy = pstr;
			pstr = "";
		}
		else if(localName.equals("epx"))
		{
			epx = pstr;
			pstr = "";
		}
		else if(localName.equals("epy"))
		{
			epy = pstr;
			pstr = "";
		}
		else if(localName.equals("duration"))
		{
			duration = pstr;
			pstr =  "";
		}
		else if(localName.equals("duration2"))
		{
			duration2 = pstr;
			pstr =  "";
		}
		else if(localName.equals("departure"))
		{
			departure = pstr;
			pstr =  "";
		}
		else if(localName.equals("consumption"))
		{
			consumption = pstr;
			pstr = "";
		}
		else if(localName.equals("traffic"))
		{
			traffic = pstr;
			pstr =  "";
		}
		else if(localName.equals("envelope"))
		{
			envelope = pstr;
			pstr =  "";
		}
		else if(localName.equals("via1distance"))
		{
			via1distance = pstr;
			pstr =  "";
		}
		else if(localName.equals("via1side"))
		{
			via1side = pstr;
			pstr =  "";
		}
		else if(localName.equals("segcnt"))
		{
			segcnt = pstr;
			pstr = "";
		}
		else if(localName.equals("partid"))
		{
			partid = pstr;
			pstr = "";
		}
		else if(localName.equals("dist"))
		{
			dist = pstr;
			pstr =  "";
		}
		else if(localName.equals("dir"))
		{
			dir = pstr;		
			pstr = "";
		}
		else if(localName.equals("action"))
		{
			action = pstr;
			pstr = "";
		}
		else if(localName.equals("addinfo"))
		{
			addinfo = pstr;
			pstr = "";
		}
		else if(localName.equals("passinfo"))
		{
			passinfo = pstr;
			pstr = "";
		}
		else if(localName.equals("category"))
		{
			category = pstr;
			pstr = "";
		}
		else if(localName.equals("lanecntS"))
		{
			lanecntS = pstr;
			pstr = "";
		}
		else if(localName.equals("lanecntE"))
		{
			lanecntE = pstr;
			pstr = "";
		}
		else if(localName.equals("name"))
		{
			name = pstr;
			pstr = "";
			// The name text is filed when its element ends. With lan "1" it goes to name1 when the
			// request language is 1, otherwise to name2. With lan "2" it always goes to name2.
			if(namelan.equals("1"))
			{
				if(mParam.getLanguage() == 1)
				{
					name1 = name;
					name = "";
				}
				else
				{
					name2 = name;
					name = "";
				}
			}
			if(namelan.equals("2"))
			{
				name2 = name;
				name = "";
			}
		}
		else if(localName.equals("clistcnt"))
		{
			clistcnt =pstr;
			pstr = "";
		}
		else if(localName.equals("clist"))
		{
			// The raw text is kept because the linkshpidxlist branch splits it again later.
			clist = pstr;
			// The list is flat comma-separated integers taken in pairs, longitude then latitude,
			// each divided by CNMKCommon.DEGREE2UNIT; "a,b,c,d" gives two points.
			String [] p = pstr.split(",");
			for(int j = 0 ; j < p.length;j += 2)
			{
				double lon = Long.parseLong(p[j])/CNMKCommon.DEGREE2UNIT;
				double lat = Long.parseLong(p[j+1])/CNMKCommon.DEGREE2UNIT;
				GeoPoint g = new GeoPoint(lat,lon);
				cplist.add(g);
			}
			pstr = "";
		}
		else if(localName.equals("llist"))
		{
			llist = pstr;
			pstr = "";
		}
		else if(localName.equals("rlist"))
		{
			rlist = pstr;
			pstr ="";
		}
		else if(localName.equals("jamlist"))
		{
			jamlist = pstr;
			pstr = "";
		}
		else if(localName.equals("linkshpidxlist"))
		{
			// Needs clist and jamlist to have closed earlier, since it splits both. Each index is
			// a point number and doubling it gives a position in the flat coordinate array.
			linkshpidxlist = pstr;
			String [] rindex;
			String [] cLink;
			String [] jlist;
			rjam = new ArrayList<CNMKNewJamInfo>();
			rindex = linkshpidxlist.split(",");
			cLink = clist.split(",");
			jlist = jamlist.split(",");
			// Stretch i runs from its own start point to the next stretch's start point inclusive,
			// and the last runs to the end. With indices "0,3" and six points (12 numbers),
			// stretch 0 has s=0, e=6 and takes points 0 to 3; stretch 1 has s=6, e=11 and takes
			// points 3 to 5, sharing point 3.
			for(int i = 0; i < rindex.length; i++)
			{
				int s ,e;
				s = Integer.parseInt(rindex[i])*2;		
				if(i+1 > rindex.length-1)
				{
					 e = cLink.length-1;
				}
				else
				{
					e = Integer.parseInt(rindex[i+1])*2; 
				}
				CNMKNewJamInfo cjinfo = new CNMKNewJamInfo();
				// The level is the first character of the matching jamlist entry, so "25" gives 2;
				// the levels 7 and 0 are both stored as 1. jamlist needs at least as many entries
				// as there are indices.
				int jam = Integer.parseInt(jlist[i].substring(0,1));
				if(jam == 7 || jam == 0)
				{
					jam  = 1;
				}
				cjinfo.setJam(jam);
				ArrayList<GeoPoint> rjlist = new ArrayList<GeoPoint>();
				for(int j = s; j <= e;j += 2)
				{
					double lon = Long.parseLong(cLink[j])/CNMKCommon.DEGREE2UNIT;
					double lat = Long.parseLong(cLink[j+1])/CNMKCommon.DEGREE2UNIT;
					GeoPoint g = new GeoPoint(lat,lon);
					rjlist.add(g);
				}
				cjinfo.setList(rjlist);
				rjam.add(cjinfo);
			}
			pstr = "";
		}
	}

	/**
	 * Only text inside the listed tags reaches pstr. Text under retinfo, route or segmt, such as
	 * whitespace between child elements, is dropped.
	 */
	@Override
	public void characters(char[] ch, int start, int length){
		String str=new String(ch, start, length);
		if(mTagName.equals("distsum"))
		{
			pstr = pstr + str;
		}
		else if(mTagName.equals("spx"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("spy"))
		{			
			pstr = pstr + str;	
		}
		else if(mTagName.equals("epx"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("epy"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("duration"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("duration2"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("departure"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("consumption"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("traffic"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("envelope"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("via1distance"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("via1side"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("segcnt"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("partid"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("dist"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("dir"))
		{			
			pstr = pstr + str;	
					
		}
		else if(mTagName.equals("action"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("addinfo"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("passinfo"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("category"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("lanecntS"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("lanecntE"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("name"))
		{			
			pstr = pstr + str;	

		}
		else if(mTagName.equals("clistcnt"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("clist"))
		{			
			pstr = pstr + str;			

		}
		else if(mTagName.equals("llist"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("rlist"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("jamlist"))
		{			
			pstr = pstr + str;
		}
		else if(mTagName.equals("linkshpidxlist"))
		{			
			pstr = pstr + str;
				
		}
	
	
	}
	
	/**
	 * Language 1 gives Chinese names and language 2 English names padded with spaces. Codes
	 * outside 0 to 8, or any other language, return an empty string, which reaches the guide text
	 * unchanged.
	 */
	private String handleDir(int dir,int lang)
	{
		String sDir = "";
		if (lang == 1)
		{
			switch (dir)
			{
			case 0:
				sDir = "无方向";
				break;
			case 1:
				sDir = "东";
				break;//East
			case 2:
				sDir = "东北";
				break;//Northeast
			case 3:
				sDir = "北";
				break;//North
			case 4:
				sDir = "西北";
				break;//Northwest
			case 5:
				sDir = "西";
				break;
			case 6:
				sDir = "西南";
				break;//Southwest
			case 7:
				sDir = "南";
				break;//South
			case 8:
				sDir = "东南";
				break;//Southeast
			default:
				break;
			}
		}
		else if (lang == 2)
		{
			switch (dir)
			{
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
			default:
				break;
			}
		}
		return sDir;
	}
	/**
	 * Covers codes 0 to 17 plus 38 and 39 for languages 1 and 2; any other code or language
	 * returns an empty string, which the segmt branch turns into a single space.
	 */
	private String handleAction(int action,int lang)
	{
		String sAction = "";
		if (lang == 1)
		{
			switch (action)
			{
			case 0:
				sAction = "无动作";
				break;
			case 1:
				sAction = "左转";
				break;//Turn Left
			case 2:
				sAction = "右转";
				break;//Turn Right
			case 3:
				sAction = "靠左";
				break;//Keep Left
			case 4:
				sAction = "靠右";
				break;//Keep Right
			case 5:
				sAction = "偏左转";
				break;
			case 6:
				sAction = "偏右转";
				break;
			case 7:
				sAction = "左后转";
				break;//Turn Hard Left
			case 8:
				sAction = "右后转";
				break;//Turn Hard Right
			case 9:
				sAction = "左转掉头";
				break;//Left U-Turn
			case 10:
				sAction = "右转掉头";
				break;//Right U-Turn
			case 11:
				sAction = "并线";
				break;//Pass a Mergence
			case 12:
				sAction = "减速行驶";
				break;//Drive Slow
			case 13:
				sAction = "直行";
				break;//Stay Straight
			case 14:
				sAction = "靠左直行";
				break;//Keep Left Stay Straight
			case 15:
				sAction = "靠右直行";
				break;//Keep Right Stay Straight
			case 16:
				sAction = "进入环岛";
				break;//Enter Roundabout
			case 17:
				sAction = "退出环岛";
				break;//Leave Roundabout
			case 38:
				sAction = "到达目的地.";
				break;//Arrival Destination
			case 39:
				sAction = "到达途径地";
				break;//Arrival Approach
			default:
				break;
			}
		}
		else if (lang == 2)
		{
			switch (action)
			{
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
			default:
				break;
			}
		}
		return sAction;
	}
	
	/**
	 * Language 2 is tested before language 1, but both use the same set of codes: 0 to 8, 17 to
	 * 24, 33 to 39, 49 to 73, and 80 and 81. Any other code or language yields an empty string.
	 */
	private String handleaddinfo(int addinfo,int lang)
	{
		String sAction = "";
		if (lang == 2)
		{
			switch (addinfo)
			{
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
			default:
				break;
			}
		}
		else if (lang == 1)
		{
			switch (addinfo)
			{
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
			default:
				break;
			}
		}
		return sAction;
	}
}
