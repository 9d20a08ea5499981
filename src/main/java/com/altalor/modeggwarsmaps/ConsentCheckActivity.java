/*
 * Runs at launch to decide ad personalization before MainActivity opens. It asks the consent SDK
 * for the user's status for the publisher id held in a string resource; inside the EEA or an
 * unknown location an UNKNOWN status opens the consent form, while a known status is saved
 * directly. Outside the EEA, personalized ads are saved, and a failed lookup saves
 * non-personalized ads. The choice goes to the same preferences file and key that AdSplashActivity
 * reads, with true meaning non-personalized.
 */
package com.altalor.modeggwarsmaps;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentCheckActivity extends AppCompatActivity {

    public static final String consentPrefsName = "xkwdktolpuqy";
    private static final String consentKey = "K39jhav";
    private ConsentForm consentForm;

    /**
     * The listener receives the status asynchronously; each path, apart from showing the form,
     * ends in saveConsentAndStart.
     */
    private void requestConsentInfo(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(
                new String[]{getString(R.string.ffskli2oltixm)},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                        ConsentInformation consentInformation = ConsentInformation.getInstance(getBaseContext());
                        // Only EEA or unknown locations are asked; everyone else goes straight to
                        // personalized ads.
                        if(consentInformation.isRequestLocationInEeaOrUnknown()){
                            switch(consentStatus){
                                case UNKNOWN:
                                    showConsentForm();
                                    break;
                                case NON_PERSONALIZED:
                                    saveConsentAndStart(false);
                                    break;
                                case PERSONALIZED:
                                    saveConsentAndStart(true);
                                    break;
                            }
                        }else{ // The user is not located in the European Economic Area
                            // Show personalized ads by default
                            saveConsentAndStart(true);
                        }
                    }
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // Show non-personalized ads by default
                        saveConsentAndStart(false);
                    }
                });
    }

    /**
     * Stores the inverse of the choice, starts MainActivity and finishes, so back navigation does
     * not return to this screen.
     */
    private void saveConsentAndStart(boolean personalizedAds){
        getSharedPreferences(consentPrefsName, MODE_PRIVATE).edit().putBoolean(consentKey, !personalizedAds).commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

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
                        // A form error saves non-personalized ads and moves on.
                        saveConsentAndStart(false);
                    }
                    @Override
                    public void onConsentFormOpened() {}
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED is saved as non-personalized.
                        if(consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            saveConsentAndStart(true);
                        }else{
                            saveConsentAndStart(false);
                        }
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pbgbxbt56s9jldi0);
        requestConsentInfo();
    }

}
