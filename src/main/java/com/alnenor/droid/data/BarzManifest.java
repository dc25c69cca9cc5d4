package com.alnenor.droid.data;

import android.database.Cursor;
import android.os.Parcel;

/** A package (manifest) row as a place. */
public class BarzManifest extends BarzNodePlace {

    private BarzManifest(BarzDrupalNode node) {
        super(node);
    }

    /** Built from the row the cursor is on. */
    public static BarzManifest fromCursor(Cursor cursor) {
        return new BarzManifest(BarzDrupalNode.fromCursor(cursor));
    }

    public static final Creator<BarzManifest> CREATOR = new Creator<BarzManifest>() {
        @Override
        public BarzManifest createFromParcel(Parcel in) {
            return new BarzManifest(BarzDrupalNode.CREATOR.createFromParcel(in));
        }

        @Override
        public BarzManifest[] newArray(int size) {
            return new BarzManifest[size];
        }
    };
}
