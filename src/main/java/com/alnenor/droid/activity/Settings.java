package com.alnenor.droid.activity;

import android.app.Activity;
import android.os.Bundle;

/** Settings screen behind barz://settings and the common menu. */
public class Settings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not yet");
    }
}
