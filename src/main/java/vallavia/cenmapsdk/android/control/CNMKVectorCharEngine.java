/*
 * Keeps a two-level cache of square tile images for the visible map. The first level is a bounded
 * in-memory map of bitmaps, ordered by a most-recent-first ID list. The second is a directory of
 * encoded files, indexed by a second ID list that init reads and reconciles with the files on disk
 * and that destory writes back before releasing everything. On each refresh requestLocMap computes
 * the visible tile IDs with their screen positions, fills them from memory, then fills the
 * still-empty ones from disk. New data enters through saveMapTile, which decodes it and writes the
 * file, and updateMapTile, which registers the bitmap; getTileMapURL builds download addresses.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.control.CNMKMapCoreEngine.DPoint;
import vallavia.cenmapsdk.android.control.CNMKMapCoreEngine.TileMap;
import vallavia.cenmapsdk.android.control.CNMKMapCoreEngine.TileMapID;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 航迹点仓库引擎.
 * <p>
 * 功能如下：<br>
 * 1. 生成航迹点图的下载地址、保存并绘制航迹点图。<br>
 * 2. 航迹点动态地图的缓存。<br>
 * </p>
 */
public class CNMKVectorCharEngine {

	/**
	 * Static, so every instance shares the manager last passed to a constructor; it supplies the
	 * core engine's buffer in init and receives the update message.
	 */
	private static CNMKManager mMgr;
	// 最大航迹点图缓存数量
	private static final int FLASH_SAVE_MAP_TILE_COUNT = 1024;
	// 航迹点图缓存文件后缀名
	private static final String MAP_CACHE_MAP_POSTFIX = ".map";
	// 航迹点图缓存文件夹名称
	private static final String MAP_CACHE_DIR_NAME = "vectorChardatacache";
	// 航迹点缓存标识文件名称
	private static final String MAP_CACHE_ACC_INFO_FILE_NAME = "vectorChardatatileaccess.info";
	// 航迹点缓存标识文件读写时可使用共享临时缓冲区的最大字节数
	private static final int CACHE_MAP_TILE_BYTE_SIZE = 1<<17;	//128K

	// 最大放大级别
	final static int MAX_SCALE_NO = 17;
	// 最小放大级别
	final static int MIN_SCALE_NO = 0;

	/** CNMKMapView对象 */
	CNMKMapView mMapview;
	// 最大航迹点图内存缓存数量
	private static int MAX_TILE_MAP_COUNT = (int)(24 * CNMKAPImgr.metricsMultiple);
	// 航迹点图API地址
	static String VECTORCHAR_API_URL = "" ;
	/**
	 * SERVICE_TIME and SERVICE_URL_TIME jointly gate insertions into both ID lists: when
	 * SERVICE_TIME is empty and SERVICE_URL_TIME is true, tiles are still shown but no ID is
	 * inserted.
	 */
	static String SERVICE_CODE = "";
	static String SERVICE_CODE_ID = "";
	static String SERVICE_TIME = "";
	static boolean SERVICE_URL_TIME = false;

	// Flash缓存的航迹点图ID列表
	private ArrayList<CNMKMapCoreEngine.TileMapID> mTileMapFlashCache = new ArrayList<TileMapID>(FLASH_SAVE_MAP_TILE_COUNT);
	// 对应于mTileMapMemroyCache的 地图ID队，按照刚加入的次数或命中次数进行排序，最后个数号的为最优先清除
	private ArrayList<CNMKMapCoreEngine.TileMapID> mTileMapMemorySortIDs = new ArrayList<TileMapID>(MAX_TILE_MAP_COUNT);
	// 由表mTileMapFlashCache的地图驻留在缓存中的表
	private Map<CNMKMapCoreEngine.TileMapID, Bitmap> mTileMapMemroyCache = new HashMap<TileMapID, Bitmap>();
	// 对应显示区域的地图列表
	private Map<CNMKMapCoreEngine.TileMapID, CNMKMapCoreEngine.TileMap> mCurTileMaps = new HashMap<TileMapID, TileMap>();
	// 用于绘制的航迹点图的ID迭代器
	private Iterator<CNMKMapCoreEngine.TileMapID> mIterCurMapTile = null;
	// 临时缓冲区,用于保存要绘制的地图
	private ByteBuffer mTmpBmpBuf = null;
	// 航迹点的缓存根目录
	private String mStrAppDataDir = null;
	/**
	 * CNMKVectorCharEngine.
	 *
	 * @param mapview : CNMKMapView 对象
	 * @param mCNMKManager : CNMKManager 对象
	 */
	CNMKVectorCharEngine(CNMKMapView mapview, CNMKManager mCNMKManager) {
		mMapview = mapview;
		mMgr = mCNMKManager;
	}
	
	static void setAnnoteAPI( String apiURL) {
		// The URL given here is the prefix to which getTileMapURL appends the directory path and
		// file name.
		VECTORCHAR_API_URL = apiURL;
	}

	/**
	 * 初始化航迹点引擎.
	 *
	 * @param strAppDataDir : 航迹点的缓存根目录
	 * @return 目前都返回 0 (成功)
	 */
	int init(String strAppDataDir) {
		byte[] tmpBuf = null;
		CNMKMapCoreEngine mapCoreEngine = mMgr.getMapMgr().mMapEngine; 
		// The core engine's shared ByteBuffer is kept and reused here, in loadFlashCache and in
		// saveFlashTileMapInfo; array() is called on it, so it must be array-backed.
		mTmpBmpBuf = mapCoreEngine.getTmpBuffer();
		mStrAppDataDir = strAppDataDir;
		// 判断数据目录是否存在，如否，创建数据目录
		String filePath = String.format("%s/%s/", mStrAppDataDir, "gpsmapcache");
		File dir = new File(filePath);
		// A newly created directory holds no files, so there is nothing to load or filter and init
		// returns with empty lists.
		if (!dir.exists()) {
			dir.mkdir();
			return 0;
		}
		// 读取航迹点缓存信息
		filePath = String.format("%s/%s/%s", mStrAppDataDir, "gpsmapcache", MAP_CACHE_ACC_INFO_FILE_NAME);
		File file;
		try {
			file = new File(filePath);
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(filePath);
				// For a file stream available() gives the remaining byte count, used here as the
				// whole file length.
				int size = inputStream.available();
				// Files over 128K get their own array; smaller ones reuse the shared buffer, whose
				// clear() only resets position and limit, so old bytes past size remain but are
				// never read.
				if (size > CACHE_MAP_TILE_BYTE_SIZE) {
					tmpBuf = new byte[inputStream.available()];
				} else {
					((Buffer) mTmpBmpBuf).clear();
					tmpBuf = mTmpBmpBuf.array();
				}
				inputStream.read(tmpBuf, 0, size);
				inputStream.close();
				loadFlashTileMapInfo(tmpBuf, size);
			}
		} catch (Exception e) {
			// A failure is only printed; the filter step below still runs and adds entries for the
			// files it finds on disk.
			e.printStackTrace();
		}
		// 根据实际航迹点缓存过滤掉不存在的航迹点信息
		String [] fileList = dir.list();
		filterFlashCache(fileList);
		return 0;
	}

	/**
	 * 摧毁航迹点引擎.
	 *
	 * @see #init(String)
	 */
	int destory() {
		//保存
		saveFlashTileMapInfo();
		// 释放所有资源
		requestT();
		return 0;
	}
	
	/**
	 * 开启航迹点引擎.
	 *
	 * @return 目前都返回 0 (成功)
	 */
	int start() {
		// Nothing is started here; tiles load only when requestLocMap is called.
		return 0;
	}
	
	/**
	 * 停止航迹点引擎.
	 *
	 * @return 目前都返回 0 (成功)
	 */
	int stop() {
		// 清除内存已经申请的内存资源
		requestT();
		return 0;
	}
	
	/**
	 * 检测当前地图屏幕下的航迹点图, 从缓存(内存中或磁盘上)加载航迹点, 更新相对应的航迹点信息
	 *
	 * @return 目前都返回 0 (成功)
	 */
	int requestLocMap(){
		// 清楚原有的航迹点信息
		mCurTileMaps.clear();
		// Without satellite mode the visible set stays empty, so getTileMap returns null for every
		// ID.
		if (!mMgr.getMapMgr().hasSatellite()) {
			return 0;
		}
		// 获取当前屏幕下的航迹点信息,并保存在mCurTileMaps中
		calcRequestTile();
		// 从内存缓存加载当前显示的航迹点
		loadMemoryCache();
		// 从磁盘缓存加载当前显示的航迹点
		loadFlashCache();
		return 0;
	}
	
	/**
	 * 清除航迹点的缓存文件和缓存信息.
	 */
	void clearMap() {
		// 判断航迹点的缓存文件夹是不是存在
		String filePath = String.format("%s/%s/", mStrAppDataDir, "gpsmapcache");
		// After the files and in-memory lists are gone, the reload at the end finds empty caches,
		// so every visible tile starts with a null bitmap until new data is saved.
		File dir = new File(filePath);
		if (dir.exists()) {
			// 释放资源
			String [] fileList = dir.list();
			// Every file in the cache directory, the info file included, is deleted.
			removeCache(fileList);
		}
		// 释放内存缓存, 清除的图块不再从内存绘制
		requestT();
		// 清楚原有的航迹点信息
		mCurTileMaps.clear();
		// 获取当前屏幕下的航迹点信息,并保存在mCurTileMaps中
		calcRequestTile();
		// 从内存缓存加载当前显示的航迹点
		loadMemoryCache();
		// 从磁盘缓存加载当前显示的航迹点
		loadFlashCache();
	}
	
	/**
	 * 根据航迹点缓存文件名,删除磁盘中存在的缓存文件.
	 *
	 * @param fileNames : 缓存文件名
	 * @see #clearMap()
	 */
	private void removeCache(String[] fileNames) {
		// Each name is resolved inside the cache directory; names that no longer exist are
		// skipped.
		for (int i = 0; i < fileNames.length; i++) {
			String filePath = String.format("%s/%s/%s", mStrAppDataDir, "gpsmapcache", fileNames[i]);
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 释放航迹点内存缓存和相关资源.
	 *
	 * @return 目前都返回 0 (成功)
	 */
	int requestT() {
		// A visible tile's bitmap can be the same object as a memory cache entry, since
		// loadMemoryCache and updateMapTile assign them, so both sets are recycled and emptied
		// here.
		Iterator<CNMKMapCoreEngine.TileMapID> it = mCurTileMaps.keySet().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			 TileMap tileMap = mCurTileMaps.get(obj);
			 if (tileMap.mBitmap != null) {
				 tileMap.mBitmap.recycle();
				 tileMap.mBitmap = null;
			 }
		}
		mCurTileMaps.clear();
		mIterCurMapTile = null;
		// Clearing the flash ID list here is why destory saves it before calling this method.
		mTileMapFlashCache.clear();
		mTileMapMemorySortIDs.clear();
		Iterator<Bitmap> itBitmap = mTileMapMemroyCache.values().iterator();
		while (itBitmap.hasNext()) {
			Bitmap bmp = itBitmap.next();
			if (bmp != null) {
				bmp.recycle();
			}
		}
		mTileMapMemroyCache.clear();
		return 0;
	}

	/**
	 * 获取航迹点对象.
	 *
	 * @param tileID : 航迹点对象ID
	 * @return
	 * 返回值含义如下<br>
	 * <ul>
	 * <li>返回 CNMKMapCoreEngine.TileMap : 航迹点对象</li>
	 * <li>返回 null : 当前缓存中没有该ID的航迹点</li>
	 * </ul>
	 * @see CNMKMapCoreEngine.TileMapID
	 */
	CNMKMapCoreEngine.TileMap getTileMap(CNMKMapCoreEngine.TileMapID tileID) {
		// Returns the entry built by calcRequestTile; its mBitmap is still null when neither cache
		// held the tile.
		return mCurTileMaps.get(tileID);
	}
	
	/**
	 * 检测该航迹点ID是否存在真实的航迹点对象.ID不是真是值,不算.
	 *
	 * @param tileID : 航迹点对象ID
	 * @return
	 * 返回值含义如下<br>
	 * <ul>
	 * <li>返回 true : 当前缓存存在该ID的航迹点</li>
	 * <li>返回 false : 当前缓存中没有该ID的航迹点</li>
	 * </ul>
	 */
	boolean isTileMapHasCache(CNMKMapCoreEngine.TileMapID tileID) {
		CNMKMapCoreEngine.TileMap tileMap = mCurTileMaps.get(tileID);
		// A visible tile that has no image yet counts as missing.
		if (tileMap == null || tileMap.mBitmap == null) return false;
		return true;
	}

	/**
	 * 根据传入的航迹点ID,建立URL用于到服务器上拉取图片.
	 * 
	 * @param tileID
	 * @return URL
	 * @see #VECTORCHAR_API_URL
	 */
	String getTileMapURL(CNMKMapCoreEngine.TileMapID tileID) {
		// Takes the tile's centre pixel, 128 past its top-left corner at 256 pixels per tile,
		// converts it to longitude and latitude, then reprojects with Web Mercator formulas to get
		// column bx and row by at the same zoom.
		int tmpx = tileID.mX * 256;
		int tmpy = tileID.mY * 256;
	    Point dp = new Point();
	    dp.x = tmpx + 128;
	    dp.y = tmpy + 128;
	    DPoint mktdp = CNMKMapCoreEngine.convertPixelXY2MercXY(dp, tileID.mScaleNo);
		mktdp.x = mktdp.x;
		mktdp.y = mktdp.y;
		DPoint dpmkt = CNMKMapCoreEngine.convertMercXY2LonLat(mktdp);
		double latitude = dpmkt.y;
		double longitude = dpmkt.x;
        // x is longitude scaled to 0..1; y is Mercator latitude scaled to 0..1, measured from the
        // top.
        double x = (longitude + 180) / 360; 
        double sinLatitude = Math.sin(Math.PI * latitude / 180.0);
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
        int mapSize = 256;
        int zoom = tileID.mScaleNo;
        int x1 = (int) (x * mapSize * Math.pow(2, zoom) + 0.5);
        int y1 = (int) (y * mapSize * Math.pow(2, zoom) + 0.5);
        int bx = (int) Math.floor(x1 / mapSize);
        int by = (int) Math.floor(y1 / mapSize);
        // nGrade is the number of directory levels: for zoom 10 it is ceil(7/4) = 2, while zooms 0
        // to 3 give 0 levels, leaving just "zoom/".
        int nGrade = (int) Math.ceil((zoom - 3.0) / 4); 
        int nPreRow = 0, nPreCol = 0; 
        double nPreSize = 0.0; 
        String path = "";
        path += zoom + "/";
        for (int i = 0; i < nGrade; i++) { 
            // Shift binds looser than multiplication, so this is 1 << ((nGrade - i) * 4): with
            // nGrade 2 the block sizes are 256 then 16 tiles, each level indexing within the block
            // chosen before.
            double nSize = 1 << (nGrade - i) * 4; 
            // Example: for bx 700 and by 300 at zoom 10, level 0 gives 700/256 = 2 and 300/256 =
            // 1, written "0201/"; level 1 gives (700 - 512)/16 = 11 and (300 - 256)/16 = 2,
            // written "1102/", so the path is "10/0201/1102/".
            int nRow = (int) Math.floor((bx * 1.0 - nPreRow * nPreSize) / nSize); 
            int nCol = (int) Math.floor((by * 1.0 - nPreCol * nPreSize) / nSize); 
            // Values 0 to 9 get one leading zero; larger values are written unpadded.
            path += (nRow > 9 ? nRow : "0" + nRow);
            path += (nCol > 9 ? nCol : "0" + nCol);
            path += "/";
            nPreRow = nRow; 
            nPreCol = nCol; 
            nPreSize = nSize; 
        } 
		// The id packs column, row and zoom into 20, 20 and 8 bit fields; for the example, 700 +
		// 300 * 2^20 + 10 * 2^40 = 10995430851260.
		long id = (long) ((bx & 0xFFFFF) + ((by & 0xFFFFF) * Math.pow(2, 20)) + ((zoom & 0xFF) * Math.pow(2, 40)));
		return VECTORCHAR_API_URL + path + id + ".jpg";
	}

	/**
	 * 插入新的航迹点到航迹点仓库(内存及Flash缓存信息).
	 * 成功后,进行航迹点显示区域的刷新.
	 *
	 * @param tileID : 航迹点ID
	 * @param bitmap : 待插入的图片
	 * @param date : 暂时不用
	 * @return
	 * 返回值含义如下<br>
	 * <ul>
	 * <li>返回 0 : 插入成功</li>
	 * <li>返回 2 : 已经有该航迹点了</li>
	 * </ul>
	 */
	int updateMapTile(TileMapID tileID, Bitmap bitmap, String date) {
		// The duplicate check covers only the disk ID list; an ID already there is left untouched
		// and reported with 2, even when its bitmap is not in memory.
		int i;
		for (i=0; i<mTileMapFlashCache.size(); i++) {
			if (tileID.equals(mTileMapFlashCache.get(i))) {
				break;
			}
		}
		if (i != mTileMapFlashCache.size()) {
			// NO Update.
			return 2; 
		}
		// The bitmap enters memory first; addTileMapToFlash records the ID only when the tile's
		// file already exists, which saveMapTile creates, so a tile never saved stays memory-only.
		addTileMapToMemory(tileID, bitmap);
		addTileMapToFlash(tileID);
		// 航迹点显示区域刷新
		TileMap tileMap = mCurTileMaps.get(tileID);
		// Only a tile in the current visible set gets its image at once; others are picked up from
		// memory by a later requestLocMap, and both branches return 0.
		if (tileMap != null) {
			tileMap.mBitmap = mTileMapMemroyCache.get(tileID);
			return 0;	//Update.
		}
		return 0;
	}

	/**
	 * 保存航迹点到磁盘.
	 *
	 * @param tileID : 航迹点ID
	 * @param buf : 原始数据
	 * @param bufLen : 原始数据长度
	 * @param date : 暂时不用
	 * @return 创建成功的航迹点对象
	 */
	synchronized Bitmap saveMapTile(CNMKMapCoreEngine.TileMapID tileID, byte[] buf, int bufLen, String date) {
		// Synchronized on the engine, so two saves never run at the same time.
		Bitmap tmpSaveBmp = null; 	// Bitmap to Save
		Bitmap bmp = null;          // Temp Bitmap.
		File hFile;
		String filePath;
		try {
			// Undecodable data returns null before any file is created.
			bmp = BitmapFactory.decodeByteArray(buf, 0, bufLen);
			if (bmp == null) {
				// Bad date file.
				return null;
			}
			filePath = String.format("%s/%s/", mStrAppDataDir, "gpsmapcache");
			filePath += convertTileMapIDToFileName(tileID);
			hFile = new File(filePath);
			// The decoded image is drawn unscaled at the origin into a square RGB_565 copy of side
			// 256 * coordScale, e.g. 384 for a scale of 1.5; the copy is returned and the decoded
			// bitmap is recycled before returning.
			tmpSaveBmp = Bitmap.createBitmap((int)(256 * MapConfig.coordScale), 
					(int)(256 * MapConfig.coordScale), Bitmap.Config.RGB_565);
			// use too much memory.
			Canvas canvas = new Canvas(tmpSaveBmp);
			canvas.drawBitmap(bmp, 0, 0, null);
			try {
				// An existing file is never overwritten. A failed write removes the partial file, and
				// the decoded bitmap is still returned.
				if(hFile.exists() == false){
					hFile.createNewFile();
					FileOutputStream fout = new FileOutputStream(hFile);
					try {
						fout.write(buf, 0, bufLen);
					} finally {
						fout.close();
					}
				}
			}catch (Exception e) {
				// 写入失败时删除不完整的文件,仍返回已生成的图片
				hFile.delete();
			}
			
		} catch (Exception e) {
			// Any failure while decoding or drawing discards the copy and returns null; the gc
			// calls request collection of the released pixels.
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
	
	
	/**
	 * 根据航迹点的缓存文件名,得到航迹点ID信息.
	 *
	 * @param strName : 航迹点的缓存文件名
	 * @return 航迹点ID对象
	 */
	private CNMKMapCoreEngine.TileMapID convertFileNameToTileMapID(String strName) {
		String scale;
		String x;
		String y;

		CNMKMapCoreEngine.TileMapID tileMap = null;
		// Expects "scale_x_y" followed by a dot and extension, e.g. "12_3371_1552.map" gives scale
		// 12, x 3371, y 1552; missing separators give null, and non-numeric parts throw
		// NumberFormatException to the caller.
		int index0 = strName.indexOf("_");
		if (index0 == -1) 
			return null;
		int index1 = strName.indexOf("_", index0 + 1);
		if (index1==-1) 
			return null;
		int index2 = strName.indexOf(".", index1);
		if (index2==-1) 
			return null;
		scale = strName.substring(0, index0);
		x = strName.substring(index0 + 1, index1);
		y = strName.substring(index1 + 1, index2);
		tileMap = new CNMKMapCoreEngine.TileMapID();
		tileMap.mScaleNo = Integer.parseInt(scale);
		tileMap.mX = Integer.parseInt(x);
		tileMap.mY = Integer.parseInt(y);
		return tileMap;
	}

	/**
	 * 根据传入的航迹点ID,输出对应的航迹点图的缓存文件名
	 *
	 * @param tileID : 航迹点ID
	 * @return 缓存文件名称
	 */
	private String convertTileMapIDToFileName(CNMKMapCoreEngine.TileMapID tileID) {
		// Inverse of convertFileNameToTileMapID: ID (12, 3371, 1552) becomes "12_3371_1552.map".
		String name = String.format("%d_%d_%d", tileID.mScaleNo, tileID.mX, tileID.mY);
		name += MAP_CACHE_MAP_POSTFIX;
		return name;
	}
	
	/**
	 * 从缓存信息文件MAP_CACHE_ACC_INFO_FILE_NAME中加载缓存航迹点ID的个数及ID信息.
	 *
	 * @param tmpBuf : 缓存信息文件的内容
	 * @param size : 缓存信息文件的数据长度
	 * @see #init(String)
	 */
	private void loadFlashTileMapInfo(byte[] tmpBuf, int size) {
		mTileMapFlashCache.clear();
		int index = 0;
		CNMKMapCoreEngine.TileMapID tileID;
		final int CNMK_REF_LOAD_SIZE = 12;	//scale+ x+ y + all.= 4 * 3 = 12
		// Records are 12 bytes, three ints in the order scale, x, y; a trailing partial record is
		// ignored, so a size of 30 gives a limit of 24 and two IDs.
		int limit = (int) (size/CNMK_REF_LOAD_SIZE) * CNMK_REF_LOAD_SIZE;
		while (index < limit) {
			tileID = new CNMKMapCoreEngine.TileMapID();
			// Java evaluates arguments left to right, so the four index++ reads take consecutive
			// bytes in file order.
			tileID.mScaleNo = CNMKCommon.byteToint(tmpBuf[index++], tmpBuf[index++], tmpBuf[index++], tmpBuf[index++]);
			tileID.mX = CNMKCommon.byteToint(tmpBuf[index++], tmpBuf[index++], tmpBuf[index++], tmpBuf[index++]);
			tileID.mY = CNMKCommon.byteToint(tmpBuf[index++], tmpBuf[index++], tmpBuf[index++], tmpBuf[index++]);
			if (!SERVICE_TIME.equals("") || !SERVICE_URL_TIME) {
				// Inserting at index 0 reverses the order, so the last record in the file ends up
				// first.
				mTileMapFlashCache.add(0, tileID);	//逆序加入.
			}
		}
	}

	/**
	 * 过滤掉磁盘中不存在的航迹点缓存ID信息.
	 *
	 * @param fileNames : 当前缓存目录下的所有文件名
	 * @see #init(String)
	 */
	private void filterFlashCache(String[] fileNames) {
		//Filter NO Found Cache Files.
		int i, j;
		// Pass one drops IDs whose file name is absent from the listing; after a removal, i and
		// the count step back so the element shifted into slot i is checked as well.
		int cache_count = mTileMapFlashCache.size();
		String value;
		for(i=0; i<cache_count; i++) {
			value = convertTileMapIDToFileName(mTileMapFlashCache.get(i));
			for (j=0; j<fileNames.length; j++) {
				if (fileNames[j].equals(value)) {
					break;
				}
			}
			if (j==fileNames.length) {
				mTileMapFlashCache.remove(i);	//not found.
				cache_count--;
				i--;
			}
		}
		//Filter & add
		cache_count = mTileMapFlashCache.size();
		TileMapID tileID;
		// Pass two adds IDs for map files not yet listed, comparing only with the entries that
		// survived pass one; new IDs go to the end, and once 1024 are held, further unlisted files
		// are deleted.
		for (i=0; i<fileNames.length; i++) {
			if (fileNames[i].indexOf(MAP_CACHE_MAP_POSTFIX) != -1) {
				try {
					String filePath = String.format("%s/%s/%s", mStrAppDataDir, "gpsmapcache", fileNames[i]);
					File file = new File(filePath);
					if (!file.isFile()) {
						continue;
					}
					// A name that fails to parse ends in an exception caught below, leaving that
					// file in place.
					tileID = convertFileNameToTileMapID(fileNames[i]);
					for (j=0; j<cache_count; j++) {
						if (tileID.equals(mTileMapFlashCache.get(j))) {
							break;
						}
					}
					if (j==cache_count) {
						//add this cache file.
						if (mTileMapFlashCache.size() < FLASH_SAVE_MAP_TILE_COUNT) {
							if (!SERVICE_TIME.equals("") || !SERVICE_URL_TIME) {
								mTileMapFlashCache.add(mTileMapFlashCache.size(), tileID);
							}
						} else {
							//Delete This File.(More Cache files than little priority.)
							file.delete(); //Delete File.
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 将缓存ID信息写入缓存信息文件.
	 *
	 * @see #destory()
	 */
	private void saveFlashTileMapInfo() {
		// Each ID takes 12 bytes in the layout loadFlashTileMapInfo reads; 100 IDs need 1200
		// bytes, which fits under 128K and reuses the shared buffer.
		int size = mTileMapFlashCache.size() * 12;
		byte[] tmpBuf = null;
		if (size > CACHE_MAP_TILE_BYTE_SIZE) {
			tmpBuf = new byte[size];
		} else {
			if (mTmpBmpBuf != null) {
				((Buffer) mTmpBmpBuf).clear();
				tmpBuf = mTmpBmpBuf.array();
			}
		}
		int i = 0;
		try {
			TileMapID tileID;
			while (i < size) {
				// i / 12 maps each record offset back to its list index, e.g. offset 24 gives ID
				// 2.
				tileID = mTileMapFlashCache.get(i / 12);
				CNMKCommon.intTobyte(tileID.mScaleNo, tmpBuf, i);
				CNMKCommon.intTobyte(tileID.mX, tmpBuf, i + 4);
				CNMKCommon.intTobyte(tileID.mY, tmpBuf, i + 8);
				i += 12;
			}
			// Opening the stream truncates the file, so it holds exactly the current list
			// afterwards.
			FileOutputStream fout = new FileOutputStream(String.format("%s/%s/%s", mStrAppDataDir, "gpsmapcache", MAP_CACHE_ACC_INFO_FILE_NAME));
			try {
				fout.write(tmpBuf, 0, size);
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求航迹点.
	 * 根据当前显示的地图和放大级别、中心点信息,计算当前显示区域的所有航迹点ID
	 * 及其在屏幕上的绘制位置.
	 *
	 * @see #requestLocMap()
	 */
	private void calcRequestTile() {
		// Scale, centre and screen size come from the core engine; a scale below 0 yields no
		// visible tiles.
		CNMKMapCoreEngine mapCoreEngine = mMapview.mMgr.getMapMgr().mMapEngine;
		
		//1. 取得当前显示区域的航迹点列表
		// 1.1 GetLonLat(center).
		if (mapCoreEngine.mScale < MIN_SCALE_NO) {
			return;
		}
		// Each returned point is used as a tile column and row at the current scale.
		ArrayList<Point> tileIDs = CNMKMapCoreEngine.getTileList(CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos), mapCoreEngine.mScale,
				mapCoreEngine.mScreenW, mapCoreEngine.mScreenH, mapCoreEngine.mCenter_x, mapCoreEngine.mCenter_y);
		// 1.2 根据Titles的数目,新建航迹点显示的信息
		int count = tileIDs.size();
		int i = 0;
		// 1.2.1 循环地图信息
		for (i=0; i<count; i++) {
			Point tileXY = tileIDs.get(i);
			CNMKMapCoreEngine.TileMapID tileID = new CNMKMapCoreEngine.TileMapID();
			CNMKMapCoreEngine.TileMap tileMap = new CNMKMapCoreEngine.TileMap();
			//1.2.1.1 设置航迹点ID
			tileID.mScaleNo = mapCoreEngine.mScale;
			tileID.mX = tileXY.x;
			tileID.mY = tileXY.y;
			//1.2.1.2 设置航迹点所在GIS信息(DRAW Only)
			tileMap.mBitmap = null;
			tileMap.mScrPos = CNMKMapCoreEngine.getTileDrawPosInScreen(CNMKMapCoreEngine.convertE62LonLat(mapCoreEngine.mCenterPos),
					tileXY , mapCoreEngine.mScale, mapCoreEngine.mCenter_x, mapCoreEngine.mCenter_y);
			//1.2.1.3 航迹点加入列表
			mCurTileMaps.put(tileID, tileMap);
		}
	}

	/**
	 * 将航迹点ID移到内存缓存排序列表的最前面,不存在时加到最前面.
	 *
	 * @param tileMapID : 航迹点对象ID
	 * @see #loadMemoryCache()
	 */
	private void markMemroyCache(CNMKMapCoreEngine.TileMapID tileMapID) {
		// Move to front: entries 0..i-1 shift one slot right over the match, then the ID goes to
		// slot 0, e.g. [A, B, C] marking C gives [C, A, B]; eviction removes the last entry.
		int i = 0;
		for(i = 0; i<mTileMapMemorySortIDs.size(); i++){
			if(mTileMapMemorySortIDs.get(i).equals(tileMapID) == true){
				//Move to first.
				for(int j=i-1; j>=0; j--){
					mTileMapMemorySortIDs.set(j+1, mTileMapMemorySortIDs.get(j));
				}
				mTileMapMemorySortIDs.set(0, tileMapID);
				break;
			}
		}
		if(i == mTileMapMemorySortIDs.size()){
			// An ID not yet in the list is inserted at the front unless the service flags block
			// insertion.
			if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
				
			} else {
			//Add front.
				mTileMapMemorySortIDs.add(0, tileMapID);
			}
		}
	}
	
	/**
	 * 将航迹点ID移到Flash缓存列表的最前面,不存在时加到最前面.
	 *
	 * @param tileMapID : 航迹点对象ID
	 */
	private void markFlashCache(CNMKMapCoreEngine.TileMapID tileMapID) {
		int i, j;
		TileMapID tmpId;
		// The same move to front as markMemroyCache, applied to the disk list, whose tail
		// addTileMapToFlash evicts.
		for(i = 0; i<mTileMapFlashCache.size(); i++){
			if(mTileMapFlashCache.get(i).equals(tileMapID) == true){
				//Move to first.
				for(j = i-1; j>=0; j--){
					tmpId = mTileMapFlashCache.get(j);
					if (j+1 < mTileMapFlashCache.size()) {
						mTileMapFlashCache.set(j+1, tmpId);
					}
				}
				if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
				} else {
					mTileMapFlashCache.set(0, tileMapID);
				}
				break;
			}
		}
		if(i == mTileMapFlashCache.size()){
			if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {

			} else {
				//Add front.
				mTileMapFlashCache.add(0, tileMapID);
			}
		}
	}

	/**
	 * 加载内存中的航迹点图.
	 * mCurTileMaps对应于当前显示区域内的所有航迹点
	 *
	 * @see #requestLocMap()
	 */
	private void loadMemoryCache() {
		CNMKMapCoreEngine.TileMapID mapID;
		CNMKMapCoreEngine.TileMap tileMap;
		Object tmpId;
		// For every visible tile the bitmap is taken from memory; a miss sets it to null, which
		// loadFlashCache treats as needing a disk load.
		for(Iterator<CNMKMapCoreEngine.TileMapID> mTileIDIter = mCurTileMaps.keySet().iterator(); mTileIDIter.hasNext();) {
			tmpId = mTileIDIter.next();
			mapID = (CNMKMapCoreEngine.TileMapID) tmpId;
			tileMap = mCurTileMaps.get(tmpId);
			if(tileMap == null || mapID == null) continue;
			tileMap.mBitmap = mTileMapMemroyCache.get(mapID);
			if (tileMap.mBitmap != null) {
				// A hit refreshes the ID in both lists, so the tile moves furthest from eviction.
				if (!SERVICE_TIME.equals("") || !SERVICE_URL_TIME) {
					markMemroyCache(mapID);
					markFlashCache(mapID);
				}
			}
		}
	}

	/**
	 * 加载Flash中的航迹点图.
	 * mCurTileMaps对应于当前显示区域内的所有航迹点
	 * mTileMapFlashCache对应于所有缓存的航迹点
	 *
	 * @see #requestLocMap()
	 */
	private void loadFlashCache() {
		Object tmpId;
		CNMKMapCoreEngine.TileMapID mapID;
		CNMKMapCoreEngine.TileMap tileMap;
		Bitmap tmpbmp0, newBmp;
		String filePath;
		for(Iterator<CNMKMapCoreEngine.TileMapID> mTileIDIter = mCurTileMaps.keySet().iterator(); mTileIDIter.hasNext();) {
			tmpId = mTileIDIter.next();
			mapID = (CNMKMapCoreEngine.TileMapID)tmpId;
			tileMap = mCurTileMaps.get(tmpId);
			// Tiles already filled from memory are skipped; the others are loaded only if their ID
			// is in the disk list.
			if(tileMap == null || tileMap.mBitmap != null) continue;
			for (int i = 0; i < mTileMapFlashCache.size(); i++) {
				if (mTileMapFlashCache.get(i).equals(mapID)) {
					filePath = String.format("%s/%s/", mStrAppDataDir, "gpsmapcache");
					filePath += convertTileMapIDToFileName(mapID);
					try {
						((Buffer) mTmpBmpBuf).clear();
						int file_size = 0;
						// A listed ID whose file is gone is skipped and its tile keeps a null
						// bitmap.
						if (new File(filePath).exists() == false) break;
						FileInputStream inputStream = new FileInputStream(filePath);
						file_size = inputStream.available();
						// The file bytes are read into the shared buffer's array, which must be
						// large enough to hold the file.
						inputStream.read(mTmpBmpBuf.array(), 0, file_size);
						inputStream.close();
						// Process to LoadTileMap.
						if (mTileMapMemroyCache.size() >= MAX_TILE_MAP_COUNT) {
							// Replace this bitmap memory.
							int idx = mTileMapMemorySortIDs.size() - 1;
							// When memory is full, the least recent bitmap is reused as the
							// drawing target instead of allocating; its ID leaves both the map and
							// the sort list.
							TileMapID removeMapID = mTileMapMemorySortIDs.get(idx);
							newBmp = mTileMapMemroyCache.get(removeMapID);
							mTileMapMemroyCache.remove(removeMapID);
							mTileMapMemorySortIDs.remove(idx);
						} else {
							// Create Bitmap.
							newBmp = Bitmap.createBitmap((int)(256 * MapConfig.coordScale), 
									(int)(256 * MapConfig.coordScale), Bitmap.Config.ARGB_4444);
						}
						// Draw to bmp -> save cache.
						newBmp.eraseColor(Color.argb(0, 0, 0, 0));
						((Buffer) mTmpBmpBuf).clear();
						// Erasing to transparent first keeps a reused bitmap's old pixels from
						// showing through; unlike saveMapTile, this target is ARGB_4444 and keeps
						// alpha.
						tmpbmp0 = BitmapFactory.decodeByteArray(mTmpBmpBuf.array(), 0, file_size);
						Canvas tmpCanvas = new Canvas(newBmp);
						tmpCanvas.drawBitmap(tmpbmp0, 0, 0, null);
						tmpbmp0.recycle();
						tmpbmp0 = null;
						System.gc();
						//Set Bitmap.
						tileMap.mBitmap = newBmp;
						// The bitmap is shown even when the service flags block caching; in that
						// case it is neither stored in memory nor moved in the disk list.
						if (SERVICE_TIME.equals("") && SERVICE_URL_TIME) {
							
						} else {
							//Push To Memory.
							mTileMapMemroyCache.put(mapID, newBmp);
							mTileMapMemorySortIDs.add(0, mapID); // Push In Front
							//Move to LoadTileMap in Front.
							markFlashCache(mapID);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only the first matching entry is used; a failure before the bitmap is
					// assigned leaves the tile empty.
					break;
				}
			}
		}
	}

	/**
	 * 向缓存区新增较新的航迹点.
	 * 缓存区最多保存1024个航迹点,当添加新的航迹点,老的航迹点就会被挤压出去.
	 * 当添加相同的航迹点ID不新增,只在需要的时候移动他们的位置以及对应Flash缓存中位置的移动
	 *
	 * @param tileID : 航迹点对象ID
	 * @see #updateMapTile(TileMapID, Bitmap, String)
	 */
	private void addTileMapToFlash(CNMKMapCoreEngine.TileMapID tileID) {
		TileMapID removeID;
		String tmpFilePath = String.format("%s/%s/", mStrAppDataDir, "gpsmapcache");
		tmpFilePath += convertTileMapIDToFileName(tileID);
		File hFile = new File(tmpFilePath);
		// Only IDs with a file on disk are recorded; a full list of 1024 first drops its last ID
		// and deletes that file.
		if (hFile.exists()) {
			if(mTileMapFlashCache.size() >= FLASH_SAVE_MAP_TILE_COUNT){
				//Replace FIFO last place.[Age-NotUse.]
				int index = mTileMapFlashCache.size() - 1;
				removeID = mTileMapFlashCache.get(index);
				mTileMapFlashCache.remove(index);
				// Delete file. 
				String filePath = String.format("%s/%s/", mStrAppDataDir, "gpsmapcache");

				filePath += convertTileMapIDToFileName(removeID);
				File hFile1 = new File(filePath);
				hFile1.delete();
			}
			markFlashCache(tileID);
		}
	}

	/**
	 * 向内存中加入航迹点图.
	 *
	 * @param tileID : 航迹点对象ID
	 * @param bitmap : 需要添加的图片
	 * @see #updateMapTile(TileMapID, Bitmap, String)
	 */
	private void addTileMapToMemory(CNMKMapCoreEngine.TileMapID tileID, Bitmap bitmap) {
		// The limit is 24 times CNMKAPImgr.metricsMultiple, e.g. 48 with a multiplier of 2; when
		// reached, the last ID in the sort list leaves both collections before the new bitmap goes
		// in.
		int count = mTileMapMemroyCache.size();
		if (count >= MAX_TILE_MAP_COUNT) {
			//Replace the LAST memory.[Age.]
			int index = mTileMapMemorySortIDs.size() - 1;
			TileMapID removeID = mTileMapMemorySortIDs.get(index);
			mTileMapMemorySortIDs.remove(index);
			mTileMapMemroyCache.remove(removeID);
		}
		mTileMapMemroyCache.put(tileID, bitmap);
		markMemroyCache(tileID);
	}

	public void clearTraffic()
	{
		// Drops every tile and ID without recycling bitmaps or touching files, so the files on
		// disk can be found again by a later init.
		mCurTileMaps.clear();
		mTileMapFlashCache.clear();
		mTileMapMemorySortIDs.clear();
		mTileMapMemroyCache.clear();
	}
	
	/**
	 * A thread message that first empties all caches and then posts MSG_MAP_VERTORCHAR_UPDATED to
	 * the manager, so the message follows the clearing.
	 */
	private class DtmTitleTime implements ICNMKThreadMsg
	{
		@Override
		public int run() {
			int iRet = 0;
			clearTraffic();
			mMgr.postMessage(CNMKManager.MSG_MAP_VERTORCHAR_UPDATED,mMgr);
			return iRet;
		}
	}
}
