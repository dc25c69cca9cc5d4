package com.alnenor.droid.passport.data;

import android.preference.PreferenceManager;

import com.alnenor.droid.app.BarzApp;

/** Passport preferences. */
public enum PassportSettings {
    INSTANCE;

    public boolean hasRegistered() {
        return PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE).getBoolean("passport_registered", false);
    }
}
