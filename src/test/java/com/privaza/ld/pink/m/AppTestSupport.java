package com.privaza.ld.pink.m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** Starts the stand-in ad server for each test and clears the state the app keeps in statics. */
public abstract class AppTestSupport {
    /**
     * Relative to the working directory, so tests run from the module root.
     */
    static final File WWW = new File("stubs/adserver/www");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Statics outlive each test in the same JVM, so each is reset; ads stay off unless a test
        // sets isUnderCensor false.
        Launcher.isUnderCensor = true;
        Launcher.recTitle = null;
        Launcher.mLaunchCount = 0;
        TipsList.assetIcons = null;
        // Cleared before the server starts, so only this test's requests are recorded.
        AdServer.requests.clear();
        server = AdServer.start(WWW);
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        // The private static timer keeps posting alive stats; cancelled so they don't reach the
        // next test's server.
        Field timer = Launcher.class.getDeclaredField("sendAliveTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) ((Timer) timer.get(null)).cancel();
        timer.set(null, null);
    }

    void restartServer(File root) throws Exception {
        server.stop(0);
        server = AdServer.start(root);
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The main looper is idled each turn so callbacks posted by the request threads can run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static boolean requested(String fragment) {
        // Copied first, because streaming a synchronized list isn't locked while the server thread
        // adds.
        return new ArrayList<String>(AdServer.requests).stream().anyMatch(r -> r.contains(fragment));
    }

    /** Waits for the next activity that the app starts from this one. */
    static Intent startedFrom(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept from the call that returned
        // it.
        waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the launched Launcher has started TipsList and shows the recommendation. */
    static Intent launchUntilRecommended(Launcher launcher) throws InterruptedException {
        Intent started = startedFrom(launcher);
        waitFor("the recommendation", () -> showsRecommendation(launcher));
        return started;
    }

    static boolean showsRecommendation(Launcher launcher) {
        ImageView rec = launcher.findViewById(R.id.icon_rec);
        // Identity check: the view must show the very bitmap Launcher keeps in its static.
        return rec.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) rec.getDrawable()).getBitmap() == Launcher.recScreenBitmap;
    }

    static Launcher launcher() {
        // setup runs create, start and resume.
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }
}
