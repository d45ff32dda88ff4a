/*
 * Stand-in for the ad SDK's full-screen ad: it "loads" at once, reporting success on the main
 * thread, and shows a plain full-screen placeholder with a Close button, reporting start and end.
 */
package com.privaza.ld.pink.m.fullscreenAd;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GnuFullscreenAd {
    private final Activity mActivity;
    private final GnuFullscreenAdListener mListener;

    public GnuFullscreenAd(Activity activity, String placement, final GnuFullscreenAdListener listener) {
        mActivity = activity;
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onFullscreenAdLoadSuccess();
            }
        });
    }

    /** The SDK's flag is taken and not used here. */
    public void showFullscreenAd(boolean flag) {
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.rgb(0x4A, 0x14, 0x8C));
        TextView ad = new TextView(mActivity);
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(48);
        ad.setGravity(Gravity.CENTER);
        content.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(mActivity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                mListener.onFullscreenAdEnd();
            }
        });
        dialog.show();
        mListener.onFullscreenAdStart();
    }
}
