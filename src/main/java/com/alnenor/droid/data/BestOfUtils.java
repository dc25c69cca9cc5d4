/*
 * Builds the server and media URLs used by the BestOf workflow, and keeps login identity, download
 * flags and sync status in the app's default shared preferences. The single enum constant holds
 * `domain`, `server` and `s3server`, which `init()` overwrites from string resources. Every URL
 * builder reads those fields at call time, so `init()` must run first or the field defaults are
 * used. User id, uuid and role are cached in static fields that mirror preference keys: setters
 * write both, and most getters reread the preference. `refreshDataFromServer` starts a background
 * fetch at most once per ten minutes, and only while online.
 */
package com.alnenor.droid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.rest.GetBestOfData;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.L;

/**
 *
 * Contains helper attributes and methods to help with the BestOf workflow
 *
 */
public enum BestOfUtils {
    /**
     * The only instance; its fields are shared by every caller in the process.
     */
    INSTANCE;

    /**
     * Preference keys for the stored user identity, shared by the setters, getters and
     * `unsetUser`.
     */
    private static String PREF_USER_ID = "best_of_user_id";
    private static String PREF_USER_UUID = "best_of_user_uuid";
    private static String PREF_USER_ROLE = "best_of_user_role";
    /**
     * In-memory copies of the stored identity. They start empty or unset until a getter or setter
     * fills them.
     */
    public static String mCurrentUserRole = "";
    public static String mCurrentUserUuid = "";
    /**
     * `Integer.MIN_VALUE` means "not loaded yet", which is distinct from -1, the stored value for
     * "no user".
     */
    public static int mCurrentUser = Integer.MIN_VALUE;

    /**
     * Defaults used until `init()` runs. An empty `s3server` makes the media builders fall back to
     * paths under `server`.
     */
    public String domain = "staging.example";
    public String server = "http://staging.example";
    public String s3server = "";

    public void init()
    {
        // Init S3 server
        String drupalS3BucketName = BarzApp.INSTANCE.getString(R.string.DrupalS3BucketName);
        if (DataUtils.notEmpty(drupalS3BucketName))
            s3server = "http://" + drupalS3BucketName + ".s3.amazonaws.com";

        // Init Drupal Domain
        domain = BarzApp.INSTANCE.getString(R.string.bestof_domain);
        // `server` is the base for every REST endpoint below, and `domain` is used only in the
        // non-bucket file paths.
        server = BarzApp.INSTANCE.getString(R.string.bestof_server);
    }

    /**
     * When possible, refresh data from server
     */
    public static void refreshDataFromServer()
    {
        // The application context is used so nothing here holds a reference to an activity.
        Context ctx = BarzApp.INSTANCE.getApplicationContext();

        // When offline, no timestamp is written, so the next call made while online can refresh at
        // once.
        if (A.isOnline(ctx))
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The default of 0 makes the first call's difference huge, so the first refresh always
            // passes the throttle.
            long lastRefresh = sp.getLong("pref_data_refresh", 0);
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastRefresh;

            // The window is 600,000 ms. For example, a refresh 4 minutes ago gives 240,000 <
            // 600,000, so this call is skipped and "240 sec" is logged. A clock set backwards
            // gives a negative difference, which is also skipped.
            if (timeDiff < (10 * 60 * 1000))
                L.p("refreshDataFromServer: Won't start data refresh from server because only " + (timeDiff / 1000) + " sec have passed since last refresh");
            else
            {
                L.p("refreshDataFromServer: Starting data refresh from server.");

                // The timestamp is saved before the task starts, so calls repeated during the
                // fetch are throttled. The ten-minute window holds whether or not the fetch
                // succeeds.
                sp.edit().putLong("pref_data_refresh", currentTime).commit();
                // Keeps the network fetch off the calling thread. Nothing is returned to the
                // caller, and no completion callback is given.
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params) {
                        L.p("refreshDataFromServer: In doInBackground.");
                        GetBestOfData.getNodesAndReturnCampaigns(false);

                        return null;
                    }
                }.execute();
            }
        } else
            L.p("refreshDataFromServer: Could not start data refresh from server because we're offline.");
    }

    /**
     * On a v6+ server the style is a pixel size chosen by screen density; with no bucket there,
     * the result is "". Older servers use a thumbnail style with a density suffix, on the bucket
     * or under the site files path. For example, an older server, a bucket and a high-density
     * screen give `s3server + "/styles/thumbnail-2x/s3/" + encodedName`.
     */
    public static String getThumbnailImgUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/" + getThumbnailSize() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/thumbnail" + getThumbnailSuffix() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/thumbnail" + getThumbnailSuffix() + "/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * Uses the fixed "large" style at any density. The bucket URL is the same for both server
     * versions, and a v6+ server with no bucket yields "".
     */
    public static String getNomineeLargeImgUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/large/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/large/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/large/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * Follows the same version, bucket and density rules as `getThumbnailImgUrl`, so both return
     * the same URL for the same file name.
     */
    public static String getNomineeImageUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/" + getThumbnailSize() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/thumbnail" + getThumbnailSuffix() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/thumbnail" + getThumbnailSuffix() + "/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * Same branching as `getThumbnailImgUrl`: the size style on v6+ servers, the thumbnail style
     * with a suffix otherwise.
     */
    public static String getGenericImageUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/" + getThumbnailSize() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/thumbnail" + getThumbnailSuffix() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/thumbnail" + getThumbnailSuffix() + "/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * Submission nodes on the bucket use the bucket root; other node types use `videos/original`.
     * Because `&&` checks the bucket first, `mNode` is dereferenced only when `s3server` is
     * non-empty.
     */
    public static String getNomineeVideoUrl(String fileName, BarzDrupalNode mNode) {
        String url = "";

        if (DataUtils.notEmpty(INSTANCE.s3server) && mNode.getType() == RestStatic.BarzDataType.SUBMISSION)
            url = INSTANCE.s3server + "/" + DataUtils.urlEncodeFileName(fileName);
        else if (DataUtils.notEmpty(INSTANCE.s3server))
            url = INSTANCE.s3server + "/videos/original/" + DataUtils.urlEncodeFileName(fileName);
        else
            url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/videos/original/" + DataUtils.urlEncodeFileName(fileName);

        return url;
    }

    /**
     * Audio has no styled variants and no server-version check: it is either the bucket root or
     * the site files root.
     */
    public static String getNomineeAudioUrl(String fileName) {
        String url = "";

        if (DataUtils.notEmpty(INSTANCE.s3server))
            url = INSTANCE.s3server + "/" + DataUtils.urlEncodeFileName(fileName);
        else
            url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/" + DataUtils.urlEncodeFileName(fileName);

        return url;
    }

    /**
     * Stamp images follow the same thumbnail rules as `getThumbnailImgUrl`.
     */
    public static String getStampImageUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/" + getThumbnailSize() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/thumbnail" + getThumbnailSuffix() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/thumbnail" + getThumbnailSuffix() + "/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * Contest images follow the same thumbnail rules as `getThumbnailImgUrl`.
     */
    public static String getContestImageUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/" + getThumbnailSize() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/thumbnail" + getThumbnailSuffix() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/thumbnail" + getThumbnailSuffix() + "/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * Campaign images follow the same thumbnail rules; on a v6+ server with no bucket, the empty
     * string is returned.
     */
    public static String getCampaignImageUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/" + getThumbnailSize() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/thumbnail" + getThumbnailSuffix() + "/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/thumbnail" + getThumbnailSuffix() + "/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * The JSON endpoints below are built from `server` at call time, so they reflect whatever
     * `init()` loaded.
     */
    public static String getCampaignsUrl() {
        return INSTANCE.server + "/api/views/campaigns.json";
    }

    public static String getContestsUrl() {
        return INSTANCE.server + "/api/views/campaign_categories.json";
    }

    public static String getNominationsUrl() {
        return INSTANCE.server + "/api/views/nominations.json";
    }

    public static String getNomineesUrl() { return INSTANCE.server + "/api/views/nominees.json"; }

    public static String getUserVotesUrl() {
        return INSTANCE.server + "/api/votingapi/getUserVotes.json";
    }

    /**
     * `commit()` writes synchronously, so `hasDownloadedContests` sees the new value as soon as
     * this returns.
     */
    public static void setDownloadedContests(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        sp.edit().putBoolean("contests_downloaded", value).commit();
    }

    /**
     * Returns false until `setDownloadedContests(true)` has been stored.
     */
    public static boolean hasDownloadedContests()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        boolean downloadState = sp.getBoolean("contests_downloaded", false);

        return downloadState;
    }

    /**
     * Unlike the contests flag, this one and the nominations flag default to false and are set by
     * their own setters below.
     */
    public static boolean hasDownloadedNominees()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        boolean downloadState = sp.getBoolean("nominees_downloaded", false);

        return downloadState;
    }

    public static boolean hasDownloadedNominations()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        boolean downloadState = sp.getBoolean("nominations_downloaded", false);

        return downloadState;
    }

    public static void setDownloadedNominations(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        sp.edit().putBoolean("nominations_downloaded", value).commit();
    }

    public static void setDownloadedNominees(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        sp.edit().putBoolean("nominees_downloaded", value).commit();
    }

    /**
     * These three are instance methods, unlike the static builders, so callers go through
     * `INSTANCE`.
     */
    public String getCastVoteUrl() {
        return server + "/api/votingapi/setVote.json";
    }

    public String getUncastVoteUrl() {
        return server + "/api/votingapi/unsetVote.json";
    }

    public String getRolloverTimeUrl() {
        return server + "/api/system/get_variable.json";
    }

    /**
     * Stores the limit in seconds, as given by the caller.
     */
    public static void setRolloverTime(int result)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        sp.edit().putInt("rollover_time_limit_seconds", result).commit();
    }

    /**
     * Returns -1 when no limit has ever been stored.
     */
    public static int getRolloverTime()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        int limit = sp.getInt("rollover_time_limit_seconds", -1);

        return limit;
    }

    /**
     * Any key that was never written reads as false.
     */
    public static boolean getBoolean(String key)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);

        return sp.getBoolean(key, false);
    }

    /**
     * The flag becomes true in `setUser` and is never cleared in this class, not even by
     * `unsetUser`.
     */
    public static boolean hasAnyUsers()
    {
        return getBoolean("has_any_users");
    }

    /**
     * Any id of 0 or above counts as logged in, while the -1 stored by `unsetUser` or returned as
     * the default does not.
     */
    public static boolean isLoggedIn()
    {
        return getCurrentUser() > -1;
    }

    /**
     * Loads the stored id once. After that the static cache is used, and `setUserId`, `setUser`
     * and `unsetUser` keep it in step.
     */
    public static int getCurrentUser()
    {
        if (Integer.MIN_VALUE == mCurrentUser)
            mCurrentUser = getUserId();

        return mCurrentUser;
    }

    /**
     * A user is a demo user only when the resource flag is true and the stored role equals "demo",
     * ignoring case. The cached role is refreshed only when the flag is true.
     */
    public static boolean isDemoUser()
    {
        if (BarzApp.INSTANCE.getResources().getBoolean(R.bool.IsDemoApp)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
            mCurrentUserRole = sp.getString(PREF_USER_ROLE, "");

            if (mCurrentUserRole.equalsIgnoreCase("demo"))
                return true;
        }

        return false;
    }

    /**
     * Reads the preference directly and skips the static cache; returns -1 when no id is stored.
     */
    public static int getUserId()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        int uid = sp.getInt(PREF_USER_ID, -1);

        return uid;
    }

    /**
     * Updates both the preference and the cache, so `getCurrentUser` never reloads a stale id.
     */
    public static void setUserId(int uid)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);

        sp.edit().putInt(PREF_USER_ID, uid).commit();
        mCurrentUser = uid;
    }

    /**
     * The stored uuid and the cached uuid change together.
     */
    public static void setUserUuid(String uuid)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        sp.edit().putString(PREF_USER_UUID, uuid).commit();
        mCurrentUserUuid = uuid;
    }

    public static void setUserRole(String role)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        sp.edit().putString(PREF_USER_ROLE, role).commit();
        mCurrentUserRole = role;
    }

    /**
     * Rereads the preference on every call and overwrites the cached role, so the cache follows
     * the stored value.
     */
    public static String getUserRole()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        mCurrentUserRole = sp.getString(PREF_USER_ROLE, "");

        return mCurrentUserRole;
    }

    public static String getUserUuid()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        mCurrentUserUuid = sp.getString(PREF_USER_UUID, "");

        return mCurrentUserUuid;
    }

    /**
     * Writes the id, uuid and role to preferences, then passes them with the user name and
     * password to the database, marks that a user exists, and finally updates the caches.
     */
    public static void setUser(int uid, String uuid, String role ,String user, String password)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);

        sp.edit().putInt(PREF_USER_ID, uid).commit();
        sp.edit().putString(PREF_USER_UUID, uuid).commit();
        sp.edit().putString(PREF_USER_ROLE, role).commit();

        // Update database also
        BestOfDB.INSTANCE.setUserInfo(uid,uuid,role, user, password);

        // Written only on the first login, so later logins leave the flag as it is.
        if (!BestOfUtils.hasAnyUsers())
            sp.edit().putBoolean("has_any_users", true).commit();

        mCurrentUser = uid;
        mCurrentUserUuid = uuid;
        mCurrentUserRole = role;
    }

    /**
     * Resets the preferences and caches to the "no user" values that `isLoggedIn` and the getters
     * treat as empty. The database row and `has_any_users` are not touched.
     */
    public static void unsetUser()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);

        sp.edit().putInt(PREF_USER_ID, -1).commit();
        sp.edit().putString(PREF_USER_UUID, "").commit();
        sp.edit().putString(PREF_USER_ROLE, "").commit();
        mCurrentUser = -1;
        mCurrentUserUuid = "";
        mCurrentUserRole = "";
    }

    public static String getRegisterUserUrl() {
        return INSTANCE.server + "/api/user/register.json";
    }

    public static String getLoginUrl() {
        return INSTANCE.server + "/api/user/login.json";
    }

    public static String getLogoutUrl() {
        return INSTANCE.server + "/api/user/logout.json";
    }

    public static String getCreateNodeUrl() {
        return INSTANCE.server + "/api/node.json";
    }

    public static String createInternalNominationUrl() {
        return INSTANCE.server + "/api/nomination_service/create_using_nominee_nid.json";
    }

    public static String createGooglePlacesNominationUrl() {
        return INSTANCE.server + "/api/nomination_service/create_using_google_places.json";
    }

    public static String getLastUpdatedUrl()
    {
        return INSTANCE.server + "/api/uptodata_service/retrieve.json";
    }

    /**
     * Returns "" when no date has been saved.
     */
    public static String getLastGeneratedDate()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        String last = sp.getString("last_generated_date", "");

        return last;
    }

    public static void saveLastGeneratedDate(String current)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        sp.edit().putString("last_generated_date", current).commit();
    }

    /**
     * Stores only the email, under the key that `getLastUser` reads.
     */
    public static void setLastUser(String email, String pass)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        // The password is not kept on the device; a copy saved before is removed.
        sp .edit().putString("best_of_last_user", email)
                .remove("best_of_last_pass")
                .commit();
    }

    public static String getLastUser()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        String lastUser = sp.getString("best_of_last_user", "");

        return lastUser;
    }

    /**
     * Returns "" whenever the key is absent, which is always the case after `setLastUser` has run.
     */
    public static String getLastPass()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        String lastPass = sp.getString("best_of_last_pass", "");

        return lastPass;
    }

    /**
     * `status` is a string resource id, and 0 is skipped. The resolved text is what gets stored,
     * so it is in the language active when this is called.
     */
    public void setUptodataStatus(int status)
    {
        if (status != 0)
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uptodata_status", BarzApp.INSTANCE.getString(status));
            editor.commit();
        }
    }

    /**
     * Returns "N/A" until a status has been stored.
     */
    public String getUptodataStatus()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        String status = sp.getString("uptodata_status", "N/A");

        return status;
    }

    /**
     * Copies the current status, or "N/A" if none was set, into the last-attempt key.
     */
    public void setLastAttemptUptodataStatus()
    {
        if (getUptodataStatus() != null)
        {
            String status = getUptodataStatus();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("last_attempt_uptodata_status", status);
            editor.commit();
        }
    }

    public String getLastAttemptUptodataStatus()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BarzApp.INSTANCE);
        String lastAttemptStatus = sp.getString("last_attempt_uptodata_status", "N/A");

        return lastAttemptStatus;
    }

    /**
     * On a v6+ server the style is always 512x512, whatever the screen density. Older servers use
     * `full_standard`, on the bucket or under the site files path.
     */
    public static String getGalleryImageUrl(String fileName) {
        String url = "";

        if (DataUtils.isV6PlusServer()) {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/512x512/s3/" + DataUtils.urlEncodeFileName(fileName);
        } else {
            if (DataUtils.notEmpty(INSTANCE.s3server))
                url = INSTANCE.s3server + "/styles/full_standard/s3/" + DataUtils.urlEncodeFileName(fileName);
            else
                url = INSTANCE.server + "/sites/" + INSTANCE.domain + "/files/styles/full_standard/public/" + DataUtils.urlEncodeFileName(fileName);
        }

        return url;
    }

    /**
     * Only the exact low (120) and medium (160) density buckets get 256x256. Any other value, such
     * as high density at 240, gets 512x512.
     */
    public static String getThumbnailSize() {
        int density = BarzApp.INSTANCE.getResources().getDisplayMetrics().densityDpi;
        String size = "";

        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                size = "256x256";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                size = "256x256";
                break;
            default:
                size = "512x512";
                break;
        }

        return size;
    }

    /**
     * Uses the same density split as `getThumbnailSize`: "-1x" for low and medium density, "-2x"
     * for all others.
     */
    public static String getThumbnailSuffix() {
        int density = BarzApp.INSTANCE.getResources().getDisplayMetrics().densityDpi;
        String suffix = "";

        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                suffix = "-1x";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                suffix = "-1x";
                break;
            default:
                suffix = "-2x";
                break;
        }

        return suffix;
    }
}
