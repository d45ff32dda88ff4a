package com.privaza.ld.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.privaza.ld.pink.m.util.DMWebVideoView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsListTest extends AppTestSupport {

    /**
     * A TipsList with no intent extras, idled so that work posted during setup has run.
     */
    static ActivityController<TipsList> list() {
        ActivityController<TipsList> controller = Robolectric.buildActivity(TipsList.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static View row(TipsList list, int position) {
        ListView rows = list.findViewById(R.id.wdatalistview);
        return rows.getAdapter().getView(position, null, rows);
    }

    /**
     * Sends both down and up; returns the latest dialog shown, which may come from an earlier
     * press.
     */
    static AlertDialog pressBack(TipsList list) {
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        // Idles so the work the click posted runs before the test checks it.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsComeFromTheAssetFile() {
        TipsList list = list().get();
        ListView rows = list.findViewById(R.id.wdatalistview);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Five rows, as written in the asset file.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Plan two moves ahead", ((TextView) row(list, 3).findViewById(R.id.title_wdataitem)).getText().toString());
    }

    @Test
    public void rowOpensTipsDetailWithItsText() {
        TipsList list = list().get();
        // The click goes to the row's inner view; the pos extra is the row's index.
        row(list, 1).findViewById(R.id.view_wdataitem).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("pos", -1));
        TipsDetail detail = Robolectric.buildActivity(TipsDetail.class, intent).setup().get();
        assertEquals("Save your boosters", ((TextView) detail.findViewById(R.id.title_tipsdetail)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.paragraph_tipsdetail)).getText().toString().startsWith("Keep boosters"));
    }

    @Test
    public void trailerPlaysTheIdThatTheServerAnswers() throws Exception {
        // The trailer is requested only when not under censor.
        Launcher.isUnderCensor = false;
        ActivityController<TipsList> controller = list();
        DMWebVideoView video = controller.get().findViewById(R.id.dmWebVideoView);
        waitFor("the trailer", () -> shadowOf(video).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The id comes from the server's trailer file.
        assertTrue(shadowOf(video).getLastLoadedUrl().endsWith("/x7tgad0?autoplay=1"));
        assertNotNull(shadowOf(video).getWebChromeClient().getDefaultVideoPoster());
        // Pause and resume of the activity must reach the video view.
        controller.pause();
        assertTrue(shadowOf(video).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(video).wasOnResumeCalled());
    }

    @Test
    public void emptyTrailerAnswerLeavesTheVideoHidden() throws Exception {
        File root = tmp.newFolder();
        new File(root, "ad").mkdir();
        // An empty file gives a 200 answer with no body.
        new File(root, "ad/getWdataTrailerVideoDailyMotion.php").createNewFile();
        restartServer(root);
        Launcher.isUnderCensor = false;
        DMWebVideoView video = list().get().findViewById(R.id.dmWebVideoView);
        // Nothing shows the empty answer arrived, so the wait also lets 1.5 s pass for it to reach
        // the list.
        long settled = System.currentTimeMillis() + 1500;
        waitFor("the answer to reach the list", () -> requested("Trailer") && System.currentTimeMillis() > settled);
        assertEquals(View.GONE, video.getVisibility());
        assertNull(shadowOf(video).getLastLoadedUrl());
    }

    @Test
    public void adsShowOnlyWhenNotUnderCensor() {
        // Under censor, as the setup leaves it: no dialog, and both ad areas gone.
        TipsList censored = list().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, censored.findViewById(R.id.wdatalist_top).getVisibility());
        assertEquals(View.GONE, censored.findViewById(R.id.wdatalist_bottom).getVisibility());

        // A second TipsList, built after the static is cleared, shows the ads.
        Launcher.isUnderCensor = false;
        TipsList open = list().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, open.findViewById(R.id.wdatalist_top).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.wdatalist_bottom).getVisibility());
    }

    @Test
    public void backUnderCensorAsksToExit() {
        // Under censor, back asks first; negative keeps the list, positive finishes it.
        TipsList list = list().get();
        AlertDialog exit = pressBack(list);
        assertFalse(list.isFinishing());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(list.isFinishing());
        click(pressBack(list), DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
    }

    @Test
    public void backOnEveryThirdLaunchAsksForARatingUntilRated() throws Exception {
        // A stored count of 2 makes this launch the third, so back asks for a rating.
        RuntimeEnvironment.getApplication().getSharedPreferences("LaunchedFile", 0).edit().putInt("launchCount", 2).commit();
        Launcher launcher = launcher();
        TipsList list = Robolectric.buildActivity(TipsList.class, launchUntilRecommended(launcher)).setup().get();
        AlertDialog rate = pressBack(list);
        assertEquals(list.getString(R.string.rate_us_title), shadowOf(rate).getTitle().toString());
        click(rate, DialogInterface.BUTTON_POSITIVE);
        // The rating is kept in the preferences, so later presses of back don't ask again.
        assertTrue(list.getSharedPreferences("LaunchedFile", 0).getBoolean("rated", false));
        assertEquals("market://details?id=com.privaza.ld.pink.m", startedFrom(launcher).getDataString());
        assertTrue(requested("action=rateus&") && requested("POST /ad/rating "));

        // Once rated, back recommends the game instead.
        assertTrue(shadowOf(pressBack(list)).getTitle().toString().endsWith(": Puzzle Garden"));
    }

    @Test
    public void backOtherwiseRecommendsTheGame() throws Exception {
        // A fresh launch count of 1 is not a rating launch, so back recommends.
        Launcher launcher = launcher();
        TipsList list = Robolectric.buildActivity(TipsList.class, launchUntilRecommended(launcher)).setup().get();
        AlertDialog recommend = pressBack(list);
        assertEquals(list.getString(R.string.recommend) + ": Puzzle Garden", shadowOf(recommend).getTitle().toString());
        click(recommend, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.puzzlegarden", startedFrom(launcher).getDataString());
        assertTrue(requested("action=download_exit&remark=2002&"));
    }
}
