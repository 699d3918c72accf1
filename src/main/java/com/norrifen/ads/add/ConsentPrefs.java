/*
 * Keeps ad consent and the ad-free flag in one private SharedPreferences file behind a single
 * shared instance, which AdRefresher reads when building requests and CustomAdView reads and
 * listens to.
 */
package com.norrifen.ads.add;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

public final class ConsentPrefs {

    public static final ConsentPrefs instance = new ConsentPrefs();
    /**
     * Consent is stored as a ConsentStatus name, so callers compare plain strings against these
     * values.
     */
    private static final String unknownValue = ConsentStatus.UNKNOWN.name();
    private static final String nonPersonalizedValue = ConsentStatus.NON_PERSONALIZED.name();
    private static final String personalizedValue = ConsentStatus.PERSONALIZED.name();

    private ConsentPrefs() {
    }

    public final String getConsent(final Context context) {
        // With nothing stored, consent reads as UNKNOWN.
        return getPrefs(context).getString("valsara.GDPR.consent", unknownValue);
    }

    public final String getNonPersonalizedValue() {
        return nonPersonalizedValue;
    }

    public final String getPersonalizedValue() {
        return personalizedValue;
    }

    public final String getUnknownValue() {
        return unknownValue;
    }

    public final boolean isFreemium(final Context context) {
        // Key "mary" holds the ad-free flag; CustomAdView hides its ad when this key turns true.
        return getPrefs(context).getBoolean("mary", false);
    }

    /**
     * Registered listeners hear changes to either key in this file.
     */
    public final void addListener(final Context context, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public final void setConsent(final Context context, final String value) {
        // apply writes to disk in the background, while the in-memory value changes at once.
        getPrefs(context).edit().putString("valsara.GDPR.consent", value).apply();
    }

    public final void setFreemium(final Context context, final boolean value) {
        getPrefs(context).edit().putBoolean("mary", value).apply();
    }

    public final void removeListener(final Context context, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    private SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences("com.valsara.freemium", Context.MODE_PRIVATE);
    }
}
