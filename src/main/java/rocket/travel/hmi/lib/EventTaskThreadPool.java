/*
 * Lazily creates one shared pool of between 1 and 3 threads. The constructor is private, so
 * callers can reach the pool only through getInstance.
 */
package rocket.travel.hmi.lib;

import com.vallavia.engine.ThreadPool;

public class EventTaskThreadPool  extends ThreadPool{
	/**
	 * The field is volatile so that the unsynchronized first check in getInstance sees a fully
	 * constructed pool.
	 */
	protected static volatile ThreadPool threadPool = null;
	protected String threadName = "NoteSaveThread";
	public static final int MIN_SIZE = 1; // 线程池的最小容量
	public static final int MAX_SIZE = 3; // 线程池的最大容量
	
	private EventTaskThreadPool(int minSize, int maxSize) {
		super(minSize, maxSize);
	}

	/**
	 * 单例模式 返回线程池对象
	 * 
	 * @return
	 */
	public static ThreadPool getInstance() {
		if (threadPool == null) {
			synchronized (EventTaskThreadPool.class) {
				if (threadPool == null) {
					threadPool = new EventTaskThreadPool(MIN_SIZE, MAX_SIZE);
				}
			}
		}
		return threadPool;
	}
}
