/*
 * Holds the map half of a list/map screen. init() adds a SupportMapFragment to the MapLayout
 * container. setupV2 later replaces its markers with one per place and keeps a marker-to-node
 * table, so an info-window tap reaches the listener as a PlaceOverlay. The needsSetup flag starts
 * true and is only stored and returned here. destroy drops the fragment, after which setupV2
 * returns at once.
 */
package com.alnenor.droid.activity;

import android.support.v4.app.FragmentActivity;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PlaceItemizedOverlay;
import com.alnenor.droid.data.PlaceOverlay;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Map;

/** Map side of a list/map screen: the pins of the shown places. */
public class MapState {
    public DB.StateType state;
    public ViewMap.MapType mapType;
    private final FragmentActivity mActivity;
    private final PlaceItemizedOverlay.ItemClicked mListener;
    private boolean mNeedsSetup = true;
    private SupportMapFragment mFragment;

    public MapState(FragmentActivity activity, PlaceItemizedOverlay.ItemClicked listener, long categoryId) {
        mActivity = activity;
        mListener = listener;
    }

    /** Adds the map into the screen's MapLayout (child 1 of the list/map switcher). */
    public void init() {
        mFragment = new SupportMapFragment();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. The cost is that the add is not recorded in that saved state.
        mActivity.getSupportFragmentManager().beginTransaction().add(R.id.MapLayout, mFragment).commitAllowingStateLoss();
    }

    public boolean needsSetup() {
        return mNeedsSetup;
    }

    public void setNeedsSetup(boolean needsSetup) {
        mNeedsSetup = needsSetup;
    }

    /** One pin per place; a pin's info tap goes to the listener. The map exists once the screen has started. */
    public void setupV2(List<BarzDrupalNode> places) {
        // There is no map before init or after destroy, and getMap can return null while the map
        // is unavailable. In each case setupV2 draws nothing.
        GoogleMap map = mFragment == null ? null : mFragment.getMap();
        if (map == null) {
            return;
        }
        // Clearing first makes repeated calls replace the markers instead of stacking duplicates.
        map.clear();
        // Keyed by the Marker objects this call creates, and rebuilt on every call along with the
        // markers.
        final Map<Marker, BarzDrupalNode> pins = J.newHashMap();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (BarzDrupalNode place : places) {
            LatLng latLng = new LatLng(place.getLat(), place.getLon());
            pins.put(map.addMarker(new MarkerOptions().position(latLng).title(place.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue))), place);
            bounds.include(latLng);
        }
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                mListener.onMapItemClicked(new PlaceOverlay(pins.get(marker)));
            }
        });
        L.p("MapState: %d pins", pins.size());
        // LatLngBounds.Builder.build throws when no point was included, so the camera is only
        // fitted when at least one pin exists.
        if (!pins.isEmpty()) {
            final GoogleMap fitted = map;
            // 30 is the padding in pixels kept between the pins' bounds and the map edges.
            final CameraUpdate fit = CameraUpdateFactory.newLatLngBounds(bounds.build(), 30);
            // Fitted once the map view is laid out.
            mFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    fitted.moveCamera(fit);
                }
            });
        }
    }

    public void destroy() {
        mFragment = null;
    }
}
