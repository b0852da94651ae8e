package com.netease.unisdk.gmbridge5.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The bridge's worker pool and its way onto the UI thread; UI tasks run in the order they were
 * posted.
 */
public class TaskExecutor {

    private static ThreadPoolExecutor sExecutor;
    private static Handler sUiHandler;

    /**
     * Creates the pool unless a running one exists; keepAliveSeconds applies to threads beyond
     * the core ones.
     */
    public static synchronized void init(int corePoolSize, int maxPoolSize, int keepAliveSeconds) {
        // A shut-down pool is replaced, so calling init after shutdown makes executeTask work
        // again.
        if (sExecutor == null || sExecutor.isShutdown()) {
            // With an unbounded queue, extra tasks wait rather than starting threads beyond
            // corePoolSize.
            sExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Throws RejectedExecutionException once the pool is shut down.
     */
    public static void executeTask(Runnable task) {
        // init must run first; before it there is no pool.
        sExecutor.execute(task);
    }

    public static void runTaskOnUiThread(Runnable task) {
        // init must run first; before it there is no handler.
        sUiHandler.post(task);
    }

    public static synchronized void shutdown() {
        if (sExecutor != null) {
            // Queued tasks still run; new ones are rejected.
            sExecutor.shutdown();
        }
    }
}
