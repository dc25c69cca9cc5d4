/*
 * Callback that TriggerService calls with each GpsEvent it sends to registered listeners.
 */
package com.alnenor.droid.service;

import com.alnenor.droid.data.GpsEvent;

public interface GpsEventListener {
    void onGpsEvent(GpsEvent event);
}
