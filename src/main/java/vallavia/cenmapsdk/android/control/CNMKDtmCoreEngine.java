/*
 * Builds a traffic-jam overlay for map tiles. It works out which tiles and meshes cover the
 * screen, loads tile road geometry from an in-memory LRU cache or from files on disk, attaches
 * per-segment jam states parsed from a JSON reply, and strokes each segment onto a canvas.
 * requestDtm drives a refresh: calcRequestTile puts the on-screen tile IDs into curTileMaps with
 * null values, loadMemoryCache and loadFlashCache fill in the tiles they find, bindJamAll colors
 * them from dtmJamHead, and calJamCache decides whether the new header is returned. saveMapTile
 * writes downloaded bytes to disk and parses them, and updateMapTile registers a tile in both
 * caches. DTMJamState switches between common and elaborate mode, which changes the vertex layout,
 * cache folder, tile URL and whether sub-segment spans are built; init must run first so the data
 * directory is set.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.format.Time;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-instance cache lists, the current jam header and the mode flag that all methods below
 * share; only the URLs and constants are static.
 */
class CNMKDtmCoreEngine
{

	

	//////////////////////////////////////////////////////////////////////////////
	/////    cache	
	//////////////////////////////////////////////////////////////////////////////
	
	class DtmTile
	{
		/**
		 * Parsed geometry of one tile: buildDtmTile allocates meshData to exactly meshCnt entries,
		 * and renderTile and bindJam iterate by this count.
		 */
		int			meshCnt;    	   //mesh集合个数
		DtmMesh[]	meshData = null;   //mesh数据
		
		/**
		 * bindJam(DtmTile) clears this at the start of each bind and sets it from the bind result.
		 */
		boolean					buildOK = false; //DTM数据是否构建成功
		String id;
		/**
		 * Set by calcTileMapPos; every draw offsets the tile-local vertex coordinates by it, so it
		 * has to be set before renderTile runs.
		 */
		Point mScrPos;                   //图块在屏幕上的坐标位置
		Bitmap  mBitmap = null;			 //缓存的图块中的路况数据，生成的Bitmap
		
		/**
		 * Taken from the tileID argument during parsing and passed on to bindElaborate by bindJam.
		 */
		private CNMKMapCoreEngine.TileMapID tileID;
		private String mapVersion;	
		

		public String getMapVersion() {
			return mapVersion;
		}
		public void setMapVersion(String mapVersion) {
			this.mapVersion = mapVersion;
		}
		
		public void setID(String string) {
			this.id = string;
			
		}
		
		public void setTileID(CNMKMapCoreEngine.TileMapID tileID) {
			this.tileID = tileID;
			
		}
		
	}
	
	class DtmMesh    //  mesh图层
	{
		/**
		 * Key into dtmJamHead.mJamMeshs; the server's mesh field has to parse to this same number
		 * for jam data to attach.
		 */
		int		meshID = 0;            //mesh的ID
		int		rticCnt;               //mesh中rtic个数
		DtmRtic[]	rticData = null;   //rtic信息
		                                   
		
		/**
		 * 清除拥堵信息，把所有rtic设置为默认状态，默认是路况畅通
		 */
		public void clearJam() 
		{
			// Uses the same lock that bindJam holds while writing elaborateLink, so clearing and
			// rebuilding the elaborate lists cannot interleave.
			synchronized(lock)
			{
				if ((rticData != null)&&(rticData.length>0))
				{
					for(DtmRtic one :rticData)
					{
						// Reset to free so that any rtic with no entry in the new jam data draws
						// in the free color.
						one.jamState = DTM_JAM_STATUS_free;
						if (one.elaborateLink != null)
						{
							// The list is emptied rather than dropped; renderTile skips empty
							// lists, so the old spans stop being drawn.
							one.elaborateLink.clear();
						}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Tile-local vertex; distance is set only when a tile is parsed in elaborate mode and stays 0
	 * in common mode.
	 */
	class DtmPoint extends Point
	{
	
		double			distance;				//包含rtic顶点离当前rtic起始顶点的距离
	
	
		
		DtmPoint(int x,int y)
		{
			super(x,y);
		}
		DtmPoint(Point p,double d)
		{
			super(p.x,p.y);
			distance = d;
		}
		DtmPoint(int x,int y,double d)
		{
			super(x,y);
			distance = d;
		}
		
		
	}
	
	/**
	 * One road segment: pointCnt vertices in tile pixel coordinates, plus its current jam state
	 * and optional sub-spans.
	 */
	class DtmRtic
	{
		int			rticId = 0;	
		
		int			roadType = 0;	           
		
		int			linkType = 0;			
		
		int			pointCnt;     
		DtmPoint[] points = null;

		
		// Jam
		int								jamState = DTM_JAM_STATUS_free; //路况状态，默认是路况畅通
		List<Elaborate> 				elaborateLink = null;  //精细路况数据
		
		/**
		 * Strokes the segment as one polyline in its jamState color; the caller's paint is reused
		 * and its color and width are overwritten.
		 */
		public void draw(Canvas canvas,Paint paint,Path path,Point mScrPos)
		{
		 	paint.setColor(switchColor(jamState));	
		 	paint.setStrokeWidth(4.5f);	
		 	Point point = new Point();
		 	// renderTile passes null, so a fresh Path is built on each call; a supplied path is
		 	// reset first so earlier segments are not drawn again.
		 	if (path==null)
			{
			 	path = new Path();
			}
		 	else
			{
			 	path.reset();
			}
		 	for(int i = 0 ; i<pointCnt;i++)
		 	{
		 		// Vertices are relative to the tile's top-left corner, so the tile's screen
		 		// position is added; e.g. vertex (10,20) on a tile at (256,0) lands at (266,20).
		 		point.x = mScrPos.x+points[i].x;
		 		point.y = mScrPos.y+points[i].y;
		 		if(i==0)
		 		{
		 			path.moveTo(point.x, point.y);
		 		}
		 		else
		 		{
		 			path.lineTo(point.x, point.y);
		 		}
		 	}
		 	// 绘制路况线条
		 	
		 	canvas.drawPath(path, paint);
		}
	}
	
	/**
	 * Jam header: the screen bounds and level describe the area, and parserJamJSON fills mJamMeshs
	 * per mesh from the server reply.
	 */
	class DtmHeadJam 
	{
        /**
         * Set to the uptime clock in updateDtm when a reply is applied.
         */
        public long          mPreDtmUpdateTick;    //记录发送上次DTM更新的时间
        String               timeStamp = "";
        int                  level = 0;
        GeoPoint             lb;                   //左下角的经纬度点
        GeoPoint             rt;                   //右上角的经纬度点
        /**
         * calcRequestTile seeds one empty list per on-screen mesh; calJamCache compares these keys
         * with those of the current header.
         */
        Map<Integer, List<DtmHeadRcit> > mJamMeshs = new HashMap<Integer, List<DtmHeadRcit> >(); //mesh ID对应的路况信息列表
	}
	
	/**
	 * Jam state of one rtic as sent by the server: jamInfo holds the deg value, and elaborate
	 * holds the subInf spans, which are parsed in elaborate mode only.
	 */
	class DtmHeadRcit
	{
		int		rticId;
		int		jamInfo;
		DtmHeadElaborate[]	elaborate = null;
	}
	
	class DtmHeadElaborate
	{ 
		/**
		 * The span starts at sLen and ends at sLen+dLen, both measured along the rtic in the same
		 * units as DtmPoint.distance; deg is the span's own jam state.
		 */
		int		sLen;	//长度相对rtic算
		int		dLen;
		int		deg;
	}

	/**
	 * A clipped piece of an rtic polyline with its own jam state; renderTile draws it over the
	 * whole segment's line.
	 */
	class Elaborate
	{
		Point[] points;
		int jamState = DTM_JAM_STATUS_free; //路况状态，默认是路况畅通
		
		public Elaborate(Point[] pointArray,int kamStateI)
		{
			points = pointArray;
			jamState = kamStateI;
			
		}
		
		/**
		 * Unlike DtmRtic.draw, this allocates its own Path and Paint on each call and sets the
		 * stroke style itself, because it does not receive the caller's paint.
		 */
		public void draw(Canvas canvas,Point mScrPos)
		{
			Path path = new Path();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(switchColor(jamState));	
			paint.setStrokeWidth(4.5f);	
			Point point = new Point();
			int pointCnt = points.length;
			for (int i=0;i<pointCnt;i++)
			{
				point.x = mScrPos.x+points[i].x;
		 		point.y = mScrPos.y+points[i].y;
		 		if(i==0)
		 		{
		 			path.moveTo(point.x, point.y);
		 		}
		 		else
		 		{
		 			path.lineTo(point.x, point.y);
		 		}

			}
			// 绘制路况线条
		 	
		 	canvas.drawPath(path, paint);
		}	
		
	}
	
	/**
	 * Copied from dtmJamHead.timeStamp after binding.
	 */
	public String jamUpDateTime="";
	/**
	 * Monitor used by clearJam and by the elaborate-link writes in bindJam.
	 */
	private String lock="lock";
	/**
	 * Mode values for DTMJamState: COMMON (1) equals DTM_JAM_STATUS_free, the field's starting
	 * value, so the engine starts in common mode.
	 */
	private final byte COMMON = 1;
	private final byte ELABORATE = 0;
    /**
     * Selects the vertex layout buildDtmTile reads, the cache folder, the tile URL, and whether
     * subInf spans are parsed and bound.
     */
    private byte DTMJamState = DTM_JAM_STATUS_free;//DTM图层是否更新一般路况数据还是精细路况数据
    
    

	/**
	 * Base URL for the timestamp request in getNewJamTime.
	 */
	protected static String 	TRAFFIC_JAMINFO_URL="";
	protected static String 	TRAFFIC_DTM_API_URL="";
	protected static String 	TRAFFIC_DTM_ELABORATE_API_URL="";

	
	public static final int 	DTM_MAXZOOM = 17;
	public static final int 	DTM_MINZOOM = 10;
	public static final int 	DTM_JAM_STATUS_stop = 0;
	public static final int 	DTM_JAM_STATUS_free = 1;
	public static final int 	DTM_JAM_STATUS_moderate = 2;
	public static final int 	DTM_JAM_STATUS_jam = 3;
	
	/**
	 * Sets both tile URLs at once; iterGetCurQueryTileMapURL picks one of them by mode.
	 */
	public static void setTrafficTileAPI(String apiURL,String api_elaborateURL)
	{
		TRAFFIC_DTM_API_URL =  apiURL;
		TRAFFIC_DTM_ELABORATE_API_URL = api_elaborateURL;
	}
	
	
	/**
	 * Expects COMMON (1) or ELABORATE (0): buildDtmTile tests for 1, while the other methods test
	 * for 0.
	 */
	public void setDTMJamState(byte dtmJamState)
	{
		this.DTMJamState = dtmJamState;
	}


	/**
	 * Makes init one-shot until destory clears it.
	 */
	private boolean		m_bIsInited = false;   //是否初始化完毕
	//////////////////////////////////////////////////////////////////////////////
	/////    dtm cache	
	//////////////////////////////////////////////////////////////////////////////	
	
	public DtmHeadJam dtmJamHead = new DtmHeadJam();
	
	/**
	 * Cache files are named scale_x_y.dtm and live in one of two folders under the app data
	 * directory, chosen by mode.
	 */
	private final static String MAP_CACHE_MAP_POSTFIX = ".dtm";
	private final static String MAP_CACHE_DIR_NAME = "dtmcache";
	private final static String MAP_CACHE_DIR_ELABORATE_NAME = "dtmelaboratecache";   //精细路况
	/**
	 * Index file of the disk cache order, written by saveFlashTileMapInfo at 12 bytes per tile.
	 */
	private final static String MAP_CACHE_ACC_INFO_FILE_NAME = "dtmtileaccess.info";
	/**
	 * Disk cache cap: once the order list holds this many IDs, addTileMapToFlash deletes the
	 * oldest tile file before adding another.
	 */
	private final static int 	FLASH_SAVE_DTM_TILE_COUNT  = 1024; 
	/**
	 * Memory cache cap on parsed tiles; past it, the tile at the tail of the recency list is
	 * dropped.
	 */
	private final static int 	MAX_DTM_MAP_COUNT = 100;
	
	
	
	
	//所有缓存
	private ArrayList<CNMKMapCoreEngine.TileMapID> 				mTileMapFlashCache = new ArrayList<CNMKMapCoreEngine.TileMapID>(FLASH_SAVE_DTM_TILE_COUNT); 
	/**
	 * Recency order of memory-cached IDs, most recent at index 0; addTileMapToMemory and
	 * loadFlashCache update it together with mTileMapMemroyCache so that tail eviction removes the
	 * matching tile.
	 */
	private ArrayList<CNMKMapCoreEngine.TileMapID> 				mTileMapMemorySortIDs = new ArrayList<CNMKMapCoreEngine.TileMapID>(MAX_DTM_MAP_COUNT); 
	/**
	 * Lookups here and the list scans in the mark methods both rely on TileMapID equality.
	 */
	private Map<CNMKMapCoreEngine.TileMapID, DtmTile>				mTileMapMemroyCache = new HashMap<CNMKMapCoreEngine.TileMapID, DtmTile>(); 
	
	// 当前屏内所有的deutm切片图层缓存,tile为null时说明此tileID还没有缓存
	Map<CNMKMapCoreEngine.TileMapID, DtmTile>					mCurTileMaps = new HashMap<CNMKMapCoreEngine.TileMapID, DtmTile>(); 

	
	// iter vars
	private Iterator<CNMKMapCoreEngine.TileMapID> mIterCurMapTile = null; 
	/**
	 * Cursor state for iterQueryTileMapBegin and iterQueryTileMapNext; Begin has to be called
	 * before Next.
	 */
	private CNMKMapCoreEngine.TileMapID mIterCurMapID = null;
	
	/**
	 * Set once by init; every cache path is built from it, so file methods called before init
	 * produce paths that start with "null".
	 */
	private String 	 				mStrAppDataDir = null;	//应用的数据存放目录
	private CNMKMapView 					mMapview = null;			//地图窗口

	/**
	 * mChangeBmp is one 256-pixel tile scaled by MapConfig.coordScale; e.g. a scale of 1.5 gives
	 * 384x384.
	 */
	CNMKDtmCoreEngine( CNMKMapView pMapView )
	{
		mMapview = pMapView;
	    mChangeBmp = Bitmap.createBitmap( (int)(MapConfig.coordScale*256.0), (int)(MapConfig.coordScale*256.0), Bitmap.Config.ARGB_4444 );
	}
	
	/**
	 * Inverse of convertTileMapIDToFileName: splits at the first two underscores and the next dot,
	 * e.g. "12_3401_1552.dtm" gives scale 12, x 3401, y 1552. Returns null when a separator is
	 * missing; a non-numeric part throws NumberFormatException.
	 */
	private CNMKMapCoreEngine.TileMapID convertFileNameToTileMapID( String strName )
	{
	
    	int index0, index1, index2;
    	String scale, x, y;
    	
		// 文件名格式为： 图层序号_x坐标_y坐标.dtm
		index0 = strName.indexOf( "_" );
		if( -1 == index0 )
		{
			return null;
		}
		index1 = strName.indexOf("_", index0+1);
		if( -1 == index1 )
		{
			return null;
		}
		// The dot search starts at the second underscore, so y ends at the first dot after it.
		index2 = strName.indexOf( ".", index1 );
		if( -1 == index2 )
		{
			return null;
		}
		
		scale = strName.substring(0, index0);
		x = strName.substring(index0+1, index1);
		y = strName.substring(index1+1, index2);
		
		CNMKMapCoreEngine.TileMapID tileMap = new CNMKMapCoreEngine.TileMapID();
		tileMap.mScaleNo = Integer.parseInt(scale);
		tileMap.mX = Integer.parseInt(x);
		tileMap.mY = Integer.parseInt(y);
		
		return tileMap;
	
	}
	
	/**
	 * Uses %d, so negative coordinates keep their sign and round-trip through
	 * convertFileNameToTileMapID.
	 */
	private String convertTileMapIDToFileName( CNMKMapCoreEngine.TileMapID tileID )
	{
		// 文件名格式为： 图层序号_x坐标_y坐标.dtm
		String name = String.format("%d_%d_%d", tileID.mScaleNo, tileID.mX, tileID.mY);

		name+=MAP_CACHE_MAP_POSTFIX;
		return name;
	}
	
	//=====================================dtm切片图文件操作===================================================

	

	private void bindJamAll(Map<CNMKMapCoreEngine.TileMapID, DtmTile> curTileMaps)
	{
		// A null map is ignored; null tiles, which are IDs with nothing loaded yet, are skipped
		// below.
		if (curTileMaps == null)
			return;
		
		//当前屏内所有的deutm切片图层缓存
		
		for (Object item:curTileMaps.keySet())
		{
			if (item != null)
			{
				DtmTile dtmTile = curTileMaps.get(item);
				if( dtmTile != null )
				{
					bindJam(dtmTile);
					
				}
			}
		}
		// Copied even when no tile was bound, whereas bindJam(DtmTile) copies it only after a
		// successful bind.
		this.jamUpDateTime = dtmJamHead.timeStamp;

	}
	

	private void bindJam(DtmTile dtmTile )
	{
		if (dtmTile==null)
		{
			return;
		}
		int bindCnt = 0;
		dtmTile.buildOK = false;
		if (dtmTile.meshCnt>0)
		{
			for(int i = 0;i<dtmTile.meshCnt;i++)
			{
				DtmMesh m = dtmTile.meshData[i];
				// Each mesh is cleared and rebound from dtmJamHead, with the tile's ID passed
				// through for elaborate spans.
				bindCnt = bindJam(m,dtmTile.tileID);
			}
		}
		if (bindCnt>0)
		{
			dtmTile.buildOK = true;
			jamUpDateTime = dtmJamHead.timeStamp;
		}
	}

	
	/**
	 * 绑定路况数据
	 * @param dmesh
	 * @param tileID 
	 * @return
	 */
	private int bindJam(DtmMesh dmesh, CNMKMapCoreEngine.TileMapID tileID)
	{
		// Returns 1 when the mesh has an entry in dtmJamHead, even an empty list, and 0 otherwise;
		// states are reset first so stale jams do not survive a rebind.
		int retVal = 0;
		if( dmesh != null )
		{
			//清空原有路况信息
			dmesh.clearJam();
			//获取当前mesh下所有拥堵数据
			List<DtmHeadRcit> headRcits = dtmJamHead.mJamMeshs.get(dmesh.meshID);
			if( headRcits != null )
			{
				try
				{
				
					//使用对应mesh的所有拥堵信息给当前所有的盖尔构件路况
					for( int i = 0; i<headRcits.size(); i++ )
					{
						// Every server rtic is matched against every rtic of the mesh, so the cost
						// is the product of the two counts; if the reply repeats an id, the later
						// entry's state wins.
						for (int j=0;j<dmesh.rticCnt;j++)
						{
							int cmpID = dmesh.rticData[j].rticId ;
							DtmHeadRcit dtmHeadRcit= headRcits.get(i);
							if (cmpID == dtmHeadRcit.rticId)
							{
								dmesh.rticData[j].jamState = dtmHeadRcit.jamInfo;
								// Sub-spans are built only in elaborate mode; in common mode
								// elaborateLink stays as clearJam left it.
								if (DTMJamState == ELABORATE)
								{
									synchronized (lock) {
										if ((dtmHeadRcit.elaborate != null)&&(dtmHeadRcit.elaborate.length>0))
										{
											// Stores null when no span yields two or more points.
											dmesh.rticData[j].elaborateLink = bindElaborate(tileID,dmesh.rticData[j].points,dtmHeadRcit.elaborate);
										}	
									}

								}
								
							}
						}
					}				
					

					retVal = 1;
				}
				catch(Exception e)
				{ 
					// Any exception leaves the rtics matched so far updated and returns 0.
					e.printStackTrace();
				}
			}
		}
		return retVal;
	}


	
	
	//计算精细路况绘制点
	private List<Elaborate> bindElaborate(CNMKMapCoreEngine.TileMapID tileID, DtmPoint[] dtmPoints,
			DtmHeadElaborate[] jamElaborateList) {

		// 线路多
		List<Elaborate> dtmElaborateList = new ArrayList<Elaborate>();

		// 循环线路下的顶点，读取分段信息，加粗显示，

		// 判断顶点是否在第一节点和最后一个节点分类下的线上
		// 如果这条线路的截取长度小于两个顶点长度
		// 如果这条线路的截取长度在1，或者第一个和最后一个顶点长度内
		
		for (DtmHeadElaborate dtmHeadElaborate : jamElaborateList )
		{
			if( dtmHeadElaborate == null )
				continue;
			
			//一条短线对应,一条短线上的首尾距离
			if(dtmHeadElaborate.dLen<=0)
			{
				// Spans of zero or negative length are skipped; parserJamJSON leaves such entries
				// null, and the check above catches those.
				continue;
			}
			
			//精细路况绘制点
			List<Point> pointList = new ArrayList<Point>();
				
			
			// The span runs from sLen to sLen+dLen; e.g. sLen 100 and dLen 50 keep the vertices
			// whose distance lies strictly between 100 and 150, plus interpolated end points.
			int nDistanceStart  = dtmHeadElaborate.sLen; //该点距离相对rtic首点的长度
			int nDistanceEnd  = dtmHeadElaborate.sLen + dtmHeadElaborate.dLen;
			
			//循环顶点
			int i =0;
			// Vertices are walked in array order, which expects distances to rise along the rtic;
			// the walk stops at the first vertex at or past the end.
			for (;i<dtmPoints.length;i++)
			{
				DtmPoint dtmPoint = dtmPoints[i];
				// A vertex exactly on the start is taken as it is, and no interpolated start point
				// is added.
				if (dtmPoint.distance == nDistanceStart)
				{
					//顶点正好在起始位置上
					pointList.add(dtmPoint);
					
				}
				else if (dtmPoint.distance<nDistanceStart)
				{
					//通过和下一个顶点的关系判断
					if (i+1<dtmPoints.length)
					{
						DtmPoint nextPoint = (DtmPoint)dtmPoints[i+1];
						// A start point is interpolated only on the edge whose next vertex lies
						// past the start; with vertices at 90 and 120 and sLen 100, the gap is 10
						// of 30, so the point sits a third of the way along.
						if((nextPoint!=null)&&(nextPoint.distance>nDistanceStart))
						{
							//生成起始点
							double distanceGap = Math.abs((double)(dtmHeadElaborate.sLen - dtmPoint.distance));
							Point startPoint = makeElaboratePoint(dtmPoint, nextPoint,distanceGap);
							if (startPoint!=null)
							{
								pointList.add(startPoint);
							}
						}
						
					}
					
				}
				else if ((dtmPoint.distance>nDistanceStart)&&(dtmPoint.distance<nDistanceEnd))
				{// 长度>起始长度且<结束长度
					pointList.add(dtmPoint);
				}
				else if (dtmPoint.distance == nDistanceEnd)
				{
					//顶点正好在结束位置上
					pointList.add(dtmPoint);
					break;
				}
				else if (dtmPoint.distance>nDistanceEnd)
				{
					//算结束点坐标
					if (i-1<dtmPoints.length&&i>0)
					{
						DtmPoint preOnePoint = (DtmPoint)dtmPoints[i-1];
						// e.g. previous vertex at 140, this one at 160 and end 150: the gap is 10
						// of 20, so the point sits halfway between them.
						double distanceGap = Math.abs((double)(nDistanceEnd - preOnePoint.distance));
						Point endPoint = makeElaboratePoint(preOnePoint, dtmPoint,distanceGap);
						if (endPoint!=null)
						{
							pointList.add(endPoint);
						}
					}
					
					break;
				}
				
			}
				
			// A single point cannot form a line, so spans yielding fewer than two points are
			// dropped.
			if (pointList.size()>1)
			{
				Point[] ara = new Point[pointList.size()];
				for (int j=0;j<pointList.size();j++)
				{
					// Copies into plain Points, so the Elaborate keeps only coordinates and not
					// distances.
					ara[j] = new Point(pointList.get(j));
				}
				// The span's subDeg becomes its jam state and therefore its color.
				Elaborate one = new Elaborate(ara,dtmHeadElaborate.deg);
				dtmElaborateList.add(one);
			}
			
		
		}
		// Returns null rather than an empty list when no span produced a line.
		if(dtmElaborateList.size()<1)
		{
			dtmElaborateList = null;
		}
		
		return dtmElaborateList;
	}

	/**
	 * Linear interpolation from startPoint toward endPoint by dis out of the distance between
	 * them, truncated to int pixels. When both distances are equal, lenSum is 0, the division
	 * gives infinite or NaN coordinates, and the int casts turn these into Integer extremes or 0.
	 */
	private Point makeElaboratePoint(DtmPoint startPoint, DtmPoint endPoint,double dis )
	{
		Point point = null;
		if ((startPoint==null)||(endPoint==null))
		{
			return point;
		}
		
		float lenX = endPoint.x-startPoint.x;
		float lenY = endPoint.y-startPoint.y;
		double lenSum = Math.abs(endPoint.distance - startPoint.distance);
		double x = startPoint.x+lenX*dis/lenSum;
		double y = startPoint.y+lenY*dis/lenSum;
		point = new Point((int)x,(int)y);
		
		return point;
		
		
	}
	
	Bitmap mChangeBmp;
	/**
	 * 
	 * @param tileMapID
	 * @param dtmTile
	 * @param canvas: 不包含底图路况的画布
	 */
	synchronized void renderTile(CNMKMapCoreEngine.TileMapID tileMapID, DtmTile dtmTile , Canvas canvas)
	{
		if( (dtmTile == null)||(tileMapID == null) )
		{
			return ;
		}
		
		int meshCnt = dtmTile.meshCnt;
    	
		// Left null, so each DtmRtic.draw makes its own Path.
		Path path = null;
		
		//使用paint堆画布进行描画
		Paint paint = new Paint();
		// Antialiasing applies to the rtic lines only; Elaborate.draw uses its own Paint.
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	    
	    // Each rtic's full line is drawn first and its sub-spans after it, so the spans cover the
	    // base color of the same segment.
	    for( int j = 0; j<meshCnt; j++)
	    {

	    	DtmMesh meshData = dtmTile.meshData[j];
	    	
	    	int rticCnt= meshData.rticCnt;
			for( int i = 0; i<rticCnt; i++ )
			{
				DtmRtic rticData = meshData.rticData[i];
				if (rticData!=null)
				{
					rticData.draw(canvas,paint,path,dtmTile.mScrPos);
				}
				if ((rticData.elaborateLink != null)&&(rticData.elaborateLink.size()>0))
				{
					for (int k = 0;k<rticData.elaborateLink.size();k++)
					{
						Elaborate oneElaborate = rticData.elaborateLink.get(k);
						if(oneElaborate != null)
						{
							oneElaborate.draw(canvas,dtmTile.mScrPos);
						}
					}
					
				}
			}
			
	    }

	    	
	}
	/**
	 * 判断路况，返回相应的颜色
	 * @param dataJam
	 * @return
	 */
	private int switchColor(int dataJam)
	{	
		// Free and any unknown value share one color, and stop gets the same color as the initial
		// default.
		int color = Color.rgb(113, 113, 113);	
		switch (dataJam) {			
		case DTM_JAM_STATUS_free:			
			color = Color.rgb(80, 191, 57);			
			break;
		case DTM_JAM_STATUS_moderate:			
			color = Color.rgb(255, 170, 50);			;			
			break;
		case DTM_JAM_STATUS_jam:			
			color = Color.rgb(200, 0, 0);			
			break;
		case DTM_JAM_STATUS_stop:			
			color = Color.rgb(113, 113, 113);			;			
			break;
			default:			
			color = Color.rgb(80, 191, 57);			;			
			break;
		}
		return color;
	}
	
	
	/**
	 * Reusable write buffer for saveFlashTileMapInfo; it is grown when the index needs more than
	 * 32 KiB, which is more than 2730 tiles at 12 bytes each.
	 */
	private byte[]						mTmpBytes = new byte[1024*32];
	

	/**
	 * Moves tileMapID to the front of the recency list, shifting the entries before it down one
	 * place; e.g. marking C in [A,B,C] gives [C,A,B]. An ID not yet listed is inserted at the
	 * front.
	 */
	private void markMemroyCache(CNMKMapCoreEngine.TileMapID tileMapID)
	{
    	// 如果已存在
    	int i;
    	for( i = 0; i<mTileMapMemorySortIDs.size(); i++ )
    	{
    		if( mTileMapMemorySortIDs.get(i) .equals(tileMapID) )
    		{
    			//循环后移，把第一个置为当前tile
    			for (int j = i-1; j >=0; j--) 
    			{
    				mTileMapMemorySortIDs.set(j+1,mTileMapMemorySortIDs.get(j));
				}
    			//因为循环时已经把第一个位置后移了1位，所以，可以直接给索引置0
        		mTileMapMemorySortIDs.set(0,tileMapID);
        		break;
    		}
    	}
    	
    	
    	// i reaches the size only when the loop ended without a match.
    	if( i == mTileMapMemorySortIDs.size() )
    	{
    		mTileMapMemorySortIDs.add(0, tileMapID);
    	}
    
	}

	/**
	 * Same move-to-front as markMemroyCache, applied to the disk cache order; it does not check
	 * FLASH_SAVE_DTM_TILE_COUNT, which addTileMapToFlash enforces.
	 */
	private void markFlashCache(CNMKMapCoreEngine.TileMapID tileMapID)
	{
    	// 如果已存在
		int i;
    	for(i = 0; i<mTileMapFlashCache.size(); i++ )
    	{
    		if( mTileMapFlashCache.get(i).equals(tileMapID) )
    		{
    			for (int j = i-1; j >=0; j--)
				{

					CNMKMapCoreEngine.TileMapID tmpId = mTileMapFlashCache.get(j);
		    		mTileMapFlashCache.set(j+1,tmpId );
				}
        		mTileMapFlashCache.set(0,tileMapID );
        		break;
    			
    		}
    	}
    	
    	
    	if( i == mTileMapFlashCache.size() )
    	{
    		mTileMapFlashCache.add(0, tileMapID);
    	}
    
    	
	}
	
	
	/**
	 * Every ID found in the memory cache gets its tile copied into curTileMaps and is marked
	 * recent in both lists. Replacing the values of existing keys does not change the key set, so
	 * putting while iterating keySet is allowed.
	 */
	private void loadMemoryCache( Map<CNMKMapCoreEngine.TileMapID, DtmTile >  curTileMaps )
	{
		for(Object item:curTileMaps.keySet())
		{
			CNMKMapCoreEngine.TileMapID mapID = (CNMKMapCoreEngine.TileMapID)item;
			DtmTile memoryTile = mTileMapMemroyCache.get(mapID);
			if (memoryTile!=null)
			{
				curTileMaps.put(mapID, memoryTile);
				markMemroyCache(mapID);					
				markFlashCache(mapID);
			}

		}
	}
	
	
	/**
	 * 从输入流解析dtm图块数据
	 * @param tileID
	 * @param inputStream
	 * @return 如果解析正常，则返回解析好的dtm，如果错误，则返回null
	 */
	private DtmTile buildDtmTile(CNMKMapCoreEngine.TileMapID tileID,InputStream inputStream){
		DtmTile tileMap = null;
		ObjectInputStream objIn = null; 
		try 
		{
			// Reads through ObjectInputStream, so the bytes have to begin with the Java
			// serialization stream header and carry their primitives the way ObjectOutputStream
			// writes them.
			objIn = new ObjectInputStream(inputStream);
			tileMap = new DtmTile();
			
			short		nVerLen = (short) objIn.readShort();				//版本信息长度
    		if( nVerLen > 0 )
    		{
    			byte[] verInfos = new byte[nVerLen];
    			objIn.readFully(verInfos, 0, nVerLen);
    			String id = new String(verInfos);
    			tileMap.setMapVersion(id);
    		}
    		

			int nLevelCount = (int) objIn.readShort();					//读取数据的层个数
			for(int level = 0; level <nLevelCount; level++)
			{
				// The level value is read only to advance the stream.
				objIn.readShort();					//读取数据的层级别，对应tile中的级别
				int nTileArrayCount = objIn.readInt();				//读取此层级别中tile的个数
				for( int j = 0; j<nTileArrayCount; j++ )
				{
					int		nMapIDLen = objIn.readShort( );				//读取图ID的大小
    				// A zero or negative length skips the id bytes and leaves id and tileID unset.
    				if( nMapIDLen > 0 )
    				{
                       byte[] b = new byte[nMapIDLen];
                       objIn.readFully(b, 0, nMapIDLen);
                       String id = new String(b);
                       tileMap.setID(id);
                       tileMap.setTileID(tileID);

			    
    				}
/////////////////////////////////////   DTM    //////////////////////////////////////////////////////
					tileMap.meshCnt = (int) objIn.readShort();				//读取此图ID所在tile里所有mesh的个数
					// A negative count makes this allocation throw NegativeArraySizeException,
					// which makes the method return null below.
					tileMap.meshData = new DtmMesh[tileMap.meshCnt];
					
					for( int h = 0; h<tileMap.meshCnt; h++ )
					{
						DtmMesh dtmMesh = new DtmMesh();		
						dtmMesh.meshID = (int) objIn.readInt();			//读取tile的mesh信息
						int rticCount = objIn.readShort();
						dtmMesh.rticCnt = rticCount;					//读取mesh中rtic的个数
						dtmMesh.rticData = new DtmRtic[rticCount];
						
						for( int k = 0; k<rticCount; k++ )
						{
							DtmRtic dtmRtic = new DtmRtic();
							dtmRtic.rticId = objIn.readInt();			//读取rtic的ID
							int nPointCount = (int) objIn.readShort();		//读取rtic的顶点个数
							dtmRtic.pointCnt = nPointCount;
							dtmRtic.points = new DtmPoint[nPointCount];
							if( nPointCount > 0 )
							{
								for( int z = 0; z<nPointCount; z++ )
								{
									// The mode at parse time decides the vertex layout, so the
									// file has to match DTMJamState when it is read.
									int dataType = this.DTMJamState;
									if (dataType == COMMON)
									{
										int x = objIn.readShort();				//读取顶点坐标
										int y = objIn.readShort();
										dtmRtic.points[z] = new DtmPoint(x,y);
									}
										
									else
									{
										short num= objIn.readShort();				//读取顶点坐标
										int x = (int) num;
										short num1 = objIn.readShort() ;
										int y = (int) num1;
	
										short dis =  objIn.readShort();			//读取顶点距离
										
										// The distance is read as an unsigned 16-bit value, so raw
										// 0xFFFF gives 65535, and it is then multiplied by 0.3;
										// e.g. raw 1000 gives 300.0.
										int item = this.shortToint(dis);
										
										dtmRtic.points[z] = new DtmPoint(x,y,item * 0.3);
									}
								

									
								}
							}
							dtmMesh.rticData[k]= dtmRtic;
						}
						tileMap.meshData[h] = dtmMesh;
					}

				}
			}
		}
		catch(NegativeArraySizeException e){
			// Unlike the IOException path, this one logs nothing.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			// Closing the object stream also closes the caller's input stream.
			if(objIn!=null){
				try {
					objIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// On success the tile is returned even if the stream held no tile records, in which case
		// meshCnt is 0.
		return tileMap;
	}
	
	
	private void loadFlashCache(Map<CNMKMapCoreEngine.TileMapID, DtmTile> curTileMaps) 
	{
		for(Object item:curTileMaps.keySet())
		{
			CNMKMapCoreEngine.TileMapID mapID = (CNMKMapCoreEngine.TileMapID)item;
			DtmTile tileMap = curTileMaps.get(mapID);
			// Only IDs still null after loadMemoryCache are read from disk; missing files stay
			// null, which iterIsCurTileMapHasCache reports as not cached.
			if (tileMap == null)
			{
				String filePath = String.format("%s/%s/",mStrAppDataDir,iterGetFlashTileMapPath());
				String name = convertTileMapIDToFileName(mapID);
				filePath += name;
				File hfile = new File(filePath);		

				if (!hfile.exists()) 
				{
					// 不存在
					continue;
				}

				try {
					FileInputStream inputStream = new FileInputStream(filePath);


					// Parsed tiles go into the memory cache here but not into curTileMaps; the
					// second loadMemoryCache call in requestDtm copies them over.
					DtmTile newTile=buildDtmTile(mapID, inputStream);
					inputStream.close();
					
					//memorytile满，取出最后一个，
					if (newTile!=null)
					{
						
						//把数据放到缓存中
						if( mTileMapMemroyCache.size() >= MAX_DTM_MAP_COUNT )
						{
							// Evicts the tail of the recency list when the cache is full; the
							// freshly read tile then goes to the front.
							int index = mTileMapMemorySortIDs.size() - 1;
							if( index >= 0 )
							{
								CNMKMapCoreEngine.TileMapID removeMapID = mTileMapMemorySortIDs.get(index);
								mTileMapMemroyCache.remove(removeMapID);
								mTileMapMemorySortIDs.remove(index);
							}
						}

						//add
						mTileMapMemroyCache.put(mapID, newTile);
						// Added to the front directly, without markMemroyCache's duplicate check,
						// because loadMemoryCache has just failed to find this ID in memory.
						mTileMapMemorySortIDs.add(0, mapID);
						markFlashCache(mapID);
					}
				
					
				}catch (Exception e) {
					// Any read or parse failure is logged, and that tile stays null.
					e.printStackTrace();
				} 			


			}
		

		}		
		
	}
	/**
	 * Registers the tile's file in the disk cache order and does nothing if the file is absent.
	 */
	private void addTileMapToFlash(CNMKMapCoreEngine.TileMapID tileID) {
		String tmpFilePath = String.format("%s/%s/",mStrAppDataDir,iterGetFlashTileMapPath());
		String name = convertTileMapIDToFileName(tileID);
		tmpFilePath += name;
		File hFile = new File(tmpFilePath);
		if( !hFile.exists() )
		{
			// 不存在
			return;
		}
		
		
		// At the cap, the oldest ID (the tail) is removed and its file deleted before the new ID
		// goes to the front; e.g. with 1024 IDs listed, the 1024th is removed.
		if( mTileMapFlashCache.size() >= FLASH_SAVE_DTM_TILE_COUNT )
		{
			// 满了
			int index = mTileMapFlashCache.size() - 1;
			CNMKMapCoreEngine.TileMapID removeID = mTileMapFlashCache.get(index);
			mTileMapFlashCache.remove(index);

			// 删除文件
			String filePath = String.format("%s/%s/",mStrAppDataDir,iterGetFlashTileMapPath());
			filePath += convertTileMapIDToFileName(removeID);
			hFile = new File(filePath);
			hFile.delete();
		}

		
		// 把数据放到缓存中
		markFlashCache(tileID);
	}
	
	
	/**
	 * Evicts the least recent tile at the cap, then stores the tile and moves its ID to the front;
	 * storing an ID that is already cached replaces its tile and keeps a single list entry.
	 */
	private void addTileMapToMemory( CNMKMapCoreEngine.TileMapID tileID, DtmTile tileMap )
	{
		if( mTileMapMemroyCache.size() >= MAX_DTM_MAP_COUNT )
		{
			int index = mTileMapMemorySortIDs.size() - 1;
			CNMKMapCoreEngine.TileMapID removeID = mTileMapMemorySortIDs.get(index);
			mTileMapMemorySortIDs.remove(index);
			
			// 从内存缓存中删除
			mTileMapMemroyCache.remove( removeID );
		}
		
		
		// 把数据放到缓存中
		mTileMapMemroyCache.put( tileID, tileMap );
		markMemroyCache( tileID );
	}


	private void loadFlashTileMapInfo( byte[] tmpBuf, int size )
	{
		// Rebuilds the disk cache order from the 12-byte records that saveFlashTileMapInfo writes;
		// a trailing partial record is ignored, e.g. size 30 reads 2 records.
		mTileMapFlashCache.clear();
		
		int item_size = 4*3;
		for(int i = 0, nLen=0, size1 = size/item_size*item_size; i<size1; )
		{
			CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
			
			
			tileID.mScaleNo = CNMKCommon.byteToint(tmpBuf[nLen], tmpBuf[nLen+1], tmpBuf[nLen+2], tmpBuf[nLen+3]);	i+=4;
			nLen+=4;
			tileID.mX = CNMKCommon.byteToint(tmpBuf[nLen], tmpBuf[nLen+1], tmpBuf[nLen+2], tmpBuf[nLen+3]);	i+=4;
			nLen+=4;
			tileID.mY = CNMKCommon.byteToint(tmpBuf[nLen], tmpBuf[nLen+1], tmpBuf[nLen+2], tmpBuf[nLen+3]);	i+=4;
			nLen+=4;
			// Each record is inserted at index 0, so the list comes out in the reverse of the
			// file's order.
			mTileMapFlashCache.add( 0, tileID );
		}
	}
	
	
	/**
	 * First drops listed IDs whose file name is absent from fileNames. Then it appends IDs for
	 * .dtm files on disk that are not yet listed, deleting such files once the list is at its cap.
	 */
	private void filterFlashCache( String[] fileNames )
	{
		// 去掉列表中没有文件的缓存数据，以防止出现由于非正常清除缓存文件造成的数据异常。
    	for(int i = 0, size = mTileMapFlashCache.size(); i<size; i++ )
    	{
    		String value = convertTileMapIDToFileName( mTileMapFlashCache.get(i) );
    		
    		int j = 0;
    		// 验证此缓存数据是否有缓存文件
    		for(; j<fileNames.length; j++ )
    		{
    			if( fileNames[j].equals(value) )
    			{
    				break;
    			}
    		}	
    		
    		if( j == fileNames.length )
    		{
    			// 此缓存没有有对应的切图缓存，删除掉此缓存信息。
    			mTileMapFlashCache.remove(i);
    			// Stepping i and size back keeps the scan on the entry that moved into slot i
    			// after the removal.
    			--i;
    			--size;
    		}
    	}
    	
    	
    	int FILE_COUNT = 0;
    	FILE_COUNT = fileNames.length;
    	// cur_count limits the duplicate check to IDs kept by the first pass, so IDs appended in
    	// this loop are not compared with each other.
    	int cur_count = mTileMapFlashCache.size();
    	///////////////////////////////////////////////////////////////////////////////
    	// 把没有缓存的图添加进缓存中
    	for(int i = 0; i<FILE_COUNT; i++ )
    	{
			// Uses indexOf rather than endsWith, so any name containing .dtm passes this test.
			if( fileNames[i].indexOf(MAP_CACHE_MAP_POSTFIX) != -1 )
			{
				try
				{
					String filePath = String.format("%s/%s/%s",mStrAppDataDir,iterGetFlashTileMapPath(),fileNames[i]);
					File file = new File( filePath );

					if( file.isFile() )
					{
						// 是文件
						CNMKMapCoreEngine.TileMapID tileID = convertFileNameToTileMapID( fileNames[i] );
						int j = 0;
						for(; j<cur_count; j++ )
						{
							if( tileID.equals(mTileMapFlashCache.get(j)) )
							{
								break;
							}
						}

						if( j == cur_count )
						{
							if( mTileMapFlashCache.size() < FLASH_SAVE_DTM_TILE_COUNT ) 
							{
								mTileMapFlashCache.add( mTileMapFlashCache.size(), tileID );
							}
							else
							{
								file.delete();
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
    	 }
	}

	
	/**
	 * Writes each ID as three ints (scale, x, y) in 12 bytes, most recent first, using
	 * CNMKCommon.intTobyte.
	 */
	private void saveFlashTileMapInfo()
	{
		int size = mTileMapFlashCache.size()*4*3;
        if( size > mTmpBytes.length )
        {
            mTmpBytes = new byte[size];
        }
        
        byte[] tmpBuf = mTmpBytes;
		String filePath = String.format("%s/%s/%s",mStrAppDataDir,iterGetFlashTileMapPath(),MAP_CACHE_ACC_INFO_FILE_NAME);
		
		try 
		{
			File hFile = new File(filePath);
			// The file is written when it does not exist or is a regular file; if the path names a
			// directory, nothing is written.
			if( !hFile.exists() || hFile.isFile() )
			{
				// createNewFile does nothing on an existing file, and the FileOutputStream
				// truncates it in any case.
				hFile.createNewFile();
				FileOutputStream outputStream = new FileOutputStream(filePath);
				for(int i = 0; i<size; i+=12 )
				{
					CNMKMapCoreEngine.TileMapID tileID = (CNMKMapCoreEngine.TileMapID) mTileMapFlashCache.get(i/12);

					CNMKCommon.intTobyte( tileID.mScaleNo, tmpBuf, i );
					CNMKCommon.intTobyte( tileID.mX, tmpBuf, i + 4 );
					CNMKCommon.intTobyte( tileID.mY, tmpBuf, i + 8 );
				}
			
				outputStream.write(tmpBuf, 0, size);
				outputStream.close();
			}
		} 
		catch (Exception e) 
		{
			// Failures, including a missing cache folder, are only logged.
			e.printStackTrace();
		}
		
	}
	
	




	/**
	 * 
	 * 获取需要请求的图块的信息
	 * 
	 * 逻辑	
	 * 		用于获得需要请求dtm的图块
	 * 		
	 * 
	 * @param lb
	 * @param rt
	 * @param scale
	 * @param screenW
	 * @param screenH
	 * @param center_x
	 * @param center_y
	 * @param centerPos
	 * @param curTileMaps
	 * @return
	 */
	private DtmHeadJam calcRequestTile(GeoPoint lb,GeoPoint rt,int scale, int screenW, int screenH, int center_x, int center_y, GeoPoint centerPos, Map<CNMKMapCoreEngine.TileMapID, DtmTile> curTileMaps )
	{

	
		// Returns null for zoom outside 10 to 17 and then leaves curTileMaps untouched.
		if(!isShowDtm(scale))
		{
			return null;
		}
		
		DtmHeadJam dtmHeadJam = new DtmHeadJam();
		
		//设置当前dtm（级别，边界）
		dtmHeadJam.lb = lb;
		dtmHeadJam.rt = rt;
		dtmHeadJam.level = caleJamLever(scale); 

		
		//根据当前屏幕内的图块计算所在的mesh
		List<Integer> meshList = CNMKMapCoreEngine.getMeshList(lb.getLongitudeD(),
				lb.getLatitudeD(), rt
				.getLongitudeD(), rt.getLatitudeD());


		int i;
		// Each on-screen mesh gets an empty list, so calJamCache can compare mesh sets before any
		// reply arrives.
		for( i = 0; i<meshList.size(); i++ )
		{
			int id =  meshList.get(i);		
			dtmHeadJam.mJamMeshs.put(id, new ArrayList<DtmHeadRcit>());
			
		}
		
		
		
		ArrayList<Point> tileIDs = CNMKMapCoreEngine.getTileList( CNMKMapCoreEngine.convertE62LonLat(centerPos), scale, screenW, screenH, center_x, center_y );
		
		int count = tileIDs.size();
		for( i = 0; i<count; i++ )
		{
			Point tileXY = tileIDs.get(i);
			
			// 计算屏幕内所有切图的类型信息
			CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
			tileID.mScaleNo = scale;
			tileID.mX = (int)tileXY.x;
			tileID.mY = (int)tileXY.y;
			// Each on-screen tile ID is put with null, marking it as not yet loaded; an ID already
			// present has its tile reset to null.
			curTileMaps.put( tileID, null );
		}
		
		return dtmHeadJam;
	
	}
	

    /**
     * 计算路况级别(返回DtmHeadJam中的level)
     * @param scale
     * @return
     */
	private int caleJamLever(int scale)
	{
		// Maps zoom to a request level: below 5 gives -1, 5 to 11 gives 2, 12 and 13 give 3, and
		// anything higher gives 4; e.g. zoom 12 gives 3. Within the shown range of 10 to 17, only
		// 2, 3 and 4 occur.
		int level = 4;
		

		if (scale<5)
		{
			level = -1;
		} 
		else if((scale>=5)&&(scale<=11))
		{
			level = 2;
		}
		else if ((scale==12)||(scale==13))
		{
			level = 3;
		}
		else 
		{
			level = 4;
		}

		return level;		
	}

	
	/**
	 * Sets the data directory once; later calls return 0 without changing it until destory runs.
	 */
	protected int init( String strAppDataDir )		
	{	int nRet = 0;
		if( !m_bIsInited )
		{
			mStrAppDataDir = strAppDataDir;
			m_bIsInited = true;
		}

		return nRet;
	}

	/**
	 * While initialized, saves the disk cache order, swallowing any exception, and then allows
	 * init to run again.
	 */
	protected int destory()
	{
		int nRet = 0;
		
		if( m_bIsInited )
		{

			// save tile map access info
			try
			{
				saveFlashTileMapInfo();
			}
			catch(Exception e)
			{

			}

			m_bIsInited = false;
		}

		return nRet;
	}	


	/**
	 * start and stop both return 0 and change nothing.
	 */
	protected int start()
	{
		return 0;
	}
	protected int stop()
	{
		return 0;
	}
		
	
	
	/**
	 * 
	 * 判断当前缩放级别是否需要显示路况
	 * 
	 * 逻辑	1、如果当前缩放级别不在dtm显示区间内，直接返回false
	 * 		2、当前缩放级别在dtm显示区间内，则返回true
	 * 		
	 * 
	 * @param scale
	 * @return
	 */
	protected 	boolean  isShowDtm(int scale){
		
		// The range is inclusive: zoom 10 and 17 show the overlay, while 9 and 18 do not.
		if ((scale>DTM_MAXZOOM)||(scale<DTM_MINZOOM))
		{
			return false;
		}
		else
		{
			return true;
		}
		
		

	}


	/**
	 * 
	 * 屏幕内图块计算
	 * 
	 * 逻辑	
	 * 		用于显示路况的路况数据，且不用增加缓存
	 * 		
	 * 
	 * @param scale
	 * @param screenW	地图窗口宽度
	 * @param screenH	地图窗口高度
	 * @param center_x	中心点x坐标
	 * @param center_y	中心点y坐标
	 * @param centerPos	中心点经纬度
	 * @return  
	 */
	protected ArrayList<CNMKMapCoreEngine.TileMapID> 			calcRequestTile( int scale, int screenW, int screenH, int center_x, int center_y, GeoPoint centerPos )
	{
		if(!isShowDtm(scale))
		{
			return null;
		}
		
		// Gives the same tile list as the private overload, but as a fresh list that touches
		// neither curTileMaps nor the caches.
		ArrayList<CNMKMapCoreEngine.TileMapID> listTileMapIds  = new ArrayList<CNMKMapCoreEngine.TileMapID>();
		ArrayList<Point> tileIDs = CNMKMapCoreEngine.getTileList( CNMKMapCoreEngine.convertE62LonLat(centerPos), scale, screenW, screenH, center_x, center_y );			
		int i;
		int count = tileIDs.size();
		for( i = 0; i<count; i++ )
		{
			Point tileXY = tileIDs.get(i);
			
			// 计算屏幕内所有切图的类型信息
			CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
			tileID.mScaleNo = scale;
			tileID.mX = (int)tileXY.x;
			tileID.mY = (int)tileXY.y;
			
			listTileMapIds.add( tileID );
		}
		
		return listTileMapIds;
	}	
	

	
	
	
	/**
	 * 
	 * 路况请求
	 * 
	 * 逻辑	1、切片数据获取
	 * 		2、绑定路况数据
	 * 		3、判断路况数据是否更新
	 * 		
	 * 
	 * @param tlDegree		
	 * @param brDegree
	 * @param scale
	 * @param screenW
	 * @param screenH
	 * @param center_x
	 * @param center_y
	 * @param centerPos
	 * @param curTileMaps
	 */
	DtmHeadJam requestDtm(GeoPoint tlDegree,GeoPoint brDegree, int scale, int screenW, int screenH, int center_x, int center_y, GeoPoint centerPos, Map<CNMKMapCoreEngine.TileMapID, DtmTile> curTileMaps )
	{
		// Builds bottom-left from the bottom-right latitude and top-left longitude, and top-right
		// from the other two values.
		if((brDegree==null)||(tlDegree==null))
		{
			return null;
		}
		//左下
		GeoPoint lb = new GeoPoint(brDegree.getLatitudeD(),tlDegree.getLongitudeD());
		//右上
		GeoPoint rt = new GeoPoint(tlDegree.getLatitudeD(),brDegree.getLongitudeD());
		
		//1、设置请求内容
		
		DtmHeadJam newDtmHeadJam = calcRequestTile(lb,rt,scale, screenW, screenH, center_x, center_y, centerPos, curTileMaps );

		
		// Null here means the zoom is outside the shown range, and nothing is loaded.
		if(newDtmHeadJam ==null)
		{
			return null;
		}
		
		//2、优先使用内存缓存
		loadMemoryCache( curTileMaps );
		

		// 使用flash缓存，需要考虑flash缓存需要频繁清理所要导致的性能问题
		loadFlashCache( curTileMaps );
		

		//3、把数据保存到对应的结构，并构建路况数据
		loadMemoryCache( curTileMaps );
		
		// Colors the loaded tiles from the current dtmJamHead, not from newDtmHeadJam, whose mesh
		// lists are still empty.
		bindJamAll( curTileMaps );
		
		//创建当前（返回请求）时间,检查是否需要更新
		newDtmHeadJam.timeStamp = getNewJamTime();
		// Returns the new header only when calJamCache finds that it differs from dtmJamHead, and
		// null otherwise.
		return calJamCache(newDtmHeadJam);
	}
	
	
	
	/**
	 * 
	 * 判断路况数据缓存是否需要更新，如果不能更新，返回null
	 * 
	 * 逻辑	1、若更新时间不一致，更新
	 * 		2、mesh与之前不一致，更新
	 * 		3、mesh一致，但当前级别大于之前的级别，更新
	 * 		
	 * 
	 * @param newDtmHeadJam
	 * @return
	 */
	private DtmHeadJam calJamCache( DtmHeadJam newDtmHeadJam)
	{
		// c counts meshes present in both headers, but only when the timestamps match ignoring
		// case. E.g. with the same stamp and both meshes {1,2} known, a new level 3 against an old
		// 4 returns null, while 4 against 3 returns the header.
		int c = 0;
		if (dtmJamHead!=null)
		{
			for (int id :newDtmHeadJam.mJamMeshs.keySet())
			{
				if (dtmJamHead.mJamMeshs.get(id)!=null)
				{
					if (newDtmHeadJam.timeStamp.equalsIgnoreCase(dtmJamHead.timeStamp))
					{
						c++;						
					}
				}
			}
			if ((c ==newDtmHeadJam.mJamMeshs.size())&&(newDtmHeadJam.level<=dtmJamHead.level))
			{
				return null;
			}
		}
		return newDtmHeadJam;
	}
	
	
	/**
	 * 
	 * 请求流量的更新信息，计算更新时间
	 * 
	 * 逻辑	判断是否成功返回字符
	 * 		解析更新时间，返回String格式
	 * 		
	 * 		 
	 * 
	 * @return
	 */
	private String getNewJamTime()
	{
		// Returns an empty string when every attempt fails or an exception is thrown.
		String result = "";
		
		String url = TRAFFIC_JAMINFO_URL;
		String params = "services?timestamp=1";
		//发送请求
		CNMKHttpSession httpSession = new CNMKHttpSession();
		try 
		{			
			boolean is_ret = false;
			int tryCount = 0;
			// Makes up to four attempts: tryCount reaches 4 on the fourth failure and breaks, and
			// a success ends the loop first.
			while(!is_ret) {				
				//http请求
				is_ret = httpSession.sendRequestRTICJam(url, params , 0);				
				if (++tryCount > 3) {
					break;					
				}
			}	
			
			//判断返回结果
			if(is_ret) {
				result = httpSession.getResultRTICJam();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		
		return result;
	}
	
		
	
	/**
	 * 
	 * 把路况获取结果放进去
	 * 
	 * 逻辑	1、格式化json，指放到对应变量中
	 * 		2、路况通堵情况转化
	 * 		
	 * 
	 * @param dtmhead	路况头信息
	 * @param result	服务器返回的路况数据
	 * @param date
	 */	
	int updateDtm(DtmHeadJam dtmhead, String result,String date)
	{
		// Returns 0 on every path, whether or not the reply was applied.
		int retVal = 0;

		if ((result==null)||(result.equals("")))
		{
			return retVal;
		}
		
		
		try {
			
			
			// The tick and the listener run before parsing, so they fire even when the JSON then
			// fails to parse.
			dtmhead.mPreDtmUpdateTick = SystemClock.uptimeMillis();
			if(CNMKMapView.getTrafficUpdateListener() != null){
				Time t = new Time();
				t.setToNow();
				int hour = t.hour;
				int minute = t.minute;
				int second = t.second;
				CNMKMapView.getTrafficUpdateListener().onUpdate(hour,minute,second);
			}
			// parserJamJSON makes dtmhead the new dtmJamHead, and bindJamAll then recolors the
			// tiles in mCurTileMaps.
			parserJamJSON(result,dtmhead);
			bindJamAll(mCurTileMaps);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	
	/**
	 * 
	 * 格式化服务器返回的数据
	 * 
	 * 表现	
	 * 逻辑	采用fastjson格式化
	 * 		key
	 * 		element
	 * 		mesh
	 * 		rtics
	 * 		timeStamp
	 * 		
	 * 
	 * json文件格式
	{"key":"todo key",  
					"element": [{  
                        "mesh": "1",  
                        "rtics": [{"id":"1","deg":"1",  
                                     "subInf":[{"sLen":"0","dLen":"0","subDeg":"0"}]  
                        },{"id":"2","deg":"2",  
                        	  "subInf":[{"sLen":"0","dLen":"0","subDeg":"0"},{"sLen":"0","dLen":"0","subDeg":"0"}]
                        }]
					}],  
					"timeStamp":"yyyy-MM-dd HH:mm:ss"  
	}
	 * @param result
	 * @param dtmHeadJam
	 * @throws Exception
	 */
	public void parserJamJSON(String result,DtmHeadJam dtmHeadJam) throws Exception 
	{

		// A reply with a missing or empty timeStamp leaves dtmHeadJam's meshes unchanged, yet
		// dtmHeadJam still becomes dtmJamHead at the end.
		JSONObject busInfo = JSON.parseObject(result);
		
		//解析码
		busInfo.getString("key");		
		
		//解析mesh
		JSONArray meshs = busInfo.getJSONArray("element");
		//解析更新时间
		String time = busInfo.getString("timeStamp");
		if ((time == null) || (time.equals("")))
		{
			
		}
		else  
		{
			dtmHeadJam.timeStamp = time;		

            //吧每个mesh内的信息抽离出来
			for( int meshIdx = 0; meshIdx < meshs.size(); meshIdx++ )
			{
				// mesh, id, deg and the subInf fields arrive as strings and go through
				// Integer.parseInt; a missing field or a non-number throws out of this method
				// before dtmJamHead is replaced.
				int mMeshId = Integer.parseInt(meshs.getJSONObject(meshIdx).getString("mesh"));
				
				//显示当前mesh内，所有图块内的拥堵情况
            	List<DtmHeadRcit> headRcits = new ArrayList<DtmHeadRcit>();
            	
               	JSONArray rtics = meshs.getJSONObject(meshIdx).getJSONArray("rtics");
               	
               	//使用对应关系保存到当前类型中,如果需要使用子结构，重新定义
               	for (int rticIdx = 0; rticIdx < rtics.size(); rticIdx++)
				{
               		DtmHeadRcit dtmHeadRcit = new DtmHeadRcit();
               		dtmHeadRcit.jamInfo = Integer.parseInt(rtics.getJSONObject(rticIdx).getString("deg"));
               		dtmHeadRcit.rticId = Integer.parseInt(rtics.getJSONObject(rticIdx).getString("id"));
               		if (DTMJamState == ELABORATE)
					{
                   		JSONArray subInfs = rtics.getJSONObject(rticIdx).getJSONArray("subInf");
	               		if ((subInfs!=null)&&(subInfs.size()>0))
						{
	               			dtmHeadRcit.elaborate = new DtmHeadElaborate[subInfs.size()];
							for (int subIdx = 0; subIdx<subInfs.size()	;subIdx++)
							{
								DtmHeadElaborate	dtmHeadElaborate = new DtmHeadElaborate();
                				dtmHeadElaborate.sLen = Integer.parseInt(subInfs.getJSONObject(subIdx).getString("sLen"));
                				dtmHeadElaborate.dLen =Integer.parseInt( subInfs.getJSONObject(subIdx).getString("dLen"));
                				// Entries with dLen of 0 or less stay null in the array, and
                				// bindElaborate skips them.
                				if (dtmHeadElaborate.dLen>0)
								{
	                				dtmHeadElaborate.deg =Integer.parseInt( subInfs.getJSONObject(subIdx).getString("subDeg"));
	                				dtmHeadRcit.elaborate[subIdx] = dtmHeadElaborate;

								}
							}
							
						}
               		
					}
               		headRcits.add(dtmHeadRcit);    
               		
				}
				
				//把获得的连接信息放进去
				dtmHeadJam.mJamMeshs.put(mMeshId, headRcits);
			}
		}
		
		
		this.dtmJamHead = dtmHeadJam;


	}	
	
	
	/**
	 * Returns 2 without storing anything when the ID is already in the disk cache order. Otherwise
	 * it caches the tile in memory, registers its file, makes it the current tile if the ID is on
	 * screen, and returns 0.
	 */
	protected int updateMapTile(CNMKMapCoreEngine.TileMapID tileID, DtmTile srcTileMap )
	{
		// 判断数据是否有效
		int i;
		for(i = 0; i<mTileMapFlashCache.size(); i++ )
		{
			if( tileID.equals(mTileMapFlashCache.get(i)) )
			{
				break;
			}
		}

		if( i != mTileMapFlashCache.size() )
		{
			return 2;
		}

		
		
		addTileMapToMemory( tileID, srcTileMap );
		addTileMapToFlash( tileID );
		
		
		// The containsKey check keeps off-screen tiles out of mCurTileMaps.
		if( mCurTileMaps.containsKey( tileID ) )
		{
			mCurTileMaps.put( tileID, srcTileMap );
		}

		return 0;
	}	
	
	/**
	 * 
	 * 计算当前屏内dtm图块在屏幕上的绘制位置
	 * 
	 */
	protected void calcTileMapPos( )
	{


		
		// Uses the map engine's current center, scale and center pixel, so positions are valid
		// only for the view at the time of this call.
		CNMKMapCoreEngine mapCoreEngine = mMapview.mMgr.getMapMgr().mMapEngine;
		Point tileXY = new Point(0,0);
		DtmTile dtmTile = null;
		
		for(CNMKMapCoreEngine.TileMapID tileID:mCurTileMaps.keySet())
		{

			// 计算tile图块绘制位置
			if(tileID != null)
			{
				dtmTile = (DtmTile) mCurTileMaps.get(tileID);
				tileXY.x =tileID.mX;
				tileXY.y = tileID.mY;
				
				// No position is computed for tiles that are not loaded yet.
				if (dtmTile != null) {
					
					dtmTile.mScrPos = CNMKMapCoreEngine.getTileDrawPosInScreen(CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), tileXY, mapCoreEngine.mScale, mapCoreEngine.mCenter_x, mapCoreEngine.mCenter_y);		
																
				}
			}
		}
				
		
	}	
	

	
	
	
	
	/**
	 * Writes bufLen bytes of buf to the mode's cache file, creating the folder if needed, then
	 * reparses that file into a tile bound to the current jam data. Returns null when writing or
	 * parsing fails; the file stays on disk either way.
	 */
	protected DtmTile saveMapTile(CNMKMapCoreEngine.TileMapID tileID, byte[] buf, int bufLen)
	{
		InputStream inputStream = null;
		try
		{
			
			// 把数据保存到缓存文件
			String filePath = String.format("%s/%s/",mStrAppDataDir,iterGetFlashTileMapPath());
			String name = convertTileMapIDToFileName(tileID);
			filePath += name;
			File hFile = new File(filePath);
			File hPath = new File(mStrAppDataDir+"/"+iterGetFlashTileMapPath());
			if (!hPath.exists()) {
				// mkdir creates only the last folder, so mStrAppDataDir itself has to exist
				// already.
				hPath.mkdir();
			}		
			
			if (!hFile.exists()) {
				hFile.createNewFile();				
			}	
			FileOutputStream fos = new FileOutputStream(hFile);
			try
			{
				fos.write(buf, 0, bufLen);
			}
			catch(IOException e)
			{
				// Closes the stream before rethrowing, so a failed write still releases the file.
				fos.close();
				throw e;
			}
			
			
			if(fos!=null)
			{
				fos.close();
			}
		} 
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		

		
		try {
			
			
			String filePath = String.format("%s/%s/",mStrAppDataDir,iterGetFlashTileMapPath());
			String name = convertTileMapIDToFileName(tileID);
			filePath += name;
			File hFile = new File(filePath);
			
			inputStream = new FileInputStream(hFile);
			DtmTile dtmTile = buildDtmTile(tileID,inputStream);
			
			if (dtmTile!=null)
			{
				bindJam(dtmTile);
				return dtmTile;
			}		
			
		} 
		catch(FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			if(inputStream != null)
			{
				try 
				{
					inputStream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		
		return null;
	}
	
	

	
	/**
	 * Returns 0 when positioned on a first ID and 1 when mCurTileMaps is empty; Next follows the
	 * same convention. The iterator runs over the live key set, so adding or removing keys between
	 * calls makes Next throw ConcurrentModificationException.
	 */
	protected int iterQueryTileMapBegin()
	{
		int nRet = 1;
		
		Set<CNMKMapCoreEngine.TileMapID> setMapKey = mCurTileMaps.keySet();
		if( setMapKey != null )
		{
			mIterCurMapTile = setMapKey.iterator();			
			if (mIterCurMapTile.hasNext()) 
			{				
				mIterCurMapID = (CNMKMapCoreEngine.TileMapID) mIterCurMapTile.next();
				nRet = mIterCurMapID == null ? 1 : 0;
			}
		}
		
		return nRet;
	}
	
	protected int iterQueryTileMapNext()
	{
		int nRet = 1;
		
		// Once the keys are exhausted it returns 1 and leaves mIterCurMapID on the last ID.
		if (mIterCurMapTile.hasNext()) 
		{
			mIterCurMapID = (CNMKMapCoreEngine.TileMapID) mIterCurMapTile.next();
			nRet = mIterCurMapID == null ? 1 : 0;
		}
		
		return nRet;
	}

	protected CNMKMapCoreEngine.TileMapID iterGetCurQueryTileMapID()
	{
			return mIterCurMapID;
	}

	
	/**
	 * True only when the current ID has a loaded tile; IDs placed by calcRequestTile stay null
	 * until they are cached.
	 */
	protected boolean iterIsCurTileMapHasCache()
	{
		DtmTile tileMap = (DtmTile) mCurTileMaps.get(mIterCurMapID);
		return (tileMap != null);
	}


	String iterGetCurQueryTileMapURL()
	{
		String DTMURL ="";
		if (DTMJamState == ELABORATE)
		{
			DTMURL = this.TRAFFIC_DTM_ELABORATE_API_URL;
		}
		else
		{
			DTMURL  = this.TRAFFIC_DTM_API_URL;
		}
		return DTMURL;
	}
	
	
	String iterGetFlashTileMapPath()
	{
		String path = "";
		if (DTMJamState == ELABORATE)
		{
			path =MAP_CACHE_DIR_ELABORATE_NAME;
		}
		else
		{
			path =MAP_CACHE_DIR_NAME;
		}
		return path;
	}
	
	/**
	 * Returns the raw mode byte: 0 for elaborate and 1 for common.
	 */
	public byte getDTMJamElaborat()
	{
		return DTMJamState;
	}
	
	/**
	 * Returns null both for an unknown ID and for one that is not loaded yet.
	 */
	protected DtmTile getCurrentDtmTileById(CNMKMapCoreEngine.TileMapID mapId)
	{
		DtmTile dtmTile = mCurTileMaps.get(mapId);
		return dtmTile;
	}
	
	/**
	 * Returns the short's 16 bits as an unsigned value built from its two low bytes; e.g. -2
	 * (0xFFFE) gives 65534, while 300 stays 300.
	 */
	private int shortToint(short number){
    	byte[] b = new byte[2];
    	int temp = number;    	
    	for(int i=0;i<b.length;i++){    		
    		b[i] = new Integer(temp&0xff).byteValue();			
    		temp = temp>>8;
    	}
    	int nData = 0;
    	nData |= b[1]<<8& 0xFF00;
    	nData |=b[0] &0xFF;
    	return nData;
    }

	
}
