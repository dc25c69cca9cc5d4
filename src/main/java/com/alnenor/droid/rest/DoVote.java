package com.alnenor.droid.rest;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.util.L;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Casts or withdraws a vote on the server; a counted change is stored as the local voting state. */
public final class DoVote {

    private DoVote() {
    }

    /** Never returns null; no answer from the server counts as 503. */
    public static VoteResult vote(boolean canCast, int nodeNid, int contestNid, int userId, int status, long localVotingTimestamp) {
        String url = canCast ? BestOfUtils.INSTANCE.getCastVoteUrl() : BestOfUtils.INSTANCE.getUncastVoteUrl();
        String body = "{\"entity_id\":" + nodeNid + ",\"tag\":\"" + contestNid + "\",\"value\":1,\"uid\":" + userId + "}";
        try {
            BestOfNetUtils.NetResult r = BestOfNetUtils.postToUrlWithCookie(false, true, url, body, null);
            String reply = r.isToString();
            L.p("Vote " + body + " answered " + r.responseCode + ": " + reply);
            if (r.responseCode > 299) {
                return new VoteResult(r.responseCode, errorMessage(reply));
            }
            BestOfDB.INSTANCE.updateLocalVotingStatus(nodeNid, contestNid, canCast, status, userId, localVotingTimestamp);
            return new VoteResult(r.responseCode, null);
        } catch (IOException e) {
            return new VoteResult(HttpURLConnection.HTTP_UNAVAILABLE, BarzApp.INSTANCE.getString(R.string.status_server_error));
        }
    }

    /** The server's error text in a reply: {"message"}, the first of {"form_errors"}, or the first of an array. */
    public static String errorMessage(String reply) {
        try {
            Object json = new JSONTokener(reply).nextValue();
            if (json instanceof JSONArray) {
                return ((JSONArray) json).getString(0);
            }
            JSONObject errors = ((JSONObject) json).optJSONObject("form_errors");
            return errors != null ? errors.getString(errors.keys().next()) : ((JSONObject) json).getString("message");
        } catch (Exception e) {
            return reply;
        }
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
