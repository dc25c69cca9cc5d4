/*
 * Counts screen resumes and adds up time in use, both in the default shared preferences. onResume
 * and onPause must be called in pairs, because the single mResumedAt is shared by every screen.
 */
package com.alnenor.droid.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/** Rate-this-app bookkeeping: how often and how long the app's screens have been in use. */
public enum AppRater {
    INSTANCE;

    private long mResumedAt;

    public void onResume(Activity activity) {
        // elapsedRealtime runs on through sleep and ignores wall-clock changes, so the measured
        // span is not affected by clock adjustments.
        mResumedAt = SystemClock.elapsedRealtime();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        sp.edit().putInt("apprater_uses", sp.getInt("apprater_uses", 0) + 1).apply();
    }

    public void onPause(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The span counts from the last onResume of any screen. For example, a resume at 1000 ms
        // and a pause at 61000 ms add 60000 ms to the total.
        long used = sp.getLong("apprater_used_ms", 0) + SystemClock.elapsedRealtime() - mResumedAt;
        sp.edit().putLong("apprater_used_ms", used).apply();
    }
}
