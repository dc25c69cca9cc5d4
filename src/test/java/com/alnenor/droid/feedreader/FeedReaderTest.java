/*
 * Checks FeedReader's list against feeds served by the local StubServer: RSS, Media RSS, Atom, a
 * malformed RSS file, and missing or non-feed URLs. Each test opens the reader the way a page link
 * does: parseAndStartLink on a plain host activity records an intent, the FeedReader is built from
 * that intent, and the test waits until the list has an adapter before reading rows. Rows are
 * built fresh through the adapter and checked for title, shown date, picture and visibility.
 * Tapping a row must start a VIEW intent for the item's link. Two tests call
 * FeedFetcher.dateFromString and FeedAdapter directly.
 */
package com.alnenor.droid.feedreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedReaderTest {

    @Before
    public void startServer() {
        // The feeds and images below are served by this stub at localhost:8765.
        StubServer.start();
    }

    /** Opens the link as a page tap does and waits for the fetched list. */
    private static FeedReader open(String link) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageInfo.parseAndStartLink(host, new PageInfo("Home", host, DB.StateType.DUMP), link);
        // Built from the intent the host recorded, so the reader gets exactly the extras the link
        // produced.
        FeedReader reader = Robolectric.buildActivity(FeedReader.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Polls until the list gets an adapter, which the test treats as the fetched items being
        // shown.
        SampleData.await(() -> list(reader).getAdapter() != null);
        return reader;
    }

    private static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    private static View row(FeedReader reader, int position) {
        // A null convertView makes the adapter build a new row each call, so no earlier row's
        // state carries into a check.
        return list(reader).getAdapter().getView(position, null, list(reader));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap picture(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.image)).getDrawable();
        // null when the image view shows nothing; the cast throws if the drawable is not a
        // BitmapDrawable.
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    private static String shown(String instant) {
        // Renders an instant in the pattern rows are expected to show, in US English and the JVM's
        // default time zone.
        return new SimpleDateFormat("MMM d, yyyy, hh:mm aaa", Locale.US).format(Date.from(Instant.parse(instant)));
    }

    /** The tap on a row opens the item's link. */
    private static String tap(FeedReader reader, int position) {
        // The position doubles as the item id for the click.
        list(reader).performItemClick(row(reader, position), position, position);
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    @Test
    public void rssFeedShowsItemsNewestFirstWithDateAndThumbnail() throws Exception {
        // Preloads the first item's enclosure image through BitmapManager before the reader opens,
        // so its picture is expected to be present when checked.
        BitmapManager.INSTANCE.load("http://localhost:8765/sites/localhost/files/news-1.jpg");
        FeedReader reader = open("barz://rss?feedname=http://localhost:8765/rss.xml");

        assertEquals(3, list(reader).getCount());
        View first = row(reader, 0);
        assertEquals("Big game tonight", text(first, R.id.title));
        assertEquals(shown("2025-06-02T19:00:00Z"), text(first, R.id.pubDate));
        assertNotNull(picture(first));
        assertEquals("Jazz on the Square returns", text(row(reader, 1), R.id.title));
        assertEquals("Season tickets on sale", text(row(reader, 2), R.id.title));
        // With empty thumbnails not hidden by default, the third row's image view stays visible.
        assertEquals(View.VISIBLE, row(reader, 2).findViewById(R.id.image).getVisibility());
        assertEquals("http://localhost:8765/node/271", tap(reader, 0));
    }

    @Test
    public void mediaRssRowsShowTheirThumbnailOrContentPicture() throws Exception {
        // Row 0 is expected to take its picture from a thumbnail URL and row 1 from a full-size
        // content image.
        BitmapManager.INSTANCE.load("http://localhost:8765/sites/localhost/files/tipoff-thumb.jpg");
        BitmapManager.INSTANCE.load("http://localhost:8765/sites/localhost/files/buzzer-full.jpg");
        FeedReader reader = open("barz://rss?feedname=http://localhost:8765/media.xml");

        assertEquals(2, list(reader).getCount());
        assertEquals("Tip-off", text(row(reader, 0), R.id.title));
        assertNotNull(picture(row(reader, 0)));
        assertNotNull(picture(row(reader, 1)));
    }

    @Test
    public void theLinksBannerKeyReachesTheAd() throws Exception {
        // Both switches are set, and the banner is expected to appear with them on.
        PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE).edit()
                .putBoolean("settings_show_ads", true).putBoolean("settings_show_banner_ads", true).apply();
        FeedReader reader = open("barz://rss?feedname=http://localhost:8765/rss.xml&banner_key=banner-3");
        ViewGroup ad = reader.findViewById(R.id.adwhirlwrapper);
        // The link's banner_key becomes the unit id of the AdView, which is the wrapper's first
        // child.
        assertEquals("banner-3", ((AdView) ad.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void atomFeedShowsEntriesAndThumbnailsAsTheSettingsSay() throws Exception {
        // With empty thumbnails hidden, the second entry, which has no picture, gets a GONE image
        // view while the first stays visible.
        PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE).edit().putBoolean("settings_hide_empty_thumbs", true).apply();
        FeedReader reader = open("barz://rss?feedname=http://localhost:8765/atom.xml");

        assertEquals(2, list(reader).getCount());
        View first = row(reader, 0);
        assertEquals("Eagles fall to the Tigers", text(first, R.id.title));
        assertEquals(shown("2025-06-02T12:00:00Z"), text(first, R.id.pubDate));
        assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row(reader, 1).findViewById(R.id.image).getVisibility());
        assertEquals("http://localhost:8765/node/274", tap(reader, 1));

        // Changed while the reader is open: a fresh getView picks it up without reopening, and
        // hides even the first row's picture.
        PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE).edit().putBoolean("settings_hide_all_thumbs", true).apply();
        assertEquals(View.GONE, row(reader, 0).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void unreadableFeedShowsAnEmptyList() throws Exception {
        // A missing file and a JSON endpoint both end as an empty list, not a failure to open.
        assertEquals(0, list(open("barz://rss?feedname=http://localhost:8765/missing.xml")).getCount());
        assertEquals(0, list(open("barz://rss?feedname=http://localhost:8765/api/views/nominations.json")).getCount());
    }

    @Test
    public void malformedFeedIsReadByHand() throws Exception {
        FeedReader reader = open("barz://rss?feedname=http://localhost:8765/broken-rss.xml");

        // One item is still recovered from the broken file, with its title and link.
        assertEquals(1, list(reader).getCount());
        assertEquals("Fish & chips night", text(row(reader, 0), R.id.title));
        assertEquals("http://localhost:8765/node/275", tap(reader, 0));
    }

    @Test
    public void feedDatesAreReadByThePatternThatTakesTheirWholeForm() {
        // A 12-hour form with AM/PM, read as UTC.
        assertEquals(Instant.parse("2015-06-01T15:30:00Z"), FeedFetcher.dateFromString("06/01/2015 03:30:00 PM").toInstant());
        // A bare ISO date is read as midnight UTC.
        assertEquals(Instant.parse("2015-06-01T00:00:00Z"), FeedFetcher.dateFromString("2015-06-01").toInstant());
        // A dashed-day RFC-style form: 19:00:30 EST is five hours behind UTC, so the result
        // crosses into the next day at 00:00:30.
        assertEquals(Instant.parse("2015-06-02T00:00:30Z"), FeedFetcher.dateFromString("Mon, 01-Jun-2015 19:00:30 EST").toInstant());
    }

    @Test
    public void recycledRowDropsThePreviousDateAndThumbnail() {
        SimpleRss.Channel.RssItem dated = new SimpleRss.Channel.RssItem();
        dated.title = "Dated";
        dated.pubDate = "Mon, 02 Jun 2025 19:00:00 GMT";
        dated.enclosure = new SimpleRss.Enclosure();
        dated.enclosure.url = "http://localhost:8765/sites/localhost/files/news-1.jpg";
        SimpleRss.Channel.RssItem undated = new SimpleRss.Channel.RssItem();
        undated.title = "Undated";
        undated.pubDate = "TBA";
        FeedAdapter adapter = new FeedAdapter(BarzApp.INSTANCE, Arrays.asList(dated, undated));

        // The row is built for the dated item, then given a picture by hand, so the recycle below
        // must clear state that is already there.
        View row = adapter.getView(0, null, null);
        ((ImageView) row.findViewById(R.id.image)).setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The same view is reused for an item whose pubDate "TBA" cannot be read; the adapter must
        // hide the date and drop the picture.
        adapter.getView(1, row, null);

        assertEquals("Undated", text(row, R.id.title));
        assertEquals(View.GONE, row.findViewById(R.id.pubDate).getVisibility());
        assertNull(picture(row));
    }
}
