/*
 * Runs ICNMKThreadMsg jobs on a fixed pool of Android HandlerThread workers, with one extra
 * manager thread that hands out queued jobs. sendMsg puts a job on the manager's list and posts an
 * empty message. The manager thread then drains the list, giving each job to an idle worker and
 * posting to that worker, which calls run and marks itself idle again. Each worker's busy flag is
 * the state shared with the manager, and init must be called before sendMsg or removeMsg.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class CNMKThreadMgr {
	/**
	 * Pool size is 8 times metricsMultiple, truncated to an int: a multiple of 1.5 gives 12
	 * workers.
	 */
	private static int THREAD_MAX_COUNT = (int)(8 * CNMKAPImgr.metricsMultiple);

	private HandlerThread mMsgThreads[] = null;
	private MsgThreadHandler mMsgThreadHandlers[] = null;
	
	private HandlerThread mMsgMgrThread = null;
	private MsgMgrThreadHandler mMsgMgrThreadHandler = null;
	
	@SuppressWarnings("unused")
	private class MsgThreadHandler extends Handler{
		private ICNMKThreadMsg mThreadMsg = null;
		private boolean mActived = false;
		public MsgThreadHandler(){
			mActived = false;
		}
		public MsgThreadHandler(Looper looper){
			super(looper);
		}
		public synchronized boolean isActived(){
			return mActived;
		}
		public synchronized void enableActived(){
			mActived = true;
		}
		public synchronized void diableActived(){
			mActived = false;
		}
		public synchronized void setThreadMsg(ICNMKThreadMsg msg){
			mThreadMsg = msg;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mThreadMsg != null){
				mThreadMsg.run();
			}
			mThreadMsg = null;
			
			// The flag is cleared only after run returns, which is what frees this worker for the
			// manager.
			diableActived();
		}
	}
	
	@SuppressWarnings({ "unused", "rawtypes" })
	private class MsgMgrThreadHandler extends Handler {
		private ArrayList<ICNMKThreadMsg> mMsgList;
		public MsgMgrThreadHandler(){
			mMsgList = new ArrayList<ICNMKThreadMsg>();
		}
		public MsgMgrThreadHandler(Looper looper){
			super(looper);
			mMsgList = new ArrayList<ICNMKThreadMsg>();
		}
		// Takes the last pushed job, so the newest queued job is handed out first.
		public synchronized ICNMKThreadMsg popMsg(){
			ICNMKThreadMsg msg = null;
			int index = mMsgList.size() - 1;
			if(index < 0)
				return null;
			msg = mMsgList.get(index);
			mMsgList.remove(index);
			return msg;
		}
		public synchronized void pushMsg(ICNMKThreadMsg msg){
			mMsgList.add(msg);
		}
		
		// Matches by reference and only while the job is still queued; once a job has gone to a
		// worker this returns false.
		public synchronized boolean removeMsg(ICNMKThreadMsg msg){
			ICNMKThreadMsg mymsg = null;
			for(int i = 0; i < mMsgList.size();++i){
				mymsg = mMsgList.get(i);
				if(mymsg == msg){
					mMsgList.remove(i);
					return true;
				}
			}
			return false;
		}
		
		public synchronized void clearMsg(){
			mMsgList.clear();
		}
		public synchronized int getMsgCount(){
			return mMsgList.size();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int msgcount = 0;
			
			// hand queued messages to idle worker threads until the queue is empty
			while(true){
				msgcount = getMsgCount();
				
				if(msgcount == 0)
					break;
				
				int idx = -1;
				ICNMKThreadMsg thread_msg = null;
		
				idx = findIdleThread();
				// With every worker busy, the loop polls again at once, holding the manager thread
				// until some worker clears its flag.
				if(idx == -1)
					continue;
				
				thread_msg = popMsg();
				if(thread_msg == null)
					break;
				
				MsgThreadHandler msgHandler =  mMsgThreadHandlers[idx];
				// The worker is marked busy before its message is sent, so the next findIdleThread
				// call cannot pick it again.
				msgHandler.enableActived();
				msgHandler.setThreadMsg(thread_msg);
				
				Message threadmsg = msgHandler.obtainMessage();
				threadmsg.sendToTarget();
			}
		}
	}
	
	CNMKThreadMgr(){
		mMsgThreads = new HandlerThread[THREAD_MAX_COUNT];
		mMsgThreadHandlers = new MsgThreadHandler[THREAD_MAX_COUNT];
	}
	
	public int init(){
		for(int i = 0;i < THREAD_MAX_COUNT;++i){
			mMsgThreads[i] = new HandlerThread("vallavia_msgthread" + i);
			mMsgThreads[i].start();
			// getLooper waits until the started thread has its looper ready, so the handler can be
			// bound right away.
			mMsgThreadHandlers[i] = new MsgThreadHandler(mMsgThreads[i].getLooper());
		}
		
		mMsgMgrThread = new HandlerThread("vallavia_msgmgrthread");
		mMsgMgrThread.start();
		
		mMsgMgrThreadHandler = new MsgMgrThreadHandler(mMsgMgrThread.getLooper());
		
		return 0;
	}
	
	public int destory(){
		try{
			for(int i = 0;i < THREAD_MAX_COUNT;++i){
				// quit discards messages still waiting in each worker's looper.
				mMsgThreads[i].quit();
				mMsgThreads[i] = null;
			}
			mMsgMgrThread.quit();
			mMsgMgrThread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public int start(){
		return 0;
	}
	
	public int stop(){
		return 0;
	}
	
	public boolean removeMsg(ICNMKThreadMsg msg){
		return mMsgMgrThreadHandler.removeMsg(msg);
	}
	
	public void sendMsg(ICNMKThreadMsg msg){
		mMsgMgrThreadHandler.pushMsg(msg);
		Message threadmsg = mMsgMgrThreadHandler.obtainMessage();
		threadmsg.sendToTarget();
	}
	
	protected int findIdleThread(){
		int ret = 0;
		// Returns the lowest index whose worker is idle, or -1 when all are busy.
		for(ret = 0;ret < THREAD_MAX_COUNT;++ret){
			if(mMsgThreadHandlers[ret].isActived() == false)
				break;
		}
		
		if(ret == THREAD_MAX_COUNT)
			ret = -1;
		
		return ret;
	}
}
