/*
 * Holds one audio clip's URL; instances come only from fromUrl.
 */
package com.alnenor.droid.data;

public class BarzAudio {
    public final String audioUrl;

    private BarzAudio(String url) {
        audioUrl = url;
    }

    public static BarzAudio fromUrl(String url) {
        return new BarzAudio(url);
    }
}
