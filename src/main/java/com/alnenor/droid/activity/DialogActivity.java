/*
 * Shows the "message" extra, passed through DataUtils.handleDecodings, in a padded text view
 * inside a ScrollView built in code, so long text scrolls within the window.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.util.A;

/** Dialog-themed window showing the text of the "message" extra (rules and regulations). */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16dp is converted to pixels so the padding looks the same at any screen density.
        int pad = A.dipsToPixels(this, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setText(DataUtils.handleDecodings(getIntent().getStringExtra("message")));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
