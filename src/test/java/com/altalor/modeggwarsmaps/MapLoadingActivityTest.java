/*
 * Exercises the screen that copies a map out of the app's assets. Start runs in the background
 * until progress reads 100% and the continue view appears. The copy in the files directory must
 * then equal the asset byte for byte, and continue must forward the extras to AdLoadingActivity.
 * The file also covers a map number that has no asset, and leaving with an interstitial loaded
 * when its show succeeds and when it fails.
 */
package com.altalor.modeggwarsmaps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class MapLoadingActivityTest extends ScreenTestBase {

    @Test
    public void startPreparesTheMapAndContinueOpensNextScreen() throws Exception {
        MapLoadingActivity screen = open(MapLoadingActivity.class, 3);
        assertEquals(app.getString(R.string.Cy8bayg7wbhgtxm), ((TextView) screen.findViewById(R.id.mapNameText)).getText().toString());
        View next = screen.findViewById(R.id.continueButton);

        screen.findViewById(R.id.startButton).performClick();
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) screen.findViewById(R.id.percentText)).getText().toString());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
        assertEquals(app.getString(R.string.status_ready), ((TextView) screen.findViewById(R.id.statusText)).getText().toString());
        // The asset name is the map number followed by map_asset_suffix; the copy's name is the
        // fourth string of the map's MAP_STRINGS row, here row 3.
        try (InputStream asset = app.getAssets().open("3" + app.getString(R.string.map_asset_suffix))) {
            File copy = new File(app.getFilesDir(), app.getString(R.string.Mqlneiphojnt0cab));
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }

        next.performClick();
        assertOpened(AdLoadingActivity.class, 3, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void missingAssetLeavesNoFile() throws Exception {
        // Keeps map 1's other extras but replaces the number with 9, for which there is no asset;
        // the screen must still finish, and no file may appear under map 1's name.
        Intent intent = mapIntent(MapLoadingActivity.class, 1).putExtra(KEYS[0], "9");
        MapLoadingActivity screen = Robolectric.buildActivity(MapLoadingActivity.class, intent).setup().get();
        screen.findViewById(R.id.startButton).performClick();
        waitFor(() -> screen.findViewById(R.id.continueButton).getVisibility() == View.VISIBLE);
        assertFalse(new File(app.getFilesDir(), app.getString(R.string.xotkx21nrx07x0hg)).exists());
    }

    @Test
    public void leavingShowsTheInterstitialBeforeFinishing() {
        MobileAds.testFill = true;
        MapLoadingActivity screen = open(MapLoadingActivity.class, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bannerAdView).getVisibility());

        screen.finish();
        // While the interstitial shows, finish() is held back, so the screen is finishing only
        // after idle() lets the ad complete.
        assertFalse(screen.isFinishing());
        idle();
        assertTrue(screen.isFinishing());

        // Set only after the first screen, so only the second screen's show fails; its finish must
        // still go through within three tasks.
        MobileAds.testShowFails = true;
        MapLoadingActivity failing = open(MapLoadingActivity.class, 2);
        failing.finish();
        runTasks(3);
        assertTrue(failing.isFinishing());
    }
}
