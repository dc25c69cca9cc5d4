package com.alnenor.droid.rest;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * POSTs to the app's server. JSON bodies go as application/json, parameter maps as a form. The
 * session cookie of a login is kept and sent back when a call asks for it.
 */
public final class BestOfNetUtils {

    private static volatile String sCookie;

    private BestOfNetUtils() {
    }

    /** Turns a reply into a value. */
    public interface ResponseHandler {
        Object handle(InputStream is) throws IOException;
    }

    public static class NetResult {
        public int responseCode;
        /** The name=value part of the reply's Set-Cookie. */
        public String cookie;
        /** Reply body (the error body for an error status); null when there is none. */
        public InputStream is;
        private String mText;

        /** Whole body as text ("" without one); reads and closes the stream. */
        public String isToString() {
            if (mText == null) {
                try (InputStream in = is) {
                    mText = in == null ? "" : IOUtils.toString(in, "UTF-8");
                } catch (IOException e) {
                    mText = "";
                }
            }
            return mText;
        }
    }

    private static NetResult post(boolean sendCookie, String url, String contentType, String body,
            Map<String, String> headers) throws IOException {
        HttpURLConnection c = RestMethod.CLIENT.open(url);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
        c.setRequestProperty("Accept", "application/json");
        if (sendCookie && sCookie != null) {
            c.setRequestProperty("Cookie", sCookie);
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        NetResult r = new NetResult();
        r.responseCode = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        r.cookie = setCookie == null ? null : setCookie.split(";")[0];
        r.is = r.responseCode < 400 ? c.getInputStream() : c.getErrorStream();
        return r;
    }

    /** POSTs the params as a form and lets the handler read the reply. */
    public static Object postAndGetHandledResult(boolean sendCookie, ResponseHandler handler, String url,
            Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        NetResult r = post(sendCookie, url, "application/x-www-form-urlencoded", body.toString(), null);
        if (r.responseCode >= 400) {
            throw new IOException("HTTP " + r.responseCode + ": " + r.isToString());
        }
        try (InputStream in = r.is) {
            return handler.handle(in);
        }
    }

    /** POSTs a JSON body; an error status comes back as the result, not thrown. */
    public static NetResult postToUrlWithCookie(boolean keepCookie, boolean sendCookie, String url, String body,
            Map<String, String> headers) throws IOException {
        NetResult r = post(sendCookie, url, "application/json", body, headers);
        if (keepCookie && r.cookie != null) {
            sCookie = r.cookie;
        }
        return r;
    }

    /**
     * POSTs a JSON body. On failure (no connection or an error status) the status string says
     * server error and the result has no stream.
     */
    public static NetResult postAndGetIsFromUrl(boolean sendCookie, String url, String body) {
        try {
            NetResult r = post(sendCookie, url, "application/json", body, null);
            if (r.responseCode < 400) {
                return r;
            }
            L.p("Server answered " + r.responseCode + ": " + r.isToString());
        } catch (IOException e) {
            L.p("POST failed: " + url + ": " + e);
        }
        BestOfUtils.INSTANCE.setUptodataStatus(R.string.status_server_error);
        return new NetResult();
    }
}
