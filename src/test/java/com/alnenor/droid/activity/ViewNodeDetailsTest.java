/*
 * Shared fixture and tests for the generic node details screen. setUp loads the sample data and
 * keeps the returned activity in the static host, which ViewNodeDetailsGameTest also uses through
 * static imports of host, settle, start, next, nodeId and dialog. A test launches a node id via
 * ViewNodeDetails.Launcher from host, takes the fired intent with next and starts it with start.
 * It then checks the visible rows and texts and the intents that clicks fire. BestOfDB state
 * carries through a test, so later steps depend on earlier clicks such as following, redeeming or
 * stamping. Some tests also change rows or stop StubServer to steer what a refresh receives.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.passport.PassportTest;
import com.alnenor.droid.passport.PassportView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.alnenor.droid.SampleData.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewNodeDetailsTest {

    /**
     * Holds the activity from the latest SampleData.load. Every launch in both test classes goes
     * through it, so setUp must run before any helper here.
     */
    static Activity host;

    @Before
    public void setUp() {
        host = SampleData.load();
    }

    /** Lets background jobs end and their results arrive. */
    static void settle() throws InterruptedException {
        // Twenty rounds of idling the main looper and sleeping 25 ms, about half a second in all.
        // This lets background jobs post back and have their results drained. A job taking longer
        // is not waited for.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) throws Exception {
        // setup creates, starts and resumes the activity. The wait ends as soon as the screen is
        // finishing, so an activity that closes early returns without the loader being checked.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> a.isFinishing() || a.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        return a;
    }

    static Intent next(Activity a) {
        // Pops the next started intent from the shadow, so each call consumes one launch. The
        // assert fails the test when nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    static long nodeId(Intent i) {
        // Reads the ViewNodeDetails.Launcher the intent carries under this extra key and returns
        // its node id.
        return ((ViewNodeDetails.Launcher) i.getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data")).nodeId;
    }

    private ViewNodeDetails open(long nid) throws Exception {
        // launch without a class targets ViewNodeDetails itself.
        ViewNodeDetails.Launcher.prepare().setNodeId(nid).launch(host);
        return start(next(host), ViewNodeDetails.class);
    }

    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        ViewGroup buttons = a.findViewById(R.id.view_place_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Children without an id are skipped. Each kept name loses its view_place_button_ or
            // view_event_button_ prefix, so view_place_button_phone_number is listed as
            // phone_number.
            int id = buttons.getChildAt(i).getId();
            if (id != View.NO_ID && buttons.getVisibility() == View.VISIBLE) {
                rows.add(a.getResources().getResourceEntryName(id).replaceAll("view_(place|event)_button_", ""));
            }
        }
        return rows;
    }

    private static View content(Activity a) {
        // The first child of the content frame is the root view the activity set as its content.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // The latest dialog shown by any activity. The game tests use it too.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void ok() {
        // The looper is idled after the click so that work the click posts has run before the next
        // check.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void eachTypeShowsItsNameAndOnlyTheRowsItsDataHas() throws Exception {
        // Each case is a node id, its title, its subname, its button rows joined by commas in
        // screen order, and whether the image holder shows. Node 241 has no rows, so the join
        // gives an empty string.
        Object[][] cases = {
                {201L, "Corner Pub", "Downtown", "map_directions,phone_number,email", true},
                {202L, "Riverside Cafe", "Waterfront", "map_directions,phone_number,web_url", true},
                {211L, "Trivia Night", "At the Corner Pub", "start_end_datetime,cost,map_directions", false},
                {221L, "Happy Hour 2 for 1", "Corner Pub", "start_end_datetime,map_directions", false},
                {241L, "Visitor Guide", "Everything in one place", "", false},
        };
        for (Object[] c : cases) {
            ViewNodeDetails a = open((Long) c[0]);
            assertEquals(c[1], text(a, R.id.view_place_play));
            assertEquals(c[2], text(a, R.id.view_place_subname));
            assertEquals(c[3], String.join(",", rows(a)));
            assertEquals(c[4], a.findViewById(R.id.view_place_image_holder).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, a.findViewById(R.id.view_place_description).getVisibility());
        }
        // Node 801 shows its link target as text and hides the button container entirely.
        ViewNodeDetails link = open(801);
        assertEquals("barz://rss/news?feedname=external", text(link, R.id.link_node_detail));
        assertEquals(View.GONE, link.findViewById(R.id.view_place_buttons).getVisibility());
    }

    @Test
    public void relatedNodesAreButtonsThatOpenThem() throws Exception {
        ViewNodeDetails event = open(211);
        ViewGroup related = event.findViewById(R.id.view_item_related);
        // Related buttons use view ids from 1000 upward. The event's button opens location 201
        // only after the click's background work starts it, hence the wait.
        assertEquals(" 1 related location", ((TextView) related.findViewById(1000).findViewById(R.id.button)).getText());
        related.findViewById(1000).performClick();
        await(() -> shadowOf(event).peekNextStartedActivity() != null);
        assertEquals(201, nodeId(next(event)));

        ViewNodeDetails team = open(261);
        // On team 261 the related button opens NodesList with the ids "272,271" instead of a
        // single node.
        team.findViewById(1000).performClick();
        Intent list = next(team);
        assertEquals(NodesList.class.getName(), list.getComponent().getClassName());
        assertEquals("272,271", ((NodesList.Launcher) list.getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data")).ids);
        ViewNodeDetails pub = open(201);
        ((ViewGroup) pub.findViewById(R.id.loyaltycardlist)).getChildAt(0).performClick();
        assertEquals(701, nodeId(next(pub)));
    }

    @Test
    public void eachRowActs() throws Exception {
        ViewNodeDetails pub = open(201);
        // Phone opens the dialer with a tel: URI, email a mailto: URI, and map directions opens
        // ViewMap.
        pub.findViewById(R.id.view_place_button_phone_number).performClick();
        Intent dial = next(pub);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:503-555-0101", dial.getDataString());
        pub.findViewById(R.id.view_place_button_email).performClick();
        assertEquals("mailto:pub@example.com", next(pub).getDataString());
        pub.findViewById(R.id.view_place_button_map_directions).performClick();
        assertEquals(ViewMap.class.getName(), next(pub).getComponent().getClassName());
        Gallery gallery = pub.findViewById(R.id.view_place_gallery);
        gallery.performItemClick(null, 1, 1);
        Intent images = next(pub);
        assertEquals(GalleryActivity.class.getName(), images.getComponent().getClassName());
        // The gallery intent is replayed into GalleryActivity, whose content root is a Gallery.
        // Its selection at 1 proves the clicked position was carried across.
        assertEquals(1, ((Gallery) content(Robolectric.buildActivity(GalleryActivity.class, images).setup().get())).getSelectedItemPosition());

        ViewNodeDetails cafe = open(202);
        cafe.findViewById(R.id.view_place_button_web_url).performClick();
        // The cafe's web row opens the page served by the local StubServer.
        assertEquals("http://localhost:8765/page.html", next(cafe).getDataString());
        Gallery one = cafe.findViewById(R.id.view_place_gallery);
        // The single picture loads in the background. It is clicked only after its drawable
        // exists, because that click opens ViewPicture with the image.
        await(() -> ((ImageView) one.getChildAt(0)).getDrawable() != null);
        one.performItemClick(one.getChildAt(0), 0, 0);
        ViewPicture picture = Robolectric.buildActivity(ViewPicture.class, next(cafe)).setup().get();
        assertNotNull(((ImageView) content(picture)).getDrawable());

        ViewNodeDetails walk = open(231);
        // Tapping the walk's title starts PlayVideo with the walk's video URL.
        walk.findViewById(R.id.view_place_play).performClick();
        Intent video = next(walk);
        assertEquals(PlayVideo.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra(PlayVideo.EXTRA_VIDEO_URL).endsWith("/history-walk.mp4"));

        ViewNodeDetails card = open(701);
        card.findViewById(R.id.loyaltycard_rulesandregs_wrapper).performClick();
        // The rules row of card 701 starts an activity whose "message" extra carries the card's
        // rules text.
        assertEquals("One stamp per visit per day.", next(card).getStringExtra("message"));
    }

    /** The screen as drawn, and the colour at a view's centre in it. */
    private static int drawnAt(Activity a, View v) {
        // The sample point is v's window position plus half its size. A 100x50 view at (10,200) is
        // read at (60,225).
        View root = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return screen.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawnGalleryShowsItsPicturesWithOneDotEachAndASinglePictureOpens() throws Exception {
        // NATIVE graphics mode makes draw produce real pixels, so the drawn colour can be compared
        // with the first picture's bitmap.
        ViewNodeDetails pub = open(201);
        Gallery gallery = pub.findViewById(R.id.view_place_gallery);
        await(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
        ImageView first = (ImageView) gallery.getChildAt(0);
        assertEquals(((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(32, 32), drawnAt(pub, first));

        View pager = pub.findViewById(R.id.pager);
        Bitmap dots = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        dots.eraseColor(Color.WHITE);
        // The pager is drawn over a white background, so any non-white pixel belongs to a dot.
        pager.draw(new Canvas(dots));
        List<Integer> centres = new ArrayList<>();
        int y = dots.getHeight() / 2, runStart = -1;
        // Scans the pager's middle row, treating each run of non-white pixels as one dot and
        // keeping the colour at its middle. x runs one past the width, so a run touching the right
        // edge is still closed. A run from x=10 that ends when x=20 turns white is sampled at
        // (10+20)/2 = 15.
        for (int x = 0; x <= dots.getWidth(); x++) {
            boolean dot = x < dots.getWidth() && dots.getPixel(x, y) != Color.WHITE;
            if (dot && runStart < 0) {
                runStart = x;
            } else if (!dot && runStart >= 0) {
                centres.add(dots.getPixel((runStart + x) / 2, y));
                runStart = -1;
            }
        }
        // Two pictures give two dots: the first dark grey and the second light grey.
        assertEquals(Arrays.asList(Color.DKGRAY, Color.LTGRAY), centres);

        ViewNodeDetails cafe = open(202);
        Gallery one = cafe.findViewById(R.id.view_place_gallery);
        await(() -> ((ImageView) one.getChildAt(0)).getDrawable() != null);
        one.performItemClick(one.getChildAt(0), 0, 0);
        assertEquals(ViewPicture.class.getName(), next(cafe).getComponent().getClassName());
    }

    private List<String> shareMenu(ViewNodeDetails a) {
        // Opens the share menu and returns its dialog item labels in order.
        shadowOf(a).clickMenuItem(R.id.menu_item_share);
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    @Test
    public void shareMenuOffersWhatTheNodeAllowsAndEachChoiceActs() throws Exception {
        String share = host.getString(R.string.menu_share);
        ViewNodeDetails team = open(261);
        // Item 0 is always share, and item 1 depends on the node. Following changes the
        // view_place_follow label and the next menu to unfollow. Unfollowing then leaves the list
        // empty, since 261 was the only follow.
        assertEquals(Arrays.asList(share, host.getString(R.string.menu_follow)), shareMenu(team));
        shadowOf(dialog()).clickOnItem(1);
        assertTrue(BestOfDB.INSTANCE.getFollowingNodes().stream().anyMatch(n -> n.getNid() == 261));
        assertEquals(host.getString(R.string.menu_unfollow), text(team, R.id.view_place_follow));
        assertEquals(Arrays.asList(share, host.getString(R.string.menu_unfollow)), shareMenu(team));
        shadowOf(dialog()).clickOnItem(1);
        assertTrue(BestOfDB.INSTANCE.getFollowingNodes().isEmpty());

        ViewNodeDetails pub = open(201);
        // A pub offers a passport stamp, which opens PassportView.
        assertEquals(Arrays.asList(share, host.getString(R.string.menu_stamp_passport)), shareMenu(pub));
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(PassportView.class.getName(), next(pub).getComponent().getClassName());

        ViewNodeDetails event = open(211);
        // An event offers adding to the calendar as an ACTION_INSERT titled with its name. Item 0
        // wraps a send intent, whose text starts with that name, in a chooser.
        assertEquals(Arrays.asList(share, host.getString(R.string.menu_add_to_calendar)), shareMenu(event));
        shadowOf(dialog()).clickOnItem(1);
        Intent calendar = next(event);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Trivia Night", calendar.getStringExtra(CalendarContract.Events.TITLE));
        shareMenu(event);
        shadowOf(dialog()).clickOnItem(0);
        Intent chooser = next(event);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Trivia Night"));
    }

    private void redeem(ViewNodeDetails a) throws Exception {
        // Confirming the dialog titled with the redeem prompt shows a second dialog. Its message
        // is "Code: " with eight uppercase hex digits, a blank line, then any text; (?s) lets the
        // dot match the newlines. settle lets the redemption be stored.
        a.findViewById(R.id.redeem_button).performClick();
        assertEquals(a.getString(R.string.redeem_this_coupon_now_), shadowOf(dialog()).getTitle());
        ok();
        assertTrue(shadowOf(dialog()).getMessage().toString().matches("(?s)Code: [0-9A-F]{8}\n\n.*"));
        settle();
    }

    @Test
    public void aCouponIsRedeemedThroughTheConfirmDialogAndASingleUseOneThenHides() throws Exception {
        // Coupon 221 hides its button after one redemption and stays hidden on a freshly opened
        // screen. Coupon 222 keeps it, and event 211 never shows one.
        ViewNodeDetails daily = open(221);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.redeem_button).getVisibility());
        redeem(daily);
        assertEquals(View.GONE, daily.findViewById(R.id.redeem_button).getVisibility());
        assertEquals(View.GONE, open(221).findViewById(R.id.redeem_button).getVisibility());

        ViewNodeDetails unlimited = open(222);
        redeem(unlimited);
        assertEquals(View.VISIBLE, unlimited.findViewById(R.id.redeem_button).getVisibility());
        assertEquals(View.GONE, open(211).findViewById(R.id.redeem_button).getVisibility());
    }

    private static List<String> cardRows(Activity a, int id) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = a.findViewById(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as "title: earned text", taken from the card's title and earned-on
            // views.
            rows.add(((TextView) row.findViewById(R.id.loyalty_card_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.earnedontext)).getText());
        }
        return rows;
    }

    @Test
    public void aLoyaltyCardShowsItsStampsAndEarnedAndRedeemedCards() throws Exception {
        ViewNodeDetails.Launcher.prepare().setNodeId(201).launch(host);
        // The controller is kept so the pub screen can be paused and resumed later, which makes it
        // show the new stamp count.
        ActivityController<ViewNodeDetails> pub = Robolectric.buildActivity(ViewNodeDetails.class, next(host)).setup();
        settle();
        assertEquals("0 stamps", text(pub.get(), R.id.passport_button));
        ViewNodeDetails card = open(701);
        assertEquals(Arrays.asList("Loyalty Card - In Progress: 0 of 3 stamps"), cardRows(card, R.id.loyaltycard_stamps_here));
        assertEquals("2 participating locations", text(card, R.id.loyaltycard_participating));
        // Four scans, each after PassportTest.aDayPasses, so every scan counts as a new day's
        // stamp. Each click starts a scan for a result, and the test feeds it back as RESULT_OK
        // with the card's QR data.
        for (int i = 0; i < 4; i++) {
            PassportTest.aDayPasses();
            card.findViewById(R.id.loyaltycard_stamp_btn).performClick();
            Intent scan = shadowOf(card).getNextStartedActivityForResult().intent;
            shadowOf(card).receiveResult(scan, Activity.RESULT_OK,
                    new Intent().putExtra("intentqrdata", "7b1c0000-0000-4000-8000-000000000701"));
        }
        pub.pause().resume();
        settle();
        // With 3 stamps per card, 4 stamps fill one card (now "Tap to Redeem") and leave 1 toward
        // the next, giving "1 of 3".
        assertEquals("4 stamps", text(pub.get(), R.id.passport_button));
        List<String> rows = cardRows(card, R.id.loyaltycard_stamps_here);
        assertEquals("Loyalty Card - In Progress: 1 of 3 stamps", rows.get(0));
        assertTrue(rows.get(1).startsWith("Loyalty Card - Tap to Redeem: Earned on "));

        ((ViewGroup) card.findViewById(R.id.loyaltycard_stamps_here)).getChildAt(1).findViewById(R.id.stampLinearLayout).performClick();
        ok();
        assertEquals(1, cardRows(card, R.id.loyaltycard_stamps_here).size());
        assertTrue(cardRows(card, R.id.loyaltycards_redeemed).get(0).startsWith("Loyalty Card: " + card.getString(R.string.redeemed_on)));
    }

    @Test
    public void refreshFetchesTheNodeAfreshAndTheUpdatingIndicatorGoes() throws Exception {
        ViewNodeDetails game = open(271);
        settle();
        // The stored home score is set to 10 so that reading 17 later can only come from the
        // server.
        BestOfDB.INSTANCE.getDatabase().execSQL("UPDATE nodes SET home_score = '10' WHERE nid = 271");
        View refresh = game.findViewById(R.id.refresh);
        View updating = game.findViewById(R.id.updating);
        // Two refreshes, the second after StubServer stops. Both show updating and disable refresh
        // while running, then hide updating and re-enable refresh.
        for (boolean serverUp : new boolean[] {true, false}) {
            if (!serverUp) {
                StubServer.stop();
            }
            refresh.performClick();
            assertEquals(View.VISIBLE, updating.getVisibility());
            assertFalse(refresh.isEnabled());
            await(() -> updating.getVisibility() == View.GONE);
            assertTrue(refresh.isEnabled());
        }
        // The node keeps the 17 from the first, successful fetch, and the failed fetch does not
        // close the screen.
        BarzDrupalNode fresh = BestOfDB.INSTANCE.getNode(271);
        assertEquals("17", fresh.getHomeScore());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aDeepLinkOpensTheNodeAndAnUnknownIdCloses() throws Exception {
        String scheme = host.getString(R.string.node_details_scheme);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://node?id=201"));
        // The package manager resolves the implicit node link to ViewNodeDetails.
        assertEquals(ViewNodeDetails.class.getName(),
                host.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("Corner Pub", text(start(link, ViewNodeDetails.class), R.id.view_place_play));
        // An id with no node makes the screen finish instead of showing.
        Activity unknown = start(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://node?id=99999")), ViewNodeDetails.class);
        assertTrue(unknown.isFinishing());
    }
}
