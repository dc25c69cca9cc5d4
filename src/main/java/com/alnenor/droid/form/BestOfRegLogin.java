package com.alnenor.droid.form;

import android.app.Activity;

/** Best-of registration and login. */
public class BestOfRegLogin extends Activity {

    public static void displayForm(Activity context, boolean register, boolean finishOnDone) {
        throw new UnsupportedOperationException("not yet");
    }
}
