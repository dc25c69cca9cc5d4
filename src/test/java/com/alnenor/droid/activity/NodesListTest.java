package com.alnenor.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.appwidesearch.BarzSearchActivity;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.TriggerService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


import static com.alnenor.droid.SampleData.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list screen on the server stand-in's sample data, opened by links and launchers. */
@RunWith(RobolectricTestRunner.class)
public class NodesListTest {

    /**
     * Links and launchers are started from this activity, and its started intents are read through
     * next.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = SampleData.load();
    }

    /** The next screen the activity started (waiting for links resolved off the main thread). */
    static Intent next(Activity from) throws InterruptedException {
        // The one-element array keeps a found intent between polls; getNextStartedActivity removes
        // it from the queue, so polling again after a hit would lose it.
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the NodesList an intent names, once its rows are loaded. */
    static NodesList list(Intent intent) throws InterruptedException {
        // Checking the target first makes a wrong screen fail with a clear message instead of a
        // cast or lookup error.
        assertEquals(NodesList.class.getName(), intent.getComponent().getClassName());
        NodesList a = Robolectric.buildActivity(NodesList.class, intent).setup().get();
        // NodesList uses android.R.id.list, and a set adapter is taken as the sign that its rows
        // are loaded.
        await(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter() != null);
        return a;
    }

    private NodesList link(String link) throws InterruptedException {
        PageInfo.parseAndStartLink(host, new PageInfo("Home", host, DB.StateType.DOWNLOAD), link);
        return list(next(host));
    }

    private NodesList launch(NodesList.Launcher launcher) throws InterruptedException {
        launcher.launch(host);
        return list(next(host));
    }

    static View row(Activity a, int position) {
        ListView list = a.findViewById(android.R.id.list);
        // A null convertView makes getView inflate a fresh row for each call, so reading rows
        // never reuses another row's views.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row: a section's title in brackets, or the node's name as shown. */
    static List<String> rows(Activity a) {
        ListAdapter adapter = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = row(a, i);
            TextView name = v.findViewById(R.id.item_place_name);
            // A null adapter item marks a section header row; a node row without item_place_name
            // falls back to the node's title.
            rows.add(adapter.getItem(i) == null ? "[" + ((TextView) v.findViewById(R.id.section_header)).getText() + "]"
                    : name == null ? ((BarzDrupalNode) adapter.getItem(i)).getTitle() : name.getText().toString());
        }
        return rows;
    }

    static int position(Activity a, String title) {
        ListAdapter adapter = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
        // Scanning from the end picks the last row with that title, e.g. the regular Spring Fair
        // row rather than its Featured copy; header rows with null items are skipped.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i) != null && title.equals(((BarzDrupalNode) adapter.getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    static Intent tap(Activity a, String title) throws InterruptedException {
        int i = position(a, title);
        ((ListView) a.findViewById(android.R.id.list)).performItemClick(null, i, i);
        return next(a);
    }

    /** The sorts the sorter dialog offers, or (given a title) picks that one. */
    static List<String> sorter(Activity a, String pick) {
        a.findViewById(R.id.sorter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Every label is collected whether or not one is picked, and a null pick clicks
            // nothing, which is how callers read the offered list.
            offered.add((String) dialog.getListView().getItemAtPosition(i));
            if (offered.get(i).equals(pick)) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        // Dismissing keeps the next sorter call from reading a dialog left open from an earlier
        // one.
        dialog.dismiss();
        return offered;
    }

    /** The map in the screen's MapLayout, or null before there is one. */
    static GoogleMap map(FragmentActivity a) {
        SupportMapFragment f = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.MapLayout);
        // The fragment exists only once the map side has been shown, so this gives null before any
        // Map sort.
        return f == null ? null : f.getMap();
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError(title + " not pinned");
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        // Sorting makes the comparisons independent of the order the markers were added.
        Collections.sort(titles);
        return titles;
    }

    static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // A current timestamp keeps the location from looking stale.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** A new fix, past the 5 s the screens' location requests wait between updates. */
    static void moveTo(Context c, Location l) {
        // Idling six seconds moves past the five-second minimum between updates, so the new
        // location is not held back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // idleFor advanced SystemClock, so the elapsed time is read afresh to match the new clock.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling delivers the simulated location to the listeners before the caller reads rows.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsOpenedForATypeCategoriesAContainerAndIdsShowTheirRowsAndSections() throws Exception {
        // The same node can appear more than once: Spring Fair in Featured and again in Past, and
        // Trivia Night once per occurrence.
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Happening Now]", "Trivia Night", "[Upcoming]",
                "Jazz on the Square", "Trivia Night", "[Past]", "Spring Fair"), rows(link("barz://events")));
        // The category name is URL-encoded in the link, with %20 for the space.
        assertEquals(Arrays.asList("[Happening Now]", "Free Pastry with Coffee", "Happy Hour 2 for 1"),
                rows(link("barz://deals?category_names=Things%20To%20Do")));
        NodesList bars = link("barz://contents?id=101");
        assertEquals(Arrays.asList("Corner Pub", "Harbor View Diner", "Old Mill Brewery", "Riverside Cafe"), rows(bars));
        assertEquals("Downtown", ((TextView) row(bars, 0).findViewById(R.id.item_place_subname)).getText().toString());
        // Row photos load asynchronously, so the test waits until the drawable holds a bitmap.
        await(() -> ((BitmapDrawable) ((ImageView) row(bars, 0).findViewById(R.id.item_place_photo)).getDrawable()).getBitmap() != null);
        assertEquals(Arrays.asList("Corner Pub"), rows(link("barz://contents?id=201")));
        // Launching with ids lists only those two nodes, the featured one also heading the list.
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Other]", "Riverside Cafe", "Spring Fair"),
                rows(launch(NodesList.Launcher.prepare().setDataType(BarzDataType.ALL).setIds("202,213"))));
    }

    @Test
    public void anUnknownCategoryGivesTheEmptyListAndItsLabel() throws Exception {
        NodesList a = link("barz://assets?category_names=Nowhere");
        assertEquals(Collections.emptyList(), rows(a));
        TextView empty = a.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.no_listings), empty.getText().toString());
    }

    @Test
    public void eachSortOfferedReordersTheRowsAsItsNameSays() throws Exception {
        NodesList todo = link("barz://contents?id=102");
        // The list is the dialog's offer in order; "Suggested" is offered for this content list
        // but not for the assets list below.
        assertEquals(Arrays.asList("Suggested", "A–Z", "Type", "Nearest", "Map", "Date", "Post Date", "Random"), sorter(todo, null));
        sorter(todo, "Suggested");
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Suggested]", "Trivia Night", "Trivia Night", "Jazz on the Square",
                "Spring Fair", "Happy Hour 2 for 1", "Free Pastry with Coffee", "City History Walk", "Street Art Tour"), rows(todo));
        sorter(todo, "A–Z");
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Other]", "City History Walk", "Free Pastry with Coffee",
                "Happy Hour 2 for 1", "Jazz on the Square", "Spring Fair", "Street Art Tour", "Trivia Night", "Trivia Night"), rows(todo));
        sorter(todo, "Type");
        // Type groups the rows under Events, Deals and Features, after the Featured section.
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Events]", "Spring Fair", "Trivia Night", "Jazz on the Square",
                "Trivia Night", "[Deals]", "Free Pastry with Coffee", "Happy Hour 2 for 1", "[Features]", "City History Walk",
                "Street Art Tour"), rows(todo));
        sorter(todo, "Date");
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Happening Now]", "Free Pastry with Coffee", "Happy Hour 2 for 1",
                "Trivia Night", "[Upcoming]", "Jazz on the Square", "Trivia Night", "[Past]", "Spring Fair", "[Other]",
                "City History Walk", "Street Art Tour"), rows(todo));
        sorter(todo, "Post Date");
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Post Date]", "Trivia Night", "Trivia Night", "Jazz on the Square",
                "Spring Fair", "Happy Hour 2 for 1", "Free Pastry with Coffee", "City History Walk", "Street Art Tour"), rows(todo));
        // The rows are copied before Random is picked so they can be compared with the shuffled
        // result.
        List<String> shuffled = new ArrayList<>(rows(todo));
        sorter(todo, "Random");
        // Removing the two headers and one Spring Fair shows the random order has no section
        // headers and no Featured copy but the same rows otherwise; sorting both lists makes the
        // check ignore the shuffle.
        shuffled.removeAll(Arrays.asList("[Featured]", "[Post Date]"));
        shuffled.remove("Spring Fair");
        List<String> random = rows(todo);
        Collections.sort(shuffled);
        Collections.sort(random);
        assertEquals(shuffled, random);
        // Nearest needs a location, so one is sent first; only the first five rows are checked.
        moveTo(todo, at(45.5225, -122.6588));
        sorter(todo, "Nearest");
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Nearest]", "Street Art Tour", "Free Pastry with Coffee"),
                rows(todo).subList(0, 5));
        sorter(todo, "Map");
        // Child 1 of the switcher is the map side, so choosing Map swaps the list out.
        assertEquals(1, ((ViewSwitcher) todo.findViewById(R.id.listmapwrapper)).getDisplayedChild());

        NodesList all = link("barz://assets");
        // The assets list offers Passport and Links, which the content list did not.
        assertEquals(Arrays.asList("A–Z", "Type", "Nearest", "Map", "Date", "Passport", "Links", "Post Date", "Random"), sorter(all, null));
        sorter(all, "Passport");
        // Passport lists loyalty cards first and then the locations that take part.
        assertEquals(Arrays.asList("[Loyalty Cards]", "Coffee Card", "Pub Passport", "[Participating Locations]", "Old Mill Brewery",
                "Riverside Cafe", "Corner Pub"), rows(all));
        sorter(all, "Links");
        // Only the first ten rows are checked.
        assertEquals(Arrays.asList("[Featured]", "Spring Fair", "[Links]", "Bars on the Map", "City News", "League Updates",
                "Our Website", "Visitor Bureau", "[Others]", "Bars & Pubs"), rows(all).subList(0, 10));

        NodesList games = link("barz://games");
        sorter(games, "Games");
        // The Games sort groups today's games before upcoming ones; only the first four rows are
        // checked.
        assertEquals(Arrays.asList("[Today's Games]", "Tigers vs Bears", "[Upcoming Games]", "Bears vs Eagles"), rows(games).subList(0, 4));
    }

    @Test
    public void searchBoxAndResumeKeepAListOfIdsAndAppWideSearchFindsAndOpensNodes() throws Exception {
        List<String> cafe = Arrays.asList("Riverside Cafe");
        NodesList ids = launch(NodesList.Launcher.prepare().setDataType(BarzDataType.ALL).setIds("202,213").setPage("Home"));
        ((EditText) ids.findViewById(R.id.events_search_terms)).setText("cafe");
        // The real-time sleep and the idle let the work the search box starts reach the list
        // before rows are read.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(cafe, rows(ids));
        shadowOf(getMainLooper()).idle();
        // After a pause and resume the typed filter and the id list must both still apply.
        ids.onPause();
        ids.onResume();
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(cafe, rows(ids));

        ids.findViewById(R.id.wide_search).performClick();
        Intent searchIntent = next(ids);
        assertEquals(BarzSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(BarzSearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.events_search_terms)).setText("CORNER");
        // Searching "CORNER" in upper case still matches, and results include nodes whose titles
        // lack the word.
        List<String> found = Arrays.asList("Corner Pub", "Happy Hour 2 for 1", "Jane Doe", "Trivia Night");
        await(() -> found.equals(rows(search)));
        Intent details = tap(search, "Trivia Night");
        // Tapping a search result opens its details with node id 211.
        assertEquals(211L, ((ViewNodeDetails.Launcher) details.getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data")).nodeId);

        PageInfo.parseAndStartLink(host, new PageInfo("Home", host, DB.StateType.DOWNLOAD), "barz://search");
        // This link starts two screens whose order the test does not rely on, so both are read and
        // only membership is checked.
        List<String> opened = Arrays.asList(next(host).getComponent().getClassName(), next(host).getComponent().getClassName());
        assertTrue(opened.contains(BarzSearchActivity.class.getName()));
    }

    @Test
    public void aRowTapOpensTheNodeByItsType() throws Exception {
        NodesList all = link("barz://assets");
        // Each tap opens a screen chosen by the node's type: place details, team, game or contest
        // list.
        assertEquals(ViewNodeDetails.class.getName(), tap(all, "Corner Pub").getComponent().getClassName());
        assertEquals(ViewNodeDetailsTeam.class.getName(), tap(all, "Tigers").getComponent().getClassName());
        assertEquals(ViewNodeDetailsGame.class.getName(), tap(all, "Tigers vs Bears").getComponent().getClassName());
        assertEquals(Contests.class.getName(), tap(all, "Best of the City").getComponent().getClassName());
        String webform = tap(all, "Contact Us").getDataString();
        // A form node opens a web URL for node 902 whose query ends with the webform marker
        // instead of a native screen.
        assertTrue(webform, webform.startsWith("http://localhost:8765/node/902?") && webform.endsWith("barzapp=webform"));
        assertEquals(Arrays.asList("Corner Pub", "Harbor View Diner", "Old Mill Brewery", "Riverside Cafe"),
                rows(list(tap(all, "Bars on the Map"))));
        NodesList.Launcher category = (NodesList.Launcher) tap(all, "Things To Do").getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data");
        // A category node opens a list limited to that single category, id 102.
        assertEquals(102L, category.categoryId);
        assertTrue(category.singleCategory);
    }

    @Test
    public void theMapSideHasAPinPerLocatedNodeAndAPinsInfoTapOpensIt() throws Exception {
        NodesList bars = link("barz://contents?id=101");
        sorter(bars, "Map");
        assertEquals(1, ((ViewSwitcher) bars.findViewById(R.id.listmapwrapper)).getDisplayedChild());
        GoogleMap map = map(bars);
        assertEquals(Arrays.asList("Corner Pub", "Harbor View Diner", "Old Mill Brewery", "Riverside Cafe"), titles(map));
        // A tap on a pin's info window opens that node's details, here node 202.
        map.clickInfoWindow(marker(map, "Riverside Cafe"));
        assertEquals(202L, ((ViewNodeDetails.Launcher) next(bars).getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data")).nodeId);

        // An event stored once per occurrence gets one pin, which lists its occurrences.
        NodesList todo = link("barz://contents?id=102");
        sorter(todo, "Map");
        map = map(todo);
        // Seven pins for this list, though Trivia Night is stored once per occurrence.
        assertEquals(7, map.getMarkers().size());
        map.clickInfoWindow(marker(map, "Trivia Night"));
        // The info tap on a pin with several occurrences opens a list of them.
        assertEquals(Arrays.asList("[Happening Now]", "Trivia Night", "[Upcoming]", "Trivia Night"), rows(list(next(todo))));
    }

    @Test
    public void followingFromTheListsAndTheNewsOfFollowedNodes() throws Exception {
        NodesList any = link("barz://locations");
        // The follow icon opens the followed-nodes list, which is empty at first and shows the
        // add-follow button.
        any.findViewById(R.id.icon_follow).performClick();
        NodesList followed = list(next(any));
        assertEquals(Collections.emptyList(), rows(followed));
        assertEquals(View.VISIBLE, followed.findViewById(R.id.wide_add_follow).getVisibility());

        followed.findViewById(R.id.wide_add_follow).performClick();
        NodesList canFollow = list(next(followed));
        // The add-follow screen lists the teams that can be followed.
        assertEquals(Arrays.asList("Bears", "Eagles", "Tigers", "Wolves"), rows(canFollow));
        TextView follow = row(canFollow, position(canFollow, "Tigers")).findViewById(R.id.view_place_follow);
        assertEquals(canFollow.getString(R.string.menu_follow), follow.getText().toString());
        follow.performClick();
        // The row's label flips to unfollow as soon as it is tapped.
        assertEquals(canFollow.getString(R.string.menu_unfollow), follow.getText().toString());

        any.findViewById(R.id.icon_follow).performClick();
        // Reopening the followed list now shows only the followed team.
        assertEquals(Arrays.asList("Tigers"), rows(list(next(any))));
        NodesList news = launch(NodesList.Launcher.prepare().setDataType(BarzDataType.ALL).setFollowingNews(true));
        // The news launcher groups the games of each followed team under that team's name.
        assertEquals(Arrays.asList("[Tigers]", "Tigers vs Bears", "Wolves vs Tigers", "Eagles vs Tigers"), rows(news));
    }

    @Test
    public void aNewLocationUpdatesDistancesAndTheNearbyNomineesBadge() throws Exception {
        NodesList a = link("barz://locations");
        TextView badge = a.findViewById(R.id.txtCount);
        a.findViewById(R.id.triggered).performClick();
        // Before any location arrives, tapping the badge area shows the no-triggered-locations
        // message.
        assertEquals(a.getString(R.string.no_nearby_locations_have_triggered_),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        moveTo(a, at(45.5120, -122.6790));
        sorter(a, "Nearest");
        assertEquals(Arrays.asList("Harbor View Diner", "Riverside Cafe", "Corner Pub", "Old Mill Brewery"), rows(a));
        // The first location sits on Harbor View Diner, which shows 0.0 mi and is the one nominee
        // triggered.
        assertEquals("0.0 mi", ((TextView) row(a, 0).findViewById(R.id.item_place_distance)).getText().toString());
        assertEquals("1", badge.getText().toString());

        moveTo(a, at(45.5231, -122.6766));
        assertEquals(Arrays.asList("Corner Pub", "Riverside Cafe", "Harbor View Diner", "Old Mill Brewery"), rows(a));
        // After moving, the order and distances change and three nodes are triggered.
        assertEquals("0.8 mi", ((TextView) row(a, 2).findViewById(R.id.item_place_distance)).getText().toString());
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        int highlight = a.getResources().getColor(R.color.old_world_style_triggering_highlight_color);
        // Row 0 is a triggered place and gets the highlight colour, while row 1 keeps plain white.
        assertEquals(highlight, ((ColorDrawable) row(a, 0).findViewById(R.id.item_place_wrapper).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(a, 1).findViewById(R.id.item_place_wrapper).getBackground()).getColor());

        a.findViewById(R.id.triggered).performClick();
        // The triggered set includes a deal and an event besides Corner Pub, shown here as pins.
        assertEquals(Arrays.asList("Corner Pub", "Happy Hour 2 for 1", "Trivia Night"), titles(map(a)));

        // The location service runs while the list shows, and its GPS state reaches the badge.
        Robolectric.buildService(TriggerService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(getMainLooper()).idle();
        // With GPS disabled the badge shows "X" in place of a count.
        assertEquals("X", badge.getText().toString());
    }

    @Test
    public void adKeysReachTheAdsAndTheUnfilledBannerHides() throws Exception {
        // All three ad preferences are turned on first, since the ads are set up when the screen
        // is created.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("settings_show_ads", true)
                .putBoolean("settings_show_banner_ads", true).putBoolean("settings_show_interstitial_ads", true).apply();
        NodesList a = launch(NodesList.Launcher.prepare().setDataType(BarzDataType.LOCATION)
                .setBannerKey("banner-1").setInterstitialKey("inter-1"));
        ViewGroup wrapper = a.findViewById(R.id.adwhirlwrapper);
        // The banner and interstitial take the launcher's keys, and the banner wrapper stays
        // hidden because no ad filled it.
        assertEquals("banner-1", ((AdView) wrapper.getChildAt(0)).getAdUnitId());
        assertEquals("inter-1", interstitial(a).getAdUnitId());
        assertEquals(View.GONE, wrapper.getVisibility());

        NodesList plain = launch(NodesList.Launcher.prepare().setDataType(BarzDataType.LOCATION));
        // Without keys the banner falls back to the adwhirlkey string and no interstitial is
        // created.
        assertEquals(plain.getString(R.string.adwhirlkey), ((AdView) ((ViewGroup) plain.findViewById(R.id.adwhirlwrapper)).getChildAt(0)).getAdUnitId());
        assertNull(interstitial(plain));
    }

    private static InterstitialAd interstitial(NodesList a) throws Exception {
        // The interstitial is held in a private field, so it is read by reflection.
        Field f = NodesList.class.getDeclaredField("mInterstitial");
        f.setAccessible(true);
        return (InterstitialAd) f.get(a);
    }
}
