/*
 * Keeps a two-level cache of map tile bitmaps for the pass layer. One level is an in-memory map
 * whose order is kept by an MRU list and capped at MAX_TILE_MAP_COUNT. The other is ".map" files
 * in a cache directory, whose MRU order is saved as 12-byte records in an access file. init must
 * run first to restore that order and check it against the files on disk; requestLocMap then works
 * out the on-screen tiles and fills them from memory, then from flash, while saveMapTile and
 * updateMapTile take in newly fetched tiles. destory writes the order back before releasing
 * everything, and an hourly timer drops the in-memory state through the manager's thread.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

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

public class CNMKIsPassEngine {
	private static final String MAP_CACHE_DIR_NAME = "passdatacache";
	private static final String MAP_CACHE_ACC_INFO_FILE_NAME = "passdatatileaccess.info";
	private static final String MAP_CACHE_MAP_POSTFIX = ".map";
	private static final int FLASH_SAVE_MAP_TILE_COUNT = 512;
	private static final int CACHE_MAP_TILE_BYTE_SIZE = 1024 * 128;
	/**
	 * With a metricsMultiple of 1.5 this allows 36 bitmaps in memory; once the count is reached,
	 * each new tile evicts the last ID of mTileMapMemorySortIDs.
	 */
	private static int MAX_TILE_MAP_COUNT = (int)(24 * CNMKAPImgr.metricsMultiple);// scaled by screen metrics
	
	static final int MAX_SCALE_NO = 17;
	static final int MIN_SCALE_NO = 0;
	
	private ArrayList<CNMKMapCoreEngine.TileMapID> mTileMapFlashCache = new ArrayList<CNMKMapCoreEngine.TileMapID>(FLASH_SAVE_MAP_TILE_COUNT);// most recently used first
	/**
	 * Memory-cache IDs with the most recently used at index 0; the last element is the one
	 * evicted, and the list is kept in step with the keys of mTileMapMemroyCache.
	 */
	private ArrayList<CNMKMapCoreEngine.TileMapID> mTileMapMemorySortIDs = new ArrayList<CNMKMapCoreEngine.TileMapID>(MAX_TILE_MAP_COUNT);
	private Map<CNMKMapCoreEngine.TileMapID, Bitmap> mTileMapMemroyCache = new HashMap<CNMKMapCoreEngine.TileMapID, Bitmap>();
	/**
	 * Tiles covering the current screen, rebuilt by calcRequestTile; getTileMap and
	 * isTileMapHasCache read only from this map.
	 */
	private Map<CNMKMapCoreEngine.TileMapID, CNMKMapCoreEngine.TileMap> mCurTileMaps = new HashMap<CNMKMapCoreEngine.TileMapID, CNMKMapCoreEngine.TileMap>();
	private Iterator<CNMKMapCoreEngine.TileMapID> mIterCurMapTile = null;
	/**
	 * Shared scratch buffer taken from the core engine; its backing array is used to read tile
	 * files and the access file, and to write the access file.
	 */
	private ByteBuffer mTmpBmpBuf = null;

	private String mStrAppDataDir = null;
	CNMKMapView mMapview;
	/**
	 * Static, so the hourly timer task and DtmTitleTime reach whichever manager the latest
	 * constructor stored.
	 */
	private static CNMKManager mMgr;
	GetCode getCode;
	private Timer mTimer;
	public static boolean SAVEPASSFLAG=false;//判断地图PNG是否保存至本地
	CNMKIsPassEngine(CNMKMapView mapview, CNMKManager mgr) {
		mMapview= mapview;
		mMgr=mgr;
	}
	public static String PASS_API_URL="";
	static String SERVICE_CODE="";
	static String SERVICE_CODE_ID="";
	static String SERVICE_TIME="";
	/**
	 * When true, getTileMapURL puts SERVICE_CODE_ID and SERVICE_TIME into the path; while it is
	 * true and SERVICE_TIME is empty, the cache methods record no tiles.
	 */
	static boolean SERVICE_URL_TIME=false;
	static void setpassPointAPI(String apiURL){
		PASS_API_URL=apiURL;
	}
	int init(String strAppDataDir) {
		
		CNMKMapCoreEngine mapCoreEngine = mMgr.getMapMgr().mMapEngine;
		mTmpBmpBuf = mapCoreEngine.getTmpBuffer();
		getCode = new GetCode();
		
		// Parses the area code string at once, so a malformed string makes init throw before the
		// timer and cache directory are set up.
		getCode.getcode(CNMKAnnoteCoreEngine.SERVICE_CODE);
		
		mTimer=new Timer();
		// The first run comes one hour after init, then one every hour until destory cancels the
		// timer.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				CNMKIsPassEngine.mMgr.getThreadMgr().sendMsg(new DtmTitleTime());// 内存释放
			}
		}, 60*60*1000, 60*60*1000);// 1小时释放内存
		
		// create cache directory
		mStrAppDataDir = strAppDataDir;
		String tmpDirPath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
		File hDir = new File(tmpDirPath);
		// A new directory has no tiles and no access file, so nothing is loaded and
		// mTileMapFlashCache stays empty.
		if (!hDir.exists()) {
			hDir.mkdir();
		} else {// check access information
			String tmpFilePath = String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, MAP_CACHE_ACC_INFO_FILE_NAME);
			try {
				File hFile = new File(tmpFilePath);
				if (hFile.exists()) {
					FileInputStream fin = new FileInputStream(tmpFilePath);
					int len = fin.available();
					byte[] tmpBuf = null;
					// Files up to CACHE_MAP_TILE_BYTE_SIZE are read into the shared scratch array;
					// larger ones get their own array of the reported size.
					if (len > CACHE_MAP_TILE_BYTE_SIZE) {
						tmpBuf = new byte[fin.available()];
					} else {
						mTmpBmpBuf.clear();
						tmpBuf = mTmpBmpBuf.array();
					}
					
					fin.read(tmpBuf, 0, len);
					fin.close();
			
					loadFlashTileMapInfo(tmpBuf, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Checks the restored list against what is really in the directory, since files may
			// have been added or lost after the list was saved.
			String[] files = hDir.list();
			filterFlashCache(files);			
		}
		return 0;
	}

	int destory() {
		// Must run before requestT, which empties mTileMapFlashCache; in the other order the
		// access file would list no tiles.
		saveFlashTileMapInfo();
		requestT();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		return 0;
	}

	int start() {
		return 0;
	}

	int stop() {
		requestT();
		return 0;
	}
	
	/**
	 * Deletes every file in the cache directory, the access file included, then rebuilds the
	 * screen's tiles; the memory cache is kept, so tiles still held there come back at once while
	 * the rest stay without bitmaps.
	 */
	void clearMap() {
		String tmpDirPath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
		File hDir = new File(tmpDirPath);
		if (hDir.exists()) {
			String[] files = hDir.list();
			removeCache(files);		
		} 
		mCurTileMaps.clear();
		mTileMapFlashCache.clear();
		calcRequestTile();
		loadMemoryCache();
		loadFlashCache();
	}
	
	private void removeCache(String[] files) {
		for (int i = 0; i < files.length; ++i) {
			String strFile = String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, files[i]);
			File file = new File(strFile);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Recycles the bitmaps of the current tiles and of the memory cache, then empties every list
	 * and map, so no earlier bitmap may be drawn afterwards; stop and destory both go through
	 * here.
	 */
	int requestT() {
		Iterator<CNMKMapCoreEngine.TileMapID> iter = mCurTileMaps.keySet().iterator();
		while (iter.hasNext()) {
			CNMKMapCoreEngine.TileMapID mapID = iter.next();
			CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(mapID);
			if (tileMap.mBitmap != null) {
				tileMap.mBitmap.recycle();
				tileMap.mBitmap = null;
			}
		}
		mCurTileMaps.clear(); 
		mIterCurMapTile = null;
		mTileMapFlashCache.clear();
		mTileMapMemorySortIDs.clear();
        Bitmap bmp;
		iter = mTileMapMemroyCache.keySet().iterator(); 
		while (iter.hasNext()) {
			CNMKMapCoreEngine.TileMapID mapID = iter.next();
			bmp = mTileMapMemroyCache.get(mapID);
			if (bmp != null) {
				bmp.recycle();
			}
		}
		mTileMapMemroyCache.clear();
		return 0;
	}

	/**
	 * Recomputes the visible tiles only when the map manager reports hasPASS; otherwise the
	 * current set stays empty and getTileMap returns null for every ID.
	 */
	int requestLocMap() {
		// Clearing first drops the tiles of the previous view, while their bitmaps stay in the
		// memory cache.
		mCurTileMaps.clear();
		if (mMgr.getMapMgr().hasPASS()) {
			calcRequestTile();
			loadMemoryCache();
			loadFlashCache();
		}
		return 0;
	}

	CNMKMapCoreEngine.TileMap getTileMap(CNMKMapCoreEngine.TileMapID tileID) {
		return mCurTileMaps.get(tileID);
	}
	/**
	 * True only when the tile is on screen and has a bitmap from either cache or from
	 * updateMapTile.
	 */
	boolean isTileMapHasCache(CNMKMapCoreEngine.TileMapID tileID) {
		CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(tileID);
		return tileMap != null && tileMap.mBitmap != null;
	}
	String getTileMapURL(CNMKMapCoreEngine.TileMapID tileID) {
		String url ;
		// Scales 0 to 6 use a flat path such as "5/5-10-20.png"; higher scales group tiles into
		// row and column folders.
		if (tileID.mScaleNo <= 6) {
			if(SERVICE_URL_TIME){
				url = PASS_API_URL+ SERVICE_CODE_ID + "/" + SERVICE_TIME +"/"+ String.format("%d/%d-%d-%d.png", tileID.mScaleNo, tileID.mScaleNo, tileID.mX, tileID.mY);
			}else{
				url = PASS_API_URL+ String.format("%d/%d-%d-%d.png", tileID.mScaleNo, tileID.mScaleNo, tileID.mX, tileID.mY);
			}
		} else {
			// Folder size grows with scale: for scale 8 this is 2^3 = 8, so tile x=100, y=50 gives
			// "8/R6/C12/8-100-50.png".
			int scale = (int)Math.pow(2, tileID.mScaleNo - 5);
			if(SERVICE_URL_TIME){
				url = PASS_API_URL+ SERVICE_CODE_ID + "/" + SERVICE_TIME +"/"+ String.format("%d/R%d/C%d/%d-%d-%d.png", tileID.mScaleNo, tileID.mY / scale, tileID.mX / scale,
						tileID.mScaleNo, tileID.mX, tileID.mY);
			}else{
				url = PASS_API_URL+ String.format("%d/R%d/C%d/%d-%d-%d.png", tileID.mScaleNo, tileID.mY / scale, tileID.mX / scale,
						tileID.mScaleNo, tileID.mX, tileID.mY);
			}
		}
		return url;
	}
	
	/**
	 * Returns 2 and changes nothing when the ID is already in the flash list; otherwise stores the
	 * bitmap and returns 0.
	 */
	int updateMapTile(CNMKMapCoreEngine.TileMapID tileID, Bitmap bitmap, String date) {
		int i;
		for (i = 0; i < mTileMapFlashCache.size(); ++i) {
			CNMKMapCoreEngine.TileMapID checkMapID = mTileMapFlashCache.get(i);
			if (tileID.equals(checkMapID)) {
				break;
			}
		}
		if (i == mTileMapFlashCache.size()) {// save
			// With time-based URLs on but no time set, the bitmap is kept out of both caches, so
			// the on-screen tile below only gets what the memory cache already holds for its ID.
			if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
				
			}else{
				addTileMapToMemory(tileID, bitmap);
				// Memory first, so the tile has a bitmap even when addTileMapToFlash finds no file
				// and leaves the flash list unchanged.
				addTileMapToFlash(tileID);
			}
			
			CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(tileID);
			if (tileMap != null) {
				tileMap.mBitmap = mTileMapMemroyCache.get(tileID);
			}
			return 0;
		}
		return 2;
	}
	/**
	 * Decodes downloaded image bytes and returns a copy drawn at the origin of a transparent
	 * ARGB_4444 square, or null when decoding fails or an exception occurs; the decoded source is
	 * recycled whenever it was created. synchronized serializes calls on this engine.
	 */
	synchronized Bitmap saveMapTile(CNMKMapCoreEngine.TileMapID tileID, byte[] buf, int bufLen, String date) {
		Bitmap bmp = null;
		Bitmap tmpSaveBmp = null;
		try {
			bmp = BitmapFactory.decodeByteArray(buf, 0, bufLen); 
			if (bmp == null) 
				return null;
			// Raw bytes are written as "<scale>_<x>_<y>.map" only when SAVEPASSFLAG is set and the
			// file is absent; addTileMapToFlash later lists a tile only if this file exists.
			if(SAVEPASSFLAG){
				String tmpDirPath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
				tmpDirPath = tmpDirPath+convertTileMapIDToFileName(tileID);
				File hFile =new File(tmpDirPath);
				try{					
					if(!hFile.exists()){
						hFile.createNewFile(); 
						FileOutputStream fout = new FileOutputStream(hFile);
						fout.write(buf, 0, bufLen);
						fout.close();
					}
				}catch(Exception e){
					
				}
			}
			// The side length follows MapConfig.coordScale: with a coordScale of 2 the copy is 512
			// by 512.
			tmpSaveBmp = Bitmap.createBitmap((int)(256.0 * MapConfig.coordScale), (int)(256.0 * MapConfig.coordScale), Bitmap.Config.ARGB_4444);
			tmpSaveBmp.eraseColor(Color.argb(0, 0, 0, 0));
			Canvas canvas = new Canvas(tmpSaveBmp);
			canvas.drawBitmap(bmp, 0, 0, null);			
		} catch (Exception e) {
			if (tmpSaveBmp != null) {
				tmpSaveBmp.recycle();
			}
			e.printStackTrace();
			tmpSaveBmp = null;
			System.gc();
		}
		if (bmp != null) {
			bmp.recycle();
		}
		System.gc();
		return tmpSaveBmp;
	}

	/*
	 *  start private operations
	 */
	private CNMKMapCoreEngine.TileMapID convertFileNameToTileMapID(String strName) {
		// Parses names like "12_345_678.map" into scale 12, x 345, y 678; returns null when either
		// underscore or the dot after the second underscore is missing, and throws
		// NumberFormatException when a part is not an integer.
		CNMKMapCoreEngine.TileMapID tileMap = null;
		int index0 = strName.indexOf("_");
		if (index0 != -1) {
			int index1 = strName.indexOf("_", index0 + 1);
			if (index1 != -1) {
				int index2 = strName.indexOf(".", index1);
				if (index2 != -1) {
					String scale = strName.substring(0, index0);
					String x = strName.substring(index0 + 1, index1);
					String y = strName.substring(index1 + 1, index2);
					tileMap = new CNMKMapCoreEngine.TileMapID();
					tileMap.mScaleNo = Integer.parseInt(scale) ;
					tileMap.mX = Integer.parseInt(x) ;
					tileMap.mY = Integer.parseInt(y) ;
				}
			}
		}
		return tileMap;
	}
	private String convertTileMapIDToFileName(CNMKMapCoreEngine.TileMapID tileID) {
		// Inverse of convertFileNameToTileMapID: scale 12, x 345, y 678 becomes "12_345_678.map".
		String name = String.format("%d_%d_%d", tileID.mScaleNo, tileID.mX, tileID.mY);
		name += MAP_CACHE_MAP_POSTFIX;
		return name;
	}
	private void loadFlashTileMapInfo(byte[] tmpBuf, int len) {
		mTileMapFlashCache.clear();
		// Drops a trailing partial record: 30 bytes become 24, that is two IDs of three 4-byte
		// ints each.
		len = (int)(len / 12) * 12;
		for (int i = 0; i < len;) {
			CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
			tileID.mScaleNo = CNMKCommon.byteToint(tmpBuf[i++], tmpBuf[i++], tmpBuf[i++], tmpBuf[i++]); 
			tileID.mX = CNMKCommon.byteToint(tmpBuf[i++], tmpBuf[i++], tmpBuf[i++], tmpBuf[i++]);
			tileID.mY = CNMKCommon.byteToint(tmpBuf[i++], tmpBuf[i++], tmpBuf[i++], tmpBuf[i++]);
			if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
				
			}else{
				// Appending keeps the file order, so the first record read ends up as the most
				// recent entry.
				mTileMapFlashCache.add(tileID);
			}				
		}
	}
	/**
	 * In the first pass, IDs whose file is missing are removed and the saved order is kept. In the
	 * second, each ".map" file not yet listed is appended as least recent while the list has fewer
	 * than 512 entries, and deleted from disk once the list is full. The access file has no ".map"
	 * in its name, so the second pass skips it.
	 */
	private void filterFlashCache(String[] files) {
		// first check missing file
		CNMKMapCoreEngine.TileMapID mapID = null;
		int i, j;
		int cur_count = mTileMapFlashCache.size();
		for (i = 0; i < cur_count; ++i) {
			String tmpName = convertTileMapIDToFileName(mTileMapFlashCache.get(i));
			
			for (j = 0; j < files.length; ++j) {
				String name = files[j];
				if (name.equals(tmpName)) {
					break;
				}
			}
			if (j == files.length) {
				// Stepping i and cur_count back keeps the loop on the element that slid into slot
				// i.
				mTileMapFlashCache.remove(i);
				--i;
				--cur_count;
			}
		}
		// second add new file
		cur_count = mTileMapFlashCache.size();
		for (i = 0; i < files.length; ++i) {
			String name = files[i];
			if (name.indexOf(MAP_CACHE_MAP_POSTFIX) != -1) {
				try {
					String tmpFilePath = String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, name);
					File hFile = new File(tmpFilePath);
					if (hFile.isFile()) { 
							mapID = convertFileNameToTileMapID(name);
							for (j = 0; j < cur_count; ++j) {
								CNMKMapCoreEngine.TileMapID checkID = mTileMapFlashCache.get(j);
								if (mapID.equals(checkID)) {
									break;
								}
							}
							if (j == cur_count) {
								if (mTileMapFlashCache.size() < FLASH_SAVE_MAP_TILE_COUNT) {
									if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
										
									}else{
										mTileMapFlashCache.add(mTileMapFlashCache.size(), mapID);
									}									
								} else {// remove cache
									hFile.delete();
								}
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Writes the flash list in MRU order as back-to-back 12-byte records of scale, x and y, the
	 * layout loadFlashTileMapInfo reads back. At the 512-entry cap this is 6144 bytes, below
	 * CACHE_MAP_TILE_BYTE_SIZE, so the shared scratch array is used whenever it exists.
	 */
	private void saveFlashTileMapInfo() {
		int len = mTileMapFlashCache.size() * 12;
				
		byte[] tmpBuf = null;
		CNMKMapCoreEngine.TileMapID tileID;
		if (len > CACHE_MAP_TILE_BYTE_SIZE) {
			tmpBuf = new byte[len];
		} else if (mTmpBmpBuf != null) {
			mTmpBmpBuf.clear();
			tmpBuf = mTmpBmpBuf.array();
		}
		try {
			for (int i = 0; i < len;) {
				tileID = mTileMapFlashCache.get((int)(i / 12));
				CNMKCommon.intTobyte(tileID.mScaleNo, tmpBuf, i); i+=4;
				CNMKCommon.intTobyte(tileID.mX, tmpBuf, i); i+=4;
				CNMKCommon.intTobyte(tileID.mY, tmpBuf, i); i+=4;
			}
			FileOutputStream fout = new FileOutputStream(String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, MAP_CACHE_ACC_INFO_FILE_NAME));
			fout.write(tmpBuf, 0, len);
			fout.close();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void calcRequestTile() {
		CNMKMapCoreEngine mapCoreEngine = mMapview.mMgr.getMapMgr().mMapEngine;
		// A negative scale leaves mCurTileMaps as the caller left it, which after requestLocMap's
		// clear means empty.
		if (mapCoreEngine.mScale < 0 ) return;
		// calc tiles on screen
		ArrayList<Point> tileIDs = CNMKMapCoreEngine.getTileList(CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), mapCoreEngine.mScale, mapCoreEngine.mScreenW, mapCoreEngine.mScreenH, mapCoreEngine.mCenter_x, mapCoreEngine.mCenter_y);
		int count = tileIDs.size();
		int i;
		Point tileXY;
		CNMKMapCoreEngine.TileMapID tileID;
		CNMKMapCoreEngine.TileMap tileMap;
		for (i = 0; i < count; ++i) {		
			tileXY = tileIDs.get(i);
			tileID = new CNMKMapCoreEngine.TileMapID();
			tileMap = new CNMKMapCoreEngine.TileMap();
			
			tileID.mScaleNo = mapCoreEngine.mScale;
			tileID.mX = tileXY.x;
			tileID.mY = tileXY.y; 

			tileMap.mBitmap = null;
			// The screen position is worked out here, once per request, from the same centre and
			// scale as the tile list.
			tileMap.mScrPos = CNMKMapCoreEngine.getTileDrawPosInScreen(CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), tileXY, mapCoreEngine.mScale, mapCoreEngine.mCenter_x, mapCoreEngine.mCenter_y);
			
			if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
				
			}else{
				mCurTileMaps.put(tileID, tileMap);
			}			
		}	
	}
	/**
	 * Moves the ID to index 0 by shifting the entries before it down one slot, or inserts it at
	 * index 0 when absent: [A, B, C] marked with C becomes [C, A, B], and marked with D becomes
	 * [D, A, B, C]. Nothing is removed here; callers evict.
	 */
	private void markMemroyCache(CNMKMapCoreEngine.TileMapID tileMapID) {
		for (int i = 0; i < mTileMapMemorySortIDs.size(); ++i) {
			if (mTileMapMemorySortIDs.get(i).equals(tileMapID)) {
				for (int j = i - 1; j >= 0; --j) { 
					mTileMapMemorySortIDs.set(j + 1, mTileMapMemorySortIDs.get(j)); 
				}
				mTileMapMemorySortIDs.set(0, tileMapID);
				break;
			}
		}
		// This second search tells whether the ID was present; after a move it is found at index
		// 0.
		int i = 0;
		for (i = 0; i < mTileMapMemorySortIDs.size(); ++i) {
			if (mTileMapMemorySortIDs.get(i).equals(tileMapID)) {
				break;
			}
		}		
		if (i == mTileMapMemorySortIDs.size()) {
			if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
				
			}else{
				mTileMapMemorySortIDs.add(0, tileMapID);
			}
		}
	}
	/**
	 * Same move-to-front rule as markMemroyCache, applied to the flash list that
	 * saveFlashTileMapInfo writes out.
	 */
	private void markFlashCache(CNMKMapCoreEngine.TileMapID tileMapID) {
		int i, j;
		for (i = 0; i < mTileMapFlashCache.size(); ++i) {
			if (mTileMapFlashCache.get(i).equals(tileMapID)) {
				CNMKMapCoreEngine.TileMapID tmpId;
				for (j = i - 1; j >= 0; --j) { 
					tmpId = mTileMapFlashCache.get(j);
					if (j + 1 < mTileMapFlashCache.size()) {
						mTileMapFlashCache.set(j + 1, tmpId);
					} // guard index range
				}
				if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
					
				}else{
					mTileMapFlashCache.set(0, tileMapID);
				}				
				break;
			}
		}
		for (i = 0; i < mTileMapFlashCache.size(); ++i) {
			if (mTileMapFlashCache.get(i).equals(tileMapID)) {
				break;
			}
		}		
		if (i == mTileMapFlashCache.size()) {
			if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
				
			}else{
				mTileMapFlashCache.add(0, tileMapID);
			}				
		}
	}

	/**
	 * For each visible tile, takes its bitmap from the memory cache; each hit moves the ID to the
	 * front of both MRU lists so it is evicted last, and misses keep a null bitmap for
	 * loadFlashCache.
	 */
	private void loadMemoryCache() {
		if(mCurTileMaps.size() >= 0){
			Iterator<CNMKMapCoreEngine.TileMapID> iter = mCurTileMaps.keySet().iterator();
			CNMKMapCoreEngine.TileMapID mapID;
			CNMKMapCoreEngine.TileMap tileMap;
			while (iter.hasNext()) {
				mapID = iter.next();
				tileMap = mCurTileMaps.get(mapID);
				if (tileMap !=null && mapID != null) {
					tileMap.mBitmap = mTileMapMemroyCache.get(mapID);
					if(tileMap.mBitmap != null){
						if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
							
						}else{
							markMemroyCache(mapID);
							markFlashCache(mapID);
						}	
					}
					
				}
			}
		}
		
	}
	/**
	 * For each visible tile still without a bitmap whose ID is in the flash list, reads its file
	 * into the shared scratch array and decodes it; the first matching entry ends the search, and
	 * a missing file leaves the tile empty.
	 */
	private void loadFlashCache() {
		Iterator<CNMKMapCoreEngine.TileMapID> iter = mCurTileMaps.keySet().iterator();
		CNMKMapCoreEngine.TileMapID mapID;
		CNMKMapCoreEngine.TileMap tileMap;
		int i;
		while (iter.hasNext()) {
			mapID = iter.next();
			tileMap = mCurTileMaps.get(mapID);
			if (tileMap != null && tileMap.mBitmap == null) {
				for (i = 0; i < mTileMapFlashCache.size(); ++i) {
					if (mTileMapFlashCache.get(i).equals(mapID)) {
						//load from flash
						String tmpFileName = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME) + convertTileMapIDToFileName(mapID);
						try {
							mTmpBmpBuf.clear();
							File file = new File(tmpFileName);
							if (!file.exists()) break;
							FileInputStream fin = new FileInputStream(tmpFileName);
							int file_size = fin.available();
							fin.read(mTmpBmpBuf.array(), 0, file_size);
							fin.close(); 
							Bitmap newBmp, oldBmp;
							// At the cap, the least recently used memory tile is evicted and its
							// bitmap object reused as the drawing target, so the count stays at
							// MAX_TILE_MAP_COUNT.
							if (mTileMapMemroyCache.size() >= MAX_TILE_MAP_COUNT) {
								int idx = mTileMapMemorySortIDs.size() - 1;
								CNMKMapCoreEngine.TileMapID removeMapID = mTileMapMemorySortIDs.get(idx);
								oldBmp = mTileMapMemroyCache.get(removeMapID);
								mTileMapMemroyCache.remove(removeMapID);
								mTileMapMemorySortIDs.remove(idx);
								newBmp = oldBmp;
							} else {
								newBmp = Bitmap.createBitmap((int)(256.0 * MapConfig.coordScale), (int)(256.0 * MapConfig.coordScale), Bitmap.Config.ARGB_4444);
							}
							newBmp.eraseColor(Color.argb(0, 0, 0, 0)); 
		 					// ByteBuffer.clear only resets position and limit, so the file bytes
		 					// just read remain in the array for decoding.
		 					mTmpBmpBuf.clear();
		 					Bitmap tmpbmp0 = BitmapFactory.decodeByteArray(mTmpBmpBuf.array(), 0, file_size);
		 					Canvas canvas = new Canvas(newBmp);
		 					canvas.drawBitmap(tmpbmp0, 0, 0, null);
		 					tmpbmp0.recycle();
		 					System.gc();
							tileMap.mBitmap = newBmp;
							if(SERVICE_TIME.equals("")&&SERVICE_URL_TIME){
								
							}else{
								mTileMapMemroyCache.put(mapID, newBmp);
								// A reused bitmap was taken off the end of the order list above,
								// so adding at index 0 keeps the map and the list in step.
								mTileMapMemorySortIDs.add(0, mapID);
								markFlashCache(mapID);
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}					
			}
		}				
	}
	
	/**
	 * Lists a tile in the flash list only when saveMapTile already wrote its file; at 512 entries
	 * the last, least recently used, ID is dropped and its file deleted before the new ID is moved
	 * to the front.
	 */
	private void addTileMapToFlash(CNMKMapCoreEngine.TileMapID tileID) {
		
		String tmpFilePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
		tmpFilePath = tmpFilePath+convertTileMapIDToFileName(tileID);
		File hFile =new File(tmpFilePath);
		
		if (hFile.exists()){
			if (mTileMapFlashCache.size() >= FLASH_SAVE_MAP_TILE_COUNT) {
				int index = mTileMapFlashCache.size() - 1;
				CNMKMapCoreEngine.TileMapID removeID = mTileMapFlashCache.get(index);
				mTileMapFlashCache.remove(index); 
				
				tmpFilePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
				tmpFilePath = tmpFilePath+convertTileMapIDToFileName(removeID);
				hFile =new File(tmpFilePath);
				hFile.delete();
			} 
			
			markFlashCache(tileID);
		}
	}
	/**
	 * Evicts the least recently used entry at the cap, then stores the bitmap and moves its ID to
	 * the front; for an ID already cached, put replaces its bitmap and markMemroyCache only
	 * reorders.
	 */
	private void addTileMapToMemory(CNMKMapCoreEngine.TileMapID tileID, Bitmap bitmap) {
		int count = mTileMapMemroyCache.size();
		if (count >= MAX_TILE_MAP_COUNT) {
			int index = mTileMapMemorySortIDs.size() - 1;
			CNMKMapCoreEngine.TileMapID removeID = mTileMapMemorySortIDs.get(index);
			mTileMapMemorySortIDs.remove(index);
			mTileMapMemroyCache.remove(removeID); 
		}
		mTileMapMemroyCache.put(tileID, bitmap);
		markMemroyCache(tileID);
	}

	// end private operators

	private class DtmTitleTime implements ICNMKThreadMsg {
		/**
		 * Runs on the manager's thread when the hourly timer sends it, empties all cache
		 * bookkeeping, then posts MSG_MAP_PASS_UPDATED with the manager.
		 */
		@Override
		public int run() {
			int ret = 0;
			clearpassPoint();
			mMgr.postMessage(CNMKManager.MSG_MAP_PASS_UPDATED, mMgr);

			return ret;
		}
	}

	/** Parses area codes from the service code string */
	public class GetCode {
		public final List<CodeArea> mcodeArea = new ArrayList<CodeArea>();

		/**
		 * Each ";"-separated record needs at least five comma-separated fields, an integer code
		 * and then four numbers that form the two GeoPoints; a shorter or non-numeric record
		 * throws and ends the parse, leaving earlier records in mcodeArea.
		 */
		private void getcode(String a_cCode) {
			String[] lnr_get = a_cCode.split(";");
			for (int lni = 0; lni < lnr_get.length; lni++) {
				String lnr_code[] = lnr_get[lni].split(",");
				CodeArea la_oCodeArea = new CodeArea();
				int adcode = Integer.valueOf(lnr_code[0]);
				la_oCodeArea.mAdcode = adcode;
				la_oCodeArea.mLTPoint = new GeoPoint(Double.valueOf(lnr_code[1]),
						Double.valueOf(lnr_code[2]));
				la_oCodeArea.mRTPoint = new GeoPoint(Double.valueOf(lnr_code[3]),
						Double.valueOf(lnr_code[4]));
				mcodeArea.add(la_oCodeArea);
			}
		}
		

		public void getCurAdcode(GeoPoint a_oPoint) {
		}

		private class CodeArea {
			int mAdcode;
			GeoPoint mLTPoint;
			GeoPoint mRTPoint;
		}
	}
	/**
	 * Empties the lists and maps without recycling bitmaps or touching files; the tile files stay
	 * on disk but are not listed again until init's check against the directory runs.
	 */
	public void clearpassPoint() {

		mCurTileMaps.clear();
		mTileMapFlashCache.clear();
		mTileMapMemorySortIDs.clear();
		mTileMapMemroyCache.clear();
	}
}
