package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' AdView, which no registry serves. It reads its unit id from the
 * layout (ads:adUnitId), keeps its size and listener, and answers loadAd by telling its listener
 * that the ad loaded; a loaded ad is a plain grey box.
 */
public final class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(final Context context) {
        this(context, null);
    }

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs);
        adUnitId = a.getString(R.styleable.AdsAttrs_adUnitId);
        a.recycle();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(final AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Needs no size or unit id, whereas the library's loadAd throws unless both are set.
     */
    public void loadAd(final AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * Empty, unlike the library's pause, resume and destroy.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
