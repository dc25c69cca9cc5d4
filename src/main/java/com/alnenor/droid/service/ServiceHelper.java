package com.alnenor.droid.service;

import android.content.Context;
import android.content.Intent;

/** Runs TriggerService while at least one screen that asked for it is visible. */
public enum ServiceHelper {
    INSTANCE;

    /**
     * Number of startTriggering calls not yet matched by stopTriggering.
     */
    private int mUsers;

    public void startTriggering(Context context) {
        mUsers++;
        context.startService(new Intent(context, TriggerService.class));
    }

    public void stopTriggering(Context context) {
        // The count never goes below zero, and the service stops only when it drops from 1 to 0,
        // so two starts need two stops.
        if (mUsers > 0 && --mUsers == 0) {
            context.stopService(new Intent(context, TriggerService.class));
        }
    }

    public void forceStopTriggering(Context context) {
        mUsers = 0;
        context.stopService(new Intent(context, TriggerService.class));
    }
}
