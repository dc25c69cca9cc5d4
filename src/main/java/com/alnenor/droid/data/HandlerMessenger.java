/*
 * Ties a caller object to a Handler so background work can post results back; make fixes the
 * caller, and every sendResult wraps it with the result in a HandlerResult.
 */
package com.alnenor.droid.data;

import android.content.Context;
import android.os.Handler;

/** Posts results to a Handler as Message{what, obj = HandlerResult(caller, result)}. */
public class HandlerMessenger {

    public final Context context;
    private final Object mCaller;
    private final Handler mHandler;

    private HandlerMessenger(Context context, Object caller, Handler handler) {
        this.context = context;
        mCaller = caller;
        mHandler = handler;
    }

    public static HandlerMessenger make(Context context, Object caller, Handler handler) {
        return new HandlerMessenger(context, caller, handler);
    }

    public void sendResult(Object result, int what) {
        // Takes a pooled Message and queues it on the handler's Looper, so the result is handled
        // on that thread.
        mHandler.obtainMessage(what, HandlerResult.make(mCaller, result)).sendToTarget();
    }
}
