/*
 * Robolectric tests for the game, team and game result screens. They run on the sample data that
 * ViewNodeDetailsTest's setUp loads, and they reuse its static helpers host, start, next, settle
 * and nodeId. Each test launches a screen for a node id and waits until its loader hides. It then
 * reads text from views, clicks parts of the screen and checks the class or node id of the intent
 * that was started next. Some tests first change rows in the shared BestOfDB database, so the
 * screen must cope with missing or partial data. HomeFirst replays the same game with
 * R.bool.visitor_first reading false, so the team order is checked both ways.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BestOfDB;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static com.alnenor.droid.SampleData.await;
import static com.alnenor.droid.activity.ViewNodeDetailsTest.host;
import static com.alnenor.droid.activity.ViewNodeDetailsTest.next;
import static com.alnenor.droid.activity.ViewNodeDetailsTest.nodeId;
import static com.alnenor.droid.activity.ViewNodeDetailsTest.settle;
import static com.alnenor.droid.activity.ViewNodeDetailsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game, team and game result screens. */
@RunWith(RobolectricTestRunner.class)
public class ViewNodeDetailsGameTest {

    /** The game screen of an app configured to show the home team first. */
    public static class HomeFirst extends ViewNodeDetailsGame {
        /**
         * Built on first use and then kept, so every later call returns the same wrapped
         * Resources.
         */
        private Resources mResources;

        @Override
        public Resources getResources() {
            if (mResources == null) {
                Resources r = super.getResources();
                // Made from the parent's assets, display metrics and configuration, so only the
                // boolean lookup behaves differently.
                mResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // R.bool.visitor_first always reads false here. Every other id returns
                        // whatever the parent gives.
                        return id != R.bool.visitor_first && super.getBoolean(id);
                    }
                };
            }
            return mResources;
        }
    }

    @Before
    public void setUp() {
        // Runs the other test class's setUp, which loads the sample data and sets the static host
        // that open and the intent checks below rely on.
        new ViewNodeDetailsTest().setUp();
    }

    /**
     * Launches the node from host through the Launcher, then builds the intent host just fired as
     * the given activity type. start already waits for the loader to hide, and settle then lets
     * any later background results arrive.
     */
    private static <T extends Activity> T open(long nid, Class<T> type) throws Exception {
        ViewNodeDetails.Launcher.prepare().setNodeId(nid).launch(host, type);
        T a = start(next(host), type);
        settle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of each child of a row with single spaces; each child is cast to TextView. A
     * row whose cells read TIG, 18, 25, 20, 18, 4 and 85 gives "TIG 18 25 20 18 4 85".
     */
    private static String cells(Activity a, int rowId) {
        List<String> cells = new ArrayList<>();
        ViewGroup row = a.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            cells.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return String.join(" ", cells);
    }

    /**
     * getMapAsync only queues its callback, so the main looper is idled before the map is read
     * from the reference.
     */
    private static List<Marker> markers(Activity a) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) a.findViewById(R.id.map)).getMapAsync(map::set);
        shadowOf(getMainLooper()).idle();
        return map.get().getMarkers();
    }

    @Test
    public void aGameShowsItsTeamsScoreTableTimePlaceAndPhotosAndEachPartActs() throws Exception {
        // Game 274 shows the visitor first by default, so team 1 is TIG with 85 and team 2 is WLV
        // with 90.
        ViewNodeDetailsGame game = open(274, ViewNodeDetailsGame.class);
        assertFalse(text(game, R.id.item_place_distance).isEmpty());
        assertEquals("TIG 85 WLV 90 Final", text(game, R.id.text_team_1) + " " + text(game, R.id.text_team_1_score)
                + " " + text(game, R.id.text_team_2) + " " + text(game, R.id.text_team_2_score) + " " + text(game, R.id.game_period));
        assertEquals("Team 1 2 3 4 OT Final", cells(game, R.id.game_overview_row_innings));
        // The last cell is the sum of the periods and overtime: 18+25+20+18+4 = 85 for TIG, and
        // 20+22+18+21+9 = 90 for WLV.
        assertEquals("TIG 18 25 20 18 4 85", cells(game, R.id.game_overview_row_team1));
        assertEquals("WLV 20 22 18 21 9 90", cells(game, R.id.game_overview_row_team2));

        // By default team 1 opens node 261 and team 2 opens node 264. HomeFirst reverses the
        // order, so the same views open 264 and 261.
        game.findViewById(R.id.text_team_1).performClick();
        Intent visitor = next(game);
        assertEquals(ViewNodeDetailsTeam.class.getName(), visitor.getComponent().getClassName());
        assertEquals(261, nodeId(visitor));
        game.findViewById(R.id.image_team_2).performClick();
        assertEquals(264, nodeId(next(game)));
        HomeFirst homeFirst = open(274, HomeFirst.class);
        homeFirst.findViewById(R.id.text_team_1).performClick();
        assertEquals(264, nodeId(next(homeFirst)));
        homeFirst.findViewById(R.id.image_team_2).performClick();
        assertEquals(261, nodeId(next(homeFirst)));

        // The detail tab shows the title in capitals, and tapping the title area starts PlayVideo
        // with the highlights URL.
        game.findViewById(R.id.tab_btn_detail).performClick();
        assertEquals("WOLVES VS TIGERS", text(game, R.id.game_title));
        game.findViewById(R.id.game_title_and_play_btn).performClick();
        assertTrue(next(game).getStringExtra(PlayVideo.EXTRA_VIDEO_URL).endsWith("/highlights.mp4"));

        game.findViewById(R.id.tab_btn_location).performClick();
        assertEquals("Wolves vs Tigers", markers(game).get(0).getTitle());

        // The photos tab holds two pictures. Clicking position 1 passes position 1 on to
        // GalleryActivity.
        game.findViewById(R.id.tab_btn_photos).performClick();
        Gallery photos = game.findViewById(R.id.view_place_gallery);
        assertEquals(2, photos.getAdapter().getCount());
        photos.performItemClick(null, 1, 1);
        assertEquals(1, next(game).getIntExtra(GalleryActivity.EXTRA_POSITION, -1));
    }

    @Test
    public void aDeepLinkOpensAGameWithItsMapAndAnUnknownGameOrTeamCloses() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(host.getString(R.string.node_details_scheme) + "://game?id=271"))
                .setClass(host, ViewNodeDetailsGame.class);
        ViewNodeDetailsGame game = start(link, ViewNodeDetailsGame.class);
        settle();
        assertFalse(game.isFinishing());
        game.findViewById(R.id.tab_btn_location).performClick();
        assertEquals("Tigers vs Bears", markers(game).get(0).getTitle());

        // The same intent is reused with an id that has no node, and the screen closes instead of
        // showing.
        link.setData(Uri.parse(host.getString(R.string.node_details_scheme) + "://game?id=99999"));
        assertTrue(start(link, ViewNodeDetailsGame.class).isFinishing());
        // The team screen launched through the Launcher with the unknown id also closes.
        ViewNodeDetails.Launcher.prepare().setNodeId(99999).launch(host, ViewNodeDetailsTeam.class);
        assertTrue(start(next(host), ViewNodeDetailsTeam.class).isFinishing());
        // an id that is no number closes the screen too
        link.setData(Uri.parse(host.getString(R.string.node_details_scheme) + "://team?id=tigers"));
        assertTrue(start(link.setClass(host, ViewNodeDetailsTeam.class), ViewNodeDetailsTeam.class).isFinishing());
    }

    @Test
    public void aGameWithAnEmptyPeriodAndATeamNotStoredHereStillShows() throws Exception {
        // Home periods with an empty entry between two bars, and the team node 261 removed, must
        // still leave a working game screen.
        BestOfDB.INSTANCE.getDatabase().execSQL("UPDATE nodes SET home_periods = '20||18|21' WHERE nid = 274");
        BestOfDB.INSTANCE.getDatabase().execSQL("DELETE FROM nodes WHERE nid = 261");
        ViewNodeDetailsGame game = open(274, ViewNodeDetailsGame.class);
        // The side whose node remains still shows its name and score, and both photos still load.
        assertEquals("WLV 90", text(game, R.id.text_team_2) + " " + text(game, R.id.text_team_2_score));
        game.findViewById(R.id.tab_btn_photos).performClick();
        assertEquals(2, ((Gallery) game.findViewById(R.id.view_place_gallery)).getAdapter().getCount());
    }

    @Test
    public void aTeamShowsItsGamesAndInfoAndItsRowsAct() throws Exception {
        BestOfDB.INSTANCE.getDatabase().execSQL("UPDATE nodes SET image = NULL WHERE nid = 252");
        ViewNodeDetailsTeam team = open(261, ViewNodeDetailsTeam.class);
        assertEquals("Tigers", text(team, R.id.team_name));
        ListView games = team.findViewById(android.R.id.list);
        // The games list fills in the background. The test waits until it has more than one row,
        // because the row at position 1 is the one that opens game 271.
        await(() -> games.getAdapter() != null && games.getAdapter().getCount() > 1);
        shadowOf(games).performItemClick(1);
        Intent row = next(team);
        assertEquals(ViewNodeDetailsGame.class.getName(), row.getComponent().getClassName());
        assertEquals(271, nodeId(row));

        // The email row on the info tab starts a mailto intent for the team's address.
        team.findViewById(R.id.tab_btn_info).performClick();
        team.findViewById(R.id.team_email_wrapper).performClick();
        assertEquals("mailto:tigers@example.com", next(team).getDataString());

        // The sport filter lists a sport without a picture too.
        team.findViewById(R.id.games_filter).performClick();
        // The filter opens an AlertDialog list. Row 2 is built through the adapter's getView to
        // read its text.
        ListView sports = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals("Basketball", ((TextView) sports.getAdapter().getView(2, null, sports).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void theTeamShareMenuFollowsAndTheReopenedScreenUnfollows() throws Exception {
        // Two passes on freshly opened screens of team 261, sharing BestOfDB state. The first pass
        // finds "follow" as item 1 and follows. The second finds "unfollow" and removes the
        // follow, which the final check confirms.
        for (boolean follow : new boolean[] {true, false}) {
            ViewNodeDetailsTeam team = open(261, ViewNodeDetailsTeam.class);
            shadowOf(team).clickMenuItem(R.id.menu_item_share);
            ShadowAlertDialog menu = shadowOf(ViewNodeDetailsTest.dialog());
            assertEquals(team.getString(follow ? R.string.menu_follow : R.string.menu_unfollow), menu.getItems()[1]);
            menu.clickOnItem(1);
            assertEquals(follow, BestOfDB.INSTANCE.getFollowingNodes().stream().anyMatch(n -> n.getNid() == 261));
        }
    }

    @Test
    public void theResultGridShowsPeriodsOvertimeAndTotalsAndRefreshesFromTheServer() throws Exception {
        // show fires an intent from host for game 274, which the next line starts.
        ViewGameDetails.show(host, 274);
        ViewGameDetails result = start(next(host), ViewGameDetails.class);
        // Rows 2 and 3 hold the periods of the sides scoring 90 and 85, in the same order as
        // text_hs and text_vs.
        assertEquals("1 2 3 4 OT", cells(result, R.id.tableRow1));
        assertEquals("20 22 18 21 9", cells(result, R.id.tableRow2));
        assertEquals("18 25 20 18 4", cells(result, R.id.tableRow3));
        assertEquals("90 85 Final", text(result, R.id.text_hs) + " " + text(result, R.id.text_vs) + " " + text(result, R.id.text_info));

        ViewGameDetails.show(host, 271);
        ViewGameDetails live = start(next(host), ViewGameDetails.class);
        settle();
        // Game 271's stored home score is overwritten with 10 after loading. Reading 17 after
        // refresh shows that the value came from the server, not from the local row.
        BestOfDB.INSTANCE.getDatabase().execSQL("UPDATE nodes SET home_score = '10' WHERE nid = 271");
        live.findViewById(R.id.refresh).performClick();
        // The test waits only until the updating view stops being VISIBLE.
        await(() -> live.findViewById(R.id.updating).getVisibility() != android.view.View.VISIBLE);
        assertEquals("17", text(live, R.id.text_hs));

        ViewNodeDetailsGame liveGame = open(271, ViewNodeDetailsGame.class);
        // On the game screen, refresh disables its button until the work ends. Once it is enabled
        // again, the loader must be INVISIBLE.
        liveGame.findViewById(R.id.refresh).performClick();
        await(() -> liveGame.findViewById(R.id.refresh).isEnabled());
        assertEquals(android.view.View.INVISIBLE, liveGame.findViewById(R.id.loader).getVisibility());
    }
}
