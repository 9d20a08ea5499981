/*
 * Shows a menu of seven maps once an interstitial ad has finished loading or failed to load. A tap
 * stores the chosen map's details in fields, shows the interstitial if one is ready, and then
 * starts MapLoadingActivity with those details. onResume initializes the Mobile Ads SDK whenever
 * no interstitial is held, and both load callbacks reveal the menu and then request the banner. A
 * consent choice, read from preferences in onCreate and rewritten by the consent form, decides
 * whether each ad request is personalized. The map fields must be set before
 * showInterstitialThenOpen, because openMapDetail may run later from the ad's dismiss callback.
 */
package com.altalor.modeggwarsmaps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    /**
     * onCreate and saveConsent both open preferences under this name, so they read and write the
     * same stored consent flag.
     */
    public static final  String PREFS_NAME = "xkwdktolpuqy";
    /**
     * A missing key reads as false in onCreate, so a first launch with no stored choice starts
     * with personalized requests.
     */
    private static final String PERSONALIZED_KEY = "K39jhav";
    /**
     * Chooses the AdRequest branch in loadBannerAd and loadInterstitialAd. It is set from
     * preferences in onCreate and again by saveConsent when the form closes.
     */
    private boolean personalizedAds;
    /**
     * loadingLayout is shown while the interstitial loads and menuLayout stays hidden until either
     * load callback swaps them.
     */
    private LinearLayout loadingLayout, menuLayout;
    private AdView bannerAd;
    /**
     * Null means no interstitial is ready. It is set in onAdLoaded and cleared when the ad is
     * shown, fails to show or fails to load; onResume checks it to decide whether to reload.
     */
    private InterstitialAd interstitialAd;

    private ConsentForm consentForm;
    /**
     * Written by the map click listeners and read by openMapDetail, possibly after an ad is
     * dismissed, so they carry the last tapped map across the ad.
     */
    String mapId, title, subtitle, description, outputFileName;

    /**
     * Loading is asynchronous, so this only builds and loads the form; it is shown from
     * onConsentFormLoaded. The form is kept in a field because that listener calls show on it.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the resource is not a valid URL, the exception is ignored and privacyUrl stays
            // null.
            privacyUrl = new URL(getString(R.string.Oql3kfiol));
        } catch (MalformedURLException ignored) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {}

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED counts as declined. For example,
                        // closing with NON_PERSONALIZED calls saveConsent(false), which stores
                        // true and sets personalizedAds to false.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveConsent(true);
                        } else {
                            saveConsent(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String s) {}
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    // The stored flag is true when the user declined personalized ads
    private void saveConsent(boolean isPersonalized) {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The value is inverted on write, and onCreate inverts it back on read: saveConsent(true)
        // stores false, and onCreate then sets personalizedAds to true.
        editor.putBoolean(PERSONALIZED_KEY, !isPersonalized);
        // commit() writes synchronously, so the flag is on disk before the form callback returns.
        // personalizedAds is updated too, so a new choice applies to this screen's next requests.
        editor.commit();
        personalizedAds = isPersonalized;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.udholi3m6tn7mxt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Reopens the consent form so the choice can be changed later. The new value affects
            // this screen's next requests and is read again in the next onCreate.
            case R.id.Ekoqfg2: //form
                try {
                    showConsentForm();
                } catch (Exception e) {
                }
                break;
            case R.id.mgckfevxixioelkq:
                // Opens the same URL the consent form uses for its privacy link. If no app can
                // handle the intent, startActivity throws ActivityNotFoundException, which the
                // catch absorbs.
                Uri url = Uri.parse(getString(R.string.Oql3kfiol));
                Intent i = new Intent(Intent.ACTION_VIEW, url);
                try {
                    startActivity(i);
                } catch (Exception e) {
                }
                break;
        }
        // Returns true for every item, including IDs that match no case, so the selection is
        // always reported as handled.
        return true;
    }

    /**
     * Called from both interstitial load callbacks, so a banner is requested only after each
     * interstitial attempt finishes.
     */
    private void loadBannerAd() {

        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            // The "npa" extra set to "1" asks AdMob for non-personalized ads. The personalized
            // branch sends a plain request with no extras.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is made visible only after a successful load. On failure its
                // visibility is left unchanged.
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {}
        });
    }

    /**
     * Uses the same personalization rule as the banner. Both outcomes hide the loading view and
     * show the menu, so the menu appears whether or not an ad arrived.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        InterstitialAd.load(
                MainActivity.this, getString(R.string.Qzygijaozjly9z), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        loadingLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.VISIBLE);

                        // The callback is attached when the ad loads, before any show, so that
                        // closing the ad continues to the map the user tapped.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Runs after the user closes the ad and opens the map
                                        // using the fields set at tap time.
                                        openMapDetail();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // The map also opens when the ad cannot show, so a failed
                                        // show never strands the user on the menu. The failed ad is
                                        // dropped so that the next onResume loads a fresh one.
                                        interstitialAd = null;
                                        openMapDetail();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared once shown so the same ad is not shown twice.
                                        // When the user returns from the map, onResume sees null
                                        // and loads a new one.
                                        interstitialAd = null;
                                    }
                                });

                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // With no ad held, a later tap in showInterstitialThenOpen goes straight
                        // to the map.
                        interstitialAd = null;
                        loadingLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.VISIBLE);

                        loadBannerAd();
                    }
                });
    }

    /**
     * Hiding the banner here means it becomes visible again only when a later loadBannerAd
     * succeeds.
     */
    private void showInterstitialThenOpen() {
        bannerAd.setVisibility(View.GONE);

        // A null interstitialAd means none is loaded or it was already shown or failed to show, and
        // the tap goes directly to the map.
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
        } else {
            openMapDetail();
        }
    }

    /**
     * The receiving activity can read these values only under the same extra keys, so a key
     * renamed here must also be renamed where it is read.
     */
    private void openMapDetail() {
        Intent intent = new Intent(MainActivity.this, MapLoadingActivity.class);
        intent.putExtra("f64vqyhbmt", mapId);
        intent.putExtra("Mipwojqjztmi9p", title);
        intent.putExtra("y0xbcyx4yuf", subtitle);
        intent.putExtra("ta0gvqdafm4cqbc", description);
        intent.putExtra("Mia8yi4q", outputFileName);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Runs on first start and again on return from MapLoadingActivity.
        super.onResume();

        // If an interstitial is still held, the screen is left as it is. Otherwise the loading
        // view is shown again and a new interstitial is requested.
        if (interstitialAd == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);

            // The load starts in the completion callback, so the interstitial request is made only
            // after the SDK reports initialization.
            MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadInterstitialAd();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.Theme_MyTheme);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A stored true means the user declined, so personalizedAds becomes false. A stored false
        // or a missing key makes it true.
        if (prefs.getBoolean(PERSONALIZED_KEY, false)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        loadingLayout = findViewById(R.id.ddjbj63e4);
        menuLayout = findViewById(R.id.xcuwthv5sbsvblu);
        bannerAd = findViewById(R.id.bannerAdView);

        // Each map has a card and a button that set identical fields, so tapping either one takes
        // the same path. For example, both map 1 targets set mapId to "1" and the four strings for
        // map 1.
        ConstraintLayout map1Card = findViewById(R.id.dkywnkmkfqwuxt);
        map1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "1";
                title = getString(R.string.kmf60v7);
                subtitle = getString(R.string.xccuqhdja2vafwnm);
                description = getString(R.string.xt2kqbaopxp);
                outputFileName = getString(R.string.xotkx21nrx07x0hg);
                showInterstitialThenOpen();
            }
        });

        // Mirrors the map 1 card. Any change to one listener's values must be made in the other,
        // or the two targets would open different data.
        Button map1Button = findViewById(R.id.rxjg5mdyn);
        map1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "1";
                title = getString(R.string.kmf60v7);
                subtitle = getString(R.string.xccuqhdja2vafwnm);
                description = getString(R.string.xt2kqbaopxp);
                outputFileName = getString(R.string.xotkx21nrx07x0hg);
                showInterstitialThenOpen();
            }
        });

        // Map 2 follows the same pattern with mapId "2". Only the ID and the four string resources
        // differ between maps.
        ConstraintLayout map2Card = findViewById(R.id.Piq6ffp9ogvrc);
        map2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "2";
                title = getString(R.string.N9rddzehysjce70);
                subtitle = getString(R.string.M0ss3tebogebr3p);
                description = getString(R.string.kxtfjnof5jaqnkuw5);
                outputFileName = getString(R.string.rup465ltgju3u);
                showInterstitialThenOpen();
            }
        });

        Button map2Button = findViewById(R.id.Yqwdgifggwsm);
        map2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "2";
                title = getString(R.string.N9rddzehysjce70);
                subtitle = getString(R.string.M0ss3tebogebr3p);
                description = getString(R.string.kxtfjnof5jaqnkuw5);
                outputFileName = getString(R.string.rup465ltgju3u);
                showInterstitialThenOpen();
            }
        });

        // mapId is passed as a string, here "3", and is not parsed here.
        ConstraintLayout map3Card = findViewById(R.id.Elhjvfkiqky);
        map3Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "3";
                title = getString(R.string.Cy8bayg7wbhgtxm);
                subtitle = getString(R.string.y2okim2lacdnhiu);
                description = getString(R.string.Hctodjlt7j);
                outputFileName = getString(R.string.Mqlneiphojnt0cab);
                showInterstitialThenOpen();
            }
        });

        Button map3Button = findViewById(R.id.Rurledh6i);
        map3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "3";
                title = getString(R.string.Cy8bayg7wbhgtxm);
                subtitle = getString(R.string.y2okim2lacdnhiu);
                description = getString(R.string.Hctodjlt7j);
                outputFileName = getString(R.string.Mqlneiphojnt0cab);
                showInterstitialThenOpen();
            }
        });

        ConstraintLayout map4Card = findViewById(R.id.Vv0te4jj1kgzpna);
        map4Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "4";
                title = getString(R.string.Bwhhydht);
                subtitle = getString(R.string.V8jubzqfhbbw6qd);
                description = getString(R.string.j8blkyv);
                outputFileName = getString(R.string.mblh33ukmopc);
                showInterstitialThenOpen();
            }
        });

        Button map4Button = findViewById(R.id.Lzmie2jvh);
        map4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "4";
                title = getString(R.string.Bwhhydht);
                subtitle = getString(R.string.V8jubzqfhbbw6qd);
                description = getString(R.string.j8blkyv);
                outputFileName = getString(R.string.mblh33ukmopc);
                showInterstitialThenOpen();
            }
        });

        // Map 5's card and its button below set the same five fields before calling
        // showInterstitialThenOpen.
        ConstraintLayout map5Card = findViewById(R.id.dk2fmyisvdeypz);
        map5Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "5";
                title = getString(R.string.nvndowe6yc70htuh);
                subtitle = getString(R.string.evw8tfcvlpn5h);
                description = getString(R.string.eziob3fqpzf07oha4);
                outputFileName = getString(R.string.Nwps9cc75v);
                showInterstitialThenOpen();
            }
        });

        Button map5Button = findViewById(R.id.gvv5a4w3doqwgkt);
        map5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "5";
                title = getString(R.string.nvndowe6yc70htuh);
                subtitle = getString(R.string.evw8tfcvlpn5h);
                description = getString(R.string.eziob3fqpzf07oha4);
                outputFileName = getString(R.string.Nwps9cc75v);
                showInterstitialThenOpen();
            }
        });

        ConstraintLayout map6Card = findViewById(R.id.A11uj3o4);
        map6Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "6";
                title = getString(R.string.yqrdgwh4oy9foyad);
                subtitle = getString(R.string.rtstmryxap8ln6hp);
                description = getString(R.string.luicevdj5uw8bltig);
                outputFileName = getString(R.string.Ktma2qetzcwt6w);
                showInterstitialThenOpen();
            }
        });

        Button map6Button = findViewById(R.id.pqjsoe3);
        map6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "6";
                title = getString(R.string.yqrdgwh4oy9foyad);
                subtitle = getString(R.string.rtstmryxap8ln6hp);
                description = getString(R.string.luicevdj5uw8bltig);
                outputFileName = getString(R.string.Ktma2qetzcwt6w);
                showInterstitialThenOpen();
            }
        });

        // Map 7 is the last of the seven card and button pairs, fourteen listeners in all, wired
        // here.
        ConstraintLayout map7Card = findViewById(R.id.J9qgocbdjn7);
        map7Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "7";
                title = getString(R.string.Ezkdj47a6hplc);
                subtitle = getString(R.string.zkcjlwljohddn);
                description = getString(R.string.Yyaxsgzapnhsah1a);
                outputFileName = getString(R.string.i5jcwoh0rzbaaoe);
                showInterstitialThenOpen();
            }
        });

        Button map7Button = findViewById(R.id.Jjkxeic5fwcm);
        map7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapId = "7";
                title = getString(R.string.Ezkdj47a6hplc);
                subtitle = getString(R.string.zkcjlwljohddn);
                description = getString(R.string.Yyaxsgzapnhsah1a);
                outputFileName = getString(R.string.i5jcwoh0rzbaaoe);
                // As in every handler, the fields are assigned before this call, because the map
                // may open only after the interstitial is dismissed.
                showInterstitialThenOpen();
            }
        });
    }
}
