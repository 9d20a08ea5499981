/*
 * Checks the ad-loading screen for map 5. The next view stays invisible until the start view is
 * clicked and the screen's work finishes. After that the screen must show its status text, and the
 * next view must forward map 5's extras to AdSplashActivity.
 */
package com.altalor.modeggwarsmaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class AdLoadingActivityTest extends ScreenTestBase {

    @Test
    public void startThenTheAppearingButtonOpensTheFinalScreen() throws Exception {
        AdLoadingActivity screen = open(AdLoadingActivity.class, 5);
        View next = screen.findViewById(R.id.Xcqbnnof);
        assertEquals(View.INVISIBLE, next.getVisibility());

        screen.findViewById(R.id.cgkzwq2va4yqud).performClick();
        // The view becomes visible from work that runs off the click, so waitFor keeps draining
        // the main looper until it does.
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.bwoj0k1hhzufn), ((TextView) screen.findViewById(R.id.Luws9k1ivan3oavdr)).getText().toString());

        next.performClick();
        assertOpened(AdSplashActivity.class, 5, shadowOf(screen).getNextStartedActivity());
    }
}
