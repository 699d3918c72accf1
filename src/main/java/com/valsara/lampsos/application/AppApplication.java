/*
 * Application class that stores the first-run time once at startup and shows the rating prompt on
 * request, passing the caller's callback through.
 */
package com.valsara.lampsos.application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lib.base.common.startup.Startup;
import app.ads.AdApplication;
import lib.core.ads.app.RatingPrompt;

public final class AppApplication extends AdApplication {

    public final void askRating(Function1<? super Boolean, Unit> callback) {
        RatingPrompt.of(this).show(callback);
    }

    @Override public void onCreate() {
        super.onCreate();
        RatingHelper.instance.recordFirstRun(getApplicationContext());
        Startup.init();
    }
}
