package com.alnenor.droid.qr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;

/**
 * The QR scanner: hands the scan to a scanner app and answers RESULT_OK with the code in the
 * String extra "intentqrdata". Started for result 1234.
 */
public class QRActivity extends Activity {

    public static void startQRScanner(Context context, String fromLink) {
        ((Activity) context).startActivityForResult(new Intent(context, QRActivity.class), 1234);
    }

    /** Routes a scanned code: a barz:// link is opened like a link, any other text is only shown. */
    public static void handleInternalQRScan(Activity context, String qrCode) {
        if (qrCode != null && qrCode.startsWith("barz://")) {
            PageInfo.parseAndStartLink(context, new PageInfo(null, context, DB.StateType.DOWNLOAD), qrCode);
        } else {
            DialogManager.showSimpleInfoDialog(context, context.getString(R.string.qr_scanned_text), qrCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE"), 0);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.qr_no_scanner, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            onScanned(data.getStringExtra("SCAN_RESULT"));
        }
        finish();
    }

    /** Answers the caller with the scanned code. */
    protected void onScanned(String qrCode) {
        setResult(RESULT_OK, new Intent().putExtra("intentqrdata", qrCode));
    }
}
