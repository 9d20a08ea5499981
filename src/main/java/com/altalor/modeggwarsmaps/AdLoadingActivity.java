/*
 * Shows a map's image and texts taken from the launching intent, runs a two-phase simulated
 * progress bar on a background thread, and only then lets the user move on to AdSplashActivity
 * with the same extras. Ads are loaded on every resume while no interstitial is held: the
 * interstitial first, then the banner once that load succeeds or fails. Both leaving routes, the
 * continue button and finish(), hide the banner and show a loaded interstitial before acting, and
 * the interstitial's dismiss or show-failure callback routes back through continueAfterAd. The
 * launchNextOnClose flag decides whether that callback starts the splash screen or closes the
 * activity. A menu offers a consent form, whose result is saved to preferences and read back in
 * onCreate to choose personalized or non-personalized ad requests.
 */
package com.altalor.modeggwarsmaps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class AdLoadingActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate and forwarded unchanged under the same keys in
     * continueAfterAd.
     */
    String imageCode;
    String headerText;
    String subtitleText;
    String footerText;
    String outputFileName;

    private TextView headerView, subtitleView, footerView;
    private Button startButton, continueButton;
    private TextView statusView, percentView;
    private ProgressBar progressBar;
    /**
     * Written by the progress thread and read by runnables posted to the main thread, so a posted
     * update shows whatever value the field holds when it runs, not when it was posted.
     */
    private int progressValue = 0;

    /**
     * Created during field initialization on the main thread, so posted runnables run on the UI
     * thread and may touch views.
     */
    private Handler mainHandler = new Handler();

    private static final String personalizedAdsKey = "K39jhav";
    public static final String PREFS_NAME = "xkwdktolpuqy";

    /**
     * Read by both ad loaders; a change only affects requests built afterwards, not ads already
     * loaded.
     */
    private boolean personalizedAdsAllowed;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Set true only by the continue button and reset to false by finish(); continueAfterAd
     * branches on it.
     */
    private boolean launchNextOnClose;

    private ConsentForm consentForm;

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the resource is not a valid URL the exception is swallowed and a null URL goes to
            // the form builder.
            privacyUrl = new URL(getString(R.string.Oql3kfiol));
        } catch (MalformedURLException e) {
            // Ignore
        }

        consentForm = new ConsentForm.Builder(AdLoadingActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Showing waits for the load callback because the form cannot be displayed
                        // before its content has loaded.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was opened
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including non-personalized, counts
                        // as a refusal.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            savePersonalizedAdsChoice(true);
                        } else {
                            savePersonalizedAdsChoice(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    private void savePersonalizedAdsChoice(boolean allowed) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored flag is inverted: true means personalized ads are refused, so an absent key,
        // read as false in onCreate, allows them.
        prefs.edit().putBoolean(personalizedAdsKey, !allowed).commit();
        personalizedAdsAllowed = allowed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.udholi3m6tn7mxt, menu);
        return true;
    }

    // Load banner ad
    private void loadBannerAd() {
        AdRequest adRequest;
        // The "npa" extra set to "1" asks AdMob for non-personalized ads; with no extra the
        // request is a default one.
        if (!personalizedAdsAllowed) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        bannerAdView.loadAd(adRequest);
        // Listener is attached after loadAd, and the banner only turns visible on a successful
        // load.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Ad failed to load
            }
        });
    }

    // Load interstitial ad
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (!personalizedAdsAllowed) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(this, getString(R.string.umosc1amkr0zz), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // Keeping the ad in the field is what makes finish() and
                        // showAdThenContinue show it instead of moving on directly.
                        AdLoadingActivity.this.interstitialAd = ad;
                        AdLoadingActivity.this.interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // With launchNextOnClose false this calls finish() again,
                                        // which now finds the field null and really closes the
                                        // activity.
                                        continueAfterAd();
                                    }
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        AdLoadingActivity.this.interstitialAd = null;
                                        continueAfterAd();
                                    }
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared as soon as it is shown, because an interstitial
                                        // is single-use; onResume then loads a fresh one.
                                        AdLoadingActivity.this.interstitialAd = null;
                                    }
                                });
                        // The banner load is chained here so it starts only after the interstitial
                        // attempt, in both the success and failure callbacks.
                        loadBannerAd();
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        AdLoadingActivity.this.interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }

    private void showAdThenContinue() {

        // The banner is hidden before leaving so it is not left visible behind the interstitial.
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(AdLoadingActivity.this);
        } else {
            continueAfterAd();
        }

    }

    private void continueAfterAd() {
        if (launchNextOnClose) {
            // The activity is not finished here, so returning from the splash screen lands back
            // here and onResume reloads an interstitial.
            Intent splashIntent = new Intent(AdLoadingActivity.this, AdSplashActivity.class);
            splashIntent.putExtra("f64vqyhbmt", imageCode);
            splashIntent.putExtra("Mipwojqjztmi9p", headerText);
            splashIntent.putExtra("y0xbcyx4yuf", subtitleText);
            splashIntent.putExtra("ta0gvqdafm4cqbc", footerText);
            splashIntent.putExtra("Mia8yi4q", outputFileName);
            startActivity(splashIntent);
        } else {
            // Close and return to the previous activity
            finish();
        }
    }

    // Intercept finishing to show the interstitial first
    @Override
    public void finish() {
        // Clearing the flag makes the interstitial's dismiss callback close the activity instead
        // of launching the splash screen. Example: back pressed with an ad loaded shows the ad; on
        // dismiss continueAfterAd calls finish(), the field is now null, and super.finish() runs.
        launchNextOnClose = false;
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(AdLoadingActivity.this);
        } else {
            super.finish();
        }
    }

    // Reload interstitial when returning to activity
    @Override
    public void onResume() {
        super.onResume();
        // Skips a reload while an unshown interstitial is still held, for example after a
        // configuration-free pause and resume.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ktftywnijjzcnco);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A stored true means the user refused personalized ads; missing or false allows them.
        if (prefs.getBoolean(personalizedAdsKey, false)) {
            personalizedAdsAllowed = false;
        } else {
            personalizedAdsAllowed = true;
        }

        // Banner view
        bannerAdView = findViewById(R.id.bannerAdView);

        // Get map info passed in the intent
        imageCode = getIntent().getStringExtra("f64vqyhbmt");
        headerText = getIntent().getStringExtra("Mipwojqjztmi9p");
        subtitleText = getIntent().getStringExtra("y0xbcyx4yuf");
        footerText = getIntent().getStringExtra("ta0gvqdafm4cqbc");
        outputFileName = getIntent().getStringExtra("Mia8yi4q");

        // Show map image
        ImageView imgView = findViewById(R.id.Ev6ufkg5sb9cqgh0);
        // The drawable name is built by wrapping imageCode in a fixed prefix and suffix and
        // resolved at runtime; an unknown name yields id 0.
        String resName = "ablmvtrpjrao" + imageCode + "b";
        imgView.setImageResource(getResources().getIdentifier(resName, "drawable", getPackageName()));

        headerView = findViewById(R.id.Cedax8ebplxhpppn1);
        subtitleView = findViewById(R.id.ur2tte4gfaipve4us);
        footerView = findViewById(R.id.C6j5o6pzk);
        headerView.setText(headerText);
        subtitleView.setText(subtitleText);
        footerView.setText(footerText);

        startButton = findViewById(R.id.cgkzwq2va4yqud);
        continueButton = findViewById(R.id.Xcqbnnof);
        statusView = findViewById(R.id.Luws9k1ivan3oavdr);
        progressBar = findViewById(R.id.Tddlcycmmyup4px);
        percentView = findViewById(R.id.vofcztynns9f7);

        // Hide continue button initially
        continueButton.setVisibility(View.INVISIBLE);

        // Runs on a new thread per start click and blocks with sleeps, so all view changes go
        // through mainHandler.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1681);
                // nextInt(465) + 5 gives a per-step delay from 5 to 469 ms; 100 steps therefore
                // take roughly 0.5 to 47 seconds plus the initial pause.
                int minVal = 5, maxVal = 469;
                while (progressValue < 100) {
                    int delay = new Random().nextInt(maxVal - minVal + 1) + minVal;
                    progressValue++;
                    SystemClock.sleep(delay);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressValue);
                            percentView.setText(String.valueOf(progressValue) + "%");
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentView.setText("100%");
                        statusView.setText(getString(R.string.Xcvbap4vn4byqsot));
                    }
                });
                SystemClock.sleep(1781);
                // Reset before the second phase so its loop counts from 0 to 100 again.
                progressValue = 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusView.setText(getString(R.string.h3vhggl));
                    }
                });
                minVal = 5;
                // Second phase delays range 5 to 349 ms via nextInt(345) + 5.
                maxVal = 349;
                while (progressValue < 100) {
                    int delay = new Random().nextInt(maxVal - minVal + 1) + minVal;
                    progressValue++;
                    SystemClock.sleep(delay);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressValue);
                            percentView.setText(String.valueOf(progressValue) + "%");
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentView.setText("100%");
                        // Reset here as well so a later start begins at zero.
                        progressValue = 0;
                        // The continue button appears only after both phases end. It is the only path
                        // that goes on to the splash screen.
                        continueButton.setVisibility(View.VISIBLE);
                        statusView.setText(getString(R.string.bwoj0k1hhzufn));
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the continue button re-enables it, so only one progress thread
                // runs at a time.
                startButton.setEnabled(false);
                final Thread thread = new Thread(task);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentView.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.Zdcrmbfg76));
                statusView.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                thread.start();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                percentView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressValue = 0;
                percentView.setText("");
                // Set before showing the ad so the dismiss or show-failure callback starts the
                // splash screen rather than closing.
                launchNextOnClose = true;
                showAdThenContinue();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Exceptions from building or loading the consent form are swallowed, so the menu always
        // returns normally.
        if (id == R.id.Ekoqfg2) {
            try {
                showConsentForm();
            } catch (Exception ignored) {
            }
        } else if (id == R.id.mgckfevxixioelkq) {
            // Opens the same string resource used as the consent form's privacy URL; a missing
            // handler activity is ignored.
            Uri link = Uri.parse(getString(R.string.Oql3kfiol));
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
        return true;
    }
}
