package com.alnenor.droid.qr;

import android.app.Activity;
import android.content.Context;

/**
 * The QR scanner. A scan started for result (1234) answers RESULT_OK with the code in the String
 * extra "intentqrdata".
 */
public class QRActivity extends Activity {

    public static void startQRScanner(Context context, String fromLink) {
        throw new UnsupportedOperationException("not yet");
    }

    /** Routes a scanned code: a barz:// link is opened like a link. */
    public static void handleInternalQRScan(Activity context, String qrCode) {
        throw new UnsupportedOperationException("not yet");
    }
}
