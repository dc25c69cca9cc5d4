/*
 * Pairs a downloaded bitmap with the URL it came from.
 */
package com.alnenor.droid.data;

import android.graphics.Bitmap;

/** One downloaded image and its URL. */
public class ImageResult {

    public final String url;
    public final Bitmap bitmap;

    public ImageResult(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public boolean hasUrl() {
        return DataUtils.notEmpty(url);
    }

    public boolean isFor(String other) {
        // A null url matches nothing, not even a null argument.
        return url != null && url.equals(other);
    }
}
