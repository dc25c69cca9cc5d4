package com.alnenor.droid.passport;

import android.app.Activity;
import android.content.Intent;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.qr.QRActivity;

/**
 * The passport stamp scan. Started for result (1011), it answers RESULT_OK with the scanned code
 * in the String extra "intentqrdata"; started for a location, it stamps the location's card the
 * code belongs to.
 */
public class PassportView extends QRActivity {
    static final String EXTRA_LOCATION_NID = "com.alnenor.droid.data.EXTRA_LOCATION_NID";

    public static void showPassport(Activity context, BarzDrupalNode location) {
        context.startActivity(new Intent(context, PassportView.class).putExtra(EXTRA_LOCATION_NID, location.getNid()));
    }

    @Override
    protected void onScanned(String qrCode) {
        int nid = getIntent().getIntExtra(EXTRA_LOCATION_NID, -1);
        if (nid < 0) {
            super.onScanned(qrCode);
            return;
        }
        for (BarzDrupalNode card : BestOfDB.INSTANCE.getRelatedLoyaltyCardsById(nid)) {
            if (PassportQRProcess.codeOf(card, qrCode) != null) {
                PassportQRProcess.process(this, qrCode, card, nid);
                return;
            }
        }
        PassportQRProcess.refuse(this);
    }
}
