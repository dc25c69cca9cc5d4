package com.alnenor.droid.rest;

import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;

/**
 * A network job run on its own thread by start(), with the HTTP client the app's calls share.
 */
public abstract class RestMethod implements Runnable {

    public static final Client CLIENT = new Client();

    /** Cleared when the job has ended. */
    protected final AtomicBoolean mRunning = new AtomicBoolean(true);
    protected final Client client = CLIENT;

    /** Opens HTTP connections with the app's timeouts. */
    public static class Client {

        public HttpURLConnection open(String url) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            return c;
        }

        /** Body of a GET; an error status throws. */
        public InputStream get(String url) throws IOException {
            HttpURLConnection c = open(url);
            int code = c.getResponseCode();
            if (code >= 400) {
                c.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            return c.getInputStream();
        }
    }

    public void start() {
        new Thread(() -> {
            try {
                run();
            } finally {
                mRunning.set(false);
            }
        }, getClass().getSimpleName()).start();
    }

    /**
     * GET kept in a cache file; the file is served again when the server answers 304 Not Modified.
     */
    public static InputStream isFromUrlWithCaching(String url) throws IOException {
        File file = new File(BarzApp.INSTANCE.getCacheDir(), "http-" + Integer.toHexString(url.hashCode()));
        HttpURLConnection c = CLIENT.open(url);
        if (file.exists()) {
            c.setIfModifiedSince(file.lastModified());
        }
        int code = c.getResponseCode();
        if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            if (code >= 400) {
                c.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            File part = new File(file.getPath() + ".part");
            FileUtils.copyInputStreamToFile(c.getInputStream(), part);
            if (!part.renameTo(file)) {
                throw new IOException("Cannot cache " + url);
            }
        }
        return new FileInputStream(file);
    }

    /** Body of a GET, or null on failure. */
    public InputStream getIsFromUrl(String url) {
        try {
            return client.get(url);
        } catch (IOException e) {
            L.p("GET failed: " + url + ": " + e);
            return null;
        }
    }
}
