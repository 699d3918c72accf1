package com.google.ads.consent;

/**
 * Stand-in for Google's consent library (not served by any registry): the consent a user gave.
 */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
