/*
 * Wraps a feature node read from a database row or a parcel as a place. Its parcel form is just
 * the node's, written by BarzNodePlace, so CREATOR rebuilds the node with BarzDrupalNode.CREATOR
 * and wraps it.
 */
package com.alnenor.droid.data;

import android.database.Cursor;
import android.os.Parcel;

/** A feature row as a place. */
public class BarzFeature extends BarzNodePlace {

    private BarzFeature(BarzDrupalNode node) {
        super(node);
    }

    /** Built from the row the cursor is on. */
    public static BarzFeature fromCursor(Cursor cursor) {
        return new BarzFeature(BarzDrupalNode.fromCursor(cursor));
    }

    public static final Creator<BarzFeature> CREATOR = new Creator<BarzFeature>() {
        @Override
        public BarzFeature createFromParcel(Parcel in) {
            return new BarzFeature(BarzDrupalNode.CREATOR.createFromParcel(in));
        }

        @Override
        public BarzFeature[] newArray(int size) {
            return new BarzFeature[size];
        }
    };
}
