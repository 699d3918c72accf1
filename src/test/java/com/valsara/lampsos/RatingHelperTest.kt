package com.valsara.lampsos

import com.valsara.lampsos.application.RatingHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RatingHelperTest {
    private val rating = RatingHelper.instance
    private val context get() = Device.context

    private fun use(times: Int) = repeat(times) { rating.incrementRunCount(context) }

    @Test
    fun asksAfterTenUsesAndSevenDaysFromTheFirstRun() {
        use(10)
        Device.daysPass(6)
        assertFalse(rating.shouldShowRating(context))
        Device.daysPass(1)
        assertTrue(rating.shouldShowRating(context))
    }
}
