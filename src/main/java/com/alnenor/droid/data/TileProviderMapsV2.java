package com.alnenor.droid.data;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

/** The app's own tiles over the base map. */
public class TileProviderMapsV2 implements TileProvider {
    private final Context mContext;

    public TileProviderMapsV2(Context context) {
        mContext = context;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        throw new UnsupportedOperationException("not yet");
    }
}
