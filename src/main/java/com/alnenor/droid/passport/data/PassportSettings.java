/*
 * Keeps whether the user has registered for the passport as a boolean in the app's default
 * SharedPreferences; a missing key reads as not registered.
 */
package com.alnenor.droid.passport.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alnenor.droid.app.BarzApp;

/** Passport preferences. */
public enum PassportSettings {
    INSTANCE;

    private static final String REGISTERED = "passport_registered";

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
    }

    public boolean hasRegistered() {
        return prefs().getBoolean(REGISTERED, false);
    }

    public void setRegistered() {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // hasRegistered already returns true.
        prefs().edit().putBoolean(REGISTERED, true).apply();
    }
}
