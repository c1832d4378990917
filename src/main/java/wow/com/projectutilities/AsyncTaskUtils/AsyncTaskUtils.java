/*
 * Builds a new executor on every call, with 60 core threads, at most 80 threads, a 10-second idle
 * keep-alive and a queue that holds at most 80 waiting tasks.
 */
package wow.com.projectutilities.AsyncTaskUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskUtils {

    private static int mCorePoolSize =  60;
    private static int mKeepAliveTime = 10;
    private static int mMaximumPoolSize =  80;

    public static ThreadPoolExecutor getThreadPoolExecuter() {

        // Once 80 threads are busy and 80 tasks are queued, the default handler rejects any
        // further task.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(mMaximumPoolSize);
        ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(
                mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.SECONDS, queue);
        return mThreadPoolExecutor;
    }


}
