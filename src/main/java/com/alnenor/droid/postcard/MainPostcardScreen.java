package com.alnenor.droid.postcard;

import android.app.Activity;
import android.content.Context;

/** The postcard / framed-photo screen. */
public class MainPostcardScreen extends Activity {

    public static void show(Context context, String tokenOrPageName, boolean hasPostcard, boolean hasFramedPhoto) {
        throw new UnsupportedOperationException("not yet");
    }
}
