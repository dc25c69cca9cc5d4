package com.alnenor.droid.passport;

import android.app.Activity;

/** The passport introduction, shown until the user has registered for the passport. */
public class PassportIntro extends Activity {

    public static void show(Activity context) {
        throw new UnsupportedOperationException("not yet");
    }
}
