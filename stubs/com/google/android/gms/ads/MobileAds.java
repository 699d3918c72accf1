package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds, which no registry serves: there is no ad network to
 * start, so initialize does nothing.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(final Context context, final String applicationId) {
    }
}
