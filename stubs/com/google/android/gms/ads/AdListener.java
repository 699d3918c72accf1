package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: what an AdView tells of its loads.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(final int errorCode) {
    }

    public void onAdLoaded() {
    }
}
