package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for Google's consent library (not served by any registry). With no consent server to
 * ask, the request's location is unknown, so consent always applies.
 */
public final class ConsentInformation {

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(final Context context) {
        // A new object on every call, while the library returns one shared instance.
        return new ConsentInformation();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
