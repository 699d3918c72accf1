/*
 * Drives RatingHelper and AppRater under Robolectric, with Device supplying the context, passing
 * days, an installed store and a started activity. The tests show that shouldShowRating needs at
 * least ten uses from incrementRunCount and seven days since the first run, and that a refusal
 * from suppressRating no longer counts once 181 days have passed.
 */
package com.valsara.lampsos

import android.content.DialogInterface
import com.valsara.lampsos.activity.rating.AppRater
import com.valsara.lampsos.application.RatingHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
/** Job 11's rules: uses, days, refusals, and the store that AppRater opens. */
class RatingHelperTest {
    private val rating = RatingHelper.instance
    private val context get() = Device.context

    private fun use(times: Int) = repeat(times) { rating.incrementRunCount(context) }

    @Test
    fun asksAfterTenUsesAndSevenDaysFromTheFirstRun() {
        use(10)
        // Ten uses but only six days, one day short of seven.
        Device.daysPass(6)
        assertFalse(rating.shouldShowRating(context))
        Device.daysPass(1)
        assertTrue(rating.shouldShowRating(context))
    }

    @Test
    fun tooFewUsesOrARefusalStopTheAskingAndARefusalIsForgottenAfterHalfAYear() {
        // Nine uses after seven days is still one use short.
        use(9)
        Device.daysPass(7)
        assertFalse(rating.shouldShowRating(context))
        use(1)
        // The tenth use meets the count, yet a refusal still blocks the prompt.
        rating.suppressRating(context)
        assertFalse(rating.shouldShowRating(context))
        Device.daysPass(181)
        assertTrue(rating.shouldShowRating(context))
        // Asking a second time still answers true, so shouldShowRating itself records nothing.
        assertTrue(rating.shouldShowRating(context))
        rating.suppressRating(context)
        assertFalse(rating.shouldShowRating(context))
    }

    @Test
    fun theRatingDialogsRateOpensTheStoreForGoodAndNoNeverAsksAgain() {
        use(10)
        Device.daysPass(7)
        Device.addStore()
        val activity = Device.start().get()
        fun answer(which: Int) {
            AppRater.showRatingDialog(activity) {}
            ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        }
        answer(DialogInterface.BUTTON_POSITIVE)
        // Rate opens store_uri_g, and asking stops even though uses and days still qualify.
        assertEquals(activity.getString(R.string.store_uri_g), shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(rating.shouldShowRating(context))
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(context.getSharedPreferences("rating", 0).getBoolean("dontShow", false))
    }

    @Test
    fun onlyDAndGVersionsHaveAStorePage() {
        Device.addStore()
        val activity = Device.start().get()
        // Editing versionName in place steers openStore: a D suffix opens the store, a bare G
        // gives false and an X suffix throws an Error.
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        info.versionName = "2.0-D"
        assertTrue(AppRater.openStore(activity))
        info.versionName = "G"
        assertFalse(AppRater.openStore(activity))
        info.versionName = "2.0-X"
        assertThrows(Error::class.java) { AppRater.openStore(activity) }
    }
}
