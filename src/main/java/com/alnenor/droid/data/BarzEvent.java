/*
 * Wraps an event node, read from a database row or a parcel, as a timed place through
 * Interfaces.TimedBarzPlace. Because the parcel holds only the node's data, CREATOR reads it with
 * BarzDrupalNode.CREATOR and wraps the result.
 */
package com.alnenor.droid.data;

import android.database.Cursor;
import android.os.Parcel;

/** An event row as a place. */
public class BarzEvent extends BarzNodePlace implements Interfaces.TimedBarzPlace {

    private BarzEvent(BarzDrupalNode node) {
        super(node);
    }

    /** Built from the row the cursor is on. */
    public static BarzEvent fromCursor(Cursor cursor) {
        return new BarzEvent(BarzDrupalNode.fromCursor(cursor));
    }

    public static final Creator<BarzEvent> CREATOR = new Creator<BarzEvent>() {
        @Override
        public BarzEvent createFromParcel(Parcel in) {
            return new BarzEvent(BarzDrupalNode.CREATOR.createFromParcel(in));
        }

        @Override
        public BarzEvent[] newArray(int size) {
            return new BarzEvent[size];
        }
    };
}
