/*
 * Runs one map's loading screen: it shows the map's image and texts from the launching intent,
 * plays a two-phase fake progress animation while copying the map asset to internal storage, and
 * then hands off to the next screen through an interstitial ad. A stored flag chooses personalized
 * or non-personalized ad requests, and the options menu can reopen the consent form. Ads load in a
 * chain: onResume requests the interstitial, and only when that load succeeds or fails is the
 * banner requested. Both continuing and finishing go through the interstitial; the openNextScreen
 * flag tells the dismissal callback whether to start the next activity or close this one.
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class MapLoadingActivity extends AppCompatActivity {

    /**
     * Shared by the background animation thread and the UI-thread callbacks it posts; counts 0 to
     * 100 within each phase.
     */
    private int progress = 0;
    /**
     * Created on the thread that builds the activity, so the Runnables posted to it run on the
     * main thread where views can be touched.
     */
    private Handler handler = new Handler();
    private Button startButton;
    private Button continueButton;
    private TextView statusView;
    private TextView percentView;
    private ProgressBar progressBar;
    String mapId;
    String mapName;
    String mapDescription;
    String mapNote;
    String outputFileName;
    private TextView titleView;
    private TextView descriptionView;
    private TextView noteView;
    private InterstitialAd interstitialAd;
    /**
     * Set to true by the Continue button and cleared by finish(); openNextOrFinish reads it after
     * the interstitial closes to decide where to go.
     */
    private boolean openNextScreen;
    private AdView bannerAd;
    private ConsentForm consentForm;
    /**
     * Also updated when the consent form closes. Ads already loaded keep their request type; the
     * new value only affects later requests.
     */
    private boolean personalizedAds;
    public static final String PREFS_NAME = "xkwdktolpuqy";
    private static final String ADS_CONSENT_KEY = "K39jhav";

    /**
     * Builds the consent form with both the personalized and non-personalized options; the form is
     * shown only from onConsentFormLoaded, after load() completes asynchronously.
     */
    private void loadConsentForm(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(MapLoadingActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Every status other than PERSONALIZED, including non-personalized and
                        // unknown, is saved as no consent, so later requests carry the
                        // non-personalized extra.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveAdsConsent(true);
                        } else {
                            saveAdsConsent(false);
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

    // La préférence stockée est l'inverse du consentement aux pubs personnalisées
    private void saveAdsConsent(boolean consent){
        // commit() writes synchronously, so the value is on disk before the next ad request or the
        // next onCreate reads it.
        SharedPreferences sp = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        sp.edit().putBoolean(ADS_CONSENT_KEY,!consent).commit();
        personalizedAds = consent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map_loading, menu);

        return true;
    }

    /**
     * Called only from the interstitial load callbacks, so the banner is requested after the
     * interstitial has finished loading, whether it succeeded or failed.
     */
    private void loadBannerAd(){
        AdRequest request;
        // When personalizedAds is true the request carries no extras. Otherwise the AdMob "npa"
        // extra is set to "1". This must stay consistent with how onCreate reads the stored
        // preference.
        if(personalizedAds){
            request = new AdRequest.Builder().build();
        }
        else{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAd.loadAd(request);
        // The banner stays hidden until a load succeeds; a failure leaves its visibility
        // unchanged.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }
        });
    }

    /**
     * Builds its request the same way as loadBannerAd. The loaded ad is kept in interstitialAd;
     * null means there is no ad ready to show.
     */
    private void loadInterstitialAd(){
        AdRequest request;
        if(personalizedAds){
            request = new AdRequest.Builder().build();
        }
        else{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        InterstitialAd.load(this,getString(R.string.interstitial_ad_unit_id), request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        // When the ad closes or fails to show, control returns through
                        // openNextOrFinish, so the flow continues as if no ad had been shown.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                openNextOrFinish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                interstitialAd = null;
                                openNextOrFinish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is shown, so a second finish() call
                                // after dismissal goes straight to super.finish() instead of
                                // showing it again, and onResume loads a new ad on return.
                                interstitialAd = null;
                            }
                        });
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }

    /**
     * Hides the banner first, then either shows the ad, whose callbacks continue the flow, or
     * continues at once when none is loaded.
     */
    private void showInterstitialAd(){
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(MapLoadingActivity.this);
        } else {
            openNextOrFinish();
        }
    }

    /**
     * Forwards the five values received in onCreate under the same extra keys, so the next
     * activity reads them the way this one does.
     */
    private void openNextOrFinish(){
        if (openNextScreen) {
            Intent intent = new Intent(MapLoadingActivity.this, AdLoadingActivity.class);
            intent.putExtra("f64vqyhbmt", mapId);
            intent.putExtra("Mipwojqjztmi9p", mapName);
            intent.putExtra("y0xbcyx4yuf", mapDescription);
            intent.putExtra("ta0gvqdafm4cqbc", mapNote);
            intent.putExtra("Mia8yi4q", outputFileName);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Every finish path, including back navigation if it calls finish(), first shows a loaded
     * interstitial. Trace: ad loaded, so finish() shows it and onAdShowed nulls it; on dismissal
     * openNextOrFinish sees openNextScreen false and calls finish() again, which now reaches
     * super.finish().
     */
    @Override
    public void finish(){
        openNextScreen = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(MapLoadingActivity.this);
        } else {
            super.finish();
        }
    }

    /**
     * Loads an interstitial on the first resume and again whenever the previous one was shown or
     * failed, which both set the field to null.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(interstitialAd == null){
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_loading);
        //On va checker les préférences pour savoir si on doit afficher des pubs personnalisées ou non
        SharedPreferences sp = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        // The stored flag is true only when the user closed the consent form without choosing
        // personalized ads; a missing key reads as false, so a fresh install starts with
        // personalizedAds set to true.
        if(sp.getBoolean(ADS_CONSENT_KEY,false)){
            personalizedAds = false;
        }
        else{
            personalizedAds = true;
        }
        bannerAd = findViewById(R.id.bannerAdView);//Banner pour sous l'interstitiel
        mapId = getIntent().getStringExtra("f64vqyhbmt");
        mapName = getIntent().getStringExtra("Mipwojqjztmi9p");
        mapDescription = getIntent().getStringExtra("y0xbcyx4yuf");
        mapNote = getIntent().getStringExtra("ta0gvqdafm4cqbc");
        outputFileName = getIntent().getStringExtra("Mia8yi4q");
        ImageView mapImageWindow = findViewById(R.id.mapImageView);
        // The drawable name is the fixed prefix, then the map id, then "a"; for mapId "7" it is
        // that prefix followed by "7a", looked up in the app's drawables by name.
        String res = "ablmvtrpjrao" + mapId + "a";
        mapImageWindow.setImageResource(getResources().getIdentifier(res,"drawable",getPackageName()));
        titleView = findViewById(R.id.mapNameText);
        descriptionView = findViewById(R.id.mapDescriptionText);
        noteView = findViewById(R.id.mapNoteText);
        titleView.setText(mapName);
        descriptionView.setText(mapDescription);
        noteView.setText(mapNote);
        startButton = findViewById(R.id.startButton);
        continueButton = findViewById(R.id.continueButton);
        statusView = findViewById(R.id.statusText);
        progressBar = findViewById(R.id.progressBar);
        percentView = findViewById(R.id.percentText);
        continueButton.setVisibility(View.INVISIBLE);
        // Runs on a worker thread started by the Start button. It sleeps between steps and posts
        // each view update back through the handler.
        final Runnable r = new Runnable() {
            public void run() {
                SystemClock.sleep(1726);
                while (progress < 100) {
                    // nextInt(425) gives 0 to 424, so each step sleeps 5 to 429 ms. At about 217
                    // ms on average, the 100 steps take around 22 seconds after the 1726 ms
                    // initial pause.
                    int randomSleep = new Random().nextInt(425) + 5;
                    progress++;
                    SystemClock.sleep(randomSleep);
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            percentView.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                handler.post(new Runnable() {
                    public void run() {
                        percentView.setText("100%");
                        statusView.setText(getString(R.string.status_first_step_done));
                    }
                });
                SystemClock.sleep(1826);
                // Reset before the second phase so its loop runs another 100 steps; that phase
                // sleeps 5 to 369 ms per step.
                progress = 0;
                handler.post(new Runnable() {
                    public void run() {
                        statusView.setText(getString(R.string.status_second_step));
                    }
                });
                while (progress < 100) {
                    int randomSleep = new Random().nextInt(365) + 5;
                    progress++;
                    SystemClock.sleep(randomSleep);
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            percentView.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                handler.post(new Runnable() {
                    public void run() {
                        percentView.setText("100%");
                        // Reset again on the UI thread when the Continue button appears, so a new
                        // Start begins both phases from zero.
                        progress = 0;
                        continueButton.setVisibility(View.VISIBLE);
                        statusView.setText(getString(R.string.status_ready));
                    }
                });
            }
        };

        //Animation de chargement avec le ProgressBar + bouton Continuer une fois le chargement terminé
        startButton.setOnClickListener(new View.OnClickListener() {
            // Disabling the button keeps a second worker thread from starting while one is already
            // changing the shared progress counter.
            public void onClick(View v) {
                //Bouton pas clickable pendant le chargement
                startButton.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                percentView.setVisibility(ProgressBar.VISIBLE);
               statusView.setText(getString(R.string.status_loading));
                statusView.setVisibility(ProgressBar.VISIBLE);
                // Start lengthy operation in a background thread
                continueButton.setVisibility(View.INVISIBLE);
                // The thread runs alongside the file copy below, which happens on the UI thread
                // inside this click handler.
                new Thread(r).start();
                //Copie de la carte depuis les assets vers le stockage interne
                InputStream in;
                FileOutputStream out;
                String fileName;
                try {
                    // The asset name is mapId plus a suffix from resources. The copy overwrites
                    // outputFileName in private storage on each press.
                    fileName = mapId + getString(R.string.map_asset_suffix);
                    in = getAssets().open(fileName);
                    out = openFileOutput(outputFileName, Context.MODE_PRIVATE);
                    byte[] buffer = new byte[1024];
                    int length;
                    try {
                        // Copies at most 1024 bytes per read and stops when read returns 0 or -1.
                        // The finally block closes both streams after a normal end or a write
                        // error.
                        while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    } finally {
                        in.close();
                        out.close();
                    }
                } catch (IOException e) {
                    // An IOException is only logged, and the animation keeps running, so Continue
                    // still appears whether or not the copy worked.
                    e.printStackTrace();
                }
            }
        });

        // Puts the screen back to its pre-start state, then sets openNextScreen before showing the
        // ad so the dismissal callback opens the next activity.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                percentView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progress = 0;
                percentView.setText("");
                //Interstitiel pub
                openNextScreen = true;
                showInterstitialAd();
            }
        });
    }
    /**
     * Returns true for every item, including ones not handled here. Errors from the consent form
     * or from opening the policy link are caught and ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle action bar item clicks here. The action bar will
        //automatically handle clicks on the Home/Up button, so long
        //as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_ads_settings) {//Pour paramètres des pubs
            try {
                loadConsentForm();
            }
            catch(Exception e){
            }
        }
        if (id == R.id.action_privacy_policy) {//Pour politique de confidentialité
            // Opens the same policy URL that the consent form uses, through an ACTION_VIEW intent
            // handled by any app that can view it.
            Uri privacyPolicyUri = Uri.parse(getString(R.string.privacy_policy_url));
            Intent intent = new Intent(Intent.ACTION_VIEW,privacyPolicyUri);
            try {
                startActivity(intent);
            }
            catch(Exception e){
            }
        }
        return true;
    }
}
