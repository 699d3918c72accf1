/*
 * Swaps the layout's placeholder banner for one built in code, using a unit id decoded from four
 * string resources, then hands off to CustomAdView's shared loading path. The decoded id is kept
 * in a static field, so later instances in the process skip decoding. The decoder's callback
 * stores the id and calls refreshAd, which replaces the child and starts loading. The replacement
 * has to come before the refresher attaches, because the refresher reads the unit id from
 * whichever child holds R.id.adView.
 */
package com.norrifen.ads.add;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import lib.core.ads.R;
import lib.core.codec.admob.DecodeListener;
import lib.core.codec.admob.ValueDecoder;

public final class AdCustomView extends CustomAdView {

    /**
     * Shared by every instance and null until set; a null value is what makes loadAd decode.
     */
    private static String adUnitId;

    public AdCustomView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set on the first replacement, so repeat calls on this instance only reload.
     */
    private boolean adViewReplaced;

    public AdCustomView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static final void refreshAd(final AdCustomView adCustomView) {
        adCustomView.replaceAdView();
    }

    public static final void setAdUnitId(final String unitId) {
        adUnitId = unitId;
    }

    private void replaceAdView() {
        final int id = R.id.adView;
        final AdView oldAdView = findViewById(id);
        if (oldAdView == null) {
            throw new IllegalStateException("com.google.android.gms.ads.AdView with id adView not found");
        }
        if (!adViewReplaced) {
            adViewReplaced = true;

            final AdView adView = new AdView(getContext());
            adView.setId(id);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            // Copying the old layout params keeps the new banner in the placeholder's slot and
            // size rules.
            adView.setLayoutParams(oldAdView.getLayoutParams());

            removeView(oldAdView);
            addView(adView);
        }

        // Runs on every call. CustomAdView.loadAd hides the view when ad-free and otherwise
        // attaches the refresher, which ignores a second attach.
        super.loadAd();
    }

    /**
     * Request an ad for the adView which has
     * id=R.id.adView.
     */
    @Override
    public void loadAd() {
        if (!isAdFree()) {
            if (adUnitId == null) {
                String mAdmob = getContext().getString(R.string.MAdmob);
                String kAdmob = getContext().getString(R.string.KAdmob);
                String rAdmob = getContext().getString(R.string.RAdmob);
                String sAdmob = getContext().getString(R.string.SAdmob);
                if ("ToBeDefine".equals(mAdmob) || "ToBeDefine".equals(kAdmob) || "ToBeDefine".equals(rAdmob) || "ToBeDefine".equals(sAdmob)) {
                    throw new AssertionError("BUG: Admob encoded values not defined. May be you need CustomAdView?");
                }
                ValueDecoder.decode(kAdmob, rAdmob, sAdmob, mAdmob, new DecodeListener() {
                    @Override
                    public void onDecoded(final String unitId, final long time) {
                        setAdUnitId(unitId);
                        refreshAd(AdCustomView.this);
                    }

                    @Override
                    public void onFailed() {
                        // On failure the literal "Error" becomes the unit id, and the view is
                        // still replaced and loaded.
                        setAdUnitId("Error");
                        refreshAd(AdCustomView.this);
                    }
                });
            } else {
                replaceAdView();
            }
        } else {
            super.loadAd();
        }
    }
}
