/*
 * Tests the data refresh against StubServer: a full dump loaded by the daily alarm and by direct
 * calls, unforced checks that skip or retry, a server outage, fetching single nodes by id, and
 * registration. Each test restarts and resets the stub and clears the last-check time, so an
 * unforced check really runs. Results are read back through SQL node counts, the status string,
 * preferences and the More screen.
 */
package com.alnenor.droid.rest;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.RefreshAlarm;
import com.alnenor.droid.activity.More;
import com.alnenor.droid.api.BarzWorker;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DataUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetBestOfDataTest {

    @Before
    public void setUp() {
        // Clearing the last check lets an unforced refresh in the test go to the server instead of
        // being skipped.
        StubServer.start();
        StubServer.reset();
        GetBestOfData.resetLastCheck();
    }

    private static long count(String where) {
        // Counts distinct node ids matching the clause; count("1") counts every stored node.
        return DatabaseUtils.longForQuery(BestOfDB.INSTANCE.getDatabase(),
                "SELECT COUNT(DISTINCT nid) FROM nodes WHERE " + where, null);
    }

    private static String status() {
        return BestOfUtils.INSTANCE.getUptodataStatus();
    }

    private static String string(int id) {
        return BarzApp.INSTANCE.getString(id);
    }

    @Test
    public void dailyAlarmStoresTheWholeDumpIntoAnEmptyDatabase() throws Exception {
        // The expected node count is the length of the dump file the stub serves.
        int dumpNodes = new JSONArray(FileUtils.readFileToString(new File("stubs/data/files/dumps/nodes.json"), "UTF-8")).length();
        assertEquals(0, count("1"));
        AtomicReference<Object> done = new AtomicReference<>();
        BarzService.BarzServiceListener listener = new BarzService.BarzServiceListener() {
            @Override
            public void onJobDone(int whatJob, Object result) {
                done.set(result);
            }

            @Override
            public void onData(com.alnenor.droid.data.BarzData data) {
            }
        };
        BarzService.regListener(listener);
        // Starting the alarm service runs the refresh, and onJobDone reports the final status.
        Robolectric.buildService(RefreshAlarm.class).create().startCommand(0, 1);
        SampleData.await(() -> done.get() != null);
        BarzService.remListener(listener);

        assertEquals(string(R.string.status_processing_data), done.get());
        assertEquals(dumpNodes, count("1"));
        // After a dump, every team can be followed and no location can.
        assertEquals(count("type = 'team'"), count("type = 'team' AND can_follow = 1"));
        assertEquals(0, count("type = 'location' AND can_follow = 1"));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        assertEquals(86400, BestOfUtils.getRolloverTime());
        // The rollover time and the last generated date both come from the dump.
        assertEquals("1717200000", BestOfUtils.getLastGeneratedDate());
        More more = Robolectric.buildActivity(More.class).setup().get();
        // The More screen shows the dump date, which is stored in seconds: 1717200000 s is
        // 1717200000000 ms.
        assertEquals(more.getString(R.string.more_data_date, DataUtils.formatDate(1717200000000L)),
                ((TextView) more.findViewById(R.id.more_data_date)).getText().toString());
        assertNotNull(sp.getString("last_dump_success_time", null));
    }

    @Test
    public void refreshKeepsFollowsAndAnUnforcedOneWithTheSameTimestampIsUpToDate() {
        // A forced refresh first fills the database with the dump.
        GetBestOfData.getNodesAndReturnCampaigns(true);
        BestOfDB.INSTANCE.changeFollowing(BestOfDB.INSTANCE.getNode(201), true);
        // a followed node that the next dump no longer holds
        BestOfDB.INSTANCE.getDatabase().execSQL("UPDATE nodes SET nid = 9999, following = 1 WHERE nid = 204");

        GetBestOfData.resetLastCheck();
        GetBestOfData.getNodesAndReturnCampaigns(false);
        // An unforced check that sees the same dump timestamp stores nothing, so node 9999
        // survives.
        assertEquals(string(R.string.status_up_to_date), status());
        assertEquals(1, count("nid = 9999"));

        GetBestOfData.getNodesAndReturnCampaigns(true);
        assertEquals(string(R.string.status_processing_data), status());
        // A forced refresh reloads the dump: the unknown node goes, but the follow on 201 is
        // carried over, and it is the only followed node.
        assertEquals(0, count("nid = 9999"));
        assertTrue(BestOfDB.INSTANCE.getNode(201).isFollowing());
        assertEquals(1, count("following = 1"));
        assertEquals(count("type = 'team'"), count("type = 'team' AND can_follow = 1"));
    }

    @Test
    public void aDumpThatFailedToDownloadIsFetchedByTheNextUnforcedCheck() throws Exception {
        String url = StubServer.URL + "/files/dumps/nodes.json";
        // The partial download file's name comes from the URL's hash in hex; a directory in its
        // place makes the write fail.
        File part = new File(BarzApp.INSTANCE.getCacheDir(), "http-" + Integer.toHexString(url.hashCode()) + ".part");
        assertTrue(part.mkdirs()); // the download can't be written
        GetBestOfData.getNodesAndReturnCampaigns(false);
        assertEquals(string(R.string.status_server_error), status());

        // With the obstacle gone and the last check cleared, the next unforced check downloads and
        // processes the dump.
        FileUtils.deleteDirectory(part);
        GetBestOfData.resetLastCheck();
        GetBestOfData.getNodesAndReturnCampaigns(false);
        assertEquals(string(R.string.status_processing_data), status());
        assertTrue(count("1") > 0);
    }

    @Test
    public void serverDownSaysServerErrorAndKeepsTheStoredData() {
        GetBestOfData.getNodesAndReturnCampaigns(true);
        long stored = count("1");
        // The finally block restarts the server so later tests find it running.
        StubServer.stop();
        try {
            GetBestOfData.resetLastCheck();
            GetBestOfData.getNodesAndReturnCampaigns(false);
            // With the server down, a fetch by id gives null.
            assertNull(BarzWorker.INSTANCE.getSingleNodeFromWeb(271));
        } finally {
            StubServer.start();
        }
        assertEquals(string(R.string.status_server_error), status());
        assertEquals(stored, count("1"));
        // The failure leaves the stored nodes untouched, including node 271's score of 10.
        assertEquals("10", BestOfDB.INSTANCE.getNode(271).getHomeScore());
    }

    @Test
    public void freshNodesByIdUpdateTheStoredScores() {
        GetBestOfData.getNodesAndReturnCampaigns(true);
        assertEquals("10", BestOfDB.INSTANCE.getNode(271).getHomeScore());

        // Fetching node 271 by id returns its newer score, and the same call also updates the
        // stored node's score and periods.
        GetItemInfo.BarzNodeInfo info = BarzWorker.INSTANCE.getSingleNodeFromWeb(271);

        assertEquals("17", ((BarzDrupalNode) info.node).getHomeScore());
        BarzDrupalNode stored = BestOfDB.INSTANCE.getNode(271);
        assertEquals("17", stored.getHomeScore());
        assertEquals("7|3|7", stored.getHomePeriods());
        assertFalse(info.getRelated().isEmpty());
    }

    @Test
    public void registerUserAndLoginRefusesAKnownEmail() throws Exception {
        BestOfNetUtils.NetResult r = GetBestOfData.registerUserAndLogin("new@example.com", "pw");
        assertEquals(200, r.responseCode);
        assertNotNull(r.cookie);
        assertEquals("new@example.com", new JSONObject(r.isToString()).getJSONObject("user").getString("mail"));

        // An email that differs only in case from a registered one is refused with 406 and an
        // already-taken message.
        r = GetBestOfData.registerUserAndLogin("New@example.com", "other");
        assertEquals(406, r.responseCode);
        assertTrue(r.isToString().contains("already taken"));
    }
}
