/*
 * Exercises BestOfDB, the app's node store, by loading one small JSON dump before every test and
 * reading it back by id, uuid, name, category and type. The @Before step parses DUMP with the
 * app's NodeHandler and inserts it, so every test starts from the same nodes. The json and nids
 * helpers turn single-quoted literals into JSON and turn results into nid lists. Later tests add
 * state on top of the dump (follow flags, nominations and votes, passport stamps and cards, form
 * data and the logged-in user) and check how each query combines that state with the stored nodes.
 */
package com.alnenor.droid.data;

import android.location.Location;

import com.alnenor.droid.adapter.NodesAdapter;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.json.NodeHandler;
import com.alnenor.droid.json.NominationHandler;
import com.alnenor.droid.rest.GetItemInfo;
import com.alnenor.droid.rest.RestStatic.BarzDataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BestOfDBTest {

    /** A small dump in the server's format, parsed by the app's own NodeHandler. */
    private static final String DUMP = "["
            + "{'nid':40,'type':'Category','title':'Bars','contents':'12|14'},"
            + "{'nid':41,'type':'category','title':'Live Music','contents':'12'},"
            + "{'nid':12,'type':'location','title':'Corner Pub','node_uuid':'u-12','latitude':45.52,'longitude':-122.68,"
            + "'parents':'40|41|61','relationships':'31|32|41','votes':{'61':5}},"
            + "{'nid':14,'type':'location','title':'Alehouse','latitude':45.6,'longitude':-122.7,"
            + "'parents':'40|61','votes':{'61':9}},"
            + "{'nid':13,'type':'event','title':'Trivia Night',"
            + "'time':'2015-06-01T19:00:00 to 2015-06-01T22:00:00|2015-06-08T19:00:00 to 2015-06-08T22:00:00'},"
            + "{'nid':30,'type':'game','title':'Tigers vs Bears','home_team':31,'visiting_team':32,'game_type':'Football',"
            + "'one_time_start':1433185200000,'home_periods':'7|3','visitor_periods':'0|7'},"
            + "{'nid':31,'type':'team','title':'Tigers'},{'nid':32,'type':'team','title':'Bears'},"
            + "{'nid':50,'type':'loyaltycard','title':'Coffee Card','locations':'12|14'},"
            + "{'nid':51,'type':'loyaltycard','title':'Tea Card','locations':'114|140'},"
            + "{'nid':52,'type':'loyaltycard','title':'Juice Card','locations':''},"
            + "{'nid':60,'type':'campaign','title':'Best of 2015','contents':'61'},"
            + "{'nid':61,'type':'category','title':'Best Bar','campaign':60,'contents':'12|14'},"
            + "{'nid':70,'type':'deal','title':'Two for One','node_uuid':'u-70','days_between_reuse':3}]";

    private final BestOfDB db = BestOfDB.INSTANCE;

    /**
     * Lets the dump be written with single quotes inside a Java string: every ' becomes " before
     * parsing, so no literal here may hold an apostrophe as text.
     */
    private static InputStream json(String s) {
        return new ByteArrayInputStream(s.replace('\'', '"').getBytes());
    }

    /**
     * Keeps list order, so assertions on these lists check ordering as well as membership.
     */
    private static List<Integer> nids(List<BarzDrupalNode> nodes) {
        List<Integer> nids = new ArrayList<>();
        for (BarzDrupalNode n : nodes) {
            nids.add(n.getNid());
        }
        return nids;
    }

    @Before
    public void insertDump() throws IOException {
        // Runs before each test, so every test sees the whole dump.
        db.insertNodes(NodeHandler.fromStream(json(DUMP)));
    }

    @Test
    public void dumpIsReadBackByIdUuidNameAndCategories() {
        assertEquals("Corner Pub", db.getNode(12).getTitle());
        assertEquals(45.52, db.getNode(12).getLat(), 0);
        assertEquals(12, db.getNode("u-12").getNid());
        assertEquals(12, db.getNodeIdFromUUID("u-12"));
        // The name lookup matches the stored "Corner Pub" when asked for "corner pub", and it
        // answers an unknown name with a boxed -1 rather than null.
        assertEquals(Long.valueOf(12), db.getNodeIdFromName("corner pub"));
        assertEquals(Long.valueOf(-1), db.getNodeIdFromName("No Such Pub"));
        // An unknown nid gives null rather than an exception.
        assertNull(db.getNode(999));

        // Only nid 12 is in both category 40 (contents 12|14) and category 41 (contents 12), so
        // the comma-separated list is expected to narrow to their common node. Category 40's type
        // is spelled "Category" yet it is still matched by title.
        assertEquals(Collections.singletonList(12), nids(db.getNodesByCategories("Bars, Live Music")));
        assertEquals(Arrays.asList(12, 14), nids(db.getNodesByCategoryId(40, "location", null, null, null)));
        // COUPON is expected to yield the "deal" node 70 and nothing else.
        assertEquals(Collections.singletonList(70), nids(db.getNodesByTypeAndTags(BarzDataType.COUPON, null)));

        // A repeating event is stored once per occurrence.
        List<BarzDrupalNode> events = db.getNodesByTypeAndTags(BarzDataType.EVENT, null);
        assertEquals(Arrays.asList(13, 13), nids(events));
        // One row per range in the event's pipe-separated "time" field, each with its own start.
        assertTrue(events.get(0).getStartDateTime() != events.get(1).getStartDateTime());

        List<BarzDrupalNode> items = db.getItemsByIds(BarzDataType.ALL, "30, 12");
        // The ids are asked for as "30, 12" but come back as 12, 30, so the result does not follow
        // the requested order.
        assertEquals(Arrays.asList(12, 30), nids(items));
        // The game row resolves home_team 31 to that team's title.
        assertEquals("Tigers", items.get(1).homeTeamTitle);
        // Equal period counts below the sport's: each team's row is padded on its own.
        assertEquals(Arrays.asList("7", "3", "-", "-", "0", "7", "-", "-"), items.get(1).getPeriods());
    }

    @Test
    public void relatedNodesOfANodeGroupByType() {
        GetItemInfo.BarzNodeInfo info = db.getNodeInfoById(12);
        // Fills the info's related buttons from node 12's parents (40|41|61) and relationships
        // (31|32|41).
        db.setRelated(info);

        // Keyed by type, so a later button of the same type would replace an earlier one here.
        Map<BarzDataType, RelatedButton> buttons = new LinkedHashMap<>();
        for (RelatedButton b : info.getRelated()) {
            buttons.put(b.type, b);
        }
        // Both related teams are on one button, in the order 32 then 31, the reverse of the
        // relationships field.
        assertArrayEquals(new int[] {32, 31}, buttons.get(BarzDataType.TEAM).ids);
        // 41 is both a parent and a relationship of node 12. Its title is the text expected on the
        // category button.
        assertEquals("Live Music", buttons.get(BarzDataType.CATEGORY).text);
    }

    @Test
    public void storedNodesListUnderEachSort() {
        NodesAdapter adapter = new NodesAdapter(RuntimeEnvironment.getApplication(),
                db.getNodesByTypeAndTags(BarzDataType.ALL, null));
        // Placed exactly at the Alehouse's stored coordinates, so that node's distance is zero.
        Location here = new Location("test");
        here.setLatitude(45.6);
        here.setLongitude(-122.7);
        adapter.setUserLocation(here);
        // Every SortType must yield at least one row for the same stored nodes.
        for (BarzDB.SortType sort : BarzDB.SortType.values()) {
            adapter.setSorting(sort);
            assertTrue(sort + " lists nothing", adapter.getCount() > 0);
        }
        adapter.setSorting(BarzDB.SortType.AZ);
        assertEquals("Alehouse", adapter.getItem(0).getTitle());
        adapter.setSorting(BarzDB.SortType.NEAREST);
        // Although Alehouse is at distance zero, it is expected at index 1, so one entry precedes
        // it under NEAREST.
        assertEquals("Alehouse", adapter.getItem(1).getTitle());
    }

    @Test
    public void followingMarksAndListsNodes() {
        db.changeFollowing(db.getNode(31), true);
        // After following team 31, it is the only followed node.
        assertEquals(Collections.singletonList(31), nids(db.getFollowingNodes()));

        // Marks every "team" node and category 40 as followable. Team 31 is already followed,
        // which is why only 32 and 40 remain in the list below.
        db.markNodesCanBeFollowed(new ArrayList<>(Collections.singletonList("team")),
                new ArrayList<>(Collections.singletonList("40")));
        // Followable nodes not yet followed.
        assertEquals(Arrays.asList(32, 40),
                nids(sorted(db.getNodesByTypeAndTags(BarzDataType.ALL, null, null, null, false, false, true))));

        db.updateContentUpdated(31, true);
        // Flags 31's content as updated; the query with both of those flags set is expected to
        // return only 31.
        assertEquals(Collections.singletonList(31),
                nids(db.getNodesByTypeAndTags(BarzDataType.ALL, null, null, null, true, true, false)));
    }

    private static List<BarzDrupalNode> sorted(List<BarzDrupalNode> nodes) {
        // Sorts in place by ascending nid, because the test pins membership and not the query's
        // own order. Subtracting these small positive nids cannot overflow.
        Collections.sort(nodes, (a, b) -> a.getNid() - b.getNid());
        return nodes;
    }

    @Test
    public void nominationsVotesAndTheUsersVotes() throws IOException {
        // Two nominations in campaign 60, category 61: 900 nominates node 12 and 901 nominates
        // node 14.
        db.insertNominations(NominationHandler.fromStream(json(
                "[{'nid':900,'campaign':60,'campaign_category':61,'nominee':12},"
                + "{'nid':901,'campaign':60,'campaign_category':61,'nominee':14}]")));
        // Results are keyed by nomination nid, not nominee: 900 gets 5 and 901 gets 9.
        db.updateResults(Arrays.asList(vote(900, 5), vote(901, 9)));

        List<BarzDrupalNode> nominees = db.getNomineesForCampaignAndContest(60, 61);
        // Nominees come back by descending votes: 14 (9 votes) before 12 (5 votes).
        assertEquals(Arrays.asList(14, 12), nids(nominees));
        assertEquals(9, nominees.get(0).getVotingValue());
        assertEquals(Collections.singletonList(60), nids(db.getCampaignsOfNominee(12)));
        assertEquals(61, db.getContestById(61).getNid());
        assertEquals(Collections.singletonList(61), nids(db.getContestsForNomineeAndCampaign(12, 60)));

        BestOfUtils.setUserId(7);
        // The vote for 12 is cast in contest 61 at 100 seconds. The vote for 14 has category 0.
        db.insertUserVotes(Arrays.asList(userVote(12, 61, 100), userVote(14, 0, 200)));
        BarzDrupalNode campaign = db.getCampaign(60);
        BarzDrupalNode contest = BestOfWorker.getNomineeData(db.getNode(12), campaign).get(0).contest;
        assertEquals(1, contest.localVotingStatus);
        // Stored in milliseconds: 100 seconds becomes 100000.
        assertEquals(100000L, contest.localVotingTimestamp);
        // Nominee 12, with 5 votes against 14's 9, is second in contest 61.
        assertEquals(2, contest.placeOfNomineeInContest);
        // A vote without a category is not counted in the previous vote's contest.
        assertEquals(-1, BestOfWorker.getNomineeData(db.getNode(14), campaign).get(0).contest.localVotingStatus);
    }

    /**
     * entityId is the nomination nid and value is its tally.
     */
    private static BarzVote vote(int nomination, int value) {
        BarzVote v = new BarzVote();
        v.entityId = nomination;
        v.value = value;
        return v;
    }

    /**
     * entityId is the nominee nid, categoryId is the contest, and timeStamp is in seconds.
     */
    private static BarzUserVote userVote(int nid, int category, long seconds) {
        BarzUserVote v = new BarzUserVote();
        v.entityId = nid;
        v.categoryId = category;
        v.timeStamp = seconds;
        return v;
    }

    @Test
    public void passportStampsCardsAndRedemptions() {
        // Card 50 gets stamps at locations 12 and 14, and card 51 gets one at location 114.
        db.saveStamp(12, "c1", 50, 1000L, 2);
        db.saveStamp(14, "c2", 50, 2000L, 1);
        db.saveStamp(114, "c3", 51, 3000L, 4);
        // Only card 50's two stamps are found; the one on card 51 is not counted.
        assertEquals(2, db.findStamps(50).size());

        // Only the cards that list the location itself, not nids that merely contain its digits.
        assertEquals(Collections.singletonList(50), nids(db.getRelatedLoyaltyCardsById(14)));
        // Each card with the locations it lists; a card without locations is listed alone.
        assertEquals(Arrays.asList(50, 12, 14, 51, 52), nids(db.getPassportRelatedNodes()));
        GetItemInfo.BarzNodeInfo info = db.getNodeInfoById(14);
        GetItemInfo.setItemInfo(info, false, false);
        // Card 50 is the only card listing location 14. The expected 3 equals the last arguments
        // of card 50's two stamps added together (2 + 1).
        assertEquals(3, info.stampsCount);

        db.createRedeemableCard(50, 10, 100L);
        db.createRedeemableCard(50, 10, 200L);
        // After the first earned card is redeemed, the card earned at 100 is still earned and the
        // one at 200 is redeemed. So the earned list gave the card earned at 200 first.
        db.findEarnedCards(50).get(0).redeem();
        assertEquals(100L, db.findEarnedCards(50).get(0).getEarnedOn());
        assertEquals(200L, db.findRedeemedCards(50).get(0).getEarnedOn());

        BarzDrupalNode pub = db.getNode(12);
        pub.setStamped();
        // setStamped persists its timestamp, because a fresh getNode(12) reads the same value
        // back.
        assertEquals(pub.getLastStampedTimestamp(), db.getNode(12).getLastStampedTimestamp());

        ((BarzApp) RuntimeEnvironment.getApplication()).getDB().insertLastRedeemed("u-70");
        // The redemption was recorded by the deal's uuid u-70 through the application's DB, and
        // the deal's info is then expected to show a positive lastRedeemed.
        GetItemInfo.BarzNodeInfo deal = db.getNodeInfoById(70);
        GetItemInfo.setItemInfo(deal, false, false);
        assertTrue(deal.lastRedeemed > 0);
    }

    @Test
    public void formDataAndUserInfoAreKept() {
        BestOfDB appDb = ((BarzApp) RuntimeEnvironment.getApplication()).getDB();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("email", "ann@example.org");
        data.put("name", "Ann");
        appDb.saveFormData("signup", data);
        // Form data comes back as a map equal to the one saved. An unknown form name gives an
        // empty map rather than null.
        assertEquals(data, appDb.getFormData("signup"));
        assertTrue(appDb.getFormData("other").isEmpty());

        BestOfUtils.setUser(7, "u-7", "member", "ann@example.org", "pw");
        // setUser is expected to store the user where getUser finds it by id, with its uuid and
        // email.
        assertEquals("u-7", appDb.getUser(7).userUuid);
        assertEquals("ann@example.org", appDb.getUser(7).email);
    }
}
