/*
 * Stand-in for the ad SDK's banner view: a plain coloured strip that says "Ad".
 */
package com.privaza.ld.pink.m.bannerAd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class GnuAdView extends TextView {
    public GnuAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }
}
