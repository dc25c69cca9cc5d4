package com.alnenor.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.BestOfWorker;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.NomineeData;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.form.BestOfRegLogin;
import com.alnenor.droid.rest.BestOfNetUtils;
import com.alnenor.droid.rest.GetBestOfData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static android.os.Looper.getMainLooper;
import static com.alnenor.droid.SampleData.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Campaigns, contests and voting on the server stand-in's sample campaigns. */
@RunWith(RobolectricTestRunner.class)
public class CampaignsTest {

    /**
     * Links are started from this activity, and its queue of started intents is read through the
     * Robolectric shadow.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = SampleData.load();
        // Each test starts logged out, which the voting tests need so that the first vote tap asks
        // for a login.
        BestOfUtils.unsetUser();
    }

    /** Starts the screen an intent names and waits until it has loaded. */
    private static Activity start(Intent intent) throws Exception {
        // Class.forName builds whichever activity the intent's component names, and passing the
        // intent hands its extras to it; asSubclass fails if the class is not an Activity.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The screens hide R.id.loader once their data is shown; await fails the test if it is
        // still visible when polling gives up.
        await(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        return a;
    }

    private Activity link(String link) throws Exception {
        PageInfo.parseAndStartLink(host, new PageInfo("Home", host, DB.StateType.DOWNLOAD), link);
        // getNextStartedActivity removes the intent from the shadow's queue, so each link call
        // consumes exactly the screen it started.
        return start(shadowOf(host).getNextStartedActivity());
    }

    /** The text of view id in each row of the screen's list. */
    private static List<String> rows(Activity a, int id) {
        ListView list = a.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Starting at the header count skips header rows, and a null convertView makes getView
        // inflate a fresh row for each position.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return rows;
    }

    private static Intent open(Activity a, String title) {
        ListView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only node items match, and the first position with that title wins.
            if (item instanceof BarzDrupalNode && title.equals(((BarzDrupalNode) item).getTitle())) {
                list.performItemClick(null, i, i);
                // The started screen is returned as an intent, not built, so callers can inspect
                // its extras or pass it on to start.
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void eachCampaignsLinkListsItsCampaigns() throws Exception {
        // The expected lists are compared in order, so list order is part of each check.
        List<String> city = Arrays.asList("Best of the City"), season = Arrays.asList("Best of the Season"),
                both = Arrays.asList("Best of the City", "Best of the Season");
        // The link forms covered are a single id, a comma-separated ids list, a category name, a
        // banner key with a URL-encoded category name, and no filter at all, which lists both
        // campaigns.
        assertEquals(city, rows(link("barz://campaigns?id=501"), R.id.title));
        assertEquals(season, rows(link("barz://campaigns?ids=502"), R.id.title));
        assertEquals(both, rows(link("barz://campaigns?ids=501,502"), R.id.title));
        assertEquals(season, rows(link("barz://campaigns?category_names=Sports"), R.id.title));
        assertEquals(city, rows(link("barz://campaigns?banner_key=b&category_names=Best%20Of"), R.id.title));
        assertEquals(both, rows(link("barz://campaigns"), R.id.title));
    }

    @Test
    public void campaignOpensContestsWhoseNomineesComeByPlaceAndOpenTheirDetails() throws Exception {
        Activity contests = start(open(link("barz://campaigns?id=502"), "Best of the Season"));
        assertEquals(Arrays.asList("Game of the Season"), rows(contests, R.id.title));
        Activity contest = start(open(contests, "Game of the Season"));
        assertEquals(Arrays.asList("Wolves vs Tigers", "Eagles vs Tigers"), rows(contest, R.id.title));
        // R.id.text pairs each nominee's place with its vote count, in the same order as the
        // titles above.
        assertEquals(Arrays.asList("1st place, 3 votes", "2nd place, 0 votes"), rows(contest, R.id.text));

        Intent details = open(contest, "Wolves vs Tigers");
        assertEquals(ViewNodeDetailsGame.class.getName(), details.getComponent().getClassName());
        // The details launcher travels as a serializable extra under this key; the three ids tie
        // node 274 to campaign 502 and contest 514.
        ViewNodeDetails.Launcher l = (ViewNodeDetails.Launcher) details.getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data");
        assertEquals(Arrays.asList(274L, 502L, 514L), Arrays.asList(l.nodeId, l.campaignId, l.categoryId));
    }

    @Test
    public void categoryLinkShowsThatCategory() throws Exception {
        Activity category = link("barz://categories?id=511");
        assertEquals("Best Bar", ((TextView) category.findViewById(R.id.header_title)).getText().toString());
        assertEquals(Arrays.asList("Corner Pub", "Riverside Cafe"), rows(category, R.id.title));
        assertEquals(Arrays.asList("1st place, 12 votes", "2nd place, 7 votes"), rows(category, R.id.text));
    }

    /** Picks a sort from the contest's sort dialog, or fails when it is not offered. */
    private static void sort(Activity contest, int title) {
        // getLatestAlertDialog is the sort dialog the sorter click just opened.
        contest.findViewById(R.id.sorter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (contest.getString(title).equals(options.getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // The "not offered" ending of this message is what the sorting test checks to tell a
        // missing option from other failures.
        throw new AssertionError(contest.getString(title) + " not offered");
    }

    @Test
    public void contestSortsAsOfferedWithWinnerOrderOnlyOnceReportingStarted() throws Exception {
        // Game of the Season in campaign 502 is the contest whose reporting has started, so both
        // A–Z and winner order are offered there.
        Activity reported = start(open(start(open(link("barz://campaigns?id=502"), "Best of the Season")), "Game of the Season"));
        sort(reported, R.string.sorting_type_az);
        assertEquals(Arrays.asList("Eagles vs Tigers", "Wolves vs Tigers"), rows(reported, R.id.title));
        sort(reported, R.string.sorting_type_winner);
        assertEquals(Arrays.asList("Wolves vs Tigers", "Eagles vs Tigers"), rows(reported, R.id.title));

        // Best Coffee in campaign 501 has not started reporting, so the winner sort must be
        // missing from its dialog.
        Activity voting = start(open(start(open(link("barz://campaigns?id=501"), "Best of the City")), "Best Coffee"));
        try {
            sort(voting, R.string.sorting_type_winner);
            fail("winner order offered before reporting");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().endsWith("not offered"));
        }
    }

    private static void touchUp(View v) {
        // A lone ACTION_UP at (0, 0) with no preceding DOWN is enough for the vote button, as the
        // following checks rely on.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The first contest row of the details: standing and vote button. */
    private static String voteRow(Activity details) {
        // The returned string is "standing / button label", which the voting tests compare whole
        // or by its ending.
        ViewGroup row = (ViewGroup) ((ViewGroup) details.findViewById(R.id.nominations)).getChildAt(0);
        return ((TextView) row.findViewById(R.id.contest_votes)).getText() + " / "
                + ((Button) row.findViewById(R.id.vote)).getText();
    }

    private Activity details() throws Exception {
        // Category 511 lists Corner Pub; the details screen is built directly and counted as ready
        // once its nominations container has at least one row.
        Intent intent = open(link("barz://categories?id=511"), "Corner Pub");
        Activity a = Robolectric.buildActivity(ViewNodeDetails.class, intent).setup().get();
        await(() -> ((ViewGroup) a.findViewById(R.id.nominations)).getChildCount() > 0);
        return a;
    }

    /** Logs fan@example.com in on the form an intent opens. */
    private static void logIn(Intent form) throws Exception {
        Activity login = Robolectric.buildActivity(BestOfRegLogin.class, form).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("fan@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        // The form finishing is taken as a successful login; await fails the test if it never
        // finishes.
        login.findViewById(R.id.button).performClick();
        await(login::isFinishing);
    }

    @Test
    public void loggingInOnAFreshInstallShowsTheUsersVotesFromTheServerAndTheirWithdrawWorks() throws Exception {
        // fan@example.com (uid 2) voted for Corner Pub as Best Bar on another install
        assertEquals(200, BestOfNetUtils.postToUrlWithCookie(false, false, BestOfUtils.INSTANCE.getCastVoteUrl(),
                "{\"entity_id\":201,\"tag\":\"511\",\"value\":1,\"uid\":2}", null).responseCode);
        // Before login the server-side vote is not shown as the user's, so the button still reads
        // Vote.
        assertEquals("1st place, 12 votes / Vote", voteRow(details()));

        BestOfRegLogin.displayForm(host, false, false);
        // displayForm starts the form from host, and the intent it queued is taken from the
        // shadow.
        logIn(shadowOf(host).getNextStartedActivity());
        Activity details = details();
        // A freshly built details screen after login shows the vote cast elsewhere as the user's
        // own, offering a withdrawal.
        assertEquals("1st place, 12 votes / Withdraw vote", voteRow(details));
        touchUp(details.findViewById(R.id.vote));
        // the screen turns back only when the server took the withdrawal
        await(() -> voteRow(details).endsWith(details.getString(R.string.vote)));
    }

    @Test
    public void loggedInUserCastsAndWithdrawsAVoteCountedByTheServer() throws Exception {
        Activity details = details();
        assertEquals("1st place, 12 votes / Vote", voteRow(details));

        // Not logged in: asked to log in first.
        touchUp(details.findViewById(R.id.vote));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.bestof_vote_login_prompt), shadowOf(prompt).getMessage().toString());
        // The positive button leads to the login form; idling the main looper runs the work that
        // click posted so the form's intent is queued.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent form = shadowOf(details).getNextStartedActivity();
        assertEquals(BestOfRegLogin.class.getName(), form.getComponent().getClassName());
        logIn(form);
        // User id 2 is the account that logIn signs in with.
        assertEquals(2, BestOfUtils.getUserId());

        // before brackets the tap, so the local voting timestamp checked below must have been set
        // by this vote.
        long before = System.currentTimeMillis();
        touchUp(details.findViewById(R.id.vote));
        await(() -> voteRow(details).endsWith(details.getString(R.string.withdraw_vote)));
        // The first nominee entry for node 201 in campaign 501 should be contest 511 with status
        // 1.
        NomineeData vote = BestOfWorker.getNomineeData(BestOfDB.INSTANCE.getNode(201), BestOfDB.INSTANCE.getCampaign(501)).get(0);
        assertEquals(Arrays.asList(511, 1), Arrays.asList(vote.contest.getNid(), vote.getStatus()));
        assertTrue(vote.contest.localVotingTimestamp >= before);
        // The reload after the vote shows the opening hours and the loyalty card once.
        assertEquals(7, ((ViewGroup) details.findViewById(R.id.opening_hours_table)).getChildCount());
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.loyaltycardlist)).getChildCount());

        // Same refresh call SampleData.load makes, so the next details screen shows counts as the
        // server now reports them: 12 plus this vote is 13.
        GetBestOfData.getNodesAndReturnCampaigns(true);
        assertEquals("1st place, 13 votes / Withdraw vote", voteRow(details()));
        BarzDrupalNode campaign = BestOfDB.INSTANCE.getCampaign(501);
        // before must fall inside campaign 501's voting period, which confirms the vote was cast
        // while voting was open.
        assertTrue(campaign.getVotingPeriodStart() < before && before < campaign.getVotingPeriodEnd());

        // The withdrawal goes through a new details screen, and a further refresh must bring the
        // server count back to 12.
        Activity again = details();
        touchUp(again.findViewById(R.id.vote));
        await(() -> voteRow(again).endsWith(again.getString(R.string.vote)));
        GetBestOfData.getNodesAndReturnCampaigns(true);
        assertEquals("1st place, 12 votes / Vote", voteRow(details()));
    }
}
