package com.alnenor.droid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnenor.droid.data.BarzImage;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.rest.RestStatic;

import java.util.List;

/** Images of a node for a Gallery, downloaded as they are shown. */
public class GalleryAdapter extends BaseAdapter {
    private final List<BarzImage> mImages;

    public GalleryAdapter(Context context, List<BarzImage> images, DB.StateType state, RestStatic.BarzDataType type,
            long nodeId) {
        mImages = images;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("not yet");
    }

    /** Bitmap shown in a gallery item view. */
    public Bitmap getBitmap(View itemView) {
        throw new UnsupportedOperationException("not yet");
    }

    /** Bitmap of the first image, or null. */
    public Bitmap getCachedBitmap() {
        throw new UnsupportedOperationException("not yet");
    }

    public void onResume() {
        throw new UnsupportedOperationException("not yet");
    }

    public void onPause() {
        throw new UnsupportedOperationException("not yet");
    }

    /** Releases downloads and bitmaps. */
    public void close() {
        throw new UnsupportedOperationException("not yet");
    }
}
