/*
 * Assembles the option lists for two share menus through BarzMenuBuilder, gating some entries on
 * caller flags and on BarzSettings capabilities.
 */
package com.alnenor.droid.data.menus;

import android.content.Context;

import com.alnenor.droid.data.BarzSettings;

public enum BarzMenuUtils {
    INSTANCE;

    /**
     * Entry order is Share, Follow or Unfollow, StampYourPassport, AddToCalendar, with absent
     * entries closing the gap. So indexes shift: the passport entry is at index 1 when canFollow
     * is false, and at 2 otherwise.
     */
    public String[] buildDetailsShareMenu(Context context, boolean isFollowing, boolean canFollow, boolean isPassportItem, boolean isCalendarable) {
        BarzMenuBuilder.Builder barzBuilder = new BarzMenuBuilder.Builder();
        barzBuilder.addItem(BarzMenuBuilder.BarzMenuType.Share);

        if (canFollow) {
            if (isFollowing) {
                barzBuilder.addItem(BarzMenuBuilder.BarzMenuType.Unfollow);
            } else {
                barzBuilder.addItem(BarzMenuBuilder.BarzMenuType.Follow);
            }
        }

        barzBuilder.addItem(BarzMenuBuilder.BarzMenuType.StampYourPassport, isPassportItem && BarzSettings.INSTANCE.hasPassport());
        if (isCalendarable) {
            barzBuilder.addItem(BarzMenuBuilder.BarzMenuType.AddToCalendar, BarzSettings.INSTANCE.hasCalendarSupport());
        }

        return barzBuilder.buildStringArray(context);
    }

    public String[] buildPhotoFrameShareMenu(Context context) {
        return new BarzMenuBuilder.Builder()
                .addItem(BarzMenuBuilder.BarzMenuType.Share)
                .addItem(BarzMenuBuilder.BarzMenuType.Save)

                .buildStringArray(context);
    }
}
