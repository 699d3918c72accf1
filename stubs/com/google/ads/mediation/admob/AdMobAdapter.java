package com.google.ads.mediation.admob;

/**
 * Stand-in for Google's AdMob mediation adapter: only its class names the network extras of a
 * request.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
