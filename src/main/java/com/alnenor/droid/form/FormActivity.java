package com.alnenor.droid.form;

import android.app.Activity;
import android.content.Context;

/** A data form from asset forms/<name>.regform, loaded by GetForm. */
public class FormActivity extends Activity {

    public static void displayForm(Context context, String formName, boolean finishOnDone) {
        throw new UnsupportedOperationException("not yet");
    }
}
