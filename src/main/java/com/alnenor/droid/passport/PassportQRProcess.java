/*
 * Turns a scanned code into stamps on a loyalty card and draws stamp images. process matches the
 * code against the card's loyalty codes and refuses scans over the per-period limit. It saves the
 * stamp in BestOfDB, creates one redeemable card per reward threshold crossed, and then shows
 * PassportEarnedStamp. The drawing helpers fill strips of image views, split into stamped and
 * missing slots, and load each image file once per call.
 */
package com.alnenor.droid.passport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzPP2RedeemedCard;
import com.alnenor.droid.data.BarzPP2Stamp;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;

import java.util.Collections;
import java.util.List;

import io.belvek.android.os.AsyncNoArgument;

/** Stamps a loyalty card from a scanned code and draws its stamps. */
public final class PassportQRProcess {

    private PassportQRProcess() {
    }

    /**
     * Stamps the card with the code's value when the code is one of the card's loyalty codes, and
     * makes a redeemable card each time the stamps reach a multiple of the required count.
     */
    public static void process(Activity context, String qrCode, BarzDrupalNode loyaltyCard) {
        // Location 0 stands for a scan with no known location.
        process(context, qrCode, loyaltyCard, 0);
    }

    /**
     * As above, stored with the location it was scanned at (0 when unknown). A scan past the card's
     * frequency for its frequency_per period is refused.
     */
    public static void process(Activity context, String qrCode, BarzDrupalNode loyaltyCard, int locationNid) {
        // No match, including a null code, ends with the invalid-code toast and nothing saved.
        BarzDrupalNode.LoyaltyCode code = codeOf(loyaltyCard, qrCode);
        if (code == null) {
            refuse(context);
            return;
        }
        // Seconds, the unit used for saved stamps, the period check and the redeemable card's
        // time.
        long now = System.currentTimeMillis() / 1000;
        // Example: with frequency 1 per day and one stamp three hours ago, the count is 1 and 1 >=
        // 1 refuses the scan.
        if (stampsInPeriod(loyaltyCard, now) >= loyaltyCard.getStampFrequency()) {
            Toast.makeText(context, context.getString(R.string.passport_stamp_limit, loyaltyCard.getStampFrequency(),
                    loyaltyCard.getStampPer()), Toast.LENGTH_LONG).show();
            return;
        }
        int nid = loyaltyCard.getNid();
        int required = loyaltyCard.<Integer>get("required_stamps");
        // Read before saveStamp, so before and after differ by this scan's value alone.
        int before = BestOfDB.INSTANCE.getStampCount(nid);
        int after = before + code.getValue();
        BestOfDB.INSTANCE.saveStamp(locationNid, code.getUuid(), nid, now, code.getValue());
        loyaltyCard.setStamped();
        // One card per multiple of required crossed. With required 5, before 4 and value 7, after
        // is 11 and i runs 0 to 1, so two cards are created. required_stamps must be non-zero.
        for (int i = before / required; i < after / required; i++) {
            BestOfDB.INSTANCE.createRedeemableCard(nid, required, now);
        }
        boolean earned = after / required > before / required;
        // When a card is earned the screen shows a full count; otherwise it shows progress. For
        // example, before 1 and value 1 show 2 with an empty message.
        PassportEarnedStamp.show(context, nid, earned ? required : after % required, false,
                earned ? context.getString(R.string.passport_card_earned) : "");
    }

    /** Scans of the card within its period ("day", as the dump gives it) before now; 0 for any other period. */
    private static int stampsInPeriod(BarzDrupalNode card, long now) {
        // A "day" is 86400 seconds, and a stamp counts when it falls after now minus that.
        long period = "day".equals(card.getStampPer()) ? 24 * 60 * 60 : 0;
        int count = 0;
        for (BarzPP2Stamp stamp : card.getPreviousStamps()) {
            if (stamp.stampedOn > now - period) {
                count++;
            }
        }
        return count;
    }

    static BarzDrupalNode.LoyaltyCode codeOf(BarzDrupalNode card, String qrCode) {
        for (BarzDrupalNode.LoyaltyCode code : card.getLoyaltyCodes()) {
            // A null code is never equal to a uuid, so it returns null.
            if (qrCode != null && qrCode.equals(code.getUuid())) {
                return code;
            }
        }
        return null;
    }

    static void refuse(Context context) {
        Toast.makeText(context, R.string.passport_invalid_code, Toast.LENGTH_LONG).show();
    }

    public static void downloadStampImages(Context context, BarzDrupalNode card) {
        // Fetches both the stamped and the missing image, skipping either when its name is empty.
        for (String file : new String[] {card.getStampImage(), card.getMissingStampImage()}) {
            if (DataUtils.notEmpty(file)) {
                RestHelper.INSTANCE.downloadImage(context, BestOfUtils.getStampImageUrl(file));
            }
        }
    }

    /** The card's stamps toward its next reward, then missing stamps up to the required count. */
    public static void loadStampProgress(Context context, LinearLayout strip, BarzDrupalNode card) {
        int required = card.<Integer>get("required_stamps");
        // Example: 7 stamps with 5 required give 2 stamped slots followed by 3 missing ones.
        fillStrip(context, strip, card, BestOfDB.INSTANCE.getStampCount(card.getNid()) % required, required);
    }

    /** The full strip of an earned card. */
    public static void loadStampProgress(Context context, LinearLayout strip, BarzDrupalNode card, BarzPP2RedeemedCard earned) {
        // stamped equals total, so every slot of an earned card shows the stamped image.
        fillStrip(context, strip, card, earned.getStampCount(), earned.getStampCount());
    }

    public static void loadStampImage(Context context, ImageView view, BarzDrupalNode card) {
        // Wraps the single view so it goes through the same loader as the strips.
        setImage(Collections.singletonList(view), card.getStampImage());
    }

    private static void fillStrip(Context context, LinearLayout strip, BarzDrupalNode card, int stamped, int total) {
        // Cleared first because onResume calls this again on the same strip.
        strip.removeAllViews();
        List<ImageView> stamps = J.newArrayList();
        List<ImageView> missing = J.newArrayList();
        // Each slot is a 32dp square converted to pixels.
        int size = A.dipsToPixels(context, 32);
        for (int i = 0; i < total; i++) {
            ImageView view = new ImageView(context);
            strip.addView(view, new LinearLayout.LayoutParams(size, size));
            (i < stamped ? stamps : missing).add(view);
        }
        setImage(stamps, card.getStampImage());
        setImage(missing, card.getMissingStampImage());
    }

    private static void setImage(final List<ImageView> views, String file) {
        // Nothing is loaded when there are no views or no file name, e.g. a strip with zero
        // missing slots.
        if (views.isEmpty() || DataUtils.isEmpty(file)) {
            return;
        }
        final String url = BestOfUtils.getStampImageUrl(file);
        // work loads the bitmap once and onResult hands that bitmap to every view in the list.
        new AsyncNoArgument<Bitmap>() {

            @Override
            public Bitmap work() {
                return BitmapManager.INSTANCE.load(url);
            }

            @Override
            public void onResult(Bitmap bmp) {
                for (ImageView view : views) {
                    view.setImageBitmap(bmp);
                }
            }
        }.execute();
    }
}
