/*
 * Runs the app from its splash for inspection rather than assertions. It starts PhpBackend, points
 * "server_url" at it, and starts MainActivity. It then waits for the startup answers, saves a
 * splash screenshot, and builds DetailActivity from the intent the splash launched. Finally it
 * prints the title and every menu category and saves a menu screenshot. The finally block stops
 * the backend even when a step throws.
 */
package com.renrenix.crochetknittingtejer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import phpbackend.PhpBackend;

/**
 * The start: Robolectric hosts the app, the backend stand-in serves it. Run with
 * {@code mvn -q test -Dtest=RunApp}; screenshots go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        PhpBackend backend = PhpBackend.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", backend.url()).commit();
        try {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The splash's requests run on background threads; their answers come back on the main looper
            for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(splash)
                    .contains("curr_guide_phrase"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            screenshot(splash, "splash");
            System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.tv_updating)).getText());
            // Advancing the main looper clock by two seconds runs the work posted for that span,
            // after which the splash's next activity intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

            Intent next = shadowOf(splash).getNextStartedActivity();
            // Building DetailActivity from the launched intent passes along whatever extras the
            // splash set.
            Activity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
            // The sleep followed by idle gives replies from background threads time to reach the
            // main looper before the menu is read.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Title: " + ((TextView) detail.findViewById(R.id.titleId)).getText());
            ListView menu = detail.findViewById(R.id.list_items);
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                View row = menu.getAdapter().getView(i, null, menu);
                System.out.println("  " + ((TextView) row.findViewById(R.id.tv_cate)).getText());
            }
            screenshot(detail, "menu");
        } finally {
            backend.stop();
        }
    }

    /**
     * Idles so pending updates reach the views, draws the decor view at its laid-out size into an
     * ARGB_8888 bitmap, and writes it as a PNG under target/screens, creating the folder when
     * needed.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
