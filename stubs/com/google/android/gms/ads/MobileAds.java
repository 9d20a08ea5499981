/* Stand-in for the Google Mobile Ads SDK, which no registry here serves; no ad server is reached. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** With no ad server every load answers "no fill"; only a test sets this to make ads fill. */
    public static boolean testFill;
    /** Only a test sets this, to make a filled interstitial fail to show. */
    public static boolean testShowFails;
    /** The last request a banner or interstitial load was given. */
    public static AdRequest lastRequest;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {});
            }
        });
    }
}
