/*
 * Shared base for the screen tests, run under Robolectric. Before each test it resets the static
 * switches of the ads and consent stubs. It rebuilds the extras that screens pass along for a map:
 * open() builds a screen from them, and assertOpened compares a started intent against them. The
 * looper helpers let posted main-thread work and background work finish.
 */
package com.altalor.modeggwarsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Resets the stand-ins (their switches are static) and knows the maps' extras. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /**
     * KEYS[0] carries the map number as text, and KEYS[1] to KEYS[4] carry the four map strings in
     * MAP_STRINGS column order.
     */
    static final String[] KEYS = {"f64vqyhbmt", "Mipwojqjztmi9p", "y0xbcyx4yuf", "ta0gvqdafm4cqbc", "Mia8yi4q"};
    /**
     * Row map-1 holds the four string ids for that map; the last column names the file a loaded
     * map is copied to.
     */
    static final int[][] MAP_STRINGS = {
            {R.string.kmf60v7, R.string.xccuqhdja2vafwnm, R.string.xt2kqbaopxp, R.string.xotkx21nrx07x0hg},
            {R.string.N9rddzehysjce70, R.string.M0ss3tebogebr3p, R.string.kxtfjnof5jaqnkuw5, R.string.rup465ltgju3u},
            {R.string.Cy8bayg7wbhgtxm, R.string.y2okim2lacdnhiu, R.string.Hctodjlt7j, R.string.Mqlneiphojnt0cab},
            {R.string.Bwhhydht, R.string.V8jubzqfhbbw6qd, R.string.j8blkyv, R.string.mblh33ukmopc},
            {R.string.nvndowe6yc70htuh, R.string.evw8tfcvlpn5h, R.string.eziob3fqpzf07oha4, R.string.Nwps9cc75v},
            {R.string.yqrdgwh4oy9foyad, R.string.rtstmryxap8ln6hp, R.string.luicevdj5uw8bltig, R.string.Ktma2qetzcwt6w},
            {R.string.Ezkdj47a6hplc, R.string.zkcjlwljohddn, R.string.Yyaxsgzapnhsah1a, R.string.i5jcwoh0rzbaaoe}};

    /**
     * Refreshed before each test, since Robolectric gives each test its own application.
     */
    Application app;

    @Before
    public void resetStandIns() {
        app = RuntimeEnvironment.getApplication();
        MobileAds.testFill = false;
        MobileAds.testShowFails = false;
        MobileAds.lastRequest = null;
        ConsentInformation.testOutsideEea = false;
        ConsentInformation.testLookupError = null;
    }

    /** The intent MainActivity sends for map number {@code map}, addressed to {@code screen}. */
    Intent mapIntent(Class<? extends Activity> screen, int map) {
        // For map 3, KEYS[0] is "3" and the other keys get the resolved strings of MAP_STRINGS[2];
        // a map outside 1 to 7 throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(app, screen).putExtra(KEYS[0], String.valueOf(map));
        for (int i = 0; i < 4; i++) {
            intent.putExtra(KEYS[i + 1], app.getString(MAP_STRINGS[map - 1][i]));
        }
        return intent;
    }

    <T extends Activity> T open(Class<T> screen, int map) {
        return Robolectric.buildActivity(screen, mapIntent(screen, map)).setup().get();
    }

    /**
     * Only the class name and the five string extras are compared; action, flags and any other
     * extras are not checked.
     */
    void assertOpened(Class<? extends Activity> screen, int map, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Intent expected = mapIntent(screen, map);
        for (String key : KEYS) {
            assertEquals(key, expected.getStringExtra(key), started.getStringExtra(key));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's next few tasks; unlike idle() it ends even if each task posts another. */
    static void runTasks(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Lets the screens' worker threads run, running what they post to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times with 5 ms sleeps, about five seconds plus looper time, draining
        // the main looper after each sleep; the final assert fails the test on a timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
