package com.alnenor.droid.rest;

import android.database.Cursor;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.Interfaces;
import com.alnenor.droid.data.RelatedButton;
import com.alnenor.droid.util.J;

import java.util.List;

public class GetItemInfo {

    /**
     * Fills the passport stamp count (a loyalty card's own stamps, or those of the cards of a
     * location) and, unless checkStampsOnly, when the node's coupon was last redeemed.
     */
    public static void setItemInfo(BarzNodeInfo info, boolean checkStampsOnly, boolean setRedemption) {
        BarzDrupalNode node = info.getNode();
        int stamps = 0;
        if (node.isLoyaltyCard()) {
            stamps = BestOfDB.INSTANCE.getStampCount(node.getNid());
        } else {
            for (BarzDrupalNode card : BestOfDB.INSTANCE.getRelatedLoyaltyCardsById(node.getNid())) {
                stamps += BestOfDB.INSTANCE.getStampCount(card.getNid());
            }
        }
        info.stampsCount = stamps;
        if (!checkStampsOnly && node.getUUID() != null) {
            Cursor c = BestOfDB.INSTANCE.getDatabase().rawQuery(
                    "SELECT redeemed_on FROM lastredeemed WHERE node_uuid = ?", new String[] {node.getUUID()});
            info.lastRedeemed = c.moveToFirst() ? c.getLong(0) : 0;
            c.close();
        }
    }

    /** A node with what its detail screen shows beside it. */
    public static class BarzNodeInfo {
        public Interfaces.BarzPlace node;
        public int stampsCount;
        /** When the coupon was last redeemed here (ms), 0 if never. */
        public long lastRedeemed;
        private final List<RelatedButton> mRelated = J.newArrayList();

        public static BarzNodeInfo fromNode(BarzDrupalNode node) {
            BarzNodeInfo info = new BarzNodeInfo();
            info.node = node;
            return info;
        }

        public BarzDrupalNode getNode() {
            return BarzDrupalNode.fromPlace(node);
        }

        public boolean hasRelated() {
            return !mRelated.isEmpty();
        }

        public List<RelatedButton> getRelated() {
            return mRelated;
        }

        public void addRelated(RelatedButton button) {
            if (button != null) {
                mRelated.add(button);
            }
        }
    }
}
