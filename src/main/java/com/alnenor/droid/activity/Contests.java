package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;

import com.alnenor.droid.data.BarzDrupalNode;

/** The contests of one campaign. */
public class Contests extends Activity {

    public static void show(Context context, BarzDrupalNode campaign) {
        throw new UnsupportedOperationException("not yet");
    }
}
