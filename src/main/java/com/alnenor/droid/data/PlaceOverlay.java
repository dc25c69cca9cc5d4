package com.alnenor.droid.data;

/** One pin on a map; its place may be null. */
public class PlaceOverlay {
    public final Interfaces.BarzPlace place;

    public PlaceOverlay(Interfaces.BarzPlace place) {
        this.place = place;
    }
}
