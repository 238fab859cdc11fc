/*
 * Requests a driving route from a start point through optional via points to an end point, and
 * turns the XML reply into a CNMKDriveRouteResult. buildParam must run first: it keeps the request
 * and its start and end positions and builds the query URL. run then fetches the reply through
 * CNMKHttpSession, parses it with this object as the SAX content handler, and posts
 * MSG_SEARCH_ROUTE_FINISH with mID on every path. The SAX callbacks share state through fields:
 * startElement records the tag and a context flag, characters fills the current route and step
 * from text, and endElement closes coordinate and name pairs and attaches steps to routes and
 * routes to the result. The three handle methods map numeric direction and manoeuvre codes to
 * Chinese or English text.
 */
package vallavia.cenmapsdk.android.control;

import android.util.Log;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteResult;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.CNMKRoute;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse state lives in instance fields that the SAX callbacks read and write, so the result of one
 * parse depends on buildParam having set mParam and mStartPos beforehand.
 */
class CNMKDrivingRouteSearchMsg extends DefaultHandler implements ICNMKThreadMsg {

	//单交路径规划（驾车路径规划)参数,很多值在初始化的时候就确定了
	int mCostmodel = 1;	//费用模型
	int mShpflag = 3;	//路径类型
	int mNumalt = 2;	//备选路径个数
	int mCriteria = 1;	//路径规划策略
	String mUnit = "KM";		//距离单位
	
	int mLang = 3;		//语言类型
	
	/**
	 * Request kept by buildParam; the callbacks read its language code, start, end and via points,
	 * so it must be set before run.
	 */
	CNMKDriveRouteReqParam mParam;
	String mURL = null;
	/**
	 * Sent as the argument of the finish message that run posts.
	 */
	int mID = 0;
	/**
	 * Context set by startElement to "EndPos", "RoadName" or "SegPos" and cleared by endElement;
	 * it decides what the text of a nested string element means.
	 */
	String mCoordinateFlag = "";
	/**
	 * Flipped at the end of each string element in a context, so it is false for the first of a
	 * pair and true for the second; after a complete pair it is false again.
	 */
	boolean mComeIn = false;			
	boolean mPreComeIn = true;			
	/**
	 * Longitude of a clist point, held until the matching latitude string ends.
	 */
	double mSegLontitude = 0.0;
	double mSegLatitude = 0.0;
	/**
	 * Taken from the first string under roadName; it picks whether the second string fills the
	 * Chinese or the English name.
	 */
	int langCode = 0;//1中文，2英语
	
	/**
	 * Collects road-name text across several characters calls; it is replaced by an empty buffer
	 * when each roadName string ends.
	 */
	StringBuffer mStrTxt = new StringBuffer();
	/**
	 * Collects one clist coordinate's text across characters calls; endElement parses it and
	 * empties it.
	 */
	String strTmp = "";
	//规划结果
	CNMKDriveRouteResult mResult = null;
	
	/**
	 * Set when the session fails to open, an exception escapes, or an errorMsg element appears;
	 * run resets it first.
	 */
	boolean mError = false;
	/**
	 * Holds either the exception text or the errorMsg text appended to the empty string set in
	 * startElement.
	 */
	String mErrorContent = null;
	/**
	 * Set in startElement and cleared to "" in endElement; an empty tag name contains no searched
	 * name, so whitespace between elements matches no branch in characters.
	 */
	private String mTagName = null;//正在解析的xml标签
	
	/**
	 * Replaced at each routeInfo start; distsum, duration and the other route children write into
	 * it, so they rely on a routeInfo having opened first.
	 */
	private CNMKRoute mCurRoute = null;			//正在解析的路径
	/**
	 * Replaced at each segmt start and added to mCurRoute when segmt ends.
	 */
	private CNMKDriveRouteInfo mCurStep = null;	//正在解析的行程
	
	/**
	 * Start position of the request; endElement copies it into each parsed route's start node.
	 */
	GeoPoint mStartPos = null;
	GeoPoint mEndPos = null;
	
	/**
	 * Builds the query as a list of points, each written as 0, longitude, latitude. With one via
	 * point the list reads point=0,sx,sy,0,vx,vy,0,ex,ey, followed by the cost model, shape flag,
	 * alternative count, criteria, unit and language taken from param.
	 */
	public boolean buildParam(CNMKDriveRouteReqParam param){
		
		mParam = param;
		mCostmodel = param.getCostModel();
		StringBuffer buf = new StringBuffer();
		
		mStartPos = param.getStartPoint().getPos();
		mEndPos = param.getEndPoint().getPos();

		buf.append("routequery/routequery.xml?point=0,");
		buf.append(CNMKCommon.E6Towgs84(mStartPos.getLongitudeE6())).append(",");
		buf.append(CNMKCommon.E6Towgs84(mStartPos.getLatitudeE6())).append(",");
		
		// Each via point adds its triple with a trailing comma, so the end point can follow
		// directly.
		if(param.getViaPoint().size() > 0 ){
			for(int i=0;i<param.getViaPoint().size();i++){
				buf.append("0,").append(CNMKCommon.E6Towgs84(((CNMKPlanNode) param.getViaPoint().get(i)).getPos().getLongitudeE6())).append(",");
				buf.append(CNMKCommon.E6Towgs84(((CNMKPlanNode) param.getViaPoint().get(i)).getPos().getLatitudeE6())).append(",");
			}
		}
		// The end point carries no trailing comma, which closes the list before the first &
		// parameter.
		buf.append("0,").append(CNMKCommon.E6Towgs84(mEndPos.getLongitudeE6()));
		buf.append(",").append(CNMKCommon.E6Towgs84(mEndPos.getLatitudeE6()));
		
		buf.append("&costmodel=").append(param.getCostModel());
		buf.append("&shpflag=").append(param.getShpflag());
		buf.append("&numalt=").append(param.getNumAlt());
		buf.append("&criteria=").append(param.getCriteria());
		buf.append("&unit=").append(param.getUnit());
		buf.append("&lang=").append(param.getLangCode());
		
		// The relative path becomes the full URL through CNMKSearchMgr.buildURL.
		mURL = CNMKSearchMgr.buildURL(buf.toString());

		// Returns true on every path that completes; a missing start or end point throws a
		// NullPointerException from getPos instead.
		return true;
	}

	@Override
	public int run() {
		int ret = 0;
		
		try{
			//出错标示清零
			mError = false;
			CNMKHttpSession session = new CNMKHttpSession();
			// When the session cannot be opened, no parse happens and only mError is set.
			if(session.open(mURL)){
				System.out.println("驾车====="+mURL);
				session.receiveData();
				String xmlTxt = new String(session.getRecvDataBuf(),"UTF-8");
				// Keeps the text up to and including the first </response>. If that tag is absent,
				// indexOf gives -1 and the end index becomes 10, so only the first ten characters
				// reach the parser.
				xmlTxt = xmlTxt.substring(0, xmlTxt.indexOf("</response>")+"</response>".length());
				//解析xml
				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				SAXParser parser = saxFactory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				//禁止加载外部实体
				try {
					// Turning off both external-entity features stops the parser from loading
					// content that the reply refers to; a parser that rejects a feature throws
					// SAXException, which is ignored so parsing goes on with defaults.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					//解析器不支持时保持默认设置
				}
				//指定解析器
				reader.setContentHandler(this);
				//开始解析
				InputSource is = new InputSource(new StringReader(xmlTxt));
				is.setEncoding("UTF-8");
				// Parsing drives the callbacks below; a SAXException or a NumberFormatException
				// thrown inside one stops the parse and lands in the catch.
				reader.parse(is);
			}else{
				mError = true;
			}
		}catch(Exception e){
			// Any failure while fetching or parsing is recorded here rather than rethrown.
			e.printStackTrace();
			mError = true;
			mErrorContent = e.toString();
		}
		// Posted whether the parse succeeded, the session failed to open or an exception was
		// caught.
		CNMKAPImgr.getMgr().postMessage(CNMKManager.MSG_SEARCH_ROUTE_FINISH,mID);
		return ret;
	}

	public void startDocument() throws SAXException {
		Log.d("route","开始解析....");
		// A new result object for each parse, so routes never pile up in the object from an
		// earlier run.
		this.mResult = new CNMKDriveRouteResult();
	}
	
	public void endDocument() throws SAXException {
		Log.d("route","解析完毕....");
	}
	
	/**
	 * Most tags are matched with indexOf, so any tag name containing the searched text also
	 * matches; the first branch that matches wins.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		mTagName = localName;
		// mErrorContent starts as an empty string so characters can append the message text to it.
		if (localName.indexOf("errorMsg") != -1) {
			mError = true;
			mErrorContent = "";
		}
		
		if (localName.indexOf("routeInfo") != -1) {

			mCurRoute = new CNMKRoute();
			mCurRoute.setLangCode(mParam.getLangCode());
			
		}else if(localName.indexOf("distsum") != -1){
			// The unit comes from the first attribute by position, not by name.
			mCurRoute.getDistsum().setUnit(attr.getValue(0));
			
		}else if (localName.indexOf("endPoint") != -1) {

			mCoordinateFlag = "EndPos";
			
		}else if(localName.indexOf("duration") != -1){
			mCurRoute.getDuration().setUnit(attr.getValue(0));
			
		}else if(localName.indexOf("consumption") != -1){
			mCurRoute.getConsumption().setUnit(attr.getValue(0));
			
		}else if (localName.indexOf("segmt") != -1) {

			mCurStep = new CNMKDriveRouteInfo();
			
		}else if (localName.equals("dist")) {/** 用equals, 特殊子串造成的解析错误*/
			// "dist" is also a substring of distsum and via1distance, so indexOf here would catch
			// those tags too.
			mCurStep.getDist().setUnit(attr.getValue(0));
			
		}else if (localName.indexOf("roadName") != -1) {

			mCoordinateFlag = "RoadName";
			
		}else if (localName.equals("clist")) {/** 用equals, 特殊子串造成的解析错误*/

			// clistcnt contains clist, so matching by substring would open a coordinate context
			// for the count element.
			mCoordinateFlag = "SegPos";
			
		}
	}
	
	/**
	 * Clears mTagName first, so text after a closing tag is ignored by characters.
	 */
	public void endElement(String namespaceURI, String localName, String qName) {
		mTagName = "";

		if (localName.indexOf("endPoint") != -1) {

			mCoordinateFlag = "";
			
		}else if (localName.indexOf("string") != -1 && mCoordinateFlag.indexOf("EndPos") != -1) {
			// Marks the end of the endPoint longitude string, so the next string's text is read as
			// latitude.
			mComeIn = !mComeIn;
			
		}else if (localName.equals("clist")) {/** 用equals, 特殊子串造成的解析错误*/
			
			mCoordinateFlag = "";
			
		}else if (localName.indexOf("roadName") != -1) {

			mCoordinateFlag = "";
			
		}else if (localName.indexOf("segmt") != -1) {
			
			//道路名;方向;距离;单位;动作
			String mGuideContent = mCurStep.getChiRoadName()+";"
								+mCurStep.getEngRoadName() +";"
								+mCurStep.getDir() +";"
								+mCurStep.getDist().getValue()+";"
								+mCurStep.getDist().getUnit()+";"
								+mCurStep.getAction();
			
			// Six fields joined by semicolons, both road names included: for example A;B; East
			// ;1.5;KM; Turn Left .
			mCurStep.setGuideContent(mGuideContent);
			
			//添加一个行程
			mCurRoute.addStepList(mCurStep);
			
		}else if (localName.indexOf("string") != -1 && mCoordinateFlag.indexOf("RoadName") != -1) {
			// The buffer is emptied after each string, so the lang-code text is never kept as part
			// of a name.
			mStrTxt = new StringBuffer();
			mComeIn = !mComeIn;
		}else if (localName.indexOf("string") != -1 && mCoordinateFlag.indexOf("SegPos") != -1) {
			
			// First string of a pair gives longitude, second gives latitude. For strings 116.3
			// then 39.9 the step gains a point built from 39.9 and 116.3, and mComeIn is false
			// again for the next pair.
			if(!mComeIn){
				mSegLontitude = Double.parseDouble(strTmp);
			}else{
				mSegLatitude = Double.parseDouble(strTmp);
				GeoPoint pt = new GeoPoint(mSegLatitude,mSegLontitude);
				mCurStep.getClist().add(pt);
			}
			mComeIn = !mComeIn;
			strTmp = "";
		}else if (localName.indexOf("routeInfo") != -1) {
			//将起始点和规划导入的起始点置成一致
			mCurRoute.getStartNode().getPos().setLongitudeE6(this.mStartPos.getLongitudeE6());
			// The route's start node takes the requested start position, overriding anything the
			// reply set for it.
			mCurRoute.getStartNode().getPos().setLatitudeE6(this.mStartPos.getLatitudeE6());
			//将起始点、终点、中间点加入
			mCurRoute.setViaNodeList(this.mParam.getStartPoint());
			
			// Nodes are passed in the order start, end, then each via point in request order.
			mCurRoute.setViaNodeList(this.mParam.getEndPoint());

			if(this.mParam.getViaPoint().size() > 0){
				for(int i=0;i<this.mParam.getViaPoint().size();i++){
					mCurRoute.setViaNodeList((CNMKPlanNode) this.mParam.getViaPoint().get(i));
				}
			}
			
	    	//添加一个路线
	    	this.mResult.addRoute(mCurRoute);

			// Clears any context left open so the next routeInfo starts clean.
			mCoordinateFlag = "";			
		} 
	}
	
	/**
	 * Last action code seen; it waits here until addinfo arrives and decides which code the step
	 * shows.
	 */
	private String action = "";
	int count = 0;

	/**
	 * Runs once per text chunk of the element named in mTagName; which branch applies depends on
	 * that name and, for string elements, on mCoordinateFlag.
	 */
	public void characters(char[] ch, int start, int length) {
		String str = new String(ch, start, length);
		/** 总状态码 */

		if( mTagName.indexOf("statusCode") != -1){
			// statusCode text must be a whole integer or the parse stops with
			// NumberFormatException.
			this.mResult.setStatusCode(Integer.parseInt(str));
		}else if(mTagName.indexOf("errorMsg") != -1){//错误信息描述：当出错时，本字段返回错误类型描述，可用于客户端的提示用户信息
			
			this.mErrorContent += str;
			
		}else if (mTagName.indexOf("responseID") != -1) {
			this.mResult.setResponseID(str);
			
		}else if (mTagName.indexOf("distsum") != -1) {
			mCurRoute.getDistsum().setValue(Float.parseFloat(str));
			
		}else if (mTagName.indexOf("string") != -1 && mCoordinateFlag.indexOf("EndPos") != -1) {
			if(!mComeIn){
				// First endPoint string sets longitude, second sets latitude, both converted to E6
				// form by CNMKCommon.convertLonLat2E6.
				mCurRoute.getEndNode().getPos().setLongitudeE6(CNMKCommon.convertLonLat2E6(Double.parseDouble(str)));
			}else{
				mCurRoute.getEndNode().getPos().setLatitudeE6(CNMKCommon.convertLonLat2E6(Double.parseDouble(str)));
			}
			
		}else if (mTagName.indexOf("duration") != -1) {
			mCurRoute.getDuration().setValue(Float.parseFloat(str));
			
		}else if (mTagName.indexOf("consumption") != -1) {
			mCurRoute.getConsumption().setValue(Float.parseFloat(str));
			
		}else if (mTagName.indexOf("costModel") != -1) {
			mCurRoute.setCostModel(Integer.parseInt(str));
			
		}else if (mTagName.indexOf("roadIndex") != -1) {
			mCurRoute.setRoadIndex(Integer.parseInt(str));
			
		}else if (mTagName.indexOf("toll") != -1) {
			mCurRoute.setToll(Integer.parseInt(str));
			
		}else if (mTagName.indexOf("traffic") != -1) {
			mCurRoute.setTraffic(Integer.parseInt(str));
			
		}else if (mTagName.indexOf("envelope") != -1) {
			// Expects four comma-separated numbers, x1,y1,x2,y2; each is divided by
			// CNMKCommon.DEGREE2UNIT before conversion. Fewer than four parts throws
			// ArrayIndexOutOfBoundsException.
			String[] pos = str.split(",");
			mCurRoute.getEnvelope().setLon1(CNMKCommon.convertLonLat2E6(Double.parseDouble(pos[0])/CNMKCommon.DEGREE2UNIT ));
			mCurRoute.getEnvelope().setLat1(CNMKCommon.convertLonLat2E6(Double.parseDouble(pos[1])/CNMKCommon.DEGREE2UNIT ));
			mCurRoute.getEnvelope().setLon2(CNMKCommon.convertLonLat2E6(Double.parseDouble(pos[2])/CNMKCommon.DEGREE2UNIT ));
			mCurRoute.getEnvelope().setLat2(CNMKCommon.convertLonLat2E6(Double.parseDouble(pos[3])/CNMKCommon.DEGREE2UNIT ));
			
		}else if (mTagName.indexOf("via1side") != -1) {
			mCurRoute.setVia1side(Integer.parseInt(str));
			
		}else if (mTagName.indexOf("via1distance") != -1) {
			mCurRoute.setVia1distance(Integer.parseInt(str));
			
		}else if(mTagName.indexOf("segcnt") != -1){
			mCurRoute.setStepCount(Integer.parseInt(str));
		}
		
		else if (mTagName.equals("dist")) {/** 用equals, 特殊子串造成的解析错误*/
			mCurStep.getDist().setValue(Float.parseFloat(str));

		}else if (mTagName.indexOf("string") != -1 && mCoordinateFlag.indexOf("RoadName") != -1) {
			// For a roadName holding strings 1 and a name, the 1 sets langCode and the name fills
			// the Chinese field; with 2 it fills the English field; any other code stores no name.
			if(!mComeIn){
				langCode = Integer.parseInt(str);//1中文，2英语
			}else{
				mStrTxt.append(str);

				if(langCode ==1){
					//1-中文
					mCurStep.setChiRoadName(mStrTxt.toString());
				}else if(langCode ==2){
					//2-英语
					mCurStep.setEngRoadName(mStrTxt.toString());
				}
			}
		}else if (mTagName.indexOf("dir") != -1) {
			// The text comes from the request's language, while the raw code is kept as the flag;
			// dir 3 with language 2 gives " North ".
			mCurStep.setDir(handleDir(Integer.parseInt(str), this.mParam.getLangCode()));
			mCurStep.setDirFlag(Integer.parseInt(str));
		}else if (mTagName.indexOf("action") != -1) {
			action = str;
		}else if (mTagName.indexOf("addinfo") != -1) {

			// A nonzero addinfo wins over action. With action 2, addinfo 0 and language 1 the step
			// shows 右转 and flag 2; with addinfo 19 and language 2 it shows " Leave high speed" and
			// flag 19. The flag thus holds either kind of code, and both tables use 38 and 39. If
			// no action element has come yet, parseInt on the empty string throws.
			if(!str.equals("0")){
				mCurStep.setAction(handleaddinfo(Integer.parseInt(str), this.mParam.getLangCode()));
				mCurStep.setActionFlag(Integer.parseInt(str));
			}else{
				mCurStep.setAction(handleAction(Integer.parseInt(action), this.mParam.getLangCode()));
				mCurStep.setActionFlag(Integer.parseInt(action));
			}
			// An unmapped code yields an empty string, which becomes a single space here.
			if( null==mCurStep.getAction() || mCurStep.getAction().equals("") ){
				mCurStep.setAction(" ");
			}
		}else if(mTagName.indexOf("clistcnt") != -1){
			mCurStep.setClistcnt(Integer.parseInt(str));
		}
		else if (mTagName.indexOf("string") != -1 && mCoordinateFlag.indexOf("SegPos") != -1) {
			// Coordinate text may come in several chunks, so it is appended and parsed only at the
			// end tag.
			strTmp += str;
		} 
	}	

	/**
	 * Codes 1 to 8 go counterclockwise from east in eighths: 1 East, 3 North, 5 West, 7 South.
	 * Language 1 gives Chinese, language 2 gives English padded with spaces; any other code or
	 * language gives "".
	 */
	private String handleDir(int dir,int lang){
		String sDir = "";
		if( lang==1 ){//中文

			switch(dir) {
			case 0: // "无方向";
				sDir="无方向";
				break;
			case 1: // "东"
				sDir="东";
				break;
			case 2: // "东北"
				sDir="东北";
				break;
			case 3: // "北"
				sDir="北";
				break;
			case 4: // "西北"
				sDir="西北";
				break;
			case 5: // "西"
				sDir="西";
				break;
			case 6: // "西南"
				sDir="西南";
				break;
			case 7: // "南"
				sDir="南";
				break;
			case 8: // "东南"
				sDir="东南";
				break;
			}
		}else if( lang==2 ){//英文
			//0-无方向,1-东,2-东北,3-北,4-西北,5-西,6-西南,7-南,8-东南
			switch (dir) {
			case 0: // "无方向";
				sDir=" Invalid ";
				break;
			case 1: // "东"
				sDir=" East ";
				break;
			case 2: // "东北"
				sDir=" Northeast ";
				break;
			case 3: // "北"
				sDir=" North ";
				break;
			case 4: // "西北"
				sDir=" Northwest ";
				break;
			case 5: // "西"
				sDir=" West ";
				break;
			case 6: // "西南"
				sDir=" Southwest ";
				break;
			case 7: // "南"
				sDir=" South ";
				break;
			case 8: // "东南"
				sDir=" Southeast ";
				break;
			}
		}
		
		return sDir;
	}
	

	/**
	 * Maps action codes 0 to 17 and 38 to 39; in English, 5 and 6 share the text of 1 and 2. Any
	 * other code or language gives "".
	 */
	private String handleAction(int action,int lang){
		String sAction = "";
		if( lang==1 ){//中文

			switch(action) {
			case 0: // "无动作";
				sAction="无动作";
				break;
			case 1: // "左转"
				sAction="左转";
				break;
			case 2: // "右转"
				sAction="右转";
				break;
			case 3: // "靠左"
				sAction="靠左";
				break;
			case 4: // "靠右"
				sAction="靠右";
				break;
			case 5: //"偏左转"
				sAction="偏左转";
				break;
			case 6: // "偏右转"
				sAction="偏右转";
				break;
			case 7: // "左后转"
				sAction="左后转";
				break;
			case 8: // "右后转"
				sAction="右后转";
				break;
			case 9: // "左转掉头"
				sAction="左转掉头";
				break;
			case 10: // "右转掉头"
				sAction="右转掉头";
				break;
			case 11: // "并线"
				sAction="并线";
				break;
			case 12: // "减速行驶
				sAction="减速行驶";
				break;
			case 13: // "直行"
				sAction="直行";
				break;
			case 14: // "靠左直行"
				sAction="靠左直行";
				break;
			case 15: // "靠右直行"
				sAction="靠右直行";
				break;
			case 16: // "进入环岛"
				sAction="进入环岛";
				break;
			case 17: // "退出环岛"
				sAction="退出环岛";
				break;
			case 38:  // "到达目的地."
				sAction="到达目的地.";
				break;
			case 39:  //"到达途径地"
				sAction="到达途径地";
				break;
			}
		}else if( lang==2 ){//英文
			switch (action) {
			case 0: // "无动作";
				sAction=" Invalid ";
				break;
			case 1: // "左转"
				sAction=" Turn Left ";
				break;
			case 2: // "右转"
				sAction=" Turn Right ";
				break;
			case 3: // "靠左"
				sAction=" Keep Left ";
				break;
			case 4: // "靠右"
				sAction=" Keep Right ";
				break;
			case 5: //"偏左转"
				sAction=" Turn Left ";
				break;
			case 6: // "偏右转"
				sAction=" Turn Right ";
				break;
			case 7: // "左后转"
				sAction=" Turn Hard Left ";
				break;
			case 8: // "右后转"
				sAction=" Turn Hard Right ";
				break;
			case 9: // "左转掉头"
				sAction=" Left U-Turn ";
				break;
			case 10: // "右转掉头"
				sAction=" Right U-Turn ";
				break;
			case 11: // "并线"
				sAction=" Pass a Mergence ";
				break;
			case 12: // "减速行驶
				sAction=" Drive Slow ";
				break;
			case 13: // "直行"
				sAction=" Stay Straight ";
				break;
			case 14: // "靠左直行"
				sAction=" Keep Left Stay Straight ";
				break;
			case 15: // "靠右直行"
				sAction=" Keep Right Stay Straight ";
				break;
			case 16: // "进入环岛"
				sAction=" Enter Roundabout ";
				break;
			case 17: // "退出环岛"
				sAction=" Leave Roundabout ";
				break;
			case 38:  // "到达目的地."
				sAction=" Arrival Destination.";
				break;
			case 39:  //"到达途径地"
				sAction=" Arrival Approach";
				break;
			}
		}
		
		return sAction;
	}
	
	/**
	 * Codes 17 to 24 leave the same kinds of road that 1 to 8 enter, 16 higher; 33 to 39 are
	 * arrivals, 49 to 55 roundabout exits one to seven, 56 to 59 exit choices, 60 to 66 and 67 to
	 * 73 left and right exits one to seven, 80 and 81 nearby features. Any other code gives "".
	 */
	private String handleaddinfo(int addinfo, int lang){
		String sAction="";
		if( lang==2 ){//英文
			switch (addinfo) {
			case 0:  // "无辅助动作"
				sAction=" Invalid";
				break;
			case 1:  // "进入主路"
				sAction=" Enter the main road";
				break;
			case 2:  // "进入辅路"
				sAction=" Enter the auxiliary road";
				break;
			case 3:  // "进入高速"
				sAction=" Enter high speed";
				break;
			case 4:  // "进入匝道"
				sAction=" Entry ramp";
				break;
			case 5:  // "进入高架"
				sAction=" Into the elevated";
				break;
			case 6:  // "进入桥梁"
				sAction=" Enter Bridge";
				break;
			case 7:  // "进入隧道"
				sAction=" Enter tunnel";
				break;
			case 8:  // "进入都市高速"
				sAction=" Enter the city high speed";
				break;
			case 17: // "驶出主路"
				sAction=" Leave the main road";
				break;
			case 18: // "驶出辅路"
				sAction=" Leave the auxiliary road";
				break;
			case 19: // "驶出高速"
				sAction=" Leave high speed";
				break;
			case 20: // "驶出匝道"
				sAction=" Leave ramp";
				break;
			case 21: // "驶出高架"
				sAction=" Leave the viaduct";
				break;
			case 22: // "驶出桥梁"
				sAction=" Leave Bridge";
				break;
			case 23: // "驶出隧道"
				sAction=" Leave tunnel";
				break;
			case 24: // "驶出都市高速"
				sAction=" Leave the city high speed";
				break;
			case 33: // "到达收费站"
				sAction=" Toll station";
				break;
			case 34: // "到达服务区"
				sAction=" Arrival service area";
				break;
			case 35: // "到达出口"
				sAction=" To reach the exit";
				break;
			case 36: // "到达入口"
				sAction=" Arrival at the entrance";
				break;
			case 37: // "到达渡口"
				sAction=" Arrival at the ferry";
				break;
			case 38: // "到达目的地"
				sAction=" Arrival Destination";
				break;
			case 39: // "到达途径点"
				sAction=" Arrival Approach";
				break;
			case 49:// "走环岛第1个出口"
				sAction=" Walk around the island first exit";
				break;
			case 50:// "走环岛第2个出口"
				sAction=" Walk around the island second exit";
				break;
			case 51:// "走环岛第3个出口"
				sAction=" Walk around the island third exit";
				break;
			case 52:// "走环岛第4个出口"
				sAction=" Walk around the island fourth exit";
				break;
			case 53:// "走环岛第5个出口"
				sAction=" Walk around the island fifth exit";
				break;
			case 54:// "走环岛第6个出口"
				sAction=" Walk around the island sixth exit";
				break;
			case 55:// "走环岛第7个出口"
				sAction=" Walk around the island seventh exit";
				break;
			case 56:// "走下一个出口"
				sAction=" Go next an exit";
				break;
			case 57:// "走偏左的出口"
				sAction=" Go to the left side of the exit";
				break;
			case 58:// "走偏右的出口"
				sAction=" Go to the right side of the exit";
				break;
			case 59:// "走中间的出口"
				sAction=" Go to the middle of the exit";
				break;
			case 60:// "走左侧第1个出口"
				sAction=" Take the left first exit";
				break;
			case 61:// "走左侧第2个出口"
				sAction=" Take the left second exit";
				break;
			case 62:// "走左侧第3个出口"
				sAction=" Take the left third exit";
				break;
			case 63:// "走左侧第4个出口"
				sAction=" Take the left fourth exit";
				break;
			case 64:// "走左侧第5个出口"
				sAction=" Take the left fifth exit";
				break;
			case 65:// "走左侧第6个出口"
				sAction=" Take the left sixth exit";
				break;
			case 66:// "走左侧第7个出口"
				sAction=" Take the left seventh exit";
				break;
			case 67:// "走右侧第1个出口"
				sAction=" Go to the right side of the first exit";
				break;
			case 68:// "走右侧第2个出口"
				sAction=" Go to the right side of the second exit";
				break;
			case 69:// "走右侧第3个出口"
				sAction=" Go to the right side of the third exit";
				break;
			case 70:// "走右侧第4个出口"
				sAction=" Go to the right side of the fourth exit";
				break;
			case 71:// "走右侧第5个出口"
				sAction=" Go to the right side of the fifth exit";
				break;
			case 72:// "走右侧第6个出口"
				sAction=" Go to the right side of the sixth exit";
				break;
			case 73:// "走右侧第7个出口"
				sAction=" Go to the right side of the seventh exit";
				break;
			case 80: // 旁边有河流
				sAction=" Beside a river";
				break;
			case 81: // 旁边有服务区
				sAction=" Beside a service area";
				break;
			}
		}else if( lang==1 ){//中文
			switch (addinfo) {
			case 0:  // "无辅助动作"
				sAction="无辅助动作";
				break;
			case 1:  // "进入主路"
				sAction=" 进入主路";
				break;
			case 2:  // "进入辅路"
				sAction=" 进入辅路";
				break;
			case 3:  // "进入高速"
				sAction=" 进入高速";
				break;
			case 4:  // "进入匝道"
				sAction=" 进入匝道";
				break;
			case 5:  // "进入高架"
				sAction=" 进入高架";
				break;
			case 6:  // "进入桥梁"
				sAction=" 进入桥梁";
				break;
			case 7:  // "进入隧道"
				sAction=" 进入隧道";
				break;
			case 8:  // "进入都市高速"
				sAction=" 进入都市高速";
				break;
			case 17: // "驶出主路"
				sAction=" 驶出主路";
				break;
			case 18: // "驶出辅路"
				sAction=" 驶出辅路";
				break;
			case 19: // "驶出高速"
				sAction=" 驶出高速";
				break;
			case 20: // "驶出匝道"
				sAction=" 驶出匝道";
				break;
			case 21: // "驶出高架"
				sAction=" 驶出高架";
				break;
			case 22: // "驶出桥梁"
				sAction=" 驶出桥梁";
				break;
			case 23: // "驶出隧道"
				sAction=" 驶出隧道";
				break;
			case 24: // "驶出都市高速"
				sAction=" 驶出都市高速";
				break;
			case 33: // "到达收费站"
				sAction=" 到达收费站";
				break;
			case 34: // "到达服务区"
				sAction=" 到达服务区";
				break;
			case 35: // "到达出口"
				sAction=" 到达出口";
				break;
			case 36: // "到达入口"
				sAction=" 到达入口";
				break;
			case 37: // "到达渡口"
				sAction=" 到达渡口";
				break;
			case 38: // "到达目的地"
				sAction=" 到达目的地";
				break;
			case 39: // "到达途经点"
				sAction=" 到达途经点";
				break;
			case 49:// "走环岛第1个出口"
				sAction=" 走环岛第1个出口";
				break;
			case 50:// "走环岛第2个出口"
				sAction=" 走环岛第2个出口";
				break;
			case 51:// "走环岛第3个出口"
				sAction=" 走环岛第3个出口";
				break;
			case 52:// "走环岛第4个出口"
				sAction=" 走环岛第4个出口";
				break;
			case 53:// "走环岛第5个出口"
				sAction=" 走环岛第5个出口";
				break;
			case 54:// "走环岛第6个出口"
				sAction=" 走环岛第6个出口";
				break;
			case 55:// "走环岛第7个出口"
				sAction=" 走环岛第7个出口";
				break;
			case 56:// "走下一个出口"
				sAction=" 走下一个出口";
				break;
			case 57:// "走偏左的出口"
				sAction=" 走偏左的出口";
				break;
			case 58:// "走偏右的出口"
				sAction=" 走偏右的出口";
				break;
			case 59:// "走中间的出口"
				sAction=" 走中间的出口";
				break;
			case 60:// "走左侧第1个出口"
				sAction=" 走左侧第1个出口";
				break;
			case 61:// "走左侧第2个出口"
				sAction=" 走左侧第2个出口";
				break;
			case 62:// "走左侧第3个出口"
				sAction=" 走左侧第3个出口";
				break;
			case 63:// "走左侧第4个出口"
				sAction=" 走左侧第4个出口";
				break;
			case 64:// "走左侧第5个出口"
				sAction=" 走左侧第5个出口";
				break;
			case 65:// "走左侧第6个出口"
				sAction=" 走左侧第6个出口";
				break;
			case 66:// "走左侧第7个出口"
				sAction=" 走左侧第7个出口";
				break;
			case 67:// "走右侧第1个出口"
				sAction=" 走右侧第1个出口";
				break;
			case 68:// "走右侧第2个出口"
				sAction=" 走右侧第2个出口";
				break;
			case 69:// "走右侧第3个出口"
				sAction=" 走右侧第3个出口";
				break;
			case 70:// "走右侧第4个出口"
				sAction=" 走右侧第4个出口";
				break;
			case 71:// "走右侧第5个出口"
				sAction=" 走右侧第5个出口";
				break;
			case 72:// "走右侧第6个出口"
				sAction=" 走右侧第6个出口";
				break;
			case 73:// "走右侧第7个出口"
				sAction=" 走右侧第7个出口";
				break;
			case 80: // 旁边有河流
				sAction=" 旁边有河流";
				break;
			case 81: // 旁边有服务区
				sAction=" 旁边有服务区";
				break;
			}
		}
		// Chinese texts except code 0 and all English texts start with a space.
		return sAction;
	}	
}
