package com.alnenor.droid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnenor.droid.rest.GetBestOfData;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test fixture: the server stand-in's sample data, loaded through the app's own refresh. */
public final class SampleData {

    /** Resets the stand-in, refreshes from it and returns a plain screen to start others from. */
    public static Activity load() {
        decodeOnceHere();
        StubServer.start();
        StubServer.reset();
        GetBestOfData.resetLastCheck();
        GetBestOfData.getNodesAndReturnCampaigns(true);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Decodes a file once on this thread. Under NATIVE graphics, Robolectric's native runtime sets
     * up its JNI class references on the first decode from a file, and two image threads doing that
     * at once abort the JVM ("Class not found: java/nio/...").
     */
    public static void decodeOnceHere() {
        try {
            File f = File.createTempFile("first-decode", ".png");
            try (OutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapFactory.decodeFile(f.getPath());
            f.delete();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
