/*
 * Converts geographic positions through a cached grid of correction blocks, fetching missing
 * blocks in the background and keeping one block on disk between runs. changePos maps a position
 * to a block id and a cell inside it, blends that cell's four corner points when the block is
 * cached (otherwise it copies the input), and then calls locBlock, which queues the block and its
 * eight neighbours. Queued ids go out one at a time through the reused LocCoordinateMsg, and
 * procMsg parses each reply into the cache, evicting the oldest entry once 16 are held, then sends
 * the next id. init loads the saved block from loc.info, and destory writes back the block of the
 * last converted position and empties the cache.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Message;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CNMKLocationMgr {
	
    static String COORDADJUST_API_URL ="";
    private static final String LOC_CUR_FILE_NAME = "loc.info";
    /**
     * One message object serves every fetch; its id queue is filled by locBlock and drained by
     * procMsg.
     */
    private LocCoordinateMsg mLocCoordinateMsg = new LocCoordinateMsg();
    private Map<Integer, TransBlockCacheUnit> mMapBlockCache = new HashMap<Integer, TransBlockCacheUnit>();
    /**
     * Block ids in insertion order; the head is the one evicted first when the cache is full.
     */
    private ArrayList<Integer> mBlockSorted = new ArrayList<Integer>();
    private String mStrAppDataDir = null;
    /**
     * Block of the most recent changePos source; destory persists this block.
     */
    private int mCurID = 0;
    /**
     * Id read from loc.info by init, or 0 if nothing was loaded; destory skips the write when the
     * current block equals it.
     */
    private int mLoadedID = 0;
    
    /**
     * One cell of a block: a base corner in raw units (degrees times 1e6 times
     * MapConfig.coordScale) plus offsets to three more corners, which changePos treats as d1 at
     * (dx=1, dy=0), d2 at (1, 1) and d3 at (0, 1).
     */
    class TransBlock {
        long x;
        long y;
        short dx1;
        short dy1;
        short dx2;
        short dy2;
        short dx3;
        short dy3;
    }
    
    /**
     * Indexed as block[row y][column x]; every cell is allocated up front so the parsers can
     * assign fields directly.
     */
    class TransBlockAry{
        TransBlock block[][] = null;
        public TransBlockAry() {
            block = new TransBlock[8][8];
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    block[i][j] = new TransBlock();
                }
            }
        }
    }
    
    class TransBlockCacheUnit{
        TransBlockAry bolckAry = new TransBlockAry();
        long id = 0;
    }
	
    /**
     * The file holds a 4-byte id followed by the 64 cells row by row, 20 bytes each (two ints, six
     * shorts), 1284 bytes in all. Any read error, including a short file that overruns buf, is
     * swallowed before the unit reaches the cache, so nothing is loaded; the result is always 0.
     */
    int init(String strAppDataDir) {
    	int ret = 0;
    	mStrAppDataDir = strAppDataDir;
    	
    	//读取缓存数据
        try {
            String fileName = String.format("%s/%s/", mStrAppDataDir, LOC_CUR_FILE_NAME);
            File curFileBlockName = new File(fileName);
            if(curFileBlockName.exists()) {
            	FileInputStream inputStream = new FileInputStream(fileName);
                int size = inputStream.available();
                byte[] buf = new byte[size];
                inputStream.read(buf, 0, size);
                inputStream.close();
                TransBlockCacheUnit cache_unit = new TransBlockCacheUnit();
                int offset = 0;
                cache_unit.id = CNMKCommon.byteToint(buf[offset], buf[1], buf[2], buf[3]);
                offset += 4;
                for (int i = 0; i < 8; ++i) {
                    for (int j = 0; j < 8; ++j) {
                        cache_unit.bolckAry.block[i][j].x = CNMKCommon.byteToint(buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3]);
                        offset += 4;
                        cache_unit.bolckAry.block[i][j].y = CNMKCommon.byteToint(buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3]);
                        offset += 4;
                        
                        cache_unit.bolckAry.block[i][j].dx1 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                        offset += 2;
                        cache_unit.bolckAry.block[i][j].dy1 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                        offset += 2;
                        cache_unit.bolckAry.block[i][j].dx2 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                        offset += 2;
                        cache_unit.bolckAry.block[i][j].dy2 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                        offset += 2;
                        cache_unit.bolckAry.block[i][j].dx3 =  CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                        offset += 2;
                        cache_unit.bolckAry.block[i][j].dy3 =  CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                        offset += 2;
                    }
                }
                // The loaded block joins the eviction order as its oldest entry.
                mMapBlockCache.put((int)cache_unit.id, cache_unit);
                mBlockSorted.add((int)cache_unit.id);
                mLoadedID = (int) cache_unit.id;
            }   
        } catch (Exception e) {
        }
        return ret;
    }
	

	/**
	 * Writes the same layout init reads, then clears the cache whether or not the write happened;
	 * always returns 0.
	 */
	int destory() {
		int ret = 0;
		// Withdraws any queued fetch message before the cache is written and cleared.
		stop();
        try {
            TransBlockCacheUnit cache_unit = mMapBlockCache.get(mCurID);
            // Nothing is written when the current block is not cached, or when it is the block
            // already loaded from the file.
            if(cache_unit != null && mLoadedID != mCurID) {
                String fileName = String.format("%s/%s/", mStrAppDataDir, LOC_CUR_FILE_NAME);
                File hFile = new File(fileName);
                hFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(fileName);
                byte[] buf = new byte[4];
                CNMKCommon.intTobyte((int) cache_unit.id, buf, 0);
                outputStream.write(buf, 0, 4);
                for (int i = 0; i < 8; ++i) {
                    for (int j = 0; j < 8; ++j) {
                        CNMKCommon.intTobyte((int) cache_unit.bolckAry.block[i][j].x, buf, 0);
                        outputStream.write(buf, 0 , 4);
                        CNMKCommon.intTobyte((int) cache_unit.bolckAry.block[i][j].y, buf, 0);
                        outputStream.write(buf, 0 , 4);
                        
                        CNMKCommon.shortTobyte(cache_unit.bolckAry.block[i][j].dx1, buf, 0);
                        outputStream.write(buf, 0 , 2);
                        CNMKCommon.shortTobyte(cache_unit.bolckAry.block[i][j].dy1, buf, 0);
                        outputStream.write(buf, 0 , 2);
                        CNMKCommon.shortTobyte(cache_unit.bolckAry.block[i][j].dx2, buf, 0);
                        outputStream.write(buf, 0 , 2);
                        CNMKCommon.shortTobyte(cache_unit.bolckAry.block[i][j].dy2, buf, 0);
                        outputStream.write(buf, 0 , 2);
                        CNMKCommon.shortTobyte(cache_unit.bolckAry.block[i][j].dx3, buf, 0);
                        outputStream.write(buf, 0 , 2);
                        CNMKCommon.shortTobyte(cache_unit.bolckAry.block[i][j].dy3, buf, 0);
                        outputStream.write(buf, 0 , 2);
                    }
                }
                outputStream.close();
            }
        } catch (Exception e) {
        }
        mMapBlockCache.clear();
        mBlockSorted.clear();
		return ret;
	}
	
    int start() {
    	int ret = 0;
    	return ret;
    }
    
    /**
     * Withdraws the pending fetch message from the thread manager's queue.
     */
    int stop() {
        int ret = 0;
        CNMKAPImgr.getMgr().getThreadMgr().removeMsg(mLocCoordinateMsg);
        return ret;
    }
    
    /**
     * Returns true only when the source block is cached and destPos received the corrected value;
     * otherwise destPos gets an unchanged copy of srcPos.
     */
    public boolean changePos(GeoPoint srcPos, GeoPoint destPos) {
        boolean bRet = false;
        int block = (int) getBolckID(srcPos.getLongitudeD(), srcPos.getLatitudeD());
        mCurID = block;
        TransBlockCacheUnit cache = mMapBlockCache.get(block);
        if(cache != null) {
            TransBlockIndex tbindex = getBlockIndex(srcPos.getLongitudeD(), srcPos.getLatitudeD());
            // The level-3 indices pick the cell, and dx, dy in [0, 1) give the position inside it.
            TransBlock transBlock = cache.bolckAry.block[tbindex.transBlockY][tbindex.transBlockX];
            //第一个点
            double x0 =  (double)transBlock.x / (double)(1e6 * MapConfig.coordScale);
            double y0 =  (double)transBlock.y / (double)(1e6 * MapConfig.coordScale);
            double x1 = (double)(transBlock.x + transBlock.dx1) / (double)(1e6 * MapConfig.coordScale);
            double y1 = (double)(transBlock.y + transBlock.dy1) / (double)(1e6 * MapConfig.coordScale);
            // Blends the base corner and corner d1 along x, giving the point on the dy=0 edge.
            double xx0 = (1 - tbindex.dx) * x0 + tbindex.dx * x1;
            double yy0 = (1 - tbindex.dx) * y0 + tbindex.dx * y1;
            //第二个点
            x0 =  (double)(transBlock.x + transBlock.dx3) / (double)(1e6 * MapConfig.coordScale);
            y0 =  (double)(transBlock.y + transBlock.dy3) / (double)(1e6 * MapConfig.coordScale);
            x1 = (double)(transBlock.x + transBlock.dx2) / (double)(1e6 * MapConfig.coordScale);
            y1 = (double)(transBlock.y + transBlock.dy2) / (double)(1e6 * MapConfig.coordScale);
            // Blends corners d3 and d2 along x, giving the point on the dy=1 edge.
            double xx1 = (1 - tbindex.dx) * x0 + tbindex.dx * x1;
            double yy1 = (1 - tbindex.dx) * y0 + tbindex.dx * y1;
            //第三个点
            double offX = (1 - tbindex.dy) * xx0 + tbindex.dy * xx1;
            double offY = (1 - tbindex.dy) * yy0 + tbindex.dy * yy1;
            
            // Multiplying by 1e6 and coordScale undoes the earlier division, so the stored value
            // is the blended raw value, truncated to int.
            destPos.setLatitudeE6((int)(1e6 * offY * MapConfig.coordScale));
            destPos.setLongitudeE6((int)(1e6 * offX * MapConfig.coordScale));
            bRet = true;
        } else {
            destPos.setLatitudeE6(srcPos.getLatitudeE6());
            destPos.setLongitudeE6(srcPos.getLongitudeE6());
        }
        // Runs on every call, hit or miss, so the block and its neighbours are queued for later
        // conversions.
        locBlock(srcPos);
        return bRet;
    }
    
    /**
     * Returns true only for MSG_LOC_COORDINATE; the do-while(false) is a single pass.
     */
    boolean procMsg(Message msg) {
        boolean proced = false;
        do {
            //转换经纬度的消息
            if (msg.what == CNMKManager.MSG_LOC_COORDINATE) {
                proced = true;
                if(mLocCoordinateMsg.mRet) {
                    // The reply body has no id prefix: the 64 cells start at offset 0, and the id
                    // comes from mCurBlockId.
                    byte[] buf = mLocCoordinateMsg.mSession.getRecvDataBuf();
                    mLocCoordinateMsg.mSession.getRecvDataByteNum();
                    TransBlockCacheUnit cache_unit = new TransBlockCacheUnit();
                    cache_unit.id = mLocCoordinateMsg.mCurBlockId;
                    int offset = 0;
                    for (int i = 0; i < 8; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            cache_unit.bolckAry.block[i][j].x = CNMKCommon.byteToint(buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3]);
                            offset += 4;
                            cache_unit.bolckAry.block[i][j].y = CNMKCommon.byteToint(buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3]);
                            offset += 4;
                            
                            cache_unit.bolckAry.block[i][j].dx1 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                            offset += 2;
                            cache_unit.bolckAry.block[i][j].dy1 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                            offset += 2;
                            cache_unit.bolckAry.block[i][j].dx2 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                            offset += 2;
                            cache_unit.bolckAry.block[i][j].dy2 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                            offset += 2;
                            cache_unit.bolckAry.block[i][j].dx3 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                            offset += 2;
                            cache_unit.bolckAry.block[i][j].dy3 = CNMKCommon.byteToshort(buf[offset], buf[offset + 1]);
                            offset += 2;
                        }
                    }
                    // With 16 entries held, the oldest one is removed before the new block is
                    // added.
                    if(mBlockSorted.size() >= 16) {
                        mMapBlockCache.remove(mBlockSorted.get(0));
                        mBlockSorted.remove(0);
                    }
                    mMapBlockCache.put(mLocCoordinateMsg.mCurBlockId, cache_unit);
                    mBlockSorted.add(mLocCoordinateMsg.mCurBlockId);
                }

                // A failed block leaves the queue too, so it is not sent again at once; the next
                // locBlock that needs it queues it again.
                mLocCoordinateMsg.removeQueryBlock(mLocCoordinateMsg.mCurBlockId);
                mLocCoordinateMsg.mSession.close();
                // The queue head is the next block to fetch. A nonzero id means more remain, so
                // the same message is resent for it; 0 marks the fetcher idle so the next locBlock
                // starts a new round.
                int id = mLocCoordinateMsg.getFirstBlockId();
                if(id != 0) {
                    mLocCoordinateMsg.mCurBlockId = id;
                    CNMKAPImgr.getMgr().getThreadMgr().sendMsg(mLocCoordinateMsg);
                }
                else {
                    mLocCoordinateMsg.mbIsRuning = false;
                }
            }
        }while(false);
        return proced;
    }
    
    void onPermissionOk() {
    }
    
    private class LocCoordinateMsg implements ICNMKThreadMsg {
        ArrayList<Integer> mQueryBockId = new ArrayList<Integer>();
        boolean mbIsRuning = false;
        CNMKHttpSession mSession = new CNMKHttpSession();
        int mCurBlockId = 0; //当前查询的Id
        boolean mRet = false;
        
        /**
         * Linear scan; the id is appended only when absent, so the queue never holds duplicates.
         */
        void addQueryBlock(int id) {
            int i = 0, size = mQueryBockId.size();
            for(; i < size; ++i) {
                if(id == mQueryBockId.get(i)) {
                    break;
                }
            }
            if(i == size) {
                mQueryBockId.add(id);
            }
        }
        
        /**
         * True when the id is queued.
         */
        boolean isBlockInQuery(int id) {
            boolean ret = false;
            int i = 0, size = mQueryBockId.size();
            for(; i < size; ++i) {
                if(id == mQueryBockId.get(i)) {
                    ret = true;
                    break;
                }
            }
            if(i != size) {
                ret = true;
            }
            return ret;
        }
        
        void removeQueryBlock(int id) {
            int i = 0, size = mQueryBockId.size();
            for(; i < size; ++i) {
                if(id == mQueryBockId.get(i)) {
                    break;
                }
            }
            if(i != size) {
                mQueryBockId.remove(i);
            }
        }
        
        /**
         * Removes and returns the head, or 0 when the queue is empty.
         */
        int popQueryBlock() {
            int id = 0;
            if(mQueryBockId.size() == 0) {
            }
            else {
                id = mQueryBockId.get(0);
                mQueryBockId.remove(0);
            }
            return id;
        }
        
        /**
         * 0 stands for an empty queue. The head is left in place until procMsg removes it after
         * its fetch.
         */
        int getFirstBlockId() {
            int id = 0;
            if(mQueryBockId.size() != 0) {
                id = mQueryBockId.get(0);
            }
            return id;
        }
        
        @Override
        public int run() {
            int ret = 0;
            return ret;
        }
    }
    

    /**
     * Derives the same block id as getBolckID, queues every uncached block in the 3 by 3
     * neighbourhood, and starts a fetch round if none is running.
     */
    void locBlock(GeoPoint stPos) {
        double x = stPos.getLongitudeD();
        double y = stPos.getLatitudeD();
        
        // Scaling latitude by 1.5 makes a level-1 cell span 1 degree of longitude by 2/3 degree of
        // latitude.
        y = 3 * y / 2;
        double xx = 180 - x;
        double yy = 135 - y;
        // Example for longitude 116.4, latitude 39.9: y is 59.85, map1x is ceil(63.6) = 64 and
        // map1y is ceil(75.15) = 76. The remainders 0.4 and 0.85, times 8, give map2x 3 and map2y
        // 6.
        int map1x = (int) Math.ceil(xx);
        int map1y = (int) Math.ceil(yy);
        xx = x -  (180 - map1x);
        yy = y -  (135 - map1y);
        yy = yy * 8;
        xx = xx * 8;
        int map2x = (int) xx;
        int map2y = (int) yy;
        xx = xx - map2x;
        yy = yy - map2y;
        yy = yy * 8;
        xx = xx * 8;
        int map3x = (int) xx;
        int map3y = (int) yy;
        double dx = xx - map3x;
        double dy = yy - map3y;
        
        // Each level-2 index takes one decimal digit (0..7), level-1 x starts at the hundreds and
        // level-1 y at 100000; the example gives 76*100000 + 64*100 + 6*10 + 3 = 7606463.
        int blockID = map2y * 10 + map2x + map1x * 100 + 100000 * map1y;

        // The centre block is queued ahead of its neighbours, so it is fetched sooner.
        if (mMapBlockCache.get(blockID) == null) {
            mLocCoordinateMsg.addQueryBlock(blockID);
        }
        
        // Queues the 3 by 3 ring of level-2 cells around the position. An index leaving 0..7 wraps
        // by 8 into the neighbouring level-1 cell, whose index is one more below (level 1 counts
        // down) and one less above.
        for(int i = -1; i <= 1; ++i) {
            long map1xTmp = map1x, map2xTmp = map2x + i;
            if(map2xTmp < 0) {
                map1xTmp += 1;
                map2xTmp += 8; 
            }
            if(map2xTmp > 7) {
                map1xTmp -= 1;
                map2xTmp -= 8; 
            }
            for(int j = -1; j <= 1; ++j) {
                long map1yTmp = map1y, map2yTmp = map2y + j;
                if(map2yTmp < 0) {
                    map1yTmp += 1;
                    map2yTmp += 8; 
                }
                if(map2yTmp > 7) {
                    map1yTmp -= 1;
                    map2yTmp -= 8; 
                }
                int blockIDTmp = (int)(map2yTmp * 10 + map2xTmp + map1xTmp * 100 + 100000 * map1yTmp);
                // The centre is skipped here because it was handled above.
                if (mMapBlockCache.get(blockIDTmp) == null && blockIDTmp != blockID) {
                    mLocCoordinateMsg.addQueryBlock(blockIDTmp);
                }
            }
        }
        // A new round starts only when none is running and something is queued; a running round
        // picks up the new ids through procMsg.
        if(!mLocCoordinateMsg.mbIsRuning && mLocCoordinateMsg.getFirstBlockId() != 0) {
       	 mLocCoordinateMsg.mbIsRuning = true;
            mLocCoordinateMsg.mCurBlockId = mLocCoordinateMsg.getFirstBlockId();
            CNMKAPImgr.getMgr().getThreadMgr().sendMsg(mLocCoordinateMsg);
       }
    }
    /**
     * Same grid arithmetic as locBlock, returning only the block id.
     */
    private long getBolckID(double x, double y) {
        y = 3 * y / 2;
        double xx = 180 - x;
        double yy = 135 - y;
        long  map1x = (long) Math.ceil(xx);
        long  map1y = (long) Math.ceil(yy);
        xx = x -  (180 - map1x);
        yy = y -  (135 - map1y);
        yy = yy * 8;
        xx = xx * 8;
        long  map2x = (long) xx;
        long  map2y = (long) yy;
        xx = xx - map2x;
        yy = yy - map2y;
        yy = yy * 8;
        xx = xx * 8;
        long map3x = (long) xx;
        long map3y = (long) yy;
        return map2y * 10 + map2x + map1x * 100 + 100000 * map1y;
    }
    
    /**
     * Level-3 cell within a block plus the fractional position inside that cell, each in [0, 1).
     */
    private class TransBlockIndex{
        int blockId;
        double dx;
        double dy;
        int transBlockX;
        int transBlockY;
    }
    
    /**
     * Continues the split one level further: in the locBlock example the remainders 0.2 and 0.8,
     * times 8, give column 1 with dx 0.6 and row 6 with dy 0.4.
     */
    private TransBlockIndex getBlockIndex(double x, double y) {
        TransBlockIndex tbindex = new TransBlockIndex();
        y = 3 * y / 2;
        double xx = 180 - x;
        double yy = 135 - y;
        long  map1x = (long) Math.ceil(xx);
        long  map1y = (long) Math.ceil(yy);
        xx = x -  (180 - map1x);
        yy = y -  (135 - map1y);
        yy = yy * 8;
        xx = xx * 8;
        long  map2x = (long) xx;
        long  map2y = (long) yy;
        xx = xx - map2x;
        yy = yy - map2y;
        yy = yy * 8;
        xx = xx * 8;
        long map3x = (long) xx;
        long map3y = (long) yy;
        tbindex.transBlockX = (int) map3x;
        tbindex.transBlockY = (int) map3y;
        tbindex.dx = xx - map3x;
        tbindex.dy = yy - map3y;
        tbindex.blockId = (int)(map2y * 10 + map2x + map1x * 100 + 100000 * map1y);
        return tbindex;
    }
}
