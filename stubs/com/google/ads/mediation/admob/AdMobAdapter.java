/* Stand-in for the Google Mobile Ads SDK, which no registry here serves; no ad server is reached. */
package com.google.ads.mediation.admob;

/** Only its class is used, as the key of the AdMob network extras. */
public class AdMobAdapter {
}
