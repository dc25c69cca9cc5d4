/*
 * Wraps one video URL; built only through fromUrl, immutable afterwards.
 */
package com.alnenor.droid.data;

public class BarzVideo {
    public final String videoUrl;

    private BarzVideo(String url) {
        videoUrl = url;
    }

    public static BarzVideo fromUrl(String url) {
        return new BarzVideo(url);
    }
}
