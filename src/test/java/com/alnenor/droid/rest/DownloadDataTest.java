/*
 * Tests one asset download against the local StubServer. A main-looper handler keeps a copy of the
 * message the download sends when it finishes, and the test waits for it. It then checks the
 * message type, that the file is stored under assets, and that its content matches the served
 * file.
 */
package com.alnenor.droid.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.data.Messages;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataTest {

    @Test
    public void assetDownloadStoresTheFileAndReportsIt() throws Exception {
        StubServer.start();
        AtomicReference<Message> got = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles the message once handleMessage returns, so a copy is kept
                // for the checks after the wait.
                got.set(Message.obtain(msg));
            }
        };

        // start() runs the download off the test thread, and the result comes back through the
        // handler.
        new DownloadData(RestStatic.BarzDataType.ASSET, StubServer.URL + "/rss.xml", null, handler).start();
        SampleData.await(() -> got.get() != null);

        assertEquals(Messages.MSG_DOWNLOAD_COMPLETE, got.get().what);
        File file = (File) got.get().obj;
        assertTrue(file.getPath().endsWith("assets/rss.xml"));
        // The stored file must match the stub's served copy byte for byte once both are read as
        // UTF-8.
        assertEquals(FileUtils.readFileToString(new File("stubs/data/www/rss.xml"), "UTF-8"),
                FileUtils.readFileToString(file, "UTF-8"));
    }
}
