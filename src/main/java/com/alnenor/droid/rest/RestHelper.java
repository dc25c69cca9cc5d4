package com.alnenor.droid.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnenor.droid.adapter.ImageDownloader;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.Messages;

import java.util.concurrent.Callable;

/** Starts the app's downloads; data jobs end in BarzService listeners' onJobDone. */
public enum RestHelper {
    INSTANCE;

    private final ImageDownloader mImages = new ImageDownloader(new Handler(Looper.getMainLooper()), "RestHelper");

    /** Brings the stored nodes up to date with the server's dump; returns the status text. */
    private static final Callable<String> REFRESH = () -> {
        GetBestOfData.getNodesAndReturnCampaigns(false);
        return BestOfUtils.INSTANCE.getUptodataStatus();
    };

    public void getDump(Context context) {
        BarzService.run(Messages.MSG_APP_DUMP_COMPLETE, REFRESH);
    }

    public void getBestof(Context context) {
        BarzService.run(Messages.MSG_GENERIC_BEST_OF_WORKER_RESULT, REFRESH);
    }

    /** Refreshes the scores of the nodes ("12|40"); the result is the fresh nodes. */
    public void getNodesByIds(Context context, final String pipedIds) {
        BarzService.run(Messages.MSG_DOWNLOAD_COMPLETE, () -> GetBestOfData.getFreshNodes(pipedIds));
    }

    /** Loads the image in the background; BitmapManager caches it and hands it to its listeners. */
    public void downloadImage(Context context, String url) {
        if (DataUtils.notEmpty(url)) {
            mImages.download(url);
        }
    }
}
