/*
 * Turns location fixes into a list of triggered nodes and pushes it to a messenger. start()
 * subscribes this listener through TriggerService.requestUpdates. On each fix it takes the
 * database's triggerable nodes for that location and keeps those TriggerService.triggeredAt
 * accepts. It stores them for getTriggered and isTriggering and sends them as
 * MSG_GPS_DAEMON_RESULT. destroy() unsubscribes and empties the stored list.
 */
package com.alnenor.droid.rest;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.data.Messages;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.J;

import java.util.List;

/**
 * Watches the location and finds the nominees whose trigger radius holds the user; reports
 * them through the messenger as MSG_GPS_DAEMON_RESULT.
 */
public class BestOfTriggerDaemon implements LocationListener {
    /**
     * Size of the latest result; it is static, so the last fix seen by any instance sets it.
     */
    public static int triggeredCount;

    public interface Triggerer {
        boolean isTriggering(BarzDrupalNode node);
    }

    private final HandlerMessenger mMessenger;
    private final Context mContext;
    /**
     * Empty until the first fix, so isTriggering answers false before then.
     */
    private List<BarzDrupalNode> mTriggered = J.newArrayList();

    public BestOfTriggerDaemon(HandlerMessenger messenger, Context context) {
        mMessenger = messenger;
        mContext = context;
    }

    public void start() {
        startLocationUpdates();
    }

    public void destroy() {
        stopLocationUpdates();
        // A new list rather than clear(), so a list already returned by getTriggered keeps its
        // nodes.
        mTriggered = J.newArrayList();
    }

    public void startLocationUpdates() {
        // requestUpdates also replays each enabled provider's cached fix, so a result can be sent
        // before start() returns.
        TriggerService.requestUpdates(mContext, this);
    }

    public void stopLocationUpdates() {
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    public List<BarzDrupalNode> getTriggered() {
        return mTriggered;
    }

    public boolean isTriggering(BarzDrupalNode node) {
        return mTriggered.contains(node);
    }

    @Override
    public void onLocationChanged(Location location) {
        mTriggered = TriggerService.triggeredAt(BestOfDB.INSTANCE.getTriggerables(location), location);
        triggeredCount = mTriggered.size();
        mMessenger.sendResult(mTriggered, Messages.MSG_GPS_DAEMON_RESULT);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
