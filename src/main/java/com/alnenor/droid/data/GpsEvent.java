package com.alnenor.droid.data;

import android.location.Location;

/** One location update sent to the GpsEventListeners. */
public class GpsEvent {
    public enum Type { NearbyItems }

    public Type type;
    public Location location;
    public boolean gpsEnabled;
    public Nearby nearbyItems;

    public boolean hasNearbyItems() {
        return nearbyItems != null;
    }
}
