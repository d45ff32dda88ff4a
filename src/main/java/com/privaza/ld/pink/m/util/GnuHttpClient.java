package com.privaza.ld.pink.m.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form data off the main thread and hands the answer to the response handler, or the
 * failure to the error handler, on the main thread.
 */
public class GnuHttpClient {
    /**
     * In milliseconds, applied to connecting and to each read separately: 15 s each.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Bound to the main looper, so handlers run on the main thread whichever thread delivers.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the request thread at delivery time, not when the request is sent.
     */
    private GnuResponseHandler mResponseHandler;
    private GnuResponseHandler mErrorResponseHandler;

    public void setResponseHandler(GnuResponseHandler handler) {
        mResponseHandler = handler;
    }

    public void setErrorResponseHandler(GnuResponseHandler handler) {
        mErrorResponseHandler = handler;
    }

    public void sendHttpRequest(String url, String data) {
        sendHttpRequest(url, data, null, null);
    }

    /**
     * Tries url, then backupUrl when url fails or its body lacks expectedPattern; the error
     * handler hears of it only when every address failed.
     */
    public void sendHttpRequest(final String url, final String data, final String backupUrl,
            final String expectedPattern) {
        new Thread() {
            public void run() {
                String failure = null;
                // At most two attempts, in this order; a null backupUrl means a single try.
                for (String address : backupUrl == null ? new String[] { url } : new String[] { url, backupUrl }) {
                    try {
                        String received = post(address, data);
                        // A null pattern accepts any 200 answer; the first accepted body ends the
                        // loop.
                        if (expectedPattern == null || received.contains(expectedPattern)) {
                            deliver(mResponseHandler, received);
                            return;
                        }
                        // Only the last failure's text reaches the error handler.
                        failure = address + " answered without " + expectedPattern;
                    } catch (IOException e) {
                        failure = e.toString();
                    }
                }
                deliver(mErrorResponseHandler, failure);
            }
        }.start();
    }

    /**
     * With no handler set, the result is dropped.
     */
    private void deliver(final GnuResponseHandler handler, final String received) {
        if (handler == null) return;
        mMainHandler.post(new Runnable() {
            public void run() {
                handler.handle(received);
            }
        });
    }

    private static String post(String address, String data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // The data is sent as given, so callers must form-encode it.
            out.write(data.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any status but 200, even another 2xx, counts as a failure and moves on to the backup
            // address.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException(address + " answered " + code);
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } finally {
            // Runs on failure too, so every attempt releases its connection.
            connection.disconnect();
        }
    }

    /**
     * Reads to end of stream into memory and closes the stream even when reading fails.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
