/*
 * Returns the version text held in the app_version string resource.
 */
package com.valsara.lampsos.application;

import android.content.Context;

import com.valsara.lampsos.R;

public final class AppVersionKt {

    public static final String getVersion(final Context context) {
        return context.getString(R.string.app_version);
    }
}
