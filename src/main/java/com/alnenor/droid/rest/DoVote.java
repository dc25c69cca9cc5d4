package com.alnenor.droid.rest;

/** Casts or withdraws a vote on the server. */
public final class DoVote {

    /** Never returns null. */
    public static VoteResult vote(boolean canCast, int nodeNid, int contestNid, int userId, int status, long localVotingTimestamp) {
        throw new UnsupportedOperationException("not yet");
    }

    public static class VoteResult {
        /** HTTP status; above 299 is an error. */
        public int responseCode;
        private final String errorMessage;

        public VoteResult(int responseCode, String errorMessage) {
            this.responseCode = responseCode;
            this.errorMessage = errorMessage;
        }

        public String getPossibleErrorMessage() {
            return errorMessage;
        }
    }
}
