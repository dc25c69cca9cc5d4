/*
 * Runs the launch screen: unless the starting intent asks the app to quit, it makes sure the
 * device has a push registration, schedules a daily data refresh, and after a two-second delay
 * opens either the page selector or the configured main page. The selector is chosen only when the
 * assets root contains PageSelector.json; otherwise the main page link from resources is opened,
 * flagged as the starting activity. An analytics session is opened in onCreate and closed in
 * onStop, and app activation events are sent on resume and pause. The same quit request can also
 * arrive later through onNewIntent.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.alnenor.droid.R;
import com.alnenor.droid.RefreshAlarm;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.service.ServerUtilities;
import com.alnenor.droid.service.ServiceHelper;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.L;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Arrays;

public class Splash extends Activity {
    /**
     * Delay in milliseconds between creating the screen and leaving it for the first page.
     */
    private final int SPLASH_SCREEN_DURATION = 2000;

    /**
     * Registers with push messaging on a worker thread, because the register call blocks on the
     * network.
     */
    private void registerBackground() {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(getApplicationContext());
        final String senderId = getString(R.string.push_sender_id);
        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(final Void... params) {
                try {
                    L.p("Registering with: " + senderId);
                    String regId = gcm.register(senderId);
                    L.p("Got reg id: " + regId);
                    // The id is sent to the app server before it is saved locally; an IOException
                    // from either call skips the save, so handleGCM will try again on the next
                    // launch because the stored id is still empty.
                    ServerUtilities.register(Splash.this, regId);
                    BarzSettings.INSTANCE.setRegistrationId(regId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return null;
            }

        }.execute(null, null, null);
    }

    /**
     * Push registration is skipped when no sender id is configured, and also when an id was
     * already stored, so a successful registration normally happens only once.
     */
    private void handleGCM() {
        final String pusherId = getString(R.string.push_sender_id);
        if (DataUtils.isEmpty(pusherId)) {
            L.p("Push SENDER id empty. Not registernig for push services."
            );
        } else {
            String regId = BarzSettings.INSTANCE.getGcmRegId();
            if (DataUtils.isEmpty(regId)) {
                registerBackground();
            } else {
                L.p("I have GCM ID. " + regId);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A quit request returns before any layout, alarm or delayed navigation is set up, so the
        // app finishes without showing the splash.
        if (handledNewIntent(getIntent())) {
            return;
        }

        handleGCM();
        setContentView(R.layout.activity_splash);

        setupDataRefreshAlarm();

        startMain();

        Flurry.INSTANCE.startSession(this);
        Flurry.INSTANCE.fireEvent(Flurry.FlurryEvent.barz_application_became_active);
    }

    private void setupDataRefreshAlarm() {
        final Intent refreshAlarmIntent = new Intent(this, RefreshAlarm.class);
        // Request code 0 and no flags give the same PendingIntent on every launch, so setRepeating
        // replaces the earlier alarm instead of adding another one.
        PendingIntent alarmPendingIntent = PendingIntent.getService(this, 0, refreshAlarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first run fires right away and then repeats about once a day; ELAPSED_REALTIME does
        // not wake a sleeping device, so a run can be delayed until it wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_DAY, alarmPendingIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        Flurry.INSTANCE.endSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Stops location triggering, clears the static last known location and any dialogs, then
     * finishes this screen.
     */
    private void quitApp() {
        ServiceHelper.INSTANCE.forceStopTriggering(this);
        TriggerService.mLastKnownLocation = null;
        DialogManager.cleanUp();
        finish();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Lets a splash instance that is already running receive a later quit request; the return
        // value is not needed here.
        handledNewIntent(intent);
    }

    private boolean handledNewIntent(final Intent intent) {
        boolean handled = false;
        if (intent != null) {
            // Only the boolean extra set to true counts as a quit request; a missing extra
            // defaults to false.
            final boolean kill = intent.getBooleanExtra("com.alnenor.droid.data.EXTRA_KILL",
                    false);
            if (kill) {
                handled = true;
                quitApp();
            }
        }
        return handled;
    }

    /**
     * Returns false for a null context, and also when listing the assets fails, because result
     * keeps its initial value.
     */
    public static boolean hasSelector(final Context context) {
        if (context == null) {
            return false;
        }

        boolean result = false;
        try {
            AssetManager assets = context.getResources().getAssets();
            result = Arrays.asList(assets.list("")).contains("PageSelector.json");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Back presses are ignored so the user cannot leave during the delay.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogManager.hideDialogs(this);
    }

    /**
     * Opens the configured main page flagged as the starting activity. Returns the link with the
     * flag appended, or "" when the configured link is empty or shorter than its 12-character
     * "barz://page/" prefix.
     */
    private String startMainPage() {
        String link = getString(R.string.main_page);
        // Links of 12 characters or fewer than that are rejected, because the first 12 characters
        // are cut off as the prefix below.
        if (DataUtils.isEmpty(link) || link.length() < 12) {
            return "";
        }

        String base = link.substring(12);
        String channel = null;
        String item = null;

        L.p("Base: " + base);

        // With a base such as "p&q&r", the second part minus its first 11 characters becomes
        // channel and the third part minus its first 17 becomes item; both are only logged.
        if (base.contains("&")) {
            String[] kwargs = base.split("&");
            channel = kwargs[1].substring(11);
            if (kwargs.length > 2) {
                item = kwargs[2].substring(17);
            }
        }

        L.p("Keys: %s | %s", channel, item);

        PageInfo page = new PageInfo(link, null, null);
        if (link.contains("?")) {
            link = link.concat("&isStartingActivity=true");
        } else {
            link = link.concat("?isStartingActivity=true");
        }
        page.setIsStartingActivity(true);
        PageInfo.parseAndStartLink(this, page, link)
        ;
        return link;
    }

    private void startMain() {
        // "to" stays "Home" when the selector opens; otherwise it is the flagged link, or "" if
        // the configured link was rejected, and is reported as the transition's destination.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String to = "Home";

                if (Splash.hasSelector(Splash.this)) {
                    Pages.start(Splash.this);
                } else {
                    to = startMainPage();
                }

                Flurry.INSTANCE.setContext(Splash.this);
                Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_ui_transition)
                        .setParam("path", PageInfo.pathFromData(to, "barz://launch"))
                        .setParam("destination", to)
                .fire();
            }
        };

        // The Handler is created on the main thread, so the runnable runs there after the delay.
        new Handler().postDelayed(r, SPLASH_SCREEN_DURATION);
    }
}
