/*
 * Static checks on nodes and strings, used to decide game refreshes, ongoing state, coupons and
 * whether reporting has started.
 */
package com.alnenor.droid.data;

import com.alnenor.droid.rest.RestStatic;

public final class BarzDataUtils {

    private BarzDataUtils() {
    }

    /** A game that has started and is still running or has no winner yet. */
    public static boolean shouldRefreshGameData(BarzDrupalNode node) {
        return node != null && node.isGame() && node.getOnetimeStart() <= System.currentTimeMillis()
                && (node.isOngoingGame() || !node.gameHasWinner());
    }

    public static boolean isOngoing(BarzDrupalNode node, long now) {
        long end = node.getEndDateTime();
        // An end of zero or less means not ongoing; both bounds are inclusive, so with start 100
        // and end 200 a now of 200 counts.
        return end > 0 && node.getStartDateTime() <= now && now <= end;
    }

    public static boolean isCoupon(BarzDrupalNode node) {
        return node.getType() == RestStatic.BarzDataType.DEAL && node.isCoupon();
    }

    public static boolean hasReportingStarted(BarzDrupalNode campaign) {
        return campaign != null && campaign.getReportingPeriodStart() > 0
                && campaign.getReportingPeriodStart() <= System.currentTimeMillis();
    }

    public static boolean isNumeric(String s) {
        // The whole string must be digits, so "" and "-5" both give false.
        return s != null && s.matches("\\d+");
    }
}
