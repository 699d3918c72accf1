/*
 * Static helpers: isDebuggable tests the debuggable bit in the application flags, and openUrl
 * starts a view intent for the parsed link. FLAG_ACTIVITY_NEW_TASK lets openUrl start from a
 * context that is not an Activity.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

/**
 * Tells whether the application is a debug build, and opens pages in a viewer.
 */
public final class DebugCheck {

    private DebugCheck() {
    }

    public static boolean isDebuggable(final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void openUrl(final Context context, final String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
