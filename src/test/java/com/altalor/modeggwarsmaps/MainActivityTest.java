/*
 * Checks the map list. After setup the loading view is gone and the menu is visible, and the
 * banner stays hidden unless an ad fills. Both the card and the button of every one of the seven
 * maps must open MapLoadingActivity with that map's extras. A loaded interstitial must delay that
 * start.
 */
package com.altalor.modeggwarsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ScreenTestBase {

    /**
     * Row map-1 holds map's card id and button id; for example, row 6 is map 7, whose button is
     * clicked in the interstitial test.
     */
    private static final int[][] CARD_AND_BUTTON = {
            {R.id.dkywnkmkfqwuxt, R.id.rxjg5mdyn}, {R.id.Piq6ffp9ogvrc, R.id.Yqwdgifggwsm},
            {R.id.Elhjvfkiqky, R.id.Rurledh6i}, {R.id.Vv0te4jj1kgzpna, R.id.Lzmie2jvh},
            {R.id.dk2fmyisvdeypz, R.id.gvv5a4w3doqwgkt}, {R.id.A11uj3o4, R.id.pqjsoe3},
            {R.id.J9qgocbdjn7, R.id.Jjkxeic5fwcm}};

    @Test
    public void menuReplacesLoadingAndEveryMapOpensItsOwnDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.ddjbj63e4).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.xcuwthv5sbsvblu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bannerAdView).getVisibility());

        for (int map = 1; map <= 7; map++) {
            for (int view : CARD_AND_BUTTON[map - 1]) {
                main.findViewById(view).performClick();
                assertOpened(MapLoadingActivity.class, map, shadowOf(main).getNextStartedActivity());
            }
        }
    }

    @Test
    public void loadedInterstitialShowsBeforeTheMapOpens() {
        MobileAds.testFill = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerAdView).getVisibility());

        main.findViewById(R.id.Jjkxeic5fwcm).performClick();
        // With an ad filled, the click starts nothing at first; the map 7 intent appears only
        // after idle() drains the main looper.
        assertNull(shadowOf(main).getNextStartedActivity());
        idle();
        assertOpened(MapLoadingActivity.class, 7, shadowOf(main).getNextStartedActivity());
    }
}
