// Stand-in for Google Play services maps: a support-v4 fragment showing a MapView; getMap() once its view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity(), null);
        return mapView;
    }

    /** The map, or null before the view is created. */
    public GoogleMap getMap() {
        return mapView == null ? null : mapView.map;
    }
}
