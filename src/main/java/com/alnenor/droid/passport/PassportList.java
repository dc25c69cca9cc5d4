/*
 * Lists the passport's loyalty cards with their stamp progress and earned cards. onCreate opens
 * the intro for unregistered users, sets up the drawer and interstitial from the launch extras,
 * and wires the QR button. onResume rebuilds the whole list each time, so counts changed by
 * scanning or stamping show on return. Every row carries its card as a tag, and tapping it opens
 * that node's details. The QR button starts the scanner for result 1234, and onActivityResult
 * routes the scanned code.
 */
package com.alnenor.droid.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.NodesList;
import com.alnenor.droid.activity.ViewNodeDetails;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzPP2RedeemedCard;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.passport.data.PassportSettings;
import com.alnenor.droid.qr.QRActivity;
import com.alnenor.droid.util.A;

import java.text.DateFormat;
import java.util.Date;

/** The passport: loyalty cards with their stamps, and the earned cards. */
public class PassportList extends Activity implements View.OnClickListener {
    /**
     * Launch extra keys read in onCreate.
     */
    static final String EXTRA_INTERSTITIAL_KEY = "com.alnenor.droid.data.EXTRA_INTERSTITIAL_KEY";
    static final String EXTRA_SHOW_NAVIGATION_DRAWER = "com.alnenor.droid.data.EXTRA_SHOW_NAVIGATION_DRAWER";

    public static void show(Context context, String adKey, String interstitialKey, boolean showNavigationDrawer) {
        context.startActivity(new Intent(context, PassportList.class).putExtra(EXTRA_INTERSTITIAL_KEY, interstitialKey)
                .putExtra(EXTRA_SHOW_NAVIGATION_DRAWER, showNavigationDrawer));
    }

    /** Opened from the map, keeping its navigation drawer setting. */
    public static void show(Activity context, Intent launchIntent) {
        show(context, launchIntent.getBooleanExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", false));
    }

    /**
     * No interstitial key is passed, so none is set up.
     */
    public static void show(Context context, boolean showNavigationDrawer) {
        show(context, null, null, showNavigationDrawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_list);
        // The intro opens on top of the list, which is still built underneath and shown once the
        // intro closes.
        if (!PassportSettings.INSTANCE.hasRegistered()) {
            PassportIntro.show(this);
        }
        NavigationDrawer.setup(this, getIntent().getBooleanExtra(EXTRA_SHOW_NAVIGATION_DRAWER, false));
        NodesList.setupAdsInterstitial(this, getIntent().getStringExtra(EXTRA_INTERSTITIAL_KEY));
        A.fromId(this, R.id.passport_qr).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout list = A.fromId(this, R.id.loyaltycardlist);
        // onResume runs on every return to this screen, so the old rows are cleared first to keep
        // them from piling up.
        list.removeAllViews();
        for (BarzDrupalNode card : BestOfDB.INSTANCE.getPassportRelatedNodes()) {
            // getPassportRelatedNodes can hold other node kinds; only loyalty cards get rows.
            if (!card.isLoyaltyCard()) {
                continue;
            }
            int required = card.<Integer>get("required_stamps");
            // The modulo gives progress toward the next reward, e.g. 7 stamps with 5 required
            // shows 2 of 5. required_stamps must be non-zero.
            int stamps = BestOfDB.INSTANCE.getStampCount(card.getNid()) % required;
            View row = addRow(list, card, card.getTitle(), getString(R.string.passport_stamps_progress, stamps, required));
            PassportQRProcess.loadStampProgress(this, A.fromId(row, R.id.stampLinearLayout), card);
            for (BarzPP2RedeemedCard earned : card.getEarnedCards()) {
                row = addRow(list, card, card.getTitle() + " - " + getString(R.string.tap_to_redeem),
                        getString(R.string.passport_earned_on, DateFormat.getDateTimeInstance().format(new Date(earned.getEarnedOn() * 1000L))));
                PassportQRProcess.loadStampProgress(this, A.fromId(row, R.id.stampLinearLayout), card, earned);
            }
        }
    }

    private View addRow(LinearLayout list, BarzDrupalNode card, String title, String text) {
        // Inflated without attaching so the row gets the list's layout params, then added
        // explicitly below. It is returned so the caller can fill its stamp strip.
        View row = getLayoutInflater().inflate(R.layout.activity_view_node_details_loyaltycard_state, list, false);
        PassportQRProcess.loadStampImage(this, A.fromId(row, R.id.stampimg), card);
        A.Views.Text.fromId(row, R.id.loyalty_card_title).setText(title);
        A.Views.Text.fromId(row, R.id.earnedontext).setText(text);
        // onClick reads this tag back to find the card to open.
        row.setTag(card);
        row.setOnClickListener(this);
        list.addView(row);
        return row;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the QR button and every row; only the button is told apart by id.
        if (v.getId() == R.id.passport_qr) {
            QRActivity.startQRScanner(this, null);
        } else {
            ViewNodeDetails.Launcher.prepare().setNodeId(((BarzDrupalNode) v.getTag()).getId()).launch(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code QRActivity.startQRScanner uses.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            QRActivity.handleInternalQRScan(this, data.getStringExtra("intentqrdata"));
        }
    }
}
