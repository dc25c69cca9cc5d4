// Stand-in for Google Play services maps: a tile overlay added to a GoogleMap.
package com.google.android.gms.maps.model;

public final class TileOverlay {
}
