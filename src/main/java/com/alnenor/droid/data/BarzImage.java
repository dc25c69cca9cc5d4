package com.alnenor.droid.data;

import android.content.Context;

import java.io.Serializable;

/** One picture of a gallery, or a drawable standing in for a video. */
public class BarzImage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String galleryUrl, imageUrl, thumbnailUrl;
    /** Drawable shown for a video placeholder; 0 for a picture. */
    public int placeholderRes;
    private String mVideoUrl;

    private BarzImage() {
    }

    public BarzImage(Context context, int placeholderRes, String videoUrl) {
        this.placeholderRes = placeholderRes;
        mVideoUrl = videoUrl;
    }

    public static BarzImage fromData(String galleryUrl, String imageUrl, String thumbnailUrl) {
        BarzImage img = new BarzImage();
        img.galleryUrl = galleryUrl;
        img.imageUrl = imageUrl;
        img.thumbnailUrl = thumbnailUrl;
        return img;
    }

    public boolean isVideoPlaceholder() {
        return mVideoUrl != null;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }
}
