package com.alnenor.droid.data;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

/** The app's own tiles over the base map: it ships none, so the base map shows through. */
public class TileProviderMapsV2 implements TileProvider {

    public TileProviderMapsV2(Context context) {
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        return NO_TILE;
    }
}
