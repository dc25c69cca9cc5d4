/*
 * Checks when the Splash activity registers for push with Google Cloud Messaging. A successful
 * launch stores the id in BarzSettings and sends it to the stub server. No registration happens
 * once an id is stored, or when the push sender id is empty.
 */
package com.alnenor.droid.activity;

import android.content.res.Resources;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.BarzSettings;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashPushTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        // Runs AsyncTask work on the calling thread, so registration and upload finish inside
        // setup() before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void splashRegistersForPushUntilAnIdIsStored() throws Exception {
        // With the server stopped, the first launch must leave the stored id empty. The finally
        // block restarts the server even if setup throws.
        StubServer.stop();
        try {
            Robolectric.buildActivity(Splash.class).setup();
        } finally {
            StubServer.start();
        }
        assertTrue(BarzSettings.INSTANCE.getGcmRegId().isEmpty());

        Robolectric.buildActivity(Splash.class).setup();
        // Calls register again to learn the id the second launch received. The test expects it to
        // equal both the stored id and the only token the server got.
        String id = GoogleCloudMessaging.getInstance(BarzApp.INSTANCE)
                .register(BarzApp.INSTANCE.getString(R.string.push_sender_id));
        assertEquals(id, BarzSettings.INSTANCE.getGcmRegId());
        assertEquals(Collections.singletonList(id), StubServer.pushTokens());

        // Reset empties the server's token list, so the third launch, made with an id already
        // stored, must upload nothing.
        StubServer.reset();
        Robolectric.buildActivity(Splash.class).setup();
        assertTrue(StubServer.pushTokens().isEmpty());
    }

    /** The splash of a build whose push sender id is empty. */
    public static class NoSenderSplash extends Splash {
        /**
         * Cached so the wrapping Resources is built only once per activity.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the push sender id is replaced by the empty string; every other
                        // string id falls through to the real resources.
                        return id == R.string.push_sender_id ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void splashSkipsPushWithoutASenderId() throws Exception {
        Robolectric.buildActivity(NoSenderSplash.class).setup();
        assertTrue(BarzSettings.INSTANCE.getGcmRegId().isEmpty());
        assertTrue(StubServer.pushTokens().isEmpty());
    }
}
