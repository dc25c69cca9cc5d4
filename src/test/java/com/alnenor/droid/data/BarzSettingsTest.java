/*
 * Checks that BarzSettings reports its resource defaults until the app's default shared
 * preferences are written, and then reports the written values. The second set of assertions only
 * holds if each getter reads the preferences at call time. The two dump-time setters are static
 * and are checked by reading their preference keys directly.
 */
package com.alnenor.droid.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alnenor.droid.app.BarzApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BarzSettingsTest {

    private final BarzSettings settings = BarzSettings.INSTANCE;

    @Test
    public void settingsComeFromResourcesUntilChanged() {
        assertTrue(settings.hasPassport());
        assertTrue(settings.hasCalendarSupport());
        assertFalse(settings.hideAllThumbs());
        assertFalse(settings.hideEmptyThumbs());
        assertEquals("", settings.getGcmRegId());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        // apply() updates the in-memory preference map at once and writes to disk later, so the
        // reads below already see the new values.
        prefs.edit().putBoolean("settings_has_passport", false).putBoolean("settings_hide_empty_thumbs", true).apply();
        settings.setRegistrationId("reg-1");
        BarzSettings.setLastDumpTime(BarzApp.INSTANCE, "Jun 1, 2015");
        BarzSettings.setLastDumpSuccessTime(BarzApp.INSTANCE, "Jun 2, 2015");

        assertFalse(settings.hasPassport());
        assertTrue(settings.hideEmptyThumbs());
        assertEquals("reg-1", settings.getGcmRegId());
        // Read back by raw key, which pins the preference names the static setters write to.
        assertEquals("Jun 1, 2015", prefs.getString("last_dump_time", null));
        assertEquals("Jun 2, 2015", prefs.getString("last_dump_success_time", null));
    }
}
