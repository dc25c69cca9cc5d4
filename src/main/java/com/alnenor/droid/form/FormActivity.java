/*
 * Shows a data form as a scrolling column of labelled edit fields. onCreate builds the empty
 * layout and starts GetForm with a handler on the main looper. A success message carries the
 * BarzForm in a HandlerResult, and showForm adds one label and EditText per field, then a send
 * button. Any other message shows a toast and closes the screen. mEdits holds the fields in the
 * same order as form.fields, and onClick relies on that index match to mark empty required fields
 * and to save the values by field name.
 */
package com.alnenor.droid.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.data.HandlerResult;
import com.alnenor.droid.data.Messages;
import com.alnenor.droid.form.data.BarzForm;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;

import java.util.List;
import java.util.Map;

/** A data form from asset forms/<name>.regform, loaded by GetForm and filled with its saved values. */
public class FormActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_FORM_NAME = "com.alnenor.droid.data.EXTRA_FORM_NAME";

    /**
     * Stays empty until showForm adds the rows once the form is loaded.
     */
    private LinearLayout mRoot;
    private BarzForm mForm;
    /**
     * Entry i belongs to mForm.fields entry i; onClick pairs them by index.
     */
    private final List<EditText> mEdits = J.newArrayList();

    /** The flag is false from its only caller, the form link, and is not read. */
    public static void displayForm(Context context, String formName, boolean flag) {
        context.startActivity(new Intent(context, FormActivity.class).putExtra(EXTRA_FORM_NAME, formName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = new LinearLayout(this);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        // 16dp of padding on all sides, converted to pixels for this screen's density.
        int pad = A.dipsToPixels(this, 16);
        mRoot.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mRoot);
        setContentView(scroll);

        // Bound to the main looper, so handleMessage can touch views whichever thread GetForm
        // reports from.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Messages.MSG_GENERIC_SUCCESS) {
                    showForm((BarzForm) ((HandlerResult) msg.obj).result);
                } else {
                    Toast.makeText(FormActivity.this, R.string.form_missing, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        new GetForm(HandlerMessenger.make(this, this, handler), getIntent().getStringExtra(EXTRA_FORM_NAME)).start();
    }

    private void showForm(BarzForm form) {
        mForm = form;
        setTitle(form.title);
        for (BarzForm.Field field : form.fields) {
            TextView label = new TextView(this);
            label.setText(field.label);
            mRoot.addView(label);
            EditText edit = new EditText(this);
            edit.setInputType(inputType(field.type));
            // A field with no saved value gets null, which a TextView shows as empty text.
            edit.setText(form.savedData.get(field.name));
            mRoot.addView(edit);
            mEdits.add(edit);
        }
        Button send = new Button(this);
        send.setText(R.string.form_send);
        send.setOnClickListener(this);
        mRoot.addView(send);
    }

    private static int inputType(String type) {
        // Any other type, for example "date", falls back to plain text input.
        switch (type) {
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /** Send: refused while a required field is empty, else the values are saved for the form. */
    @Override
    public void onClick(View v) {
        Map<String, String> values = J.newLinkedHashMap();
        boolean complete = true;
        // The loop does not stop at the first empty field, so every missing required field gets
        // its error mark in one pass.
        for (int i = 0; i < mEdits.size(); i++) {
            BarzForm.Field field = mForm.fields.get(i);
            String value = mEdits.get(i).getText().toString().trim();
            if (field.required && value.isEmpty()) {
                mEdits.get(i).setError(getString(R.string.form_required));
                complete = false;
            }
            // Values are stored trimmed; the linked map keeps them in field order.
            values.put(field.name, value);
        }
        // Nothing is saved unless every required field is filled.
        if (!complete) {
            return;
        }
        BarzApp.INSTANCE.getDB().saveFormData(mForm.name, values);
        Toast.makeText(this, R.string.form_sent, Toast.LENGTH_LONG).show();
    }
}
