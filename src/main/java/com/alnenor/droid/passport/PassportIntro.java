/*
 * Shows the passport introduction in the passport_message layout, with a fixed image and texts and
 * the description slot hidden. Its button records registration in PassportSettings and closes the
 * screen. PassportList opens it from onCreate while the user is not registered.
 */
package com.alnenor.droid.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alnenor.droid.R;
import com.alnenor.droid.passport.data.PassportSettings;
import com.alnenor.droid.util.A;

/** The passport introduction, shown until the user has registered for the passport. */
public class PassportIntro extends Activity {

    public static void show(Activity context) {
        context.startActivity(new Intent(context, PassportIntro.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_message);
        View root = getWindow().getDecorView();
        A.<ImageView>fromId(root, R.id.image).setImageResource(R.drawable.passport_sorter);
        A.Views.Text.fromId(root, R.id.title).setText(R.string.passport_title);
        A.Views.Text.fromId(root, R.id.text).setText(R.string.passport_intro_text);
        // The layout is shared with PassportEarnedStamp, whose description slot has no use on this
        // screen.
        A.fromId(root, R.id.description).setVisibility(View.GONE);
        Button register = A.fromId(root, R.id.button);
        register.setText(R.string.passport_register);
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration is stored before finishing, so the next PassportList.onCreate no
                // longer opens this screen.
                PassportSettings.INSTANCE.setRegistered();
                finish();
            }
        });
    }
}
