package com.alnenor.droid.appwidesearch;

import android.app.Activity;
import android.content.Context;

import com.alnenor.droid.data.DB;

/** App-wide search over the stored nodes. */
public class BarzSearchActivity extends Activity {

    public static void show(Context context, long id, DB.StateType state, String a, String b, String page, String c, String fromLink) {
        throw new UnsupportedOperationException("not yet");
    }
}
