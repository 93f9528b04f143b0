/*
 * Robolectric tests of the splash screen, MainActivity: each builds it, advances the main looper
 * and then checks the shared preferences sp and the next started activity. Online, the first
 * launch stores the fetched settings and a guide before it opens DetailActivity. Offline, nothing
 * is fetched, yet DetailActivity still opens. Pressing back during the delay starts nothing, and
 * night_mode picks the bg4 background.
 */
package com.renrenix.crochetknittingtejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashTest extends AppTestBase {

    private Intent runSplash(long millis) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // idleFor moves the main looper's clock ahead by millis, so messages posted with a delay
        // up to that long run; the splash must have finished and started its next activity within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOnlineStoresTheSettingsAndTheGuideThenOpensTheMenu() {
        Intent next = runSplash(2000);

        assertEquals(30, sp.getInt("max_quota", 0));
        assertEquals("facebook", sp.getString("ad_type_g", ""));
        assertTrue(sp.getBoolean("valid_country", false));
        assertEquals("en", sp.getString("language", ""));
        // The tips come in shuffled order, so only the shape is checked: three numbered items
        // joined by " --- ", such as "1. a --- 2. b --- 3. c".
        assertTrue(sp.getString("curr_guide_phrase", "").matches("1\\. .+ --- 2\\. .+ --- 3\\. .+"));
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineMakesNoRequestAndStillOpensTheMenu() {
        goOffline();
        Intent next = runSplash(500);

        assertFalse(sp.contains("ad_type_g"));
        assertFalse(sp.contains("curr_guide_phrase"));
        assertEquals(0, sp.getInt("first_time", 0));
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backDuringTheDelayClosesTheSplashAndOpensNothing() {
        goOffline();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(splash.isFinishing());
        // Back came before the clock moved, so even after 500 ms no next activity was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void nightModeShowsTheNightBackground() {
        sp.edit().putBoolean("night_mode", true).commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(R.drawable.bg4, shadowOf(splash.findViewById(R.id.relLayoutMain).getBackground()).getCreatedFromResId());
    }
}
