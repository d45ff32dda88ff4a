package com.privaza.ld.pink.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the store's install referrer in the ReferralParamsFile preferences, where
 * Launcher.checkReferrer reads it after the first launch.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Broadcasts without the extra return here, so a referrer stored earlier stays as it was.
        if (referrer == null) return;
        // commit writes synchronously, so the value is stored before onReceive returns.
        context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE).edit()
                .putString("referrer", referrer).commit();
    }
}
