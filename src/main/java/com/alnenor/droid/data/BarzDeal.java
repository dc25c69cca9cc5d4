/*
 * Wraps a node read from a database row or a parcel as a place, and marks it timed through
 * Interfaces.TimedBarzPlace. Its parcel form is the node's own, so CREATOR rebuilds the node with
 * BarzDrupalNode.CREATOR and wraps it again.
 */
package com.alnenor.droid.data;

import android.database.Cursor;
import android.os.Parcel;

/** A deal row as a place. */
public class BarzDeal extends BarzNodePlace implements Interfaces.TimedBarzPlace {

    private BarzDeal(BarzDrupalNode node) {
        super(node);
    }

    /** Built from the row the cursor is on. */
    public static BarzDeal fromCursor(Cursor cursor) {
        return new BarzDeal(BarzDrupalNode.fromCursor(cursor));
    }

    public static final Creator<BarzDeal> CREATOR = new Creator<BarzDeal>() {
        @Override
        public BarzDeal createFromParcel(Parcel in) {
            return new BarzDeal(BarzDrupalNode.CREATOR.createFromParcel(in));
        }

        @Override
        public BarzDeal[] newArray(int size) {
            return new BarzDeal[size];
        }
    };
}
