/*
 * Loads sample data, then opens ViewMap in four ways: from PageInfo map links, from ViewMap.show
 * and showMany, and from the trigger badge. Each test compares the pin titles on the resulting
 * map. Location comes from TriggerService's static last-known location and from the GPS flag of
 * the shadowed LocationManager. Helpers imported from NodesListTest read the map, its markers and
 * the next started intent, and every opened map is awaited until it has pins.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.service.TriggerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.alnenor.droid.activity.NodesListTest.at;
import static com.alnenor.droid.activity.NodesListTest.map;
import static com.alnenor.droid.SampleData.await;
import static com.alnenor.droid.activity.NodesListTest.marker;
import static com.alnenor.droid.activity.NodesListTest.moveTo;
import static com.alnenor.droid.activity.NodesListTest.next;
import static com.alnenor.droid.activity.NodesListTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The map screen from its launchers and map links, and location triggering on it. */
@RunWith(RobolectricTestRunner.class)
public class ViewMapTest {

    /**
     * The places the trigger service reports near the coordinates used below; shared by the nearby
     * map check and the badge check.
     */
    private static final List<String> AT_THE_PUB = Arrays.asList("Corner Pub", "Happy Hour 2 for 1", "Trivia Night");

    private Activity host;
    private LocationManager locations;

    @Before
    public void setUp() {
        // Every link and launcher in these tests starts from the activity returned by the sample
        // data load.
        host = SampleData.load();
        locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Opens the map an intent names, once it has pins. */
    private static ViewMap open(Intent intent) throws InterruptedException {
        // Checks the target before building, so a wrong launcher fails here rather than in the
        // wait.
        assertEquals(ViewMap.class.getName(), intent.getComponent().getClassName());
        ViewMap v = Robolectric.buildActivity(ViewMap.class, intent).setup().get();
        // Polls until the map exists and holds at least one marker, because pins may not be
        // present when setup() returns.
        await(() -> map(v) != null && !map(v).getMarkers().isEmpty());
        return v;
    }

    private static ArrayList<BarzDrupalNode> nodes(long... ids) {
        ArrayList<BarzDrupalNode> nodes = new ArrayList<>();
        for (long id : ids) {
            nodes.add(BestOfDB.INSTANCE.getNode(id));
        }
        return nodes;
    }

    private AlertDialog afterLink(String link) {
        // Parses the link as if followed on page "Home" in DOWNLOAD state, then idles so any
        // dialog it posts is shown.
        PageInfo.parseAndStartLink(host, new PageInfo("Home", host, DB.StateType.DOWNLOAD), link);
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aMapLinkWithAZoomSpanPinsItsPlacesOnlyWithGpsOnAndAFix() throws Exception {
        String link = "barz://map?category_names=Things%20To%20Do&zoom_span=10";
        // With GPS off, the link produces a dialog titled with the location-disabled string.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(host.getString(R.string.location_services_disabled), shadowOf(afterLink(link)).getTitle().toString());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no last-known location, the link shows the no-fix message and starts
        // nothing.
        TriggerService.mLastKnownLocation = null;
        assertEquals(host.getString(R.string.no_gps_fix), shadowOf(afterLink(link)).getMessage().toString());
        assertNull(shadowOf(host).getNextStartedActivity());

        TriggerService.mLastKnownLocation = at(45.5231, -122.6766);
        // Once a fix is set, the same link starts a map, which the last line opens and reads.
        afterLink(link);
        // Located places now on or starting by tomorrow's end, and the untimed ones.
        assertEquals(Arrays.asList("City History Walk", "Free Pastry with Coffee", "Happy Hour 2 for 1", "Street Art Tour",
                "Trivia Night"), titles(map(open(next(host)))));
    }

    @Test
    public void oneSeveralAndNearbyPlacesArePinnedAndAPinOpensItsPlace() throws Exception {
        // A SINGLE map for node 202 must show just that place.
        ViewMap.show(host, DB.StateType.DUMP, ViewMap.MapType.SINGLE, BestOfDB.INSTANCE.getNode(202), "Home");
        Intent shown = next(host);
        ViewMap single = open(shown);
        assertEquals(Arrays.asList("Riverside Cafe"), titles(map(single)));
        // Turned, the screen is made again with its place.
        ViewMap turned = Robolectric.buildActivity(ViewMap.class, shown).setup().recreate().get();
        await(() -> map(turned) != null && !map(turned).getMarkers().isEmpty());
        assertEquals(Arrays.asList("Riverside Cafe"), titles(map(turned)));
        // Clicking the pin's info window must open ViewNodeDetails for node 202.
        map(single).clickInfoWindow(marker(map(single), "Riverside Cafe"));
        assertEquals(202L, ((ViewNodeDetails.Launcher) next(single).getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data")).nodeId);

        // A MULTIPLE map pins exactly the two nodes passed in.
        ViewMap.showMany(host, DB.StateType.DUMP, ViewMap.MapType.MULTIPLE, nodes(201, 204), "Home");
        assertEquals(Arrays.asList("Corner Pub", "Harbor View Diner"), titles(map(open(next(host)))));

        ViewMap.showMany(host, DB.StateType.DUMP, ViewMap.MapType.NEARBY, nodes(204), "Home", "5");
        ViewMap nearby = open(next(host));
        // The map started TriggerService. Creating it from that intent lets the move below update
        // the nearby map.
        Robolectric.buildService(TriggerService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        moveTo(host, at(45.5231, -122.6766));
        assertEquals(AT_THE_PUB, titles(map(nearby)));
    }

    @Test
    public void theBadgeCountsTriggeredPlacesAndOpensThemOnAMapOrShowsGpsIsOff() throws Exception {
        ViewMap.show(host, DB.StateType.DUMP, ViewMap.MapType.SINGLE, BestOfDB.INSTANCE.getNode(204), "Home");
        ViewMap v = open(next(host));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TriggerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TriggerService.class, service).create();
        TextView badge = v.findViewById(R.id.txtCount);

        moveTo(host, at(45.5231, -122.6766));
        // The badge count of 3 matches the three titles in AT_THE_PUB.
        assertEquals("3", badge.getText().toString());
        v.findViewById(R.id.triggered).performClick();
        assertEquals(AT_THE_PUB, titles(map(open(next(v)))));
        // Opening the triggered places empties the service's displaying list.
        assertEquals(0, TriggerService.mDisplaying.size());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(getMainLooper()).idle();
        // Turning GPS off sets the badge to X, and tapping it then shows the location-disabled
        // dialog.
        assertEquals("X", badge.getText().toString());
        v.findViewById(R.id.triggered).performClick();
        assertEquals(host.getString(R.string.location_services_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
