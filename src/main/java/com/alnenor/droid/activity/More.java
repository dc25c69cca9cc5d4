package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Information screen behind barz://information. */
public class More extends Activity {
    static final String EXTRA_SHOW_NAVIGATION_DRAWER = "com.alnenor.droid.data.EXTRA_SHOW_NAVIGATION_DRAWER";

    public static void start(Context context, boolean showNavigationDrawer) {
        context.startActivity(new Intent(context, More.class).putExtra(EXTRA_SHOW_NAVIGATION_DRAWER, showNavigationDrawer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not yet");
    }
}
