// Stand-in for the belvek AsyncNoArgument: onBeforeExecute() here, work() off the main thread, onResult() on it.
package io.belvek.android.os;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncNoArgument<R> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public abstract R work();

    public void onResult(R result) {
    }

    public void onBeforeExecute() {
    }

    public void execute() {
        onBeforeExecute();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                try {
                    result = work();
                } catch (Exception e) {
                    Log.w("AsyncJob", e);
                }
                final R r = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(r);
                    }
                });
            }
        });
    }
}
