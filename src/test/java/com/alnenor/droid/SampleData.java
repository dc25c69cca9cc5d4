package com.alnenor.droid;

import android.app.Activity;

import com.alnenor.droid.rest.GetBestOfData;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test fixture: the server stand-in's sample data, loaded through the app's own refresh. */
public final class SampleData {

    /** Resets the stand-in, refreshes from it and returns a plain screen to start others from. */
    public static Activity load() {
        StubServer.start();
        StubServer.reset();
        GetBestOfData.resetLastCheck();
        GetBestOfData.getNodesAndReturnCampaigns(true);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until done holds, for at most about ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
