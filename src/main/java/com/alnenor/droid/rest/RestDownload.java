package com.alnenor.droid.rest;

import android.net.Uri;
import android.os.Handler;

import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.Messages;
import com.alnenor.droid.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads an asset into files/assets/<last path segment>. The handler gets
 * MSG_DOWNLOAD_COMPLETE with the File, or MSG_GENERIC_FAILURE; a cancelled download (running
 * cleared) is deleted without a message.
 */
public final class RestDownload {

    private RestDownload() {
    }

    public static void startAssetDownload(AtomicBoolean running, RestMethod.Client client, Handler handler, String url) {
        File dir = new File(BarzApp.INSTANCE.getFilesDir(), "assets");
        File file = new File(dir, Uri.parse(url).getLastPathSegment());
        dir.mkdirs();
        try (InputStream in = client.get(url); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; running.get() && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            if (running.get()) {
                handler.obtainMessage(Messages.MSG_DOWNLOAD_COMPLETE, file).sendToTarget();
                return;
            }
        } catch (IOException e) {
            L.p("Asset download failed: " + url + ": " + e);
            handler.sendEmptyMessage(Messages.MSG_GENERIC_FAILURE);
        }
        file.delete();
    }

    /** The older servers serve assets the same way. */
    public static void startAssetDownloadOld(AtomicBoolean running, RestMethod.Client client, Handler handler, String url) {
        startAssetDownload(running, client, handler, url);
    }
}
