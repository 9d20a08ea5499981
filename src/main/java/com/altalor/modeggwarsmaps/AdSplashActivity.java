/*
 * Shows a map detail screen filled from intent extras, with banner and interstitial ads whose
 * personalization follows a consent choice kept in shared preferences. onCreate reads that stored
 * choice, may show a one-time rating prompt, fills the views and wires the two buttons; onResume
 * preloads an interstitial, and that load then triggers the banner load. The "open main" button
 * and the overridden finish() both route through the interstitial: if one is loaded it is shown
 * first, and its dismissal calls proceedAfterAd, which uses openMainOnFinish to pick between
 * opening MainActivity and finishing. The options menu can reopen the consent form, which updates
 * personalizedAds for later requests.
 */
package com.altalor.modeggwarsmaps;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

public class AdSplashActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate; any of them is null when its extra is missing.
     */
    String imageSuffix;
    String titleText;
    String footerText;
    String subtitleText;
    String outputFileName;

    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;

    private Button playButton;
    private Button openMainButton;

    /**
     * Preferences file that records that the rating prompt was already attempted, so it is not
     * offered again.
     */
    public static final String ratingPrefsName = "Xlgqc1dlylj99pw";
    private static final String ratingShownKey = "Vzwnlzgptvcq77g";

    /**
     * Same file name and key as ConsentCheckActivity, so the choice saved there is the one read in
     * onCreate here; the stored value is true for non-personalized ads.
     */
    public static final String consentPrefsName = "xkwdktolpuqy";
    private static final String consentKey = "K39jhav";
    private ConsentForm consentForm;

    private AdView bannerAdView;
    private InterstitialAd interstitialAd;

    // True = personalized ads, False = non-personalized
    private boolean personalizedAds;
    /**
     * Decides what proceedAfterAd does: true opens MainActivity, false finishes. The open-main
     * button sets it and finish() clears it.
     */
    private boolean openMainOnFinish;

    /**
     * Builds the consent form with both ad options; privacyUrl stays null if the resource string
     * is not a valid URL.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.Oql3kfiol));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }
                    @Override
                    public void onConsentFormError(String error) {
                        // A form error falls back to non-personalized ads.
                        saveConsent(false);
                    }
                    @Override
                    public void onConsentFormOpened() {}
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any closing status other than PERSONALIZED, including NON_PERSONALIZED
                        // and UNKNOWN, is saved as non-personalized.
                        if(consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            saveConsent(true);
                        }else{
                            saveConsent(false);
                        }
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        // The form is shown only after load completes, in onConsentFormLoaded. The new choice is
        // stored and applied to personalizedAds for the next requests.
        consentForm.load();
    }

    /**
     * Updates the in-memory flag and stores its inverse, so personalizedAds true is stored as
     * false; commit writes synchronously.
     */
    private void saveConsent(boolean personalizedAds){
        this.personalizedAds = personalizedAds;
        getSharedPreferences(consentPrefsName, MODE_PRIVATE).edit().putBoolean(consentKey, !personalizedAds).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.udholi3m6tn7mxt, menu);
        return true;
    }

    /**
     * Non-personalized requests carry the AdMob "npa"="1" network extra; personalized ones are
     * plain requests.
     */
    private void loadBannerAd(){
        AdRequest request;
        if(personalizedAds){ // With personalized ads
            request = new AdRequest.Builder().build();
        }else{ // With non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAdView.loadAd(request);
        // The banner is made visible only on a successful load; a failed load leaves its
        // visibility unchanged.
        bannerAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                bannerAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError){
            }
        });
    }

    /**
     * Requests an interstitial for the ad unit in the string resource; the banner is loaded from
     * both the success and the failure callback, so it always follows the interstitial attempt.
     */
    private void loadInterstitialAd(){
        AdRequest request;
        if(personalizedAds){ // With personalized ads
            request = new AdRequest.Builder().build();
        }else{ // With non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        InterstitialAd.load(this,
                getString(R.string.kihi9rpgwmgdgw),
                request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        // These callbacks continue navigation once the ad closes or cannot be
                        // shown, so the user is not left on this screen.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback(){
                                    @Override
                                    public void onAdDismissedFullScreenContent(){
                                        proceedAfterAd();
                                    }
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError){
                                        interstitialAd = null;
                                        proceedAfterAd();
                                    }
                                    @Override
                                    public void onAdShowedFullScreenContent(){
                                        // Clearing on show makes the next finish() call go to
                                        // super.finish() and lets onResume load a fresh ad.
                                        interstitialAd = null;
                                    }
                                }
                        );
                        loadBannerAd();
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                }
        );
    }

    /**
     * Hides the banner, then shows the interstitial if one is ready; otherwise it proceeds at
     * once.
     */
    private void showInterstitialAd(){
        bannerAdView.setVisibility(View.GONE);
        if(interstitialAd != null){
            interstitialAd.show(this);
        }else{
            proceedAfterAd();
        }
    }

    /**
     * Runs after an ad is dismissed or when none is available; with openMainOnFinish false it
     * calls the overridden finish() below.
     */
    private void proceedAfterAd(){
        if(openMainOnFinish){
            startActivity(new Intent(this, MainActivity.class));
        }else{
            finish();
        }
    }

    /**
     * Example with a loaded ad: finish() clears the flag and shows the ad,
     * onAdShowedFullScreenContent sets interstitialAd to null, dismissal calls proceedAfterAd,
     * which calls finish() again, and this time it reaches super.finish().
     */
    @Override
    public void finish(){
        openMainOnFinish = false;
        bannerAdView.setVisibility(View.GONE);
        if(interstitialAd != null){
            interstitialAd.show(this);
        }else{
            super.finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // This avoids replacing an ad that is already loaded. A null value means none is loaded or
        // the last one was shown or failed to show.
        if(interstitialAd == null){
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tufnowd0u);

        // Check if user preferred non-personalized ads
        if(getSharedPreferences(consentPrefsName, MODE_PRIVATE).getBoolean(consentKey, false)){
            personalizedAds = false;
        }else{
            personalizedAds = true;
        }

        bannerAdView = findViewById(R.id.bannerAdView);

        // The prompt is offered only when the current time in seconds exceeds the value parsed as
        // a long from the string resource, and only if it has not been recorded as shown.
        if(System.currentTimeMillis() / 1000 > Long.parseLong(getString(R.string.Uesvj5ufbv)) && !getSharedPreferences(ratingPrefsName, MODE_PRIVATE).getBoolean(ratingShownKey, false)){
            try{
                AlertDialog.Builder alert = new AlertDialog.Builder(AdSplashActivity.this);
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.n7x7pijbnhrq, null);
                RatingBar ratingBar = layout.findViewById(R.id.opgzxra0dm1g9cs);
                alert.setTitle(getString(R.string.Osztwikk));
                alert.setMessage(getString(R.string.xrw8hk36dwzki));
                alert.setPositiveButton(getString(R.string.fept9r7l),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i){
                                // A rating of 4 or more opens the store page, for example 4.5
                                // opens it and 3.5 shows the toast instead.
                                if(ratingBar.getRating() >= 4){
                                    try {
                                        // Tries the market: scheme first and falls back to the web
                                        // store page when no app handles it.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                    }
                                }else{
                                    Toast.makeText(AdSplashActivity.this, getString(R.string.aokupwq9ts), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                alert.setCancelable(false);
                alert.setView(layout);
                alert.show();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Recorded after the try, so the prompt is marked shown even if building or showing
            // the dialog threw.
            getSharedPreferences(ratingPrefsName, MODE_PRIVATE).edit().putBoolean(ratingShownKey, true).commit();
        }


        imageSuffix = getIntent().getStringExtra("f64vqyhbmt");
        titleText = getIntent().getStringExtra("Mipwojqjztmi9p");
        subtitleText = getIntent().getStringExtra("y0xbcyx4yuf");
        footerText = getIntent().getStringExtra("ta0gvqdafm4cqbc");
        outputFileName = getIntent().getStringExtra("Mia8yi4q");

        ImageView mapImage = findViewById(R.id.Ev6ufkg5sb9cqgh0);
        // The drawable is found by name at runtime, for example suffix "3" gives "ablmvtrpjrao3a";
        // getIdentifier returns 0 when no drawable has that name.
        String drawableName = "ablmvtrpjrao"+imageSuffix+"a";
        int resID = getResources().getIdentifier(drawableName , "drawable", getPackageName());
        mapImage.setImageResource(resID);

        titleView = findViewById(R.id.Cedax8ebplxhpppn1);
        subtitleView = findViewById(R.id.ur2tte4gfaipve4us);
        footerView = findViewById(R.id.C6j5o6pzk);
        titleView.setText(titleText);
        subtitleView.setText(subtitleText);
        footerView.setText(footerText);
        playButton = findViewById(R.id.D59mfkhtm);
        openMainButton = findViewById(R.id.i6dic0584vnjkpng);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launch activity; the dialog covers that case.
                Intent intent = packageManager.getLaunchIntentForPackage(getString(R.string.Jqdguyj5pg4l4d4k));
                if(intent != null) {
                    // NEW_TASK starts the other app in its own task instead of on top of this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdSplashActivity.this);
                    builder.setTitle(getString(R.string.Qd4g8cxp9p38))
                            .setMessage(getString(R.string.dngdfvnk4gtu))
                            .setPositiveButton(getString(R.string.V6w33fhnvz),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        openMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the ad is shown so that dismissal opens MainActivity
                // rather than finishing.
                openMainOnFinish = true;
                showInterstitialAd();
            }
        });

    }

    /**
     * Returns true for every item, handled or not; failures from the consent form or the link are
     * caught and ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Uri uri;
        switch(id){
            case R.id.Ekoqfg2:
                try {
                    showConsentForm();
                } catch (Exception e) {

                }
                break;
            case R.id.mgckfevxixioelkq:
                uri = Uri.parse(getString(R.string.Oql3kfiol));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {

                }
                break;
        }

        return true;
    }
}
