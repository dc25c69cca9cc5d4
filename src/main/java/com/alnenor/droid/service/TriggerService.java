/*
 * Android service that follows the device location and reports nearby and triggered places. Each
 * fix is stored in mLastKnownLocation. The database's triggerable nodes for that fix are sorted by
 * type into a Nearby, and the subset whose radius holds the fix replaces mDisplaying. A GpsEvent
 * then goes to every registered GpsEventListener. Provider on/off changes send the last location
 * with no nearby items, so listeners can refresh the GPS flag. The static helpers triggeredAt and
 * requestUpdates are also used by other listeners.
 */
package com.alnenor.droid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.GpsEvent;
import com.alnenor.droid.data.Interfaces.BarzPlace;
import com.alnenor.droid.data.Nearby;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Location triggering: the user's location and the places whose trigger radius holds it. */
public class TriggerService extends Service implements LocationListener {
    /**
     * Static, so it can be read without the service; it is null until the first fix.
     */
    public static Location mLastKnownLocation;
    public static int triggeredLocations;
    /** Triggered places waiting to be shown on the triggering map. */
    public static final Set<BarzPlace> mDisplaying = new LinkedHashSet<BarzPlace>();
    /**
     * A plain list called in registration order; a listener added twice is called twice.
     */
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

    /** The nodes whose trigger radius holds the location. */
    public static List<BarzDrupalNode> triggeredAt(List<BarzDrupalNode> nodes, Location location) {
        List<BarzDrupalNode> triggered = J.newArrayList();
        for (BarzDrupalNode node : nodes) {
            // hasLocation is checked first, so triggersAt only sees nodes that have a location.
            if (node.hasLocation() && node.triggersAt(location)) {
                triggered.add(node);
            }
        }
        return triggered;
    }

    /** Asks each enabled provider for updates (5 s / 10 m) and applies its last fix. */
    public static void requestUpdates(Context context, LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is asked first, then network. When both have a cached fix, the network one is
        // applied last, so it is the location held until the next update.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 5000, 10, listener);
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    listener.onLocationChanged(last);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestUpdates(this, this);
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastKnownLocation = location;
        Nearby nearby = new Nearby();
        // Candidates come from the database for this fix. Only LOCATION, EVENT and DEAL nodes go
        // into Nearby, while triggering is tested on all of them.
        List<BarzDrupalNode> near = BestOfDB.INSTANCE.getTriggerables(location);
        for (BarzDrupalNode node : near) {
            switch (node.getType()) {
            case LOCATION:
                nearby.locations.add(node);
                break;
            case EVENT:
                nearby.events.add(node);
                break;
            case DEAL:
                nearby.deals.add(node);
                break;
            default:
                break;
            }
        }
        List<BarzDrupalNode> triggered = triggeredAt(near, location);
        triggeredLocations = triggered.size();
        // Cleared first so places no longer triggered leave the map's set; the LinkedHashSet keeps
        // triggeredAt's order and drops duplicates.
        mDisplaying.clear();
        mDisplaying.addAll(triggered);
        L.p("TriggerService: %d nearby, %d triggered", near.size(), triggeredLocations);
        send(location, nearby);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // The location is null here if no fix has arrived yet, and nearbyItems is null in these
        // events.
        send(mLastKnownLocation, null);
    }

    @Override
    public void onProviderDisabled(String provider) {
        send(mLastKnownLocation, null);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void send(Location location, Nearby nearby) {
        GpsEvent event = new GpsEvent();
        event.type = GpsEvent.Type.NearbyItems;
        event.location = location;
        // Reflects only the GPS provider, even when fixes come from the network.
        event.gpsEnabled = isGpsEnabled(this);
        event.nearbyItems = nearby;
        for (GpsEventListener listener : sListeners) {
            listener.onGpsEvent(event);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service runs through startService, as ServiceHelper does.
        return null;
    }
}
