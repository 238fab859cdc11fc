/*
 * Wraps a ThreadPoolExecutor behind an abstract base. Each constructor calls init, which builds
 * the executor over a 300-slot queue using this class's thread factory and rejection handler.
 * Tasks enter through addTask, where submit wraps them in FutureTask objects; just before one
 * runs, the executor's beforeExecute hook stores it in curOrLastfuture. The remaining methods pass
 * queue inspection, removal, purging and core-size changes straight to the executor.
 */
package com.vallavia.engine;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 *
 */
public abstract class ThreadPool {

    /**

     * 线程池名称

     */

    protected String threadName = "Thread";

    protected ThreadPoolExecutor threadPool = null;

    /**

     * 线程池的工作队列

     */

    protected BlockingQueue<Runnable> workQueue = null;

    protected static ThreadPool userThreadPool = null;

    /**

     * 当前正运行或上一个运行线程

     */

    protected FutureTask<?> curOrLastfuture;

    /* 拒绝执行处理器，队列已满时输出日志 */
    protected RejectedExecutionHandler handler = new RejectedExecutionHandler() {

        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            @SuppressWarnings("unused")
            FutureTask ftRunnable;
            try {
                ftRunnable = (FutureTask) r;
                Log.e("vallavia", " is full");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**

     * 线程工厂

     */

    protected ThreadFactory factory = new ThreadFactory() {

        public Thread newThread(Runnable r) {
            return new Thread(r, threadName);
        }

    };

    /**

     * 获取实例

     */
    protected ThreadPool() {
        // Field initialisers such as handler and factory run before this constructor body, so init
        // can hand them to the executor.
        init(0, 1);

    }

    /**

     * 获取实例

     *
     * @param initSize
     * @param maxSize
     */
    protected ThreadPool(int initSize, int maxSize) {
        init(initSize, maxSize);
    }

    /**

     * 初始化必要的属性

     *
     * @param initSize
     * @param maxSize
     */

    protected void init(int initSize, int maxSize) {
        workQueue = new ArrayBlockingQueue<Runnable>(300);

        // Threads beyond the core count start only once the queue already holds 300 tasks; past
        // that, with maxSize threads busy, new tasks go to handler. maxSize must be positive and
        // not below initSize, or this constructor throws.
        threadPool = new ThreadPoolExecutor(initSize, maxSize, 30,

                TimeUnit.SECONDS, workQueue, factory, handler) {

            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                if (r instanceof FutureTask) {
                    curOrLastfuture = (FutureTask<?>) r;
                }
            }

        };
        // Lets even core threads exit after 30 idle seconds.
        threadPool.allowCoreThreadTimeOut(true);
    }

    protected void beforeExecute(Thread t, Runnable r) {

    }

    public Future<?> addTask(ThreadPoolRunable runnable) {

        // 在未来某个时间执行给定的命令
        Future<?> future = threadPool.submit(runnable);
        return future;
    }

    /**

     * 获取所有任务

     *
     * @return
     */
    public BlockingQueue<Runnable> getAllTask() {
        // 返回任务队列
        BlockingQueue<Runnable> runnables = threadPool.getQueue();
        return runnables;
    }

    /**

     * 移除任务

     *
     * @param runnable
     * @return
     */

    public boolean removeTask(Runnable runnable) {
        // Removes only tasks still waiting in the queue; for tasks added through addTask, that
        // element is the FutureTask that submit returned, not the original runnable.
        return threadPool.remove(runnable);
    }

    /**

     * 清空任务

     */

    public void purge() {
        // 尝试移除所有已取消的 Future 任务
        threadPool.purge();
    }

    public void setCorePoolSize(int size) {
        // 用来设置线程池中核心线程的数量
        threadPool.setCorePoolSize(size);
    }

}
