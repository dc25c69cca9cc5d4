package com.alnenor.droid.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.alnenor.droid.R;

/**
 * Settings screen behind barz://settings and the common menu: the BarzSettings flags a user may
 * change, stored under the keys BarzSettings reads.
 */
public class Settings extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_settings);
        addPreferencesFromResource(R.xml.settings);
    }
}
