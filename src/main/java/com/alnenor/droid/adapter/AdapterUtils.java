package com.alnenor.droid.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.rest.RestStatic;

public final class AdapterUtils {

    private AdapterUtils() {
    }

    /** An adapter whose thumbnails are downloaded. */
    public interface ClosableThumb {
        void close();

        Bitmap getBitmapFromView(View v);
    }

    public static void closeAdapter(ClosableThumb adapter) {
        if (adapter != null) {
            adapter.close();
        }
    }

    public static void setSubname(BarzDrupalNode node, TextView subName, TextView name) {
        String sub = node.getSubname();
        if (subName != null && DataUtils.notEmpty(sub)) {
            subName.setText(DataUtils.handleDecodings(sub));
            subName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the cached bitmap of the URL into the target, else (unless paused) starts its download;
     * the downloader's handler then tells the list to bind again. With reset, a target without a
     * cached bitmap is cleared. A null target only fills the cache.
     */
    public static void getBitmap(ImageDownloader downloader, ImageView target, String url,
            RestStatic.BarzDataType type, DB.StateType state, long nodeId, boolean paused, boolean reset) {
        Bitmap bmp = DataUtils.isEmpty(url) ? null : BitmapManager.INSTANCE.getFromMemoryCache(BitmapManager.keyOf(url));
        if (target != null && (bmp != null || reset)) {
            target.setImageBitmap(bmp);
        }
        if (bmp == null && !paused && DataUtils.notEmpty(url)) {
            downloader.download(url);
        }
    }
}
