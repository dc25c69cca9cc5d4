package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Image page whose taps are routed through the tap map of the asset "Page <name>.txt". */
public class Page extends Activity {
    static final String EXTRA_PAGE_NAME = "com.alnenor.droid.data.EXTRA_PAGE_NAME";
    static final String EXTRA_SPLASH = "com.alnenor.droid.data.EXTRA_SPLASH";
    static final String EXTRA_NOT_STARTING_ACTIVITY = "com.alnenor.droid.data.EXTRA_NOT_STARTING_ACTIVITY";
    static final String EXTRA_BANNER_KEY = "com.alnenor.droid.data.EXTRA_BANNER_KEY";
    static final String EXTRA_INTERSTITIAL_KEY = "com.alnenor.droid.data.EXTRA_INTERSTITIAL_KEY";

    public static void start(Context context, String pageName, String splash, boolean notStartingActivity,
            String bannerKey, String interstitialKey, boolean showNavigationDrawer) {
        context.startActivity(new Intent(context, Page.class).putExtra(EXTRA_PAGE_NAME, pageName)
                .putExtra(EXTRA_SPLASH, splash).putExtra(EXTRA_NOT_STARTING_ACTIVITY, notStartingActivity)
                .putExtra(EXTRA_BANNER_KEY, bannerKey).putExtra(EXTRA_INTERSTITIAL_KEY, interstitialKey)
                .putExtra(More.EXTRA_SHOW_NAVIGATION_DRAWER, showNavigationDrawer));
    }

    public static void showWelcomeDialog(Activity activity) {
        throw new UnsupportedOperationException("not yet");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not yet");
    }
}
