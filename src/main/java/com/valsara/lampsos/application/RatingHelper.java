/*
 * Decides when to ask for a rating from counters kept in the "rating" preferences file.
 * recordFirstRun and incrementRunCount feed the checks, shouldShowRating reads them, and
 * recordAsk, suppressRating and markRated record the outcome. A rating is permanent, while a
 * refusal lapses after 180 days.
 */
package com.valsara.lampsos.application;

import android.content.Context;
import android.content.SharedPreferences;

public final class RatingHelper {

    public static final RatingHelper instance = new RatingHelper();

    /**
     * 24 × 60 × 60 × 1000 ms; day counts use integer division, so partial days round down.
     */
    private static final long DAY_IN_MS = 86400000L;

    private RatingHelper() {
    }

    private final long getFirstRun(final Context context) {
        // A missing first run reads as now, giving zero days, so no ask happens until a first run
        // is recorded and seven days pass.
        return getPrefs(context).getLong("firstRun", System.currentTimeMillis());
    }

    private final long getLastAsk(final Context context) {
        // A missing value reads as never asked, so only the first run and the use count hold the
        // ask back.
        return getPrefs(context).getLong("lastAsk", 0L);
    }

    private final int getRunCount(final Context context) {
        return getPrefs(context).getInt("runCount", 0);
    }

    private final boolean isDontShow(final Context context) {
        return getPrefs(context).getBoolean("dontShow", false);
    }

    private final boolean isRated(final Context context) {
        return getPrefs(context).getBoolean("isRated", false);
    }

    private final SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences("rating", Context.MODE_PRIVATE);
    }

    private final void clearAskState(final Context context) {
        getPrefs(context).edit()
                .remove("dontShow")
                .remove("lastAsk")
                .apply();
    }

    public final void resetRunCount(final Context context) {
        // Resetting makes the user reach ten runs again before the next ask.
        getPrefs(context).edit().putInt("runCount", 0).apply();
    }

    public final void incrementRunCount(final Context context) {
        final SharedPreferences prefs = getPrefs(context);
        final int currentCount = prefs.getInt("runCount", 0);
        prefs.edit().putInt("runCount", currentCount + 1).apply();
    }

    public final boolean shouldShowRating(final Context context) {
        // Example: an ask 3 days ago gives 3 and returns false below; never asked gives the days
        // since the epoch, far above 180.
        final int lastAskDays = (int) ((System.currentTimeMillis() - getLastAsk(context)) / DAY_IN_MS);
        // After half a year a refusal is forgotten and the user may be asked again.
        if (lastAskDays > 180) {
            // Only dontShow and lastAsk are cleared; isRated stays.
            clearAskState(context);
        }
        if (isDontShow(context) || isRated(context)) {
            return false;
        }
        if (lastAskDays < 7) return false;
        final int sinceFirstDays = (int) ((System.currentTimeMillis() - getFirstRun(context)) / DAY_IN_MS);
        // Example: 10 runs with the first run 7 days ago returns true; 9 runs returns false.
        return getRunCount(context) >= 10 && sinceFirstDays >= 7;
    }

    public final void recordAsk(final Context context) {
        // Starts the seven-day wait checked in shouldShowRating.
        getPrefs(context).edit().putLong("lastAsk", System.currentTimeMillis()).apply();
    }

    public final void suppressRating(final Context context) {
        // The refusal counts as an ask, so it is kept for half a year.
        getPrefs(context).edit()
                .putBoolean("dontShow", true)
                .putLong("lastAsk", System.currentTimeMillis())
                .apply();
    }

    public final void recordFirstRun(final Context context) {
        final SharedPreferences prefs = getPrefs(context);
        // Only the first call writes, so later launches keep the original time.
        if (prefs.getLong("firstRun", 0L) == 0L) {
            prefs.edit().putLong("firstRun", System.currentTimeMillis()).apply();
        }
    }

    public final void markRated(final Context context) {
        getPrefs(context).edit().putBoolean("isRated", true).apply();
    }
}
