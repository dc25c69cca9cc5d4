/*
 * Wraps a location node read from a database row or a parcel as a place. The parcel carries only
 * the node's data, written by BarzNodePlace, so CREATOR reads it back with BarzDrupalNode.CREATOR
 * and wraps it.
 */
package com.alnenor.droid.data;

import android.database.Cursor;
import android.os.Parcel;

/** A location row as a place. */
public class BarzLocation extends BarzNodePlace {

    private BarzLocation(BarzDrupalNode node) {
        super(node);
    }

    /** Built from the row the cursor is on. */
    public static BarzLocation fromCursor(Cursor cursor) {
        return new BarzLocation(BarzDrupalNode.fromCursor(cursor));
    }

    public static final Creator<BarzLocation> CREATOR = new Creator<BarzLocation>() {
        @Override
        public BarzLocation createFromParcel(Parcel in) {
            return new BarzLocation(BarzDrupalNode.CREATOR.createFromParcel(in));
        }

        @Override
        public BarzLocation[] newArray(int size) {
            return new BarzLocation[size];
        }
    };
}
