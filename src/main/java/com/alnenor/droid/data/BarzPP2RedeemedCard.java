package com.alnenor.droid.data;

import android.database.Cursor;

/** A row of redeemedcards: a loyalty card earned (and maybe redeemed); times in seconds. */
public class BarzPP2RedeemedCard {
    private int mId, mStampCount;
    private long mEarnedOn, mRedeemedOn;

    public static BarzPP2RedeemedCard fromCursor(Cursor c) {
        BarzPP2RedeemedCard card = new BarzPP2RedeemedCard();
        card.mId = DBUtils.getInt(c, "_id");
        card.mStampCount = DBUtils.getInt(c, "stamp_count");
        card.mEarnedOn = DBUtils.getLong(c, "earned_on");
        card.mRedeemedOn = DBUtils.getLong(c, "redeemed_on");
        return card;
    }

    public int getStampCount() {
        return mStampCount;
    }

    public long getEarnedOn() {
        return mEarnedOn;
    }

    public long getRedeemedOn() {
        return mRedeemedOn;
    }

    /** Marks the card redeemed now, in the database and here. */
    public void redeem() {
        BestOfDB.INSTANCE.redeemEarnedCard(mId);
        mRedeemedOn = System.currentTimeMillis() / 1000;
    }
}
