/*
 * Static Android helpers with no state of their own: every method works only on its arguments and
 * the platform services it looks up. View lookups cast to the caller's type, link and e-mail
 * helpers build an Intent and pass it through the private start method, and the remaining helpers
 * cover sharing, reading assets, checking connectivity, logging a main-thread warning through L,
 * inverting bitmap colours and converting dips to pixels. No call order is required between them.
 */
package com.alnenor.droid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alnenor.droid.data.BarzDB;
import com.alnenor.droid.data.PageInfo;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/** Android helpers: view lookups, link intents, bitmaps, sizes. */
public final class A {

    private A() {
    }

    /**
     * The nested classes only group lookups; Text.fromId casts to TextView, so an id naming
     * another view type throws ClassCastException and an id not found gives null.
     */
    public static final class Views {
        public static final class Text {
            public static TextView fromId(View root, int id) {
                return (TextView) root.findViewById(id);
            }
        }
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
     * assignment, not here; an id that is not in the layout gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T fromId(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T fromId(View root, int id) {
        return (T) root.findViewById(id);
    }

    /** One listener on many views; null views are skipped. */
    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    public static void setTextOrHide(TextView tv, String text) {
        // TextUtils.isEmpty counts both null and "" as empty, and GONE frees the view's layout
        // space instead of leaving a blank line.
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /** Opens http(s) in a browser, tel: in the dialer, sms: and mailto: in a composer; false for other links. */
    public static boolean handleHtmlLink(Context context, String url, boolean showNavigationDrawer) {
        Uri uri = Uri.parse(url);
        // Lowercasing lets "HTTP:" or "Tel:" match; a URL without a scheme gets "" and so falls to
        // the false branch.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String action;
        if (scheme.equals("http") || scheme.equals("https")) {
            action = Intent.ACTION_VIEW;
        } else if (scheme.equals("tel")) {
            action = Intent.ACTION_DIAL;
        } else if (scheme.equals("sms") || scheme.equals("mailto")) {
            // SENDTO with an sms: or mailto: URI is offered only to apps that send messages or
            // mail, not to every viewer.
            action = Intent.ACTION_SENDTO;
        } else {
            // False means nothing was started, so the caller must deal with the link itself.
            return false;
        }
        start(context, new Intent(action, uri));
        return true;
    }

    /** Same as the three-argument form; used for webform URLs. */
    public static void handleHtmlLink(Context context, String url, boolean showNavigationDrawer, boolean webform) {
        // The boolean from the three-argument form is dropped here, so this caller cannot see
        // whether the link was opened.
        handleHtmlLink(context, url, showNavigationDrawer);
    }

    public static void viewURL(Context context, String url, PageInfo pi) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String address) {
        // The address goes both in the mailto: data and in EXTRA_EMAIL.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        start(context, i);
    }

    /**
     * Every helper here that starts a screen from a plain Context goes through this method.
     */
    private static void start(Context context, Intent i) {
        // Starting an activity from a non-Activity context (application or service) requires
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws; an Activity starts it in its own task.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /** ACTION_SEND chooser with the text and, when given, the image. */
    public static void startSharingIntent(Activity a, String title, CharSequence text, Bitmap image) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            // insertImage stores the bitmap in the shared image store and returns its content URI
            // as a string, or null if it could not be stored; each share adds a new image there.
            String path = MediaStore.Images.Media.insertImage(a.getContentResolver(), image, title, null);
            if (path != null) {
                // The type changes only when the image was stored, so a failed insert still shares
                // the text alone as text/plain.
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            }
        }
        a.startActivity(Intent.createChooser(i, title));
    }

    /** The whole asset as UTF-8 text, or null when it can't be read. */
    public static String readAssetText(Context context, String assetPath) {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            L.p("No asset %s: %s", assetPath, e.getMessage());
            return null;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so both checks are
        // needed before reporting online.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static void warnIfOnMain(String where) {
        // Only logs; the caller's work still runs on whatever thread called it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            L.p("Warning: %s runs on the main thread", where);
        }
    }

    /** The sort type named by a configured string, or null when the name is empty or unknown. */
    public static BarzDB.SortType checkSortType(String name) {
        return BarzDB.SortType.fromString(name, null);
    }

    /** Decodes a drawable and inverts its colours (alpha kept). */
    public static Bitmap loadBitmapWithInvertedColors(Context context, int drawableRes) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        // The result is a new ARGB_8888 bitmap of the same size; drawableRes must decode to a
        // bitmap, because decodeResource gives null otherwise and src is used without a check.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // Each colour channel becomes 255 minus its value, e.g. red 200 becomes 55 and black
        // becomes white; the last row copies alpha unchanged.
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** Hides the soft keyboard when the field's enter / action key is pressed. */
    public static void hideKeyboardOnEnter(EditText editText) {
        // The listener sees every editor action, IME or enter key, and returning true consumes it,
        // so the field's default action does not also run.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
    }

    public static float getDensity(Context context) {
        // density is the scale relative to 160 dpi, e.g. 1.0 on mdpi and 2.0 on xhdpi screens.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dipsToPixels(Context context, int dips) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 3
        // dips at density 1.5 give 4.5 + 0.5 = 5, where truncation alone would give 4.
        return (int) (dips * getDensity(context) + 0.5f);
    }
}
