/* Stand-in for the Google consent SDK, which no registry here serves; no consent server is reached. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
