/*
 * Builds its views in code: the image fills the space above two equal-width buttons. The stock
 * bitmap is loaded from assets by token and becomes the first picture. Take-photo asks the camera
 * app for a photo, and onActivityResult frames it with framed() when there is a stock image. Share
 * opens a menu whose Share or Save choice runs shareOrSave after a storage permission check.
 * mPicture is always what is shown, shared and saved.
 */
package com.alnenor.droid.postcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.data.menus.BarzMenuBuilder;
import com.alnenor.droid.data.menus.BarzMenuUtils;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.L;

import java.io.IOException;
import java.io.InputStream;

/**
 * The postcard / framed-photo screen: shows the stock image (asset postcards/<token>.png, drawn
 * over the photo as its card or frame), asks the camera app for a photo, and shares or saves the
 * result. Postcards and framed photos work the same here, so the two flags are not read (the
 * list's camera button is shown by them, in DataListHolder).
 */
public class MainPostcardScreen extends Activity implements View.OnClickListener {
    /**
     * Written by show and read in onCreate.
     */
    private static final String EXTRA_TOKEN = "com.alnenor.droid.data.EXTRA_TOKEN";
    /**
     * Matched in onActivityResult to pick out the camera's answer.
     */
    private static final int REQUEST_PHOTO = 1;

    /**
     * Null when there is no token or the asset cannot be opened; a photo is then used unframed.
     */
    private Bitmap mStock;
    /**
     * The picture that is shown, shared and saved: the stock image until a photo arrives.
     */
    private Bitmap mPicture;
    private ImageView mImage;
    private Button mTakePhoto;
    private Button mShare;

    public static void show(Context context, String tokenOrPageName, boolean hasPostcard, boolean hasFramedPhoto) {
        context.startActivity(new Intent(context, MainPostcardScreen.class).putExtra(EXTRA_TOKEN, tokenOrPageName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            // A missing asset raises IOException, which is logged, and mStock stays null.
            try (InputStream in = getAssets().open("postcards/" + token + ".png")) {
                mStock = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                L.p("No stock image for %s", token);
            }
        }
        mPicture = mStock;

        mImage = new ImageView(this);
        mImage.setImageBitmap(mPicture);
        mTakePhoto = new Button(this);
        mTakePhoto.setText(R.string.postcard_take_photo);
        mShare = new Button(this);
        mShare.setText(R.string.menu_share);
        // With no stock image there is nothing to share until a photo is taken.
        mShare.setEnabled(mPicture != null);
        A.setOnClickListeners(this, mTakePhoto, mShare);

        LinearLayout buttons = new LinearLayout(this);
        // Zero width with weight 1 on each button splits the row in halves.
        buttons.addView(mTakePhoto, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mShare, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the image all the height the button row leaves.
        root.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == mTakePhoto) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
        } else {
            // Kept so the dialog's index maps back to the tapped label, which is parsed into a
            // menu type.
            final String[] items = BarzMenuUtils.INSTANCE.buildPhotoFrameShareMenu(this);
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareOrSave(BarzMenuBuilder.barzMenuTypeFromString(items[which]));
                }
            }).show();
        }
    }

    private void shareOrSave(BarzMenuBuilder.BarzMenuType type) {
        // Both write the picture to the media store, which asks for storage access on API 23-28.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28
                && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns after asking for permission; this call does not retry, so the chosen action
            // runs only when it is picked again.
            requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        String title = getString(R.string.app_name);
        if (type == BarzMenuBuilder.BarzMenuType.Share) {
            A.startSharingIntent(this, title, title, mPicture);
        } else if (type == BarzMenuBuilder.BarzMenuType.Save) {
            // insertImage returns the new image's URI string, or null when saving failed, which
            // picks the toast.
            boolean saved = MediaStore.Images.Media.insertImage(getContentResolver(), mPicture, title, null) != null;
            Toast.makeText(this, saved ? R.string.postcard_saved : R.string.postcard_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    /** The camera app's answer: a small photo in the "data" extra. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            // No output file is given to the camera, so it returns only a small bitmap in "data".
            Bitmap photo = data.getParcelableExtra("data");
            if (photo != null) {
                // With no stock image the photo is shown as it is.
                mPicture = mStock == null ? photo : framed(photo);
                mImage.setImageBitmap(mPicture);
                mShare.setEnabled(true);
            }
        }
    }

    /** The photo cropped to the stock image's shape, with the stock image drawn over it. */
    private Bitmap framed(Bitmap photo) {
        int w = mStock.getWidth(), h = mStock.getHeight();
        // The larger ratio makes the photo cover the whole stock area. Example: stock 600x400 and
        // photo 160x120 give ratios 3.75 and 3.33, so scale is 3.75. That makes sw 160, sh 107,
        // left 0 and top 6: a centered 160x107 crop stretched to 600x400.
        float scale = Math.max(w / (float) photo.getWidth(), h / (float) photo.getHeight());
        int sw = Math.round(w / scale), sh = Math.round(h / scale);
        int left = (photo.getWidth() - sw) / 2, top = (photo.getHeight() - sh) / 2;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(photo, new Rect(left, top, left + sw, top + sh), new Rect(0, 0, w, h), null);
        // The stock image is drawn last, so its transparent parts show the photo beneath.
        canvas.drawBitmap(mStock, 0, 0, null);
        return out;
    }
}
