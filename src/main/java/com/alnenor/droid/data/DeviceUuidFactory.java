package com.alnenor.droid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class DeviceUuidFactory {
    private static final String KEY = "device_uuid";

    private DeviceUuidFactory() {
    }

    /** A random id made on first use and kept in the preferences, so it stays the same on this device. */
    public static synchronized String getDeviceUUIDFromContext(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
