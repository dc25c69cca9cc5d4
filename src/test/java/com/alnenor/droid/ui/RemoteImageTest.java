/*
 * Checks under Robolectric, against StubServer, the path of a remote image from a URL into
 * BitmapManager's memory cache and onto a RemoteImage that is registered as an image listener. It
 * also checks that a second RemoteImage, which rebinds itself to another URL from its own
 * bitmap-changed listener, ends up showing no bitmap from the first URL.
 */
package com.alnenor.droid.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.rest.RestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteImageTest {

    @Test
    public void imageUrlEndsAsBitmapInTheViewAndTheCache() throws Exception {
        // Starts the server on port 8765 unless something already answers its ping there, so the
        // download below has a server to fetch from.
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteImage image = new RemoteImage(activity);
        activity.setContentView(image);
        String url = BestOfUtils.getThumbnailImgUrl("remote image.png");

        BitmapManager.INSTANCE.registerImageListener(image);
        image.setBitmapUrl(DB.StateType.DUMP, url);
        RestHelper.INSTANCE.downloadImage(activity, url);
        // The cache key is the decimal string of url.hashCode(), so the test waits until that
        // exact key holds a bitmap.
        SampleData.await(() -> BitmapManager.INSTANCE.getFromMemoryCache(String.valueOf(url.hashCode())) != null);
        Bitmap cached = BitmapManager.INSTANCE.getFromMemoryCache(String.valueOf(url.hashCode()));
        // Advancing the main looper by a second lets work that was posted to it run before the
        // view is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 64 matches the side of the placeholder PNG that StubServer generates.
        assertEquals(64, cached.getWidth());
        assertSame(cached, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Bound to another picture while the first one fades in, a row keeps none of the first.
        RemoteImage row = new RemoteImage(activity);
        activity.setContentView(row);
        BitmapManager.INSTANCE.registerImageListener(row);
        row.setBitmapUrl(DB.StateType.DUMP, url);
        String other = BestOfUtils.getThumbnailImgUrl("other.png");
        // Only a non-null bitmap triggers the rebinding to other, so the row switches away as soon
        // as url's bitmap arrives.
        row.setOnBitmapChangedListener(b -> {
            if (b != null) {
                row.setBitmapUrl(DB.StateType.DUMP, other);
            }
        });
        // url is already in the memory cache from the first half of the test, so this load hands
        // the row that same bitmap.
        BitmapManager.INSTANCE.load(url);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((BitmapDrawable) row.getDrawable()).getBitmap());
    }
}
