/*
 * Stand-in for the video player view: a WebView that loads the player page of the video id it is
 * given, playing at once when autoplay is set.
 */
package com.privaza.ld.pink.m.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DMWebVideoView extends WebView {
    private static final String PLAYER_URL = "https://www.dailymotion.com/embed/video/";

    private String mVideoId;
    private boolean mAutoPlay;

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
        loadPlayer();
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        loadPlayer();
    }

    private void loadPlayer() {
        if (mVideoId != null) loadUrl(PLAYER_URL + mVideoId + "?autoplay=" + (mAutoPlay ? 1 : 0));
    }
}
