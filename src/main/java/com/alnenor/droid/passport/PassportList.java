package com.alnenor.droid.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The passport: loyalty cards with their stamps, and the earned cards. */
public class PassportList extends Activity {

    public static void show(Context context, String adKey, String interstitialKey, boolean showNavigationDrawer) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void show(Activity context, Intent launchIntent) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void show(Context context, boolean showNavigationDrawer) {
        throw new UnsupportedOperationException("not yet");
    }
}
