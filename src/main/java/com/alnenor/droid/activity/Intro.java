package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;

/** Full-screen splash shown once before the screen it leads to. */
public class Intro extends Activity {
    static final String EXTRA_LAUNCHER = "com.alnenor.droid.data.EXTRA_LAUNCHER";
    static final String EXTRA_SCREEN_STARTUP = "com.alnenor.droid.data.EXTRA_SCREEN_STARTUP";
    static final String EXTRA_STATE_TYPE = "com.alnenor.droid.data.EXTRA_STATE_TYPE";

    public static void show(Context context, NodesList.Launcher launcher) {
        context.startActivity(new Intent(context, Intro.class).putExtra(EXTRA_LAUNCHER, launcher));
    }

    public static void show(Context context, PageInfo.ScreenStartup ss, DB.StateType state) {
        context.startActivity(new Intent(context, Intro.class).putExtra(EXTRA_SCREEN_STARTUP, ss)
                .putExtra(EXTRA_STATE_TYPE, state));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not yet");
    }
}
