/*
 * Drives the Home page activity under Robolectric in two tests. The first taps every cell listed
 * in REGIONS on the page image and compares the activities each tap starts with the expected
 * screens. The second turns ads on through shared preferences and starts the page with a banner
 * key. It then checks the ad unit, opens the drawer from the action bar's custom view, and picks a
 * drawer item that opens More.
 */
package com.alnenor.droid.activity;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnenor.droid.R;
import com.alnenor.droid.appwidesearch.BarzSearchActivity;
import com.alnenor.droid.feedreader.FeedReader;
import com.alnenor.droid.form.FormActivity;
import com.alnenor.droid.passport.PassportList;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /** Region key, its cell in the 6x8 grid of "Page Home.txt", and the screens its link opens. */
    private static final Object[][] REGIONS = {
            {'a', 0, 0, new Class<?>[]{NodesList.class}},
            {'b', 2, 1, new Class<?>[]{NodesList.class}},
            {'c', 4, 0, new Class<?>[]{ViewMap.class}},
            {'d', 0, 2, new Class<?>[]{FeedReader.class}},
            {'e', 2, 3, new Class<?>[]{PassportList.class}},
            {'f', 5, 2, new Class<?>[]{Campaigns.class}},
            {'g', 1, 4, new Class<?>[]{NodesList.class}},
            {'h', 3, 5, new Class<?>[]{BarzSearchActivity.class, NodesList.class}},
            {'i', 4, 4, new Class<?>[]{FormActivity.class}},
            {'j', 0, 6, new Class<?>[]{More.class}},
            {'k', 2, 7, new Class<?>[]{Settings.class}},
            {'.', 4, 6, new Class<?>[]{}},
            {'.', 5, 7, new Class<?>[]{}},
    };

    @Test
    public void eachRegionOfTheMainPageOpensItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Page.class)
                .putExtra(Page.EXTRA_PAGE_NAME, "Home").putExtra(Page.EXTRA_NOT_STARTING_ACTIVITY, true);
        Page page = Robolectric.buildActivity(Page.class, intent).setup().get();
        // Runs the work queued on the main looper during setup before the image's width and height
        // are read, because every tap coordinate below is derived from them.
        shadowOf(Looper.getMainLooper()).idle();
        View image = page.findViewById(R.id.page_image);
        int w = image.getWidth(), h = image.getHeight();
        for (Object[] region : REGIONS) {
            for (int corner = 0; corner < 2; corner++) { // the cell's top left, then its bottom right
                // The tap lands 1 px inside the cell's top left, or 2 px inside its bottom right.
                // Example: with w = 600 and column 4, corner 0 gives 4*100+1 = 401 and corner 1
                // gives 5*100+1-3 = 498. The y line does the same with 8 rows.
                float x = ((Integer) region[1] + corner) * w / 6f + 1 - 3 * corner;
                float y = ((Integer) region[2] + corner) * h / 8f + 1 - 3 * corner;
                // A down and an up at the same point form one tap on the image view.
                image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                // Lets the click handling queued on the main looper run before the started
                // activities are read.
                shadowOf(Looper.getMainLooper()).idle();
                List<String> opened = new ArrayList<>();
                // Drains every started activity until null, so the next tap starts with an empty
                // queue and counts only its own starts.
                for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
                    opened.add(0, next.getComponent().getClassName()); // latest first
                }
                List<String> expected = new ArrayList<>();
                for (Class<?> c : (Class<?>[]) region[3]) {
                    expected.add(c.getName());
                }
                // The region key in the message names the failing cell. A missing, extra or
                // reordered start fails the check.
                assertEquals("region " + region[0], expected, opened);
            }
        }
    }

    @Test
    public void drawerTogglesFromTheActionBarAndOpensItsLinksAndTheBannerKeyReachesTheAd() {
        // Both ad preferences are written before Page.start, so the page built from its intent
        // runs with ads enabled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_show_ads", true).putBoolean("settings_show_banner_ads", true).apply();
        // Page.start queues its intent on the application shadow. The next line builds the
        // activity from that same intent, so the test exercises the extras start actually puts in.
        Page.start(RuntimeEnvironment.getApplication(), "Home", null, true, "banner-2", null, true);
        Page page = Robolectric.buildActivity(Page.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewGroup ad = page.findViewById(R.id.adwhirlwrapper);
        assertEquals("banner-2", ((AdView) ad.getChildAt(0)).getAdUnitId());
        // The wrapper already holds an AdView carrying the key, yet it is still hidden at this
        // point.
        assertEquals(View.GONE, ad.getVisibility());
        ViewGroup content = page.findViewById(android.R.id.content);
        // The drawer is taken to be the last child added to the content view.
        ListView drawer = (ListView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, drawer.getVisibility());
        page.getActionBar().getCustomView().performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Picks position 2 with id 2. The intent it starts must target More with the drawer extra
        // set, and the drawer must be hidden again afterwards.
        drawer.performItemClick(null, 2, 2);
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(More.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra(More.EXTRA_SHOW_NAVIGATION_DRAWER, false));
        assertEquals(View.GONE, drawer.getVisibility());
    }
}
