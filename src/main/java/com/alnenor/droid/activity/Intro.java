/*
 * Shows a full-screen splash image, then opens a target screen and finishes. The target is either
 * a NodesList.Launcher, or a PageInfo.ScreenStartup plus a state, both carried as extras. The move
 * happens after DURATION through the handler, or earlier on a tap. The mDone flag lets only the
 * first of the two open the target, and onDestroy removes the pending callback.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;

/** Full-screen splash shown once before the screen it leads to. */
public class Intro extends Activity {
    static final String EXTRA_LAUNCHER = "com.alnenor.droid.data.EXTRA_LAUNCHER";
    static final String EXTRA_SCREEN_STARTUP = "com.alnenor.droid.data.EXTRA_SCREEN_STARTUP";
    static final String EXTRA_STATE_TYPE = "com.alnenor.droid.data.EXTRA_STATE_TYPE";
    /**
     * Milliseconds the splash stays up: 2000, i.e. two seconds.
     */
    private static final int DURATION = 2000;

    private final Handler mHandler = new Handler();
    private final Runnable mGoOn = new Runnable() {
        @Override
        public void run() {
            goOn();
        }
    };
    /**
     * Set by the first goOn, so the timer and a tap cannot both open the target.
     */
    private boolean mDone;

    public static void show(Context context, NodesList.Launcher launcher) {
        context.startActivity(new Intent(context, Intro.class).putExtra(EXTRA_LAUNCHER, launcher));
    }

    public static void show(Context context, PageInfo.ScreenStartup ss, DB.StateType state) {
        context.startActivity(new Intent(context, Intro.class).putExtra(EXTRA_SCREEN_STARTUP, ss)
                .putExtra(EXTRA_STATE_TYPE, state));
    }

    /** Shows the named splash; after its delay, or on a tap, opens the target and closes. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NodesList.Launcher launcher = (NodesList.Launcher) getIntent().getSerializableExtra(EXTRA_LAUNCHER);
        PageInfo.ScreenStartup ss = (PageInfo.ScreenStartup) getIntent().getSerializableExtra(EXTRA_SCREEN_STARTUP);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The launcher's splash is used when a launcher was passed. Otherwise a ScreenStartup
        // extra must be present, since ss.splash is read without a check.
        image.setImageResource(Page.imageFor(this, launcher != null ? launcher.splash : ss.splash));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        setContentView(image);
        mHandler.postDelayed(mGoOn, DURATION);
    }

    private void goOn() {
        if (mDone) {
            return;
        }
        mDone = true;
        // The extras are read again here rather than kept from onCreate; a launcher present
        // selects the launcher path.
        NodesList.Launcher launcher = (NodesList.Launcher) getIntent().getSerializableExtra(EXTRA_LAUNCHER);
        if (launcher != null) {
            launcher.clearSplash();
            launcher.launch(this);
        } else {
            PageInfo.startScreen(this, (DB.StateType) getIntent().getSerializableExtra(EXTRA_STATE_TYPE),
                    (PageInfo.ScreenStartup) getIntent().getSerializableExtra(EXTRA_SCREEN_STARTUP));
        }
        // The splash finishes right after starting the target, so Back from the target does not
        // return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops a splash that closed early, for example by Back,
        // from opening the target two seconds later.
        mHandler.removeCallbacks(mGoOn);
    }
}
