package com.alnenor.droid.util;

import android.util.Log;

import com.ralrodor.sixyardline.BuildConfig;

public final class L {

    /** Gates verbose logging. */
    public static boolean debug = BuildConfig.DEBUG;

    private static final String TAG = "Barz";

    private L() {
    }

    /** Logs a line; formats printf-style only when args are given (messages may hold a bare '%'). */
    public static void p(String msg, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }
}
