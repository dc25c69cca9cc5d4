/*
 * Shows a named page as a full-size image and turns taps on it into actions. onCreate builds a
 * PageInfo for the page in the downloaded or dump state and has it read and parse its tap map.
 * Each finger-up position, with the view's size, goes to PageInfo.handleClick. A page started as
 * the starting screen also shows the one-time welcome text and asks before quitting on Back. A
 * scanned QR code returns through onActivityResult, and the PageInfo is destroyed with the
 * activity.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alnenor.droid.R;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.holder.DataListHolder;
import com.alnenor.droid.qr.QRActivity;
import com.alnenor.droid.util.A;

import java.util.Locale;

/** Image page whose taps are routed through the tap map of the asset "Page <name>.txt". */
public class Page extends Activity {
    static final String EXTRA_PAGE_NAME = "com.alnenor.droid.data.EXTRA_PAGE_NAME";
    static final String EXTRA_SPLASH = "com.alnenor.droid.data.EXTRA_SPLASH";
    static final String EXTRA_NOT_STARTING_ACTIVITY = "com.alnenor.droid.data.EXTRA_NOT_STARTING_ACTIVITY";
    static final String EXTRA_BANNER_KEY = "com.alnenor.droid.data.EXTRA_BANNER_KEY";
    static final String EXTRA_INTERSTITIAL_KEY = "com.alnenor.droid.data.EXTRA_INTERSTITIAL_KEY";
    /**
     * Default-preferences flag saved just before the welcome dialog is started.
     */
    private static final String PREF_WELCOME_SHOWN = "welcome_shown";

    private PageInfo mPageInfo;
    private boolean mStarting;

    public static void start(Context context, String pageName, String splash, boolean notStartingActivity,
            String bannerKey, String interstitialKey, boolean showNavigationDrawer) {
        context.startActivity(new Intent(context, Page.class).putExtra(EXTRA_PAGE_NAME, pageName)
                .putExtra(EXTRA_SPLASH, splash).putExtra(EXTRA_NOT_STARTING_ACTIVITY, notStartingActivity)
                .putExtra(EXTRA_BANNER_KEY, bannerKey).putExtra(EXTRA_INTERSTITIAL_KEY, interstitialKey)
                .putExtra(More.EXTRA_SHOW_NAVIGATION_DRAWER, showNavigationDrawer));
    }

    /** The welcome text, once per install, in a window that outlives the starting screen's own dialogs. */
    public static void showWelcomeDialog(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String message = activity.getString(R.string.welcome_message);
        // An empty welcome_message resource turns the welcome off. The flag is saved before the
        // dialog starts, so it is not tried again even if that start does not show.
        if (DataUtils.notEmpty(message) && !sp.getBoolean(PREF_WELCOME_SHOWN, false)) {
            sp.edit().putBoolean(PREF_WELCOME_SHOWN, true).apply();
            activity.startActivity(new Intent(activity, DialogActivity.class).putExtra("message", message));
        }
    }

    /** The drawable named after the page or splash (e.g. "Home" → page_home), else the placeholder. */
    static int imageFor(Context context, String name) {
        // String.valueOf turns a null name into "null". For example, "Best Of!" lowercases to
        // "best of!", and each character outside a-z and 0-9 becomes an underscore, giving
        // page_best_of_.
        String res = "page_" + String.valueOf(name).toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]", "_");
        // getIdentifier returns 0 when no drawable has that name, which selects the placeholder.
        int id = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        return id == 0 ? R.drawable.page_placeholder : id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_PAGE_NAME);
        boolean drawer = intent.getBooleanExtra(More.EXTRA_SHOW_NAVIGATION_DRAWER, false);
        // The extra defaults to true, so a page counts as the starting page only when the caller
        // explicitly passes false.
        mStarting = !intent.getBooleanExtra(EXTRA_NOT_STARTING_ACTIVITY, true);
        setContentView(R.layout.activity_page);
        setTitle(name);

        // DOWNLOAD once data has been downloaded, else DUMP; readAndParse must follow before taps
        // are handled.
        mPageInfo = new PageInfo(name, this, BarzSettings.isDownloaded(this) ? DB.StateType.DOWNLOAD : DB.StateType.DUMP);
        mPageInfo.setShowNavigationDrawer(drawer);
        mPageInfo.readAndParse();

        ImageView image = A.fromId(this, R.id.page_image);
        image.setImageResource(imageFor(this, name));
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger's lift counts as a tap. Returning true for every event keeps the
                // gesture coming here, since a view only receives ACTION_UP after it consumed
                // ACTION_DOWN. The position is passed with the view's current width and height.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPageInfo.handleClick((int) event.getX(), (int) event.getY(), v.getWidth(), v.getHeight());
                }
                return true;
            }
        });

        DataListHolder.fromActivity(this).setKeys(this, intent.getStringExtra(EXTRA_BANNER_KEY), null);
        NodesList.setupAdsInterstitial(this, intent.getStringExtra(EXTRA_INTERSTITIAL_KEY));
        NavigationDrawer.setup(this, drawer);
        if (mStarting) {
            showWelcomeDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return BarzEngine.handledCommonMenu(item, this) || super.onOptionsItemSelected(item);
    }

    /** Request 1234 carries a code scanned from a barz://qrcode link on this page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or another request code is ignored; the scanned text is read from the
        // "intentqrdata" extra.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            QRActivity.handleInternalQRScan(this, data.getStringExtra("intentqrdata"));
        }
    }

    /** On the starting page, Back asks before quitting. */
    @Override
    public void onBackPressed() {
        if (mStarting) {
            DialogManager.showQuitDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPageInfo.destroy();
    }
}
