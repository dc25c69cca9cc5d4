/*
 * Reads and writes the app's settings as a singleton over the default SharedPreferences. Feature
 * flags and the past-days count look up a stored value under their resource's entry name and fall
 * back to the resource value when none is stored, so a saved preference overrides the built-in
 * default. The push registration id and the dump times are plain strings under fixed keys.
 * Instance methods use the BarzApp instance as their context, while the static ones take a context
 * from the caller.
 */
package com.alnenor.droid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;

/**
 * The app's settings, kept in the default SharedPreferences. A flag's key is the name of its
 * resource in res/values/data_settings.xml, which also gives its default.
 */
public enum BarzSettings {
    INSTANCE;

    /**
     * Fixed preference keys, kept apart from the resource-named flag keys.
     */
    private static final String KEY_GCM_ID = "gcm_registration_id";
    private static final String KEY_LAST_DUMP = "last_dump_time";
    private static final String KEY_LAST_DUMP_SUCCESS = "last_dump_success_time";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * For example, R.bool.settings_use_dump is stored under the key "settings_use_dump"; if a
     * non-boolean was stored there, getBoolean throws ClassCastException.
     */
    private static boolean flag(Context context, int boolRes) {
        Resources res = context.getResources();
        return prefs(context).getBoolean(res.getResourceEntryName(boolRes), res.getBoolean(boolRes));
    }

    /**
     * Uses the BarzApp instance, so callers need no context.
     */
    private boolean flag(int boolRes) {
        return flag(BarzApp.INSTANCE, boolRes);
    }

    public boolean putBannerOnTop() { return flag(R.bool.settings_banner_on_top); }
    public boolean shouldShowLogoOnList() { return flag(R.bool.settings_show_logo_on_list); }
    public boolean useDump() { return flag(R.bool.settings_use_dump); }
    public boolean isBestOf() { return flag(R.bool.settings_is_best_of); }
    public boolean hasFollows() { return flag(R.bool.settings_has_follows); }
    public boolean hasMorrisGallery() { return flag(R.bool.settings_has_morris_gallery); }
    public boolean hasPostcard() { return flag(R.bool.settings_has_postcard); }
    public boolean hasFramedPhoto() { return flag(R.bool.settings_has_framed_photo); }
    public boolean shouldShowAds() { return flag(R.bool.settings_show_ads); }
    public boolean shouldShowInterstitialAds() { return flag(R.bool.settings_show_interstitial_ads); }
    public boolean shouldShowBannerAds() { return flag(R.bool.settings_show_banner_ads); }
    public boolean hasDfpAds() { return flag(R.bool.settings_has_dfp_ads); }
    public boolean supportsLocationAwareAds() { return flag(R.bool.settings_location_aware_ads); }
    public boolean shouldShowCameraOnList() { return flag(R.bool.settings_show_camera_on_list); }
    public boolean hideAllThumbs() { return flag(R.bool.settings_hide_all_thumbs); }
    public boolean hideEmptyThumbs() { return flag(R.bool.settings_hide_empty_thumbs); }
    public boolean hasPassport() { return flag(R.bool.settings_has_passport); }
    public boolean hasCalendarSupport() { return flag(R.bool.settings_has_calendar_support); }
    public boolean getShowAddedNodesOnFollows() { return flag(R.bool.settings_show_added_nodes_on_follows); }

    /** The custom toolbar icon shows when a link is configured for it. */
    public boolean hasCustomIcon() {
        // The path string comes from resources only, never from the stored preferences.
        return DataUtils.notEmpty(BarzApp.INSTANCE.getString(R.string.custom_icon_path));
    }

    /** Days an ended event or deal stays listed; -1 keeps all. */
    public long getOccurablePastDays() {
        Resources res = BarzApp.INSTANCE.getResources();
        int id = R.integer.settings_occurable_past_days;
        // Stored as an int and widened to long; as with the flags, a stored value wins over the
        // resource default.
        return prefs(BarzApp.INSTANCE).getInt(res.getResourceEntryName(id), res.getInteger(id));
    }

    public BarzDB.SortType getCategoriesDefaultSortOrder() {
        // An unknown value in the resource falls back to AZ through fromString.
        return BarzDB.SortType.fromString(BarzApp.INSTANCE.getString(R.string.settings_categories_default_sort_order));
    }

    public void setRegistrationId(String regId) {
        // apply writes to disk in the background, while the in-memory value is visible at once.
        prefs(BarzApp.INSTANCE).edit().putString(KEY_GCM_ID, regId).apply();
    }

    /** The stored push id; empty when not registered. */
    public String getGcmRegId() {
        return prefs(BarzApp.INSTANCE).getString(KEY_GCM_ID, "");
    }

    /** Data from downloaded asset packages rather than the node dump. */
    public static boolean isDownloaded(Context context) {
        // The inverse of useDump, but read through the caller's context.
        return !flag(context, R.bool.settings_use_dump);
    }

    public static void setLastDumpTime(Context context, String formattedDate) {
        // Kept as the caller's formatted text; no parsing happens here.
        prefs(context).edit().putString(KEY_LAST_DUMP, formattedDate).apply();
    }

    /** The dump's time as formatted by setLastDumpTime; empty before the first dump. */
    public static String getLastDumpTime(Context context) {
        return prefs(context).getString(KEY_LAST_DUMP, "");
    }

    public static void setLastDumpSuccessTime(Context context, String formattedDate) {
        // Stored apart from KEY_LAST_DUMP, so a dump time and its success time can differ.
        prefs(context).edit().putString(KEY_LAST_DUMP_SUCCESS, formattedDate).apply();
    }
}
