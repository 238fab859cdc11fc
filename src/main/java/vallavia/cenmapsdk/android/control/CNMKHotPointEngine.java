/*
 * Keeps hot-point overlay tiles for the map in three layers. The first is the set of tiles the
 * current view needs. The second is an in-memory bitmap cache capped at MAX_TILE_MAP_COUNT, with a
 * most-recent-first ID list. The third is a disk cache of PNG files capped at
 * FLASH_SAVE_MAP_TILE_COUNT, whose recency order is saved to an index file. init loads that index,
 * reconciles it with the directory, and starts an hourly timer that clears everything.
 * requestLocMap rebuilds the needed tile set and fills it from memory first, then from disk.
 * saveMapTile turns raw tile bytes into a fixed-size bitmap, updateMapTile registers a bitmap in
 * both caches, and destory writes the index back. Many steps are skipped while SERVICE_URL_TIME is
 * true and SERVICE_TIME is still empty.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CNMKHotPointEngine {
	static final int			MAX_SCALE_NO			= 17;
	/**
	 * calcRequestTile requests no tiles below this scale, so below it the needed set stays empty.
	 */
	static final int			MIN_SCALE_NO			= 10;
	CNMKMapView	                mMapview;
	//热点接口地址
    public static boolean       SAVEHOTPOINTFLAG     	= false;
    /**
     * Prefix onto which getTileMapURL appends the level and tile query; it is set through
     * setHotPointAPI.
     */
    public static String        HOTPOINT_API_URL		= "";
	static String 				SERVICE_CODE			= "";
	/**
	 * SERVICE_CODE_ID and SERVICE_TIME become two path segments of the tile URL when
	 * SERVICE_URL_TIME is true.
	 */
	static String 				SERVICE_CODE_ID			= "";
	static String				SERVICE_TIME			= "";
	/**
	 * When true and SERVICE_TIME is empty, the guarded steps below skip cache insertion, index
	 * loading and recency updates.
	 */
	static boolean				SERVICE_URL_TIME		= false;
    /**
     * Memory cap scales with metricsMultiple; for example, a multiple of 1.5 gives 36 bitmaps.
     */
    private static int          MAX_TILE_MAP_COUNT     	= (int) (24 * CNMKAPImgr.metricsMultiple);
	private static final String MAP_CACHE_MAP_POSTFIX 	= ".png";//数据类型
	private static final String MAP_CACHE_DIR_NAME 		= "hotdatacache";//文件夹名字
    private static final String MAP_CACHE_ACC_INFO_FILE_NAME = "hotdatatileaccess.info";//文件存储名字
	/**
	 * Disk cap; filterFlashCache and addTileMapToFlash delete files beyond this count.
	 */
	private static final int	FLASH_SAVE_MAP_TILE_COUNT	= 512;//磁盘地图大小
	/**
	 * Byte threshold: index data larger than this gets its own array, and smaller data reuses
	 * mTmpBmpBuf; 512 index entries take 6144 bytes.
	 */
	private static final int	CACHE_MAP_TILE_BYTE_SIZE	= 64*1024;//格子缓存大小
	/**
	 * Disk index with the most recently used tile at position 0; eviction takes the last entry.
	 */
	private ArrayList<CNMKMapCoreEngine.TileMapID>	mTileMapFlashCache			= new ArrayList<CNMKMapCoreEngine.TileMapID>(FLASH_SAVE_MAP_TILE_COUNT); // 磁盘缓存
	/**
	 * Recency order for mTileMapMemroyCache, newest at 0; both structures are trimmed together
	 * when the cap is reached.
	 */
	private ArrayList<CNMKMapCoreEngine.TileMapID>	mTileMapMemorySortIDs		= new ArrayList<CNMKMapCoreEngine.TileMapID>(MAX_TILE_MAP_COUNT); // 内存缓存
	private Map<CNMKMapCoreEngine.TileMapID, Bitmap> mTileMapMemroyCache		= new HashMap<CNMKMapCoreEngine.TileMapID, Bitmap>(); // 内存缓存
	/**
	 * Tiles needed by the current view, each with its screen position; requestLocMap rebuilds it
	 * on every call.
	 */
	private Map<CNMKMapCoreEngine.TileMapID, CNMKMapCoreEngine.TileMap>	 mCurTileMaps                 = new HashMap<CNMKMapCoreEngine.TileMapID, CNMKMapCoreEngine.TileMap>(); // 当前需要下载的地图

	private Iterator<CNMKMapCoreEngine.TileMapID>  mIterCurMapTile 	= null;
	/**
	 * Scratch buffer borrowed from the map core engine; its backing array() receives index and
	 * tile file bytes.
	 */
	private ByteBuffer 			mTmpBmpBuf 			= null;
	private String 				mStrAppDataDir 		= null;
    /**
     * Static, so each constructor call replaces the manager seen by every instance and by the
     * timer task.
     */
    private static CNMKManager mMgr;
    private Timer               mTimer              = null;
	/**
	 * Only stores references; init must run before any caching, because it sets mTmpBmpBuf and
	 * mStrAppDataDir, which the cache paths and reads depend on.
	 */
	CNMKHotPointEngine(CNMKMapView mapview,CNMKManager mCNMKManager)// 构造函数
    {
		mMapview 			= mapview;
        mMgr                = mCNMKManager;
	}
	static void setHotPointAPI(String apiURL) {
		HOTPOINT_API_URL = apiURL;
	}

    /**
     * Sets up the scratch buffer, service code areas and hourly timer, then the cache directory. A
     * newly created directory has nothing to load; an existing one has its index loaded and then
     * checked against the actual file list.
     */
    int init(String strAppDataDir) // 初始化Engine
    {
		CNMKMapCoreEngine mapCoreEngine = mMgr.getMapMgr().mMapEngine;
        mTmpBmpBuf           = mapCoreEngine.getTmpBuffer();
        getCode = new GetCode();
        // Parses the annotation engine's service code string; a parse failure throws out of init,
        // since nothing here catches it.
        getCode.getcode(CNMKAnnoteCoreEngine.SERVICE_CODE);

        // Cancelling the previous timer keeps repeated init calls from leaving several hourly
        // timers running.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The task runs on the Timer thread and only queues a DtmTitleTime message, so the
        // clearing itself runs through the thread manager; the first run is one hour after init,
        // then hourly.
        mTimer.schedule(new TimerTask() {
            public void run() {
                mMgr.getThreadMgr().sendMsg((ICNMKThreadMsg) (new DtmTitleTime()));
            }
        }, 3600*1000, 3600*1000);
        mStrAppDataDir       	= strAppDataDir;

    	String filePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
    	File dir = new File(filePath);
    	if (!dir.exists())
    	{
    		// mkdir creates only the last path level, so mStrAppDataDir must already exist.
    		dir.mkdir();
    	}
    	else
    	{
    		filePath = String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, MAP_CACHE_ACC_INFO_FILE_NAME);
    		try
    		{
				File file = new File(filePath);
				if (file.exists()) {
					FileInputStream inputStream = new FileInputStream(filePath);
					int size = inputStream.available();
					byte[] tmpBuf ;
		            // The size comes from available(); a larger index gets a fresh array, and
		            // clear() on the shared buffer only resets its position before the read
		            // overwrites its contents.
		            if( size > CACHE_MAP_TILE_BYTE_SIZE  ){
		                tmpBuf    = new byte[inputStream.available()];
		            }
		            else{
		                mTmpBmpBuf.clear();
		                tmpBuf        = mTmpBmpBuf.array();
		            }
		            inputStream.read(tmpBuf, 0, size);
		            inputStream.close();

		        	// Only the first size bytes are parsed, because the shared buffer may hold
		        	// leftover data past them.
		        	loadFlashTileMapInfo(tmpBuf, size);
				}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }

	    	// The listing includes the index file and any subfolders; filterFlashCache skips names
	    	// without ".png" and entries that are not plain files.
	    	String[] fileNames = dir.list();

	    	filterFlashCache(fileNames);
    	}
    	return 0;
	}
    
    int destory() // 关闭EngineS
    {
        // The index must be saved before requestT, because requestT empties mTileMapFlashCache.
        saveFlashTileMapInfo();
        requestT();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        return 0;
    }

    int start()
    {
    	return 0;
    }
    
    int stop()
    {
    	// Releases bitmaps and caches but leaves the hourly timer running; only destory cancels
    	// it.
    	requestT();
        return 0;
    }

    /**
     * loadMemoryCache runs before loadFlashCache because loadFlashCache skips tiles that already
     * received a bitmap. Returns 0 when hot points are off, with the needed set left empty.
     */
    int requestLocMap() // 请求拖动屏幕的地图绘制数据
    {
        mCurTileMaps.clear();
        if (mMgr.getMapMgr().hasHotPoint())
        {
			calcRequestTile();
			loadMemoryCache();
			loadFlashCache();
		}
        
    	return 0;
    }
    
    /**
     * Recycles bitmaps attached to current tiles and all memory-cached bitmaps. Disk files stay in
     * place, but their in-memory index is emptied, so disk hits stop until init reloads the index.
     */
    int requestT() // 释放全部格子缓存
    {
        for (Object key : mCurTileMaps.keySet())
        {
            CNMKMapCoreEngine.TileMap tile = mCurTileMaps.get(key);
            if (tile.mBitmap != null)
            {
                tile.mBitmap.recycle();
                tile.mBitmap = null;
            }
        }
        mCurTileMaps.clear();
        mIterCurMapTile = null;
        mTileMapFlashCache.clear();
        mTileMapMemorySortIDs.clear();
        for (Object key : mTileMapMemroyCache.keySet())
        {
        	Bitmap bmp = mTileMapMemroyCache.get(key);
        	if (bmp != null)
            {
                bmp.recycle();
            }
        }
        mTileMapMemroyCache.clear();
    	return 0;
    }
    
    CNMKMapCoreEngine.TileMap getTileMap(CNMKMapCoreEngine.TileMapID tileID)
    {
    	// Returns null for a tile that is not in the current view's set.
    	return mCurTileMaps.get(tileID);
    }
    

    boolean isTileMapHasCache(CNMKMapCoreEngine.TileMapID tileID)
    {
    	CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(tileID);
    	
    	return (tileMap != null && tileMap.mBitmap != null);
    }
    
    // 得到瓦片的网络URL
    String getTileMapURL(CNMKMapCoreEngine.TileMapID tileID)
    {
        // Example without time segments: scale 12, x 3371, y 1552 gives the prefix followed by
        // "level=12&tileX=3371&tileY=1552"; with SERVICE_URL_TIME the prefix is followed by the
        // code id, "/", the time, "/" and the same query.
        String strUrlRet = "";
        if (tileID.mScaleNo <= 6)
        {
        	if(SERVICE_URL_TIME){
        		strUrlRet = HOTPOINT_API_URL + SERVICE_CODE_ID + "/" + SERVICE_TIME + "/" + String.format("level=%d&tileX=%d&tileY=%d", tileID.mScaleNo, tileID.mX, tileID.mY);
        	}else{
        		strUrlRet = HOTPOINT_API_URL + String.format("level=%d&tileX=%d&tileY=%d", tileID.mScaleNo, tileID.mX, tileID.mY);
        	}
        }
        else
        {
        	int nscale = (int) Math.pow( 2, (tileID.mScaleNo - 5));
        	if(SERVICE_URL_TIME){
        		strUrlRet = HOTPOINT_API_URL + SERVICE_CODE_ID + "/" + SERVICE_TIME + "/" + String.format("level=%d&tileX=%d&tileY=%d", tileID.mScaleNo, tileID.mX, tileID.mY);
        	}else{
        		strUrlRet = HOTPOINT_API_URL + String.format("level=%d&tileX=%d&tileY=%d", tileID.mScaleNo, tileID.mX, tileID.mY);
        	}	
        }
        return strUrlRet;
    }
    
    // 通过网络数据更新磁盘和内在中的格子地图缓存
    // 成功：0
    // 失败: ＝２的时候
	/*数据更新到文件缓存和内存缓存*/
    int updateMapTile(CNMKMapCoreEngine.TileMapID tileID, Bitmap bitmap, String bmpBufID)
    {
    	// Returns 2 when the tile is already in the disk index, and then nothing else changes.
    	// Otherwise it returns 0 after storing the bitmap and attaching the memory cache entry to
    	// the current tile. When insertion is suppressed, that entry may be null.
    	int ret = 0;
    	int i = 0;
    	
    	// Linear equals() scan over at most the indexed tiles.
    	while( i < mTileMapFlashCache.size() && !(tileID.equals(mTileMapFlashCache.get(i))) )
    	{
    		i++;
    	}
    	
    	if ( i != mTileMapFlashCache.size() )
    	{
    		ret = 2;
    	}
		else
		{
			/*需要改变的地方--start*/
			if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){
			}else{
				// Memory insertion may evict the oldest bitmap; disk registration happens only if
				// the tile's PNG already exists in the cache directory root.
				addTileMapToMemory(tileID, bitmap);// 内存缓存格子
				addTileMapToFlash(tileID);// 磁盘缓存格子
			}
			/*缓存更新 */
			CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(tileID);
			if (tileMap != null) {
				tileMap.mBitmap = mTileMapMemroyCache.get(tileID);
			}
		}
		
    	return ret;
    }
    
    /**
     * Synchronized on the engine. Decodes the bytes, optionally stores them raw, and copies the
     * decoded image onto a fresh transparent ARGB_4444 square of 256 times coordScale; for
     * example, coordScale 2 gives 512 by 512. Returns null when decoding fails or the copy throws.
     * The decoded source is recycled in every case after decoding.
     */
    synchronized Bitmap saveMapTile(CNMKMapCoreEngine.TileMapID tileID, byte[] bmpBuf, int bufSize, String bmpBufID)
    {
        Bitmap srcBmp   = null;
        Bitmap tmpSaveBmp   = null;
        String tmpFilePath  = null;
        try
        {
            srcBmp = BitmapFactory.decodeByteArray(bmpBuf, 0, bufSize);
            if (srcBmp == null)
            {
                 return null;   
            }
			
			/*判断是否加入文件缓存，关键点*/
			if(SAVEHOTPOINTFLAG){
				// The path is cache dir, then SERVICE_TIME, then "scale_x_y.png"; createNewFile
				// throws if that subfolder is missing, and the empty catch keeps the returned
				// bitmap unaffected.
				tmpFilePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME) + SERVICE_TIME + "/" + convertTileMapIDToFileName(tileID);
				File hFile = new File(tmpFilePath);
				try
	            {
					if( !hFile.exists() )
					{
						hFile.createNewFile() ;
						FileOutputStream fout = new FileOutputStream(hFile) ;
						fout.write(bmpBuf,0,bufSize) ;
						fout.close() ;
					}
	            }
	            catch (Exception e)
	            {
	            }
			}
            
            tmpSaveBmp = Bitmap.createBitmap((int)( 256.0 * MapConfig.coordScale), (int)( 256.0 * MapConfig.coordScale), Bitmap.Config.ARGB_4444);
            tmpSaveBmp.eraseColor(Color.argb(0, 0, 0, 0));
            Canvas srcCanvas = new Canvas(tmpSaveBmp);
            // Drawn at 0,0 without scaling: a larger source is cropped, and a smaller one leaves a
            // transparent margin.
            srcCanvas.drawBitmap(srcBmp, 0, 0, null);
            
        }
        catch(Exception e)
        {
            if (tmpSaveBmp != null)
            {
                tmpSaveBmp.recycle();
            }
            e.printStackTrace();
            tmpSaveBmp = null;
            System.gc();
        }
        
        if (srcBmp != null)
        {
            srcBmp.recycle();
        }
        System.gc();
        
        return tmpSaveBmp;
    }
    
	/**
	 * Parses "scale_x_y.png": "14_13487_6208.png" gives underscores at 2 and 8 and the dot at 13,
	 * so scale 14, x 13487, y 6208. Returns null without two underscores and a following dot;
	 * non-numeric parts throw NumberFormatException.
	 */
	private CNMKMapCoreEngine.TileMapID convertFileNameToTileMapID(String strName)
    {
		CNMKMapCoreEngine.TileMapID tileMap = null;
		int index0 = strName.indexOf("_");
		if (index0 != -1)
		{
			int index1 = strName.indexOf("_", index0 + 1);
			if (index1 != -1)
			{
				int index2 = strName.indexOf(".", index1);
				if (index2 != -1)
				{
					String scale = strName.substring(0, index0);
					String x = strName.substring(index0 + 1, index1);
					String y = strName.substring(index1 + 1, index2);
					
					tileMap = new CNMKMapCoreEngine.TileMapID();
	                tileMap.mScaleNo = Integer.parseInt(scale);
	                tileMap.mX = Integer.parseInt(x);
	                tileMap.mY = Integer.parseInt(y);
				}
			}
		}
		
    	return tileMap;
    }
    
    private String convertTileMapIDToFileName(CNMKMapCoreEngine.TileMapID tileID)
    {
    	// Must stay the exact inverse of convertFileNameToTileMapID, because filterFlashCache
    	// matches index entries to files by this name.
    	String strName = String.format("%d_%d_%d", tileID.mScaleNo, tileID.mX, tileID.mY);
    	strName += MAP_CACHE_MAP_POSTFIX;
    	
    	return strName;
    }

	/*加载磁盘缓存Infomation*/
	private void loadFlashTileMapInfo(byte[] tmpBuf, int size)
    {
    	mTileMapFlashCache.clear();
    	
    	// Each record is three 4-byte ints, so a trailing partial record is dropped: 30 bytes give
    	// 24, which is two tiles.
    	int realsize    = size/12*12;
        int endPos      = realsize;
        int curPos      = 0;
        
        while( curPos < endPos ){
        	CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
            tileID.mScaleNo  = CNMKCommon.byteToint( tmpBuf[curPos++] , tmpBuf[curPos++], tmpBuf[curPos++], tmpBuf[curPos++] );
            tileID.mX  = CNMKCommon.byteToint( tmpBuf[curPos++] , tmpBuf[curPos++], tmpBuf[curPos++], tmpBuf[curPos++] );
            tileID.mY  = CNMKCommon.byteToint( tmpBuf[curPos++] , tmpBuf[curPos++], tmpBuf[curPos++], tmpBuf[curPos++] );
			/*加载判断--realtime*/
            if( SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
            else{
            	// Inserting at the front means the last record in the file ends up at position 0.
            	mTileMapFlashCache.add( 0, tileID ) ; // 直接加入队列，最新加载的分布的数据存在磁盘中
            }
        }
    }
	/*过滤本地磁盘缓存，保留离现在最近的即可即可*/
	/*缓存建议放在缓存目录SD卡目录*/
    private void filterFlashCache(String[] fileNames)
    {
    	// Two passes: the first drops index entries whose file is missing, and the second appends
    	// untracked PNG files while the index is below 512 and deletes the rest from disk.
    	int cache_count = mTileMapFlashCache.size();
    	/*更新赋值cache_count*/
    	for (int i = 0; i < cache_count; i++)
    	{
    		String str_value = convertTileMapIDToFileName(mTileMapFlashCache.get(i));
    		int j = 0;
    		while (j < fileNames.length && !(fileNames[j].equals(str_value)))
    		{
    			j++;
    		}
    		if (j == fileNames.length)
    		{
    			mTileMapFlashCache.remove(i);
    			// After remove(i), the next entry shifts into i, so i and the bound are both
    			// decremented to check it.
    			i--;
    			cache_count--;
    		}
    	}
    	// Lookups in the second pass cover only the entries that survived the first pass; appended
    	// files need no check, because directory names are unique.
    	int cur_count = mTileMapFlashCache.size();
    	/*格子缓存个数超过最大数，需要移除文件，更新信息*/
    	for (int i = 0; i < fileNames.length; i++)
    	{
    		if ( fileNames[i].indexOf(MAP_CACHE_MAP_POSTFIX) != -1 )
    		{
    			try
    			{
    				String filePath = String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, fileNames[i]);
    				
    				File file = new File(filePath);
    	    		if (file.isFile())
    	    		{
    	    			CNMKMapCoreEngine.TileMapID tileID = convertFileNameToTileMapID(fileNames[i]);
    		    		int j = 0;
    		        	while( j < cur_count && !(tileID.equals(mTileMapFlashCache.get( j))) ){
    		        		j++ ;
    		        	}
    		        	if (j == cur_count)
    		        	{
    		        		if (mTileMapFlashCache.size() < FLASH_SAVE_MAP_TILE_COUNT)
    		        		{
								if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
								else{
									mTileMapFlashCache.add( mTileMapFlashCache.size(), tileID ) ;
								}
    		        		}
    		        		else
    		        		{
    		        			file.delete();
    		        		}
    		        	}
    	    		}
    			}
    	        catch (Exception e)
    	        {
    	        	e.printStackTrace();
    	        }
    		}
    	}
    }

	/*保存磁盘缓存Information*/
    private void saveFlashTileMapInfo()
    {
    	// Writes 12 bytes per tile in list order, starting at position 0; an empty list writes a
    	// zero-length file, which loads back as no entries.
    	int reqSize = mTileMapFlashCache.size() * 12;//每个图片的信息都占据了12字节
    	byte[] tmpBuf = null;
    	if( reqSize > CACHE_MAP_TILE_BYTE_SIZE ){
    		tmpBuf = new byte[reqSize];
    	}
    	else if(mTmpBmpBuf != null){
            mTmpBmpBuf.clear();
            tmpBuf  = mTmpBmpBuf.array();
    	}
    	
        int curPos = 0;
        try
        {
        	while (curPos < reqSize)
        	{
        		// curPos/12 is the entry number: bytes 12 to 23 hold entry 1.
        		CNMKMapCoreEngine.TileMapID tileID =  mTileMapFlashCache.get(curPos/12);
        		CNMKCommon.intTobyte(tileID.mScaleNo, tmpBuf, curPos);//以12字节为单元，依次取
                curPos += 4;
                CNMKCommon.intTobyte(tileID.mX, tmpBuf, curPos);
                curPos += 4;
                CNMKCommon.intTobyte(tileID.mY, tmpBuf, curPos);
                curPos += 4;
        	}
        	FileOutputStream fout = new FileOutputStream(String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, MAP_CACHE_ACC_INFO_FILE_NAME));
        	fout.write(tmpBuf, 0, reqSize);
        	fout.close();
        
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    // 计算有要请求格子地图的位置列表
    private void calcRequestTile()
    {
        // Reads the engine through mMapview's manager rather than mMgr.
        CNMKMapCoreEngine mapCoreEngine = mMapview.mMgr.getMapMgr().mMapEngine;
        if( mapCoreEngine.mScale >= MIN_SCALE_NO )
    	{
    		// getTileList receives the center converted to longitude and latitude, the scale, the
    		// screen size and the center offsets, and returns tile x/y pairs.
    		ArrayList<android.graphics.Point> tileIDs = CNMKMapCoreEngine.getTileList(CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), mapCoreEngine.mScale, mapCoreEngine.mScreenW, mapCoreEngine.mScreenH,mapCoreEngine.mCenter_x,mapCoreEngine.mCenter_y );
        	int count = tileIDs.size();
        	for (int i = 0; i < count; i++)
        	{
        		android.graphics.Point tileXY = tileIDs.get(i);
                CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
            	CNMKMapCoreEngine.TileMap tileMap = new CNMKMapCoreEngine.TileMap();
                
            	tileID.mScaleNo = mapCoreEngine.mScale;
            	tileID.mX = tileXY.x;
            	tileID.mY = tileXY.y;
            	tileMap.mBitmap = null;
            	tileMap.mScrPos = CNMKMapCoreEngine.getTileDrawPosInScreen(CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), tileXY, mapCoreEngine.mScale, mapCoreEngine.mCenter_x, mapCoreEngine.mCenter_y);
            	/*加载判断Center_x和Center_y--realtime*/
            	if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
            	else{
            		// Each tile starts with a null bitmap; loadMemoryCache, loadFlashCache or
            		// updateMapTile fill it later.
            		mCurTileMaps.put(tileID, tileMap);
            	}
            }
    	}
    }
    
    // 更新排序缓存（排序更新）
    private void markMemroyCache(CNMKMapCoreEngine.TileMapID tileMapID)
    {
        // Move-to-front: shifts entries 0 to i-1 one place right and puts the ID at 0, so [A,B,C]
        // marked with C becomes [C,A,B]. An absent ID is inserted at the front unless insertion is
        // suppressed.
        int i = 0;
        for (;i < mTileMapMemorySortIDs.size(); i++)
        {
        	if (mTileMapMemorySortIDs.get(i).equals(tileMapID))
            {
                int j = i - 1;
                while (j >= 0)
                {
                	mTileMapMemorySortIDs.set(j + 1, mTileMapMemorySortIDs.get(j));
                    j--;
                }
                
                mTileMapMemorySortIDs.set(0, tileMapID);
                
                break;
            }
        }
        if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
        else{
        	if (i == mTileMapMemorySortIDs.size())
            {
        		mTileMapMemorySortIDs.add(0, tileMapID);
            }
        }

    }
    
    // 更新排序缓存（排序更新）
    private void markFlashCache(CNMKMapCoreEngine.TileMapID tileMapID)
    {
        // Same move-to-front on the disk index; an ID not yet listed is added at position 0.
        int i = 0;
        CNMKMapCoreEngine.TileMapID tmpID;
        for (; i < mTileMapFlashCache.size(); i++)
        {
        	if (mTileMapFlashCache.get(i).equals(tileMapID))
            {
                int j = i - 1;
                while (j >= 0)
                {
                    tmpID = mTileMapFlashCache.get(j);
                    if( j+1 <  mTileMapFlashCache.size()) {
                        mTileMapFlashCache.set(j + 1, tmpID);
                    }
                    j--;
                }
                if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
                else{
                	mTileMapFlashCache.set( 0, tileMapID );
                }
                break;
            }
        }
        if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
        else{
        	if (i == mTileMapFlashCache.size())
            {
        		mTileMapFlashCache.add( 0, tileMapID );
        	}
        }
    }
    
    // 加载内存的格子数据进来，并更新获取更新滞后
    private void loadMemoryCache()
    {
    	// Tiles found in memory get their bitmap and move to the front of both recency lists; the
    	// rest get null from the map lookup.
    	if (mCurTileMaps.size() >= 0)
        {
			for (Object key : mCurTileMaps.keySet())
			{
				CNMKMapCoreEngine.TileMapID mapID = (CNMKMapCoreEngine.TileMapID) key;
				CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(key);
				if (tileMap == null || mapID == null)
				{
					continue;
				}
			
				tileMap.mBitmap = mTileMapMemroyCache.get(mapID);
			
				if (tileMap.mBitmap != null)
				{
                	if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
                	else{
                		markMemroyCache(mapID);
                		markFlashCache(mapID);
                	}
				}
			}
        }
    }

	/*加载磁盘信息*/
    private void loadFlashCache()
    {    	
    	// For each needed tile still without a bitmap that is listed in the disk index, the file
    	// is read into the scratch buffer, decoded and drawn onto a target bitmap, which then
    	// enters the memory cache and moves to the front of the disk index.
    	for (Object key : mCurTileMaps.keySet())
    	{
    		CNMKMapCoreEngine.TileMapID mapID = (CNMKMapCoreEngine.TileMapID) key;
    		CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(key);
    		if (tileMap == null || tileMap.mBitmap != null)
            {
                continue;
            }
                                      
        	int i = 0;
			while( i < mTileMapFlashCache.size() && !(mTileMapFlashCache.get(i).equals(mapID)) )
        	{
        		i++;
        	}
			/*表示找到磁盘中对应的文件*/
        	if(  i != mTileMapFlashCache.size() )
        	{
		        String filePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
		        filePath += convertTileMapIDToFileName(mapID);
                Bitmap newBmp = null;
		        try
		        {
                    mTmpBmpBuf.clear();
		            File file = new File(filePath);
		            if (file.exists())
		            {	
		            	FileInputStream inputStream = new FileInputStream(filePath);
		                int file_size = inputStream.available();
		                
		            	inputStream.read(mTmpBmpBuf.array(), 0, file_size);
		                inputStream.close();
		                
		                // When memory is full, the least recently used bitmap is taken out of the
		                // cache and reused as the target instead of allocating a new one.
		                if (mTileMapMemroyCache.size() >= MAX_TILE_MAP_COUNT)
		                {
		                    int idx = mTileMapMemorySortIDs.size() - 1;
		                    CNMKMapCoreEngine.TileMapID removeMapID = mTileMapMemorySortIDs.get( idx );
		                    newBmp = mTileMapMemroyCache.get( removeMapID );
		                    mTileMapMemroyCache.remove( removeMapID );
		                	mTileMapMemorySortIDs.remove(idx);
		                }
		                else
		                {
		                	newBmp = Bitmap.createBitmap((int)( 256.0 * MapConfig.coordScale), (int)( 256.0 * MapConfig.coordScale), Bitmap.Config.ARGB_4444);
		                }
		                
		                newBmp.eraseColor(Color.argb(0, 0, 0, 0));
		                // clear() only resets the position; decodeByteArray reads the backing
		                // array directly from offset 0.
		                mTmpBmpBuf.clear();
		                Bitmap tmpbmp0 = BitmapFactory.decodeByteArray(mTmpBmpBuf.array(), 0, file_size);
		                Canvas canvas = new Canvas(newBmp);
		                canvas.drawBitmap(tmpbmp0, 0, 0, null);
		                tmpbmp0.recycle();
                        System.gc();
		                tileMap.mBitmap = newBmp;
		                /*如果增加了磁盘缓存中的文件，则需要加入到本地内存中*/
                        if(SERVICE_TIME.equals("") && SERVICE_URL_TIME){}
                        else{
                        	mTileMapMemroyCache.put(mapID, newBmp);
                        	// Added directly at the front, because loadMemoryCache left this tile
                        	// null, meaning its ID had no memory entry.
                        	mTileMapMemorySortIDs.add(0,mapID);
                        	markFlashCache(mapID);
                        }
        			}
		        }
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
        	}
    	}
    }
    
    /**
     * Registers a tile only if its PNG exists in the cache root. A full index first loses its last
     * entry and that entry's file; this happens before checking whether the ID is already listed.
     */
    private void addTileMapToFlash(CNMKMapCoreEngine.TileMapID tileID)
    {
   	
        String tmpFilePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
        tmpFilePath  += convertTileMapIDToFileName(tileID);
        File hFile = new File(tmpFilePath);
        if( hFile.exists() )
        {
            if (mTileMapFlashCache.size() >= FLASH_SAVE_MAP_TILE_COUNT)//删除最少使用的文件
            {
                int indx = mTileMapFlashCache.size()-1;
                CNMKMapCoreEngine.TileMapID removeID = mTileMapFlashCache.get(indx);
                mTileMapFlashCache.remove(indx);
                String filePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
                filePath += convertTileMapIDToFileName(removeID);
                File hFile1 = new File(filePath);
                hFile1.delete();
            }
            markFlashCache(tileID);
        }
    }
    
    /**
     * An evicted bitmap is removed from the map here without being recycled; the new entry then
     * moves to the front.
     */
    private void addTileMapToMemory(CNMKMapCoreEngine.TileMapID tileID, Bitmap bitmap)
    {
        int count = mTileMapMemroyCache.size();
        if( count >= MAX_TILE_MAP_COUNT )
        {
            int index = mTileMapMemorySortIDs.size() - 1;
            CNMKMapCoreEngine.TileMapID removeID = mTileMapMemorySortIDs.get(index);
            mTileMapMemorySortIDs.remove(index);
            mTileMapMemroyCache.remove(removeID);
        }
        mTileMapMemroyCache.put(tileID, bitmap);
        markMemroyCache(tileID);
    }
    /**
     * Empties every list without recycling bitmaps or deleting files. A later save writes an empty
     * index, and the next init re-adds the PNGs found in the directory.
     */
    public void clearHotPoint(){
        mCurTileMaps.clear();
        mTileMapFlashCache.clear();
        mTileMapMemorySortIDs.clear();
        mTileMapMemroyCache.clear();
    }
    /**
     * Runs from the thread manager's queue after the hourly timer fires; it clears all tile state,
     * then posts MSG_MAP_HOTPOINT_UPDATED with the manager as payload.
     */
    private class DtmTitleTime implements ICNMKThreadMsg
    {
        public int run()
        {
            int nRet = 0;
            CNMKHotPointEngine.this.clearHotPoint();
            mMgr.postMessage(CNMKManager.MSG_MAP_HOTPOINT_UPDATED, mMgr);


            return nRet;
        }
    }

    GetCode getCode;
    /**
     * Holds the areas parsed from a service code string; each getcode call appends to mcodeArea
     * without clearing it.
     */
    public class GetCode {

        private class CodeArea {
            int mAdcode;
            // Left top point
            GeoPoint mLTPoint;
            GeoPoint mRTPoint;
        }

        public final List<CodeArea> mcodeArea = new ArrayList<GetCode.CodeArea>();

        /**
         * Records are separated by ";" and each holds five comma fields: an integer code, then two
         * coordinate pairs. An empty string yields one empty record, and Integer.valueOf then
         * throws.
         */
        private void getcode(String server_code) {
            String[] server_codes = server_code.split(";");// 所有列
            for (int i = 0; i < server_codes.length; i++) {// 取每一个区域
                String[] adcodeArea = server_codes[i].split(",");
                CodeArea ca = new CodeArea();

                int adcode = Integer.valueOf(adcodeArea[0]);
                ca.mAdcode = adcode;
                // Left top point
                ca.mLTPoint = new GeoPoint(Double.valueOf(adcodeArea[1]),
                        Double.valueOf(adcodeArea[2]));
                ca.mRTPoint = new GeoPoint(Double.valueOf(adcodeArea[3]),
                        Double.valueOf(adcodeArea[4]));
                mcodeArea.add(ca);
            }
        }
    }
}
// End of file
