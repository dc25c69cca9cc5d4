/*
 * Collects analytics calls and writes each one as a log line through L.p, so nothing leaves the
 * device. setContext, which startSession also calls, records the simple class name of a screen in
 * mScreen. Each Event reads that name when it is fired, so an event fired before any setContext
 * logs null. Events are built with newEvent, given parameters by chained setParam calls, then
 * fired.
 */
package com.alnenor.droid.api;

import android.content.Context;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Analytics wrapper. The analytics service can't be had here, so sessions and events, with their
 * parameters, go to the log through L.p.
 */
public enum Flurry {
    INSTANCE;

    public enum FlurryEvent {
        barz_ui_transition, barz_application_became_active, barz_passport_cardredeemed, barz_twitter_follow,
        barz_facebook_like, barz_coupon_redemption, barz_download_begun, barz_download_finished
    }

    public class Event {
        private final FlurryEvent mEvent;
        /**
         * A LinkedHashMap keeps the parameters in the order they were set. Setting a key again
         * replaces its value.
         */
        private final Map<String, String> mParams = J.newLinkedHashMap();

        private Event(FlurryEvent event) {
            mEvent = event;
        }

        public Event setParam(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public void fire() {
            // mScreen is read now, not when the event was created, so it names the last screen
            // that set the context.
            L.p("Flurry event %s in %s: %s", mEvent, mScreen, mParams);
        }
    }

    /** Name of the screen that last set the context; events are logged with it. */
    private String mScreen;

    public Event newEvent(FlurryEvent event) {
        return new Event(event);
    }

    public void fireEvent(FlurryEvent event) {
        newEvent(event).fire();
    }

    public void setContext(Context context) {
        mScreen = context.getClass().getSimpleName();
    }

    public void startSession(Context context) {
        setContext(context);
        L.p("Flurry session start: %s", mScreen);
    }

    /**
     * mScreen is left as it was.
     */
    public void endSession(Context context) {
        L.p("Flurry session end: %s", context.getClass().getSimpleName());
    }

    public static String getObjectUrl(BarzDrupalNode node) {
        return PageInfo.linkFromPlace(node);
    }

    public static String getISO8601Date(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // literal Z works with the UTC zone: 0 gives 1970-01-01T00:00:00Z, and milliseconds are
        // dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
