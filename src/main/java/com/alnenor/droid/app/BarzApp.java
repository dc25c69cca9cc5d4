package com.alnenor.droid.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alnenor.droid.activity.Splash;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;

/** The application: set up the server addresses and the node database, and hold bitmaps between screens. */
public class BarzApp extends Application {

    public static BarzApp INSTANCE;

    private Bitmap mSocialBitmap, mPoiPictureBitmap, mThumbBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        BestOfUtils.INSTANCE.init();
        BestOfDB.INSTANCE.init();
    }

    /** The node database. */
    public BestOfDB getDB() {
        return BestOfDB.INSTANCE;
    }

    /** Brings the splash screen to the front with the kill flag, which finishes it and so the app. */
    public void closeApp(Activity activity) {
        activity.startActivity(new Intent(activity, Splash.class)
                .putExtra("com.alnenor.droid.data.EXTRA_KILL", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public Bitmap getSocialBitmap() {
        return mSocialBitmap;
    }

    public void setSharingBitmap(Bitmap bitmap) {
        mSocialBitmap = bitmap;
    }

    public Bitmap getPoiPictureBitmap() {
        return mPoiPictureBitmap;
    }

    public void setPoiPictureBitmap(Bitmap bitmap) {
        mPoiPictureBitmap = bitmap;
    }

    public Bitmap getThumbBitmap() {
        return mThumbBitmap;
    }

    public void setThumbBitmap(Bitmap bitmap) {
        mThumbBitmap = bitmap;
    }
}
