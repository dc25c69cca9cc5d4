package com.alnenor.droid.passport;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzPP2RedeemedCard;

/** Stamps a loyalty card from a scanned code and draws its stamps. */
public final class PassportQRProcess {

    public static void process(Activity context, String qrCode, BarzDrupalNode loyaltyCard) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void downloadStampImages(Context context, BarzDrupalNode card) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void loadStampProgress(Context context, LinearLayout strip, BarzDrupalNode card) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void loadStampProgress(Context context, LinearLayout strip, BarzDrupalNode card, BarzPP2RedeemedCard earned) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void loadStampImage(Context context, ImageView view, BarzDrupalNode card) {
        throw new UnsupportedOperationException("not yet");
    }
}
