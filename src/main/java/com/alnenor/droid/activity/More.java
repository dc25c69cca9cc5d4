/*
 * Fills the information layout with the app version, the data status and, if known, the time of
 * the last data dump, each formatted through a string resource. The navigation drawer appears only
 * when the starting intent asks for it.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.util.A;

/** Information screen behind barz://information: the app, its version and the state of its data. */
public class More extends Activity {
    static final String EXTRA_SHOW_NAVIGATION_DRAWER = "com.alnenor.droid.data.EXTRA_SHOW_NAVIGATION_DRAWER";

    public static void start(Context context, boolean showNavigationDrawer) {
        context.startActivity(new Intent(context, More.class).putExtra(EXTRA_SHOW_NAVIGATION_DRAWER, showNavigationDrawer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setTitle(R.string.information);
        String version;
        // If the package info cannot be read, the version shows as empty rather than the screen
        // failing.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView versionView = A.fromId(this, R.id.more_version);
        versionView.setText(getString(R.string.more_version, version));
        TextView status = A.fromId(this, R.id.more_data_status);
        status.setText(getString(R.string.more_data_status, BestOfUtils.INSTANCE.getUptodataStatus()));
        String date = BarzSettings.getLastDumpTime(this);
        // An empty last-dump time is turned into null for A.setTextOrHide, so no date string is
        // formatted.
        A.setTextOrHide(A.<TextView>fromId(this, R.id.more_data_date), date.isEmpty() ? null : getString(R.string.more_data_date, date));
        NavigationDrawer.setup(this, getIntent().getBooleanExtra(EXTRA_SHOW_NAVIGATION_DRAWER, false));
    }
}
