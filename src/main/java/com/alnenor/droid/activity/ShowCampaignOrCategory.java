package com.alnenor.droid.activity;

import android.app.Activity;
import android.view.View;

/** A campaign's or a campaign category's screen. */
public class ShowCampaignOrCategory extends Activity {

    public static void hideLoader(View loader) {
        loader.setVisibility(View.GONE);
    }
}
