/*
 * Covers the launcher screen that looks up consent before moving to the map list. A first start
 * shows the form, a status recorded by an earlier form skips it, a location outside the EEA skips
 * it, and a failed lookup falls back to non-personalized. Each case checks the boolean stored in
 * the app's preferences, the MainActivity intent, and that the gate is finishing.
 */
package com.altalor.modeggwarsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.consent.ConsentInformation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConsentCheckActivityTest extends ScreenTestBase {

    /** Starts the gate as the launcher does and returns it once its consent lookup has answered. */
    private ConsentCheckActivity launch() {
        // Starting from the manifest's launch intent also proves that this screen is the one the
        // launcher opens.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConsentCheckActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ConsentCheckActivity.class, launcher).setup().get();
    }

    private void assertStoredAndMoved(ConsentCheckActivity gate, boolean nonPersonalized) {
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // fails the check instead of passing by chance.
        assertEquals(nonPersonalized, app.getSharedPreferences("xkwdktolpuqy", Context.MODE_PRIVATE).getBoolean("K39jhav", !nonPersonalized));
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void firstStartShowsFormAndStoresTheChoice() {
        ConsentCheckActivity gate = launch();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertNull(shadowOf(gate).getNextStartedActivity());

        // The negative button records NON_PERSONALIZED, so true must be stored.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertStoredAndMoved(gate, true);
    }

    @Test
    public void knownStatusFromEarlierFormIsStoredWithoutForm() {
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Clearing only the app's preferences keeps the status that the consent library recorded
        // in its own store. The second start must therefore reuse that status, and the one dialog
        // counted below is the first start's form.
        app.getSharedPreferences("xkwdktolpuqy", Context.MODE_PRIVATE).edit().clear().commit();

        ConsentCheckActivity gate = launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertStoredAndMoved(gate, false);
    }

    @Test
    public void outsideEeaStoresPersonalized() {
        ConsentInformation.testOutsideEea = true;
        ConsentCheckActivity gate = launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertStoredAndMoved(gate, false);
    }

    @Test
    public void failedLookupStoresNonPersonalized() {
        // The error is captured when the lookup is requested and reported on the main thread; the
        // gate must still store non-personalized and move on.
        ConsentInformation.testLookupError = "offline";
        assertStoredAndMoved(launch(), true);
    }
}
