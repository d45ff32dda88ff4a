package com.privaza.ld.pink.m;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app against the stand-in ad server and prints each screen it reaches.
 * Run it with: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Asserts nothing; it fails only when a wait times out.
        Launcher launcher = launcher();
        Intent started = launchUntilRecommended(launcher);
        System.out.println("== Launcher: recommends " + Launcher.recTitle + " (" + Launcher.recDesc + ")");
        // Prints each icon's drawable class and size.
        for (int id : new int[] { R.id.icon_rec, R.id.icon_free_download, R.id.icon_close }) {
            Drawable art = ((ImageView) launcher.findViewById(id)).getDrawable();
            System.out.println("  " + launcher.getResources().getResourceEntryName(id) + ": "
                    + art.getClass().getSimpleName() + " " + art.getIntrinsicWidth() + "x" + art.getIntrinsicHeight());
        }
        System.out.println("== started: " + started.getComponent().getShortClassName());

        // Built from the intent the launcher started, since Robolectric doesn't launch it on its
        // own.
        TipsList list = Robolectric.buildActivity(TipsList.class, started).setup().get();
        // Idles so that work TipsList posted during setup runs before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.wdatalistview);
        System.out.println("== TipsList: " + rows.getAdapter().getCount() + " rows");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate each row fresh.
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title_wdataitem)).getText());
        }
    }
}
