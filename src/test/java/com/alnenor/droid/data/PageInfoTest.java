/*
 * Drives PageInfo.parseAndStartLink with each supported link form and checks which screens start
 * and with which arguments. Each LINKS row holds a link and the expected started screens as text
 * (short class names, or action and data); longer rows add an extras path and its expected value.
 * The open helper polls the main looper, because some links start their screen only after lookups
 * finish. arg reads nested extras fields by reflection. A second test sets a last known GPS
 * location and checks that it is added to a webform link.
 */
package com.alnenor.droid.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alnenor.droid.SampleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageInfoTest {

    /**
     * Prefix of the extras keys under the data package.
     */
    private static final String D = "com.alnenor.droid.data.";
    private static final String LAUNCHER = "EXTRA_LAUNCHER@com.alnenor.droid.data";
    private static final String VIEW = Intent.ACTION_VIEW + " ";

    /** Link, the screens it opens (component, or action and data), and an argument path ("extra#field") with its value. */
    private static final String[][] LINKS = {
            {"barz://page/Game%20Day", "Page", D + "EXTRA_PAGE_NAME", "Game Day"},
            {"barz://home", "Page", D + "EXTRA_PAGE_NAME", "Home"},
            {"barz://page/", ""},
            {"barz://information", "More"},
            {"barz://settings", "Settings"},
            {"barz://news", "NodesList", LAUNCHER + "#followingNews", "true"},
            {"barz://contents?id=101&sort=name", "NodesList", LAUNCHER + "#categoryId", "101"},
            {"barz://contents?name=Corner%20Pub", "NodesList", LAUNCHER + "#ids", "201"},
            {"barz://detail?id=201", "ViewNodeDetails", LAUNCHER + "#nodeId", "201"},
            {"barz://detail?id=261", "ViewNodeDetailsTeam", LAUNCHER + "#nodeId", "261"},
            {"barz://map?category_names=Stadiums&package_id=241", "ViewMap", "EXTRA_TAGS@com.alnenor.droid.data", "Stadiums"},
            {"barz://rss?feedname=http://localhost:8765/rss.xml", "FeedReader", D + "EXTRA_STARTUP#rssUrl", "http://localhost:8765/rss.xml"},
            {"barz://form?form_name=signup", "FormActivity", D + "EXTRA_FORM_NAME", "signup"},
            {"barz://campaigns?id=501", "Campaigns", D + "EXTRA_STARTER#campaignId", "501"},
            {"barz://campaigns?ids=501,502", "Campaigns", D + "EXTRA_STARTER#campaignIds", "501,502"},
            {"barz://campaigns?category_names=Bars", "Campaigns", D + "EXTRA_STARTER#campaignTags", "Bars"},
            {"barz://campaigns?splash=Kickoff&category_names=Bars", "Intro", D + "EXTRA_SCREEN_STARTUP#categories", "Bars"},
            {"barz://categories?id=511", "Campaigns", D + "EXTRA_STARTER#categoryId", "511"},
            {"barz://passport", "PassportList"},
            {"barz://postcard?stockImgToken=Page%20Frame", "MainPostcardScreen", D + "EXTRA_TOKEN", "Frame"},
            {"barz://qrcode", "QRActivity"},
            {"barz://search", "BarzSearchActivity, NodesList"},
            {"barz://nil", ""},
            {"http://example.com/a", VIEW + "http://example.com/a"},
            {"mailto:info@example.com", Intent.ACTION_SENDTO + " mailto:info@example.com"},
            {"tel:5551234", Intent.ACTION_DIAL + " tel:5551234"},
            {"sms:5551234", Intent.ACTION_SENDTO + " sms:5551234"},
            // Without the store app: its web page, opened once.
            {"market://details?id=com.example.app", VIEW + "https://play.google.com/store/apps/details?id=com.example.app"},
            // Webform and link nodes.
            {"barz://webform?id=901", VIEW + "http://localhost:8765/node/901?barzapp=webform"},
            {"barz://detail?id=801", "FeedReader", D + "EXTRA_STARTUP#rssUrl", "http://localhost:8765/rss.xml"},
            {"barz://detail?id=802", "FeedReader", D + "EXTRA_STARTUP#rssUrl", "http://localhost:8765/atom.xml"},
            {"barz://detail?id=803", "NodesList", LAUNCHER + "#categoryId", "101"},
            {"barz://detail?id=804", VIEW + "http://localhost:8765/node/804"},
            {"barz://detail?id=805", VIEW + "http://localhost:8765/node/805"},
    };

    private Activity mActivity;

    @Before
    public void setUp() {
        // The rows' node ids, such as 201 or 801 to 805, are expected to exist in what
        // SampleData.load prepares for this activity.
        mActivity = SampleData.load();
    }

    /** Opens the link as a page tap does and names what it started, oldest first, after its lookups end. */
    private List<Intent> open(String link) throws InterruptedException {
        // The link is opened from a Home page in the dump state.
        PageInfo.parseAndStartLink(mActivity, new PageInfo("Home", mActivity, DB.StateType.DUMP), link);
        List<Intent> started = new ArrayList<>();
        // Up to 40 rounds, the first without sleeping and then 50 ms each (about 2 s in all),
        // stopping once anything has started.
        for (int i = 0; i < 40 && started.isEmpty(); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            // Runs whatever the lookups have posted to the main thread, so starts made from those
            // callbacks are recorded.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(mActivity).getNextStartedActivity()) != null; ) {
                // Each call returns the latest start still recorded, so inserting at index 0
                // leaves the list oldest first.
                started.add(0, next);
            }
        }
        return started;
    }

    private static String describe(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) {
            // The regex strips everything through the last dot to leave the short class name. An
            // intent without a component is shown as its action and data.
            names.add(i.getComponent() != null ? i.getComponent().getClassName().replaceAll(".*\\.", "") : i.getAction() + " " + i.getDataString());
        }
        return String.join(", ", names);
    }

    private static String arg(Intent intent, String path) throws Exception {
        // The part before # is the extra's key. The part after it, if any, is a declared field
        // read by reflection from that extra's object, even if private.
        String[] parts = path.split("#");
        Object value = intent.getExtras().get(parts[0]);
        if (parts.length > 1) {
            Field field = value.getClass().getDeclaredField(parts[1]);
            field.setAccessible(true);
            value = field.get(value);
        }
        // String.valueOf lets numbers, booleans and null compare as text with the row's expected
        // value.
        return String.valueOf(value);
    }

    @Test
    public void eachLinkFormReachesItsScreenWithItsArguments() throws Exception {
        for (String[] row : LINKS) {
            List<Intent> started = open(row[0]);
            // The link is the failure message, so a mismatch names the row that failed.
            assertEquals(row[0], row[1], describe(started));
            if (row.length > 2) {
                // Arguments are read from the first screen started.
                assertEquals(row[0], row[3], arg(started.get(0), row[2]));
            }
        }
    }

    @Test
    public void webformGetsTheKnownLocation() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-74.25);
        // The provider must be enabled as well as hold a last location. lat and lon then go before
        // barzapp=webform, which link 901 in the table lacks because no location is set there.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals(VIEW + "http://localhost:8765/node/902?lat=40.5&lon=-74.25&barzapp=webform", describe(open("barz://webform?id=902")));
    }
}
