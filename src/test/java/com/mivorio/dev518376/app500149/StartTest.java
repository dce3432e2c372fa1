/*
 * Walks every launcher activity the manifest declares for this package. Each one is built the way
 * a launcher intent would start it; its action-bar title is checked against the manifest label,
 * and its screen is saved. The grid then goes on to open the photo viewer through a tap, while
 * every other screen must offer Up back to the grid. The main looper is idled before each capture,
 * so pending layout and image posts show in the saved pictures.
 */
package com.mivorio.dev518376.app500149;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher does: every launcher activity of the manifest, and the photo viewer
 * opened by a tap in the grid. Each screen is saved as a PNG under target/screens/; the pictures
 * show the screens' content when Robolectric draws natively (-Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherScreensStartWithTheirTitlesAndUpLeadsToActivity000() throws Exception {
        // Setting the package limits resolution to this app's own launcher activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> started = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // The cast to AppCompatActivity is needed for getSupportActionBar; a launcher activity
            // of any other kind would fail here with ClassCastException. The intent carries the
            // explicit class name, as a launcher's does.
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(cls, new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
            assertEquals(activity.getString(info.activityInfo.labelRes), activity.getSupportActionBar().getTitle().toString());
            save(activity, cls.getSimpleName());
            started.add(cls.getSimpleName());
            if (activity instanceof Gallery67153) {
                openViewerFromGrid((Gallery67153) activity);
            } else {
                // Up leads to activity 000, the grid.
                assertTrue((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
                // Clicking android.R.id.home is how an Up press arrives; the grid must be the next
                // started activity and this screen must finish.
                shadowOf(activity).clickMenuItem(android.R.id.home);
                assertEquals(Gallery67153.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                assertTrue(activity.isFinishing());
            }
        }
        // These checks catch a screen dropping out of the manifest, which the loop alone would not
        // notice.
        assertTrue(started.contains("Gallery67153"));
        assertTrue(started.contains("Website645922"));
    }

    private void openViewerFromGrid(Gallery67153 grid) throws Exception {
        // activity 000 has no parent, so it shows no Up
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Waits until the recycler has children and every visible thumbnail has a drawable, so the
        // saved grid shows loaded images; an empty recycler keeps waiting.
        GalleryTest.waitFor(() -> {
            for (int c = 0; c < recycler.getChildCount(); c++) {
                if (GalleryTest.thumb(recycler, c).getDrawable() == null) {
                    return false;
                }
            }
            return recycler.getChildCount() > 0;
        });
        save(grid, "Gallery67153");
        // Needs at least three laid-out items; otherwise the view holder is null and this throws
        // NullPointerException.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        // getNextStartedActivity removes the intent from the queue, and that same intent then
        // starts the viewer, as the system would.
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("index_position", -1));
        Gallery67153_Content viewer = Robolectric.buildActivity(Gallery67153_Content.class, opened).setup().get();
        assertEquals(2, viewer.photoPager.getCurrentItem());
        GalleryTest.waitFor(() -> ((android.widget.ImageView) viewer.findViewById(R.id.photo)).getDrawable() != null);
        save(viewer, "Gallery67153_Content");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Idling the main looper runs posted layout and callbacks before the decor view is
        // measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out to a non-zero width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory of the test run. PNG is lossless, so the
        // quality value 100 is ignored.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
