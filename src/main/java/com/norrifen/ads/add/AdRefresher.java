/*
 * Drives the load and refresh cycle of one AdView found under R.id.adView, posting its refresh
 * task on itself as a Handler. attach must come first: it wires the ad listener and posts the
 * first load, and until then pause, resume and disableAds only set flags. Listener results feed
 * back into the task as an immediate retry, a delayed no-fill retry, disabling, or a pause when
 * the host is already paused.
 */
package com.norrifen.ads.add;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import kotlin.text.StringsKt;

import lib.core.ads.R;
import app.ads.AdApplication;
import app.util.DebugCheck;

public final class AdRefresher extends Handler {

    public static final AdRequestFactory requestFactory = new AdRequestFactory();
    /**
     * Static, so one instance's load or failure decides for all instances whether pause and resume
     * are forwarded to their AdView.
     */
    private static boolean adReady;
    private final Context context;
    private final Runnable refreshTask;
    private boolean customUnit;
    private boolean adAttached;
    /**
     * Starts true, so an ad that finishes loading before the first resume is paused at once by
     * onAdLoaded.
     */
    private boolean paused;
    private AdView adView;
    private boolean noAds;
    private boolean destroyed;

    public AdRefresher(final Context context) {
        super();
        this.context = context;
        this.paused = true;
        this.refreshTask = new Runnable() {
            @Override
            public final void run() {
                if (adAttached && !noAds && !customUnit) {
                    adView.loadAd(requestFactory.buildRequest(AdRefresher.this.context));
                }
            }
        };
    }

    private void runRefresh() {
        // Dropping any pending run first keeps a delayed retry, such as the no-fill one, from
        // firing again after this immediate load.
        removeCallbacks(refreshTask);
        refreshTask.run();
    }

    /**
     * Stops the refresh timer for good.
     */
    public final void destroy() {
        // This is one-way, because destroyed is never cleared in this class. Afterwards attach does
        // nothing, and pause, resume and disableAds skip their refresh work.
        if (destroyed) return;
        destroyed = true;
        if (adAttached) {
            adView.destroy();
        }
        removeCallbacks(refreshTask);
    }

    public final void restoreState(final Bundle bundle) {
        // A saved true restores the disabled state; a missing key leaves ads on.
        if (bundle.getBoolean("NoAds", false)) {
            disableAds();
        }
    }

    public final void saveState(final Bundle bundle) {
        bundle.putBoolean("NoAds", noAds);
    }

    public final void pause() {
        paused = true;
        if (adAttached && !destroyed) {
            if (adReady) {
                adView.pause();
            }
            removeCallbacks(refreshTask);
        }
    }

    public final void resume() {
        // With paused false, a later onAdLoaded callback does not call pause.
        paused = false;
        if (adAttached && !destroyed && !noAds) {
            if (adReady) {
                adView.resume();
            }
            runRefresh();
        }
    }

    public final void disableAds() {
        noAds = true;
        if (adAttached && !destroyed) {
            removeCallbacks(refreshTask);
        }
    }

    public final void attach(final ViewGroup layout) {
        if (adAttached || destroyed) return;
        adView = layout.findViewById(R.id.adView);
        if (adView == null) {
            throw new IllegalStateException("com.google.android.gms.ads.AdView with id adView not found");
        } else if ("ToBeDefine".equals(adView.getAdUnitId())) {
            throw new AssertionError("BUG: Admob ID not set. May be you need AdCustomView?");
        } else {
            // Example: an id "A/123" is compared as "A", while an id with no '/' is compared
            // whole.
            String adUnitId = adView.getAdUnitId();
            // Ad units that do not match the application's id are not refreshed by this handler.
            if (!StringsKt.substringBefore(adUnitId, '/', adUnitId).equals(AdApplication.Companion.getAdAccountId())) {
                customUnit = true;
            }
            adAttached = true;
            // When ads were disabled before attach, no listener is set and nothing is posted,
            // though the view still counts as attached.
            if (!noAds) {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        // Any other code takes no action.
                        switch (errorCode) {
                            case 0:
                            case 2:
                                // Clearing the shared flag stops pause and resume from reaching a
                                // view that holds no ad; the reload follows at once.
                                adReady = false;
                                runRefresh();
                                break;
                            case 1:
                                Log.i("AdMob", "Ad Request Invalid request");
                                disableAds();
                                break;
                            case 3:
                                // No fill: try again after a pause.
                                Log.i("AdMob", "Ad Request Error no fill");
                                removeCallbacks(refreshTask);
                                // 10,000 ms is ten seconds; removing first keeps only one retry
                                // queued.
                                postDelayed(refreshTask, 10_000);
                                break;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        adReady = true;
                        // A load can finish after the host paused, when adReady was still false
                        // and pause skipped the AdView, so it is paused now.
                        if (paused) {
                            pause();
                        }
                    }
                });
                // A delay of 0 still queues the first load on the handler instead of running it
                // inside attach.
                postDelayed(refreshTask, 0);
            }
        }
    }

    public static final class AdRequestFactory {
        private AdRequestFactory() {
        }

        public final AdRequest buildRequest(final Context context) {
            final AdRequest.Builder builder = new AdRequest.Builder();
            final boolean debug = DebugCheck.isDebuggable(context);
            // Applied only when DebugCheck.isDebuggable is true.
            if (debug) {
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                builder.addTestDevice("B8B264760BA9FDD8A7D0291CF85989ED");
                builder.addTestDevice("CDBB1EFC779ACFC09605F4E09D07EC6D");
            }
            final ConsentPrefs prefs = ConsentPrefs.instance;
            // Only a stored NON_PERSONALIZED consent adds the extras; UNKNOWN and PERSONALIZED
            // give a plain request.
            if (prefs.getNonPersonalizedValue().equals(prefs.getConsent(context))) {
                final Bundle extras = new Bundle();
                // An npa value of "1" is the AdMob network extra that asks for non-personalized
                // ads.
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                if (debug) {
                    Log.d("ExampleStudio", "AdRequest is NON_PERSONALIZED");
                }
            }
            return builder.build();
        }
    }
}
