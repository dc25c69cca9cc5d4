/*
 * Shows a full-screen ImageView with whatever bitmap BarzApp holds. show ignores its state, type
 * and id arguments, so the caller must store the bitmap before calling it.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.rest.RestStatic;

/** Shows the picture the caller stored with BarzApp.setPoiPictureBitmap. */
public class ViewPicture extends Activity {

    public static void show(Activity activity, DB.StateType state, RestStatic.BarzDataType type, long nodeId) {
        activity.startActivity(new Intent(activity, ViewPicture.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        // When no bitmap has been stored, the view is simply empty.
        image.setImageBitmap(BarzApp.INSTANCE.getPoiPictureBitmap());
        setContentView(image);
    }
}
