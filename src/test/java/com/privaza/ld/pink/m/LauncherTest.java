package com.privaza.ld.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestSupport {

    @Test
    public void firstLaunchStoresItsMarksAndSendsTheStats() throws Exception {
        SharedPreferences prefs = launcher().getSharedPreferences("LaunchedFile", 0);
        assertTrue(prefs.getBoolean("launched", false));
        assertTrue(prefs.getLong("firstLaunchedTime", 0) > 0);
        assertTrue(prefs.getLong("lastSendDaily", 0) > 0);
        // The count and the stats arrive asynchronously, so they are polled for.
        waitFor("the launch count", () -> prefs.getInt("launchCount", 0) == 1);
        // The & after each action keeps an action from matching a longer action name that starts
        // the same.
        waitFor("the first launch's stats", () -> requested("action=launch&") && requested("action=new&")
                && requested("action=daily&remark=1&") && requested("action=flpx_unkx&"));

        AdServer.requests.clear();
        // The preferences persist between the two launches, so this is the second launch.
        launcher();
        waitFor("the second launch", () -> prefs.getInt("launchCount", 0) == 2 && requested("action=launch&"));
        // new and daily are sent on the first launch only.
        assertFalse(requested("action=new&") || requested("action=daily&"));
    }

    @Test
    public void recommendationIsShownAndTipsListStarted() throws Exception {
        Intent started = launchUntilRecommended(launcher());
        assertEquals(TipsList.class.getName(), started.getComponent().getClassName());
        assertTrue(requested("POST /ad/recommend "));
        assertTrue(requested("GET /games/2002_puzzle/graphics_src/icon_redirect.png"));
        // the landscape screenshot is turned for the portrait screen
        assertTrue(Launcher.recScreenBitmap.getHeight() > Launcher.recScreenBitmap.getWidth());
    }

    @Test
    public void backupAddressServesWhenTheFirstFails() throws Exception {
        // Only backup and games are linked, so /ad/recommend answers 404 and the backup must
        // serve.
        File root = tmp.newFolder();
        for (String dir : new String[] { "backup", "games" }) {
            Files.createSymbolicLink(new File(root, dir).toPath(), new File(WWW, dir).getAbsoluteFile().toPath());
        }
        restartServer(root);
        launchUntilRecommended(launcher());
        assertTrue(requested("POST /ad/recommend ") && requested("POST /backup/recommend "));
    }

    @Test
    public void tipsListStartsWhenBothAddressesFail() throws Exception {
        // An empty root answers 404 to every path.
        restartServer(tmp.newFolder());
        Launcher launcher = launcher();
        assertEquals(TipsList.class.getName(), startedFrom(launcher).getComponent().getClassName());
        assertTrue(requested("POST /backup/recommend "));
        // TipsList still starts, but no recommendation is shown.
        assertFalse(showsRecommendation(launcher));
    }

    @Test
    public void downloadIconOpensTheLinkThatTheServerAnswers() throws Exception {
        Launcher launcher = launcher();
        launchUntilRecommended(launcher);
        launcher.findViewById(R.id.icon_free_download).performClick();
        Intent view = startedFrom(launcher);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.puzzlegarden", view.getDataString());
        assertTrue(requested("action=download_recommend&remark=2002&") && requested("POST /ad/download "));
    }

    @Test
    public void closeIconFinishesLauncher() {
        Launcher launcher = launcher();
        launcher.findViewById(R.id.icon_close).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storedReferrerIsReportedAfterTheFirstLaunch() throws Exception {
        // The receiver stores this referrer for the launcher to report.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=shop&utm_medium=ad"));
        // Runs the receiver before the launcher reads the preferences.
        shadowOf(Looper.getMainLooper()).idle();
        launcher();
        // The remark is URL-encoded: = becomes %3D and & becomes %26.
        waitFor("the referrer stat", () -> requested("action=refer&remark=utm_source%3Dshop%26utm_medium%3Dad&"));
    }

    @Test
    public void keepAliveStatNamesTheRunningScreen() throws Exception {
        Field period = Launcher.class.getDeclaredField("KEEP_ALIVE_TIME");
        period.setAccessible(true);
        // 100 ms so the stat comes well inside the ten-second wait; restored in finally because
        // the static outlives the test.
        period.setInt(null, 100);
        try {
            launcher();
            waitFor("the alive stat", () -> requested("action=alive&remark=Launcher&"));
        } finally {
            period.setInt(null, 60 * 1000);
        }
    }
}
