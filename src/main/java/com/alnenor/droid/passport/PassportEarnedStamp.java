package com.alnenor.droid.passport;

import android.app.Activity;

/** Shows an earned stamp or a redeemed loyalty card. */
public class PassportEarnedStamp extends Activity {

    public static void show(Activity context, int loyaltyCardNid, int stampCount, boolean redeemed, String message) {
        throw new UnsupportedOperationException("not yet");
    }
}
