/*
 * Confirms a stamp or a redeemed loyalty card on screen. show packs the card nid, stamp count,
 * redeemed flag and message into extras, and onCreate reads them back into the shared
 * passport_message layout. That layout gets the card title and stamp image when the card is found,
 * a status line with a pluralized count, and an optional message. Its button closes the screen.
 */
package com.alnenor.droid.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.util.A;

/** Shows an earned stamp or a redeemed loyalty card. */
public class PassportEarnedStamp extends Activity {
    /**
     * Extra keys written by show and read back in onCreate; both sides must use the same
     * constants.
     */
    static final String EXTRA_NODE_ID = "com.alnenor.droid.data.EXTRA_NODE_ID";
    static final String EXTRA_STAMP_COUNT = "com.alnenor.droid.data.EXTRA_STAMP_COUNT";
    static final String EXTRA_REDEEMED = "com.alnenor.droid.data.EXTRA_REDEEMED";
    static final String EXTRA_MESSAGE = "com.alnenor.droid.data.EXTRA_MESSAGE";

    public static void show(Activity context, int loyaltyCardNid, int stampCount, boolean redeemed, String message) {
        context.startActivity(new Intent(context, PassportEarnedStamp.class).putExtra(EXTRA_NODE_ID, loyaltyCardNid)
                .putExtra(EXTRA_STAMP_COUNT, stampCount).putExtra(EXTRA_REDEEMED, redeemed).putExtra(EXTRA_MESSAGE, message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_message);
        Intent intent = getIntent();
        View root = getWindow().getDecorView();
        // A missing nid extra reads as -1. When no card is found, the title and image keep their
        // layout defaults, but the text and button are still set.
        BarzDrupalNode card = BarzDrupalNode.fromNid(intent.getIntExtra(EXTRA_NODE_ID, -1));
        if (card != null) {
            A.Views.Text.fromId(root, R.id.title).setText(card.getTitle());
            PassportQRProcess.loadStampImage(this, A.fromId(this, R.id.image), card);
        }
        int count = intent.getIntExtra(EXTRA_STAMP_COUNT, 0);
        // Example: redeemed false and count 3 give the stamp-earned string, a newline, then the
        // plural form chosen for 3 with 3 filled in.
        A.Views.Text.fromId(root, R.id.text).setText(getString(intent.getBooleanExtra(EXTRA_REDEEMED, false)
                ? R.string.passport_card_redeemed : R.string.passport_stamp_earned) + "\n"
                + getResources().getQuantityString(R.plurals.passport_stamps_count, count, count));
        A.setTextOrHide(A.Views.Text.fromId(root, R.id.description), intent.getStringExtra(EXTRA_MESSAGE));
        A.fromId(this, R.id.button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
