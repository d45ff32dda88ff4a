/*
 * Stand-in for the ad SDK's full-screen ad callbacks.
 */
package com.privaza.ld.pink.m.fullscreenAd;

public interface GnuFullscreenAdListener {
    void onFullscreenAdLoadSuccess();
    void onFullscreenAdLoadFailed();
    void onFullscreenAdStart();
    void onFullscreenAdEnd();
    void onFullscreenAdView(double playCount, double endCount);
    void onFullscreenAdClicked();
}
