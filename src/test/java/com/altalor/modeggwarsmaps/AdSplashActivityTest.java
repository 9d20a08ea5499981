/*
 * Drives the splash screen. It covers the play view, the view that opens the map list, finishing
 * while an interstitial fails to show, and the rating prompt that the first visit shows.
 * Package-manager entries are added through Robolectric's shadow, so each test decides which
 * intents resolve. rate() opens the screen for map 4, answers the prompt and drains the main
 * looper, so the caller sees whatever the confirm click started.
 */
package com.altalor.modeggwarsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdSplashActivityTest extends ScreenTestBase {

    /**
     * Registers a resolvable activity for the intent so the screen's lookups find packageName; the
     * activity name is simply the package name followed by ".Main".
     */
    private void addActivity(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Reads the shown title from AppCompat's alertTitle view inside the dialog.
     */
    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Gives {@code stars} in the rating prompt that the first visit shows, and confirms. */
    private AdSplashActivity rate(float stars) {
        AdSplashActivity screen = open(AdSplashActivity.class, 4);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Osztwikk), title(prompt));
        ((RatingBar) prompt.findViewById(R.id.opgzxra0dm1g9cs)).setRating(stars);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return screen;
    }

    @Test
    public void playStartsTheInstalledGameOrExplainsItIsMissing() {
        AdSplashActivity screen = open(AdSplashActivity.class, 6);
        screen.findViewById(R.id.D59mfkhtm).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Qd4g8cxp9p38), title(info));
        // With no launcher activity registered for the game, the click only explains; no intent
        // may be started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog posts its dismissal to the main looper after a button click, so idle() must
        // run before isShowing is checked.
        idle();
        assertFalse(info.isShowing());

        String game = app.getString(R.string.Jqdguyj5pg4l4d4k);
        // A MAIN/LAUNCHER entry with the game's package makes the game look installed, so the
        // second click must start it, in a new task.
        addActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game), game);
        screen.findViewById(R.id.D59mfkhtm).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(game, started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherButtonOpensTheMapList() {
        AdSplashActivity screen = open(AdSplashActivity.class, 6);
        screen.findViewById(R.id.i6dic0584vnjkpng).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingAfterAnInterstitialFailsToShowFinishes() {
        // testFill lets the interstitial load and testShowFails makes its show fail; finish() must
        // still close the screen after a few main-thread tasks.
        MobileAds.testFill = true;
        MobileAds.testShowFails = true;
        AdSplashActivity screen = open(AdSplashActivity.class, 6);
        screen.finish();
        runTasks(3);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void highRatingOpensStorePageAndPromptShowsOnce() {
        AdSplashActivity screen = rate(4);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());

        // A second visit for map 4 must not prompt again, so across both screens exactly one
        // dialog has been shown.
        open(AdSplashActivity.class, 4);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lowRatingThanksWithAToast() {
        // A rating of 3 counts as low: no store intent, only the thanks toast, while 4 already
        // opens the store.
        AdSplashActivity screen = rate(3);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(app.getString(R.string.aokupwq9ts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePageFallsBackToWebLinkWithoutStoreApp() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        addActivity(new Intent(Intent.ACTION_VIEW, web), "browser");
        shadowOf(app).checkActivities(true);
        AdSplashActivity screen = rate(5);
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());
    }
}
