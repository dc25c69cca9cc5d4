package com.alnenor.droid.passport;

import android.app.Activity;

import com.alnenor.droid.data.BarzDrupalNode;

/**
 * The passport stamp screen. Started for result (1011), it answers RESULT_OK with the scanned
 * code in the String extra "intentqrdata".
 */
public class PassportView extends Activity {

    public static void showPassport(Activity context, BarzDrupalNode location) {
        throw new UnsupportedOperationException("not yet");
    }
}
