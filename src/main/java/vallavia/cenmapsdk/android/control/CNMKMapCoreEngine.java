/*
 * Converts between E6 positions (which carry a MapConfig.LV factor), Mercator coordinates, world
 * pixels and tile indices. It works out which tiles cover the view for a given centre and zoom,
 * and fills each tile's bitmap from a memory cache or from tile files in a cache directory. init
 * reads a saved index of on-disk tile IDs and reconciles it with the directory listing.
 * setMapSageInfo sets the view geometry, and requestLocMap rebuilds the visible tile set,
 * attaching memory hits first and then reading indexed files. The iter methods walk the visible
 * tiles and build download URLs, while saveMapTile and updateMapTile take new tile bytes into the
 * file, memory and index caches. Both caches keep use order in lists with the newest at the head
 * and evict from the tail, and destory writes the index back before releasing everything.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only the methods marked synchronized hold the engine's lock; the other methods read and write
 * the same caches, tile map and scratch buffer without it.
 */
class CNMKMapCoreEngine {
    /**
     * Public and not final; these seed mMinScale and mMaxScale, and MIN_SCALE_NO is also the
     * offset packed into TileMapID.hashCode.
     */
    public static int MAX_SCALE_NO = 14;
    public static int MIN_SCALE_NO = 3;
    /**
     * A truncated value of π, used the same way in both pixel conversions, so a point sent to
     * pixels and back sees one consistent world size.
     */
    private static final double MM_PI = 3.1415926;
    //config param
    private static final int CACHE_MAP_TILE_BYTE_SIZE = 1024 * 64;
    /**
     * Cap on the disk index: addTileMapToFlash drops the tail entry and deletes its file once the
     * index holds this many, and filterFlashCache adds no scanned files past it.
     */
    private static final int FLASH_SAVE_MAP_TILE_COUNT = 2048;
    /**
     * Tile files are named scale_x_y plus this suffix; filterFlashCache treats any directory entry
     * whose name contains it as a tile file.
     */
    private static final String MAP_CACHE_MAP_POSTFIX = ".map";
    /**
     * Index file of 12-byte records kept beside the tiles; its name does not contain the suffix
     * above, so the directory scan skips it.
     */
    private static final String MAP_CACHE_ACC_INFO_FILE_NAME = "maptileaccess.info";
    /**
     * Memory-cache cap, scaled by CNMKAPImgr.metricsMultiple and truncated: a multiple of 1.5
     * gives 36 bitmaps.
     */
    private static int MAX_TILE_MAP_COUNT = (int) (24.0F * CNMKAPImgr.metricsMultiple);

    /**
     * Degrees to radians (about π/180), used in both Mercator directions.
     */
    private static final double DEG2RAD = 0.017453293;
    //memory cache
    private ArrayList<TileMapID> mTileMapFlashCache = new ArrayList<TileMapID>(FLASH_SAVE_MAP_TILE_COUNT);
    /**
     * Keys of mTileMapMemroyCache in use order, slot 0 most recent. The list and the map must
     * change together, under the engine's lock: the tile thread's saveLocMapTile changes them too.
     */
    private ArrayList<TileMapID> mTileMapMemorySortIDs =
            new ArrayList<TileMapID>(MAX_TILE_MAP_COUNT);
    /**
     * Bitmaps of recently shown tiles, keyed by tile ID; once the size reaches MAX_TILE_MAP_COUNT,
     * entries leave from the tail of mTileMapMemorySortIDs.
     */
    private Map<TileMapID, Bitmap> mTileMapMemroyCache = new HashMap<CNMKMapCoreEngine.TileMapID, Bitmap>();

    //Engine cur map info
    private Map<TileMapID, TileMap> mCurTileMaps = new HashMap<TileMapID, CNMKMapCoreEngine.TileMap>();
    /**
     * Cursor over the live key set of mCurTileMaps, set by iterQueryTileMapBegin and cleared by
     * requestT; mIterCurMapID is the tile it currently stands on.
     */
    private Iterator<TileMapID> mIterCurMapTile = null;
    private TileMapID mIterCurMapID = null;

    //temp data buf
    private ByteBuffer mTmpBmpBuf = ByteBuffer.allocate(CACHE_MAP_TILE_BYTE_SIZE * 2);

    //map info
    int mScreenW = 0;
    /**
     * mScreenW and mScreenH are the view size in pixels; getTileList and the zoom search read
     * them.
     */
    int mScreenH = 0;
    /**
     * The screen pixel where mCenterPos is drawn; every screen-to-map conversion on this instance
     * measures offsets from it.
     */
    int mCenter_x = 0;
    int mCenter_y = 0;
    /**
     * Zoom level used by the instance conversions and given to every tile ID that calcRequestTile
     * creates.
     */
    int mScale = 10;
    int mMinScale = MIN_SCALE_NO;
    int mMaxScale = MAX_SCALE_NO;
    GeoPoint mCenterPos = new GeoPoint(0, 0); //in *1e6
    CNMKMapView mMapview;
    /**
     * Set by init and null until then; saveFlashTileMapInfo and start do nothing while it is null.
     */
    private String mStrAppDataDir = null;

    CNMKMapCoreEngine(CNMKMapView mapview) {
        mMapview = mapview;
    }

    /**
     * Exposes the shared scratch buffer; whatever it holds is overwritten by the next index or
     * tile read in this engine.
     */
    ByteBuffer getTmpBuffer() {
        return mTmpBmpBuf;
    }

    /**
     * Always returns 0; read and parse failures are only logged, leaving an empty or partial
     * index.
     */
    int init(String strAppDataDir) {
        mStrAppDataDir = strAppDataDir;
        String filePath = String.format("%s/%s/", strAppDataDir,
                mMapview.mMgr.MAP_CACHE_DIR_NAME);
        File dir = new File(filePath);
        // A fresh directory holds no tiles, so there is nothing to read or reconcile; mkdir
        // creates this one level only, so the app data directory must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            filePath = String.format("%s/%s/%s", strAppDataDir,
                    mMapview.mMgr.MAP_CACHE_DIR_NAME,
                    MAP_CACHE_ACC_INFO_FILE_NAME);
            try {
                // load
                File file = new File(filePath);
                if (file.exists()) {
                    FileInputStream inputStream = new FileInputStream(filePath);
                    // available() is taken as the file length here, and the read below asks for
                    // exactly that many bytes.
                    int size = inputStream.available();
                    byte[] tmpBuf;
                    // An index of at most 2048 records is 24576 bytes, so it normally fits in the
                    // shared buffer; a larger file gets its own array.
                    if (size > CACHE_MAP_TILE_BYTE_SIZE) {
                        tmpBuf = new byte[inputStream.available()];
                    } else {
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

            // Reconciles the loaded index with the files actually present: entries without a file
            // drop out, and tile files not yet indexed join at the tail.
            String[] fileList = dir.list();
            filterFlashCache(fileList);
        }
        return 0;
    }

    /**
     * The index is written before requestT, which empties mTileMapFlashCache; in the reverse order
     * an empty index would be written.
     */
    int destory() {
        saveFlashTileMapInfo();
        requestT();
        return 0;
    }

    int start() {
        // stop() empties the index of the tiles on disk: read it again (on the first start init has
        // just read it).
        if (mStrAppDataDir != null && mTileMapFlashCache.isEmpty()) {
            init(mStrAppDataDir);
        }
        return 0;
    }

    int stop() {
        // Releases the bitmaps and empties the index list without writing the index file; start
        // rebuilds the list from that file plus a directory scan, which also picks up tile files
        // indexed since the last save.
        requestT();
        return 0;
    }

    /**
     * Must come before requestLocMap: calcRequestTile covers a rectangle of this size around
     * (center_x, center_y). With a width and height of 0, only the tile under the centre is
     * requested.
     */
    int setMapSageInfo(int width, int height, int center_x, int center_y) {
        mScreenW = width;
        mScreenH = height;
        mCenter_x = center_x;
        mCenter_y = center_y;
        return 0;
    }

    /**
     * Order matters: the tile set is rebuilt first, memory hits are attached next, and only tiles
     * still without a bitmap are read from disk. The coordinates are E6 values carrying the
     * MapConfig.LV factor.
     */
    int requestLocMap(int center_lon, int center_lat, int scale) {
        mCenterPos.setLongitudeE6(center_lon);
        mCenterPos.setLatitudeE6(center_lat);
        mScale = scale;
        mCurTileMaps.clear();
        calcRequestTile();
        loadMemoryCache();
        loadFlashCache();
        return 0;
    }

    /**
     * Deletes every file in the cache directory, the index file included. mTileMapFlashCache is
     * emptied too, so loadFlashCache finds nothing to load.
     */
    void clearMap() {

        String filePath = String.format("%s/%s/", mStrAppDataDir,
                mMapview.mMgr.MAP_CACHE_DIR_NAME);
        File dir = new File(filePath);
        if (dir.exists()) {
            String[] fileList = dir.list();
            removeCache(fileList);
        }
        // The memory cache is left as it is, so loadMemoryCache below can still attach bitmaps
        // held in memory to the rebuilt tiles.
        mTileMapFlashCache.clear();
        mCurTileMaps.clear();
        calcRequestTile();
        loadMemoryCache();
        loadFlashCache();
    }

    /**
     * Recycles every bitmap held by the current tiles and the memory cache, then empties all tile
     * lists, the index included. A bitmap handed out from these caches can no longer be drawn
     * after this.
     */
    synchronized int requestT() {
        //release memory caches
        for (TileMapID key : mCurTileMaps.keySet()) {
            TileMap tileMap = mCurTileMaps.get(key);
            if (tileMap.mBitmap != null) {
                tileMap.mBitmap.recycle();
                tileMap.mBitmap = null;
            }
        }
        // clear() only resets position and limit; the backing array keeps its bytes.
        mTmpBmpBuf.clear();
        mCurTileMaps.clear();
        mIterCurMapTile = null;
        //clear memory cache
        mTileMapFlashCache.clear();
        mTileMapMemorySortIDs.clear();
        for (TileMapID key : mTileMapMemroyCache.keySet()) {
            Bitmap bmp = mTileMapMemroyCache.get(key);
            if (bmp != null) {
                bmp.recycle();
            }
        }
        mTileMapMemroyCache.clear();
        return 0;
    }

    /**
     * The pixel's offset from the screen centre is added to the centre's world pixel at mScale and
     * converted back, so results move in whole-pixel steps.
     */
    GeoPoint convertScr2Map(int x, int y) {
        DPoint stCenter = convertE62LonLat(mCenterPos);
        DPoint pos = convertScreenPos2LonLat(stCenter,
                mScale, mCenter_x, mCenter_y, x, y);
        return convertLonLat2E6(pos);
    }

    /**
     * Same as the instance version, but uses the given centre, zoom and centre pixel instead of
     * the engine's state.
     */
    static GeoPoint convertScr2Map(GeoPoint centerPos, int scale, int center_x, int center_y, int x, int y) {
        DPoint stCenter = convertE62LonLat(centerPos);
        DPoint pos = convertScreenPos2LonLat(stCenter,
                scale, center_x, center_y, x, y);
        return convertLonLat2E6(pos);
    }

    /**
     * Takes longitude first, but GeoPoint's constructor takes latitude first, so the order is
     * swapped below. The result is the pixel relative to the view's top-left.
     */
    Point convertMap2Scr(int cenLon, int cenLat) {
        //transform
        GeoPoint geoPos = new GeoPoint(cenLat, cenLon);
        DPoint stLP = convertE62LonLat(geoPos);
        DPoint stCenter = convertE62LonLat(mCenterPos);
        Point pos = convertLonLat2ScreenPos(stLP, stCenter, mScale, mCenter_x, mCenter_y);
        return pos;
    }

    /**
     * As above, but for the given centre, zoom and centre pixel.
     */
    Point convertMap2Scr(int cenLon, int cenLat, GeoPoint centerPos, int scale, int centerX, int centerY) {
        //transform
        GeoPoint geoPos = new GeoPoint(cenLat, cenLon);
        DPoint stLP = convertE62LonLat(geoPos);
        DPoint stCenter = convertE62LonLat(centerPos);
        Point pos = convertLonLat2ScreenPos(stLP, stCenter, scale, centerX, centerY);
        return pos;
    }

    /**
     * Zooms 3 to 17 map to a fixed table times MapConfig.LV; any other value returns 1000, unscaled.
     */
    public static int getFactScale(int zoom) {
        int factScale = 1000;
        switch (zoom) {
            case 3: // 10000000
                factScale = (int) (10000000 * MapConfig.LV);
                break;
            case 4:
                factScale = (int) (4000000 * MapConfig.LV);
                break;
            case 5:
                factScale = (int) (2000000 * MapConfig.LV);
                break;
            case 6:
                factScale = (int) (1000000 * MapConfig.LV);
                break;
            case 7:
                factScale = (int) (400000 * MapConfig.LV);
                break;
            case 8:
                factScale = (int) (200000 * MapConfig.LV);
                break;
            case 9:
                factScale = (int) (100000 * MapConfig.LV);
                break;
            case 10:
                factScale = (int) (40000 * MapConfig.LV);
                break;
            case 11:
                factScale = (int) (20000 * MapConfig.LV);
                break;
            case 12:
                factScale = (int) (10000 * MapConfig.LV);
                break;
            case 13:
                factScale = (int) (4000 * MapConfig.LV);
                break;
            case 14:
                factScale = (int) (2000 * MapConfig.LV);
                break;
            case 15:
                factScale = (int) (1000 * MapConfig.LV);
                break;
            case 16:
                factScale = (int) (400 * MapConfig.LV);
                break;
            case 17:
                factScale = (int) (200 * MapConfig.LV);
                break;
            default:
                factScale = 1000;
                break;
        }
        return factScale;
    }

    int getMaxScale() {
        return mMaxScale;
    }

    int getMinScale() {
        return mMinScale;
    }

    int getCurZoom() {
        return mScale;
    }

    /**
     * Builds a rectangle reaching latSpanE6 and lonSpanE6 on either side of the current centre, so
     * its full size is twice each span, and picks a zoom for it.
     */
    int getZoomToSpan(int latSpanE6, int lonSpanE6) {
        GeoRect rect = new GeoRect(mCenterPos.getLatitudeE6() + latSpanE6,
                mCenterPos.getLatitudeE6() - latSpanE6,
                mCenterPos.getLongitudeE6() - lonSpanE6,
                mCenterPos.getLongitudeE6() + lonSpanE6);
        return calcScaleNoByLPBoundaryAndSceenInfo(rect, mScreenW, mScreenH);
    }

    /**
     * The two points are opposite corners; the search takes absolute pixel differences, so their
     * order does not matter.
     */
    int autoZoomLevel(int lat1, int lon1, int lat2,
                      int lon2) {
        GeoRect rect = new GeoRect(lat1, lat2, lon1, lon2);
        return calcScaleNoByLPBoundaryAndSceenInfo(rect, mScreenW, mScreenH);
    }

    /**
     * Returns null for any tile not in the current visible set.
     */
    TileMap getTileMap(TileMapID tileID) {
        TileMap tilemap = mCurTileMaps.get(tileID);
        return tilemap;
    }

    /**
     * Returns 2 and stores nothing if the ID is already in the disk index; otherwise returns 0.
     * The bitmap enters the memory cache first. addTileMapToFlash indexes the tile only if its
     * file exists, so saveMapTile must already have written it. A visible tile gets the bitmap
     * straight away.
     */
    synchronized int updateMapTile(TileMapID tileID, Bitmap bitmap, String date) {
        //check if cache is avail
        int i = 0;
        // Linear search of up to 2048 IDs; i ends at the list size when the ID is absent.
        for (i = 0; i < mTileMapFlashCache.size(); i++) {
            if (tileID.equals(mTileMapFlashCache.get(i))) {
                break;
            }
        }
        if (i != mTileMapFlashCache.size()) {
            //if avail do nothing
            return 2;
        } else {
            //or add to flash & memory

            addTileMapToMemory(tileID, bitmap);
            addTileMapToFlash(tileID);
            TileMap tileMap = mCurTileMaps.get(tileID);
            if (tileMap != null) {
                tileMap.mBitmap = mTileMapMemroyCache.get(tileID);
            }
            return 0;
        }
    }

    /**
     * Decodes first, so undecodable bytes return null and write nothing. The raw bytes go to the
     * cache file only if it does not exist yet; a write failure is ignored and the bitmap is still
     * returned. The result is an RGB_565 copy, 256·MapConfig.LV square, and the decoded original is
     * recycled.
     */
    synchronized Bitmap saveMapTile(TileMapID tileID, byte[] buf, int bufLen) {
        Bitmap bmp = null;
        Bitmap tmpSaveBmp = null;
        try {
            bmp = BitmapFactory.decodeByteArray(buf, 0, bufLen);
            if (bmp == null) {
                return null;
            }
            //write file
            String prefix = String.valueOf(String.format("%s/%s/",
                    mStrAppDataDir, mMapview.mMgr.MAP_CACHE_DIR_NAME));
            String filePath = prefix + convertTileMapIDToFileName(tileID);
            File hFile = new File(filePath);
            // The stored copy is always 256·LV square; with LV_flag false, the decoded tile is
            // drawn unscaled at the top-left.
            tmpSaveBmp = Bitmap.createBitmap((int) (256.0 * MapConfig.LV), (int) (256.0 * MapConfig.LV), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(tmpSaveBmp);
            Matrix matrix = new Matrix();
            if (MapConfig.LV_flag) {
                matrix.postScale((float) MapConfig.LV, (float) MapConfig.LV);
            }
            canvas.drawBitmap(bmp, matrix, null);
            //add to flash
            try {
                // An existing file is left untouched, even though the bitmap is still built from
                // the new bytes.
                if (!hFile.exists()) {
                    hFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(hFile);
                    try {
                        fout.write(buf, 0, bufLen);
                    } finally {
                        fout.close();
                    }
                }
            } catch (Exception e) {
                // Removes a partly written file, so the tile is not later indexed from a broken
                // file.
                hFile.delete();
            }
        } catch (Exception e) {
            // On any failure after decoding, the partly built copy is released and null is
            // returned; the decoded original is still recycled below.
            if (tmpSaveBmp != null) {
                tmpSaveBmp.recycle();
            }
            e.printStackTrace();
            tmpSaveBmp = null;
            System.gc();
        }
        //release origin bmp
        if (bmp != null) {
            bmp.recycle();
        }
        System.gc();
        return tmpSaveBmp;
    }

    /**
     * Loads one tile from its cache file into the memory cache and moves it to the head of both
     * lists. Returns null if the file is missing or decoding fails. The bitmap reuses the least
     * recently used memory entry when the cache is full, or is a new RGB_565 bitmap; it is not
     * attached to mCurTileMaps.
     */
    synchronized Bitmap saveLocMapTile(TileMapID mTileMapID) {
        Bitmap newBmp = null;
        String prefix = String.valueOf(String.format("%s/%s/",
                mStrAppDataDir, mMapview.mMgr.MAP_CACHE_DIR_NAME));
        String filePath = prefix + convertTileMapIDToFileName(mTileMapID);
        try {
            mTmpBmpBuf.clear();
            //1. read the local file into the buffer: mTmpBmpBuf
            File f = new File(filePath);
            if (f.exists()) {
                FileInputStream inputStream = new FileInputStream(filePath);
                int file_size = inputStream.available();
                // The file must fit in the buffer's 128 KiB array.
                inputStream.read(mTmpBmpBuf.array(), 0, file_size);
                inputStream.close();

                //2. new a Bitmap
                if (mTileMapMemroyCache.size() >= MAX_TILE_MAP_COUNT) {
                    // Takes the tail of the use-order list, the least recently used ID, and reuses
                    // its bitmap as the drawing target instead of allocating a new one.
                    int idx = mTileMapMemorySortIDs.size() - 1;
                    TileMapID removeMapID = mTileMapMemorySortIDs.get(idx);
                    newBmp = mTileMapMemroyCache.get(removeMapID);
                    mTileMapMemroyCache.remove(removeMapID);
                    mTileMapMemorySortIDs.remove(idx);
                } else {
                    newBmp = Bitmap.createBitmap((int) (256.0D * MapConfig.LV), (int) (256.0D * MapConfig.LV), Bitmap.Config.RGB_565);
                }

                // Clearing leaves the file bytes in the array, so the decode below still reads
                // them.
                mTmpBmpBuf.clear();
                //3. transform Bitmap format
                Bitmap tmpbmp0 = BitmapFactory.decodeByteArray(mTmpBmpBuf.array(), 0, file_size);
                // The decoded tile is scaled by MapConfig.LV. The source region is fixed at 256×256, so
                // the file must decode to at least that size.
                if (MapConfig.LV_flag) {
                    // 1. scale
                    Matrix matrix = new Matrix();
                    matrix.postScale((float) MapConfig.LV, (float) MapConfig.LV);
                    tmpbmp0 = Bitmap.createBitmap(tmpbmp0, 0, 0, 256, 256, matrix, true);
                }

                //4 draw image
                if (newBmp != null) {
                    Canvas canvas = new Canvas(newBmp);
                    // Drawn at the origin with no clearing, so a reused bitmap is fully
                    // overwritten only when the decoded tile covers it.
                    canvas.drawBitmap(tmpbmp0, 0, 0, null);
                    tmpbmp0.recycle();
                    System.gc();
                    //add to memory
                    mTileMapMemroyCache.put(mTileMapID, newBmp);
                    // Mirrors the put in the use-order list, newest at slot 0, so the list and the
                    // map hold the same keys.
                    mTileMapMemorySortIDs.add(0, mTileMapID);
                    markFlashCache(mTileMapID);
                } else {
                    newBmp = null;
                }
            }

        } catch (Exception eReadPng) {
            eReadPng.printStackTrace();
            newBmp = null;
        }
        return newBmp;
    }

    /**
     * Returns 0 when the cursor stands on a first tile, or 1 when the tile set is empty. The order
     * is the HashMap's, not a row or column order.
     */
    int iterQueryTileMapBegin() {
        //if not avail return 1
        int ret = 1;
        Set<TileMapID> setMapKey = mCurTileMaps.keySet();
        if (setMapKey != null) {
            mIterCurMapTile = setMapKey.iterator();
            if (mIterCurMapTile.hasNext()) {
                mIterCurMapID = mIterCurMapTile.next();
                if (mIterCurMapID != null) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Valid only after iterQueryTileMapBegin; the iterator walks the live key set, so mCurTileMaps
     * must not change between calls. Returns 1 at the end, leaving mIterCurMapID on the last tile.
     */
    int iterQueryTileMapNext() {
        int ret = 1;
        if (mIterCurMapTile.hasNext()) {
            mIterCurMapID = mIterCurMapTile.next();
            if (mIterCurMapID != null) {
                ret = 0;
            }
        }
        return ret;
    }

    TileMapID iterGetCurQueryTileMapID() {

        return mIterCurMapID;
    }

    /**
     * True only when the current tile exists and already has a bitmap.
     */
    boolean iterIsCurTileMapHasCache() {
        TileMap tileMap = mCurTileMaps.get(mIterCurMapID);
        boolean ret = true;
        if (tileMap != null) {
            if (tileMap.mBitmap == null) {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Zooms up to 6 use scale/scale-x-y.png. Higher zooms add row and column folders: y and x
     * divided by 2^(zoom−5). At zoom 10, tile (870, 400) gives 10/R12/C27/10-870-400.png after
     * MAP_API_URL.
     */
    String iterGetCurQueryTileMapURL() {
        String url;
        if (mIterCurMapID.mScaleNo <= 6) {
            url = String.valueOf(mMapview.mMgr.MAP_API_URL) +
                    String.format("%d/%d-%d-%d.png", mIterCurMapID.mScaleNo, mIterCurMapID.mScaleNo, mIterCurMapID.mX, mIterCurMapID.mY);
        } else {
            int scale = (int) (Math.pow(2, mIterCurMapID.mScaleNo - 5));
            url = String.valueOf(mMapview.mMgr.MAP_API_URL) +
                    String.format("%d/R%d/C%d/%d-%d-%d.png"
                            , mIterCurMapID.mScaleNo, mIterCurMapID.mY / scale, mIterCurMapID.mX / scale, mIterCurMapID.mScaleNo, mIterCurMapID.mX, mIterCurMapID.mY);
        }
        return url;
    }

    /**
     * Parses scale_x_y.ext, so 10_870_400.map gives (10, 870, 400). Returns null if there are not
     * two underscores or no dot after the second one; non-digit fields throw
     * NumberFormatException.
     */
    private TileMapID convertFileNameToTileMapID(String strName) {
        TileMapID tileMap = null;
        int index0 = strName.indexOf("_");
        if (index0 != -1) {
            int index1 = strName.indexOf("_", index0 + 1);
            if (index1 != -1) {
                int index2 = strName.indexOf(".", index1);
                if (index2 != -1) {
                    String scale = strName.substring(0, index0);
                    String x = strName.substring(index0 + 1, index1);
                    String y = strName.substring(index1 + 1, index2);
                    tileMap = new TileMapID();
                    tileMap.mScaleNo = Integer.parseInt(scale);
                    tileMap.mX = Integer.parseInt(x);
                    tileMap.mY = Integer.parseInt(y);
                }
            }
        }
        return tileMap;
    }

    /**
     * Inverse of the parser above: (10, 870, 400) becomes 10_870_400.map.
     */
    private String convertTileMapIDToFileName(TileMapID tileID) {
        String name = String.valueOf(String.format("%d_%d_%d", tileID.mScaleNo, tileID.mX, tileID.mY)) + MAP_CACHE_MAP_POSTFIX;
        return name;
    }

    /**
     * Replaces the index with the records in tmpBuf. Each record is three 4-byte ints (scale, x,
     * y), decoded by CNMKCommon.byteToint in the field order saveFlashTileMapInfo writes.
     */
    private void loadFlashTileMapInfo(byte[] tmpBuf, int size) {
        mTileMapFlashCache.clear();
        int nTmpIndex = 0;
        int nByteTileMapID = 3 * 4;
        // byte length of the whole records only
        int nCount = size / nByteTileMapID * nByteTileMapID;

        // For example, a size of 30 gives nCount 24: two records, with the last 6 bytes ignored.
        for (int i = 0; i < nCount; i += nByteTileMapID) {
            nTmpIndex = i;
            TileMapID tileID = new TileMapID();
            tileID.mScaleNo = CNMKCommon.byteToint(tmpBuf[nTmpIndex], tmpBuf[nTmpIndex + 1], tmpBuf[nTmpIndex + 2], tmpBuf[nTmpIndex + 3]);
            nTmpIndex += 4;
            tileID.mX = CNMKCommon.byteToint(tmpBuf[nTmpIndex], tmpBuf[nTmpIndex + 1], tmpBuf[nTmpIndex + 2], tmpBuf[nTmpIndex + 3]);
            nTmpIndex += 4;
            tileID.mY = CNMKCommon.byteToint(tmpBuf[nTmpIndex], tmpBuf[nTmpIndex + 1], tmpBuf[nTmpIndex + 2], tmpBuf[nTmpIndex + 3]);
            // Each record goes to the tail, so the list keeps the file order.
            mTileMapFlashCache.add(tileID);
        }
    }

    /**
     * Deletes each listed name inside the cache directory; the names come from dir.list(), so they
     * are relative to it.
     */
    private void removeCache(String[] fileNames) {
        for (int i = 0; i < fileNames.length; i++) {
            String filePath = String.format("%s/%s/%s", mStrAppDataDir, mMapview.mMgr.MAP_CACHE_DIR_NAME, fileNames[i]);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Runs two passes over the directory listing: the first prunes index entries whose file is
     * gone, and the second appends tile files the index lacks.
     */
    private void filterFlashCache(String[] fileNames) {
        //check if need remove
        int i = 0, j = 0;
        int cacheCount = mTileMapFlashCache.size();
        for (i = 0; i < cacheCount; i++) {
            String value = convertTileMapIDToFileName(mTileMapFlashCache.get(i));
            for (j = 0; j < fileNames.length; j++) {
                if (fileNames[j].equals(value)) {
                    break;
                }
            }
            // Not found among the files: drop the entry and step i back, so the element that moved
            // into slot i is checked too.
            if (j == fileNames.length) {
                mTileMapFlashCache.remove(i);
                cacheCount--;
                i--;
            }
        }
        //add
        int cur_count = mTileMapFlashCache.size();
        int indexOf;
        // Only the cur_count entries that survived the first pass are searched for duplicates. New
        // IDs go to the tail, behind them, while the index holds fewer than 2048.
        for (i = 0; i < fileNames.length; i++) {
            // Matches any name containing .map anywhere in it.
            indexOf = fileNames[i].indexOf(MAP_CACHE_MAP_POSTFIX);
            try {
                if (indexOf != -1) {
                    String filePath = String.format("%s/%s/%s", mStrAppDataDir, mMapview.mMgr.MAP_CACHE_DIR_NAME, fileNames[i]);
                    File file = new File(filePath);
                    if (file.isFile()) {
                        // A name with non-digit fields throws NumberFormatException here, and the
                        // catch skips that file.
                        TileMapID tileID = convertFileNameToTileMapID(fileNames[i]);

                        for (j = 0; j < cur_count; j++) {
                            if (tileID.equals(mTileMapFlashCache.get(j))) {
                                break;
                            }
                        }
                        if (j == cur_count) {
                            if (mTileMapFlashCache.size() < FLASH_SAVE_MAP_TILE_COUNT) {
                                mTileMapFlashCache.add(mTileMapFlashCache.size(), tileID);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes the index in list order, most recently used first after the mark calls, at 12 bytes
     * per ID, so three IDs make 36 bytes. Does nothing before init has set the directory.
     */
    private void saveFlashTileMapInfo() {
        if (mStrAppDataDir != null) {
            int nByteTileMapID = 3 * 4;
            int size = nByteTileMapID * mTileMapFlashCache.size();
            byte[] tmpBuf;
            if (size > CACHE_MAP_TILE_BYTE_SIZE) {
                tmpBuf = new byte[size];
            } else {
                mTmpBmpBuf.clear();
                tmpBuf = mTmpBmpBuf.array();
            }
            String filePath = String.format("%s/%s/%s", mStrAppDataDir, mMapview.mMgr.MAP_CACHE_DIR_NAME, MAP_CACHE_ACC_INFO_FILE_NAME);
            try {
                //create file
                File hFile = new File(filePath);
                try {
                    // A failure here is only logged; the FileOutputStream below opens the file
                    // anyway and truncates any old content.
                    hFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileOutputStream outputStream = new FileOutputStream(filePath);
                TileMapID tileID;
                for (int i = 0; i < size; i += nByteTileMapID) {
                    // i steps by 12, so i/12 is the list index of the record being packed.
                    tileID = mTileMapFlashCache.get(i / nByteTileMapID);
                    CNMKCommon.intTobyte(tileID.mScaleNo, tmpBuf, i);
                    CNMKCommon.intTobyte(tileID.mX, tmpBuf, i + 4);
                    CNMKCommon.intTobyte(tileID.mY, tmpBuf, i + 8);
                }
                outputStream.write(tmpBuf, 0, size);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one entry per visible tile to mCurTileMaps, keyed by the ID at mScale and holding the
     * tile's top-left screen position with no bitmap yet. It does not clear the map, so callers
     * clear it first.
     */
    private void calcRequestTile()
    {
        ArrayList<Point> tileIDs = getTileList(convertE62LonLat(mCenterPos),
                mScale, mScreenW, mScreenH, mCenter_x, mCenter_y);
        int count = tileIDs.size();
        Point tileXY = null;
        TileMapID tileID;
        TileMap tileMap;
        for (int i = 0; i < count; i++) {
            tileXY = tileIDs.get(i);
            tileID = new TileMapID();
            tileMap = new TileMap();
            tileID.mScaleNo = mScale;
            tileID.mX = tileXY.x;
            tileID.mY = tileXY.y;
            tileMap.mBitmap = null;
            tileMap.mScrPos = getTileDrawPosInScreen(convertE62LonLat(mCenterPos), tileXY,
                    mScale, mCenter_x, mCenter_y);
            mCurTileMaps.put(tileID, tileMap);

        }

    }

    /**
     * Moves the ID to slot 0 by shifting the entries before it down one place, keeping the rest in
     * order: marking C in [A, B, C] gives [C, A, B]. An ID not present is inserted at the head.
     */
    private void markMemroyCache(TileMapID tileMapID) {
        int i;
        for (i = 0; i < mTileMapMemorySortIDs.size(); i++) {
            if (mTileMapMemorySortIDs.get(i).equals(tileMapID)) {
                for (int j = i - 1; j >= 0; j--) {
                    mTileMapMemorySortIDs.set(j + 1,
                            mTileMapMemorySortIDs.get(j));
                }
                mTileMapMemorySortIDs.set(0, tileMapID);
                break;
            }
        }
        if (i == mTileMapMemorySortIDs.size()) {
            mTileMapMemorySortIDs.add(0, tileMapID);
        }
    }

    /**
     * The same move-to-front on the disk index. The head is the most recently used tile and the
     * tail is what addTileMapToFlash evicts; an absent ID is added at the head with no size check
     * here.
     */
    private void markFlashCache(TileMapID tileMapID) {
        int i;
        for (i = 0; i < mTileMapFlashCache.size(); i++) {
            if (mTileMapFlashCache.get(i).equals(tileMapID)) {
                for (int j = i - 1; j >= 0; j--) {
                    TileMapID tmpId = mTileMapFlashCache.get(j);
                    mTileMapFlashCache.set(j + 1, tmpId);
                }
                mTileMapFlashCache.set(0, tileMapID);
                break;
            }
        }
        if (i == mTileMapFlashCache.size()) {
            mTileMapFlashCache.add(0, tileMapID);
        }
    }

    /**
     * Attaches memory-cached bitmaps to the current tiles and moves each hit to the head of both
     * lists; misses keep a null bitmap for loadFlashCache.
     */
    private synchronized void loadMemoryCache() {
        for (TileMapID tileID : mCurTileMaps.keySet()) {
            TileMap tileMap = mCurTileMaps.get(tileID);
            tileMap.mBitmap = mTileMapMemroyCache.get(tileID);
            if (tileMap.mBitmap != null) {
                markMemroyCache(tileID);
                markFlashCache(tileID);
            }
        }
    }

    /**
     * For each current tile still lacking a bitmap whose ID is in the disk index, reads the file
     * into the shared buffer, decodes it, draws it into a memory-cache bitmap and attaches it.
     * Tiles absent from the index are left without a bitmap.
     */
    private synchronized void loadFlashCache() {

        for (TileMapID tileID : mCurTileMaps.keySet()) {
            TileMap tileMap = mCurTileMaps.get(tileID);
            if (tileMap.mBitmap == null) {
                for (int i = 0; i < mTileMapFlashCache.size(); i++) {
                    if (mTileMapFlashCache.get(i).equals(tileID)) {

                        String prefix = String.valueOf(String.format("%s/%s/",
                                mStrAppDataDir, mMapview.mMgr.MAP_CACHE_DIR_NAME));
                        String filePath = prefix + convertTileMapIDToFileName(tileID);
                        try {
                            mTmpBmpBuf.clear();
                            File f = new File(filePath);
                            if (f.exists()) {
                                FileInputStream inputStream = new FileInputStream(filePath);
                                int file_size;
                                try {
                                    file_size = inputStream.available();
                                    inputStream.read(mTmpBmpBuf.array(), 0, file_size);
                                } finally {
                                    inputStream.close();
                                }

                                //2. new a Bitmap
                                Bitmap newBmp;
                                // When the cache is full, evicts the least recently used ID and
                                // reuses its bitmap as the drawing target.
                                if (mTileMapMemroyCache.size() >= MAX_TILE_MAP_COUNT) {
                                    int idx = mTileMapMemorySortIDs.size() - 1;
                                    TileMapID removeMapID = mTileMapMemorySortIDs.get(idx);
                                    newBmp = mTileMapMemroyCache.get(removeMapID);
                                    mTileMapMemroyCache.remove(removeMapID);
                                    mTileMapMemorySortIDs.remove(idx);
                                } else {
                                    newBmp = Bitmap.createBitmap((int) (256.0D * MapConfig.LV), (int) (256.0D * MapConfig.LV), Bitmap.Config.RGB_565);
                                }

                                // Clearing keeps the bytes just read in the array, so the decode
                                // below still sees them.
                                mTmpBmpBuf.clear();
                                //3. transform Bitmap format
                                Bitmap tmpbmp0 = BitmapFactory.decodeByteArray(mTmpBmpBuf.array(), 0, file_size);
                                if (MapConfig.LV_flag) {
                                    // 1. scale
                                    Matrix matrix = new Matrix();
                                    matrix.postScale((float) MapConfig.LV, (float) MapConfig.LV);
                                    tmpbmp0 = Bitmap.createBitmap(tmpbmp0, 0, 0, 256, 256, matrix, true);
                                }

                                //4 draw image
                                if (newBmp != null) {
                                    Canvas canvas = new Canvas(newBmp);
                                    canvas.drawBitmap(tmpbmp0, 0, 0, null);
                                    if (tmpbmp0 != null) {
                                        tmpbmp0.recycle();
                                    }
                                    System.gc();
                                    tileMap.mBitmap = newBmp;
                                    //add to memory
                                    mTileMapMemroyCache.put(tileID, newBmp);
                                    mTileMapMemorySortIDs.add(0, tileID);
                                    markFlashCache(tileID);
                                } else {
                                    // Stops the whole load: any remaining current tiles stay
                                    // without bitmaps.
                                    return;
                                }
                            }
                        } catch (Exception eReadPng) {
                            eReadPng.printStackTrace();
                        }
                        // The index search ends at the first match, whether or not the load
                        // worked.
                        break;
                    }
                }
            }
        }

    }


    /**
     * Indexes a tile only when its file exists. At 2048 entries, the tail (least recently used) is
     * dropped and its file deleted before the new ID moves to the head.
     */
    private void addTileMapToFlash(TileMapID tileID) {
        //check if avail
        String prefix = String.valueOf(String.format("%s/%s/", mStrAppDataDir, mMapview.mMgr.MAP_CACHE_DIR_NAME));
        String tmpFilePath = prefix + convertTileMapIDToFileName(tileID);
        File hFile = new File(tmpFilePath);
        if (hFile.exists()) {
            //remove
            if (mTileMapFlashCache.size() >= FLASH_SAVE_MAP_TILE_COUNT) {
                int index = mTileMapFlashCache.size() - 1;
                TileMapID id = mTileMapFlashCache.get(index);
                //remove from flash
                mTileMapFlashCache.remove(index);
                new File(prefix + convertTileMapIDToFileName(id)).delete();
            }

            //add to flash
            //insert to head
            markFlashCache(tileID);
        }

    }

    /**
     * At MAX_TILE_MAP_COUNT, the tail ID leaves both the list and the map before the new bitmap is
     * stored and moved to the head.
     */
    private void addTileMapToMemory(TileMapID tileID, Bitmap bitmap) {
        int count = mTileMapMemroyCache.size();
        if (count >= MAX_TILE_MAP_COUNT) {
            //remove
            int index = mTileMapMemorySortIDs.size() - 1;
            TileMapID removeID = mTileMapMemorySortIDs.get(index);
            mTileMapMemorySortIDs.remove(index);
            mTileMapMemroyCache.remove(removeID);
        }

        //add to memory
        mTileMapMemroyCache.put(tileID, bitmap);
        //insert to head
        markMemroyCache(tileID);
    }

    /**
     * Key for a tile: zoom, column and row. Equality covers all three fields, so the fresh
     * instances built by calcRequestTile match cached ones.
     */
    static class TileMapID {
        int mScaleNo;
        int mX;
        int mY;

        @Override
        public boolean equals(Object o) {
            if (o instanceof TileMapID) {
                TileMapID myID = (TileMapID) o;
                if (mScaleNo == myID.mScaleNo && mX == myID.mX && mY == myID.mY) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Packs the low 14 bits of x and y and 4 bits of the zoom offset. For x 5, y 3, zoom
            // 10: 5 + (3 << 14) + (7 << 28) = 1879097349. Equal IDs always hash equally; overlaps
            // only cost lookup time.
            int key = ((mX) & 0x3FFF) + ((mY & 0x3FFF) << 14) +
                    ((((mScaleNo - CNMKMapCoreEngine.MIN_SCALE_NO)) & 0xF) << 28);
            return key;
        }

        @Override
        public String toString() {
            // Prints x, y, scale, unlike the scale_x_y order of file names.
            return String.valueOf(mX) + "," + mY + "," + mScaleNo;
        }

    }

    //lat lon to mercator x,y
    static DPoint convertLonLat2MercXY(DPoint stLP) {
        // x is the longitude in radians; y is the Mercator ordinate, half the log of (1+sin
        // φ)/(1−sin φ). Latitude 0 gives 0, and y nears MM_PI around 85.05 degrees.
        DPoint result = new DPoint();
        result.x = stLP.x * DEG2RAD;
        result.y = 0.5 * Math.log((1 + Math.sin(stLP.y * DEG2RAD)) / (1 - Math.sin(stLP.y * DEG2RAD)));
        return result;
    }

    //mercator x,y to lat lon
    static DPoint convertMercXY2LonLat(DPoint mercXY) {
        // Inverse of the above: atan(sinh y) turns the Mercator ordinate back into a latitude.
        DPoint result = new DPoint();
        result.x = mercXY.x / DEG2RAD;
        result.y = Math.atan(Math.sinh(mercXY.y)) / DEG2RAD;
        return result;
    }

    // mercator x,y to pixel xy in google maps zoom level
    static Point convertMercXY2PixelXY(DPoint mercXY, int zoom) {
        Point result = new Point();
        //经度从-180到180，纬度从85到-85（因为数学上无穷大不好计算，而真正的纬度达到90度时实际上已经变成了一个点）


        DPoint ltPoint = new DPoint();
        ltPoint.x = -MM_PI;
        ltPoint.y = MM_PI;

        DPoint point = new DPoint();
        // Shifts to the top-left origin and flips y so it grows southward.
        point.x = mercXY.x - ltPoint.x;
        point.y = ltPoint.y - mercXY.y;
        // Pixels per Mercator unit: the world's 2·MM_PI width spans 256·MapConfig.LV·2^zoom pixels. With
        // MapConfig.LV of 1 at zoom 3 that is 2048 px, so res ≈ 325.95. The origin is the top-left
        // (−MM_PI, MM_PI), and results truncate toward zero.
        double res = (256.0 * MapConfig.LV) * Math.pow(2, zoom - 1) / MM_PI;

        // For example, the point (0, 0) at zoom 3 with LV 1 lands in the middle of the 2048-pixel
        // world, about 1024 on each axis.
        result.x = (int) (point.x * res);
        result.y = (int) (point.y * res);
        return result;
    }

    //pixel xy to mercator x,y in google maps zoom level
    static DPoint convertPixelXY2MercXY(Point pixelXY, int zoom) {
        DPoint result = new DPoint();
        DPoint ltPoint = new DPoint();
        ltPoint.x = -MM_PI;
        ltPoint.y = MM_PI;


        // Same scale as the forward conversion, so pixel to Mercator to pixel returns the input up
        // to truncation.
        double res = (256.0 * MapConfig.LV) * Math.pow(2, zoom - 1) / MM_PI;

        DPoint point = new DPoint();
        point.x = pixelXY.x / res;
        point.y = pixelXY.y / res;

        result.x = point.x + ltPoint.x;
        result.y = ltPoint.y - point.y;
        return result;
    }

    //lat lon to tile xy in google maps zoom level

    static Point getTileXY(DPoint lonlat, int zoom) {
        Point result = new Point();
        DPoint mercXY = convertLonLat2MercXY(lonlat);
        double maxlonlat = MM_PI;//google x,y 最大值
        // Tile index taken straight from Mercator, with a world 2^zoom tiles across; longitude 0
        // at zoom 3 gives x = 4. Values truncate toward zero.
        double maxTileXY = Math.pow(2, zoom);
        result.x = (int) ((mercXY.x / maxlonlat + 1.0) / 2.0 * maxTileXY);//等价于PixelXY/256
        result.y = (int) ((1.0 - mercXY.y / maxlonlat) / 2.0 * maxTileXY);
        return result;
    }

    //tilexy to pixelxy(256x256) in google maps zoom level
    static Point convertTileXY2PixelXY(Point tileXY) {
        Point result = new Point();
        // The per-tile size is truncated to an int first: LV 1.5 gives 384 pixels per tile.
        result.x = tileXY.x * (int) (MapConfig.LV * 256);
        result.y = tileXY.y * (int) (MapConfig.LV * 256);
        return result;
    }

    //pixelxy(256x256) to tile x,y  google maps zoom level
    static Point convertPixelXY2TileXY(Point pixelxy) {
        Point result = new Point();
        // Integer division truncates toward zero, so pixels from −255 to 255 all map to tile 0
        // when LV is 1.
        result.x = pixelxy.x / (int) (MapConfig.LV * 256.0);
        result.y = pixelxy.y / (int) (MapConfig.LV * 256.0);
        return result;
    }

    //get tilex,y(start left top) list in google maps zoom level
    static ArrayList<Point> getTileList(DPoint center, int zoom, int width, int height, int scr_x,
                                        int scr_y) {
        ArrayList<Point> result = new ArrayList<Point>();

        // Takes the view corners in world pixels. With a centre pixel of (1024, 1024), a view
        // centre of (240, 400) and a 480×800 view, lt is (784, 624) and rb is (1264, 1424). That
        // gives tiles x 3–4 and y 2–5, eight in all.
        Point cPixel = convertMercXY2PixelXY(convertLonLat2MercXY(center), zoom);
        Point ltPixel = new Point();
        ltPixel.x = cPixel.x - scr_x;
        ltPixel.y = cPixel.y - scr_y;
        Point rbPixel = new Point();
        // rb is one pixel past the last visible one, so an edge falling exactly on a tile boundary
        // adds one extra column or row.
        rbPixel.x = ltPixel.x + width;
        rbPixel.y = ltPixel.y + height;

        //LT tilexy
        Point ltTile = convertPixelXY2TileXY(ltPixel);
        //RB tilexy
        Point rbTile = convertPixelXY2TileXY(rbPixel);
        int i = (rbTile.y - ltTile.y + 1) * (rbTile.x - ltTile.x + 1);
        // Columns in the outer loop, rows in the inner one, so the list is ordered column by
        // column.
        for (int tileX = ltTile.x; tileX <= rbTile.x; tileX++) {
            for (int tileY = ltTile.y; tileY <= rbTile.y; tileY++) {


                int index = (tileY - ltTile.y) * (rbTile.x - ltTile.x + 1) + (tileX - ltTile.x);
                result.add(new Point(tileX, tileY));
            }
        }
        return result;
    }

    /**
     * 计算图块在当前中心点下象素位置(x像素，y像素)
     */
    static Point getTileDrawPosInScreen(DPoint center, Point tileXY, int zoom, int scr_x,
                                        int scr_y) {
        //当前中心点LT象素点
        Point cPixel = convertMercXY2PixelXY(convertLonLat2MercXY(center), zoom);
        Point ltPixel = new Point();
        ltPixel.x = cPixel.x - scr_x;
        ltPixel.y = cPixel.y - scr_y;
        //图块左上角象素点
        Point pixelxy = convertTileXY2PixelXY(tileXY);
        Point mapxy = new Point();
        // Tile top-left minus view top-left. With the view top-left at world pixel (784, 624),
        // tile (3, 2) starts at (768, 512) and is drawn at (−16, −112).
        mapxy.x = pixelxy.x - ltPixel.x;
        mapxy.y = pixelxy.y - ltPixel.y;
        return mapxy;
    }

    /**
     * A pair of doubles, used as longitude/latitude in degrees or as Mercator x/y depending on the
     * method.
     */
    static class DPoint {
        double x;
        double y;
    }

    /**
     * Packs a position into yy·10000 + xx·100 + y·10 + x. yy is the truncated lat·1.5, xx the
     * truncated lon − 60, and y and x are eighths of their fractional parts, 0 to 7. Lon 139.7,
     * lat 35.7 give 53, 79, 4 and 5, so 537945.
     */
    private static int findGrid(double lon, double lat) {
        int xx, yy, x, y;

        xx = (int) (lon - 60);
        yy = (int) (lat * 60 / 40);
        x = (int) ((lon - (int) lon) / (15.0 / 120));
        y = (int) ((lat * 60 / 40 - yy) / 0.125);
        return yy * 10000 + xx * 100 + y * 10 + x;
    }

    /**
     * Lists the codes of the cells spanning corner (x1, y1) to (x2, y2), row by row and left to
     * right within a row. The units digit steps columns and carries at 8 into the hundreds; the
     * tens digit steps rows and carries at 8 into the ten-thousands. Cells 537945 to 537956 give
     * [537945, 537946, 537955, 537956].
     */
    static List<Integer> getMeshList(double x1, double y1,
                                     double x2, double y2) {
        List<Integer> meshlist = new ArrayList<Integer>();
        int meshLD = findGrid(x1, y1);
        int meshLT = findGrid(x1, y2);
        int meshRD = findGrid(x2, y1);

        //down
        if (((meshLT - meshLT / 100 * 100) / 10) == 7) {
            meshLT += 10000;
            meshLT = (meshLT / 100) * 100 + (meshLT - meshLT / 10 * 10);

        } else {
            meshLT = meshLT + 10;
        }
        //upleft
        int tmpLU = meshLD;
        int iLU = ((tmpLU - tmpLU / 100 * 100) / 10);
        int iLD;
        int tmpLD;
        BigDecimal bdLD;
        BigDecimal bdRD;
        BigDecimal bdLU;
        BigDecimal bdLT;
        meshlist.add(meshLD);
        while (true) {
            // Each row starts from its left cell tmpLU, and iLD is that cell's column digit.
            tmpLD = tmpLU;
            iLD = (tmpLD - (tmpLD / 10) * 10);
            //insert left down
            while (meshLD != meshRD) {
                iLD++;
                // There is no column 8, so this carries into the hundreds and resets the column
                // digit: 537947 becomes 538040.
                if (iLD == 8) {
                    iLD = 0;
                    tmpLD += 100;
                    tmpLD = tmpLD / 10 * 10;
                } else {
                    tmpLD++;
                }

                bdLD = new BigDecimal(tmpLD);
                bdRD = new BigDecimal(meshRD);

                // Past the right edge numerically: stop and return what has been collected.
                if (bdLD.compareTo(bdRD) > 0) {
                    return meshlist;
                }
                meshlist.add(tmpLD);
                // Right edge of this row reached: move meshRD on one row, with the same carry at
                // 7, so it becomes the right edge of the next row.
                if (tmpLD == meshRD) {
                    if (((meshRD - meshRD / 100 * 100) / 10) == 7) {
                        meshRD += 10000;
                        meshRD = (meshRD / 100) * 100 + (meshRD - meshRD / 10 * 10);
                    } else {
                        meshRD += 10;
                    }
                    break;
                }
            }
            //go back left up
            iLU++;
            // Left cell of the next row, with the same carry as meshLT; reaching or passing meshLT
            // ends the walk.
            if (iLU == 8) {
                iLU = 0;
                tmpLU += 10000;
                tmpLU = (tmpLU / 100) * 100 + (tmpLU - tmpLU / 10 * 10);
            } else {
                tmpLU += 10;
            }
            if (tmpLU == meshLT) {
                break;
            }
            bdLU = new BigDecimal(tmpLU);
            bdLT = new BigDecimal(meshLT);

            if (bdLU.compareTo(bdLT) > 0) {
                break;
            }
            meshlist.add(tmpLU);
        }
        return meshlist;
    }

    /*
     * 计算像素坐标(x,y)点对应的经纬度
     * oriCenter:中心点经纬度（度）
     * zoom:缩放级别
     * scr_x,scr_y:中心点对应的屏幕像素坐标
     * x,y：要计算经纬度的像素坐标点
     * */
    private static DPoint convertScreenPos2LonLat(DPoint oriCenter, int zoom, int scr_x, int scr_y, int x, int y) {
        // Offsets from the view centre are applied in world pixels at the given zoom and then
        // mapped back through Mercator. The centre's pixel is truncated first, so results are
        // exact only to a pixel.
        int offsetX = x - scr_x;
        int offsetY = y - scr_y;

        DPoint pos = new DPoint();
        Point cPixel = convertMercXY2PixelXY(convertLonLat2MercXY(oriCenter), zoom);
        Point newCPixel = new Point();
        newCPixel.x = cPixel.x + offsetX;
        newCPixel.y = cPixel.y + offsetY;

        return convertMercXY2LonLat(convertPixelXY2MercXY(newCPixel, zoom));

    }

    /*
     * 计算经纬度坐标（度）点对应的屏幕像素坐标点
     * stLP:要计算像素点的经纬度
     * stCenter:中心点经纬度（度）
     * zoom:缩放级别
     * scr_x,scr_y:中心点对应的屏幕像素坐标
     * */
    private Point convertLonLat2ScreenPos(DPoint stLP, DPoint stCenter, int zoom, int scr_x, int scr_y) {
        //当前中心点LT象素点
        Point cPixel = convertMercXY2PixelXY(convertLonLat2MercXY(stCenter), zoom);
        // The point's world pixel minus this corner gives its view position, which is negative
        // when the point lies left of or above the view.
        Point ltPixel = new Point();
        ltPixel.x = cPixel.x - scr_x;
        ltPixel.y = cPixel.y - scr_y;
        Point pixelxy = convertMercXY2PixelXY(convertLonLat2MercXY(stLP), zoom);
        Point mapxy = new Point();
        mapxy.x = pixelxy.x - ltPixel.x;
        mapxy.y = pixelxy.y - ltPixel.y;
        return mapxy;

    }

    static DPoint convertE62LonLat(GeoPoint stPos) {
        DPoint point = new DPoint();
        // E6 values here carry an extra MapConfig.LV factor, which is divided out along with 1e6.
        // convertLonLat2E6 multiplies it back in and truncates toward zero.
        point.x = ((double) stPos.getLongitudeE6()) / (MapConfig.LV * 1000000.0D);
        point.y = ((double) stPos.getLatitudeE6()) / (MapConfig.LV * 1000000.0D);
        return point;
    }

    /**
     * GeoPoint takes latitude first, so y goes first; both values are scaled by 1e6 and LV and
     * truncated toward zero.
     */
    private static GeoPoint convertLonLat2E6(DPoint stPos) {
        return new GeoPoint((int) (stPos.y * 1000000 * MapConfig.LV), (int) (stPos.x * 1000000 * MapConfig.LV));
    }

    /**
     * Tries each zoom from mMinScale to mMaxScale and measures the rectangle's pixel width and
     * height. Each is scored by its relative distance from the view size, such as |w/width − 1|.
     */
    private int calcScaleNoByLPBoundaryAndSceenInfo(GeoRect stBoundary, int width, int height) {
        int nMinScale = getMinScale();
        int nMaxScaleNo = getMaxScale();
        GeoPoint stLeftTopLP = new GeoPoint(stBoundary.topLat, stBoundary.leftLon);
        GeoPoint stRigthBottomLP = new GeoPoint(stBoundary.bottomLat, stBoundary.rightLon);
        Point stLeftTopPixel, stRightBottomPixel;
        int w, h;
        double dMinRatio = Integer.MAX_VALUE, dRatio0, dRatio1;
        int nScaleNo = nMinScale;
        for (int zoom = nMinScale; zoom <= nMaxScaleNo; zoom++) {
            stLeftTopPixel = convertMercXY2PixelXY(convertLonLat2MercXY(convertE62LonLat(stLeftTopLP)), zoom);
            stRightBottomPixel = convertMercXY2PixelXY(convertLonLat2MercXY(convertE62LonLat(stRigthBottomLP)), zoom);
            w = Math.abs(stRightBottomPixel.x - stLeftTopPixel.x);
            h = Math.abs(stRightBottomPixel.y - stLeftTopPixel.y);

            dRatio0 = ((double) w) / width - 1;
            dRatio1 = ((double) h) / height - 1;
            if (dRatio0 < 0) {
                dRatio0 = -dRatio0;
            }
            if (dRatio1 < 0) {
                dRatio1 = -dRatio1;
            }
            // Keeps the smaller of the two errors, so a zoom is judged by whichever side fits
            // better.
            if (!(dRatio0 < dRatio1)) {
                dRatio0 = dRatio1;
            }
            // Strict comparison: on a tie, the lower zoom, which is checked first, is kept.
            if (dRatio0 < dMinRatio) {
                dMinRatio = dRatio0;
                nScaleNo = zoom;
            }
        }
        // Returns one level below the best fit; spans double per level, so the rectangle then
        // covers about half the view on its better-fitting side. A width of exactly 480 pixels on
        // a 480-pixel view at zoom 10 scores 0 and returns 9.
        return nScaleNo - 1;
    }

    /**
     * One visible tile: its top-left in view pixels and its bitmap, which is null until a cache or
     * saveMapTile supplies one.
     */
    static class TileMap {
        Point mScrPos;
        Bitmap mBitmap;
    }

}
