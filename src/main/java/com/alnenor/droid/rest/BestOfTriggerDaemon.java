package com.alnenor.droid.rest;

import android.content.Context;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.HandlerMessenger;

import java.util.List;

/**
 * Watches the location and finds the nominees whose trigger radius holds the user; reports
 * them through the messenger as message 8004.
 */
public class BestOfTriggerDaemon {
    public static int triggeredCount;

    public interface Triggerer {
        boolean isTriggering(BarzDrupalNode node);
    }

    private final HandlerMessenger mMessenger;
    private final Context mContext;

    public BestOfTriggerDaemon(HandlerMessenger messenger, Context context) {
        mMessenger = messenger;
        mContext = context;
    }

    public void start() {
        throw new UnsupportedOperationException("not yet");
    }

    public void destroy() {
        throw new UnsupportedOperationException("not yet");
    }

    public void startLocationUpdates() {
        throw new UnsupportedOperationException("not yet");
    }

    public void stopLocationUpdates() {
        throw new UnsupportedOperationException("not yet");
    }

    public List<BarzDrupalNode> getTriggered() {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean isTriggering(BarzDrupalNode node) {
        throw new UnsupportedOperationException("not yet");
    }
}
