/*
 * Runs work on a shared background thread pool and delivers the result on the Android main thread.
 * execute queues bgTask. On a pool thread, bgTask lowers its priority, stores the result of
 * doInBackground in mData, and posts the task to a main-looper Handler. The Handler then calls
 * onPostExecute with that stored value. The pool and the Handler are built once per process, on
 * the first execute.
 */
package org.renbenex.hapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class MHAsyncTask<T> {

    public abstract T doInBackground();
    public abstract void onPostExecute(T taskResult);

    /**
     * Holds the one pool and main-thread Handler; getInstance builds it under a lock, so
     * concurrent first calls still create a single instance.
     */
    private static class MHTaskManager
    {
        private static final Object mutex = new Object();
        private static MHTaskManager singleton = null;

        private static MHTaskManager getInstance() 
        {
            synchronized(mutex) 
            {
                if (singleton == null)
                {
                    singleton = new MHTaskManager();
                }
                return singleton;
            }
        }

        /**
         * Static so bgTask can reach it without the instance; it is assigned when the singleton is
         * built inside execute, before any bgTask can run.
         */
        private static Handler mHandler;
        private static final int KEEP_ALIVE_TIME = 1;
        private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        private final BlockingQueue<Runnable> mBGWorkQueue;
        private ThreadPoolExecutor mBGThreadPool;

        private MHTaskManager() 
        {
            int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
            mBGWorkQueue = new LinkedBlockingStack<Runnable>();
            // Core and maximum size are both the processor count, so the pool stays at that many
            // threads; further tasks wait in mBGWorkQueue.
            mBGThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mBGWorkQueue);

            mHandler = new Handler(Looper.getMainLooper()) 
            {
                //gets called in Main thread
                @SuppressWarnings({"unchecked", "rawtypes"})
				@Override 
                public void handleMessage(Message inputMessage) 
                {
                    MHAsyncTask task = (MHAsyncTask)inputMessage.obj;
                    task.onPostExecute(task.mData);
                }
            };
        }
    }

    private T mData;

    private Runnable bgTask = new Runnable()
    {
        public void run()
        {
            // This sets the priority of the pool thread itself, which keeps it for later tasks
            // too.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mData = doInBackground();

            // The message carries this task, and the Handler reads mData back from it, so
            // onPostExecute receives whatever doInBackground returned, null included.
            Message msg = MHTaskManager.mHandler.obtainMessage(-1, MHAsyncTask.this);
            msg.sendToTarget();
        }
    };

    public void execute()
    {
        MHTaskManager.getInstance().mBGThreadPool.execute(bgTask);
    }
}
