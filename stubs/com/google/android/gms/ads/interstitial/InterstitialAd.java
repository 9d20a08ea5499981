/* Stand-in for the Google Mobile Ads SDK, which no registry here serves; no ad server is reached. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * A filled interstitial draws nothing: show reports it shown, then dismissed as if the user closed it,
 * or, when a test set MobileAds.testShowFails, that it failed to show.
 */
public class InterstitialAd {

    private FullScreenContentCallback callback;

    /**
     * Context and ad unit ID are ignored here.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        MobileAds.lastRequest = request;
        final boolean fill = MobileAds.testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loadCallback.onAdLoaded(new InterstitialAd());
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final boolean fails = MobileAds.testShowFails;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Without a callback nothing happens here; the SDK would still show the ad.
                if (callback == null) {
                    return;
                }
                if (fails) {
                    callback.onAdFailedToShowFullScreenContent(new AdError());
                } else {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
