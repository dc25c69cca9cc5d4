/*
 * load looks in the memory LruCache, then in the file cache images/<key>, then downloads through
 * RestMethod.CLIENT. It decodes the file, stores the bitmap in memory and passes it to every
 * registered listener. getFromMemoryCache never blocks, which suits adapters binding rows. Callers
 * must build its key with keyOf so both paths use the same key.
 */
package com.alnenor.droid.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.alnenor.droid.data.ImageResult;
import com.alnenor.droid.rest.RestMethod;
import com.alnenor.droid.util.L;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.io.FileUtils;

/**
 * Bitmaps by URL: a memory cache keyed by String.valueOf(url.hashCode()), a file cache under the
 * app's cache directory, then the network. Every bitmap loaded goes to the registered listeners
 * (held weakly).
 */
public enum BitmapManager {
    INSTANCE;

    public interface ImageResultListener {
        void onBitmap(ImageResult result);
    }

    /**
     * Weak keys mean a listener does not stay alive just because it was never unregistered. The
     * set is synchronized because load runs on download threads.
     */
    private final Set<ImageResultListener> mListeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ImageResultListener, Boolean>()));

    /**
     * The budget is one eighth of the maximum heap, counted in bytes by sizeOf: a 256 MB heap
     * gives about 32 MB. The min keeps the int cast in range.
     */
    private final LruCache<String, Bitmap> mMemory =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static String keyOf(String url) {
        return String.valueOf(url.hashCode());
    }

    public void registerImageListener(ImageResultListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterImageListener(ImageResultListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public Bitmap getFromMemoryCache(String key) {
        return mMemory.get(key);
    }

    /** Blocking: the bitmap of the URL from a cache or the network (null on failure), told to the listeners. */
    public Bitmap load(String url) {
        String key = keyOf(url);
        Bitmap bmp = mMemory.get(key);
        if (bmp == null) {
            File dir = new File(BarzApp.INSTANCE.getCacheDir(), "images");
            File file = new File(dir, key);
            try {
                if (!file.exists()) {
                    dir.mkdirs();
                    // The download goes to a temporary .part file, so a partial download never
                    // sits under the final name. After a successful rename, the delete in finally
                    // finds nothing; after a failure, it removes the partial file.
                    File part = File.createTempFile(key, ".part", dir);
                    try {
                        FileUtils.copyInputStreamToFile(RestMethod.CLIENT.get(url), part);
                        part.renameTo(file);
                    } finally {
                        part.delete();
                    }
                }
                // decodeFile returns null for a file that is not a decodable image.
                bmp = BitmapFactory.decodeFile(file.getPath());
            } catch (IOException e) {
                L.p("Image download failed: " + url + ": " + e);
            }
            // The cached file is deleted so a bad file is fetched again next time instead of
            // failing forever.
            if (bmp == null) {
                file.delete();
                return null;
            }
            mMemory.put(key, bmp);
        }
        ImageResult result = new ImageResult(url, bmp);
        List<ImageResultListener> listeners;
        // Iterating a synchronizedSet needs its lock. The copy lets the listeners run outside the
        // lock, on the calling thread, so they can register or unregister without blocking.
        synchronized (mListeners) {
            listeners = new ArrayList<ImageResultListener>(mListeners);
        }
        for (ImageResultListener listener : listeners) {
            listener.onBitmap(result);
        }
        return bmp;
    }
}
