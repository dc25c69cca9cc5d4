/*
 * Binds each BarzImage to an ImageView: video placeholders come from a resource, and other images
 * go through AdapterUtils.getBitmap with this adapter's ImageDownloader. When a download finishes,
 * the downloader's handler calls notifyDataSetChanged, so getView runs again and now finds the
 * bitmap in the memory cache. The owning screen must forward onPause, onResume and close.
 */
package com.alnenor.droid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.BarzImage;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.rest.RestStatic;

import java.util.List;

/** Images of a node for a Gallery, downloaded as they are shown. */
public class GalleryAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BarzImage> mImages;
    private final DB.StateType mState;
    private final RestStatic.BarzDataType mType;
    private final long mNodeId;
    /**
     * The handler uses the main looper because the downloader posts from its worker threads, and
     * notifyDataSetChanged must run on the UI thread.
     */
    private final ImageDownloader mDownloader = new ImageDownloader(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    }, "GalleryAdapter");
    /**
     * While true, getView binds cached bitmaps only and starts no downloads.
     */
    private boolean mPaused;

    public GalleryAdapter(Context context, List<BarzImage> images, DB.StateType state, RestStatic.BarzDataType type,
            long nodeId) {
        mContext = context;
        mImages = images;
        mState = state;
        mType = type;
        mNodeId = nodeId;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public BarzImage getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be an ImageView that this method created.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(mContext);
            view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        BarzImage image = getItem(position);
        if (image.isVideoPlaceholder()) {
            view.setImageResource(image.placeholderRes);
        } else {
            // reset is true so that a recycled view loses the image from its old position while
            // the new one downloads.
            AdapterUtils.getBitmap(mDownloader, view, image.imageUrl, mType, mState, mNodeId, mPaused, true);
        }
        return view;
    }

    /** Bitmap shown in a gallery item view. */
    public Bitmap getBitmap(View itemView) {
        // The cast assumes a view from getView. An empty view (after setImageBitmap(null)) has no
        // drawable, so the method returns null.
        Drawable d = ((ImageView) itemView).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Bitmap of the first image, or null. */
    public Bitmap getCachedBitmap() {
        // Only the memory cache is read and no download starts, so this stays null until the first
        // image has loaded.
        String url = mImages.isEmpty() ? null : mImages.get(0).imageUrl;
        return DataUtils.isEmpty(url) ? null : BitmapManager.INSTANCE.getFromMemoryCache(BitmapManager.keyOf(url));
    }

    public void onResume() {
        mPaused = false;
        mDownloader.onResume();
        // Rebinding asks again for the images that were skipped while paused.
        notifyDataSetChanged();
    }

    public void onPause() {
        mPaused = true;
        mDownloader.onPause();
    }

    /** Releases downloads and bitmaps. */
    public void close() {
        // The downloader marks itself destroyed, so later downloads return at once and the adapter
        // cannot be resumed.
        mDownloader.onDestroy();
    }
}
