/*
 * Static helpers used across the app: string emptiness tests, distance and bounding-box maths on
 * Location fixes, distance filtering of nodes against TriggerService's last fix, locale-based date
 * and distance text, HTML-to-text conversion, and URL building against BestOfUtils' server.
 * Nothing is stored between calls.
 */
package com.alnenor.droid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.J;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DataUtils {

    /** Preference holding the distance unit, "mi" (default) or "km". */
    public static final String PREF_DISTANCE_UNIT = "pref_distance_unit";
    /**
     * Exact international mile, used both to turn miles into metres and metres into miles.
     */
    private static final double METRES_PER_MILE = 1609.344;

    private DataUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Stops at the first non-empty value; no arguments gives false.
     */
    public static boolean anyIsNotEmpty(String... values) {
        for (String v : values) {
            if (notEmpty(v)) {
                return true;
            }
        }
        return false;
    }

    public static String capitalizeFirst(String s) {
        // Only the first character is uppercased, in the default locale; null and empty strings
        // come back unchanged.
        return isEmpty(s) ? s : s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static String directoryFromDataType(BarzDataType type) {
        return type.getLinkName();
    }

    /** Metres between two fixes; a missing first fix counts as infinitely far. */
    public static float distance(Location a, Location b) {
        // Either fix being null, not only the first, gives Float.MAX_VALUE, so such a pair
        // compares as farther than any real distance.
        return a == null || b == null ? Float.MAX_VALUE : a.distanceTo(b);
    }

    public static float distance(Location a, double lat, double lon) {
        if (a == null) {
            return Float.MAX_VALUE;
        }
        // distanceBetween writes the metres into result[0].
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), lat, lon, result);
        return result[0];
    }

    /** Keeps the nodes within zoomSpan miles of the last fix; without a fix the list is kept whole. */
    public static List<BarzDrupalNode> filterForZoomSpan(String zoomSpan, List<BarzDrupalNode> nodes) {
        Location here = TriggerService.getLastKnownLocation();
        if (here == null) {
            return nodes;
        }
        // zoomSpan is read as miles: "2" gives 3218.688 metres. A null or non-numeric span throws
        // from parseFloat.
        double metres = Float.parseFloat(zoomSpan) * METRES_PER_MILE;
        List<BarzDrupalNode> kept = J.newArrayList();
        for (BarzDrupalNode node : nodes) {
            // Nodes without a location are dropped once a fix exists.
            if (node.hasLocation() && distance(here, node.getLat(), node.getLon()) <= metres) {
                kept.add(node);
            }
        }
        return kept;
    }

    public static String formatDate(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    public static String formatDateLongForGame(long millis) {
        return new SimpleDateFormat("EEEE, MMMM d, yyyy h:mm a", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatGamesSortingDate(Long dayMillis) {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date(dayMillis));
    }

    /** Initials of a multi-word name ("North Central High" gives "NCH"), else its first three letters. */
    public static String generateAcronym(String title) {
        if (isEmpty(title)) {
            return "";
        }
        // Trimming first avoids an empty leading word, whose charAt(0) would throw;
        // whitespace-only input gives an empty acronym.
        String[] words = title.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        if (words.length > 1) {
            // Takes at most four initials, so "a b c d e" gives "ABCD"; a single word gives up to
            // three letters, "Harbor" gives "HAR".
            for (int i = 0; i < words.length && sb.length() < 4; i++) {
                sb.append(words[i].charAt(0));
            }
        } else {
            sb.append(words[0], 0, Math.min(3, words[0].length()));
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    public static CharSequence getDistanceString(Context context, float metres, SharedPreferences prefs) {
        boolean km = "km".equals(prefs.getString(PREF_DISTANCE_UNIT, "mi"));
        // Any unit other than "km" shows miles, with one decimal: 2500 m gives "2.5 km" or "1.6
        // mi".
        return String.format(Locale.getDefault(), "%.1f %s", km ? metres / 1000f : metres / METRES_PER_MILE, km ? "km" : "mi");
    }

    public static CharSequence handleDecodings(String s) {
        return s == null ? "" : Html.fromHtml(s);
    }

    public static boolean isV6PlusServer() {
        return BarzApp.INSTANCE.getResources().getBoolean(R.bool.v6_plus_server);
    }

    /** A relative node URL made absolute against the server. */
    public static String makeFullUrl(String url) {
        // Anything starting with "http", https included, is kept; "a/b" and "/a/b" both become
        // server + "/a/b".
        if (isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        return BestOfUtils.INSTANCE.server + (url.startsWith("/") ? "" : "/") + url;
    }

    /** {min lat, max lat, min lon, max lon} of a box reaching distanceMetres from centre. */
    public static double[] minMaxLatLongForDistance(float distanceMetres, Location centre) {
        // About 111320 metres per degree of latitude; a degree of longitude shrinks by
        // cos(latitude), clamped at 0.01 so the box stays finite near the poles. At the equator
        // 1113.2 m gives 0.01 degrees each way. The box does not wrap across 180 degrees
        // longitude.
        double dLat = distanceMetres / 111320d;
        double dLon = distanceMetres / (111320d * Math.max(Math.cos(Math.toRadians(centre.getLatitude())), 0.01));
        return new double[] {centre.getLatitude() - dLat, centre.getLatitude() + dLat,
                centre.getLongitude() - dLon, centre.getLongitude() + dLon};
    }

    public static CharSequence ordinal(int n) {
        String[] suffixes = {"th", "st", "nd", "rd"};
        int mod = n % 10;
        // A tens digit of 1 forces "th", so 11, 12, 13 and 112 end in "th", while 22 gives "22nd"
        // and 103 gives "103rd".
        return n + (n % 100 / 10 == 1 || mod > 3 ? "th" : suffixes[mod]);
    }

    public static String parseTimedNodeDate(Context context, long startMillis, long endMillis) {
        // No start time gives an empty string.
        if (startMillis <= 0) {
            return "";
        }
        // An end before the start is raised to the start, so the range never runs backwards.
        return DateUtils.formatDateRange(context, startMillis, Math.max(startMillis, endMillis),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static void setUppercase(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Replaces the text with a plain uppercased String, so any spans on it are lost.
            tv.setText(tv.getText().toString().toUpperCase(Locale.getDefault()));
        }
    }

    public static CharSequence stripHtml(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    /** The type whose link name is the first word of a link base ("page/Home" gives PAGE); ALL when none. */
    public static BarzDataType typeFromString(String base) {
        // Only the part before the first '/' or '?' is compared, lowercased by English rules, so
        // "page?x=1" and "Page/Home" both match PAGE.
        String word = base == null ? "" : base.split("[/?]", 2)[0].trim().toLowerCase(Locale.ENGLISH);
        for (BarzDataType type : BarzDataType.values()) {
            if (type.getLinkName().equals(word)) {
                return type;
            }
        }
        return BarzDataType.ALL;
    }

    public static String urlEncodeFileName(String name) {
        try {
            // Spaces become %20 rather than the '+' of form encoding: "my file.png" gives
            // "my%20file.png".
            return name == null ? "" : URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }
}
