package com.alnenor.droid.data;

/** Pins of places on a map. */
public class PlaceItemizedOverlay {

    public interface ItemClicked {
        void onMapItemClicked(PlaceOverlay item);

        void onRequestVideoPlay(Interfaces.BarzPlace item);
    }
}
