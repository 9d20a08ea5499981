/* Stand-in for the Google consent SDK, which no registry here serves; no consent server is reached. */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The location is unknown here, and the status is the one the form last recorded (UNKNOWN until
 * then), kept in this stand-in's own preferences.
 */
public class ConsentInformation {

    /** Only a test sets these: to answer "outside the EEA", or to fail the lookup with this text. */
    public static boolean testOutsideEea;
    public static String testLookupError;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Publisher IDs are ignored and no server is asked; the answer comes on the main thread.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final String error = testLookupError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onFailedToUpdateConsentInfo(error);
                } else {
                    listener.onConsentInfoUpdated(ConsentStatus.valueOf(preferences().getString("status", "UNKNOWN")));
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return !testOutsideEea;
    }

    void setConsentStatus(ConsentStatus status) {
        preferences().edit().putString("status", status.name()).commit();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }
}
