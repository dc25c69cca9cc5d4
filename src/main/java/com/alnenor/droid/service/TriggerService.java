package com.alnenor.droid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.alnenor.droid.data.Interfaces.BarzPlace;
import com.alnenor.droid.util.J;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Location triggering: the user's location and the places whose trigger radius holds it. */
public class TriggerService extends Service {
    public static Location mLastKnownLocation;
    public static int triggeredLocations;
    /** Triggered places waiting to be shown on the triggering map. */
    public static final Set<BarzPlace> mDisplaying = new LinkedHashSet<BarzPlace>();
    private static final List<GpsEventListener> sListeners = J.newArrayList();

    public static Location getLastKnownLocation() {
        return mLastKnownLocation;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void registerGpsEventListener(Context context, GpsEventListener listener) {
        sListeners.add(listener);
    }

    public static void unregisterGpsEventListener(GpsEventListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
