/*
 * Loops over the four screens that have an options menu, using each screen's own ids for the two
 * items. It checks that the ad-settings dialog's answer reaches later ad requests and that the
 * privacy item opens the policy link. The observable result is MobileAds.lastRequest: its AdMob
 * npa extra must be "1" after the negative choice and absent after the positive one.
 */
package com.altalor.modeggwarsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ad-settings and privacy items of the four screens that have an options menu. */
public class MenuTest extends ScreenTestBase {

    /**
     * Each row holds the screen class, its ad-settings item id and its privacy item id;
     * MapLoadingActivity's items use different ids from the other three.
     */
    private static final Object[][] SCREENS = {
            {MainActivity.class, R.id.Ekoqfg2, R.id.mgckfevxixioelkq},
            {MapLoadingActivity.class, R.id.action_ads_settings, R.id.action_privacy_policy},
            {AdLoadingActivity.class, R.id.Ekoqfg2, R.id.mgckfevxixioelkq},
            {AdSplashActivity.class, R.id.Ekoqfg2, R.id.mgckfevxixioelkq}};

    @SuppressWarnings("unchecked")
    private Activity open(Object[] screen) {
        return open((Class<? extends Activity>) screen[0], 1);
    }

    @Test
    public void adSettingsChoiceAppliesToTheNextScreensRequests() {
        for (Object[] screen : SCREENS) {
            for (int choice : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                // The first idle() lets the menu action show its dialog; the second runs what the
                // chosen button posts before the next screen is built.
                shadowOf(open(screen)).clickMenuItem((Integer) screen[1]);
                idle();
                ShadowAlertDialog.getLatestAlertDialog().getButton(choice).performClick();
                idle();

                // A fresh screen of the same type loads a new banner, and AdView.loadAd records
                // its request in lastRequest.
                open(screen);
                assertEquals(screen[0] + " after " + choice, choice == DialogInterface.BUTTON_NEGATIVE ? "1" : null, lastNpa());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void declinedChoiceAppliesToTheSameScreensNextRequest() {
        for (Object[] screen : SCREENS) {
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            // Preferences are cleared for each row so that the previous row's declined choice
            // cannot make this check pass.
            app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().clear().commit();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, mapIntent(type, 1)).setup();
            shadowOf(controller.get()).clickMenuItem((Integer) screen[1]);
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();

            // The same instance, paused and resumed, must build a new request that already carries
            // the declined choice.
            controller.pause().resume();
            idle();
            assertEquals(type.getName(), "1", lastNpa());
        }
    }

    /**
     * Gives null when the last request carried no AdMob extras bundle, and otherwise that bundle's
     * npa string.
     */
    private static String lastNpa() {
        Bundle extras = MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    @Test
    public void privacyItemOpensThePolicyOrNothingWithoutViewer() {
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen);
            shadowOf(activity).clickMenuItem((Integer) screen[2]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(app.getString(R.string.Oql3kfiol)), view.getData());

            // With checkActivities on, nothing resolves the policy URL, so the click must start
            // nothing rather than throw; the check is switched off again for the next row.
            shadowOf(app).checkActivities(true);
            shadowOf(activity).clickMenuItem((Integer) screen[2]);
            assertNull(shadowOf(activity).getNextStartedActivity());
            shadowOf(app).checkActivities(false);
        }
    }
}
