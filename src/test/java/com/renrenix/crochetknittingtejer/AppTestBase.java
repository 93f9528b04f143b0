/*
 * Base class for the app tests. Each test gets a new PhpBackend whose URL is written to
 * "server_url" in the default preferences before any activity starts. Afterwards the backend is
 * stopped and the billing client's test store is reset, so purchases placed in one test never
 * reach the next. The helpers build DetailActivity, read rows straight from the list adapter, and
 * find the latest dialog and toast through Robolectric shadows.
 */
package com.renrenix.crochetknittingtejer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import phpbackend.PhpBackend;

/**
 * Starts the backend stand-in for each test and points the app at it. AsyncTasks run their
 * background work at once, so idling the main looper finishes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PhpBackend backend;
    protected SharedPreferences sp;

    @Before
    public void startBackend() throws Exception {
        backend = PhpBackend.start();
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        sp.edit().putString("server_url", backend.url()).commit();
        // With the executor run inline, only the posted results wait on the main looper, and
        // idle() delivers them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
        BillingClient.resetTestStore();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about five seconds), and returns without failing on
        // timeout, so callers must assert the condition themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    protected static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected DetailActivity startDetail() {
        // setup() runs the lifecycle through resume. The idle afterwards delivers the startup
        // requests' answers.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The row at a position of list_items, as its adapter builds it. */
    protected static View row(DetailActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_items);
        // Builds a new row with no recycled view and no attachment to the list. It reflects the
        // adapter state at call time, but it is not the view on screen and cannot take long
        // clicks.
        return list.getAdapter().getView(position, null, list);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String toastText() {
        // Toasts use a custom view, and its textToast child holds the message.
        return text(ShadowToast.getLatestToast().getView(), R.id.textToast);
    }
}
