package com.alnenor.droid.data;

/**
 * One nomination of a node: the contest (a campaign category node read with the user's
 * local_voting_status and local_voting_timestamp).
 */
public class NomineeData {
    public BarzDrupalNode contest;

    /** The local voting status: 1 voted, 2 withdrawn, anything else no vote yet. */
    public int getStatus() {
        return contest.localVotingStatus;
    }

    /** True to cast a vote, false to withdraw the current one. */
    public boolean canCast() {
        return getStatus() != 1;
    }
}
