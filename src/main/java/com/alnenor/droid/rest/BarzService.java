package com.alnenor.droid.rest;

import android.os.Handler;
import android.os.Looper;

import com.alnenor.droid.data.BarzData;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs data jobs one at a time off the main thread and tells every registered listener, on the
 * main thread, when each has ended.
 */
public final class BarzService {

    public interface BarzServiceListener {
        void onJobDone(int whatJob, Object result);

        void onData(BarzData data);
    }

    private static final CopyOnWriteArrayList<BarzServiceListener> sListeners =
            new CopyOnWriteArrayList<BarzServiceListener>();
    private static final ThreadPoolExecutor sJobs =
            new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    static {
        sJobs.allowCoreThreadTimeOut(true);
    }

    private BarzService() {
    }

    public static void regListener(BarzServiceListener listener) {
        sListeners.addIfAbsent(listener);
    }

    public static void remListener(BarzServiceListener listener) {
        sListeners.remove(listener);
    }

    /** Queues the job; its result (null if it threw) goes to onJobDone(what, result). */
    public static void run(final int what, final Callable<?> job) {
        sJobs.execute(() -> {
            Object result = null;
            try {
                result = job.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Object res = result;
            sMain.post(() -> {
                for (BarzServiceListener listener : sListeners) {
                    listener.onJobDone(what, res);
                }
            });
        });
    }
}
