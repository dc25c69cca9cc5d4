/*
 * Fills a calendar ACTION_INSERT intent with the node's title, start and end times in
 * milliseconds, and address. The calendar app shows its new-event screen, and nothing is saved
 * unless the user saves it there.
 */
package com.alnenor.droid.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.provider.CalendarContract;

import com.alnenor.droid.data.BarzDrupalNode;

/** Adds a node's event (title, times, address) to the device calendar through the calendar's insert intent. */
public class AddToCalendar {
    private final Activity mActivity;
    private final BarzDrupalNode mNode;

    /**
     * The handler is ignored, and this overload just forwards.
     */
    public AddToCalendar(Activity activity, Handler handler, BarzDrupalNode node) {
        this(activity, node);
    }

    public AddToCalendar(Activity activity, BarzDrupalNode node) {
        mActivity = activity;
        mNode = node;
    }

    public void start() {
        mActivity.startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, mNode.getTitle())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mNode.getStartDateTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mNode.getEndDateTime())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, mNode.getAddress()));
    }
}
