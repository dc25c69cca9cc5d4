package com.alnenor.droid.rest;

import android.content.Context;
import android.os.Handler;

import com.alnenor.droid.data.HandlerResult;

public interface RestInterfaces {

    /** A screen that background work reports to through its Handler. */
    interface SQLCursorHandler {
        Handler getHandler();

        Context getContext();

        boolean canAcceptHandlerResult();

        HandlerResult buildHandlerResult(Object result);
    }
}
