package com.norrifen.ads.add;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hosts the AdView with id R.id.adView and forwards lifecycle calls to an AdRefresher. It listens
 * to the ad-free flag while ads are loaded.
 */
public class CustomAdView extends FrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final AdRefresher handler;
    private boolean adLoaded;

    public CustomAdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new AdRefresher(context);
    }

    /**
     * Stops the internal ad refresh timer.
     */
    public final void destroy() {
        // Unregisters only when loadAd registered the listener and no ad-free change has already
        // removed it.
        if (adLoaded) {
            ConsentPrefs.instance.removeListener(getContext(), this);
        }
        handler.destroy();
    }

    /**
     * Requests an new ad and restarts the refresh timer.
     */
    public void loadAd() {
        if (isAdFree()) {
            hideAd();
        } else {
            // Registered so that a later switch to ad-free hides the ad without a reload.
            ConsentPrefs.instance.addListener(getContext(), this);
            adLoaded = true;
            handler.attach(this);
        }
    }

    /**
     * Pauses the ad view and cancels the pending refresh.
     */
    public final void pause() {
        handler.pause();
    }

    /**
     * Hides the ad view and disable refreshing.
     */
    public final void hideAd() {
        handler.disableAds();
        setVisibility(GONE);
    }

    /**
     * Resumes the ad view and requests a new ad.
     */
    public final void resume() {
        handler.resume();
    }

    /**
     * Checks if the user is free of ads.
     *
     * @return true if ads are turned off, false otherwise.
     */
    public final boolean isAdFree() {
        return ConsentPrefs.instance.isFreemium(getContext());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            handler.restoreState(bundle);
            // Unwraps the state stored by onSaveInstanceState. Any non-Bundle state goes to super
            // unchanged.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle outState = new Bundle();
        // Super state is nested under "superState" so the refresher's flag can share the Bundle.
        outState.putParcelable("superState", super.onSaveInstanceState());
        handler.saveState(outState);
        return outState;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences pref, final String key) {
        // This is the key isFreemium reads. Only a change to true hides the ad, and clearing
        // adLoaded stops pause from unregistering twice.
        if ("mary".equals(key) && pref.getBoolean(key, false)) {
            hideAd();
            pref.unregisterOnSharedPreferenceChangeListener(this);
            adLoaded = false;
        }
    }

}
