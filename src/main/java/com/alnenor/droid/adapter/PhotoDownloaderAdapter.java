/*
 * Gives BaseAdapter subclasses a loadImage that binds a cached bitmap or starts its download, with
 * the whole list rebinding on the main thread when any download ends.
 */
package com.alnenor.droid.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnenor.droid.data.DB;

/** An adapter whose rows show pictures downloaded by URL. */
public abstract class PhotoDownloaderAdapter extends BaseAdapter {

    private final DB.StateType mState;
    private final ImageDownloader mDownloader = new ImageDownloader(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    }, getClass().getName());

    protected PhotoDownloaderAdapter(DB.StateType state) {
        mState = state;
    }

    protected void loadImage(ImageView view, String url) {
        // This path never pauses and has no type or node id. reset is true, so recycled rows are
        // cleared until their picture arrives.
        AdapterUtils.getBitmap(mDownloader, view, url, null, mState, 0, false, true);
    }
}
