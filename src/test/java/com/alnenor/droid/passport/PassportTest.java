/*
 * Tests loyalty passport stamping end to end on sample data loaded before each test. Helpers chain
 * the real screens by hand: a screen's recorded intent builds the next activity, and the scan
 * helper answers the scanner request the way the scanner app would. A PassportView result is then
 * handed back to the card screen that asked for it. Stamps are limited per day, so tests that
 * stamp one card several times age every stored stamp a day between scans.
 */
package com.alnenor.droid.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.activity.ViewNodeDetails;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.passport.data.PassportSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassportTest {
    /**
     * The code scanned for card CARD; the tests expect each accepted scan of it to add one stamp
     * to that card. CARD and LOCATION are node ids in the sample data.
     */
    static final String CODE = "7b1c0000-0000-4000-8000-000000000701";
    static final int CARD = 701, LOCATION = 201;

    private Activity host;

    @Before
    public void load() {
        host = SampleData.load();
    }

    /** The next activity started for result (also taken off the list of started ones). */
    public static ShadowActivity.IntentForResult startedForResult(Activity from) {
        // A for-result start shows up on both shadow lists; clearing the plain one too keeps later
        // assertNull checks on started activities from seeing the scanner.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Answers the scanner app that the scan screen started, as the scanner app does. */
    public static void scan(Activity scanScreen, String code) {
        Intent scanner = startedForResult(scanScreen).intent;
        // The scan screen must ask for the scanner app's SCAN action, and the answer carries the
        // code in the SCAN_RESULT extra.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(scanScreen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // Each scan screen finishes itself once it has the answer, so a fresh one must be built
        // for the next scan.
        assertTrue(scanScreen.isFinishing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(ViewGroup rows, int i, int id) {
        return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static int stamps(ViewGroup rows, int i) {
        return ((ViewGroup) rows.getChildAt(i).findViewById(R.id.stampLinearLayout)).getChildCount();
    }

    private static ViewGroup group(Activity a, int id) {
        return (ViewGroup) a.findViewById(id);
    }

    /**
     * Asserts the next started activity is of the given type, then builds it through the full
     * create-start-resume setup.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private ViewNodeDetails details(int nid) throws InterruptedException {
        // The details screen loads in the background; it is ready once either its stamp rows or
        // its card list has at least one child.
        ViewNodeDetails.Launcher.prepare().setNodeId(nid).launch(host);
        final ViewNodeDetails details = next(host, ViewNodeDetails.class);
        SampleData.await(() -> group(details, R.id.loyaltycard_stamps_here).getChildCount() + group(details, R.id.loyaltycardlist).getChildCount() > 0);
        return details;
    }

    /** Moves every stored stamp a day back, as if the next scan came a day later. */
    public static void aDayPasses() {
        // 86400 is the seconds in one day, so stamped_on holds seconds.
        BestOfDB.INSTANCE.getDatabase().execSQL("UPDATE stamps SET stamped_on = stamped_on - 86400");
    }

    /** The card screen's stamp button: PassportView for result 1011, its answer back to the card screen. */
    private void stampFromCard(ViewNodeDetails details, String code) {
        details.findViewById(R.id.loyaltycard_stamp_btn).performClick();
        ShadowActivity.IntentForResult started = startedForResult(details);
        // 1011 is the request code the card screen uses to get the stamp result back.
        assertEquals(1011, started.requestCode);
        PassportView view = Robolectric.buildActivity(PassportView.class, started.intent).setup().get();
        scan(view, code);
        // Robolectric does not route results between activities, so the PassportView's result is
        // delivered to the card screen by hand.
        shadowOf(details).receiveResult(started.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    }

    @Test
    public void cardScansStampValidCodesRefuseForeignOnesAndTheLastStampMakesARedeemableCard() throws Exception {
        ViewNodeDetails details = details(CARD);
        // A code that belongs to no card gives the invalid-code toast, starts no earned screen and
        // leaves the count at zero.
        stampFromCard(details, "foreign-code");
        assertEquals(details.getString(R.string.passport_invalid_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(0, BestOfDB.INSTANCE.getStampCount(CARD));

        stampFromCard(details, CODE);
        PassportEarnedStamp earned = next(details, PassportEarnedStamp.class);
        assertEquals("Pub Passport", text(earned, R.id.title));
        assertEquals(earned.getString(R.string.passport_stamp_earned) + "\n1 stamp", text(earned, R.id.text));
        assertEquals("1 of 3 stamps", text(details, R.id.earnedontext));
        assertEquals(1, group(details, R.id.loyaltycard_stamps_here).getChildCount());

        // Without aging the stored stamps, a repeat scan on the same day could hit the card's
        // daily limit.
        aDayPasses();
        stampFromCard(details, CODE);
        next(details, PassportEarnedStamp.class);
        aDayPasses();
        stampFromCard(details, CODE);
        earned = next(details, PassportEarnedStamp.class);
        // The third stamp fills a 3-stamp card: it becomes a redeemable row with 3 stamps, and a
        // fresh empty card row (0 of 3) goes above it.
        assertEquals(earned.getString(R.string.passport_card_earned), text(earned, R.id.description));
        ViewGroup rows = group(details, R.id.loyaltycard_stamps_here);
        assertEquals(2, rows.getChildCount());
        assertEquals("0 of 3 stamps", text(rows, 0, R.id.earnedontext));
        assertEquals("Loyalty Card - Tap to Redeem", text(rows, 1, R.id.loyalty_card_title));
        assertEquals(3, stamps(rows, 1));
    }

    @Test
    public void aRedeemableCardIsRedeemedOnceThenShowsItsDate() throws Exception {
        ViewNodeDetails details = details(CARD);
        for (int i = 0; i < 3; i++) {
            aDayPasses();
            stampFromCard(details, CODE);
        }
        // The three stamp rounds each started an earned screen; clearing them makes next() below
        // find the redeem screen.
        shadowOf(details).clearNextStartedActivities();
        group(details, R.id.loyaltycard_stamps_here).getChildAt(1).findViewById(R.id.stampLinearLayout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's confirm button posted before the
        // screens are checked.
        shadowOf(Looper.getMainLooper()).idle();

        PassportEarnedStamp redeemed = next(details, PassportEarnedStamp.class);
        assertTrue(text(redeemed, R.id.text).startsWith(redeemed.getString(R.string.passport_card_redeemed)));
        // The redeemed card leaves the stamp rows, leaving only the fresh card, and moves to the
        // redeemed list dated today.
        assertEquals(1, group(details, R.id.loyaltycard_stamps_here).getChildCount());
        ViewGroup done = group(details, R.id.loyaltycards_redeemed);
        assertEquals(1, done.getChildCount());
        String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertTrue(text(done, 0, R.id.earnedontext).startsWith("Redeemed on " + date));
    }

    @Test
    public void locationPassportStampsTheCardOfTheScannedCode() throws Exception {
        ViewNodeDetails location = details(LOCATION);
        // The location's passport button starts PassportView normally, not for result, and the
        // scan is handled inside that screen.
        location.findViewById(R.id.passport_button).performClick();
        Intent started = shadowOf(location).getNextStartedActivity();
        PassportView view = Robolectric.buildActivity(PassportView.class, started).setup().get();
        scan(view, "foreign-code");
        assertEquals(view.getString(R.string.passport_invalid_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(view).getNextStartedActivity());

        // The first scan screen has finished, so the same intent builds a new one for the valid
        // scan.
        view = Robolectric.buildActivity(PassportView.class, started).setup().get();
        scan(view, CODE);
        next(view, PassportEarnedStamp.class);
        assertEquals(1, BestOfDB.INSTANCE.getStampCount(CARD));
        // The stamp records the location whose passport button started the scan.
        assertEquals(LOCATION, BestOfDB.INSTANCE.findStamps(CARD).get(0).locationNid);
    }

    @Test
    public void aCardTakesNoMoreScansPerDayThanItsFrequency() throws Exception {
        // Node 202's passport accepts the code for card 702, which allows 2 stamps a day: scans 1
        // and 2 stamp, scan 3 gets the limit toast, and scan 4 stamps again after a day has
        // passed, giving 3.
        ViewNodeDetails cafe = details(202);
        cafe.findViewById(R.id.passport_button).performClick();
        Intent started = shadowOf(cafe).getNextStartedActivity();
        for (int scan = 1; scan <= 4; scan++) {
            if (scan == 4) {
                aDayPasses();
            }
            PassportView view = Robolectric.buildActivity(PassportView.class, started).setup().get();
            scan(view, "7b1c0000-0000-4000-8000-000000000703");
            if (scan == 3) {
                assertEquals(view.getString(R.string.passport_stamp_limit, 2, "day"), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(view).getNextStartedActivity());
            } else {
                next(view, PassportEarnedStamp.class);
            }
        }
        assertEquals(3, BestOfDB.INSTANCE.getStampCount(702));
    }

    @Test
    public void passportLinkListsEachCardWithItsStampsAndOpensItsDetails() throws Exception {
        // Registering skips the intro screen, and the saved stamp and redeemable card give the
        // list known rows.
        PassportSettings.INSTANCE.setRegistered();
        BestOfDB.INSTANCE.saveStamp(LOCATION, CODE, CARD, 1000L, 4);
        BestOfDB.INSTANCE.createRedeemableCard(CARD, 3, 1000L);
        PageInfo.parseAndStartLink(host, new PageInfo(null, host, DB.StateType.DOWNLOAD), "barz://passport");
        PassportList list = next(host, PassportList.class);
        ViewGroup rows = group(list, R.id.loyaltycardlist);
        // Rows come in order: card 701 in progress, its redeemable card, then the unstamped coffee
        // card. Each card shows 3 stamp slots even when only 1 is stamped.
        assertEquals(3, rows.getChildCount());
        assertEquals("Pub Passport", text(rows, 0, R.id.loyalty_card_title));
        assertEquals("1 of 3 stamps", text(rows, 0, R.id.earnedontext));
        assertEquals(3, stamps(rows, 0));
        assertEquals("Pub Passport - Tap to Redeem", text(rows, 1, R.id.loyalty_card_title));
        assertEquals(3, stamps(rows, 1));
        assertEquals("Coffee Card", text(rows, 2, R.id.loyalty_card_title));

        rows.getChildAt(0).performClick();
        // Tapping a row starts the details screen with a serialized launcher under this extra key,
        // holding the card's node id.
        ViewNodeDetails.Launcher launcher = (ViewNodeDetails.Launcher) shadowOf(list).getNextStartedActivity()
                .getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data");
        assertEquals(CARD, launcher.nodeId);
    }

    @Test
    public void introShowsUntilRegistered() {
        // An unregistered user gets the intro on top of the list; its button registers and closes
        // it, so the second show starts nothing after the list.
        PassportList.show(host, false);
        PassportList list = next(host, PassportList.class);
        PassportIntro intro = next(list, PassportIntro.class);
        intro.findViewById(R.id.button).performClick();
        assertTrue(intro.isFinishing());

        PassportList.show(host, false);
        assertNull(shadowOf(next(host, PassportList.class)).getNextStartedActivity());
    }
}
