package com.alnenor.droid.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A main-thread Handler that hands each message on as (what, HandlerResult). */
public abstract class StaticHandler extends Handler {

    public StaticHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        onResult(msg.what, (HandlerResult) msg.obj);
    }

    public abstract void onResult(int what, HandlerResult result);
}
