package com.privaza.ld.pink.m.util;

/**
 * Callback for GnuHttpClient: receives a response body, or a failure's description.
 */
public interface GnuResponseHandler {
    /**
     * Runs on the main thread when GnuHttpClient calls it.
     */
    void handle(String received);
}
