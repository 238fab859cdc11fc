/*
 * Runs queued ICNMKThreadMsg jobs on one background HandlerThread. sendMsg pushes a job and posts
 * an empty Message; handleMessage then pops and runs jobs until the list is empty, newest first.
 * init() must be called before the other methods because it creates the thread and the handler,
 * and destory() quits the thread. The list methods are synchronized because jobs may be added or
 * removed from other threads while the worker pops them.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.util.ArrayList;

/**
 * @description 在线数据下载线程管理类
 * 			用于管理地图下载线程的开启、创建、销毁、消息队列。
 * 			消息队列有两种消息实体：地图下载消息、状态背景消息；
 */
class CNMKDtmThreadMgr {	
	/**
	 * @description 消息队列库，继承 Handler
	 */
	private class MsgMgrThreadHandler extends Handler {
		/**
		 * Pending jobs; the last element is the next to run.
		 */
		private ArrayList<ICNMKThreadMsg> mMsgList	= new ArrayList<ICNMKThreadMsg>();
		
		public MsgMgrThreadHandler(){}
		public MsgMgrThreadHandler(Looper looper){
			super(looper);
		}
		
		//弹出消息
		public synchronized ICNMKThreadMsg popMsg() {
			// Taking from the end makes the newest job run first; an empty list returns null.
			int index = mMsgList.size() - 1;
			ICNMKThreadMsg msg = null;
			if (index < 0) {
				msg = null;
			} else {
				msg = mMsgList.get(index);
				mMsgList.remove(index);
			}
			return msg;
		}
		
		//添加消息
		public synchronized void pushMsg(final ICNMKThreadMsg msg) {
			mMsgList.add(msg);
		}
		
		//删除消息
		public synchronized boolean removeMsg(final ICNMKThreadMsg msg) {
			boolean removed = false;
			for (int i = 0; i < mMsgList.size(); i++) {
				ICNMKThreadMsg mymsg = mMsgList.get(i);
				// Matches by identity and removes only the first occurrence of that object.
				if (mymsg == msg) {
					removed = true;
					mMsgList.remove(i);
					break;
				}
			}
			return removed;
		}
		
		//跳过状态背景消息，处理第一条其他消息：不在列表中的地图下载消息或其他类型消息被删除
		public synchronized void removeAllMsgExceptMyDtmMapMsg(final ArrayList<CNMKMapCoreEngine.TileMapID> listIDs) {
			// Scans from the front, skipping MyDtmMapMsg entries, and acts only on the first other
			// entry. A MyDtmTileMsg whose tile id is missing from listIDs, or any tile when
			// listIDs is null, has its download flag cleared and is removed; a listed tile is
			// kept; any other type is removed. Example: [Map, listed Tile, X] removes nothing.
			int i=0;
			while (i<mMsgList.size()) {
				ICNMKThreadMsg mymsg = mMsgList.get(i);
				if (mymsg instanceof CNMKMapMgr.MyDtmMapMsg) {
					i++;
				}
				else if (mymsg instanceof CNMKMapMgr.MyDtmTileMsg) {
					CNMKMapMgr.MyDtmTileMsg msg = (CNMKMapMgr.MyDtmTileMsg)mymsg;
					
					int index=0;
					if(listIDs!=null){
						for(;index<listIDs.size();index++){
							if(msg.mTileMapID.equals(listIDs.get(index))){
								break;
							}
						}
					}
					if (listIDs==null||index==listIDs.size()) {
						msg.mDtmDownloadAction=false;
						mMsgList.remove(i);
					}
					
					break;
				} else {
					mMsgList.remove(i);
					break;
				}					
			}
		}
		
		//清空消息队列 
		public synchronized void clearMsg(){
			mMsgList.clear();
		}
		
		//返回消息队列长度
		public synchronized int getMsgCount(){
			return mMsgList.size();
		}
		
		//依次弹出并执行消息，直到队列为空
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each posted Message drains the whole list, so a later Message may find it empty and
			// do nothing.
			ICNMKThreadMsg thread_msg = popMsg();
			while (thread_msg != null) {
				thread_msg.run();
				thread_msg = popMsg();
			}
		}
	};
	
	private HandlerThread 			mMsgMgrThread						= null;
	private MsgMgrThreadHandler 	mMsgMgrThreadHandler 				= null;

	CNMKMapView						mMapview;

	/**
	 * @description 类的构造方法
	 * @param  cennmkmapview
	 */
	CNMKDtmThreadMgr(CNMKMapView cennmkmapview){
		mMapview = cennmkmapview;
	}
	
	/**
	 * @description 消息队列线程初始化处理
	 */
	public int init() {
		// The thread must be started before getLooper can supply the looper the handler binds to.
		mMsgMgrThread 						= new HandlerThread("vallavia_msgmgrthread");
		mMsgMgrThread.start();
		
		mMsgMgrThreadHandler 				= new MsgMgrThreadHandler(mMsgMgrThread.getLooper());
		return 0;
	}
	
	/**
	 * @description 消息队列线程销毁处理
	 */
	public int destory() {
		try{
			// Quitting stops the looper but leaves queued jobs in the list; exceptions, such as
			// calling this before init, are swallowed.
			mMsgMgrThread.quit();
			mMsgMgrThread				= null;
		}catch(Exception e){
		}
		
		return 0;
	}
	
	/**
	 * @description 消息队列线程开始处理
	 */
	public int start(){
		return 0;
	}
	
	/**
	 * @description 消息队列线程处理中止
	 */
	public int stop(){
		return 0;
	}
	
	/**
	 * @description 删除消息
	 * @param msg
	 */
	public boolean removeMsg(ICNMKThreadMsg msg) {
		return mMsgMgrThreadHandler.removeMsg(msg);
	}
	
	/**
	 * @description 只保留当前状态背景消息
	 * @param listIDs
	 */
	public void removeAllMsgExceptMyDtmMapMsg(final ArrayList<CNMKMapCoreEngine.TileMapID> listIDs) {
		mMsgMgrThreadHandler.removeAllMsgExceptMyDtmMapMsg(listIDs);
	}
	
	/**
	 * @description 添加地图下载消息到消息队列
	 * @param msg
	 */
	public void sendMsg(ICNMKThreadMsg msg){
		//仅在 TRFFIC_MODE 为 "2" 时添加消息到队列
		if(CNMKManager.TRFFIC_MODE.equals("2")){
			// Otherwise the job is dropped and never runs.
			mMsgMgrThreadHandler.pushMsg(msg);
			// The empty Message only wakes the worker thread to drain the list.
			Message threadmsg = mMsgMgrThreadHandler.obtainMessage();
			threadmsg.sendToTarget();
		}
		
	}
}
