/*
 * Manages the bitmap tiles of an annotation overlay for map scales 5 to 9. It works out which
 * tiles the current view needs and fills them first from an in-memory LRU cache, then from PNG
 * files in a cache directory, while callers supply new tile data through saveMapTile and
 * updateMapTile. Memory holds at most MAX_TILE_MAP_COUNT bitmaps ordered by mTileMapMemorySortIDs,
 * and disk at most 256 files tracked by mTileMapFlashCache; both lists keep the most recent tile
 * first, so eviction takes the last entry. init must run before the other calls, because it
 * borrows the shared scratch buffer, rebuilds the disk index and starts a two-minute timer. That
 * timer's DtmTitleTime message checks a server timestamp and clears the caches when the data
 * changes. When a timestamp service is configured but no timestamp has arrived (SERVICE_TIME empty
 * and SERVICE_URL_TIME true), most cache updates are skipped.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class CNMKAnnoteCoreEngine {
	static final int MIN_SCALE_NO = 5;
	static final int MAX_SCALE_NO = 9;
	
	/**
	 * Reads of the access info file up to this many bytes reuse the shared scratch buffer; larger
	 * ones allocate a fresh array.
	 */
	private final static int CACHE_MAP_TILE_BYTE_SIZE = 65536;	//64K
	
	/**
	 * Cap on tile files kept on disk; addTileMapToFlash and filterFlashCache delete files beyond
	 * it.
	 */
	private final static int FLASH_SAVE_MAP_TILE_COUNT = 256;
	
	/**
	 * Memory cap scales with screen density; for example a metricsMultiple of 1.5 gives 36
	 * bitmaps, with fractions truncated.
	 */
	private static int MAX_TILE_MAP_COUNT = (int)(24.0f*CNMKAPImgr.metricsMultiple);

	private final static String MAP_CACHE_DIR_NAME = "annodatacache";

	private final static String MAP_CACHE_ACC_INFO_FILE_NAME = "annodatatileaccess.info";

	private final static String MAP_CACHE_MAP_POSTFIX = ".png";

	/**
	 * 120000 ms, used both as the first delay and as the repeat interval of the timestamp check.
	 */
	private final static int TIMER_UPDATED_RTIC = 60 * 1000 *2; // 2 min

	CNMKMapView mMapview;
	private static CNMKManager mMgr;
	static String ANNOTE_API_URL = ""; //设置返回图幅api

	static String SERVICE_CODE = ""; //adcode及区域范围，以";"分隔
	static String SERVICE_CODE_ID = ""; //当前adcode
	static String SERVICE_TIME = ""; //获取返回时间戳
	static boolean SERVICE_URL_TIME = false; //是否有返回时间戳的api

	/**
	 * IDs of tiles believed to have a PNG in the cache directory, most recently used at index 0,
	 * so eviction removes the last entry and deletes its file.
	 */
	private ArrayList<CNMKMapCoreEngine.TileMapID> mTileMapFlashCache = new ArrayList<CNMKMapCoreEngine.TileMapID>(
			FLASH_SAVE_MAP_TILE_COUNT);

	/**
	 * LRU order of the mTileMapMemroyCache keys, most recent at index 0; the last entry is the one
	 * evicted when the memory cache is full.
	 */
	private ArrayList<CNMKMapCoreEngine.TileMapID> mTileMapMemorySortIDs = new ArrayList<CNMKMapCoreEngine.TileMapID>(
			MAX_TILE_MAP_COUNT);

	private Map<CNMKMapCoreEngine.TileMapID, Bitmap> mTileMapMemroyCache = new HashMap<CNMKMapCoreEngine.TileMapID, Bitmap>();

	/**
	 * Tiles covering the current view, rebuilt by requestLocMap; a TileMap's bitmap stays null
	 * until a cache hit or updateMapTile fills it.
	 */
	private Map<CNMKMapCoreEngine.TileMapID, CNMKMapCoreEngine.TileMap> mCurTileMaps = new HashMap<CNMKMapCoreEngine.TileMapID, CNMKMapCoreEngine.TileMap>();

	GetCode getCode;

	private Iterator<CNMKMapCoreEngine.TileMapID> mIterCurMapTile = null;

	/**
	 * Scratch buffer borrowed from the map engine in init; clear() only resets position and limit,
	 * so bytes read into its array survive the clear done before decoding.
	 */
	private ByteBuffer mTmpBmpBuf = null;

	private String mStrAppDataDir = null;

	private Timer mTimer = null;

	CNMKAnnoteCoreEngine(CNMKMapView mapview, CNMKManager mCNMKManager) {
		mMapview = mapview;
		mMgr = mCNMKManager;
	}
	
	static void setAnnoteAPI(String apiURL) {
		ANNOTE_API_URL = apiURL;
	}

	/**
	 * The order matters: the scratch buffer and area table are set up first, then the timer, then
	 * the disk index is loaded from the access info file and reconciled with the real directory
	 * listing. Always returns 0; exceptions while reading the info file are printed and the
	 * listing is still filtered.
	 */
	int init(String strAppDataDir) {
		CNMKMapCoreEngine mapCoreEngine = ((CNMKManager) mMgr).getMapMgr().mMapEngine;
		mTmpBmpBuf = mapCoreEngine.getTmpBuffer();

		getCode = new GetCode();
		// SERVICE_CODE must hold at least one well-formed entry by now; an empty string splits
		// into one empty field and Integer.valueOf throws out of init.
		getCode.getcode(SERVICE_CODE);

		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		// The task only enqueues a message, so the HTTP check runs on the manager's worker thread,
		// not on the timer thread.
		mTimer.schedule(new TimerTask() {
			public void run() {
				((CNMKManager) mMgr).getThreadMgr().sendMsg(new DtmTitleTime());
			}
		}, TIMER_UPDATED_RTIC, TIMER_UPDATED_RTIC);

		mStrAppDataDir = strAppDataDir;
		String filePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME);
		File dir = new File(filePath);
		// A newly created directory holds nothing, so the index stays empty.
		if (!dir.exists())
			dir.mkdir();
		else {
			filePath = String.format("%s/%s/%s", mStrAppDataDir, MAP_CACHE_DIR_NAME, MAP_CACHE_ACC_INFO_FILE_NAME);
			try {
				File file = new File(filePath);
				if (file.exists()) {
					FileInputStream inputStream = new FileInputStream(filePath);
					// available() is taken as the whole file length, and the same count is used
					// for both the read and the parse.
					int size = inputStream.available();
					byte[] tmpBuf = null;
					if (size > CACHE_MAP_TILE_BYTE_SIZE)
						tmpBuf = new byte[inputStream.available()];
					else {
						mTmpBmpBuf.clear();
						tmpBuf = mTmpBmpBuf.array();
					}

					inputStream.read(tmpBuf, 0, size);
					inputStream.close();
					loadFlashTileMapInfo(tmpBuf, size);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			String[] fileList = dir.list();
			filterFlashCache(fileList);

		}
		
		return 0;
	}

	/**
	 * saveFlashTileMapInfo must run before requestT, because requestT clears the flash index that
	 * it serializes.
	 */
	int destory() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		saveFlashTileMapInfo();
		requestT();
		return 0;
	}

	int start() {
		return 0;
	}

	/**
	 * Frees bitmaps and indexes but leaves the timer running, unlike destory.
	 */
	int stop() {
		requestT();
		return 0;
	}

	//释放当前图层及内存缓存
	int requestT() {
		// Both the current tiles' bitmaps and the memory-cache bitmaps are recycled, and the disk
		// index is emptied too; the files on disk are kept.
		Iterator iter = mCurTileMaps.keySet().iterator();
		while (iter.hasNext()) {
			CNMKMapCoreEngine.TileMap tileMap = (CNMKMapCoreEngine.TileMap) mCurTileMaps.get(iter.next());
			if (tileMap.mBitmap != null) {
				tileMap.mBitmap.recycle();
				tileMap.mBitmap = null;
			}
		}
		mCurTileMaps.clear();
		mIterCurMapTile = null;

		mTileMapFlashCache.clear();

		mTileMapMemorySortIDs.clear();
		
		iter = mTileMapMemroyCache.keySet().iterator();
		while (iter.hasNext()) {
			Bitmap bmp = mTileMapMemroyCache.get(iter.next());
			if (bmp != null) {
				bmp.recycle();
			}
		}
		mTileMapMemroyCache.clear();

		return 0;
	}

	/**
	 * Tiles are computed only when traffic display is on. Memory is consulted before disk because
	 * loadFlashCache only fills tiles whose bitmap is still null. Always returns 0.
	 */
	int requestLocMap() {
		mCurTileMaps.clear();
		
		if (((CNMKManager) mMgr).getMapMgr().hasTraffic()) {
			calcRequestTile();
			loadMemoryCache();
			loadFlashCache();
		}

		return 0;
	}

	CNMKMapCoreEngine.TileMap getTileMap(CNMKMapCoreEngine.TileMapID tileID) {
		return (CNMKMapCoreEngine.TileMap) mCurTileMaps.get(tileID);
	}

	/**
	 * True only for a tile in the current view that already has a bitmap.
	 */
	boolean isTileMapHasCache(CNMKMapCoreEngine.TileMapID tileID) {
		CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(tileID);
		if ( (tileMap != null) && (tileMap.mBitmap != null) )
		    return true;
		return false;
	}

	/**
	 * Scales 5 and 6 use a flat path, scales 7 to 9 add row and column folders, and any other
	 * scale returns null.
	 */
	String getTileMapURL(CNMKMapCoreEngine.TileMapID tileID) {
		String strURL = null;
		if (tileID.mScaleNo >= 5 && tileID.mScaleNo <=6){
			strURL = ANNOTE_API_URL + String.format("%d/%d-%d-%d.png",  tileID.mScaleNo, tileID.mScaleNo, tileID.mX, tileID.mY);
		}else if (tileID.mScaleNo >= 7 && tileID.mScaleNo <=9){
			// Tiles are grouped in blocks of 2^(scale-5); for example scale 8, x 100, y 53 gives
			// nScale 8 and "8/R6/C12/8-100-53.png" after the base URL.
			int nScale = (int) Math.pow(2,tileID.mScaleNo - 5);
			strURL = ANNOTE_API_URL + String.format("%d/R%d/C%d/%d-%d-%d.png",tileID.mScaleNo, (int)(tileID.mY/nScale),(int)(tileID.mX/nScale),tileID.mScaleNo, tileID.mX, tileID.mY );
		}
		return strURL;
	}
	/**
	 * Returns 2 without changes when the tile is already in the disk index. Otherwise, if caching
	 * is active, it stores the bitmap in memory and indexes its file, then attaches the memory
	 * copy to the visible tile and returns 0.
	 */
	int updateMapTile(CNMKMapCoreEngine.TileMapID tileID, Bitmap bitmap, String date) {
		int i = 0;
		for (i = 0; i < mTileMapFlashCache.size() && !tileID.equals(mTileMapFlashCache.get(i)); i++)
			;
		if (i != mTileMapFlashCache.size()) {
			return 2;
		}

		if (!SERVICE_TIME.equals("") || !SERVICE_URL_TIME) {
			addTileMapToMemory(tileID, bitmap);
			addTileMapToFlash(tileID);
		}

		// The bitmap is taken from the memory cache, not from the argument, so with caching
		// suspended the tile gets whatever that cache holds, possibly null.
		CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(tileID);
		if (tileMap != null)
			tileMap.mBitmap = (Bitmap)mTileMapMemroyCache.get(tileID);

		return 0;
	}

	/**
	 * Turns encoded image bytes into a transparent ARGB_4444 bitmap of 256 × coordScale pixels,
	 * with the decoded image drawn unscaled at the origin. Returns null when decoding fails or an
	 * exception occurs; any decoded bitmap is recycled, and no cache is touched.
	 */
	synchronized Bitmap saveMapTile(CNMKMapCoreEngine.TileMapID tileID, byte[] buf, int bufLen) {

		Bitmap bmp = null;
		Bitmap tmpSaveBmp = null;
		try {

			bmp = BitmapFactory.decodeByteArray(buf, 0, bufLen);

			if (bmp == null)
				return tmpSaveBmp;

			tmpSaveBmp = Bitmap.createBitmap((int) (MapConfig.coordScale * 256.0),
					(int) (MapConfig.coordScale * 256.0), Bitmap.Config.ARGB_4444);


			tmpSaveBmp.eraseColor(Color.argb(0, 0, 0, 0));

			Canvas canvas = new Canvas(tmpSaveBmp);

			canvas.drawBitmap(bmp, 0, 0, null);
		} catch (Exception e) {
			if (tmpSaveBmp != null)
				tmpSaveBmp.recycle();

			tmpSaveBmp = null;

			e.printStackTrace();
			System.gc();
		}

		if (bmp != null) {
			bmp.recycle();
		}

		System.gc();

		return tmpSaveBmp;

	}
	/**
	 * Loads a tile from the cache directory's SERVICE_TIME subfolder into the memory cache. When
	 * memory is full, the oldest entry's bitmap is taken out and reused as the drawing target
	 * instead of allocating a new one. Returns null when the file is missing or on any exception.
	 */
	synchronized Bitmap saveLocMapTile(CNMKMapCoreEngine.TileMapID mTileMapID) {
		Bitmap newBmp = null;
		String filePath = String.format("%s/%s/", mStrAppDataDir, MAP_CACHE_DIR_NAME)+SERVICE_TIME+"/"
				+ convertTileMapIDToFileName(mTileMapID);
		try {
			mTmpBmpBuf.clear();

			File f = new File(filePath);
			if (f.exists()) {
				FileInputStream inputStream = new FileInputStream(filePath);
				int file_size = (int) (inputStream.available());
				inputStream.read(mTmpBmpBuf.array(), 0, file_size);
				inputStream.close();
				if (mTileMapMemroyCache.size() >= MAX_TILE_MAP_COUNT) {
					int idx = mTileMapMemorySortIDs.size() - 1;
					CNMKMapCoreEngine.TileMapID removeMapID = (CNMKMapCoreEngine.TileMapID) mTileMapMemorySortIDs.get(idx);
					newBmp = (Bitmap) mTileMapMemroyCache.get(removeMapID);
					mTileMapMemroyCache.remove(removeMapID);
					mTileMapMemorySortIDs.remove(idx);
				} else
					newBmp = Bitmap.createBitmap((int) (256.0 * MapConfig.coordScale),
							(int) (256.0 * MapConfig.coordScale), Bitmap.Config.ARGB_4444);
				newBmp.eraseColor(Color.argb(0, 0, 0, 0));

				mTmpBmpBuf.clear();
				Bitmap tmpBmp = BitmapFactory.decodeByteArray(mTmpBmpBuf.array(), 0, file_size);
				// With LV_flag set, the decoded image is scaled by coordScale from a 256 by 256
				// source region, so the file is expected to be at least that size.
				if (MapConfig.LV_flag) {
					Matrix matrix = new Matrix();
					matrix.postScale((float) MapConfig.coordScale, (float) MapConfig.coordScale);
					tmpBmp = Bitmap.createBitmap(tmpBmp, 0, 0, 256, 256, matrix, true);
				}

				Canvas canvas = new Canvas(newBmp);
				canvas.drawBitmap(tmpBmp, 0, 0, null);
				tmpBmp.recycle();
				System.gc();
				mTileMapMemroyCache.put(mTileMapID, newBmp);
				// New entries go to the front of both the LRU order and the disk index.
				mTileMapMemorySortIDs.add(0, mTileMapID);
				markFlashCache(mTileMapID);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newBmp;
	}

	/**
	 * Parses "scale_x_y.ext"; for example "7_105_52.png" gives scale 7, x 105, y 52. Returns null
	 * if either underscore or the following dot is missing; a non-numeric part makes parseInt
	 * throw NumberFormatException.
	 */
	private CNMKMapCoreEngine.TileMapID convertFileNameToTileMapID(String strName) {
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
					tileMap.mScaleNo = Integer.parseInt(scale);
					tileMap.mX = Integer.parseInt(x);
					tileMap.mY = Integer.parseInt(y);
				}
			}
		}
		return tileMap;
	}

	private String convertTileMapIDToFileName(CNMKMapCoreEngine.TileMapID tileID) {
		String strName = String.format("%d_%d_%d", new Object[] { Integer.valueOf(tileID.mScaleNo),
				Integer.valueOf(tileID.mX), Integer.valueOf(tileID.mY) });
		strName += MAP_CACHE_MAP_POSTFIX;

		return strName;
	}

	/**
	 * Each record is three 4-byte ints (scale, x, y) decoded by CNMKCommon.byteToint, and a
	 * trailing partial record is ignored; size 30 gives limit 24 and two records. Records are
	 * inserted at the front, so the last record in the buffer ends up at index 0.
	 */
	private void loadFlashTileMapInfo(byte[] tmpBuf, int size) {
		mTileMapFlashCache.clear();

		for (int i = 0, limit = size / 12 * 12; i < limit;) {

			CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();

			tileID.mScaleNo = CNMKCommon.byteToint(tmpBuf[i], tmpBuf[(i + 1)], tmpBuf[(i + 2)], tmpBuf[(i + 3)]);
			i += 4;
			tileID.mX = CNMKCommon.byteToint(tmpBuf[i], tmpBuf[(i + 1)], tmpBuf[(i + 2)], tmpBuf[(i + 3)]);
			i += 4;
			tileID.mY = CNMKCommon.byteToint(tmpBuf[i], tmpBuf[(i + 1)], tmpBuf[(i + 2)], tmpBuf[(i + 3)]);
			i += 4;

			if (SERVICE_TIME.equals("") && SERVICE_URL_TIME)
				continue;

			mTileMapFlashCache.add(0, tileID);
		}
	}

	/**
	 * Works in two passes: first it drops index entries whose file name is absent from the
	 * listing, then it appends unindexed regular .png files until the cap of 256 and deletes the
	 * files beyond it.
	 */
	private void filterFlashCache(String[] fileNames) {
		int i = 0;
		int j = 0;
		int cacheCount = mTileMapFlashCache.size();

		for (i = 0; i < cacheCount; i++) {

			String value = convertTileMapIDToFileName((CNMKMapCoreEngine.TileMapID) mTileMapFlashCache.get(i));
			for (j = 0; j < fileNames.length && !fileNames[j].equals(value); j++)
				;
			if (j == fileNames.length) {
				mTileMapFlashCache.remove(i);

				// Stepping i and the count back keeps the element that shifted into slot i from
				// being skipped.
				i--;
				cacheCount--;
			}

		}

		// Only the entries that survived the first pass are compared against; names in one listing
		// are unique, so appended files cannot collide.
		int cur_count = mTileMapFlashCache.size();
		for (i = 0; i < fileNames.length; i++) {
			// Skips the access info file and other names without the PNG suffix; subdirectories
			// fail the isFile test below.
			if (fileNames[i].indexOf(MAP_CACHE_MAP_POSTFIX) == -1) {
				continue;
			}
			try {
				String filePath = String.format("%s/%s/%s", new Object[] { mStrAppDataDir, MAP_CACHE_DIR_NAME,
						fileNames[i] });
				File file = new File(filePath);
				if (file.isFile()) {


					CNMKMapCoreEngine.TileMapID tileID = convertFileNameToTileMapID(fileNames[i]);

					for (j = 0; j < cur_count && !tileID.equals(mTileMapFlashCache.get(j)); j++)
						;
					if (j == cur_count) {
						if (mTileMapFlashCache.size() < FLASH_SAVE_MAP_TILE_COUNT) {
							if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
								continue;
							}

							mTileMapFlashCache.add(mTileMapFlashCache.size(), tileID);
						} else
							file.delete();
					}


				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Serializes the disk index, index 0 first, into 12-byte records of scale, x and y via
	 * CNMKCommon.intTobyte. It uses the shared buffer unless more than 64K bytes are needed.
	 */
	private void saveFlashTileMapInfo() {
		int size = 0;

		size = mTileMapFlashCache.size() * 12;

		byte[] tmpBuf = null;
		if (size > CACHE_MAP_TILE_BYTE_SIZE)
			tmpBuf = new byte[size];
		else if (mTmpBmpBuf != null) {
			mTmpBmpBuf.clear();
			tmpBuf = mTmpBmpBuf.array();
		}

		int index = 0;
		for (int i = 0; i < size;) {
			try {
				CNMKMapCoreEngine.TileMapID tileID = (CNMKMapCoreEngine.TileMapID) mTileMapFlashCache.get(i / 12);
				index = i;
				CNMKCommon.intTobyte(tileID.mScaleNo, tmpBuf, index);
				index += 4;
				CNMKCommon.intTobyte(tileID.mX, tmpBuf, index);
				index += 4;
				CNMKCommon.intTobyte(tileID.mY, tmpBuf, index);
				index += 4;
				i += 12;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}


	}

	private void calcRequestTile() {
		int tileScale;
		CNMKMapCoreEngine mapCoreEngine = mMapview.mMgr.getMapMgr().mMapEngine;

		tileScale = mapCoreEngine.mScale;

		// Leaves mCurTileMaps empty when the engine's scale is outside 5 to 9.
		if (tileScale < MIN_SCALE_NO || tileScale > MAX_SCALE_NO) {
			return;
		}

		ArrayList<Point> tileIDs = CNMKMapCoreEngine.getTileList(
				CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), tileScale, mapCoreEngine.mScreenW,
				mapCoreEngine.mScreenH, mapCoreEngine.mCenter_x, mapCoreEngine.mCenter_y);

		int count = tileIDs.size();
		for (int i = 0; i < count; i++) {
			Point tileXY = (Point) tileIDs.get(i);
			CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
			CNMKMapCoreEngine.TileMap tileMap = new CNMKMapCoreEngine.TileMap();

			tileID.mScaleNo = tileScale;
			tileID.mX = tileXY.x;
			tileID.mY = tileXY.y;

			tileMap.mBitmap = null;
			// Each tile's screen position is computed once here from the map center and the screen
			// center.
			tileMap.mScrPos = CNMKMapCoreEngine.getTileDrawPosInScreen(
						CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), 
						tileXY,
						tileScale, 
						mapCoreEngine.mCenter_x, 
						mapCoreEngine.mCenter_y);
			
			// With caching suspended no tile is registered, so the view gets no annotation tiles.
			if (!SERVICE_TIME.equals("") || !SERVICE_URL_TIME) {
				mCurTileMaps.put(tileID, tileMap);
			}
			
		}
	}

	/**
	 * Move-to-front: entries before the match shift right by one and the match goes to index 0, so
	 * marking C in [A,B,C] gives [C,A,B]. An unknown id is inserted at the front unless caching is
	 * suspended.
	 */
	private void markMemroyCache(CNMKMapCoreEngine.TileMapID tileMapID) {
		int i;
		// 最久未使用的排在最末
		for (i = 0; i < mTileMapMemorySortIDs.size(); i++)
			if (i < mTileMapMemorySortIDs.size() && mTileMapMemorySortIDs.get(i) != null
					&& mTileMapMemorySortIDs.get(i).equals(tileMapID)) {
				for (int j = i - 1; j >= 0; j--) {
					CNMKMapCoreEngine.TileMapID tmpId = mTileMapMemorySortIDs.get(j);
					mTileMapMemorySortIDs.set(j + 1, tmpId);
				}
				mTileMapMemorySortIDs.set(0, tileMapID);
				break;
			}

		if (i == mTileMapMemorySortIDs.size()) {
			if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
				return;
			}

			mTileMapMemorySortIDs.add(0, tileMapID);
		}

	}

	/**
	 * Applies the same move-to-front to the disk index; an id not yet listed is added at the
	 * front.
	 */
	private void markFlashCache(CNMKMapCoreEngine.TileMapID tileMapID) {
		int i = 0;
		for (i = 0; i < mTileMapFlashCache.size(); i++) {
			if (mTileMapFlashCache.get(i).equals(tileMapID)) {
				for (int j = i - 1; j >= 0; j--) {
					CNMKMapCoreEngine.TileMapID tmpId = (CNMKMapCoreEngine.TileMapID) mTileMapFlashCache.get(j);
					if (j + 1 < mTileMapFlashCache.size())
						mTileMapFlashCache.set(j + 1, tmpId);
				}
				if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
					return;
				}

				mTileMapFlashCache.set(0, tileMapID);
				break;
			}

		}

		if (i == mTileMapFlashCache.size()) {
			if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
				return;
			}

			mTileMapFlashCache.add(0, tileMapID);
		}

	}

	/**
	 * A memory hit refreshes the tile's position in both the memory order and the disk order.
	 */
	private void loadMemoryCache() {

		Iterator iterator = mCurTileMaps.keySet().iterator();
		while (iterator.hasNext()) {
			CNMKMapCoreEngine.TileMapID mapID = (CNMKMapCoreEngine.TileMapID) iterator.next();
			CNMKMapCoreEngine.TileMap tileMap = (CNMKMapCoreEngine.TileMap) mCurTileMaps.get(mapID);
			if ((tileMap == null) || (mapID == null)) {
				continue;
			}
			tileMap.mBitmap = (Bitmap)mTileMapMemroyCache.get(mapID);
			if (tileMap.mBitmap != null) {

				if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
					continue;
				}

				markMemroyCache(mapID);
				markFlashCache(mapID);
			}
		}
	}

	/**
	 * For tiles that still lack a bitmap and whose id is in the disk index, reads the PNG from the
	 * cache directory and attaches the result, reusing the oldest memory bitmap when memory is
	 * full. The inner loop stops at the first matching index entry whether or not the load
	 * succeeded.
	 */
	private void loadFlashCache() {
		Bitmap newBmp = null;
		Iterator iterator = mCurTileMaps.keySet().iterator();
		while (iterator.hasNext()) {
			CNMKMapCoreEngine.TileMapID mapID = (CNMKMapCoreEngine.TileMapID) iterator.next();
			CNMKMapCoreEngine.TileMap tileMap = (CNMKMapCoreEngine.TileMap) mCurTileMaps.get(mapID);
			if ((tileMap != null) && (tileMap.mBitmap == null)) {
				for (int i = 0; i < mTileMapFlashCache.size(); i++) {
					if (mTileMapFlashCache.get(i).equals(mapID)) {
						String filePath = String.format("%s/%s/", new Object[] { mStrAppDataDir, MAP_CACHE_DIR_NAME });
						filePath = filePath + convertTileMapIDToFileName(mapID);
						try {
							mTmpBmpBuf.clear();

							File f = new File(filePath);
							if (f.exists()) {
								FileInputStream inputStream = new FileInputStream(filePath);
								int file_size = (int) (inputStream.available());
								inputStream.read(mTmpBmpBuf.array(), 0, file_size);
								inputStream.close();
								if (mTileMapMemroyCache.size() >= MAX_TILE_MAP_COUNT) {
									int idx = mTileMapMemorySortIDs.size() - 1;
									CNMKMapCoreEngine.TileMapID removeMapID = (CNMKMapCoreEngine.TileMapID) mTileMapMemorySortIDs
											.get(idx);
									newBmp = (Bitmap) mTileMapMemroyCache.get(removeMapID);
									mTileMapMemroyCache.remove(removeMapID);
									mTileMapMemorySortIDs.remove(idx);
								} else
									newBmp = Bitmap.createBitmap(
											(int) (256.0 * MapConfig.coordScale),
											(int) (256.0 * MapConfig.coordScale),
											Bitmap.Config.ARGB_4444);



								newBmp.eraseColor(Color.argb(0, 0, 0, 0));

								mTmpBmpBuf.clear();
								Bitmap tmpBmp = BitmapFactory.decodeByteArray(mTmpBmpBuf.array(), 0, file_size);
								Canvas canvas = new Canvas(newBmp);

								canvas.drawBitmap(tmpBmp, 0, 0, null);

								tmpBmp.recycle();
								System.gc();

								tileMap.mBitmap = newBmp;

								// With caching suspended, the loaded bitmap is shown but not put
								// in memory or reordered.
								if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
									break;
								}

								mTileMapMemroyCache.put(mapID, tileMap.mBitmap);
								mTileMapMemorySortIDs.add(0, mapID);
								markFlashCache(mapID);
							}

							break;
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}

				}

			}

		}

	}

	/**
	 * Indexes only a tile whose PNG already exists in the cache directory; when the index is full,
	 * the last entry is removed and its file deleted before the new id is marked.
	 */
	private void addTileMapToFlash(CNMKMapCoreEngine.TileMapID tileID) {
		String tmpFilePath = String.format("%s/%s/", new Object[] { mStrAppDataDir, MAP_CACHE_DIR_NAME });
		tmpFilePath = tmpFilePath + convertTileMapIDToFileName(tileID);

		File hFile = new File(tmpFilePath);
		if (hFile.exists()) {
			if (mTileMapFlashCache.size() >= FLASH_SAVE_MAP_TILE_COUNT) {

				int index = mTileMapFlashCache.size() - 1;
				CNMKMapCoreEngine.TileMapID removeID = (CNMKMapCoreEngine.TileMapID) mTileMapFlashCache.get(index);
				mTileMapFlashCache.remove(index);
				String filePath = String.format("%s/%s/", new Object[] { mStrAppDataDir, MAP_CACHE_DIR_NAME });
				filePath = filePath + convertTileMapIDToFileName(removeID);
				File removeFile = new File(filePath);
				removeFile.delete();
			}

			markFlashCache(tileID);
		}

	}

	/**
	 * When full, evicts the last id in LRU order, then stores the bitmap and moves its id to the
	 * front.
	 */
	private void addTileMapToMemory(CNMKMapCoreEngine.TileMapID tileID, Bitmap bitmap) {
		int count = mTileMapMemroyCache.size();
		if (count >= MAX_TILE_MAP_COUNT) {

			int index = mTileMapMemorySortIDs.size() - 1;
			CNMKMapCoreEngine.TileMapID removeID = (CNMKMapCoreEngine.TileMapID) mTileMapMemorySortIDs.get(index);
			mTileMapMemorySortIDs.remove(index);
			mTileMapMemroyCache.remove(removeID);
		}
		mTileMapMemroyCache.put(tileID, bitmap);

		markMemroyCache(tileID);

	}
	
	/**
	 * Drops every reference without recycling bitmaps, unlike requestT; the disk files remain.
	 */
	public void clearTraffic() {
		mCurTileMaps.clear();

		mTileMapFlashCache.clear();

		mTileMapMemorySortIDs.clear();
		
		mTileMapMemroyCache.clear();
	}

	//判断当前属于哪个城市
	public class GetCode{
		public final List<CodeArea> mcodeArea = new ArrayList<CodeArea>();

		/**
		 * Sets SERVICE_CODE_ID to the adcode of the last area that strictly contains the point,
		 * using the first corner as the lower bounds and the second as the upper bounds; with no
		 * match it stays unchanged.
		 */
		public void getCurAdcode(GeoPoint a_oPoint) {
			for(int i = 0; i < mcodeArea.size(); i++) {
				CodeArea ca = (CodeArea)mcodeArea.get(i);
				if(a_oPoint.getLatitudeE6()> ca.mLTPoint.getLatitudeE6() 
						&& a_oPoint.getLatitudeE6()< ca.mRTPoint.getLatitudeE6()
						&& a_oPoint.getLongitudeE6()> ca.mLTPoint.getLongitudeE6()
						&& a_oPoint.getLongitudeE6()< ca.mRTPoint.getLongitudeE6()){
					SERVICE_CODE_ID = String.valueOf(ca.mAdcode);
				}
			}
		}
		private class CodeArea {
			int mAdcode;
			GeoPoint mLTPoint;
			GeoPoint mRTPoint;
		}
		
		/**
		 * Entries are separated by ";" and fields by ","; field 0 is the adcode, and fields 1-2
		 * and 3-4 build the two corner points. A malformed entry makes valueOf or the array
		 * indexing throw.
		 */
		private void getcode(String server_code) {
			String[] server_codes =  server_code.split(";");
			for(int i = 0; i < server_codes.length; i++) {
				String[] adcodeArea = server_codes[i].split(",");
				CodeArea ca = new CodeArea();
				int adcode = Integer.valueOf(adcodeArea[0]);
				ca.mAdcode = adcode;
				ca.mLTPoint = new GeoPoint(Double.valueOf(adcodeArea[1]), Double.valueOf(adcodeArea[2]));
				ca.mRTPoint = new GeoPoint(Double.valueOf(adcodeArea[3]), Double.valueOf(adcodeArea[4]));
				mcodeArea.add(ca);
			}	
		}
	}
	/**
	 * Runs on each timer tick through the thread manager.
	 */
	private class DtmTitleTime implements ICNMKThreadMsg {
		public int run() {
			int ret = 0;
			// With a timestamp service, the first 12 characters of the downloaded timestamp.txt
			// are compared with SERVICE_TIME; a change clears all caches, stores the new value and
			// posts MSG_MAP_TRAFFIC_UPDATED.
			if (SERVICE_URL_TIME) {
				CNMKHttpSession httpSession = new CNMKHttpSession();
				boolean is_ret = false;
				String timeurl = ANNOTE_API_URL + SERVICE_CODE_ID + "/timestamp.txt";
				is_ret = httpSession.open(timeurl);
				if (is_ret) {
					is_ret = httpSession.requestGet(10000);
				}

				if (is_ret) {

					httpSession.receiveData();

					byte[] buf = httpSession.getRecvDataBuf();
					String time = new String(buf).substring(0, 12);
					if (!SERVICE_TIME.equals(time) || !SERVICE_URL_TIME) {
						clearTraffic();
						SERVICE_TIME = new String(buf).substring(0, 12);
						((CNMKManager) mMgr).postMessage(CNMKManager.MSG_MAP_TRAFFIC_UPDATED, (CNMKManager) mMgr);
					}

				}
				httpSession.close();

				if (!is_ret)
					Log.e("dtmTitleTime", new StringBuilder("dtmTitleTimeDownloadFailed=").append(timeurl).toString());
			} else {
				clearTraffic();
				((CNMKManager) mMgr).postMessage(CNMKManager.MSG_MAP_TRAFFIC_UPDATED, (CNMKManager) mMgr);
			}
			
			((CNMKManager) mMgr).postMessage(CNMKManager.MSG_MAP_TRAFFIC_FLASH, (CNMKManager) mMgr);

			// MSG_MAP_TRAFFIC_FLASH has been posted by this point whatever the outcome, and the
			// result is always 0.
			return ret;
		}
	}
	
}
