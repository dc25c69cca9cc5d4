/*
 * Shows places on a map in one of five modes, which the static launchers put into the intent as
 * extras. onCreate reads those extras and builds the place list for the chosen mode: from the
 * intent's places list, from a background database query filtered by location and time, or from a
 * snapshot of TriggerService.mDisplaying. It then hands that list to BarzMap. While resumed, the
 * activity receives GPS events, refreshes the trigger badge and, for NEARBY maps, replaces the
 * markers with the places that trigger at the reported location. Toolbar clicks open other
 * screens.
 */
package com.alnenor.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;

import com.alnenor.droid.R;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.GpsEvent;
import com.alnenor.droid.data.Interfaces.BarzPlace;
import com.alnenor.droid.data.Nearby;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.data.PlaceItemizedOverlay;
import com.alnenor.droid.data.PlaceOverlay;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.fragment.BarzMap;
import com.alnenor.droid.passport.PassportList;
import com.alnenor.droid.postcard.MainPostcardScreen;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.GpsEventListener;
import com.alnenor.droid.service.ServiceHelper;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.google.android.gms.maps.GoogleMap;

import io.belvek.android.os.AsyncJob;

import java.util.ArrayList;
import java.util.List;

public class ViewMap extends FragmentActivity implements GpsEventListener, View.OnClickListener, PlaceItemizedOverlay.ItemClicked {
    private MapState mMapState;
    private BarzMap mMap;
    /**
     * -1f means no zoom span was supplied; it is passed unchanged to BarzMap.setZoom.
     */
    private float mZoomSpan = -1f;

    /**
     * Opens the map in LOCATIONS mode with no places extra, so onCreate finds no list and queries
     * the database instead. The tags string becomes that query's filter, and the zoom span travels
     * as text that onCreate parses.
     */
    public static void showLocations(Context context, DB.StateType stateType, final long manifestId, final String tags, final String zoomSpan, boolean showNavigationDrawer) {
        Intent i = new Intent(context, ViewMap.class);
        i.putExtra("com.alnenor.droid.data.EXTRA_STATE_TYPE", stateType);
        i.putExtra("com.alnenor.droid.data.EXTRA_MAP_TYPE", MapType.LOCATIONS);
        i.putExtra("EXTRA_MANIFEST_ID.com.barz.droid.data", manifestId);
        i.putExtra("EXTRA_TAGS@com.alnenor.droid.data", tags);
        i.putExtra("EXTRA_ZOOM_SPAN@com.alnenor.droid.data", zoomSpan);
        i.putExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", showNavigationDrawer);
        context.startActivity(i);
    }

    /**
     * Sends no places or zoom extras, because in TRIGGERING mode the map shows whatever
     * TriggerService.mDisplaying holds when the activity is created.
     */
    public static void showTriggering(Context context, DB.StateType stateType, String forPage) {
        Intent i = new Intent(context, ViewMap.class);
        i.putExtra("com.alnenor.droid.data.EXTRA_STATE_TYPE", stateType);
        i.putExtra("com.alnenor.droid.data.EXTRA_MAP_TYPE", MapType.TRIGGERING);
        i.putExtra("EXTRA_PAGE@com.alnenor.droid.data", forPage);
        context.startActivity(i);
    }

    /**
     * Wraps the single place in a one-element list so that single and multi-place maps share the
     * same launch path.
     */
    public static void show(Context context, DB.StateType stateType, MapType mapType, BarzPlace place, String forPage) {
        ArrayList<BarzPlace> arr = J.newArrayList();
        arr.add(place);
        showMany(context, stateType, mapType, arr, forPage);
    }

    public static void show(Context context, DB.StateType stateType, MapType mapType, BarzPlace place, String forPage, String zoomSpan) {
        ArrayList<BarzPlace> arr = J.newArrayList();
        arr.add(place);
        showMany(context, stateType, mapType, arr, forPage, zoomSpan);
    }

    /**
     * Every place must be Parcelable to travel in the intent; onCreate reads the list back under
     * the same key.
     */
    public static void showMany(Context context, DB.StateType stateType, MapType mapType, ArrayList<? extends BarzPlace> places, String forPage) {
        Intent i = new Intent(context, ViewMap.class);
        i.putExtra("com.alnenor.droid.data.EXTRA_STATE_TYPE", stateType);
        i.putExtra("com.alnenor.droid.data.EXTRA_MAP_TYPE", mapType);
        i.putParcelableArrayListExtra("EXTRA_PLACES@com.alnenor.droid.data", places);
        i.putExtra("EXTRA_PAGE@com.alnenor.droid.data", forPage);
        context.startActivity(i);
    }

    /**
     * Same as the overload above, plus a zoom span as text; for example "0.05" becomes 0.05f in
     * onCreate.
     */
    public static void showMany(Context context, DB.StateType stateType, MapType mapType, ArrayList<? extends BarzPlace> places, String forPage, String zoomSpan) {
        Intent i = new Intent(context, ViewMap.class);
        i.putExtra("com.alnenor.droid.data.EXTRA_STATE_TYPE", stateType);
        i.putExtra("com.alnenor.droid.data.EXTRA_MAP_TYPE", mapType);
        i.putExtra("EXTRA_ZOOM_SPAN@com.alnenor.droid.data", zoomSpan);
        i.putParcelableArrayListExtra("EXTRA_PLACES@com.alnenor.droid.data", places);
        i.putExtra("EXTRA_PAGE@com.alnenor.droid.data", forPage);
        context.startActivity(i);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is chosen from the download setting, not from the state extra the launchers
        // send.
        mMapState = new MapState(this, this, 0L);
        if (BarzSettings.isDownloaded(this)) {
            mMapState.state = DB.StateType.DOWNLOAD;
        } else {
            mMapState.state = DB.StateType.DUMP;
        }
        mMapState.mapType = (MapType) getIntent().getSerializableExtra("com.alnenor.droid.data.EXTRA_MAP_TYPE");
        String zoomSpan = getIntent().getStringExtra("EXTRA_ZOOM_SPAN@com.alnenor.droid.data");
        // A null or empty span gives -1f and "2.5" gives 2.5f; text that is not a number makes
        // Float.valueOf throw NumberFormatException.
        mZoomSpan = DataUtils.isEmpty(zoomSpan) ? -1f : Float.valueOf(zoomSpan);
        L.p("#ZS# Zoom Span in map View: " + mZoomSpan);
        setContentView(R.layout.activity_map);
        if (!getResources().getBoolean(R.bool.show_logo_on_map)) {
            A.fromId(this, R.id.logo).setVisibility(View.INVISIBLE);
        }
        // This is null when no places extra was sent, as in LOCATIONS and TRIGGERING modes.
        ArrayList<BarzPlace> arr = getIntent().getParcelableArrayListExtra("EXTRA_PLACES@com.alnenor.droid.data");
        // These three modes take their places straight from the intent, so the list must have been
        // sent.
        if (MapType.SINGLE == mMapState.mapType || MapType.MULTIPLE == mMapState.mapType || MapType.NEARBY == mMapState.mapType) {
            addMapFragment(arr);
        } else if (MapType.LOCATIONS == mMapState.mapType) {
            // Asynchronous: in this mode the map is created later, in the query's onResult.
            getPackageLocations();
        } else if (MapType.TRIGGERING == mMapState.mapType) {
            // Copies the shared static list before clearing it, so the map keeps its own list and
            // the next batch of triggered places starts empty.
            List<BarzPlace> list = J.newArrayList();
            list.addAll(TriggerService.mDisplaying);
            L.p("==== Displaying: " + TriggerService.mDisplaying.size() + ", " + list.size());
            addMapFragment(list);
            TriggerService.mDisplaying.clear();
        }
        setOnClickListeners();
        boolean showNavigationDrawer = getIntent().getBooleanExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", false);
        NavigationDrawer.setup(this, showNavigationDrawer);
    }

    private void setOnClickListeners() {
        A.fromId(this, R.id.postcard).setOnClickListener(this);
        A.fromId(this, R.id.passport).setOnClickListener(this);
        A.fromId(this, R.id.info_icon).setOnClickListener(this);
        A.fromId(this, R.id.download_button).setOnClickListener(this);
        A.fromId(this, R.id.triggered).setOnClickListener(this);
        // The follow and custom icons are removed from the layout when their feature is off,
        // rather than left visible without a listener.
        if (BarzSettings.INSTANCE.hasFollows()) {
            A.fromId(this, R.id.icon_follow).setOnClickListener(this);
        } else {
            A.fromId(this, R.id.icon_follow).setVisibility(View.GONE);
        }
        if (BarzSettings.INSTANCE.hasCustomIcon()) {
            A.fromId(this, R.id.icon_custom).setOnClickListener(this);
        } else {
            A.fromId(this, R.id.icon_custom).setVisibility(View.GONE);
        }
        // The passport icon is hidden when the resource flag is false.
        if (getResources().getBoolean(R.bool.has_passport_icons_in_toolbar)) {
            A.fromId(this, R.id.passport).setOnClickListener(this);
        } else {
            A.fromId(this, R.id.passport).setVisibility(View.GONE);
        }

    }

    /**
     * Shows a busy dialog, runs the tag query off the main thread, then builds the map and hides
     * the dialog in onResult.
     */
    private void getPackageLocations() {
        DialogManager.showSimpleBusyDialog(this, R.string.busy_title, R.string.busy_getting_data);
        new AsyncJob<String, List<BarzDrupalNode>>() {

            @Override
            public void onResult(List<BarzDrupalNode> result) {
                // The loop copies the nodes because a List<BarzDrupalNode> cannot be passed where
                // a List<BarzPlace> is expected in Java generics.
                List<BarzPlace> places = J.newArrayList();
                for (BarzDrupalNode node : result) {
                    places.add(node);
                }
                addMapFragment(places);
                DialogManager.hideDialogs(ViewMap.this);
            }

            @Override
            public List<BarzDrupalNode> work() {
                // data is the tags string passed to execute below.
                List<BarzDrupalNode> nodes = BestOfDB.INSTANCE.getNodesByTypeAndTags(BarzDataType.ALL, data);
                List<BarzDrupalNode> result = J.newArrayList();
                for (BarzDrupalNode node : nodes) {
                    // Nodes without a location are dropped. Occurable nodes are kept only if
                    // ongoing now or soon, and all other nodes are kept. For example, a located
                    // event that ended yesterday and will not recur soon is filtered out.
                    if (!node.hasLocation()) {
                        continue;
                    }
                    if (node.isOccurable()) {
                        if (BarzDataUtils.isOngoing(node, System.currentTimeMillis()) || node.willBeOngoingSoon()) {
                            result.add(node);
                            continue;
                        }
                    } else {
                        result.add(node);
                    }
                }
                L.p("Sending msg back to handler: " + result.size() + ". Filtered out from " + nodes.size());
                return result;
            }
        }.execute(getIntent().getStringExtra("EXTRA_TAGS@com.alnenor.droid.data"));
    }

    /**
     * The order matters: create the map from the list, render it into MapLayout with this activity
     * as the item-click target, apply the zoom span (-1f when none), then place the markers.
     */
    private void addMapFragment(List<BarzPlace> nodes) {
        mMap = BarzMap.fromNodes(nodes);
        mMap.renderTo(A.fromId(this, R.id.MapLayout), this);
        mMap.setZoom(mZoomSpan);
        mMap.updateLocations(nodes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Triggering and GPS updates run only while the activity is in the foreground; pause()
        // undoes both in reverse order.
        ServiceHelper.INSTANCE.startTriggering(this);
        TriggerService.registerGpsEventListener(this, this);
    }

    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    private void pause() {
        TriggerService.unregisterGpsEventListener(this);
        ServiceHelper.INSTANCE.stopTriggering(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tab_map, menu);
        return true;
    }

    @Override
    public void onGpsEvent(GpsEvent event) {
        // The badge is refreshed on every event, even before the map exists.
        NodesList.setupBadge(this, TriggerService.isGpsEnabled(this));
        // mMap stays null until addMapFragment runs; in LOCATIONS mode, events can arrive before
        // the background query finishes.
        if (null == mMap) {
            return;
        }
        // SINGLE and TRIGGERING maps keep the places they were opened with.
        if (MapType.SINGLE != mMapState.mapType && MapType.TRIGGERING != mMapState.mapType) {
            Nearby nearby = event.nearbyItems;
            if (event.hasNearbyItems()) {
                List<BarzPlace> all = J.newArrayList();
                all.addAll(nearby.locations);
                all.addAll(nearby.events);
                all.addAll(nearby.deals);
                all.addAll(nearby.features);

                // Keeps only the nearby places whose trigger area contains the event's location;
                // from a list of 12 nearby items, perhaps 3 remain.
                List<BarzPlace> allTriggering = J.newArrayList();
                for (BarzPlace p : all) {
                    if (p.triggersAt(event.location)) {
                        allTriggering.add(p);
                    }
                }
                if (MapType.NEARBY == mMapState.mapType) {
                    mMap.updateLocations(allTriggering);
                } else if (MapType.TRIGGERING == mMapState.mapType) {
                    mMap.updateLocations(allTriggering);
                }
            } else {
                // With no nearby items, any open dialogs are hidden and the markers stay as they
                // are.
                DialogManager.hideDialogs(this);
            }
        }
    }

    @Override
    public void onMapItemClicked(PlaceOverlay item) {
        // Logs only in debug builds and handles a null overlay without failing.
        if (L.debug) L.p("Clicked PlaceOverlay: " + item + ". Place: " + (item == null ? "NULL OVERLAY" : item.place));
        if (null != item && null != item.place) {
            // Opens the detail screen for the tapped place by its id; taps on overlays without a
            // place are ignored.
            ViewNodeDetails.Launcher.prepare().setNodeId(item.place.getId()).launch(this);
        }
    }

    @Override
    public void onRequestVideoPlay(BarzPlace item) {
        // Only the first video is played.
        if (null != item && item.hasVideos()) {
            PlayVideo.playVideo(this, item.getVideos().get(0).videoUrl, null, PageInfo.linkFromPlace(item));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session follows the visible lifetime, beginning in onStart and ending in
        // onStop.
        Flurry.INSTANCE.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Flurry.INSTANCE.endSession(this);
    }

    @Override
    public void onClick(View v) {
        // Routes each toolbar tap by view id; ids with no branch here do nothing.
        if (v.getId() == R.id.postcard) {
            MainPostcardScreen.show(this, null, BarzSettings.INSTANCE.hasPostcard(), BarzSettings.INSTANCE.hasFramedPhoto());
        } else if (v.getId() == R.id.passport) {
            PassportList.show(this, getIntent());
        } else if (v.getId() == R.id.info_icon) {
            More.start(this, false);
        } else if (v.getId() == R.id.icon_custom) {
            String link = getString(R.string.custom_icon_path);
            // The link comes from a string resource and is opened with an empty PageInfo as its
            // source.
            PageInfo.parseAndStartLink(this, new PageInfo(null, null, null), link);
        } else if (v.getId() == R.id.triggered) {
            NodesList.onBadgeClick(this, null, null);
        } else if (v.getId() == R.id.icon_follow) {
            NodesList.Launcher.prepare().setDataType(BarzDataType.ALL).setFollowing(true).setShowCanFollow(true).launch(this);
        }
    }

    public interface MapCallback {
        void onMapReady(GoogleMap map);
    }
    
    /**
     * SINGLE, MULTIPLE and NEARBY read places from the intent, TRIGGERING from TriggerService, and
     * LOCATIONS from the database query.
     */
    public enum MapType {
        SINGLE, MULTIPLE, NEARBY, TRIGGERING, LOCATIONS;
    }
}
