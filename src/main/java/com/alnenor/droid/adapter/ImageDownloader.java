/*
 * Runs BitmapManager.load for each requested URL on a two-thread pool. mPending keeps a URL from
 * being queued twice while it is waiting or in flight. mPaused and mDestroyed are volatile because
 * the worker threads read them while the UI thread sets them. Queued tasks still run while paused,
 * but they skip the load.
 */
package com.alnenor.droid.adapter;

import android.os.Handler;

import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.Messages;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps through BitmapManager on its own threads and sends Messages.MSG_BITMAP to the
 * handler for each one that arrives. Paused, it drops its queued work (callers ask again on
 * resume).
 */
public class ImageDownloader {

    private final Handler mHandler;
    private final ThreadPoolExecutor mExecutor;
    private final Set<String> mPending = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean mPaused;
    private volatile boolean mDestroyed;

    public ImageDownloader(Handler handler, final String name) {
        mHandler = handler;
        // Core and maximum size are both 2 with an unbounded queue. Because allowCoreThreadTimeOut
        // is set, even the core threads exit after 10 s idle.
        mExecutor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                r -> new Thread(r, name));
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void download(final String url) {
        // add returns false for a URL already pending, so repeated binds of one row start one
        // fetch.
        if (mDestroyed || !mPending.add(url)) {
            return;
        }
        mExecutor.execute(() -> {
            try {
                // mDestroyed is checked again after the blocking load, so no message goes out once
                // onDestroy has begun. A failed load (null) sends nothing.
                if (!mPaused && !mDestroyed && BitmapManager.INSTANCE.load(url) != null && !mDestroyed) {
                    mHandler.sendEmptyMessage(Messages.MSG_BITMAP);
                }
            } finally {
                // The URL is removed even when the load is skipped or throws, so it can be
                // requested again later.
                mPending.remove(url);
            }
        });
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public void onDestroy() {
        mDestroyed = true;
        // shutdownNow interrupts running tasks and drops queued ones. mDestroyed is set first, so
        // any later download call returns at once.
        mExecutor.shutdownNow();
    }
}
