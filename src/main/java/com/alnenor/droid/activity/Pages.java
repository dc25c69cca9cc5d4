package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Page selector read from the asset PageSelector.json. */
public class Pages extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, Pages.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not yet");
    }
}
