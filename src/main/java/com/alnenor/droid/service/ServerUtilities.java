/*
 * Registers the device's push id with the server and fails with an exception when the server
 * refuses it.
 */
package com.alnenor.droid.service;

import android.content.Context;

import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.rest.BestOfNetUtils;
import com.alnenor.droid.util.L;

import java.io.IOException;

import org.json.JSONObject;

public final class ServerUtilities {

    private ServerUtilities() {
    }

    /**
     * Sends the push registration id to the server: POST /api/push_notifications.json
     * {"token":<id>,"type":"android"}. A refusal throws, so the id is not stored.
     */
    public static void register(Context context, String regId) throws IOException {
        // JSONObject.quote adds the quotes and escapes, so any id stays a valid JSON string.
        String body = "{\"token\":" + JSONObject.quote(regId) + ",\"type\":\"android\"}";
        BestOfNetUtils.NetResult result = BestOfNetUtils.postToUrlWithCookie(false, false,
                BestOfUtils.INSTANCE.server + "/api/push_notifications.json", body, null);
        String answer = result.isToString();
        // Any status above 299 becomes an IOException carrying the code and the reply text;
        // success only logs.
        if (result.responseCode > 299) {
            throw new IOException("Push registration refused (" + result.responseCode + "): " + answer);
        }
        L.p("Push registration sent: " + answer);
    }
}
