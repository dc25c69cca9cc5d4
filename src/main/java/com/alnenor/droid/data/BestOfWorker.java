/*
 * Reads, in one SQL query, the contests a node is nominated in within a campaign, and wraps each
 * contest node in a NomineeData.
 */
package com.alnenor.droid.data;

import android.database.Cursor;

import com.alnenor.droid.util.J;

import java.util.List;

public final class BestOfWorker {

    private BestOfWorker() {
    }

    /**
     * The node's nominations in the campaign's contests. Each contest node carries the node's
     * votes there (votingValue), its place, and the current user's local voting state.
     */
    public static List<NomineeData> getNomineeData(BarzDrupalNode node, BarzDrupalNode campaign) {
        // Bind order matches the placeholders: user id, node nid, campaign nid. place_in_contest
        // counts the category's voting rows with strictly more votes, plus one, so ties share a
        // place: votes 10, 7, 7, 3 give places 1, 2, 2, 4. The LEFT JOIN keeps contests the user
        // never voted in, with NULL local status.
        Cursor c = BestOfDB.INSTANCE.getDatabase().rawQuery(
                "SELECT nodes.*, voting.number_of_votes AS voting_value, (SELECT COUNT(*) FROM voting v"
                        + " WHERE v.category_id = voting.category_id AND v.number_of_votes > voting.number_of_votes)"
                        + " + 1 AS place_in_contest, localstatus.local_voting_status,"
                        + " localstatus.local_voting_timestamp FROM voting JOIN nodes ON nodes.nid = voting.category_id"
                        + " LEFT JOIN localstatus ON localstatus.nid = voting.nid"
                        + " AND localstatus.category_id = voting.category_id AND localstatus.user_id = ?"
                        + " WHERE voting.nid = ? AND nodes.type = 'category' AND nodes.campaign = ?",
                new String[] {String.valueOf(BestOfUtils.getUserId()), String.valueOf(node.getNid()),
                        String.valueOf(campaign.getNid())});
        List<NomineeData> list = J.newArrayList();
        for (BarzDrupalNode contest : BestOfDB.INSTANCE.cursorToNodesAndClose(c)) {
            NomineeData data = new NomineeData();
            data.contest = contest;
            list.add(data);
        }
        return list;
    }
}
