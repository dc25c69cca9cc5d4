package com.alnenor.droid.data;

import android.graphics.Bitmap;

/** Header data of a contest screen. */
public class ContestResult {
    public Bitmap campaignImage;
}
