/*
 * Tests the postcard screen that a postcard or photo link opens, with graphics drawn natively so
 * pixels can be read. A stock image acts as a frame: a camera photo, answered through the shadow,
 * is drawn into its transparent middle at the stock image's size. The second button's menu then
 * shares or saves the result through media store streams registered on the content resolver's
 * shadow. Without a stock image, the photo is shown as it is.
 */
package com.alnenor.droid.postcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmaps, so getPixel and decoding return actual image data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPostcardScreenTest {

    private static MainPostcardScreen open(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageInfo.parseAndStartLink(host, new PageInfo("Home", host, DB.StateType.DUMP), link);
        return Robolectric.buildActivity(MainPostcardScreen.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static Bitmap takePhoto(MainPostcardScreen screen, ViewGroup buttons) {
        // The first button starts the camera for result with the image capture action.
        buttons.getChildAt(0).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera app returns its picture as a bitmap under the data extra.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return photo;
    }

    @Test
    public void postcardShowsStockImageFramesCameraPhotoAndSharesOrSavesIt() {
        MainPostcardScreen screen = open("barz://postcard?stockImgToken=Page%20Home");
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(0);
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);

        Bitmap stock = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The stock image is 240 pixels wide and transparent at (120, 80), the spot the photo
        // shows through.
        assertEquals(240, stock.getWidth());
        assertEquals(Color.TRANSPARENT, stock.getPixel(120, 80));

        takePhoto(screen, buttons);
        Bitmap framed = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The framed image keeps the stock width, shows the red photo in the transparent middle,
        // and keeps the frame's own pixels at the corner.
        assertEquals(240, framed.getWidth());
        assertEquals(Color.RED, framed.getPixel(120, 80));
        assertEquals(stock.getPixel(2, 2), framed.getPixel(2, 2));

        // The media store's streams, as the first and second inserts get them (see ShadowContentResolver).
        ByteArrayOutputStream shared = new ByteArrayOutputStream(), saved = new ByteArrayOutputStream();
        // Each registered stream collects the bytes written to that media store row, so the shared
        // and saved images can be decoded and measured.
        shadowOf(screen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), shared);
        shadowOf(screen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), saved);
        buttons.getChildAt(1).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the second button's menu is share, and item 1 is save.
        assertEquals(screen.getString(R.string.menu_share), menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent pointing at the first
        // inserted media row.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(240, BitmapFactory.decodeByteArray(shared.toByteArray(), 0, shared.size()).getWidth());

        buttons.getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Saving writes the framed image to the second row and confirms with a toast.
        assertEquals(screen.getString(R.string.postcard_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(240, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getWidth());
    }

    @Test
    public void photoWithoutStockImageIsThePhotoItself() {
        MainPostcardScreen screen = open("barz://photo");
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        // The second button stays disabled until a photo exists.
        assertFalse(buttons.getChildAt(1).isEnabled());

        Bitmap photo = takePhoto(screen, buttons);

        // With no stock image, the shown bitmap is the camera's own object, not a framed copy.
        assertSame(photo, ((BitmapDrawable) ((ImageView) root.getChildAt(0)).getDrawable()).getBitmap());
        assertTrue(buttons.getChildAt(1).isEnabled());
    }
}
