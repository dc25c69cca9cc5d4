package com.alnenor.droid.activity;

import android.app.Activity;

import com.alnenor.droid.data.BarzDrupalNode;

/** One contest (campaign category) with its nominees. */
public class ShowContest extends Activity {

    public static void show(Activity context, BarzDrupalNode category, BarzDrupalNode campaign) {
        throw new UnsupportedOperationException("not yet");
    }
}
