package com.privaza.ld.pink.m;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * One tip: the title and paragraph of the row that TipsList opened it from.
 */
public class TipsDetail extends Activity {
    /**
     * True only between onResume and onPause; static, so all TipsDetail instances share this one
     * flag.
     */
    public static boolean isRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipsdetail);
        // A missing title or paragraph extra leaves that TextView empty.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.title_tipsdetail)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.paragraph_tipsdetail)).setText(intent.getStringExtra("paragraph"));
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }
}
